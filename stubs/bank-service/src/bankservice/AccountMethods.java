package bankservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The accounts screens (Accounts.asmx, CoreAccounts.asmx): balances of many accounts, statements
 * over a period, cheque status and stop payments, interest credited, virtual accounts, the
 * transfer lists, statements by e-mail and the demat enquiry.
 */
class AccountMethods {

    static void register(Map<String, BankService.Method> m) {
        m.put("getbalancelistforaclist", AccountMethods::balanceList);
    }

    /** Each account of ACNOLIST (comma-separated): COUNT, then BASETYPE, ACNO, BALANCE, NAME, GLNAME, ACCOUNTSTATUS, CURRENCYCODE i. */
    static Reply balanceList(Request r, Bank bank) {
        List<Map<String, String>> accounts = new ArrayList<>();
        for (String acno : r.get("ACNOLIST").split(",")) {
            Map<String, String> account = bank.account(acno.trim());
            if (account != null) {
                accounts.add(account);
            }
        }
        if (accounts.isEmpty()) {
            return Reply.error("1", "No Account Found");
        }
        Reply reply = Reply.ok().put("COUNT", accounts.size());
        for (int i = 1; i <= accounts.size(); i++) {
            Map<String, String> account = accounts.get(i - 1);
            reply.put("BASETYPE" + i, account.get("basetype"))
                    .put("ACNO" + i, account.get("acno"))
                    .put("BALANCE" + i, account.get("balance"))
                    .put("NAME" + i, account.get("name"))
                    .put("GLNAME" + i, account.get("glname"))
                    .put("ACCOUNTSTATUS" + i, account.get("status"))
                    .put("CURRENCYCODE" + i, account.get("currency"));
        }
        return reply;
    }
}
