package bankservice;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deposits and loans (CoreAccounts.asmx, Accounts.asmx, USSDService.asmx): a customer's deposits,
 * a new deposit opened by transfer, the maturity and instalment calculators, the tax withheld on
 * deposit interest, Form 15G/15H receipts, a loan's terms and schedule, loan repayment, loan
 * enquiries, and the rate sheets and loan forms to download.
 */
class DepositLoanMethods {
    /** Compounding periods a year by the calculator's COMPOUND code (0: simple interest). */
    static final int[] COMPOUNDING = {0, 12, 4, 2, 1};

    static void register(Map<String, BankService.Method> m) {
        m.put("getdepositdetailslist", DepositLoanMethods::depositList);
        m.put("getdepositmaturityamount", DepositLoanMethods::maturityAmount);
        m.put("getactiveacnolistfordebit", DepositLoanMethods::debitAccounts);
        m.put("getgfdrdaccounttypelist", DepositLoanMethods::depositProducts);
        m.put("newdepositopenpreview", DepositLoanMethods::previewDeposit);
        m.put("newdepositopenbytransfer", DepositLoanMethods::openDeposit);
        m.put("getfifteenhreceiveddetails", DepositLoanMethods::form15List);
        // the tax withheld on deposit interest (REQUESTTYPE FDTAXQUERY); the user's transfers otherwise
        m.put("gettransactionlistforview", (r, bank) -> r.get("REQUESTTYPE").equals("FDTAXQUERY") ? taxQuery(r, bank)
                : AccountMethods.transactionsForView(r, bank));
        m.put("getloanquery", DepositLoanMethods::loanQuery);
        m.put("getloaninstallmentamount", DepositLoanMethods::instalmentAmount);
        m.put("loanrepayment", DepositLoanMethods::loanRepayment);
        m.put("getaccounttypelist", DepositLoanMethods::products);
        m.put("getaccounttypelistforform", DepositLoanMethods::productsWithForm);
        m.put("getaccounttypeform", DepositLoanMethods::productForm);
        m.put("getdocumentfordownload", DepositLoanMethods::document);
        m.put("generateloanenquiryussd", DepositLoanMethods::loanEnquiry);
    }

