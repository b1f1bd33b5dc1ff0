package bankservice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Money to other banks and its approvals (Accounts.asmx, CoreAccounts.asmx): IMPS by IFSC or by
 * mobile number and MMID, the MMIDs of a customer's accounts, EFT requests with their first and
 * second approval, and SWIFT requests with theirs.
 */
class InterbankMethods {
    /** The first four digits of every MMID this bank gives. */
    static final String MMID_PREFIX = "9001";

    static void register(Map<String, BankService.Method> m) {
        m.put("getrtgsimpsbeneficiarydetails", InterbankMethods::impsBeneficiaries);
        m.put("impspayment", InterbankMethods::impsPayment);
        m.put("getimpstrn", InterbankMethods::impsTransfers);
        m.put("genmmid", InterbankMethods::generateMmid);
        m.put("retrievemmid", InterbankMethods::retrieveMmid);
        m.put("delmmid", InterbankMethods::deleteMmid);
        m.put("getotherbankbeneficiarydetails", InterbankMethods::eftBeneficiaries);
        // the EFT screen's currencies (PROGID 77); the mobile-money screens' otherwise
        m.put("getcurrencylist", (r, bank) -> r.get("PROGID").equals("77") ? currencies(r, bank) : MobileMoneyMethods.currencies(r, bank));
        m.put("eftouttransfer", InterbankMethods::eftTransfer);
        // EFTs for their approvals (PROGID 201, 202); other transactions for acknowledgement otherwise
        m.put("gettransactionlistforack", (r, bank) -> r.get("PROGID").matches("20[12]") ? eftsForApproval(r, bank)
                : TransferMethods.approvalList(r, bank, "ACKPENDING"));
        m.put("gettransactionforeftack", InterbankMethods::eftDetail);
        m.put("approvedtrnack", InterbankMethods::approveEft);
        m.put("getefttransactionlist", InterbankMethods::eftStatus);
        // the accounts that may send money abroad (ISFOREX 1); the customer's active accounts otherwise
        m.put("getactiveacnolist", (r, bank) -> r.get("ISFOREX").equals("1") ? forexAccounts(r, bank) : MobileMoneyMethods.activeAccounts(r, bank));
        m.put("getforexmasterdata", InterbankMethods::forexMasterData);
        m.put("transfertoswiftrequest", InterbankMethods::swiftRequest);
        m.put("getottrequestlist", InterbankMethods::swiftRequests);
        m.put("getottdetail", InterbankMethods::swiftDetail);
    }

    /** The customer's payees at other banks (REFTYPE 5). */
    private static List<Map<String, String>> otherBankPayees(Bank bank, String custno) {
        List<Map<String, String>> payees = new ArrayList<>();
        for (Map<String, String> payee : bank.findAll("beneficiary", "custno", custno)) {
            if ("5".equals(payee.get("reftype"))) {
                payees.add(payee);
            }
        }
        return payees;
    }

    // ---------------------------------------------------------------- IMPS

    /** The user's other-bank payees for IMPS by IFSC: COUNT, then FNAME, LNAME, ACNO and RECBICCODE (the IFSC). */
    static Reply impsBeneficiaries(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        return Reply.list(otherBankPayees(bank, user.get("custno")), "FNAME", "fname", "LNAME", "lname", "ACNO", "acno", "RECBICCODE", "bankcode");
    }

