package bankservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Services and other screens: blocking the own banking service, branches and ATMs by state and
 * city, messages to the bank, sub-users, alerts, ATM and credit cards, invitations to open an
 * account, and the demat service's holdings and scripts (Login.asmx, Accounts.asmx,
 * CoreAccounts.asmx, USSDService.asmx, DematService.asmx, Dematservice.asmx).
 */
class ServiceMethods {

    static void register(Map<String, BankService.Method> m) {
        m.put("getreasonlistforblock", (r, bank) -> Reply.list(bank.all("blockreason"), "CODE", "code", "DESCR", "descr"));
        m.put("blockcustomerservice", ServiceMethods::blockService);
        m.put("getstatelist", ServiceMethods::stateList);
        m.put("getcitylist", (r, bank) -> Reply.list(cities(bank, r.get("STATECODE"), place(r)), "NAME", "name", "CODE", "code"));
        m.put("getbranchdetailsbycity", (r, bank) -> places(r, bank, "branch"));
        m.put("getamtlist", (r, bank) -> places(r, bank, "atm"));
        m.put("contactbank", ServiceMethods::contactBank);
        m.put("getsubuserlist", ServiceMethods::subUserList);
        m.put("enabledisableuser", ServiceMethods::enableDisableUser);
        m.put("getdataforalerts", (r, bank) -> LoginMethods.customer(r, bank) == null ? NO_CUSTOMER
                : Reply.list(bank.findAll("alert", "custno", r.get("CUSTID")), "MESSAGE", "message"));
        m.put("atmcardlistbycustno", (r, bank) -> LoginMethods.customer(r, bank) == null ? NO_CUSTOMER
                : Reply.list(cards(bank, r.get("CUSTID"), "ATM", r.get("VALID").equals("1")), "CARDNO", "cardno"));
        m.put("atmcardblockussd", ServiceMethods::blockCard);
        m.put("getcreditcardnolist", (r, bank) -> LoginMethods.customer(r, bank) == null ? NO_CUSTOMER
                : Reply.list(cards(bank, r.get("CUSTID"), "CREDIT", true), "CARDNUMBER", "cardno"));
        m.put("getcreditcardsummary", ServiceMethods::creditCardSummary);
        m.put("invitationforaccountopening", ServiceMethods::invite);
        m.put("holdingenquiry", ServiceMethods::holdings);
        m.put("dematscriptenquiry", ServiceMethods::scripts);
    }

    private static final Reply NO_CUSTOMER = Reply.error("1", "Invalid Customer");

    /**
     * PINCHECK 1: the user (USERALPHACODE) asks to block the own service for a reason (REASONCODE),
     * with the transaction PIN (PASSWORD); the request is kept until confirmed. Else the OTP
     * (EMAILPIN, OTPID) that GeneralPinProcess sent confirms it, and the user can no longer sign in.
     */
    static Reply blockService(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (r.get("PINCHECK").equals("1")) {
            Map<String, String> reason = bank.find("blockreason", "code", r.get("REASONCODE"));
            if (reason == null) {
                return Reply.error("2", "Invalid Reason");
            }
            if (!user.get("tpin").equals(r.pin("PASSWORD"))) {
                return Reply.error("3", "Invalid Transaction PIN");
            }
            user.put("blockreason", reason.get("code"));
            return Reply.ok().put("RESULTDESC", "Enter the OTP sent to your mobile to confirm the block");
        }
        if (!user.containsKey("blockreason")) {
            return Reply.error("4", "No block request to confirm");
        }
        if (!bank.checkOtp(r.get("OTPID"), user, r.pin("EMAILPIN"))) {
            return Reply.error("5", "Invalid OTP");
        }
        user.put("blocked", user.remove("blockreason"));
        return Reply.ok().put("RESULTDESC", "Your service is blocked");
    }

    /** The kind of place a state or city list is asked for: TYPE 1 branches, else ATMs. */
    static String place(Request r) {
        return r.get("TYPE").equals("1") ? "branch" : "atm";
    }

