package bankservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mobile money, wallets and savings groups (USSDService.asmx, CoreAccounts.asmx, Accounts.asmx):
 * cash without a card at an ATM or an agent, eCash, Airtel and Tigo money, M-Pesa and other
 * mobile-money operators, recharges, wallet look-up, savings-group membership and withdrawals.
 * Money that leaves the bank (cash, mobile money, recharges) is debited with no credit account.
 */
class MobileMoneyMethods {
    /** The base type of a mobile wallet account. */
    static final String WALLET = "9";
    /** This bank's id in the eCash scheme. */
    static final String ECASH_BANK_ID = "57";

    static void register(Map<String, BankService.Method> m) {
        // getactiveacnolist and getcurrencylist: activeAccounts and currencies, registered by InterbankMethods
        m.put("cardlesswithdrawal", MobileMoneyMethods::cardless);
        m.put("requestforcashwithdrawfromagent", MobileMoneyMethods::cashFromAgent);
        m.put("getgroupnamelist", MobileMoneyMethods::groupNames);
        m.put("ekashpayment", MobileMoneyMethods::eCashPayment);
        m.put("registerekashaccount", MobileMoneyMethods::eCashRegistration);
        m.put("airtelregisterderegisterregister", MobileMoneyMethods::airtelRegistration);
        m.put("checkairtelkycstatus", MobileMoneyMethods::airtelKyc);
        m.put("makepaymenttigopush", MobileMoneyMethods::tigoPush);
        m.put("transfermpesab2c", MobileMoneyMethods::mobileMoneyTransfer);
        m.put("getmnoproviderlist", MobileMoneyMethods::mobileMoneyOperators);
        m.put("getcpmobilerechargeproviderlist", MobileMoneyMethods::rechargeProviders);
        m.put("mobilerechargepayment", MobileMoneyMethods::recharge);
        m.put("getwalletdetailsbymobileno", MobileMoneyMethods::walletByMobile);
        m.put("addjoinexitgrouprequest", MobileMoneyMethods::joinOrExitRequest);
        m.put("getcountforauthoritytype", MobileMoneyMethods::memberships);
        m.put("getjoinexitrequestlist", MobileMoneyMethods::joinExitRequests);
        m.put("authorisejoinexitgrouprequest", MobileMoneyMethods::authoriseJoinExit);
        m.put("addmembercreditrequest", MobileMoneyMethods::memberCreditRequest);
        m.put("getlistformembercreditauthorisation", MobileMoneyMethods::memberCreditRequests);
        m.put("authorisemembercreditrequest", MobileMoneyMethods::authoriseMemberCredit);
    }

