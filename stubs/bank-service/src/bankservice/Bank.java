package bankservice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The bank's data in memory: records by type (bank, user, account, beneficiary, ...), each a map
 * of fields, seeded from the data file, whose lines read "type|field=value|field=value".
 */
public class Bank {
    private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
    /** Messages the bank sent (OTPs by SMS), newest last: "mobile|text". */
    public final List<String> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** OTPs sent and not yet used, by OTPID: the user id and the OTP. */
    private final Map<String, String[]> otps = new HashMap<>();
    private long lastRef = 7000000;
    /** The folder of the files the bank serves and hands out (files/ beside the data file). */
    public final Path files;

    public Bank(Path dataFile) throws IOException {
        files = dataFile.toAbsolutePath().getParent().resolve("files");
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                record.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            add(parts[0].trim(), record);
        }
    }

    public List<Map<String, String>> all(String type) {
        return records.computeIfAbsent(type, t -> new ArrayList<>());
    }

    public void add(String type, Map<String, String> record) {
        all(type).add(record);
    }

    /** The first record of the type whose field equals the value, ignoring case; null if none. */
    public Map<String, String> find(String type, String field, String value) {
        for (Map<String, String> record : all(type)) {
            if (value != null && value.equalsIgnoreCase(record.getOrDefault(field, ""))) {
                return record;
            }
        }
        return null;
    }

    public List<Map<String, String>> findAll(String type, String field, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : all(type)) {
            if (value.equalsIgnoreCase(record.getOrDefault(field, ""))) {
                found.add(record);
            }
        }
        return found;
    }

    /** A field of the single "bank" record: the bank's own settings. */
    public String setting(String field) {
        return all("bank").isEmpty() ? "" : all("bank").get(0).getOrDefault(field, "");
    }

    /** Records an SMS the bank sends. */
    public void sendSms(String mobile, String text) {
        outbox.add(mobile + "|" + text);
        BankService.log("SMS to " + mobile + ": " + text);
    }

    /** The account with this number, or null. */
    public Map<String, String> account(String acno) {
        return find("account", "acno", acno);
    }

    /** The account acno where it is one of the customer custno's; else null. */
    public Map<String, String> ownAccount(String custno, String acno) {
        Map<String, String> account = account(acno);
        return account != null && account.get("custno").equalsIgnoreCase(custno) ? account : null;
    }

    /** True where money is paid from and into the account: savings, current or advance (base types 2, 3, 4). */
    static boolean operative(Map<String, String> account) {
        return account.get("basetype").matches("[234]");
    }

    /** The customer's account acno where it is operative; else null. */
    public Map<String, String> operativeAccount(String custno, String acno) {
        Map<String, String> account = ownAccount(custno, acno);
        return account != null && operative(account) ? account : null;
    }

    /** A new reference (scroll id) for a transaction, a request or an OTP. */
    public String nextRef() {
        return String.valueOf(++lastRef);
    }

    /** Sends a new 6-digit OTP by SMS to the user's mobile; returns its OTPID. */
    public String sendOtp(Map<String, String> user, String purpose) {
        String otpId = nextRef();
        String otp = String.format("%06d", random.nextInt(1000000));
        otps.put(otpId, new String[] {user.get("userid"), otp});
        sendSms(user.get("mobile"), "Your OTP for " + purpose + " is " + otp);
        return otpId;
    }

    /** True, once, where the OTP is the one last sent under that OTPID to this user. */
    public boolean checkOtp(String otpId, Map<String, String> user, String otp) {
        String[] sent = otps.get(otpId);
        if (sent == null || user == null || !sent[0].equals(user.get("userid")) || !sent[1].equals(otp)) {
            return false;
        }
        otps.remove(otpId);
        return true;
    }

    /** The amount as the app sends it ("1,500.00"), or -1 where it is no number. */
    public static double amount(String text) {
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    /** The date in the pattern (the bank's own, dd/MM/yyyy, where none is given), or null where the text is no such date. */
    static LocalDate date(String text, String... pattern) {
        try {
            return LocalDate.parse(text, dates(pattern));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The date as the bank writes it, dd/MM/yyyy, or in the pattern given. */
    static String format(LocalDate day, String... pattern) {
        return day.format(dates(pattern));
    }

    /** The pattern's dates, read whole and only where they are real, month names in English in any case. */
    private static DateTimeFormatter dates(String... pattern) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern((pattern.length > 0 ? pattern[0] : "dd/MM/yyyy").replace('y', 'u'))
                .toFormatter(Locale.ENGLISH).withResolverStyle(ResolverStyle.STRICT);
    }

    /** The records whose field holds a date (dd/MM/yyyy) from one date to the other, in their order; none where either is null. */
    static List<Map<String, String>> between(List<Map<String, String>> records, String field, LocalDate from, LocalDate to) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : records) {
            LocalDate on = date(record.get(field));
            if (from != null && to != null && !on.isBefore(from) && !on.isAfter(to)) {
                found.add(record);
            }
        }
        return found;
    }

    /**
     * Moves the amount from the debit account to the credit account, recording a statement entry
     * on each. Either number may be null: money that leaves the bank or comes into it. Returns
     * null, or why the bank refuses.
     */
    public String transfer(String dracno, String cracno, double amount, String remarks, String ref) {
        Map<String, String> debit = dracno == null ? null : account(dracno);
        Map<String, String> credit = cracno == null ? null : account(cracno);
        if (dracno != null && debit == null) {
            return "Invalid Debit Account";
        }
        if (cracno != null && credit == null) {
            return "Invalid Credit Account";
        }
        String refused = fundsRefusal(debit, amount);
        if (refused != null) {
            return refused;
        }
        if (debit != null) {
            post(debit, -amount, remarks, ref);
        }
        if (credit != null) {
            post(credit, amount, remarks, ref);
        }
        return null;
    }

    /** Why the debit account can't pay the amount (none: money coming into the bank, the amount alone is checked), or null. */
    static String fundsRefusal(Map<String, String> debit, double amount) {
        if (!(amount > 0)) {
            return "Invalid Amount";
        }
        return debit != null && amount(debit.get("balance")) < amount ? "Insufficient Balance" : null;
    }

    /** Changes the account's balance by the signed amount and records the statement entry. */
    private void post(Map<String, String> account, double signed, String remarks, String ref) {
        String balance = money(amount(account.get("balance")) + signed);
        account.put("balance", balance);
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("acno", account.get("acno"));
        entry.put("date", LoginMethods.today());
        entry.put("crdr", signed < 0 ? "DR" : "CR");
        entry.put("amount", money(Math.abs(signed)));
        entry.put("particulars", remarks);
        entry.put("ref", ref);
        entry.put("chequeno", "0");
        entry.put("balance", balance);
        add("entry", entry);
    }
}