    /** The cities of the state that have a place of the kind (branch or atm). */
    static List<Map<String, String>> cities(Bank bank, String stateCode, String kind) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> city : bank.findAll("city", "statecode", stateCode)) {
            if (!bank.findAll(kind, "citycode", city.get("code")).isEmpty()) {
                found.add(city);
            }
        }
        return found;
    }

    /** The states that have a city with a branch (TYPE 1) or an ATM. */
    static Reply stateList(Request r, Bank bank) {
        List<Map<String, String>> states = new ArrayList<>();
        for (Map<String, String> state : bank.all("state")) {
            if (!cities(bank, state.get("code"), place(r)).isEmpty()) {
                states.add(state);
            }
        }
        return Reply.list(states, "NAME", "name", "CODE", "code");
    }

    /** The branches or ATMs in the city CITYCODE: name, code, three address lines, city, postal code and phone. */
    static Reply places(Request r, Bank bank, String kind) {
        if (bank.find("city", "code", r.get("CITYCODE")) == null) {
            return Reply.error("1", "Invalid City");
        }
        return Reply.list(bank.findAll(kind, "citycode", r.get("CITYCODE")), "NAME", "name", "CODE", "code",
                "ADDRESS1", "address1", "ADDRESS2", "address2", "ADDRESS3", "address3", "CITY", "city", "PIN", "pin", "PHONEA", "phone");
    }

    /** The text of an XML element as written, its markup escapes read back. */
    static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** Keeps a customer's message (EMAILID, SUBJECT, DETAILS) for the bank under a new reference. */
    static Reply contactBank(Request r, Bank bank) {
        if (!r.get("EMAILID").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error("1", "Invalid Email ID");
        }
        Map<String, String> message = new LinkedHashMap<>();
        message.put("ref", bank.nextRef());
        message.put("userid", r.get("USERIDLOG"));
        message.put("email", r.get("EMAILID"));
        message.put("subject", unescape(r.get("SUBJECT")));
        message.put("details", unescape(r.get("DETAILS")));
        message.put("date", LoginMethods.today());
        bank.add("contact", message);
        return Reply.ok().put("RESULTDESC", "Your message is sent to the bank with reference " + message.get("ref"));
    }

    /** The sub-users of the user USERALPHACODE: USERID, NAME and ISACTIVE (1 or 0) each. */
    static Reply subUserList(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        return Reply.list(bank.findAll("user", "parent", user.get("userid")), "USERID", "userid", "NAME", "name", "ISACTIVE", "active");
    }

    /** Sets ISACTIVE (1 or 0) on the sub-user USERALPHACODE of the user USERIDLOG. */
    static Reply enableDisableUser(Request r, Bank bank) {
        Map<String, String> sub = LoginMethods.user(r, bank);
        if (sub == null || !sub.getOrDefault("parent", "").equals(r.get("USERIDLOG"))) {
            return Reply.error("1", "Invalid Sub User");
        }
        if (!r.get("ISACTIVE").matches("[01]")) {
            return Reply.error("2", "Invalid Status");
        }
        sub.put("active", r.get("ISACTIVE"));
        return Reply.ok().put("RESULTDESC", "User " + sub.get("userid") + (sub.get("active").equals("1") ? " activated" : " inactivated"));
    }

    /** The customer's cards of the kind (ATM or CREDIT), only the active ones where asked. */
    static List<Map<String, String>> cards(Bank bank, String custno, String kind, boolean activeOnly) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> card : bank.findAll("card", "custno", custno)) {
            if (kind.equals(card.get("kind")) && (!activeOnly || "ACTIVE".equals(card.get("status")))) {
                found.add(card);
            }
        }
        return found;
    }

    /** Blocks the ATM card CARDNUMBER of the user's customer, confirmed with the transaction PIN (PASSWORD). */
    static Reply blockCard(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        Map<String, String> card = bank.find("card", "cardno", r.get("CARDNUMBER"));
        if (card == null || !"ATM".equals(card.get("kind")) || !card.get("custno").equals(user.get("custno"))) {
            return Reply.error("2", "Invalid Card Number");
        }
        if (!user.get("tpin").equals(r.pin("PASSWORD"))) {
            return Reply.error("3", "Invalid Transaction PIN");
        }
        if (!"ACTIVE".equals(card.get("status"))) {
            return Reply.error("4", "Card " + card.get("cardno") + " is already blocked");
        }
        card.put("status", "BLOCKED");
        return Reply.ok().put("RESULTDESC", "Card " + card.get("cardno") + " is blocked");
    }

    /** The credit card CARDNO of the signed-in user's customer: its limits and its last statement's dues. */
    static Reply creditCardSummary(Request r, Bank bank) {
        Map<String, String> user = bank.find("user", "userid", r.get("USERIDLOG"));
        Map<String, String> card = bank.find("card", "cardno", r.get("CARDNO"));
        if (user == null || card == null || !"CREDIT".equals(card.get("kind")) || !card.get("custno").equals(user.get("custno"))) {
            return Reply.error("1", "Invalid Card Number");
        }
        double available = Bank.amount(card.get("limit")) - Bank.amount(card.get("outstanding"));
        return Reply.ok()
                .put("CREDITLIMIT", card.get("limit"))
                .put("AVAILABLECREDITLIMIT", Bank.money(available))
                .put("AVAILABLECASHLIMIT", Bank.money(Math.min(available, Bank.amount(card.get("cashlimit")))))
                .put("BILLEDAMOUNT", card.get("billed"))
                .put("MINIMUMAMOUNTDUE", card.get("mindue"))
                .put("PAYMENTDUEDATE", card.get("duedate"));
    }

    /** The customer CUSTID invites NAME, by SMS to MOBILENO, to open an account. */
    static Reply invite(Request r, Bank bank) {
        Map<String, String> inviter = LoginMethods.customer(r, bank);
        if (inviter == null) {
            return Reply.error("1", "Invalid Customer");
        }
        if (!r.get("MOBILENO").matches("\\+?\\d{9,12}")) {
            return Reply.error("2", "Invalid Mobile Number");
        }
        Map<String, String> invitation = new LinkedHashMap<>();
        invitation.put("ref", bank.nextRef());
        invitation.put("custno", r.get("CUSTID"));
        invitation.put("name", unescape(r.get("NAME")));
        invitation.put("mobile", r.get("MOBILENO"));
        invitation.put("date", LoginMethods.today());
        bank.add("invitation", invitation);
        bank.sendSms(invitation.get("mobile"), "Dear " + invitation.get("name") + ", " + inviter.get("name")
                + " invites you to open an account with us. Reference " + invitation.get("ref"));
        return Reply.ok();
    }

    /** The holdings of the demat account DPID/CLIENTID, each valued at its script's market rate. */
    static Reply holdings(Request r, Bank bank) {
        Map<String, String> demat = null;
        for (Map<String, String> account : bank.findAll("demat", "dpid", r.get("DPID"))) {
            if (account.get("clientid").equalsIgnoreCase(r.get("CLIENTID"))) {
                demat = account;
            }
        }
        if (demat == null) {
            return Reply.error("1", "Invalid DP ID or Client ID");
        }
        return Reply.list(holdingRows(bank, demat), "SRNO", "srno", "ISIN", "isin", "COMPANYNAME", "company", "SCRIPTTYPE", "type",
                "BALANCE", "quantity", "MARKETRATE", "rate", "MARKETVALUE", "value");
    }

    /** The demat account's holdings, each valued at its script's market rate (value); the sign-in sums them. */
    static List<Map<String, String>> holdingRows(Bank bank, Map<String, String> demat) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> holding : bank.findAll("holding", "dpid", demat.get("dpid"))) {
            Map<String, String> script = bank.find("script", "isin", holding.get("isin"));
            if (holding.get("clientid").equals(demat.get("clientid")) && script != null) {
                Map<String, String> row = new LinkedHashMap<>(script);
                row.put("srno", String.valueOf(rows.size() + 1));
                row.put("quantity", holding.get("quantity"));
                row.put("value", Bank.money(Bank.amount(holding.get("quantity")) * Bank.amount(script.get("rate"))));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The scripts whose ISIN is ISINNO, or whose company name holds COMPANYNAME. */
    static Reply scripts(Request r, Bank bank) {
        String isin = r.get("ISINNO");
        String company = r.get("COMPANYNAME").toUpperCase(Locale.ROOT);
        if (isin.isEmpty() == company.isEmpty()) {
            return Reply.error("1", "Give either an ISIN or a company name");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> script : bank.all("script")) {
            if (isin.isEmpty() ? script.get("company").toUpperCase(Locale.ROOT).contains(company) : script.get("isin").equalsIgnoreCase(isin)) {
                Map<String, String> row = new LinkedHashMap<>(script);
                row.put("srno", String.valueOf(rows.size() + 1));
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            return Reply.error("2", "No script found");
        }
        return Reply.list(rows, "SRNO", "srno", "ISIN", "isin", "COMPANYNAME", "company", "FACEVALUE", "facevalue", "MARKETRATE", "rate");
    }
}