    /** The customer's active accounts: COUNT, then ACNO, ACNAME, BASETYPE, CURRENCYCODE, EMAIL, MOBILE, WALLET (1 for a wallet). */
    static Reply activeAccounts(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null || !user.get("custno").equalsIgnoreCase(r.get("CUSTID"))) {
            return Reply.error("1", "Invalid Customer");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> account : bank.findAll("account", "custno", user.get("custno"))) {
            if (account.get("status").equals("ACTIVE")) {
                Map<String, String> row = new LinkedHashMap<>(account);
                row.put("email", user.get("email"));
                row.put("mobile", user.get("mobile"));
                row.put("wallet", account.get("basetype").equals(WALLET) ? "1" : "0");
                rows.add(row);
            }
        }
        return Reply.list(rows, "ACNO", "acno", "ACNAME", "name", "BASETYPE", "basetype", "CURRENCYCODE", "currency", "EMAIL", "email",
                "MOBILE", "mobile", "WALLET", "wallet");
    }

    /**
     * A payment out of the bank, in two steps. GENPIN 1: checks that the debit account is the
     * user's customer's (or the savings group's that the customer runs) and holds the amount, keeps
     * the payment pending under a new SCROLLID and sends an OTP where the bank asks for one.
     * GENPIN 0: the pending payment TSCROLLID, confirmed with the transaction PIN (TPIN) and that
     * OTP (EMAILPIN), is debited. Reply: SCROLLID, SMSSENT, EMAILSENT (and REFNO, the same number).
     */
    static Reply payOut(Request r, Bank bank, String dracno, String amountText, String particulars) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (r.get("GENPIN").equals("1")) {
            Map<String, String> debit = payingAccount(bank, user, dracno);
            if (debit == null) {
                return Reply.error("2", "Invalid Debit Account");
            }
            Reply kept = TransactionMethods.keepPending(bank, user, debit, "", Bank.amount(amountText), debit.get("currency"), particulars,
                    null, r.get("REQUESTTYPE"));
            return kept.get("SCROLLID") == null ? kept : kept.put("REFNO", kept.get("SCROLLID"));
        }
        Reply paid = TransactionMethods.confirm(r, bank, user);
        return paid.get("SCROLLID") == null ? paid : paid.put("REFNO", paid.get("SCROLLID"));
    }

    /** The account, where it is the user's customer's or that of a savings group the customer runs; else null. */
    static Map<String, String> payingAccount(Bank bank, Map<String, String> user, String acno) {
        Map<String, String> account = bank.account(acno);
        Map<String, String> group = account == null ? null : bank.find("savingsgroup", "acno", account.get("acno"));
        return bank.ownAccount(user.get("custno"), acno) != null || group != null && group.get("owner").equals(user.get("custno")) ? account : null;
    }

    /** The account of the savings group GROUPCODE, where the request names one, else the account named. */
    static String debitAccount(Request r, Bank bank, String acnoTag) {
        Map<String, String> group = bank.find("savingsgroup", "groupcode", r.get("GROUPCODE"));
        return group != null ? group.get("acno") : r.get(acnoTag);
    }

    /**
     * Cash without a card at an ATM (CARDLESSWITHDRAWAL, in two steps) or at an agent
     * (CASHWDFROMAGENT); a request naming a NATIONALID is cash for a non-account holder.
     */
    static Reply cardless(Request r, Bank bank) {
        if (r.has("NATIONALID")) {
            return TransferMethods.cardlessWithdrawal(r, bank);
        }
        if (r.get("REQUESTTYPE").equals("CASHWDFROMAGENT")) {
            return cashFromAgent(r, bank);
        }
        return payOut(r, bank, debitAccount(r, bank, "DRACNO"), r.get("AMOUNT"), "CARDLESS WITHDRAWAL " + r.get("CREDITMOBILENO"));
    }

    /**
     * Cash paid out at once from ACNO (or the group GROUPCODE's account), confirmed with the
     * transaction PIN, at the agent AGENTID (0: an ATM), in the account's currency: REFNO.
     */
    static Reply cashFromAgent(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        Map<String, String> debit = payingAccount(bank, user, debitAccount(r, bank, "ACNO"));
        if (debit == null) {
            return Reply.error("2", "Invalid Debit Account");
        }
        Map<String, String> agent = bank.find("agent", "agentid", r.get("AGENTID"));
        if (!r.get("AGENTID").equals("0") && agent == null) {
            return Reply.error("2", "Invalid Agent Code");
        }
        if (!r.get("CURRENCYCODE").isEmpty() && !r.get("CURRENCYCODE").equalsIgnoreCase(debit.get("currency"))) {
            return Reply.error("2", "Currency does not match the account");
        }
        if (!user.get("tpin").equals(r.pin("TPIN"))) {
            return Reply.error("4", "Invalid Transaction PIN");
        }
        String ref = bank.nextRef();
        String refused = bank.transfer(debit.get("acno"), null, Bank.amount(r.get("AMOUNT")),
                "CASH WITHDRAWAL " + (agent == null ? "ATM" : agent.get("name")), ref);
        if (refused != null) {
            return Reply.error("6", refused);
        }
        return Reply.ok().put("REFNO", ref).put("SCROLLID", ref);
    }

    /** The savings groups that the customer CUSTID runs (ISFORMEMBEROWNER 1) or belongs to: COUNT, GROUPCODE, GROUPDESCR. */
    static Reply groupNames(Request r, Bank bank) {
        List<Map<String, String>> groups = new ArrayList<>();
        for (Map<String, String> group : bank.all("savingsgroup")) {
            boolean member = bank.findAll("groupmember", "groupcode", group.get("groupcode")).stream()
                    .anyMatch(m -> m.get("custno").equalsIgnoreCase(r.get("CUSTID")) && m.get("status").equals("ACTIVE"));
            if (r.get("ISFORMEMBEROWNER").equals("1") ? group.get("owner").equalsIgnoreCase(r.get("CUSTID")) : member) {
                groups.add(group);
            }
        }
        return Reply.list(groups, "GROUPCODE", "groupcode", "GROUPDESCR", "name");
    }

    /** The currencies the bank keeps accounts in: COUNT, CODE. */
    static Reply currencies(Request r, Bank bank) {
        Set<String> codes = new LinkedHashSet<>();
        for (Map<String, String> account : bank.all("account")) {
            codes.add(account.get("currency"));
        }
        List<Map<String, String>> rows = new ArrayList<>();
        codes.forEach(code -> rows.add(Map.of("code", code)));
        return Reply.list(rows, "CODE", "code");
    }

    /**
     * An eCash payment to RECACNO, an eCash alias or account. PREVIEW 1: the payee (BKID, BKAC,
     * ACNAME, MOB), TPINTRN and OTPTRN (1: the PIN and the OTP are asked) and a pending SCROLLID;
     * PREVIEW 0 pays it, to the payee's account where it is this bank's.
     */
    static Reply eCashPayment(Request r, Bank bank) {
        Map<String, String> payee = bank.find("ecash", "alias", r.get("RECACNO"));
        payee = payee != null ? payee : bank.find("ecash", "acno", r.get("RECACNO"));
        if (payee == null) {
            return Reply.error("2", "eCash recipient not found");
        }
        Reply reply = payOut(r, bank, r.get("DRACNO"), r.get("AMOUNT"), "ECASH TO " + payee.get("alias") + " " + r.get("PARTICULARS"));
        if (r.get("PREVIEW").equals("1") && reply.get("RESULTCODE").equals("0")) {
            if (bank.account(payee.get("acno")) != null) {
                bank.find("transaction", "scrollid", reply.get("SCROLLID")).put("cracno", payee.get("acno"));
            }
            reply.put("BKID", payee.get("bkid")).put("BKAC", payee.get("acno")).put("ACNAME", payee.get("name"))
                    .put("MOB", payee.get("mobile")).put("TPINTRN", "1").put("OTPTRN", reply.get("SMSSENT"));
        }
        return reply;
    }

    /**
     * Registers the customer's account CRACNO for eCash under ALIASNAME (UPDATEMODE 0) or changes
     * its alias (UPDATEMODE 1). PREVIEW 1 sends an OTP (OTPID); PREVIEW 0 with that OTP (EMAILPIN) does it.
     */
    static Reply eCashRegistration(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        Map<String, String> account = user == null ? null : bank.ownAccount(user.get("custno"), r.get("CRACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        Map<String, String> registered = bank.find("ecash", "acno", account.get("acno"));
        Map<String, String> aliasOwner = bank.find("ecash", "alias", r.get("ALIASNAME"));
        boolean update = r.get("UPDATEMODE").equals("1");
        if (r.get("ALIASNAME").isEmpty() || aliasOwner != null && aliasOwner != registered) {
            return Reply.error("2", "Alias is not available");
        }
        if (update ? registered == null : registered != null) {
            return Reply.error("2", update ? "Account is not registered for eCash" : "Account is already registered for eCash");
        }
        if (r.get("PREVIEW").equals("1")) {
            return Reply.ok().put("OTPID", bank.sendOtp(user, "eCash registration"));
        }
        if (!bank.checkOtp(r.get("OTPID"), user, r.pin("EMAILPIN"))) {
            return Reply.error("5", "Invalid OTP");
        }
        if (registered == null) {
            registered = new LinkedHashMap<>();
            registered.put("acno", account.get("acno"));
            registered.put("bkid", ECASH_BANK_ID);
            registered.put("name", account.get("name"));
            registered.put("mobile", user.get("mobile"));
            bank.add("ecash", registered);
        }
        registered.put("alias", r.get("ALIASNAME"));
        return Reply.ok().put("RESULTDESC", "eCash alias " + r.get("ALIASNAME") + " set for " + account.get("acno"));
    }

    /**
     * Registers the customer's account DRACNO for the Airtel Money wallet of MOBNO, or, where that
     * account is registered already, deregisters it; the OTP (EMAILPIN) of OTPID confirms it.
     */
    static Reply airtelRegistration(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        Map<String, String> account = user == null ? null : bank.ownAccount(user.get("custno"), r.get("DRACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        if (!bank.checkOtp(r.get("OTPID"), user, r.pin("EMAILPIN"))) {
            return Reply.error("5", "Invalid OTP");
        }
        Map<String, String> wallet = bank.find("airtel", "mobile", r.get("MOBNO"));
        if (wallet == null) {
            return Reply.error("2", "Mobile number " + r.get("MOBNO") + " has no Airtel Money wallet");
        }
        if (wallet.get("acno").equals(account.get("acno"))) {
            wallet.put("acno", "");
            return Reply.ok().put("RESULTDESC", "Account " + account.get("acno") + " deregistered from Airtel Money");
        }
        if (!wallet.get("acno").isEmpty()) {
            return Reply.error("2", "Mobile number " + r.get("MOBNO") + " is registered to account " + wallet.get("acno"));
        }
        wallet.put("acno", account.get("acno"));
        return Reply.ok().put("RESULTDESC", "Account " + account.get("acno") + " registered for Airtel Money on " + r.get("MOBNO"));
    }

    /** The KYC status of the Airtel Money wallet of MOBNO, in RESULTDESC. */
    static Reply airtelKyc(Request r, Bank bank) {
        Map<String, String> wallet = bank.find("airtel", "mobile", r.get("MOBNO"));
        if (wallet == null) {
            return Reply.error("2", "Mobile number " + r.get("MOBNO") + " has no Airtel Money wallet");
        }
        return Reply.ok().put("RESULTDESC", "KYC status of " + r.get("MOBNO") + " : " + wallet.get("kyc"));
    }

    /** A Tigo push payment from DRACNO to the Tigo wallet of MOBNO, in two steps; RESULTDESC tells it done. */
    static Reply tigoPush(Request r, Bank bank) {
        Reply reply = payOut(r, bank, r.get("DRACNO"), r.get("AMOUNT"), "TIGO " + r.get("MOBNO") + " " + r.get("PARTICULARS"));
        if (r.get("GENPIN").equals("0") && reply.get("RESULTCODE").equals("0")) {
            reply.put("RESULTDESC", "Tigo payment to " + r.get("MOBNO") + " done, reference " + reply.get("SCROLLID"));
        }
        return reply;
    }

    /** Money from DRACNO to MPESAMOBILENO on M-Pesa or on the operator MNOCODE, in two steps. */
    static Reply mobileMoneyTransfer(Request r, Bank bank) {
        Map<String, String> operator = bank.find("mno", "mnocode", r.has("MNOCODE") ? r.get("MNOCODE") : "MPESA");
        if (operator == null) {
            return Reply.error("2", "Invalid Mobile Money Operator");
        }
        return payOut(r, bank, r.get("DRACNO"), r.get("AMOUNT"), operator.get("name") + " " + r.get("MPESAMOBILENO"));
    }

    /** The mobile-money operators: COUNT, MNOCODE, MNONAME, CURRENCY. */
    static Reply mobileMoneyOperators(Request r, Bank bank) {
        return Reply.list(bank.all("mno"), "MNOCODE", "mnocode", "MNONAME", "name", "CURRENCY", "currency");
    }

    /** The recharge providers: COUNT, ITEMNAME, CODE. */
    static Reply rechargeProviders(Request r, Bank bank) {
        return Reply.list(bank.all("rechargeprovider"), "ITEMNAME", "name", "CODE", "code");
    }

    /** A recharge of MOBILENO (a number, meter or card) with the provider SERVICETYPE from DRACNO, in two steps. */
    static Reply recharge(Request r, Bank bank) {
        Map<String, String> provider = bank.find("rechargeprovider", "code", r.get("SERVICETYPE"));
        if (provider == null) {
            return Reply.error("2", "Invalid Service Provider");
        }
        return payOut(r, bank, r.get("DRACNO"), r.get("AMOUNT"), "RECHARGE " + provider.get("name") + " " + r.get("MOBILENO"));
    }

    /** The wallets of the mobile number WALLETMOBNO: COUNT, ACNO, ACNAME. */
    static Reply walletByMobile(Request r, Bank bank) {
        List<Map<String, String>> wallets = new ArrayList<>();
        for (Map<String, String> account : bank.findAll("account", "basetype", WALLET)) {
            if (account.get("mobile").equals(r.get("WALLETMOBNO")) && account.get("status").equals("ACTIVE")) {
                wallets.add(account);
            }
        }
        return Reply.list(wallets, "ACNO", "acno", "ACNAME", "name");
    }

    /** The customer's membership of the group GROUPALPHACODE through the account ACNO, or null. */
    static Map<String, String> membership(Bank bank, Map<String, String> group, String acno) {
        for (Map<String, String> member : bank.findAll("groupmember", "groupcode", group.get("groupcode"))) {
            if (member.get("acno").equals(acno) && member.get("status").equals("ACTIVE")) {
                return member;
            }
        }
        return null;
    }

    /** A request of the customer CUSTID to join (REQTYPE 2) or leave (1) the group GROUPALPHACODE with the account ACNO, for the group's approval: BATCHID. */
    static Reply joinOrExitRequest(Request r, Bank bank) {
        Map<String, String> group = bank.find("savingsgroup", "alphacode", r.get("GROUPALPHACODE"));
        if (group == null) {
            return Reply.error("2", "Invalid Group Code");
        }
        Map<String, String> account = bank.ownAccount(r.get("CUSTID"), r.get("ACNO"));
        if (account == null) {
            return Reply.error("2", "Invalid Account Number");
        }
        boolean join = r.get("REQTYPE").equals("2");
        if (join == (membership(bank, group, account.get("acno")) != null)) {
            return Reply.error("2", join ? "Already a member of the group" : "Not a member of the group");
        }
        for (Map<String, String> pending : bank.findAll("grouprequest", "acno", account.get("acno"))) {
            if (pending.get("groupcode").equals(group.get("groupcode")) && pending.get("status").equals("PENDING")) {
                return Reply.error("2", "A request is pending approval");
            }
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("recno", bank.nextRef());
        request.put("reqtype", r.get("REQTYPE"));
        request.put("groupcode", group.get("groupcode"));
        request.put("custno", account.get("custno"));
        request.put("acno", account.get("acno"));
        request.put("name", account.get("name"));
        request.put("status", "PENDING");
        bank.add("grouprequest", request);
        return Reply.ok().put("BATCHID", request.get("recno"));
    }

    /** The groups the customer CUSTID belongs to: MEMBERCOUNT and MEMBERLIST, "account^group code" joined by "|". */
    static Reply memberships(Request r, Bank bank) {
        List<String> entries = new ArrayList<>();
        for (Map<String, String> member : bank.findAll("groupmember", "custno", r.get("CUSTID"))) {
            if (member.get("status").equals("ACTIVE")) {
                entries.add(member.get("acno") + "^" + bank.find("savingsgroup", "groupcode", member.get("groupcode")).get("alphacode"));
            }
        }
        return Reply.ok().put("MEMBERCOUNT", entries.size()).put("MEMBERLIST", String.join("|", entries));
    }

    /** True where the customer CUSTID runs the group of the request or member record. */
    static boolean runsGroup(Request r, Bank bank, Map<String, String> record) {
        Map<String, String> group = bank.find("savingsgroup", "groupcode", record.get("groupcode"));
        return group.get("owner").equalsIgnoreCase(r.get("CUSTID"));
    }

    /** The pending join (REQTYPE 2) or exit (1) requests of the groups CUSTID runs: COUNT, AUTO, GROUPCODE, ACNO, NAME. */
    static Reply joinExitRequests(Request r, Bank bank) {
        List<Map<String, String>> requests = new ArrayList<>(bank.findAll("grouprequest", "status", "PENDING"));
        requests.removeIf(request -> !request.get("reqtype").equals(r.get("REQTYPE")));
        return pendingOfGroups(r, bank, requests, "AUTO", "recno", "GROUPCODE", "alphacode", "ACNO", "acno", "NAME", "name");
    }

    /** The requests of the groups CUSTID runs, listed with the tags given (alphacode: the group's), or the refusal where there are none. */
    static Reply pendingOfGroups(Request r, Bank bank, List<Map<String, String>> requests, String... tagsAndFields) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> request : requests) {
            if (runsGroup(r, bank, request)) {
                Map<String, String> row = new LinkedHashMap<>(request);
                row.put("alphacode", bank.find("savingsgroup", "groupcode", request.get("groupcode")).get("alphacode"));
                rows.add(row);
            }
        }
        return rows.isEmpty() ? Reply.error("1", "No Pending Request Found") : Reply.list(rows, tagsAndFields);
    }

    /** The pending request RECNO of a group that CUSTID runs, or null. */
    static Map<String, String> pendingOfGroup(Request r, Bank bank, String type) {
        Map<String, String> request = bank.find(type, "recno", r.get("RECNO"));
        return request != null && request.get("status").equals("PENDING") && runsGroup(r, bank, request) ? request : null;
    }

    /** Approves (ALLOW 0) or rejects (9) the join or exit request RECNO: an approved one adds or ends the membership. */
    static Reply authoriseJoinExit(Request r, Bank bank) {
        Map<String, String> request = pendingOfGroup(r, bank, "grouprequest");
        if (request == null) {
            return Reply.error("2", "Invalid Request");
        }
        request.put("status", r.get("ALLOW").equals("0") ? "APPROVED" : "REJECTED");
        if (r.get("ALLOW").equals("0") && request.get("reqtype").equals("2")) {
            Map<String, String> member = new LinkedHashMap<>();
            member.put("groupcode", request.get("groupcode"));
            member.put("custno", request.get("custno"));
            member.put("acno", request.get("acno"));
            member.put("name", request.get("name"));
            member.put("status", "ACTIVE");
            bank.add("groupmember", member);
        } else if (r.get("ALLOW").equals("0")) {
            membership(bank, bank.find("savingsgroup", "groupcode", request.get("groupcode")), request.get("acno")).put("status", "EXITED");
        }
        return Reply.ok();
    }

    /** A member's request for AMOUNT from the group GROUPALPHACODE to the member's account ACNO, for the group's approval: REFNO. */
    static Reply memberCreditRequest(Request r, Bank bank) {
        Map<String, String> group = bank.find("savingsgroup", "alphacode", r.get("GROUPALPHACODE"));
        Map<String, String> member = group == null ? null : membership(bank, group, r.get("ACNO"));
        if (member == null) {
            return Reply.error("2", "Not a member of the group");
        }
        double amount = Bank.amount(r.get("AMOUNT"));
        if (!(amount > 0)) {
            return Reply.error("2", "Invalid Amount");
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("recno", bank.nextRef());
        request.put("groupcode", group.get("groupcode"));
        request.put("acno", member.get("acno"));
        request.put("name", member.get("name"));
        request.put("amount", Bank.money(amount));
        request.put("status", "PENDING");
        bank.add("membercredit", request);
        return Reply.ok().put("REFNO", request.get("recno"));
    }

    /** The pending member credit requests of the groups CUSTID runs: COUNT, AUTO, CREDITACNO, GROUPCODE, NAME, AMOUNT. */
    static Reply memberCreditRequests(Request r, Bank bank) {
        return pendingOfGroups(r, bank, bank.findAll("membercredit", "status", "PENDING"), "AUTO", "recno", "CREDITACNO", "acno",
                "GROUPCODE", "alphacode", "NAME", "name", "AMOUNT", "amount");
    }

    /** Approves (ALLOW 0: the group's account pays the member's) or rejects (9) the member credit request RECNO. */
    static Reply authoriseMemberCredit(Request r, Bank bank) {
        Map<String, String> request = pendingOfGroup(r, bank, "membercredit");
        if (request == null) {
            return Reply.error("2", "Invalid Request");
        }
        if (r.get("ALLOW").equals("0")) {
            Map<String, String> group = bank.find("savingsgroup", "groupcode", request.get("groupcode"));
            String refused = bank.transfer(group.get("acno"), request.get("acno"), Bank.amount(request.get("amount")),
                    "GROUP WITHDRAWAL " + group.get("alphacode"), request.get("recno"));
            if (refused != null) {
                return Reply.error("6", refused);
            }
        }
        request.put("status", r.get("ALLOW").equals("0") ? "APPROVED" : "REJECTED");
        return Reply.ok();
    }
}