    /** A whole number as the app sends it ("" is 0), or -1. */
    static int count(String text) {
        try {
            return text.isEmpty() ? 0 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The amount with its interest at rate % a year from one date to the other, compounded n times a year (0: simple). */
    static double maturity(double amount, double rate, int n, LocalDate from, LocalDate to) {
        double years = ChronoUnit.DAYS.between(from, to) / 365.0;
        return round(n == 0 ? amount * (1 + rate / 100 * years) : amount * Math.pow(1 + rate / 100 / n, n * years));
    }

    /** The monthly instalment that repays the amount with interest at rate % a year in n instalments. */
    static double instalment(double amount, double rate, int n) {
        double r = rate / 1200;
        return round(r == 0 ? amount / n : amount * r * Math.pow(1 + r, n) / (Math.pow(1 + r, n) - 1));
    }

    /**
     * The deposits of the customer CUSTID: those of the deposit account ACNO where given, of the
     * nature SCHEMENATURE (F fixed, R recurring) where given. COUNT, then per deposit ACNO, NAME,
     * DEPOSITNUMBER, RECEIPTNUMBER, dates, amounts, CURRENCYCODE, INTERESTAMOUNT, INTERESTRATE.
     */
    static Reply depositList(Request r, Bank bank) {
        String custno = r.get("CUSTID");
        if (LoginMethods.customer(r, bank) == null) {
            return Reply.error("1", "Invalid Customer");
        }
        Map<String, String> only = bank.ownAccount(custno, r.get("ACNO"));
        if (!r.get("ACNO").isEmpty() && (only == null || !only.get("basetype").equals("6"))) {
            return Reply.error("2", "Invalid Account Number");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> deposit : bank.all("deposit")) {
            Map<String, String> account = bank.ownAccount(custno, deposit.get("acno"));
            if (account != null && (only == null || only.get("acno").equals(deposit.get("acno")))
                    && (r.get("SCHEMENATURE").isEmpty() || r.get("SCHEMENATURE").equalsIgnoreCase(deposit.get("nature")))) {
                Map<String, String> row = new LinkedHashMap<>(deposit);
                row.put("acno", account.get("acno"));
                row.put("name", account.get("name"));
                row.put("currency", account.get("currency"));
                rows.add(row);
            }
        }
        return Reply.list(rows, "ACNO", "acno", "NAME", "name", "DEPOSITNUMBER", "depositno", "RECEIPTNUMBER", "receiptno", "DEPOSITDATE", "date",
                "DEPOSITAMOUNT", "amount", "MATURITYDATE", "maturitydate", "MATURITYAMOUNT", "maturityamount", "CURRENCYCODE", "currency",
                "INTERESTAMOUNT", "interest", "INTERESTRATE", "rate");
    }

    /** DEPAMOUNT at DEPRATE % for MONTHS and DAYS from DEPDATE, compounded as COMPOUND says: MATURITYAMT, MATURITYDATE. */
    static Reply maturityAmount(Request r, Bank bank) {
        double amount = Bank.amount(r.get("DEPAMOUNT"));
        double rate = Bank.amount(r.get("DEPRATE"));
        int months = count(r.get("MONTHS"));
        int days = count(r.get("DAYS"));
        int compound = count(r.get("COMPOUND"));
        LocalDate from = Bank.date(r.get("DEPDATE"));
        if (!(amount > 0)) {
            return Reply.error("1", "Invalid Deposit Amount");
        }
        if (months < 0 || days < 0 || months + days == 0) {
            return Reply.error("2", "Invalid Deposit Period");
        }
        if (rate < 0) {
            return Reply.error("3", "Invalid Interest Rate");
        }
        if (compound < 0 || compound >= COMPOUNDING.length) {
            return Reply.error("4", "Invalid Compounding");
        }
        if (from == null) {
            return Reply.error("5", "Invalid Deposit Date");
        }
        LocalDate to = from.plusMonths(months).plusDays(days);
        return Reply.ok().put("MATURITYAMT", Bank.money(maturity(amount, rate, COMPOUNDING[compound], from, to)))
                .put("MATURITYDATE", Bank.format(to));
    }

    /** The accounts of the customer CUSTID that can fund a deposit (base types 2, 3, 4): COUNT, ACNOi, CURRENCYCODEi. */
    static Reply debitAccounts(Request r, Bank bank) {
        if (LoginMethods.customer(r, bank) == null) {
            return Reply.error("1", "Invalid Customer");
        }
        List<Map<String, String>> accounts = new ArrayList<>(bank.findAll("account", "custno", r.get("CUSTID")));
        accounts.removeIf(account -> !Bank.operative(account));
        return Reply.list(accounts, "ACNO", "acno", "CURRENCYCODE", "currency");
    }

    /** The deposit products of the nature SCHEMENATURE, in CURRENCYCODE where given: COUNT, CODEi, NAMEi, CURRENCYCODEi. */
    static Reply depositProducts(Request r, Bank bank) {
        List<Map<String, String>> products = new ArrayList<>(bank.findAll("product", "basetype", "6"));
        products.removeIf(product -> !product.get("nature").equalsIgnoreCase(r.get("SCHEMENATURE"))
                || !r.get("CURRENCYCODE").isEmpty() && !product.get("currency").equalsIgnoreCase(r.get("CURRENCYCODE")));
        return Reply.list(products, "CODE", "code", "NAME", "name", "CURRENCYCODE", "currency");
    }

    /**
     * The new deposit a request asks the user's customer for: product ACTYPE, amount (DEPOSITAMOUNT
     * or TRNAMOUNT), MONTHS and DAYS from today, funded from DRACNO, paid at maturity to
     * MATURITYRACNO (or CRACNO). Its fields, or the refusal under "refused".
     */
    static Map<String, String> newDeposit(Request r, Bank bank, Map<String, String> user) {
        Map<String, String> deposit = new LinkedHashMap<>();
        Map<String, String> product = bank.find("product", "code", r.get("ACTYPE"));
        Map<String, String> debit = bank.operativeAccount(user.get("custno"), r.get("DRACNO"));
        Map<String, String> credit = bank.operativeAccount(user.get("custno"), r.has("MATURITYRACNO") ? r.get("MATURITYRACNO") : r.get("CRACNO"));
        double amount = Bank.amount(r.has("DEPOSITAMOUNT") ? r.get("DEPOSITAMOUNT") : r.get("TRNAMOUNT"));
        int months = count(r.get("MONTHS"));
        int days = count(r.get("DAYS"));
        String refused = null;
        if (product == null || !product.get("basetype").equals("6")) {
            refused = "Invalid Deposit Scheme";
        } else if (debit == null) {
            refused = "Invalid Debit Account";
        } else if (credit == null) {
            refused = "Invalid Maturity Account";
        } else if (!debit.get("currency").equals(product.get("currency")) || !credit.get("currency").equals(product.get("currency"))) {
            refused = "Account Currency Differs From The Scheme's";
        } else if (!(amount > 0)) {
            refused = "Invalid Amount";
        } else if (months < 0 || days < 0 || months + days == 0) {
            refused = "Invalid Deposit Period";
        } else if (Bank.amount(debit.get("balance")) < amount) {
            refused = "Insufficient Balance";
        }
        if (refused != null) {
            deposit.put("refused", refused);
            return deposit;
        }
        LocalDate today = LocalDate.now();
        LocalDate due = today.plusMonths(months).plusDays(days);
        double rate = Bank.amount(product.get("rate"));
        double matured = maturity(amount, rate, 0, today, due);
        deposit.put("product", product.get("code"));
        deposit.put("nature", product.get("nature"));
        deposit.put("date", Bank.format(today));
        deposit.put("amount", Bank.money(amount));
        deposit.put("months", String.valueOf(months));
        deposit.put("days", String.valueOf(days));
        deposit.put("rate", product.get("rate"));
        deposit.put("maturitydate", Bank.format(due));
        deposit.put("maturityamount", Bank.money(matured));
        deposit.put("interest", Bank.money(matured - amount));
        deposit.put("taxrate", product.get("taxrate"));
        deposit.put("mataccount", credit.get("acno"));
        deposit.put("dracno", debit.get("acno"));
        deposit.put("currency", product.get("currency"));
        deposit.put("name", product.get("name"));
        return deposit;
    }

    /** The terms of a new deposit (newDeposit): INTRATE, INTERESTTYPE, MATURITYAMOUNT, MATURITYDATE. */
    static Reply previewDeposit(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        Map<String, String> deposit = newDeposit(r, bank, user);
        if (deposit.containsKey("refused")) {
            return Reply.error("2", deposit.get("refused"));
        }
        return Reply.ok().put("INTRATE", deposit.get("rate")).put("INTERESTTYPE", "SIMPLE")
                .put("MATURITYAMOUNT", deposit.get("maturityamount")).put("MATURITYDATE", deposit.get("maturitydate"));
    }

    /**
     * Opens the new deposit (newDeposit) in a new deposit account of the customer and moves its
     * amount there from the debit account: ACCOUNTNUMBER, DEPOSITNUMBER, DEPOISTREFNO and SCROLLID
     * (the transfer's reference).
     */
    static Reply openDeposit(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        Map<String, String> deposit = newDeposit(r, bank, user);
        if (deposit.containsKey("refused")) {
            return Reply.error("2", deposit.get("refused"));
        }
        String ref = bank.nextRef();
        String acno;
        do {
            acno = user.get("branchcode") + "1006" + bank.nextRef().substring(1);
        } while (bank.account(acno) != null);
        Map<String, String> account = new LinkedHashMap<>();
        account.put("acno", acno);
        account.put("custno", user.get("custno"));
        account.put("basetype", "6");
        account.put("currency", deposit.remove("currency"));
        account.put("balance", "0.00");
        account.put("name", user.get("name"));
        account.put("branchcode", user.get("branchcode"));
        account.put("glname", deposit.remove("name"));
        account.put("status", "ACTIVE");
        bank.add("account", account);
        bank.transfer(deposit.remove("dracno"), acno, Bank.amount(deposit.get("amount")), "NEW DEPOSIT " + acno, ref);
        Map<String, String> record = new LinkedHashMap<>();
        record.put("acno", acno);
        record.put("depositno", "1");
        record.put("receiptno", "FDR" + ref);
        record.putAll(deposit);
        bank.add("deposit", record);
        return Reply.ok().put("ACCOUNTNUMBER", acno).put("DEPOSITNUMBER", "1").put("DEPOISTREFNO", ref).put("SCROLLID", ref);
    }

    /** The Form 15G/15H receipts of the customer CUSTID in the financial year YEAR: COUNT, TDTi, RESi, REMKi. */
    static Reply form15List(Request r, Bank bank) {
        if (LoginMethods.customer(r, bank) == null) {
            return Reply.error("1", "Invalid Customer");
        }
        List<Map<String, String>> forms = new ArrayList<>();
        for (Map<String, String> form : bank.findAll("form15", "custno", r.get("CUSTID"))) {
            if (form.get("year").equals(r.get("YEAR"))) {
                forms.add(form);
            }
        }
        return Reply.list(forms, "TDT", "date", "RES", "reason", "REMK", "remarks");
    }

    /**
     * The tax withheld on the interest each deposit of the account ACNO (of CUSTID) earns from
     * FROMDATE to TODATE (yyyyMMdd): NOOFTRANSACTIONS, then per deposit ACNO, DEPOSITNUMBER, TRNDATE
     * (the last day counted), DEPOSITAMOUNT, INTERESTRATE, INTERESTAMOUNT, TAXRATE, TAXAMOUNT.
     */
    static Reply taxQuery(Request r, Bank bank) {
        Map<String, String> account = bank.ownAccount(r.get("CUSTID"), r.get("ACNO"));
        LocalDate from = Bank.date(r.get("FROMDATE"), "yyyyMMdd");
        LocalDate to = Bank.date(r.get("TODATE"), "yyyyMMdd");
        if (account == null || !account.get("basetype").equals("6")) {
            return Reply.error("1", "Invalid Account Number");
        }
        if (from == null || to == null || to.isBefore(from)) {
            return Reply.error("2", "Invalid Period");
        }
        Reply reply = Reply.ok();
        int i = 0;
        for (Map<String, String> deposit : bank.findAll("deposit", "acno", account.get("acno"))) {
            LocalDate start = Bank.date(deposit.get("date"));
            LocalDate end = Bank.date(deposit.get("maturitydate"));
            start = start.isAfter(from) ? start : from;
            end = end.isBefore(to) ? end : to;
            if (end.isAfter(start)) {
                double amount = Bank.amount(deposit.get("amount"));
                double interest = maturity(amount, Bank.amount(deposit.get("rate")), 0, start, end) - amount;
                i++;
                reply.put("ACNO" + i, account.get("acno"))
                        .put("DEPOSITNUMBER" + i, deposit.get("depositno"))
                        .put("TRNDATE" + i, Bank.format(end))
                        .put("DEPOSITAMOUNT" + i, deposit.get("amount"))
                        .put("INTERESTRATE" + i, deposit.get("rate"))
                        .put("INTERESTAMOUNT" + i, Bank.money(interest))
                        .put("TAXRATE" + i, deposit.get("taxrate"))
                        .put("TAXAMOUNT" + i, Bank.money(round(interest * Bank.amount(deposit.get("taxrate")) / 100)));
            }
        }
        return reply.put("NOOFTRANSACTIONS", i);
    }

    /**
     * The loan ACNO: its terms, BALANCE (the outstanding), CURRENCY, and with REPAYDETAILS 1 its
     * schedule of monthly instalments: COUNT, then SNi, IDi (date), PAMTi and IAMTi (principal and
     * interest), BPAMTi (their total) and ACTUALSTATUSi (PAID while the principal repaid covers it).
     */
    static Reply loanQuery(Request r, Bank bank) {
        Map<String, String> account = bank.account(r.get("ACNO"));
        Map<String, String> loan = bank.find("loan", "acno", r.get("ACNO"));
        if (account == null || loan == null) {
            return Reply.error("1", "Invalid Loan Account");
        }
        double principal = Bank.amount(loan.get("principal"));
        double outstanding = -Bank.amount(account.get("balance"));
        double rate = Bank.amount(loan.get("rate"));
        int n = count(loan.get("noofinst"));
        Reply reply = Reply.ok()
                .put("OPENINGDATE", loan.get("openingdate"))
                .put("LOANMATURITYDATE", loan.get("maturitydate"))
                .put("PRINCAMT", loan.get("principal"))
                .put("NOOFINST", n)
                .put("RATE", loan.get("rate"))
                .put("BALANCE", Bank.money(outstanding))
                .put("OVERDUE", loan.get("overdue"))
                .put("ACCUMINT", loan.get("accumint"))
                .put("DUEPENAL", loan.get("penalty"))
                .put("CURRENCY", account.get("currency"));
        if (!r.get("REPAYDETAILS").equals("1")) {
            return reply.put("COUNT", 0);
        }
        double emi = instalment(principal, rate, n);
        double left = principal;
        LocalDate opened = Bank.date(loan.get("openingdate"));
        for (int i = 1; i <= n; i++) {
            double interest = round(left * rate / 1200);
            double repaid = i == n ? left : round(emi - interest);
            left = round(left - repaid);
            reply.put("SN" + i, i)
                    .put("ID" + i, Bank.format(opened.plusMonths(i)))
                    .put("PAMT" + i, Bank.money(repaid))
                    .put("IAMT" + i, Bank.money(interest))
                    .put("BPAMT" + i, Bank.money(repaid + interest))
                    .put("ACTUALSTATUS" + i, left >= outstanding ? "PAID" : "DUE");
        }
        return reply.put("COUNT", n);
    }

    /** The monthly instalment of a loan of AMOUNT at RATE % a year in NOOFINST instalments: INSTALLMENTAMOUNT. */
    static Reply instalmentAmount(Request r, Bank bank) {
        double amount = Bank.amount(r.get("AMOUNT"));
        double rate = Bank.amount(r.get("RATE"));
        int n = count(r.get("NOOFINST"));
        if (!(amount > 0)) {
            return Reply.error("1", "Invalid Loan Amount");
        }
        if (rate < 0) {
            return Reply.error("2", "Invalid Interest Rate");
        }
        if (n <= 0) {
            return Reply.error("3", "Invalid Number Of Instalments");
        }
        return Reply.ok().put("INSTALLMENTAMOUNT", Bank.money(instalment(amount, rate, n)));
    }

    /** A payment to the customer's loan CRACNO from DRACNO, in GenerateTransaction's two steps: the outstanding falls by it. */
    static Reply loanRepayment(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user != null && r.get("GENPIN").equals("1")) {
            Map<String, String> loan = bank.ownAccount(user.get("custno"), r.get("CRACNO"));
            if (loan == null || !loan.get("basetype").equals("5")) {
                return Reply.error("2", "Invalid Loan Account");
            }
        }
        return TransactionMethods.generateTransaction(r, bank);
    }

    /** The base type a request names: LOANS 5, DEPOSITS 6, or the number given. */
    static String baseType(Request r) {
        String type = r.get("BASETYPE");
        return type.equalsIgnoreCase("LOANS") ? "5" : type.equalsIgnoreCase("DEPOSITS") ? "6" : type;
    }

    /** The products of the base type BASETYPE: COUNT, NAMEi, CODEi, DEBITINTERESTRATEi, CURRENCYCODEi. */
    static Reply products(Request r, Bank bank) {
        return Reply.list(bank.findAll("product", "basetype", baseType(r)), "NAME", "name", "CODE", "code", "DEBITINTERESTRATE", "rate",
                "CURRENCYCODE", "currency");
    }

    /** The products of the base type BASETYPE that have a form: COUNT, CODEi, ACCOUNTNAMEi, CURRENCYCODEi. */
    static Reply productsWithForm(Request r, Bank bank) {
        List<Map<String, String>> products = new ArrayList<>(bank.findAll("product", "basetype", baseType(r)));
        products.removeIf(product -> !product.containsKey("form"));
        return Reply.list(products, "CODE", "code", "ACCOUNTNAME", "name", "CURRENCYCODE", "currency");
    }

    /** The file in base64 as DOCIMG, or the refusal. */
    static Reply file(Bank bank, String name) {
        try {
            return Reply.ok().put("DOCIMG", Base64.getEncoder().encodeToString(Files.readAllBytes(bank.files.resolve(name))));
        } catch (IOException e) {
            return Reply.error("2", "Document Not Available");
        }
    }

    /** The application form of the product SUBTYPE of the base type BASETYPE: DOCIMG. */
    static Reply productForm(Request r, Bank bank) {
        Map<String, String> product = bank.find("product", "code", r.get("SUBTYPE"));
        if (product == null || !product.get("basetype").equals(baseType(r)) || !product.containsKey("form")) {
            return Reply.error("1", "No Form Found");
        }
        return file(bank, product.get("form"));
    }

    /** The document of the type TYPE (3 deposit rates, 2 loan rates): DOCIMG. */
    static Reply document(Request r, Bank bank) {
        Map<String, String> document = bank.find("document", "type", r.get("TYPE"));
        return document == null ? Reply.error("1", "No Document Found") : file(bank, document.get("file"));
    }

    /**
     * A loan enquiry of the user's customer CUSTNO for the loan product PURPOSE (its name or code),
     * AMOUNT over PERIOD months; with DISB, paid to the customer's account (1) or the user's wallet,
     * the mobile number (2), DISBACNO. Kept as a loanenquiry record: ENQUIRYNO.
     */
    static Reply loanEnquiry(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null || !user.get("custno").equalsIgnoreCase(r.get("CUSTNO"))) {
            return Reply.error("1", "Invalid Customer");
        }
        Map<String, String> product = null;
        for (Map<String, String> candidate : bank.findAll("product", "basetype", "5")) {
            if (candidate.get("name").equalsIgnoreCase(r.get("PURPOSE")) || candidate.get("code").equals(r.get("PURPOSE"))) {
                product = candidate;
            }
        }
        Map<String, String> account = bank.operativeAccount(user.get("custno"), r.get("DISBACNO"));
        if (product == null) {
            return Reply.error("2", "Invalid Loan Type");
        }
        if (!(Bank.amount(r.get("AMOUNT")) > 0)) {
            return Reply.error("3", "Invalid Amount");
        }
        if (count(r.get("PERIOD")) <= 0) {
            return Reply.error("4", "Invalid Period");
        }
        if (r.get("DISB").equals("1") && account == null) {
            return Reply.error("5", "Invalid Disbursement Account");
        }
        if (r.get("DISB").equals("2") && !r.get("DISBACNO").equals(user.get("mobile"))) {
            return Reply.error("5", "Invalid Wallet Number");
        }
        Map<String, String> enquiry = new LinkedHashMap<>();
        enquiry.put("enquiryno", bank.nextRef());
        enquiry.put("custno", user.get("custno"));
        enquiry.put("userid", user.get("userid"));
        enquiry.put("product", product.get("code"));
        enquiry.put("amount", Bank.money(Bank.amount(r.get("AMOUNT"))));
        enquiry.put("period", r.get("PERIOD"));
        enquiry.put("disb", r.get("DISB"));
        enquiry.put("disbacno", r.get("DISBACNO"));
        bank.add("loanenquiry", enquiry);
        return Reply.ok().put("ENQUIRYNO", enquiry.get("enquiryno"));
    }
}