    /**
     * An IMPS payment from DRACNO, to a mobile number and its MMID (IMPSTRNTYPE 1), which credits
     * the MMID's account, or to an account BACNO at the bank of IFSC (2), which leaves the bank.
     * GENPIN 1 checks it and keeps it pending under a new SCROLLID, with an OTP by SMS; GENPIN 0
     * with TSCROLLID pays the pending one with the transaction PIN (TPIN) and that OTP (EMAILPIN);
     * GENPIN 0 without TSCROLLID pays at once with the PIN. The reply's SCROLLID and IMPSTRNREFNO
     * are the transfer's reference.
     */
    static Reply impsPayment(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        Map<String, String> imps;
        if (!r.get("TSCROLLID").isEmpty()) {
            imps = bank.find("imps", "ref", r.get("TSCROLLID"));
            if (imps == null || !imps.get("userid").equals(user.get("userid")) || !imps.get("status").equals("PENDING")) {
                return Reply.error("3", "Invalid Transaction");
            }
        } else {
            Map<String, String> debit = bank.operativeAccount(user.get("custno"), r.get("DRACNO"));
            if (debit == null) {
                return Reply.error("2", "Invalid Debit Account");
            }
            double amount = Bank.amount(r.has("AMOUNT") ? r.get("AMOUNT") : r.get("TRNAMOUNT"));
            String refused = Bank.fundsRefusal(debit, amount);
            if (refused != null) {
                return Reply.error("2", refused);
            }
            imps = new LinkedHashMap<>();
            imps.put("ref", bank.nextRef());
            imps.put("userid", user.get("userid"));
            imps.put("custno", user.get("custno"));
            imps.put("acno", debit.get("acno"));
            imps.put("date", LoginMethods.today());
            imps.put("amount", Bank.money(amount));
            imps.put("type", r.get("IMPSTRNTYPE"));
            imps.put("remarks", r.has("PARTICULARS") ? r.get("PARTICULARS") : r.get("DEBITREMARKS"));
            if (r.get("IMPSTRNTYPE").equals("1")) {
                Map<String, String> mmid = bank.find("mmid", "mmid", r.get("MMID"));
                if (mmid == null || !mmid.get("mobile").equals(r.get("MOBNO"))) {
                    return Reply.error("2", "Invalid Mobile Number or MMID");
                }
                imps.put("mmid", mmid.get("mmid"));
                imps.put("mobno", mmid.get("mobile"));
                imps.put("cracno", mmid.get("acno"));
            } else {
                if (r.get("IFSC").length() != 11 || r.get("BACNO").isEmpty()) {
                    return Reply.error("2", "Invalid IFSC or Beneficiary Account");
                }
                imps.put("ifsc", r.get("IFSC").toUpperCase(Locale.ROOT));
                imps.put("benacno", r.get("BACNO"));
            }
            imps.put("status", "PENDING");
            bank.add("imps", imps);
            if (r.get("GENPIN").equals("1")) {
                imps.put("otpid", bank.sendOtp(user, "IMPS transfer " + imps.get("ref")));
                return Reply.ok().put("SCROLLID", imps.get("ref")).put("SMSSENT", "1").put("EMAILSENT", "0");
            }
        }
        Reply refused = TransactionMethods.pinRefusal(r, bank, user, imps);
        if (refused == null) {
            refused = TransactionMethods.settle(bank, imps, imps.get("acno"), imps.get("cracno"), "IMPS " + imps.get("ref") + " " + imps.get("remarks"),
                    imps.get("ref"));
        }
        return refused != null ? refused : Reply.ok().put("SCROLLID", imps.get("ref")).put("IMPSTRNREFNO", imps.get("ref"));
    }

