package bankservice;

import java.util.List;
import java.util.Map;

/** Cheques a customer has issued and their clearing (CoreAccounts.asmx). */
class ChequeMethods {

    static void register(Map<String, BankService.Method> m) {
        m.put("getdebitclearingtrnlist", ChequeMethods::debitClearingList);
    }

    /**
     * The customer's cheques presented for debit: COUNT, then per cheque i (from 1) CHQNO, PART
     * (particulars), CHQDT, AMOUNT, STS (clearing status) and ACNO (the account debited). The
     * customer is CUSTID, or the customer of the signed-in user where CUSTID names none.
     */
    static Reply debitClearingList(Request r, Bank bank) {
        String custno = r.get("CUSTID");
        if (bank.find("user", "custno", custno) == null) {
            Map<String, String> user = LoginMethods.user(r, bank);
            if (user == null) {
                return Reply.error("1", "Invalid Customer");
            }
            custno = user.get("custno");
        }
        List<Map<String, String>> cheques = bank.findAll("cheque", "custno", custno);
        Reply reply = Reply.ok().put("COUNT", cheques.size());
        for (int i = 1; i <= cheques.size(); i++) {
            Map<String, String> cheque = cheques.get(i - 1);
            reply.put("CHQNO" + i, cheque.get("chequeno"))
                    .put("PART" + i, cheque.get("particulars"))
                    .put("CHQDT" + i, cheque.get("date"))
                    .put("AMOUNT" + i, cheque.get("amount"))
                    .put("STS" + i, cheque.get("status"))
                    .put("ACNO" + i, cheque.get("acno"));
        }
        return reply;
    }
}
