package bankservice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Transfers: to other banks (by bank code, RTGS/NEFT with charges), cash to a non-account holder
 * (cardless withdrawal), beneficiaries and their mapping to a customer's users, standing
 * instructions, corporate acknowledgement and passing of transactions, and turning third-party
 * transfers off.
 */
class TransferMethods {

    static void register(Map<String, BankService.Method> m) {
        m.put("getotherbankdocumenttypelist", (r, bank) -> Reply.list(bank.all("doctype"), "DESCR", "descr", "CODE", "code"));
        m.put("getotherbankdetails", TransferMethods::otherBankDetails);
        m.put("otherbanktransfer", TransferMethods::otherBankTransfer);
        m.put("rtgsneftcharges", TransferMethods::rtgsNeftCharges);
        m.put("rtgsnefttransfer", TransferMethods::rtgsNeftTransfer);
        m.put("getrtgsbanklist", TransferMethods::bankList);
        m.put("isvalidbeneficiarydetails", TransferMethods::validBeneficiary);
        m.put("addupdatebenificiary", TransferMethods::addUpdateBeneficiary);
        m.put("getbeneficiarylist", TransferMethods::beneficiaryList);
        m.put("getbeneficiarylistformapping", TransferMethods::beneficiaryMappingList);
        m.put("getuserlistforbeneficiaryacno", TransferMethods::beneficiaryUsers);
        m.put("updatebenificiarymapping", TransferMethods::updateBeneficiaryMapping);
        m.put("standinginstructionrequestussd", TransferMethods::standingInstruction);
        m.put("getsilistfromib", TransferMethods::standingInstructionList);
        // gettransactionlistforack: approvalList(ACKPENDING), registered by InterbankMethods with the EFT approvals
        m.put("gettransactionlistforpass", (r, bank) -> approvalList(r, bank, "PASSPENDING"));
        m.put("updatetransactionforpass", TransferMethods::updateForPass);
        m.put("updatetransactionstatusforremoval", TransferMethods::rejectTransaction);
        m.put("disablethirdpartytransfer", TransferMethods::disableThirdParty);
    }

    /** The user of USERALPHACODE, or of USERIDLOG where the request names none. */
    static Map<String, String> user(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        return user != null || r.has("USERALPHACODE") ? user : bank.find("user", "userid", r.get("USERIDLOG"));
    }

    /**
     * Why the bank refuses the user a transfer to an account of another of its customers (a
     * third-party transfer), or null: the customer turned third-party transfers off, or the
     * account is a beneficiary mapped to other users of the customer.
     */
    static String thirdPartyRefusal(Bank bank, Map<String, String> user, String cracno) {
        Map<String, String> credit = bank.account(cracno);
        if (credit == null || credit.get("custno").equals(user.get("custno"))) {
            return null;
        }
        if (user.getOrDefault("tptdisabled", "0").equals("1")) {
            return "Third Party Transfer Is Disabled";
        }
        Map<String, String> beneficiary = beneficiary(bank, user.get("custno"), cracno, null);
        if (beneficiary != null && beneficiary.containsKey("users")
                && !Arrays.asList(beneficiary.get("users").split(",")).contains(user.get("userid"))) {
            return "Beneficiary Is Not Mapped To This User";
        }
        return null;
    }

    /** Checks a payment out of the bank: the user, the transaction PIN (TPIN), the debit account and the amount; null where it may go. */
    static String paymentRefusal(Bank bank, Map<String, String> user, Request r, String dracno, double amount) {
        if (user == null) {
            return "Invalid User ID";
        }
        if (!user.get("tpin").equals(r.pin("TPIN"))) {
            return "Invalid Transaction PIN";
        }
        Map<String, String> debit = bank.ownAccount(user.get("custno"), dracno);
        if (debit == null) {
            return "Invalid Debit Account";
        }
        return Bank.fundsRefusal(debit, amount);
    }

    /** The other bank's branch whose bank code (bic) or branch code is the code, or null. */
    static Map<String, String> bankBranch(Bank bank, String code) {
        Map<String, String> branch = bank.find("bankbranch", "bic", code);
        return branch != null ? branch : bank.find("bankbranch", "code", code);
    }