    /**
     * QUERY 1: the customer's IMPS transfer IMPSTRNREFNO (TRNTYPE, TRNDATE, TRNAMT, ACNO, BENMMID,
     * BENMOB, STATUS, IMPSMSG; by IFSC, BENMMID is the IFSC and BENMOB the account). Otherwise the
     * transfers from ACNO between SDATE and EDATE (dd/MMM/yyyy): COUNT, then DAILYAUTO,
     * DAILYTRNDATE, TRNAMOUNT, IMPSTRNTYPE and MMID and MOBNO or IFSC and BENACNO.
     */
    static Reply impsTransfers(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (r.get("QUERY").equals("1")) {
            Map<String, String> imps = bank.find("imps", "ref", r.get("IMPSTRNREFNO"));
            if (imps == null || !imps.get("custno").equals(user.get("custno"))) {
                return Reply.error("2", "No IMPS transfer with this reference");
            }
            boolean byMmid = imps.get("type").equals("1");
            return Reply.ok()
                    .put("TRNTYPE", byMmid ? "IMPS BY MMID" : "IMPS BY IFSC")
                    .put("TRNDATE", imps.get("date"))
                    .put("TRNAMT", imps.get("amount"))
                    .put("ACNO", imps.get("acno"))
                    .put("BENMMID", byMmid ? imps.get("mmid") : imps.get("ifsc"))
                    .put("BENMOB", byMmid ? imps.get("mobno") : imps.get("benacno"))
                    .put("STATUS", imps.get("status"))
                    .put("IMPSMSG", imps.get("status").equals("SUCCESS") ? "Credited to beneficiary" : "Not credited");
        }
        Map<String, String> account = bank.ownAccount(user.get("custno"), r.get("ACNO"));
        if (account == null) {
            return Reply.error("2", "Invalid Account Number");
        }
        LocalDate from = Bank.date(r.get("SDATE"), "dd/MMM/yyyy"), to = Bank.date(r.get("EDATE"), "dd/MMM/yyyy");
        if (from == null || to == null) {
            return Reply.error("2", "Invalid Date");
        }
        Reply reply = Reply.ok();
        int count = 0;
        for (Map<String, String> imps : Bank.between(bank.findAll("imps", "acno", account.get("acno")), "date", from, to)) {
            if (!imps.get("status").equals("SUCCESS")) {
                continue;
            }
            count++;
            reply.put("DAILYAUTO" + count, imps.get("ref")).put("DAILYTRNDATE" + count, imps.get("date"))
                    .put("TRNAMOUNT" + count, imps.get("amount")).put("IMPSTRNTYPE" + count, imps.get("type"));
            if (imps.get("type").equals("1")) {
                reply.put("MMID" + count, imps.get("mmid")).put("MOBNO" + count, imps.get("mobno"));
            } else {
                reply.put("IFSC" + count, imps.get("ifsc")).put("BENACNO" + count, imps.get("benacno"));
            }
        }
        return reply.put("COUNT", count);
    }

    // ---------------------------------------------------------------- MMID

    /** The user's account ACNO, where the request's MOBNO is the user's mobile; the PIN checked where TPIN is sent. */
    private static Object mmidAccount(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        Map<String, String> account = bank.operativeAccount(user.get("custno"), r.get("ACNO"));
        if (account == null) {
            return Reply.error("2", "Invalid Account Number");
        }
        if (r.has("MOBNO") && !r.get("MOBNO").equals(user.get("mobile"))) {
            return Reply.error("2", "Mobile number not registered");
        }
        if (!r.get("TPIN").isEmpty() && !user.get("tpin").equals(r.pin("TPIN"))) {
            return Reply.error("4", "Invalid Transaction PIN");
        }
        return account;
    }

    /** A new MMID for the account ACNO and the user's mobile: MMID. An account has one MMID at most. */
    @SuppressWarnings("unchecked")
    static Reply generateMmid(Request r, Bank bank) {
        Object found = mmidAccount(r, bank);
        if (found instanceof Reply) {
            return (Reply) found;
        }
        Map<String, String> account = (Map<String, String>) found;
        if (bank.find("mmid", "acno", account.get("acno")) != null) {
            return Reply.error("3", "MMID already generated for this account");
        }
        String mmid;
        do {
            String ref = bank.nextRef();
            mmid = MMID_PREFIX + ref.substring(ref.length() - 3);
        } while (bank.find("mmid", "mmid", mmid) != null);
        Map<String, String> record = new LinkedHashMap<>();
        record.put("acno", account.get("acno"));
        record.put("mobile", LoginMethods.user(r, bank).get("mobile"));
        record.put("mmid", mmid);
        bank.add("mmid", record);
        return Reply.ok().put("MMID", mmid);
    }

