package bankservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What many screens share: OTPs (GeneralPinProcess), a transfer between two accounts of the bank
 * in two steps (GenerateTransaction), an account's balance and its mini statement.
 */
class TransactionMethods {
    /** Entries a mini statement shows, newest first. */
    static final int MINI_STATEMENT_ENTRIES = 10;

    static void register(Map<String, BankService.Method> m) {
        m.put("generalpinprocess", TransactionMethods::generalPinProcess);
        m.put("generatetransaction", TransactionMethods::generateTransaction);
        m.put("getbalance", TransactionMethods::balance);
        m.put("getministatement", TransactionMethods::miniStatement);
    }

    /** Sends the user (USERALPHACODE) an OTP by SMS: OTPID, SMSSENT, EMAILSENT. */
    static Reply generalPinProcess(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        return Reply.ok().put("OTPID", bank.sendOtp(user, "your request")).put("SMSSENT", "1").put("EMAILSENT", "0");
    }

    /**
     * GENPIN 1: checks a transfer from DRACNO, an account of the user's customer, to CRACNO and
     * keeps it pending under a new SCROLLID, with an OTP by SMS where the bank asks for one
     * (setting trnotp). GENPIN 0: the pending transfer TSCROLLID, confirmed with the transaction
     * PIN (TPIN) and that OTP (EMAILPIN), moves the money; so does a corporate transaction that
     * waits to be passed (TransferMethods.forPass), passed by a user of its customer with the PIN
     * (SICODE: its scroll id). GENPIN 1 refuses a third-party transfer that the customer turned off
     * or to a beneficiary mapped to other users (TransferMethods.thirdPartyRefusal).
     */
    static Reply generateTransaction(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (r.has("ACTYPE")) {
            // a new deposit of the product ACTYPE as the credit side: opened as NEWDEPOSITOPENByTransfer opens one
            return DepositLoanMethods.openDeposit(r, bank);
        }
        if (r.get("GENPIN").equals("1")) {
            Map<String, String> debit = bank.ownAccount(user.get("custno"), r.get("DRACNO"));
            if (debit == null) {
                return Reply.error("2", "Invalid Debit Account");
            }
            if (bank.account(r.get("CRACNO")) == null) {
                return Reply.error("2", "Invalid Credit Account");
            }
            String thirdParty = TransferMethods.thirdPartyRefusal(bank, user, r.get("CRACNO"));
            if (thirdParty != null) {
                return Reply.error("2", thirdParty);
            }
            double amount = Bank.amount(r.get("TRNAMOUNT"));
            if (!(amount > 0)) {
                return Reply.error("2", "Invalid Amount");
            }
            if (Bank.amount(debit.get("balance")) < amount) {
                return Reply.error("2", "Insufficient Balance");
            }
            Map<String, String> transaction = new LinkedHashMap<>();
            transaction.put("scrollid", bank.nextRef());
            transaction.put("userid", user.get("userid"));
            transaction.put("custno", user.get("custno"));
            transaction.put("dracno", debit.get("acno"));
            transaction.put("cracno", r.get("CRACNO"));
            transaction.put("amount", Bank.money(amount));
            transaction.put("currency", r.get("CURRENCYCODE"));
            transaction.put("remarks", r.get("DEBITREMARKS"));
            transaction.put("ref", r.get("INTERNETBANKREFNO"));
            transaction.put("date", LoginMethods.today());
            transaction.put("module", r.get("MODULETYPE"));
            transaction.put("status", "PENDING");
            boolean otp = bank.setting("trnotp").equals("1");
            if (otp) {
                transaction.put("otpid", bank.sendOtp(user, "transaction " + transaction.get("scrollid")));
            }
            bank.add("transaction", transaction);
            return Reply.ok().put("SCROLLID", transaction.get("scrollid")).put("SMSSENT", otp ? "1" : "0").put("EMAILSENT", "0");
        }
        Map<String, String> transaction = bank.find("transaction", "scrollid", r.get("TSCROLLID"));
        Map<String, String> passing = TransferMethods.forPass(bank, user, r.get("TSCROLLID"));
        if (passing == null && (transaction == null || !transaction.get("userid").equals(user.get("userid")) || !transaction.get("status").equals("PENDING"))) {
            return Reply.error("3", "Invalid Transaction");
        }
        if (!user.get("tpin").equals(r.pin("TPIN"))) {
            return Reply.error("4", "Invalid Transaction PIN");
        }
        if (transaction.containsKey("otpid") && !bank.checkOtp(transaction.get("otpid"), user, r.pin("EMAILPIN"))) {
            return Reply.error("5", "Invalid OTP");
        }
        String refused = bank.transfer(transaction.get("dracno"), transaction.get("cracno"),
                Bank.amount(transaction.get("amount")), transaction.get("remarks"), transaction.get("scrollid"));
        if (refused != null) {
            transaction.put("status", "FAILED");
            return Reply.error("6", refused);
        }
        transaction.put("status", "SUCCESS");
        if (passing != null) {
            transaction.put("passby", user.get("userid"));
            return Reply.ok().put("SCROLLID", transaction.get("scrollid")).put("SICODE", transaction.get("scrollid"));
        }
        return Reply.ok().put("SCROLLID", transaction.get("scrollid"));
    }

    /** The account ACNO (of the customer CUSTID, where given): its details and balances. */
    static Reply balance(Request r, Bank bank) {
        Map<String, String> account = r.get("CUSTID").isEmpty() ? bank.account(r.get("ACNO")) : bank.ownAccount(r.get("CUSTID"), r.get("ACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        String balance = account.get("balance");
        double limit = Bank.amount(account.getOrDefault("limit", "0"));
        return Reply.ok()
                .put("BASETYPE", account.get("basetype"))
                .put("ACCOUNTNUMBER", account.get("acno"))
                .put("ACCOUNTNAME", account.get("name"))
                .put("GLNAME", account.get("glname"))
                .put("ACCOUNTSTATUS", account.get("status"))
                .put("CURRENCYCODE", account.get("currency"))
                .put("CLEARBALANCE", balance)
                .put("BALANCE", balance)
                .put("LIMITAMOUNT", Bank.money(limit))
                .put("DRAWINGPOWER", Bank.money(limit))
                .put("AVAILABLEBAL", Bank.money(Bank.amount(balance) + limit));
    }

    /** The last entries of the account ACNO, newest first. */
    static Reply miniStatement(Request r, Bank bank) {
        Map<String, String> account = bank.account(r.get("ACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        List<Map<String, String>> entries = new ArrayList<>(bank.findAll("entry", "acno", account.get("acno")));
        Collections.reverse(entries);
        entries = entries.subList(0, Math.min(MINI_STATEMENT_ENTRIES, entries.size()));
        return Reply.ok()
                .put("ACCOUNTNUMBER", account.get("acno"))
                .put("ACCOUNTNAME", account.get("name"))
                .put("GLNAME", account.get("glname"))
                .put("ACCOUNTSTATUS", account.get("status"))
                .putList("NUMBEROFTRANSACTIONS", entries, "TRANSDATE", "date", "TRANSAMOUNT", "amount", "TRANSPARTICULARS", "particulars",
                        "TRANSCRDR", "crdr", "CHEQUENO", "chequeno");
    }
}
