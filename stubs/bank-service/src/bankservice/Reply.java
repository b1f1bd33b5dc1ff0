package bankservice;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** One reply: RESULTCODE, RESULTDESC and the method's tags, in the ASMX form the app reads. */
public class Reply {
    private final Map<String, String> tags = new LinkedHashMap<>();

    private Reply(String code, String desc) {
        tags.put("RESULTCODE", code);
        tags.put("RESULTDESC", desc);
    }

    public static Reply ok() {
        return new Reply("0", "SUCCESS");
    }

    public static Reply error(String code, String desc) {
        return new Reply(code, desc);
    }

    public Reply put(String tag, Object value) {
        tags.put(tag, String.valueOf(value));
        return this;
    }

    /** COUNT, then for each record i (from 1) the tags named in pairs (tag, field): TAGi = the record's field. */
    public static Reply list(List<Map<String, String>> records, String... tagsAndFields) {
        return ok().putList("COUNT", records, tagsAndFields);
    }

    /** The number of records as countTag, then for each record i (from 1) TAGi = its field ("" where it has none), as list. */
    public Reply putList(String countTag, List<Map<String, String>> records, String... tagsAndFields) {
        put(countTag, records.size());
        for (int i = 1; i <= records.size(); i++) {
            for (int t = 0; t < tagsAndFields.length; t += 2) {
                put(tagsAndFields[t] + i, records.get(i - 1).getOrDefault(tagsAndFields[t + 1], ""));
            }
        }
        return this;
    }

    public String get(String tag) {
        return tags.get(tag);
    }

    /** <VSTLRESPONSE>...</VSTLRESPONSE><VSTLCHECKSUM>...</VSTLCHECKSUM>, escaped into an ASMX string. */
    public String toAsmx() {
        StringBuilder inner = new StringBuilder("<VSTLRESPONSE>");
        tags.forEach((tag, value) -> inner.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append('>'));
        inner.append("</VSTLRESPONSE>");
        String text = inner + "<VSTLCHECKSUM>" + BankService.sha512(inner.toString().toUpperCase(Locale.ROOT)) + "</VSTLCHECKSUM>";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">" + escape(text) + "</string>";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