    /** The MMID of the user's account ACNO. */
    @SuppressWarnings("unchecked")
    static Reply retrieveMmid(Request r, Bank bank) {
        Object found = mmidAccount(r, bank);
        if (found instanceof Reply) {
            return (Reply) found;
        }
        Map<String, String> mmid = bank.find("mmid", "acno", ((Map<String, String>) found).get("acno"));
        return mmid == null ? Reply.error("3", "No MMID for this account") : Reply.ok().put("MMID", mmid.get("mmid"));
    }

    /** Deletes the MMID of the user's account ACNO: IMPS can no longer pay to it. */
    @SuppressWarnings("unchecked")
    static Reply deleteMmid(Request r, Bank bank) {
        Object found = mmidAccount(r, bank);
        if (found instanceof Reply) {
            return (Reply) found;
        }
        Map<String, String> mmid = bank.find("mmid", "acno", ((Map<String, String>) found).get("acno"));
        if (mmid == null) {
            return Reply.error("3", "No MMID for this account");
        }
        bank.all("mmid").remove(mmid);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- EFT

    /**
     * The user's other-bank payees for EFT: COUNT, then NAME, ACNO, RECBICCODE (the bank's code),
     * RECBANKACNO (the account there), RECBICNAME, RECBRANCH and RECBRANCHNAME.
     */
    static Reply eftBeneficiaries(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        List<Map<String, String>> payees = otherBankPayees(bank, user.get("custno"));
        Reply reply = Reply.ok().put("COUNT", payees.size());
        for (int i = 1; i <= payees.size(); i++) {
            Map<String, String> payee = payees.get(i - 1);
            reply.put("NAME" + i, payee.get("name")).put("ACNO" + i, payee.get("acno"))
                    .put("RECBICCODE" + i, payee.get("bankcode")).put("RECBANKACNO" + i, payee.get("acno"))
                    .put("RECBICNAME" + i, payee.get("bankname")).put("RECBRANCH" + i, payee.get("branchcode"))
                    .put("RECBRANCHNAME" + i, payee.get("branchname"));
        }
        return reply;
    }

    /** The currencies and their rates: COUNT, then CODE, NOTRATE, KBACODE, BUYRATE and SELLRATE. */
    static Reply currencies(Request r, Bank bank) {
        return Reply.list(bank.all("currency"), "CODE", "code", "NOTRATE", "notrate", "KBACODE", "kbacode", "BUYRATE", "buyrate",
                "SELLRATE", "sellrate");
    }

    /**
     * An EFT from DRACNO to the saved other-bank payee RECACNO at bank BNKCD. PREVIEW 1 checks it
     * and keeps it under a new SCROLLID, with an OTP by SMS; PREVIEW 0 with TSCROLLID, the
     * transaction PIN (TPIN) and that OTP (EMAILPIN) submits it for approval (status ENTERED):
     * REFNO. The money leaves the account when the EFT is passed (ApprovedTrnACK).
     */
    static Reply eftTransfer(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (r.get("PREVIEW").equals("1")) {
            Map<String, String> debit = bank.operativeAccount(user.get("custno"), r.get("DRACNO"));
            if (debit == null) {
                return Reply.error("2", "Invalid Debit Account");
            }
            Map<String, String> payee = null;
            for (Map<String, String> saved : otherBankPayees(bank, user.get("custno"))) {
                if (saved.get("acno").equals(r.get("RECACNO")) && saved.get("bankcode").equalsIgnoreCase(r.get("BNKCD"))) {
                    payee = saved;
                }
            }
            if (payee == null) {
                return Reply.error("2", "Invalid Beneficiary");
            }
            double amount = Bank.amount(r.get("AMOUNT"));
            String refused = Bank.fundsRefusal(debit, amount);
            if (refused != null) {
                return Reply.error("2", refused);
            }
            Map<String, String> eft = new LinkedHashMap<>();
            eft.put("scrollid", bank.nextRef());
            eft.put("userid", user.get("userid"));
            eft.put("custno", user.get("custno"));
            eft.put("dracno", debit.get("acno"));
            eft.put("amount", Bank.money(amount));
            eft.put("currency", r.get("CURRENCYCODE"));
            eft.put("vouchertype", r.get("VOUCHERTYPE"));
            eft.put("recacno", payee.get("acno"));
            eft.put("recname", payee.get("name"));
            eft.put("bankcode", payee.get("bankcode"));
            eft.put("bankname", payee.get("bankname"));
            eft.put("branchcode", payee.get("branchcode"));
            eft.put("branchname", payee.get("branchname"));
            eft.put("particulars", r.get("PARTICULARS"));
            eft.put("date", LoginMethods.today());
            eft.put("status", "PREVIEW");
            eft.put("otpid", bank.sendOtp(user, "EFT " + eft.get("scrollid")));
            bank.add("eft", eft);
            return Reply.ok().put("SCROLLID", eft.get("scrollid"));
        }
        Map<String, String> eft = bank.find("eft", "scrollid", r.get("TSCROLLID"));
        if (eft == null || !eft.get("userid").equals(user.get("userid")) || !eft.get("status").equals("PREVIEW")) {
            return Reply.error("3", "Invalid Transaction");
        }
        Reply refused = TransactionMethods.pinRefusal(r, bank, user, eft);
        if (refused != null) {
            return refused;
        }
        eft.put("status", "ENTERED");
        return Reply.ok().put("REFNO", eft.get("scrollid"));
    }

    /**
     * The customer's EFTs awaiting their first approval (PROGID 201: ENTERED) or their second
     * (202: ACKNOWLEDGED): COUNT, then TSCROLLID, FROMAC, FROMACNAME, TOACNO, TOACNAME, TRNTYPE,
     * AMOUNT, PARTICULARS, ISPINGENERATED, TRNDATE and USERID (who entered it).
     */
    static Reply eftsForApproval(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        String awaiting = r.get("PROGID").equals("201") ? "ENTERED" : "ACKNOWLEDGED";
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> eft : bank.findAll("eft", "custno", user.get("custno"))) {
            if (eft.get("status").equals(awaiting)) {
                Map<String, String> row = new LinkedHashMap<>(eft);
                row.put("fromacname", bank.account(eft.get("dracno")).get("name"));
                row.put("trntype", "EFT");
                row.put("ispingenerated", "1");
                rows.add(row);
            }
        }
        return Reply.list(rows, "TSCROLLID", "scrollid", "FROMAC", "dracno", "FROMACNAME", "fromacname", "TOACNO", "recacno", "TOACNAME", "recname",
                "TRNTYPE", "trntype", "AMOUNT", "amount", "PARTICULARS", "particulars", "ISPINGENERATED", "ispingenerated", "TRNDATE", "date",
                "USERID", "userid");
    }

