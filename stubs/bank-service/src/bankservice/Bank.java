package bankservice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bank's data in memory: records by type (bank, user, account, beneficiary, ...), each a map
 * of fields, seeded from the data file, whose lines read "type|field=value|field=value".
 */
public class Bank {
    private final Map<String, List<Map<String, String>>> records = new LinkedHashMap<>();
    /** Messages the bank sent (OTPs by SMS), newest last: "mobile|text". */
    public final List<String> outbox = new ArrayList<>();

    public Bank(Path dataFile) throws IOException {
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
}
