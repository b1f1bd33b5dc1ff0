package bankservice;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request of the app: its method and the tags of its <VSTLREQUEST> (the first of each name). */
public class Request {
    /** The key of the app's PIN encoding (SessionActivity.xorEncodeBase64). */
    static final String PIN_KEY = "LANVILIXMB1";
    private static final Pattern TAG = Pattern.compile("<([A-Za-z0-9_]+)>([^<]*)</\\1>");

    public final String method;
    public final String xml;
    private final Map<String, String> tags = new LinkedHashMap<>();

    public Request(String method, String xml) {
        this.method = method;
        this.xml = xml;
        Matcher m = TAG.matcher(xml);
        while (m.find()) {
            tags.putIfAbsent(m.group(1).toUpperCase(), unescape(m.group(2)));
        }
    }

    /** A tag's text as an XML reader takes it: the entities that screens escape typed text with, &amp; last. */
    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** The tag's text, "" when the request has none. */
    public String get(String tag) {
        return tags.getOrDefault(tag, "").trim();
    }

    public boolean has(String tag) {
        return tags.containsKey(tag);
    }

    /** The tag's value in the app's PIN encoding, read back to plain text. */
    public String pin(String tag) {
        return decodePin(get(tag));
    }

    /** True when the request carries no checksum or the sha512 of the request XML before it. */
    boolean checksumValid() {
        int at = xml.indexOf("<VSTLCHECKSUM>");
        return at < 0 || BankService.sha512(xml.substring(0, at)).equalsIgnoreCase(get("VSTLCHECKSUM"));
    }

    /** Undoes xorEncodeBase64 and the [PLUS]/[HASH] escapes that some screens put on it. */
    static String decodePin(String encoded) {
        String base64 = encoded.replace("[PLUS]", "+").replace("[HASH]", "#").replaceAll("\\s", "");
        if (base64.isEmpty()) {
            return "";
        }
        String xored = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < xored.length(); i++) {
            plain.append((char) (xored.charAt(i) ^ PIN_KEY.charAt(i % PIN_KEY.length())));
        }
        return plain.toString();
    }
}
