package bankservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Forgotten user ids, password and PIN changes (Login.asmx), and the statement that the
 * passbook lists (Accounts.asmx GetTransactionList). The user record keeps every secret changed
 * here (password, tpin, mpin), so a later sign-in takes the new one and refuses the old.
 */
class CredentialMethods {

    static void register(Map<String, BankService.Method> m) {
        m.put("forgotuserid", CredentialMethods::forgotUserId);
        m.put("changepassword", CredentialMethods::changePassword);
        // the account statement is the accounts area's too: a fuller answer registered there wins
        m.putIfAbsent("gettransactionlist", CredentialMethods::transactionList);
    }

    /**
     * The login id of the user whose customer holds ACNO and whose mobile is MOBNO: PREVIEW 1
     * sends an OTP to that mobile (OTPID); PREVIEW 0 checks it (EMAILPIN) and gives LOGINUSERID.
     */
    static Reply forgotUserId(Request r, Bank bank) {
        Map<String, String> account = bank.account(r.get("ACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        Map<String, String> user = null;
        for (Map<String, String> candidate : bank.findAll("user", "custno", account.get("custno"))) {
            if (candidate.get("mobile").equals(r.get("MOBNO"))) {
                user = candidate;
            }
        }
        if (user == null) {
            return Reply.error("2", "Mobile number is not registered for this account");
        }
        if (r.get("PREVIEW").equals("1")) {
            return Reply.ok().put("OTPID", bank.sendOtp(user, "your user id"));
        }
        if (!bank.checkOtp(r.get("OTPID"), user, r.pin("EMAILPIN"))) {
            return Reply.error("3", "Invalid OTP");
        }
        return Reply.ok().put("LOGINUSERID", user.get("loginid"));
    }

    /**
     * Sets the user's secret of PINTYPE (1 password, 2 transaction PIN, 12 MPIN) to NEWPIN. OLDPIN
     * is the secret now held or, with ISOPT 1, the OTP sent under OTPID (a forgotten secret).
     */
    static Reply changePassword(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        String type = r.get("PINTYPE");
        String field = type.equals("1") ? "password" : type.equals("2") ? "tpin" : type.equals("12") ? "mpin" : null;
        if (field == null) {
            return Reply.error("2", "Invalid PIN Type");
        }
        String name = field.equals("password") ? "Password" : field.equals("tpin") ? "Transaction PIN" : "MPIN";
        if (r.get("ISOPT").equals("1")) {
            if (!bank.checkOtp(r.get("OTPID"), user, r.pin("OLDPIN"))) {
                return Reply.error("3", "Invalid OTP");
            }
        } else if (!user.get(field).equals(r.pin("OLDPIN"))) {
            return Reply.error("4", "Invalid Old " + name);
        }
        if (r.pin("NEWPIN").isEmpty()) {
            return Reply.error("5", "Invalid New " + name);
        }
        user.put(field, r.pin("NEWPIN"));
        if (field.equals("password")) {
            user.put("forcechangepwd", "0");
        } else if (field.equals("mpin")) {
            user.put("mpinset", "1");
        }
        return Reply.ok();
    }

    /**
     * The entries of ACNO (an account of the user USERIDLOG, where it names one) dated FROMDATE to
     * TODATE, oldest first, or newest first with ORDER 1, at most NOOFENTRIES: COUNT, then per
     * entry CRDR (2 credit, 5 debit: below 4 is a credit), AMOUNT, TRNRENNO (its reference),
     * CHEQUENUMBER, PARTICULARS, VALUEDATE and RUNBAL (the balance after it).
     */
    static Reply transactionList(Request r, Bank bank) {
        Map<String, String> account = bank.account(r.get("ACNO"));
        Map<String, String> user = bank.find("user", "userid", r.get("USERIDLOG"));
        if (account == null || (user != null && !account.get("custno").equals(user.get("custno")))) {
            return Reply.error("1", "Invalid Account Number");
        }
        Date from = date(r.get("FROMDATE"));
        Date to = date(r.get("TODATE"));
        List<Map<String, String>> entries = new ArrayList<>();
        for (Map<String, String> entry : bank.findAll("entry", "acno", account.get("acno"))) {
            Date on = date(entry.get("date"));
            if ((from == null || !on.before(from)) && (to == null || !on.after(to))) {
                entries.add(entry);
            }
        }
        if (r.get("ORDER").equals("1")) {
            Collections.reverse(entries);
        }
        int limit = (int) Bank.amount(r.get("NOOFENTRIES"));
        if (limit >= 0 && limit < entries.size()) {
            entries = entries.subList(0, limit);
        }
        Reply reply = Reply.ok().put("COUNT", entries.size());
        for (int i = 1; i <= entries.size(); i++) {
            Map<String, String> entry = entries.get(i - 1);
            reply.put("CRDR" + i, entry.get("crdr").equals("CR") ? "2" : "5")
                    .put("AMOUNT" + i, entry.get("amount"))
                    .put("TRNRENNO" + i, entry.get("ref"))
                    .put("CHEQUENUMBER" + i, entry.get("chequeno"))
                    .put("PARTICULARS" + i, entry.get("particulars"))
                    .put("VALUEDATE" + i, entry.get("date"))
                    .put("RUNBAL" + i, entry.get("balance"));
        }
        return reply;
    }

    /** A dd/MM/yyyy date, or null where the text is none. */
    private static Date date(String text) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy").parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
