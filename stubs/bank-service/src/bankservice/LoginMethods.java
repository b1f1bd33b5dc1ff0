package bankservice;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Start-up, device binding, sign-in, menu rights and logout (Login.asmx, USSDService.asmx, Accounts.asmx). */
public class LoginMethods {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, BankService.Method> m) {
        m.put("getbankcontactforsmsreceipt", LoginMethods::bankContact);
        m.put("getibbackofficeparameters", (r, bank) -> Reply.ok().put("CALLCENTERNUMBER1", bank.setting("callcenter")));
        m.put("updatedevicebinding", LoginMethods::updateDeviceBinding);
        m.put("validateonlynetbankuser", LoginMethods::validateOnly);
        m.put("validatenetbankuser", LoginMethods::validateUser);
        m.put("getmenurightsforuser", LoginMethods::menuRights);
        m.put("doiblogout", LoginMethods::logout);
        m.put("checkdevicebinding", LoginMethods::checkDeviceBinding);
    }

    static String today() {
        return Bank.format(LocalDate.now());
    }

    /** The user whose login id or user id the request names in USERALPHACODE. */
    static Map<String, String> user(Request r, Bank bank) {
        String id = r.get("USERALPHACODE");
        Map<String, String> user = bank.find("user", "loginid", id);
        return user != null ? user : bank.find("user", "userid", id);
    }

    /** A user of the customer CUSTID, or null where the bank has no such customer. */
    static Map<String, String> customer(Request r, Bank bank) {
        return bank.find("user", "custno", r.get("CUSTID"));
    }

    /** Splash: the bank's SMS check, the app version and whether this device is bound to a user. */
    static Reply bankContact(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        boolean bound = user != null && !r.get("DEVICEIMEI").isEmpty()
                && user.getOrDefault("device", "").startsWith(r.get("DEVICEIMEI"))
                && user.get("mobile").equals(r.get("DEVICEMOB"));
        String latest = bank.setting("latestversion");
        return Reply.ok()
                .put("SMSCHECK", bank.setting("smscheck"))
                .put("VERCODE", compareVersions(r.get("MBANKVERSION"), latest) < 0 ? latest : "")
                .put("DEVICEBIND", bound ? "1" : "0")
                .put("LOGINALPHACODE", bound ? user.get("loginid") : "")
                .put("USERID", bound ? user.get("userid") : "")
                .put("MPINSET", bound ? user.get("mpinset") : "0")
                .put("DEVICEBINDCHECK", bank.setting("devicebindcheck"))
                .put("WORKINGDATE", today());
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** PREVIEW 1 sends an OTP to the user's registered mobile; PREVIEW 0 checks it and binds the device. */
    static Reply updateDeviceBinding(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        if (!user.get("mobile").equals(r.get("DEVICEMOB"))) {
            return Reply.error("2", "Mobile number is not registered for this user");
        }
        if (r.get("PREVIEW").equals("1")) {
            String otpId = bank.sendOtp(user, "device registration");
            return Reply.ok().put("OTPID", otpId).put("LOGINUSERID", user.get("loginid")).put("USERID", user.get("userid"));
        }
        if (!bank.checkOtp(r.get("OTPID"), user, r.pin("EMAILPIN"))) {
            return Reply.error("3", "Invalid OTP");
        }
        user.put("device", Request.decodePin(r.get("DEVICEDETAILS")));
        return Reply.ok().put("USERID", user.get("userid"));
    }

    /** Checks that the user exists; returns what the sign-in screens show before the password. */
    static Reply validateOnly(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        return Reply.ok()
                .put("USERID", user.get("userid"))
                .put("CUSTNO", user.get("custno"))
                .put("CUSTID", user.get("custno"))
                .put("WORKINGDATE", today())
                .put("NAME", user.get("name"))
                .put("USRTYPE", user.get("usertype"))
                .put("MOBILENO", user.get("mobile"))
                .put("MPINSET", user.get("mpinset"))
                .put("VERIFIEDIMAGECODE", "0")
                .put("THUMBREQ", "0")
                .put("IMAGECAPTCHAREQ", "0")
                .put("ISDEBITCARD", "0")
                .put("SECURITYQUESTIONREQ", "0")
                .put("LOGINAUTO", "0")
                .put("MBTOKENID", "0");
    }

    /** Signs in with the password, or with the MPIN (MOBLOGIN 12): the user's profile, accounts and demat account. */
    static Reply validateUser(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        String secret = r.get("MOBLOGIN").equals("12") ? "mpin" : "password";
        if (user == null || !user.get(secret).equals(r.pin("PASSWORD"))) {
            return Reply.error("1", "Invalid User ID or " + (secret.equals("mpin") ? "MPIN" : "Password"));
        }
        if (user.containsKey("blocked")) {
            return Reply.error("2", "Your service is blocked");
        }
        String session = String.valueOf(100000 + RANDOM.nextInt(900000));
        user.put("session", session);
        String lastLogin = user.getOrDefault("lastlogin", "");
        user.put("lastlogin", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        Reply reply = Reply.ok()
                .put("USERID", user.get("userid"))
                .put("NAME", user.get("name"))
                .put("LASTLOGIN", lastLogin)
                .put("PINEXPIRY", "0")
                .put("WORKINGDATE", today())
                .put("MOBILENO", user.get("mobile"))
                .put("EMAILID", user.get("email"))
                .put("BRANCHCODE", user.get("branchcode"))
                .put("BRANCHNAME", user.get("branchname"))
                .put("PINCHGREQ", user.get("pinchgreq"))
                .put("TPINCHGREQ", "0")
                .put("FORCECHANGEPWD", user.get("forcechangepwd"))
                .put("CUSTGROUPNO", user.get("custno"))
                .put("CUSTOMERBASETYPE", "1")
                .put("CELLPROVIDERID", "0")
                .put("SMSPWDREQUIRED", "0")
                .put("EMAILPWDREQUIRED", "0")
                .put("CUSTEMAILID", user.get("email"))
                .put("CITYCODE", "0")
                .put("TAXID", user.get("taxid"))
                .put("BDATE", user.get("birthday").equals(today().substring(0, 5)) ? "1" : "0")
                .put("WALLETACNO", bank.findAll("account", "custno", user.get("custno")).stream()
                        .filter(a -> a.get("basetype").equals(MobileMoneyMethods.WALLET)).map(a -> a.get("acno")).findFirst().orElse(""))
                .put("WALLETMOBNO", user.get("mobile"))
                .put("PRIMUSER", "1")
                .put("LOGINAUTO", session)
                .put("MBTOKENID", session)
                .put("PPSIMAGE", "")
                .put("SMSNUMBER", bank.setting("smsnumber"))
                .put("KITSACNO", "")
                .put("KITSMOBNO", "");
        reply.putList("GRPACCOUNTCOUNT", bank.findAll("account", "custno", user.get("custno")),
                "GRPACNO", "acno", "GRPACBASETYPE", "basetype", "GRPACCURCODE", "currency");
        Map<String, String> demat = bank.find("demat", "custno", user.get("custno"));
        if (demat != null) {
            reply.put("DPID", demat.get("dpid")).put("CLIENTID", demat.get("clientid"))
                    .put("FIRSTHOLDER", demat.get("holder1")).put("SECONDHOLDER", demat.get("holder2")).put("THIRDHOLDER", demat.get("holder3"))
                    .put("MARKETVALUE", Bank.money(ServiceMethods.holdingRows(bank, demat).stream().mapToDouble(h -> Bank.amount(h.get("value"))).sum()));
        }
        // written out, not putList: a beneficiary without a base type or currency shows them as "null"
        List<Map<String, String>> beneficiaries = bank.findAll("beneficiary", "custno", user.get("custno"));
        reply.put("BENACCOUNTCOUNT", beneficiaries.size());
        for (int i = 1; i <= beneficiaries.size(); i++) {
            Map<String, String> ben = beneficiaries.get(i - 1);
            reply.put("BENACNO" + i, ben.get("acno"))
                    .put("BENACNAME" + i, ben.get("name"))
                    .put("BENACBASETYPE" + i, ben.get("basetype"))
                    .put("BENACCURCODE" + i, ben.get("currency"));
        }
        return reply;
    }

    static Reply menuRights(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        return Reply.ok().put("MENURIGHTS", user.get("menurights")).put("IBSESSIONTIMEOUT", bank.setting("sessiontimeout"));
    }

    /** Ends the user's session. */
    static Reply logout(Request r, Bank bank) {
        Map<String, String> user = user(r, bank);
        if (user != null) {
            user.remove("session");
            bank.add("logout", Map.of("userid", user.get("userid"), "time", today()));
        }
        return Reply.ok().put("RESULTDESC", "Logged out");
    }

    /**
     * The bank's SMS number receiving a device registration SMS (the app's encoded device id and
     * date) from a user's mobile: records the registration and returns the reply SMS,
     * "PKEY:key|hash|userid|mobile", or null when no user has that mobile.
     */
    public static String receiveRegistrationSms(Bank bank, String fromMobile, String text) {
        Map<String, String> user = bank.find("user", "mobile", fromMobile);
        if (user == null) {
            return null;
        }
        String hash = BankService.sha512(text).substring(0, 16).toUpperCase();
        String key = String.valueOf(100000 + RANDOM.nextInt(900000));
        bank.add("registration", new HashMap<>(Map.of("hash", hash, "userid", user.get("userid"), "device", Request.decodePin(text))));
        String reply = "PKEY:" + key + "|" + hash + "|" + user.get("userid") + "|" + fromMobile;
        bank.sendSms(fromMobile, reply);
        return reply;
    }

    /**
     * Confirms an SMS registration: the device hash that the bank's SMS reply carried
     * (SmsGateway) must be the one recorded for this user, device and date.
     */
    static Reply checkDeviceBinding(Request r, Bank bank) {
        Map<String, String> registration = bank.find("registration", "hash", r.get("DEVICEHASH"));
        Map<String, String> user = user(r, bank);
        if (registration == null || user == null || !registration.get("userid").equals(user.get("userid"))
                || !registration.get("device").equals(r.get("DEVICEIMEI") + r.get("DEVICEDATE"))) {
            return Reply.error("1", "Device registration failed");
        }
        user.put("device", registration.get("device"));
        return Reply.ok();
    }
}