    /** BICCODE: a bank that transfers reach; DETAILS is its name. */
    static Reply otherBankDetails(Request r, Bank bank) {
        Map<String, String> branch = bankBranch(bank, r.get("BICCODE"));
        return branch == null ? Reply.error("1", "Invalid Bank Code") : Reply.ok().put("DETAILS", branch.get("bank"));
    }

    /** AMOUNT from DRACNO to RECACNO (RECNAME) at the bank RECBIC, confirmed with TPIN: the money leaves the bank; REFNO. */
    static Reply otherBankTransfer(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        double amount = Bank.amount(r.get("AMOUNT"));
        String refused = paymentRefusal(bank, user, r, r.get("DRACNO"), amount);
        if (refused == null && bankBranch(bank, r.get("RECBIC")) == null) {
            refused = "Invalid Bank Code";
        }
        if (refused == null && (r.get("RECACNO").isEmpty() || r.get("RECNAME").isEmpty())) {
            refused = "Invalid Receiver Account";
        }
        if (refused != null) {
            return Reply.error("1", refused);
        }
        Map<String, String> transaction = TransactionMethods.record(bank, user, r.get("DRACNO"), r.get("RECBIC") + "/" + r.get("RECACNO"), amount,
                bank.account(r.get("DRACNO")).get("currency"), r.get("PARTICULARS"), null, "OTHERBANK", "SUCCESS");
        bank.transfer(r.get("DRACNO"), null, amount, r.get("PARTICULARS"), transaction.get("scrollid"));
        return Reply.ok().put("REFNO", transaction.get("scrollid"));
    }

    /** The charge for an RTGS/NEFT transfer of TRNAMOUNT from DRACNO: the first tier (rtgscharge) that covers it. */
    static Reply rtgsNeftCharges(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        double amount = Bank.amount(r.get("TRNAMOUNT"));
        if (user == null || bank.ownAccount(user.get("custno"), r.get("DRACNO")) == null) {
            return Reply.error("1", "Invalid Debit Account");
        }
        for (Map<String, String> tier : bank.all("rtgscharge")) {
            if (amount > 0 && amount <= Bank.amount(tier.get("upto"))) {
                return Reply.ok().put("RTGSNEFTCHARGEAMT", tier.get("charge"));
            }
        }
        return Reply.error("2", "Invalid Amount");
    }

    /** AMOUNT (the transfer with its charges, CHARGESAMT) from DRACNO to RECACNO at the branch RECBANKCODE: UTRNO. */
    static Reply rtgsNeftTransfer(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        double amount = Bank.amount(r.get("AMOUNT"));
        String refused = paymentRefusal(bank, user, r, r.get("DRACNO"), amount);
        if (refused == null && bankBranch(bank, r.get("RECBANKCODE")) == null) {
            refused = "Invalid Beneficiary Bank Code";
        }
        if (refused == null && r.get("RECACNO").isEmpty()) {
            refused = "Invalid Beneficiary Account";
        }
        if (refused != null) {
            return Reply.error("1", refused);
        }
        String kind = r.get("MESSAGETYPE").equals("1") ? "RTGS" : "NEFT";
        Map<String, String> transaction = TransactionMethods.record(bank, user, r.get("DRACNO"), r.get("RECBANKCODE") + "/" + r.get("RECACNO"), amount,
                bank.account(r.get("DRACNO")).get("currency"), kind + " " + r.get("PARTICULARS1") + " CHARGES " + r.get("CHARGESAMT"), null, kind, "SUCCESS");
        bank.transfer(r.get("DRACNO"), null, amount, transaction.get("remarks"), transaction.get("scrollid"));
        return Reply.ok().put("UTRNO", transaction.get("scrollid"));
    }

