package bankservice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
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
        m.put("getchequestatus", AccountMethods::chequeStatus);
        m.put("stoppaymentrequest", AccountMethods::stopPayment);
        m.put("getstoppaymentreversallist", AccountMethods::stopPaymentList);
        m.put("stoppaymentreversalrequest", AccountMethods::stopPaymentReversal);
        m.put("getaccounttypelistforsbaccountopening", AccountMethods::schemeList);
        m.put("openvirtualaccount", AccountMethods::openVirtualAccount);
        m.put("getaccountinterestinfo", AccountMethods::interestInfo);
        m.put("getpendingtransactionlist", AccountMethods::pendingTransactions);
        // gettransactionlistforview: transactionsForView, registered by DepositLoanMethods with the tax query
        m.put("statementbyemailactivation", AccountMethods::statementByEmail);
        m.put("transactionenquiry", AccountMethods::dematTransactions);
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
        return Reply.list(accounts, "BASETYPE", "basetype", "ACNO", "acno", "BALANCE", "balance", "NAME", "name", "GLNAME", "glname",
                "ACCOUNTSTATUS", "status", "CURRENCYCODE", "currency");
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
        LocalDate from = Bank.date(r.get("FROMDATE")), to = Bank.date(r.get("TODATE"));
        if (from == null || to == null) {
            return Reply.error("2", "Invalid Date");
        }
        List<Map<String, String>> entries = Bank.between(bank.findAll("entry", "acno", account.get("acno")), "date", from, to);
        if (r.get("ORDER").equals("1")) {
            Collections.reverse(entries);
        }
        int most = (int) Math.max(0, Math.min(Bank.amount(r.get("NOOFENTRIES")), entries.size()));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> entry : entries.subList(0, most)) {
            Map<String, String> row = new LinkedHashMap<>(entry);
            row.put("crdr", entry.get("crdr").equals("CR") ? "1" : "4");
            rows.add(row);
        }
        return Reply.list(rows, "CRDR", "crdr", "AMOUNT", "amount", "CHEQUENUMBER", "chequeno", "PARTICULARS", "particulars",
                "VALUEDATE", "date", "RUNBAL", "balance", "TRNRENNO", "ref");
    }

    /** A cheque number as a number ("000451" is 451), or -1 where it is none. */
    static long leaf(String chequeNo) {
        return chequeNo != null && chequeNo.matches("\\d{1,18}") ? Long.parseLong(chequeNo) : -1;
    }

    /** The first record of the type on the account whose leaves, from chequeno (or from) for pages (or to), hold the cheque. */
    static Map<String, String> covering(Bank bank, String type, String acno, String chequeNo) {
        long n = leaf(chequeNo);
        for (Map<String, String> record : bank.findAll(type, "acno", acno)) {
            long first = leaf(record.getOrDefault("chequeno", record.get("from")));
            long last = record.containsKey("to") ? leaf(record.get("to")) : first + leaf(record.get("pages")) - 1;
            if (n >= 0 && first <= n && n <= last) {
                return record;
            }
        }
        return null;
    }

    /**
     * One cheque of ACNO: a presented cheque's clearing status, date, amount and particulars; a
     * stopped leaf's STOPPED, the stop's date and reason; a leaf of the account's cheque books
     * not yet presented UN PAID.
     */
    static Reply chequeStatus(Request r, Bank bank) {
        Map<String, String> account = bank.account(r.get("ACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        String acno = account.get("acno"), chequeNo = r.get("CHEQUENUMBER");
        Map<String, String> cheque = null;
        for (Map<String, String> presented : bank.findAll("cheque", "acno", acno)) {
            if (leaf(chequeNo) >= 0 && leaf(presented.get("chequeno")) == leaf(chequeNo)) {
                cheque = presented;
            }
        }
        Map<String, String> stop = covering(bank, "stoppayment", acno, chequeNo);
        Reply reply = Reply.ok().put("ACCOUNTNUMBER", acno).put("CHEQUENUMBER", chequeNo);
        if (cheque != null) {
            return reply.put("CHEQUESTATUS", cheque.get("status")).put("STATUSDATE", cheque.get("date"))
                    .put("CHEQUEAMOUNT", cheque.get("amount")).put("CHEQUEDESCRIPTION", cheque.get("particulars"));
        }
        if (stop != null) {
            return reply.put("CHEQUESTATUS", "STOPPED").put("STATUSDATE", stop.get("date"))
                    .put("CHEQUEAMOUNT", "0.00").put("CHEQUEDESCRIPTION", stop.get("reason"));
        }
        if (covering(bank, "chequebook", acno, chequeNo) != null) {
            return reply.put("CHEQUESTATUS", "UN PAID").put("STATUSDATE", "").put("CHEQUEAMOUNT", "0").put("CHEQUEDESCRIPTION", "");
        }
        return Reply.error("2", "Invalid Cheque Number");
    }

    /** Stops payment of the leaves of ACNO from CHEQUENUMBER (NOOFPAGES of them) for REASON, where none is presented or stopped. */
    static Reply stopPayment(Request r, Bank bank) {
        Reply status = chequeStatus(r, bank);
        if (!status.get("RESULTCODE").equals("0")) {
            return status;
        }
        if (!status.get("CHEQUESTATUS").equals("UN PAID")) {
            return Reply.error("3", "Cheque is already " + status.get("CHEQUESTATUS").toLowerCase());
        }
        Map<String, String> account = bank.account(r.get("ACNO"));
        Map<String, String> stop = new LinkedHashMap<>();
        stop.put("custno", account.get("custno"));
        stop.put("acno", account.get("acno"));
        stop.put("chequeno", r.get("CHEQUENUMBER"));
        stop.put("pages", String.valueOf(Math.max(1, leaf(r.get("NOOFPAGES")))));
        stop.put("alpha", covering(bank, "chequebook", account.get("acno"), r.get("CHEQUENUMBER")).get("alpha"));
        stop.put("date", LoginMethods.today());
        stop.put("reason", r.get("REASON"));
        stop.put("favouring", "");
        bank.add("stoppayment", stop);
        return Reply.ok();
    }

    /** The stops of the customer CUSTID (or of the user IBUSERID): COUNT, then PAGES, ACNO, CHEQUENUMBER, STOPPAYDATE, FAVOURING, CHEQUEALPHA k. */
    static Reply stopPaymentList(Request r, Bank bank) {
        String custno = r.get("CUSTID");
        if (LoginMethods.customer(r, bank) == null) {
            Map<String, String> user = bank.find("user", "userid", r.get("IBUSERID"));
            custno = user == null ? "" : user.get("custno");
        }
        List<Map<String, String>> stops = bank.findAll("stoppayment", "custno", custno);
        if (stops.isEmpty()) {
            return Reply.error("1", "No Stop Payment Cheque Found");
        }
        return Reply.list(stops, "PAGES", "pages", "ACNO", "acno", "CHEQUENUMBER", "chequeno", "STOPPAYDATE", "date",
                "FAVOURING", "favouring", "CHEQUEALPHA", "alpha");
    }

    /** Revokes the stop on the leaf CHEQUENUMBER of ACNO. */
    static Reply stopPaymentReversal(Request r, Bank bank) {
        Map<String, String> stop = covering(bank, "stoppayment", r.get("ACNO"), r.get("CHEQUENUMBER"));
        if (stop == null) {
            return Reply.error("1", "No stop payment on this cheque");
        }
        bank.all("stoppayment").remove(stop);
        return Reply.ok();
    }

    /** The schemes a savings account is opened under (virtual ones where VIRTUAL is 1), of CURRENCYCODE where given: COUNT, then ALPHACODE, ACCOUNTNAME i. */
    static Reply schemeList(Request r, Bank bank) {
        List<Map<String, String>> schemes = new ArrayList<>();
        for (Map<String, String> scheme : bank.findAll("scheme", "virtual", r.get("VIRTUAL").equals("1") ? "1" : "0")) {
            if (r.get("CURRENCYCODE").isEmpty() || r.get("CURRENCYCODE").equalsIgnoreCase(scheme.get("currency"))) {
                schemes.add(scheme);
            }
        }
        return Reply.list(schemes, "ALPHACODE", "alphacode", "ACCOUNTNAME", "name");
    }

    /**
     * Opens a virtual account of the scheme SCHEMECODE for the user USERALPHACODE, who confirms
     * with the OTP (EMAILPIN) sent under OTPID, with the mobile number MOBNO, in BRANCHCODE (or the
     * user's branch). The new account's number ends in the reference returned as SCROLLID.
     */
    static Reply openVirtualAccount(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        Map<String, String> scheme = bank.find("scheme", "alphacode", r.get("SCHEMECODE"));
        if (scheme == null || !scheme.get("virtual").equals("1")) {
            return Reply.error("2", "Invalid Scheme");
        }
        if (!bank.checkOtp(r.get("OTPID"), user, r.pin("EMAILPIN"))) {
            return Reply.error("3", "Invalid OTP");
        }
        String branch = r.get("BRANCHCODE").isEmpty() ? user.get("branchcode") : r.get("BRANCHCODE");
        String ref = bank.nextRef();
        Map<String, String> account = new LinkedHashMap<>();
        account.put("acno", branch + "100" + ref);
        account.put("custno", user.get("custno"));
        account.put("basetype", scheme.get("basetype"));
        account.put("currency", scheme.get("currency"));
        account.put("balance", "0.00");
        account.put("name", user.get("name"));
        account.put("branchcode", branch);
        account.put("glname", scheme.get("name"));
        account.put("status", "ACTIVE");
        account.put("mobile", r.get("MOBNO"));
        bank.add("account", account);
        return Reply.ok().put("SCROLLID", ref);
    }

    /** The interest credited to ACNO from FROMDATE to TODATE (yyyyMMdd): NUMBEROFTRANSACTIONS, then TRNDATE, INTAMOUNT i. */
    static Reply interestInfo(Request r, Bank bank) {
        Map<String, String> account = bank.ownAccount(r.get("CUSTID"), r.get("ACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        List<Map<String, String>> credits = Bank.between(bank.findAll("interest", "acno", account.get("acno")), "date",
                Bank.date(r.get("FROMDATE"), "yyyyMMdd"), Bank.date(r.get("TODATE"), "yyyyMMdd"));
        return Reply.ok().putList("NUMBEROFTRANSACTIONS", credits, "TRNDATE", "date", "INTAMOUNT", "amount");
    }

    /**
     * The transfers of the user USERALPHACODE still waiting for the PIN: COUNT, then TSCROLLID,
     * DRACNO, CRACNO, AMOUNT, PARTICULARS, TRNDATE and TRANSACTIONPIN (the OTPID the transfer's
     * OTP was sent under) i.
     */
    static Reply pendingTransactions(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        List<Map<String, String>> pending = new ArrayList<>();
        for (Map<String, String> transaction : bank.findAll("transaction", "userid", user.get("userid"))) {
            if (transaction.get("status").equals("PENDING")) {
                pending.add(transaction);
            }
        }
        return Reply.list(pending, "TSCROLLID", "scrollid", "DRACNO", "dracno", "CRACNO", "cracno", "AMOUNT", "amount",
                "PARTICULARS", "remarks", "TRNDATE", "date", "TRANSACTIONPIN", "otpid");
    }

    /**
     * The transfers of the user USERALPHACODE on TRNDATE that failed (OPT 1, abandoned) or went
     * through (OPT 2, successful): COUNT, then TSCROLLID, ACNO, TOACNO, AMOUNT, PARTICULARS,
     * USERID, ACKBY (who confirmed it) and STATUS i.
     */
    static Reply transactionsForView(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        String status = r.get("OPT").equals("1") ? "FAILED" : r.get("OPT").equals("2") ? "SUCCESS" : "";
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> transaction : bank.findAll("transaction", "userid", user.get("userid"))) {
            if (transaction.get("status").equals(status) && transaction.get("date").equals(r.get("TRNDATE"))) {
                found.add(transaction);
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> transaction : found) {
            Map<String, String> row = new LinkedHashMap<>(transaction);
            row.put("loginid", user.get("loginid"));
            row.put("ackby", status.equals("SUCCESS") ? user.get("loginid") : "");
            rows.add(row);
        }
        return Reply.list(rows, "TSCROLLID", "scrollid", "ACNO", "dracno", "TOACNO", "cracno", "AMOUNT", "amount", "PARTICULARS", "remarks",
                "USERID", "loginid", "ACKBY", "ackby", "STATUS", "status");
    }

    /**
     * Registers the account ACNO of the customer CUSTID for statements by e-mail to EMAILID at
     * FREQUENCY (DISABLED 0), or ends that (DISABLED 1): kept on the account as stmtemail and
     * stmtfrequency.
     */
    static Reply statementByEmail(Request r, Bank bank) {
        Map<String, String> account = bank.ownAccount(r.get("CUSTID"), r.get("ACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        boolean registered = account.containsKey("stmtemail");
        if (r.get("DISABLED").equals("1")) {
            if (!registered) {
                return Reply.error("2", "Account is not registered for statements by e-mail");
            }
            account.remove("stmtemail");
            account.remove("stmtfrequency");
            return Reply.ok();
        }
        if (registered) {
            return Reply.error("3", "Account is already registered for statements by e-mail");
        }
        if (r.get("EMAILID").isEmpty()) {
            return Reply.error("4", "No e-mail address");
        }
        account.put("stmtemail", r.get("EMAILID"));
        account.put("stmtfrequency", r.get("FREQUENCY"));
        return Reply.ok();
    }

    /**
     * The demat account DPID-CLIENTID's transactions from FDATE to TDATE (dd/MM/yyyy), of the
     * security ISINNO where given (DematService.asmx): COUNT, then SRNO, ISIN, COMPANYNAME,
     * SCRIPTTYPE, QTY, MARKETRATE, TRIGGERPRICE i.
     */
    static Reply dematTransactions(Request r, Bank bank) {
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> transaction : bank.findAll("demattrn", "dpid", r.get("DPID"))) {
            if (transaction.get("clientid").equalsIgnoreCase(r.get("CLIENTID"))) {
                all.add(transaction);
            }
        }
        if (all.isEmpty()) {
            return Reply.error("1", "Invalid DP ID or Client ID");
        }
        LocalDate from = Bank.date(r.get("FDATE")), to = Bank.date(r.get("TDATE"));
        if (from == null || to == null) {
            return Reply.error("2", "Invalid Date");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> transaction : Bank.between(all, "date", from, to)) {
            if (r.get("ISINNO").isEmpty() || r.get("ISINNO").equalsIgnoreCase(transaction.get("isin"))) {
                Map<String, String> row = new LinkedHashMap<>(transaction);
                row.put("srno", String.valueOf(rows.size() + 1));
                rows.add(row);
            }
        }
        return Reply.list(rows, "SRNO", "srno", "ISIN", "isin", "COMPANYNAME", "company", "SCRIPTTYPE", "scripttype", "QTY", "qty",
                "MARKETRATE", "rate", "TRIGGERPRICE", "trigger");
    }
}
