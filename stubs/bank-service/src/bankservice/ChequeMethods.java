package bankservice;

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
        if (LoginMethods.customer(r, bank) == null) {
            Map<String, String> user = LoginMethods.user(r, bank);
            if (user == null) {
                return Reply.error("1", "Invalid Customer");
            }
            custno = user.get("custno");
        }
        return Reply.list(bank.findAll("cheque", "custno", custno), "CHQNO", "chequeno", "PART", "particulars", "CHQDT", "date",
                "AMOUNT", "amount", "STS", "status", "ACNO", "acno");
    }
}