    /**
     * Cash for a non-account holder found by CREDITMOBILENO or NATIONALID. GENPIN 1 checks it and
     * keeps it pending under a new SCROLLID; GENPIN 0 with the transaction PIN (TPIN) and TSCROLLID
     * takes the money from DRACNO and tells the mobile the reference to withdraw with.
     */
    static Reply cardlessWithdrawal(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (r.get("GENPIN").equals("1")) {
            Map<String, String> debit = bank.ownAccount(user.get("custno"), r.get("DRACNO"));
            double amount = Bank.amount(r.get("AMOUNT"));
            if (debit == null) {
                return Reply.error("2", "Invalid Debit Account");
            }
            if (r.get("CREDITMOBILENO").isEmpty() && r.get("NATIONALID").isEmpty()) {
                return Reply.error("2", "Invalid Mobile Number Or National ID");
            }
            String refused = Bank.fundsRefusal(debit, amount);
            if (refused != null) {
                return Reply.error("2", refused);
            }
            Map<String, String> transaction = TransactionMethods.record(bank, user, debit.get("acno"), "", amount, debit.get("currency"),
                    "CARDLESS WITHDRAWAL " + r.get("CREDITMOBILENO") + r.get("NATIONALID"), null, "CARDLESS", "PENDING");
            transaction.put("mobile", r.get("CREDITMOBILENO"));
            return Reply.ok().put("SCROLLID", transaction.get("scrollid"));
        }
        Map<String, String> transaction = TransactionMethods.pending(bank, user, r.get("TSCROLLID"));
        Reply paid = TransactionMethods.confirm(r, bank, user, transaction != null && transaction.get("module").equals("CARDLESS") ? transaction : null, true);
        if (paid.get("SCROLLID") == null) {
            return paid;
        }
        if (!transaction.get("mobile").isEmpty()) {
            bank.sendSms(transaction.get("mobile"), "You can withdraw " + transaction.get("currency") + " " + transaction.get("amount")
                    + " without a card with reference " + transaction.get("scrollid"));
        }
        return paid;
    }

