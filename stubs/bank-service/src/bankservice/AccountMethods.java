package bankservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
        m.put("gettransactionlist", AccountMethods::transactionList);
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

    /** The date as dd/MM/yyyy, or null where it is none. */
    static Date date(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The records whose field holds a date from FROMDATE to TODATE (dd/MM/yyyy), in their order. */
    static List<Map<String, String>> between(List<Map<String, String>> records, String field, Request r) {
        Date from = date(r.get("FROMDATE")), to = date(r.get("TODATE"));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : records) {
            Date on = date(record.get(field));
            if (from != null && to != null && !on.before(from) && !on.after(to)) {
                found.add(record);
            }
        }
        return found;
    }

    /**
     * The statement of ACNO from FROMDATE to TODATE: at most NOOFENTRIES entries, oldest first
     * (ORDER 0) or newest first (ORDER 1). COUNT, then CRDR (below 4 a credit, 4 a debit),
     * AMOUNT, CHEQUENUMBER, PARTICULARS, VALUEDATE, RUNBAL (the balance after it), TRNRENNO i.
     */
    static Reply transactionList(Request r, Bank bank) {
        Map<String, String> account = bank.account(r.get("ACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        if (date(r.get("FROMDATE")) == null || date(r.get("TODATE")) == null) {
            return Reply.error("2", "Invalid Date");
        }
        List<Map<String, String>> entries = between(bank.findAll("entry", "acno", account.get("acno")), "date", r);
        if (r.get("ORDER").equals("1")) {
            Collections.reverse(entries);
        }
        int most = (int) Math.max(0, Math.min(Bank.amount(r.get("NOOFENTRIES")), entries.size()));
        Reply reply = Reply.ok().put("COUNT", most);
        for (int i = 1; i <= most; i++) {
            Map<String, String> entry = entries.get(i - 1);
            reply.put("CRDR" + i, entry.get("crdr").equals("CR") ? "1" : "4")
                    .put("AMOUNT" + i, entry.get("amount"))
                    .put("CHEQUENUMBER" + i, entry.get("chequeno"))
                    .put("PARTICULARS" + i, entry.get("particulars"))
                    .put("VALUEDATE" + i, entry.get("date"))
                    .put("RUNBAL" + i, entry.get("balance"))
                    .put("TRNRENNO" + i, entry.get("ref"));
        }
        return reply;
    }
}