    /** The customer's EFT TSCROLLID: DRACNO, DRACNM, AMT, DRACNOCURR, RECACNO, RECNAME, BNKCD, CRBANKNAME, BRNCH, CRBRANCHNAME, PARTICULARS. */
    static Reply eftDetail(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        Map<String, String> eft = bank.find("eft", "scrollid", r.get("TSCROLLID"));
        if (user == null || eft == null || !eft.get("custno").equals(user.get("custno"))) {
            return Reply.error("2", "Invalid Transaction");
        }
        Map<String, String> debit = bank.account(eft.get("dracno"));
        return Reply.ok().put("DRACNO", debit.get("acno")).put("DRACNM", debit.get("name"))
                .put("AMT", eft.get("amount")).put("DRACNOCURR", debit.get("currency"))
                .put("RECACNO", eft.get("recacno")).put("RECNAME", eft.get("recname"))
                .put("BNKCD", eft.get("bankcode")).put("CRBANKNAME", eft.get("bankname"))
                .put("BRNCH", eft.get("branchcode")).put("CRBRANCHNAME", eft.get("branchname"))
                .put("PARTICULARS", eft.get("particulars"));
    }

    /**
     * The first approval (ISEFTTRN 1) or, with the transaction PIN, the second (2) of the EFTs in
     * SCROLLIDLIST: NEWSTATUS 15 passes them on (ACKNOWLEDGED, then PASSED, when the money leaves
     * the debit account), 16 rejects them (REJECTED).
     */
    static Reply approveEft(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        boolean second = r.get("ISEFTTRN").equals("2");
        if (second && !user.get("tpin").equals(r.pin("TPIN"))) {
            return Reply.error("4", "Invalid Transaction PIN");
        }
        boolean pass = r.get("NEWSTATUS").equals("15");
        if (!pass && !r.get("NEWSTATUS").equals("16")) {
            return Reply.error("2", "Invalid Status");
        }
        for (String scrollId : r.get("SCROLLIDLIST").split(",")) {
            Map<String, String> eft = bank.find("eft", "scrollid", scrollId.trim());
            if (eft == null || !eft.get("custno").equals(user.get("custno"))
                    || !eft.get("status").equals(second ? "ACKNOWLEDGED" : "ENTERED")) {
                return Reply.error("3", "Invalid Transaction " + scrollId);
            }
            if (pass && second) {
                String refused = bank.transfer(eft.get("dracno"), null, Bank.amount(eft.get("amount")),
                        "EFT " + eft.get("scrollid") + " " + eft.get("recname"), eft.get("scrollid"));
                if (refused != null) {
                    return Reply.error("6", refused);
                }
            }
            eft.put("status", !pass ? "REJECTED" : second ? "PASSED" : "ACKNOWLEDGED");
        }
        return Reply.ok();
    }

