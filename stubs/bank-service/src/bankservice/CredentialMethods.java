package bankservice;

import java.util.Map;

/**
 * Forgotten user ids, password and PIN changes (Login.asmx). The user record keeps every secret changed
 * here (password, tpin, mpin), so a later sign-in takes the new one and refuses the old.
 */
class CredentialMethods {

    static void register(Map<String, BankService.Method> m) {
        m.put("forgotuserid", CredentialMethods::forgotUserId);
        m.put("changepassword", CredentialMethods::changePassword);
    }

    /**
     * The login id of the user whose customer holds ACNO and whose mobile is MOBNO: PREVIEW 1
     * sends an OTP to that mobile (OTPID); PREVIEW 0 checks it (EMAILPIN) and gives LOGINUSERID.
     */
    static Reply forgotUserId(Request r, Bank bank) {
        Map<String, String> account = bank.account(r.get("ACNO"));
        if (account == null) {
            return Reply.error("1", "Invalid Account Number");
        }
        Map<String, String> user = null;
        for (Map<String, String> candidate : bank.findAll("user", "custno", account.get("custno"))) {
            if (candidate.get("mobile").equals(r.get("MOBNO"))) {
                user = candidate;
            }
        }
        if (user == null) {
            return Reply.error("2", "Mobile number is not registered for this account");
        }
        if (r.get("PREVIEW").equals("1")) {
            return Reply.ok().put("OTPID", bank.sendOtp(user, "your user id"));
        }
        if (!bank.checkOtp(r.get("OTPID"), user, r.pin("EMAILPIN"))) {
            return Reply.error("3", "Invalid OTP");
        }
        return Reply.ok().put("LOGINUSERID", user.get("loginid"));
    }

    /**
     * Sets the user's secret of PINTYPE (1 password, 2 transaction PIN, 12 MPIN) to NEWPIN. OLDPIN
     * is the secret now held or, with ISOPT 1, the OTP sent under OTPID (a forgotten secret).
     */
    static Reply changePassword(Request r, Bank bank) {
        Map<String, String> user = LoginMethods.user(r, bank);
        if (user == null) {
            return Reply.error("1", "Invalid User ID");
        }
        String type = r.get("PINTYPE");
        String field = type.equals("1") ? "password" : type.equals("2") ? "tpin" : type.equals("12") ? "mpin" : null;
        if (field == null) {
            return Reply.error("2", "Invalid PIN Type");
        }
        String name = field.equals("password") ? "Password" : field.equals("tpin") ? "Transaction PIN" : "MPIN";
        if (r.get("ISOPT").equals("1")) {
            if (!bank.checkOtp(r.get("OTPID"), user, r.pin("OLDPIN"))) {
                return Reply.error("3", "Invalid OTP");
            }
        } else if (!user.get(field).equals(r.pin("OLDPIN"))) {
            return Reply.error("4", "Invalid Old " + name);
        }
        if (r.pin("NEWPIN").isEmpty()) {
            return Reply.error("5", "Invalid New " + name);
        }
        user.put(field, r.pin("NEWPIN"));
        if (field.equals("password")) {
            user.put("forcechangepwd", "0");
        } else if (field.equals("mpin")) {
            user.put("mpinset", "1");
        }
        return Reply.ok();
    }
}