    /** The other banks' branches whose bank name holds BANKNM and branch name holds BRANCHNM: BRi (branch) and CDi (its code). */
    static Reply bankList(Request r, Bank bank) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> branch : bank.all("bankbranch")) {
            if (branch.get("bank").contains(r.get("BANKNM").toUpperCase()) && branch.get("branch").contains(r.get("BRANCHNM").toUpperCase())) {
                found.add(branch);
            }
        }
        return Reply.list(found, "BR", "branch", "CD", "code");
    }

    /** The customer's beneficiary with this account number (of the reference type, where given), or null. */
    static Map<String, String> beneficiary(Bank bank, String custno, String acno, String reftype) {
        for (Map<String, String> ben : bank.findAll("beneficiary", "custno", custno)) {
            if (ben.get("acno").equals(acno) && (reftype == null || ben.getOrDefault("reftype", "1").equals(reftype))) {
                return ben;
            }
        }
        return null;
    }

    /**
     * Whether ACNO may become the user's beneficiary: REFTYPE 1, an account of another customer of
     * this bank (FNAME, LNAME, EMAILID of its holder); REFTYPE 5, an account at the branch
     * RTGSBANKCODE of another bank.
     */
    static Reply validBeneficiary(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        String acno = r.get("ACNO");
        if (acno.isEmpty() || beneficiary(bank, user.get("custno"), acno, r.get("REFTYPE")) != null) {
            return Reply.error("2", acno.isEmpty() ? "Invalid Account Number" : "Beneficiary Already Exists");
        }
        if (r.get("REFTYPE").equals("5")) {
            return bank.find("bankbranch", "code", r.get("RTGSBANKCODE")) == null ? Reply.error("3", "Invalid Bank Code") : Reply.ok();
        }
        Map<String, String> account = bank.account(acno);
        if (account == null || account.get("custno").equals(user.get("custno"))) {
            return Reply.error("3", account == null ? "Invalid Account Number" : "Own Account Can Not Be A Beneficiary");
        }
        String[] names = account.get("name").split(" ", 2);
        Map<String, String> holder = bank.find("user", "custno", account.get("custno"));
        return Reply.ok().put("FNAME", names[0]).put("LNAME", names.length > 1 ? names[1] : "")
                .put("EMAILID", holder == null ? "" : holder.get("email"));
    }

    /** DELETE 0 adds ACNO (REFTYPE 1 of this bank, 5 at the branch RTGSBANKCODE) as the customer's beneficiary; DELETE 1 removes it. */
    static Reply addUpdateBeneficiary(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (r.get("DELETE").equals("1")) {
            Map<String, String> ben = beneficiary(bank, user.get("custno"), r.get("ACNO"), r.get("REFTYPE"));
            if (ben == null) {
                return Reply.error("2", "Invalid Beneficiary");
            }
            bank.all("beneficiary").remove(ben);
            return Reply.ok();
        }
        Reply valid = validBeneficiary(r, bank);
        if (!valid.get("RESULTCODE").equals("0")) {
            return valid;
        }
        Map<String, String> ben = new LinkedHashMap<>();
        ben.put("custno", user.get("custno"));
        ben.put("reftype", r.get("REFTYPE"));
        ben.put("acno", r.get("ACNO"));
        ben.put("name", (r.get("FNAME") + " " + r.get("LNAME")).trim().toUpperCase());
        ben.put("fname", r.get("FNAME"));
        ben.put("lname", r.get("LNAME"));
        ben.put("email", r.get("BEMAILID"));
        Map<String, String> account = bank.account(r.get("ACNO"));
        Map<String, String> branch = bank.find("bankbranch", "code", r.get("RTGSBANKCODE"));
        ben.put("basetype", account == null ? "0" : account.get("basetype"));
        ben.put("currency", account == null ? "" : account.get("currency"));
        if (branch != null) {
            ben.put("bankcode", branch.get("code"));
            ben.put("bankname", branch.get("bank"));
            ben.put("branchname", branch.get("branch"));
        }
        bank.add("beneficiary", ben);
        return Reply.ok();
    }

    /** The beneficiaries of the user's customer: RT and REFTYPE (1 this bank, 5 another), the account, name, currency, bank and branch. */
    static Reply beneficiaryList(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> ben : bank.findAll("beneficiary", "custno", user.get("custno"))) {
            Map<String, String> row = new LinkedHashMap<>(ben);
            row.putIfAbsent("reftype", "1");
            String[] names = ben.get("name").split(" ", 2);
            row.putIfAbsent("fname", names[0]);
            row.putIfAbsent("lname", names.length > 1 ? names[1] : "");
            rows.add(row);
        }
        return Reply.list(rows, "ACNO", "acno", "RT", "reftype", "REFTYPE", "reftype", "ACNAME", "name", "CURRENCYCODE", "currency",
                "RECBICNAME", "bankcode", "RECBRANCHNAME", "branchname", "FNAME", "fname", "LNAME", "lname");
    }

    /** Whether the user may pay the beneficiary: all may until the beneficiary is mapped to some. */
    static boolean mapped(Map<String, String> ben, Map<String, String> user) {
        return !ben.containsKey("users") || Arrays.asList(ben.get("users").split(",")).contains(user.get("userid"));
    }

    /** For each beneficiary of the user's customer and each user of the customer: ACNO, NAME, USERID, STATUS (1 mapped). */
    static Reply beneficiaryMappingList(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> ben : bank.findAll("beneficiary", "custno", user.get("custno"))) {
            for (Map<String, String> each : bank.findAll("user", "custno", user.get("custno"))) {
                rows.add(Map.of("acno", ben.get("acno"), "name", ben.get("name"), "userid", each.get("userid"),
                        "status", mapped(ben, each) ? "1" : "0"));
            }
        }
        return Reply.list(rows, "ACNO", "acno", "NAME", "name", "USERID", "userid", "STATUS", "status");
    }

    /** The users of the customer for the beneficiary ACNO: USERID, STATUS (1 mapped), NAME, EMAIL. */
    static Reply beneficiaryUsers(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        Map<String, String> ben = user == null ? null : beneficiary(bank, user.get("custno"), r.get("ACNO"), null);
        if (ben == null) {
            return Reply.error("1", "Invalid Beneficiary");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> each : bank.findAll("user", "custno", user.get("custno"))) {
            rows.add(Map.of("userid", each.get("userid"), "status", mapped(ben, each) ? "1" : "0", "name", each.get("name"),
                    "email", each.getOrDefault("email", "")));
        }
        return Reply.list(rows, "USERID", "userid", "STATUS", "status", "NAME", "name", "EMAIL", "email");
    }

    /** MAPPINGLIST "USERID^1,USERID^0,...": the users of the customer that may pay the beneficiary ACNO. */
    static Reply updateBeneficiaryMapping(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        Map<String, String> ben = user == null ? null : beneficiary(bank, user.get("custno"), r.get("ACNO"), null);
        if (ben == null) {
            return Reply.error("1", "Invalid Beneficiary");
        }
        List<String> users = new ArrayList<>(ben.containsKey("users") ? Arrays.asList(ben.get("users").split(",")) : List.of());
        if (!ben.containsKey("users")) {
            bank.findAll("user", "custno", user.get("custno")).forEach(each -> users.add(each.get("userid")));
        }
        for (String item : r.get("MAPPINGLIST").split(",")) {
            String[] pair = item.split("\\^");
            Map<String, String> each = bank.find("user", "userid", pair[0]);
            if (pair.length != 2 || each == null || !each.get("custno").equals(user.get("custno"))) {
                continue;
            }
            users.remove(pair[0]);
            if (pair[1].equals("1")) {
                users.add(pair[0]);
            }
        }
        users.remove("");
        ben.put("users", String.join(",", users));
        return Reply.ok();
    }

    /**
     * A standing instruction from DRACNO to the beneficiary CRACNO: AMOUNT every FREQUENCY (1
     * weekly .. 4 yearly) from SIDATE to EXPDATE (yyyyMMdd), confirmed with the transaction PIN
     * (PASSWORD). A new one gets a new SICODE; one with SICODE is changed.
     */
    static Reply standingInstruction(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user == null || !user.get("tpin").equals(r.pin("PASSWORD"))) {
            return Reply.error("1", user == null ? "Invalid User ID" : "Invalid Transaction PIN");
        }
        Map<String, String> si = r.get("SICODE").isEmpty() ? new LinkedHashMap<>() : bank.find("standinginstruction", "sicode", r.get("SICODE"));
        LocalDate start = Bank.date(r.get("SIDATE"), "yyyyMMdd");
        LocalDate expiry = Bank.date(r.get("EXPDATE"), "yyyyMMdd");
        String refused = si == null || (si.containsKey("custno") && !si.get("custno").equals(user.get("custno"))) ? "Invalid SI Code"
                : bank.ownAccount(user.get("custno"), r.get("DRACNO")) == null ? "Invalid Debit Account"
                : beneficiary(bank, user.get("custno"), r.get("CRACNO"), null) == null ? "Invalid Beneficiary Account"
                : !(Bank.amount(r.get("AMOUNT")) > 0) ? "Invalid Amount"
                : start == null || expiry == null || start.isAfter(expiry) ? "Invalid Date"
                : !si.containsKey("frequency") && !r.get("FREQUENCY").matches("[1-4]") ? "Invalid Frequency" : null;
        if (refused != null) {
            return Reply.error("2", refused);
        }
        if (si.isEmpty()) {
            si.put("sicode", bank.nextRef());
            si.put("custno", user.get("custno"));
            bank.add("standinginstruction", si);
        }
        si.put("dracno", r.get("DRACNO"));
        si.put("cracno", r.get("CRACNO"));
        si.put("amount", Bank.money(Bank.amount(r.get("AMOUNT"))));
        si.put("sidate", Bank.format(start));
        si.put("expdate", Bank.format(expiry));
        if (r.has("FREQUENCY")) {
            si.put("frequency", r.get("FREQUENCY"));
        }
        return Reply.ok().put("SICODE", si.get("sicode"));
    }

    /** The standing instructions of the customer CUSTID (or of the user's): code, accounts with their names, amount, dates. */
    static Reply standingInstructionList(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        String custno = r.get("CUSTID").isEmpty() && user != null ? user.get("custno") : r.get("CUSTID");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> si : bank.findAll("standinginstruction", "custno", custno)) {
            Map<String, String> row = new LinkedHashMap<>(si);
            Map<String, String> ben = beneficiary(bank, custno, si.get("cracno"), null);
            row.put("draname", bank.account(si.get("dracno")).get("name"));
            row.put("craname", ben == null ? "" : ben.get("name"));
            rows.add(row);
        }
        return Reply.list(rows, "CODE", "sicode", "DEBITACNO", "dracno", "DEBITACNAME", "draname", "CREDITACNO", "cracno",
                "CREDITACNAME", "craname", "AMOUNT", "amount", "EXPIRYDATE", "expdate", "SIDATE", "sidate");
    }

    /**
     * A corporate customer's transactions that wait for an approval (status ACKPENDING: to be
     * acknowledged; PASSPENDING: acknowledged, to be passed): scroll id, accounts and names, type,
     * amount, particulars, date, the user who entered it and who acknowledged it. The customer is
     * that of PRIMUSERID (the primary user), or of the user.
     */
    static Reply approvalList(Request r, Bank bank, String status) {
        Map<String, String> user = bank.find("user", "userid", r.get("PRIMUSERID"));
        user = user != null ? user : user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> transaction : bank.findAll("transaction", "custno", user.get("custno"))) {
            if (transaction.get("status").equals(status)) {
                Map<String, String> row = new LinkedHashMap<>(transaction);
                Map<String, String> credit = bank.account(transaction.get("cracno"));
                row.put("draname", bank.account(transaction.get("dracno")).get("name"));
                row.put("craname", credit == null ? "" : credit.get("name"));
                row.put("type", credit != null && credit.get("custno").equals(user.get("custno")) ? "OWN ACCOUNT TRANSFER" : "THIRD PARTY TRANSFER");
                rows.add(row);
            }
        }
        return Reply.list(rows, "TSCROLLID", "scrollid", "FROMAC", "dracno", "FROMACNAME", "draname", "TOACNO", "cracno", "TOACNAME", "craname",
                "CREDITACNAME", "craname", "TRNTYPE", "type", "AMOUNT", "amount", "PARTICULARS", "remarks", "TRNDATE", "date",
                "USERID", "userid", "ACKBY", "ackby");
    }

    /** The transaction of the user's customer that waits to be passed, or null. */
    static Map<String, String> forPass(Bank bank, Map<String, String> user, String scrollid) {
        Map<String, String> transaction = bank.find("transaction", "scrollid", scrollid);
        return user != null && transaction != null && transaction.get("custno").equals(user.get("custno"))
                && transaction.get("status").equals("PASSPENDING") ? transaction : null;
    }

    /** VALIDLIST and INVALIDLIST: scroll ids the user chose to pass and to reject; the rejected ones leave the list. */
    static Reply updateForPass(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        List<Map<String, String>> rejected = new ArrayList<>();
        for (String list : new String[] {"VALIDLIST", "INVALIDLIST"}) {
            for (String scrollid : r.get(list).split(",")) {
                Map<String, String> transaction = forPass(bank, user, scrollid);
                if (transaction == null && !scrollid.isEmpty()) {
                    return Reply.error("1", "Invalid Transaction " + scrollid);
                }
                if (transaction != null && list.equals("INVALIDLIST")) {
                    rejected.add(transaction);
                }
            }
        }
        rejected.forEach(transaction -> transaction.put("status", "REJECTED"));
        return Reply.ok();
    }

    /** Rejects the transaction TSCROLLID that waits to be passed, with the user's transaction PIN (TPIN). */
    static Reply rejectTransaction(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        Map<String, String> transaction = forPass(bank, user, r.get("TSCROLLID"));
        if (transaction == null) {
            return Reply.error("1", "Invalid Transaction");
        }
        if (!user.get("tpin").equals(r.pin("TPIN"))) {
            return Reply.error("2", "Invalid Transaction PIN");
        }
        transaction.put("status", "REJECTED");
        transaction.put("passby", user.get("userid"));
        return Reply.ok().put("SICODE", transaction.get("scrollid"));
    }

    /** Turns third-party transfers off for the customer CUSTID of the user USERIDLOG. */
    static Reply disableThirdParty(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user == null || !user.get("custno").equals(r.get("CUSTID"))) {
            return Reply.error("1", "Invalid Customer");
        }
        if (user.getOrDefault("tptdisabled", "0").equals("1")) {
            return Reply.error("2", "Third Party Transfer Is Already Disabled");
        }
        bank.findAll("user", "custno", user.get("custno")).forEach(each -> each.put("tptdisabled", "1"));
        return Reply.ok().put("RESULTDESC", "Third Party Transfer Disabled Successfully");
    }
}
