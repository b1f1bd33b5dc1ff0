package bankservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests and payments: cheque books, ATM cards, cash and demand-draft requests (with the
 * state, city and branch lists and the user's address they use), service requests, bill, KITS,
 * utility, tax, premium and school-fee payments. A request the bank takes is kept as a "request"
 * record under a new reference; a payment moves money (Bank.transfer) and is kept as a
 * "transaction" record.
 */
class PaymentMethods {

    static void register(Map<String, BankService.Method> m) {
        m.put("getchequebookpageslist", (r, bank) -> Reply.list(bank.all("chequepages"), "PNO", "pno"));
        m.put("chequebookrequest", PaymentMethods::chequeBookRequest);
        m.put("getcardtypelist", (r, bank) -> Reply.list(bank.all("cardtype"), "DESCR", "descr", "CODE", "code", "LMTAMT", "limit", "EXPMNT", "months"));
        m.put("atmcardrequest", PaymentMethods::atmCardRequest);
        m.put("cashwithdrawdepositrequest", PaymentMethods::cashRequest);
        m.put("getibusermasterdata", PaymentMethods::userMasterData);
        m.put("demanddraftrequest", PaymentMethods::demandDraftRequest);
        m.put("getsubjects", (r, bank) -> Reply.list(bank.all("subject"), "NAME", "name", "CODE", "code"));
        m.put("createsrmsrequest", PaymentMethods::createServiceRequest);
        m.put("getsrmsrequeststatus", PaymentMethods::serviceRequests);
        m.put("getbilldetailsesicia", PaymentMethods::billDetails);
        m.put("makepaymentesicia", PaymentMethods::billPayment);
        m.put("registerkitsaccount", PaymentMethods::linkPhone);
        m.put("getkitsbanklist", (r, bank) -> Reply.list(bank.all("kitsbank"), "BCODE", "bcode", "BNAME", "bname", "CODE", "code"));
        m.put("getkitsbeneficiarylist", PaymentMethods::kitsBeneficiaries);
        m.put("getkitsbusinesscompanylist", (r, bank) -> Reply.list(bank.all("kitscompany"), "BCODE", "bcode", "BNAME", "bname"));
        m.put("kitspayments", PaymentMethods::kitsPayment);
        m.put("utilitypayment", PaymentMethods::phoneBillPayment);
        m.put("maketaxpayment", PaymentMethods::taxPayment);
        m.put("getibinsurancecomplist", (r, bank) -> Reply.list(bank.all("insurer"), "CODE", "code", "COMPANYNAME", "name", "ACNO", "acno"));
        m.put("insurancepremiumpayment", PaymentMethods::premiumPayment);
        m.put("getinstitutionlist", (r, bank) -> Reply.list(bank.all("institution"), "INSTITUTIONNAME", "name", "CODE", "code", "ACNO", "acno", "CURRENCYCODE", "currency"));
        m.put("studentfeespayment", PaymentMethods::schoolFeePayment);
    }

    /** Keeps a request the bank takes (type, account, what is asked) under a new reference: REFERENCENO. */
    static Reply request(Bank bank, String ref, String custno, String type, String acno, String details) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("ref", ref);
        request.put("custno", custno);
        request.put("type", type);
        request.put("acno", acno);
        request.put("details", details);
        request.put("date", LoginMethods.today());
        request.put("status", "PENDING");
        bank.add("request", request);
        return Reply.ok().put("REFERENCENO", request.get("ref"));
    }

    /** A cheque book of CHEQUEBOOKPAGES leaves (one the bank offers) for ACNO, an account of CUSTID. */
    static Reply chequeBookRequest(Request r, Bank bank) {
        if (bank.ownAccount(r.get("CUSTID"), r.get("ACNO")) == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        if (bank.find("chequepages", "pno", r.get("CHEQUEBOOKPAGES")) == null) {
            return Reply.error("2", "Invalid number of cheque leaves");
        }
        return request(bank, bank.nextRef(), r.get("CUSTID"), "CHEQUEBOOK", r.get("ACNO"), r.get("NUMBEROFBOOKS") + " x " + r.get("CHEQUEBOOKPAGES") + " leaves");
    }

    /** An ATM card of CARDTYPE (a code of GetCardTypeList) on ACNO, an account of CUSTID. */
    static Reply atmCardRequest(Request r, Bank bank) {
        if (bank.ownAccount(r.get("CUSTID"), r.get("ACNO")) == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        Map<String, String> type = bank.find("cardtype", "code", r.get("CARDTYPE"));
        if (type == null) {
            return Reply.error("2", "Invalid Card Type");
        }
        return request(bank, bank.nextRef(), r.get("CUSTID"), "ATMCARD", r.get("ACNO"), type.get("descr"));
    }

    /**
     * CASHWITHDRAWDEPOSIT 1: cash to be deposited into ACNO, 2: withdrawn from it (no more than its
     * balance); with SMSFLAG 1 the reference goes by SMS to MOBILENO.
     */
    static Reply cashRequest(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        Map<String, String> account = bank.ownAccount(user.get("custno"), r.get("ACNO"));
        if (account == null) {
            return Reply.error("2", "Invalid Account Number");
        }
        double amount = Bank.amount(r.get("AMOUNT"));
        if (!(amount > 0)) {
            return Reply.error("3", "Invalid Amount");
        }
        boolean withdraw = r.get("CASHWITHDRAWDEPOSIT").equals("2");
        if (withdraw && Bank.amount(account.get("balance")) < amount) {
            return Reply.error("4", "Insufficient Balance");
        }
        String ref = bank.nextRef();
        if (r.get("SMSFLAG").equals("1")) {
            bank.sendSms(r.get("MOBILENO"), "Your cash request " + ref + " is received");
        }
        return request(bank, ref, user.get("custno"), withdraw ? "CASHWITHDRAWAL" : "CASHDEPOSIT", account.get("acno"),
                Bank.money(amount) + " " + r.get("CURRENCYCODE") + " " + r.get("PARTICULARS"));
    }

    /** The user's name and postal address (an "address" record). */
    static Reply userMasterData(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        Map<String, String> address = bank.find("address", "userid", user.get("userid"));
        if (address == null) {
            address = Map.of();
        }
        return Reply.ok().put("NAME", user.get("name")).put("HOUSE", address.getOrDefault("house", ""))
                .put("STREET", address.getOrDefault("street", "")).put("AREA", address.getOrDefault("area", ""))
                .put("CITY", address.getOrDefault("city", "")).put("PINCODE", address.getOrDefault("pincode", ""));
    }

    /**
     * A demand draft of AMOUNT favouring BENEFNAME, bought from DRACNO (an account of CUSTID, which
     * is debited), sent to the address given (SENDTO 1 own, 2 other, 3 the branch BRANCHCODE).
     */
    static Reply demandDraftRequest(Request r, Bank bank) {
        Map<String, String> account = bank.ownAccount(r.get("CUSTID"), r.get("DRACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Debit Account");
        }
        if (bank.find("city", "code", r.get("CITYCODE")) == null) {
            return Reply.error("2", "Invalid City");
        }
        if (r.get("SENDTO").equals("3") && bank.find("branch", "code", r.get("BRANCHCODE")) == null) {
            return Reply.error("3", "Invalid Branch");
        }
        String ref = bank.nextRef();
        String refused = bank.transfer(account.get("acno"), null, Bank.amount(r.get("AMOUNT")), "DEMAND DRAFT " + r.get("BENEFNAME"), ref);
        if (refused != null) {
            return Reply.error("4", refused);
        }
        return request(bank, ref, r.get("CUSTID"), "DEMANDDRAFT", account.get("acno"), r.get("BENEFNAME") + " " + r.get("AMOUNT") + " TO "
                + String.join(" ", r.get("ADDRESS1"), r.get("ADDRESS2"), r.get("ADDRESS3"), r.get("CITYNAME"), r.get("PINCODE")).trim());
    }

    /** A service request of the customer CUSTID on the subject SUBCODE (a code of GetSubjects): REQUESTID. */
    static Reply createServiceRequest(Request r, Bank bank) {
        if (LoginMethods.customer(r, bank) == null) {
            return Reply.error("1", "Invalid Customer");
        }
        Map<String, String> subject = bank.find("subject", "code", r.get("SUBCODE"));
        if (subject == null) {
            return Reply.error("2", "Invalid Subject");
        }
        String ref = bank.nextRef();
        request(bank, ref, r.get("CUSTID"), "SRMS", "", r.get("DETAILS"));
        bank.find("request", "ref", ref).put("subject", subject.get("name"));
        return Reply.ok().put("REQUESTID", ref);
    }

    /** The service requests of the customer CUSTID, oldest first, with their status and the action taken. */
    static Reply serviceRequests(Request r, Bank bank) {
        List<Map<String, String>> requests = new ArrayList<>();
        for (Map<String, String> request : bank.findAll("request", "custno", r.get("CUSTID"))) {
            if (request.get("type").equals("SRMS")) {
                requests.add(request);
            }
        }
        return Reply.list(requests, "REQUESTID", "ref", "REQUESTDATE", "date", "SUBJECT", "subject", "DETAILS", "details",
                "STATUS", "status", "ACTIONTAKEN", "action");
    }

    /**
     * The first step of a payment of the user's from DRACNO (an account of the user's customer) to
     * CRACNO (an account of the bank, or null: money leaving the bank): TransactionMethods.keepPending.
     */
    static Reply pending(Bank bank, Map<String, String> user, String dracno, String cracno, double amount, String remarks, String ref, String module) {
        Map<String, String> debit = bank.ownAccount(user.get("custno"), dracno);
        if (debit == null) {
            return Reply.error("2", "Invalid Debit Account");
        }
        if (cracno != null && bank.account(cracno) == null) {
            return Reply.error("2", "Invalid Credit Account");
        }
        return TransactionMethods.keepPending(bank, user, debit, cracno == null ? "" : cracno, amount, debit.get("currency"), remarks, ref, module);
    }

    /** The biller PRODID's customer CUSTNO (a meter, a phone, a smart card, a document): its name and bill. */
    static Map<String, String> billAccount(Request r, Bank bank) {
        for (Map<String, String> account : bank.findAll("billaccount", "prodid", r.get("PRODID"))) {
            if (account.get("custno").equalsIgnoreCase(r.get("CUSTNO"))) {
                return account;
            }
        }
        return null;
    }

    /** CUSTNAME, the biller's MIN and MAX amounts, BILLAMT, and the biller's packages (PACKAGECNT, PACKIDi, PACKNMi, PACKAMTi). */
    static Reply billDetails(Request r, Bank bank) {
        Map<String, String> biller = bank.find("biller", "prodid", r.get("PRODID"));
        if (biller == null) {
            return Reply.error("1", "Invalid Service");
        }
        Map<String, String> account = billAccount(r, bank);
        if (account == null) {
            return Reply.error("2", "Customer number not found");
        }
        Reply reply = Reply.list(bank.findAll("billpackage", "prodid", biller.get("prodid")), "PACKID", "packid", "PACKNM", "packnm", "PACKAMT", "packamt")
                .put("CUSTNAME", account.get("custname")).put("MIN", biller.get("min")).put("MAX", biller.get("max"))
                .put("BILLAMT", account.getOrDefault("billamt", ""));
        return reply.put("PACKAGECNT", reply.get("COUNT"));
    }

    /**
     * PREVIEW 1: a payment of AMOUNT (between the biller's MIN and MAX) from DRACNO to the biller
     * PRODID for the customer CUSTNO, kept pending: SCROLLID, OTPTRN (an OTP was sent), TPINTRN.
     * PREVIEW 0: the pending payment TSCROLLID, confirmed with TPIN and the OTP (EMAILPIN), leaves
     * the bank: REFERENCENO and the biller's RECEIPT.
     */
    static Reply billPayment(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (r.get("PREVIEW").equals("0")) {
            Reply paid = TransactionMethods.confirm(r, bank, user);
            if (paid.get("SCROLLID") == null) {
                return paid;
            }
            String receipt = bank.nextRef();
            bank.find("transaction", "scrollid", paid.get("SCROLLID")).put("receipt", receipt);
            return paid.put("REFERENCENO", paid.get("SCROLLID")).put("RECEIPT", receipt);
        }
        Map<String, String> biller = bank.find("biller", "prodid", r.get("PRODID"));
        if (biller == null || billAccount(r, bank) == null) {
            return Reply.error("1", "Invalid Service");
        }
        double amount = Bank.amount(r.get("AMOUNT"));
        if (amount < Bank.amount(biller.get("min")) || amount > Bank.amount(biller.get("max"))) {
            return Reply.error("2", "Amount must be between " + biller.get("min") + " and " + biller.get("max"));
        }
        Reply reply = pending(bank, user, r.get("DRACNO"), null, amount, r.get("PARTICULARS"), r.get("REFNO"), "BILL " + biller.get("name") + " " + r.get("CUSTNO"));
        return reply.get("SCROLLID") == null ? reply : reply.put("OTPTRN", reply.get("SMSSENT")).put("TPINTRN", "1");
    }

    /**
     * PREVIEW 1: links the user's mobile MOBNO to CRACNO, an account of the customer, once
     * confirmed: an OTP by SMS (SCROLLID: its OTPID). PREVIEW 0: with the transaction PIN and that
     * OTP (OTPID, EMAILPIN) the phone is registered with KITS at this bank for that account.
     */
    static Reply linkPhone(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (bank.ownAccount(user.get("custno"), r.get("CRACNO")) == null) {
            return Reply.error("2", "Invalid Account Number");
        }
        if (!user.get("mobile").equals(r.get("MOBNO"))) {
            return Reply.error("3", "Mobile number is not registered for this user");
        }
        if (r.get("PREVIEW").equals("1")) {
            return Reply.ok().put("SCROLLID", bank.sendOtp(user, "KITS phone link")).put("SMSSENT", "1").put("EMAILSENT", "0");
        }
        if (!user.get("tpin").equals(r.pin("TPIN"))) {
            return Reply.error("4", "Invalid Transaction PIN");
        }
        if (!bank.checkOtp(r.get("OTPID"), user, r.pin("EMAILPIN"))) {
            return Reply.error("5", "Invalid OTP");
        }
        String own = bank.find("kitsbank", "own", "1").get("bcode");
        Map<String, String> link = null;
        for (Map<String, String> party : kitsParties(bank, "1", r.get("MOBNO"))) {
            link = own.equals(party.get("bcode")) ? party : link;
        }
        if (link == null) {
            link = new LinkedHashMap<>();
            link.put("reftype", "1");
            link.put("number", r.get("MOBNO"));
            link.put("name", user.get("name"));
            link.put("bcode", own);
            bank.add("kitsparty", link);
        }
        link.put("acno", r.get("CRACNO"));
        return Reply.ok();
    }

    /** Whom KITS pays by the reference type (1 phone, 2 account, 3 card, 5 merchant) and number. */
    static List<Map<String, String>> kitsParties(Bank bank, String refType, String number) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> party : bank.findAll("kitsparty", "reftype", refType)) {
            if (party.get("number").equalsIgnoreCase(number)) {
                found.add(party);
            }
        }
        return found;
    }

    /** The user's beneficiaries at other banks (those with the bank code of a KITS bank): RACNO, RNAME, RBANKCODE. */
    static Reply kitsBeneficiaries(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        List<Map<String, String>> beneficiaries = new ArrayList<>();
        for (Map<String, String> beneficiary : bank.findAll("beneficiary", "custno", user.get("custno"))) {
            if (bank.find("kitsbank", "code", beneficiary.get("bankcode")) != null) {
                beneficiaries.add(beneficiary);
            }
        }
        return Reply.list(beneficiaries, "RACNO", "acno", "RNAME", "name", "RBANKCODE", "bankcode");
    }

    /**
     * A KITS payment from DRACNO, which leaves the bank, by REFTYPE: 1 to the phone MOBNO (the
     * banks it is registered at, BNKCOUNT, BCODEi, BNAMEi, and RNAME; the bank BNKCD is chosen
     * on confirming), 2 to the account RECACNO at the bank BNKCD, 3 to the card CARDNO, 4 to the
     * company BUSINESSCODE under its number BUSINESSNO (BNAME), 5 to the merchant BUSINESSNO
     * (BCODE, BNAME). PREVIEW 1 keeps it pending (SCROLLID, SMSSENT, EMAILSENT); PREVIEW 0
     * confirms TSCROLLID with TPIN and the OTP (EMAILPIN): SCROLLID.
     */
    static Reply kitsPayment(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        String refType = r.get("REFTYPE");
        if (r.get("PREVIEW").equals("0")) {
            if (refType.equals("1")) {
                boolean registered = false;
                for (Map<String, String> party : kitsParties(bank, "1", r.get("MOBNO"))) {
                    registered |= party.get("bcode").equalsIgnoreCase(r.get("BNKCD"));
                }
                if (!registered) {
                    return Reply.error("7", "Mobile number is not registered at this bank");
                }
            }
            return TransactionMethods.confirm(r, bank, user);
        }
        Map<String, Object> found = new LinkedHashMap<>();
        String payee;
        if (refType.equals("4")) {
            Map<String, String> company = bank.find("kitscompany", "bcode", r.get("BUSINESSCODE"));
            if (company == null || !company.get("businessno").equalsIgnoreCase(r.get("BUSINESSNO"))) {
                return Reply.error("8", "Invalid Business Number");
            }
            found.put("BNAME", company.get("bname"));
            payee = company.get("bname") + " " + r.get("REFERANCE");
        } else {
            String number = r.get(refType.equals("1") ? "MOBNO" : refType.equals("2") ? "RECACNO" : refType.equals("3") ? "CARDNO" : "BUSINESSNO");
            List<Map<String, String>> parties = kitsParties(bank, refType, number);
            if (refType.equals("2")) {
                parties.removeIf(party -> !party.get("bcode").equalsIgnoreCase(r.get("BNKCD")));
            }
            if (parties.isEmpty()) {
                return Reply.error("8", refType.equals("1") ? "Mobile number is not registered with KITS" : refType.equals("2") ? "Invalid Account Number"
                        : refType.equals("3") ? "Invalid Card Number" : "Invalid Business Number");
            }
            found.put("RNAME", parties.get(0).get("name"));
            found.put("BNAME", parties.get(0).get("name"));
            found.put("BCODE", parties.get(0).get("bcode"));
            if (refType.equals("1")) {
                found.put("BNKCOUNT", parties.size());
                for (int i = 1; i <= parties.size(); i++) {
                    found.put("BCODE" + i, parties.get(i - 1).get("bcode"));
                    found.put("BNAME" + i, bank.find("kitsbank", "bcode", parties.get(i - 1).get("bcode")).get("bname"));
                }
            }
            payee = parties.get(0).get("name") + " " + number;
        }
        Reply reply = pending(bank, user, r.get("DRACNO"), null, Bank.amount(r.get("AMOUNT")), "KITS " + payee, r.get("REFERANCE"), "KITS " + refType);
        if (reply.get("SCROLLID") != null) {
            found.forEach(reply::put);
        }
        return reply;
    }

    /** A phone bill BILLNO of the utility UTILACNO paid from DEBITACNO, an account of the user USERID: REFERENCENO. */
    static Reply phoneBillPayment(Request r, Bank bank) {
        Map<String, String> user = bank.find("user", "userid", r.get("USERID"));
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (bank.ownAccount(user.get("custno"), r.get("DEBITACNO")) == null) {
            return Reply.error("2", "Invalid Debit Account");
        }
        Map<String, String> bill = null;
        for (Map<String, String> found : bank.findAll("utilitybill", "code", r.get("UTILACNO"))) {
            bill = found.get("billno").equalsIgnoreCase(r.get("BILLNO")) ? found : bill;
        }
        if (bill == null) {
            return Reply.error("3", "Invalid Bill Number");
        }
        String ref = bank.nextRef();
        String refused = bank.transfer(r.get("DEBITACNO"), null, Bank.amount(r.get("AMOUNT")),
                bank.find("utility", "code", bill.get("code")).get("name") + " " + bill.get("billno") + " " + r.get("PARTICULARS"), ref);
        return refused == null ? Reply.ok().put("REFERENCENO", ref) : Reply.error("4", refused);
    }

    /**
     * The tax TAXCODE (paid to its GL account TAXGLACNO) of the assessment year and period given,
     * TAXAMOUNT paid from DEBITACNO, an account of the customer CUSTID: REFERENCENO.
     */
    static Reply taxPayment(Request r, Bank bank) {
        if (bank.ownAccount(r.get("CUSTID"), r.get("DEBITACNO")) == null) {
            return Reply.error("1", "Invalid Debit Account");
        }
        Map<String, String> tax = bank.find("tax", "code", r.get("TAXCODE"));
        if (tax == null || !tax.get("glacno").equals(r.get("TAXGLACNO"))) {
            return Reply.error("2", "Invalid Tax");
        }
        if (!r.get("ASSEMENTYEAR").matches("\\d{4}(-\\d{2,4})?")) {
            return Reply.error("3", "Invalid Assessment Year");
        }
        String ref = bank.nextRef();
        String refused = bank.transfer(r.get("DEBITACNO"), null, Bank.amount(r.get("TAXAMOUNT")), tax.get("name") + " " + r.get("ASSEMENTYEAR")
                + " " + r.get("TAXPERIODFROM") + "-" + r.get("TAXPERIODTO") + " " + r.get("REMAKS"), ref);
        return refused == null ? Reply.ok().put("REFERENCENO", ref) : Reply.error("4", refused);
    }

    /**
     * GENPIN 1: a premium of AMOUNT on the policy POLICYNO of the insurer COMPANYCODE, paid from
     * DRACNO to the insurer's account CRACNO, kept pending (SCROLLID, SMSSENT, EMAILSENT).
     * GENPIN 0: TSCROLLID confirmed with TPIN and the OTP (EMAILPIN) moves the money: SCROLLID.
     */
    static Reply premiumPayment(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (r.get("GENPIN").equals("0")) {
            return TransactionMethods.confirm(r, bank, user);
        }
        Map<String, String> insurer = bank.find("insurer", "code", r.get("COMPANYCODE"));
        if (insurer == null || !insurer.get("acno").equals(r.get("CRACNO"))) {
            return Reply.error("7", "Invalid Insurance Company");
        }
        Map<String, String> policy = null;
        for (Map<String, String> found : bank.findAll("policy", "code", insurer.get("code"))) {
            policy = found.get("policyno").equalsIgnoreCase(r.get("POLICYNO")) ? found : policy;
        }
        if (policy == null) {
            return Reply.error("8", "Invalid Policy Number");
        }
        return pending(bank, user, r.get("DRACNO"), insurer.get("acno"), Bank.amount(r.get("AMOUNT")),
                "PREMIUM " + insurer.get("name") + " " + policy.get("policyno"), "", "PREMIUM");
    }

    /**
     * GENERATE 0: the fee of AMOUNT for the student REGNO (born BIRTHDATE, yyyyMMdd) of the
     * institution INSTCODE, paid from DRACNO to the institution's account CRACNO, kept pending
     * (SCROLLID, SMSSENT, EMAILSENT). GENERATE 1: TSCROLLID confirmed with TPIN and the OTP
     * (EMAILPIN) moves the money: BATCHID.
     */
    static Reply schoolFeePayment(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (r.get("GENERATE").equals("1")) {
            Reply paid = TransactionMethods.confirm(r, bank, user);
            return paid.get("SCROLLID") == null ? paid : paid.put("BATCHID", paid.get("SCROLLID"));
        }
        Map<String, String> institution = bank.find("institution", "code", r.get("INSTCODE"));
        if (institution == null || !institution.get("acno").equals(r.get("CRACNO"))) {
            return Reply.error("7", "Invalid Institution");
        }
        Map<String, String> student = null;
        for (Map<String, String> found : bank.findAll("student", "instcode", institution.get("code"))) {
            student = found.get("regno").equalsIgnoreCase(r.get("REGNO")) && found.get("birthdate").equals(r.get("BIRTHDATE")) ? found : student;
        }
        if (student == null) {
            return Reply.error("8", "Invalid Registration Number or Date of Birth");
        }
        return pending(bank, user, r.get("DRACNO"), institution.get("acno"), Bank.amount(r.get("AMOUNT")),
                "SCHOOL FEES " + student.get("regno") + " " + student.get("name"), "", "SCHOOLFEES");
    }
}