    /**
     * The customer's EFTs of FROMDATE to TODATE (yyyyMMdd), only EFTRECNO where given: COUNT, then
     * AUTO, TSCROLLID, AMOUNT, CURRENCY, TRNDATE, DRACCOUNT, BANKNAME, BRANCHNAME, STATUS, FSTATUS,
     * ORGREF and BENNAME.
     */
    static Reply eftStatus(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> eft : bank.findAll("eft", "custno", user.get("custno"))) {
            String date = Bank.format(Bank.date(eft.get("date")), "yyyyMMdd");
            if (eft.get("status").equals("PREVIEW") || date.compareTo(r.get("FROMDATE")) < 0 || date.compareTo(r.get("TODATE")) > 0
                    || !r.get("EFTRECNO").isEmpty() && !r.get("EFTRECNO").equals(eft.get("scrollid"))) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>(eft);
            row.put("auto", String.valueOf(rows.size() + 1));
            row.put("fstatus", eft.get("status").matches("PASSED|REJECTED") ? "CLOSED" : "OPEN");
            row.put("orgref", "EFT" + eft.get("scrollid"));
            rows.add(row);
        }
        return Reply.list(rows, "AUTO", "auto", "TSCROLLID", "scrollid", "AMOUNT", "amount", "CURRENCY", "currency", "TRNDATE", "date",
                "DRACCOUNT", "dracno", "BANKNAME", "bankname", "BRANCHNAME", "branchname", "STATUS", "status", "FSTATUS", "fstatus",
                "ORGREF", "orgref", "BENNAME", "recname");
    }

    // ---------------------------------------------------------------- SWIFT

    /**
     * The customer's (CUSTID) accounts that may send money abroad: COUNT, then BASETYPE, ACNO,
     * CURRENCYCODE, ACNAME, EMAIL, MOBILE, ADDRESS, CITY, COUNTRY, WALLET and FVR (0: neither).
     */
    static Reply forexAccounts(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.customer(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid Customer");
        }
        Map<String, String> customer = bank.find("customer", "custno", r.get("CUSTID"));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> account : bank.findAll("account", "custno", r.get("CUSTID"))) {
            Map<String, String> row = new LinkedHashMap<>(account);
            row.put("email", user.get("email"));
            row.put("mobile", user.get("mobile"));
            for (String field : new String[] {"address", "city", "country"}) {
                row.put(field, customer == null ? "" : customer.get(field));
            }
            row.put("wallet", "0");
            row.put("fvr", "0");
            rows.add(row);
        }
        return Reply.list(rows, "BASETYPE", "basetype", "ACNO", "acno", "CURRENCYCODE", "currency", "ACNAME", "name", "EMAIL", "email",
                "MOBILE", "mobile", "ADDRESS", "address", "CITY", "city", "COUNTRY", "country", "WALLET", "wallet", "FVR", "fvr");
    }

    /**
     * The lists a SWIFT request picks from, by REFTYPE: 2 countries (NAME, CODE), 6 currencies
     * (CODE, NAME, TRANSFERSELLINGRATE), 7 industries (CODE, NAME), each after COUNT; 8 the bank
     * whose BIC is REFCODE (NAME1, ADDRESS1).
     */
    static Reply forexMasterData(Request r, Bank bank) {
        switch (r.get("REFTYPE")) {
            case "8":
                Map<String, String> swiftBank = bank.find("swiftbank", "bic", r.get("REFCODE"));
                return swiftBank == null ? Reply.error("2", "Invalid BIC Code")
                        : Reply.ok().put("COUNT", 1).put("NAME1", swiftBank.get("name")).put("ADDRESS1", swiftBank.get("address"));
            case "2":
                return Reply.list(bank.all("country"), "CODE", "code", "NAME", "name");
            case "6":
                return Reply.list(bank.all("currency"), "CODE", "code", "NAME", "name", "TRANSFERSELLINGRATE", "sellrate");
            case "7":
                return Reply.list(bank.all("industry"), "CODE", "code", "NAME", "name");
            default:
                return Reply.error("2", "Invalid Reference Type");
        }
    }

    /** The request's fields that a SWIFT request keeps, as the app names them. */
    static final String[] SWIFT_FIELDS = {"DRACNO", "INDUSTRY", "REMITTANCETYPE", "CHEQUENO", "CURRENCY", "AMOUNT",
        "BUYINGRATE", "SELLINGRATE", "MARKETRATE", "PARTYDEBIT", "BENBICCODE", "BENNAME", "BENADDRESS", "BENBRANCH",
        "BENCITY", "BENCOUNTRY", "BENRNO", "BENIFSCCODE", "INTBICCODE", "INTNAME", "INTACNO", "INTCITY", "INTCOUNTRY",
        "BENACNO", "BENACNAME", "BENACADDRESS", "CHGDTL", "SENDERTORECINFO"};

    /**
     * PROGID 78: a new SWIFT request from the user's account DRACNO, confirmed with the OTP
     * (OTPID, EMAILPIN); it waits for its first approval (ENTERED). PROGID 203 and 204: the first
     * and the second approval of the request CODE by another user of the customer, with an OTP;
     * the second (PASSED) takes PARTYDEBIT from the account. REFERENCENO: the request's reference.
     */
    static Reply swiftRequest(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (!bank.checkOtp(r.get("OTPID"), user, r.pin("EMAILPIN"))) {
            return Reply.error("5", "Invalid OTP");
        }
        if (r.get("PROGID").equals("78")) {
            Map<String, String> debit = bank.operativeAccount(user.get("custno"), r.get("DRACNO"));
            if (debit == null) {
                return Reply.error("2", "Invalid Debit Account");
            }
            String refused = Bank.amount(r.get("AMOUNT")) > 0 ? Bank.fundsRefusal(debit, Bank.amount(r.get("PARTYDEBIT"))) : "Invalid Amount";
            if (refused != null) {
                return Reply.error("2", refused);
            }
            if (bank.find("swiftbank", "bic", r.get("BENBICCODE")) == null) {
                return Reply.error("2", "Invalid BIC Code");
            }
            Map<String, String> swift = new LinkedHashMap<>();
            swift.put("requestno", bank.nextRef());
            swift.put("refno", "OTT" + swift.get("requestno"));
            swift.put("custno", user.get("custno"));
            swift.put("entryby", user.get("userid"));
            swift.put("date", LoginMethods.today());
            for (String field : SWIFT_FIELDS) {
                swift.put(field.toLowerCase(Locale.ROOT), r.get(field));
            }
            swift.put("status", "ENTERED");
            bank.add("swift", swift);
            return Reply.ok().put("REFERENCENO", swift.get("refno"));
        }
        boolean second = r.get("PROGID").equals("204");
        Map<String, String> swift = bank.find("swift", "requestno", r.get("CODE"));
        if (swift == null || !swift.get("custno").equals(user.get("custno"))
                || !swift.get("status").equals(second ? "ACKNOWLEDGED" : "ENTERED")) {
            return Reply.error("3", "Invalid Request");
        }
        if (swift.get("entryby").equals(user.get("userid"))) {
            return Reply.error("3", "Same User Cannot Authorise Transfer Request");
        }
        if (second) {
            String refused = bank.transfer(swift.get("dracno"), null, Bank.amount(swift.get("partydebit")),
                    "SWIFT " + swift.get("refno") + " " + swift.get("benacname"), swift.get("refno"));
            if (refused != null) {
                return Reply.error("6", refused);
            }
        }
        swift.put("status", second ? "PASSED" : "ACKNOWLEDGED");
        return Reply.ok().put("REFERENCENO", swift.get("refno"));
    }

    /**
     * The customer's (CUSTID) SWIFT requests awaiting the first approval (TYPE 14), the second
     * (15), or all of them (99): COUNT, then REQUESTNO, REQUESTDATE, ACNO, REFNO, CURRENCY, AMOUNT,
     * ENTRYBY and REQSTATUS.
     */
    static Reply swiftRequests(Request r, Bank bank) {
        String type = r.get("TYPE");
        List<Map<String, String>> requests = new ArrayList<>(bank.findAll("swift", "custno", r.get("CUSTID")));
        requests.removeIf(swift -> type.equals("14") && !swift.get("status").equals("ENTERED")
                || type.equals("15") && !swift.get("status").equals("ACKNOWLEDGED"));
        return Reply.list(requests, "REQUESTNO", "requestno", "REQUESTDATE", "date", "ACNO", "dracno", "REFNO", "refno",
                "CURRENCY", "currency", "AMOUNT", "amount", "ENTRYBY", "entryby", "REQSTATUS", "status");
    }

    /**
     * The SWIFT request CODE: its fields as the app sent them, the countries also by name
     * (BENCOUNTRYNAME, INTCOUNTRYNAME), and the account holder's EMAILID, ADDRESS, CITY and COUNTRY
     * (with COUNTRYNAME).
     */
    static Reply swiftDetail(Request r, Bank bank) {
        Map<String, String> swift = bank.find("swift", "requestno", r.get("CODE"));
        if (swift == null) {
            return Reply.error("2", "Invalid Request");
        }
        Reply reply = Reply.ok();
        for (String field : SWIFT_FIELDS) {
            reply.put(field, swift.get(field.toLowerCase(Locale.ROOT)));
        }
        Map<String, String> benCountry = bank.find("country", "code", swift.get("bencountry"));
        Map<String, String> intCountry = bank.find("country", "code", swift.get("intcountry"));
        Map<String, String> customer = bank.find("customer", "custno", swift.get("custno"));
        Map<String, String> holder = bank.find("user", "custno", swift.get("custno"));
        return reply.put("BENCOUNTRYNAME", benCountry == null ? "" : benCountry.get("name"))
                .put("INTCOUNTRYNAME", intCountry == null ? "" : intCountry.get("name"))
                .put("EMAILID", holder.get("email"))
                .put("ADDRESS", customer == null ? "" : customer.get("address"))
                .put("CITY", customer == null ? "" : customer.get("city"))
                .put("COUNTRY", customer == null ? "" : customer.get("country"))
                .put("COUNTRYNAME", customer == null ? "" : customer.get("country"));
    }
}
