package bankservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What many screens share: OTPs (GeneralPinProcess), a payment's two steps (kept pending with an
 * OTP: keepPending; confirmed with the transaction PIN and that OTP: confirm), a transfer between
 * two accounts of the bank in those steps (GenerateTransaction), an account's balance and its mini
 * statement.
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
            return keepPending(bank, user, debit, r.get("CRACNO"), Bank.amount(r.get("TRNAMOUNT")), r.get("CURRENCYCODE"),
                    r.get("DEBITREMARKS"), r.get("INTERNETBANKREFNO"), r.get("MODULETYPE"));
        }
        Map<String, String> passing = TransferMethods.forPass(bank, user, r.get("TSCROLLID"));
        Reply confirmed = confirm(r, bank, user, passing != null ? passing : pending(bank, user, r.get("TSCROLLID")), false);
        if (passing != null && confirmed.get("SCROLLID") != null) {
            passing.put("passby", user.get("userid"));
            confirmed.put("SICODE", passing.get("scrollid"));
        }
        return confirmed;
    }

    /**
     * Records the user's transaction of the amount from dracno to cracno ("": out of the bank) in
     * the status given, under a new scroll id, which is also its reference where ref is null.
     */
    static Map<String, String> record(Bank bank, Map<String, String> user, String dracno, String cracno, double amount, String currency,
            String remarks, String ref, String module, String status) {
        Map<String, String> transaction = new LinkedHashMap<>();
        transaction.put("scrollid", bank.nextRef());
        transaction.put("userid", user.get("userid"));
        transaction.put("custno", user.get("custno"));
        transaction.put("dracno", dracno);
        transaction.put("cracno", cracno);
        transaction.put("amount", Bank.money(amount));
        transaction.put("currency", currency);
        transaction.put("remarks", remarks);
        transaction.put("ref", ref == null ? transaction.get("scrollid") : ref);
        transaction.put("date", LoginMethods.today());
        transaction.put("module", module);
        transaction.put("status", status);
        bank.add("transaction", transaction);
        return transaction;
    }

    /**
     * The first step of a payment from the debit account, which the caller has found the user's to
     * pay from, to cracno ("": out of the bank): once the account holds the amount, the payment is
     * kept PENDING, with an OTP by SMS where the bank asks for one (setting trnotp). Reply:
     * SCROLLID, SMSSENT, EMAILSENT; or the refusal.
     */
    static Reply keepPending(Bank bank, Map<String, String> user, Map<String, String> debit, String cracno, double amount,
            String currency, String remarks, String ref, String module) {
        String refused = Bank.fundsRefusal(debit, amount);
        if (refused != null) {
            return Reply.error("2", refused);
        }
        Map<String, String> transaction = record(bank, user, debit.get("acno"), cracno, amount, currency, remarks, ref, module, "PENDING");
        boolean otp = bank.setting("trnotp").equals("1");
        if (otp) {
            transaction.put("otpid", bank.sendOtp(user, "transaction " + transaction.get("scrollid")));
        }
        return Reply.ok().put("SCROLLID", transaction.get("scrollid")).put("SMSSENT", otp ? "1" : "0").put("EMAILSENT", "0");
    }

    /** The user's transaction scrollId that waits for the PIN, or null. */
    static Map<String, String> pending(Bank bank, Map<String, String> user, String scrollId) {
        Map<String, String> transaction = bank.find("transaction", "scrollid", scrollId);
        return transaction != null && transaction.get("userid").equals(user.get("userid")) && transaction.get("status").equals("PENDING")
                ? transaction : null;
    }

    /** Null where the request's TPIN is the user's transaction PIN and its EMAILPIN the OTP sent for the record, where one was; else the refusal. */
    static Reply pinRefusal(Request r, Bank bank, Map<String, String> user, Map<String, String> record) {
        if (!user.get("tpin").equals(r.pin("TPIN"))) {
            return Reply.error("4", "Invalid Transaction PIN");
        }
        if (record.containsKey("otpid") && !bank.checkOtp(record.get("otpid"), user, r.pin("EMAILPIN"))) {
            return Reply.error("5", "Invalid OTP");
        }
        return null;
    }

    /** Moves the record's amount from dracno to cracno (either null: out of or into the bank): null, its status SUCCESS; or the refusal, FAILED. */
    static Reply settle(Bank bank, Map<String, String> record, String dracno, String cracno, String remarks, String ref) {
        String refused = bank.transfer(dracno, cracno, Bank.amount(record.get("amount")), remarks, ref);
        record.put("status", refused == null ? "SUCCESS" : "FAILED");
        return refused == null ? null : Reply.error("6", refused);
    }

    /** The second step of the user's pending payment TSCROLLID, which may leave the bank: confirm. */
    static Reply confirm(Request r, Bank bank, Map<String, String> user) {
        return confirm(r, bank, user, pending(bank, user, r.get("TSCROLLID")), true);
    }

    /**
     * Confirms the transaction (null: none waits) with the PIN and the OTP (pinRefusal) and moves
     * its money (settle): SCROLLID; or the refusal. A transaction kept without a credit account pays
     * out of the bank where outOfBank; else (GenerateTransaction, between two accounts of the bank)
     * the bank refuses it as it refuses a transfer to no account.
     */
    static Reply confirm(Request r, Bank bank, Map<String, String> user, Map<String, String> transaction, boolean outOfBank) {
        if (transaction == null) {
            return Reply.error("3", "Invalid Transaction");
        }
        Reply refused = pinRefusal(r, bank, user, transaction);
        if (refused == null) {
            String cracno = transaction.get("cracno");
            refused = settle(bank, transaction, transaction.get("dracno"), cracno.isEmpty() && outOfBank ? null : cracno,
                    transaction.get("remarks"), transaction.get("scrollid"));
        }
        return refused != null ? refused : Reply.ok().put("SCROLLID", transaction.get("scrollid"));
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
