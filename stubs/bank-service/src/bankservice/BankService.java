/*
 * Stand-in for the bank's web service (https://<host>/cbsmwwebservice/<Service>.asmx/<Method>),
 * which the app talks to and which can't be had here. A small working replacement written from
 * the app's callers: it keeps a small bank in memory (Bank), seeded from bank-data.txt, and answers
 * each method the app calls by computing from the request and that data. Plain files under
 * cbsmwwebservice/ (PDFs, pages) are served from the files/ folder beside the data file.
 *
 * Request: the form field strRequest = <VSTLREQUEST>...</VSTLREQUEST><VSTLCHECKSUM>sha512</VSTLCHECKSUM>.
 * Reply: an ASMX string whose text is <VSTLRESPONSE>...</VSTLRESPONSE><VSTLCHECKSUM>...</VSTLCHECKSUM>,
 * the checksum taken over the response upper-cased, as the app reads it.
 */
package bankservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BankService {

    /** One service method: computes the reply to a request from the bank. */
    public interface Method {
        Reply call(Request request, Bank bank);
    }

    private final Map<String, Method> methods = new HashMap<>();
    private final Bank bank;
    private final Path files;
    private HttpServer server;
    private volatile String changedMethod;
    private volatile UnaryOperator<String> change;

    public BankService(Path dataFile) throws IOException {
        bank = new Bank(dataFile);
        files = dataFile.toAbsolutePath().getParent().resolve("files");
        // Each class registers its screens' methods, each name once: a name that screens of several
        // classes call (getactiveacnolist, getcurrencylist, gettransactionlistforack,
        // gettransactionlistforview) is one method, registered by one class, that tells its callers'
        // requests apart and answers each with the class's method that serves it. So the order of
        // these lines does not matter.
        LoginMethods.register(methods);
        ChequeMethods.register(methods);
        TransactionMethods.register(methods);
        CredentialMethods.register(methods);
        ServiceMethods.register(methods);
        AccountMethods.register(methods);
        DepositLoanMethods.register(methods);
        MobileMoneyMethods.register(methods);
        TransferMethods.register(methods);
        PaymentMethods.register(methods);
        InterbankMethods.register(methods);
    }

    public Bank bank() {
        return bank;
    }

    /** Answers one request XML (with or without its checksum) as the ASMX reply body. */
    public String answer(String methodName, String requestXml) {
        Method method = methods.get(methodName.toLowerCase(Locale.ROOT));
        Request request = new Request(methodName, requestXml);
        Reply reply;
        if (method == null) {
            reply = Reply.error("99", "Method " + methodName + " is not served");
        } else if (!request.checksumValid()) {
            reply = Reply.error("98", "Request checksum mismatch");
        } else {
            synchronized (bank) {
                reply = method.call(request, bank);
            }
        }
        return reply.toAsmx();
    }

    /**
     * For tests: from now on the replies of that web method reach the app passed through change
     * (an error page, a reply changed on its way). Other methods are answered as before.
     */
    public void changeReplies(String methodName, UnaryOperator<String> change) {
        this.change = change;
        this.changedMethod = methodName;
    }

    /** Starts https on address:port with the keystore, or plain http where keystore is null. */
    public BankService start(String host, int port, String keystore, String password) throws Exception {
        InetSocketAddress address = new InetSocketAddress(host, port);
        if (keystore == null) {
            server = HttpServer.create(address, 50);
        } else {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int asmx = path.toLowerCase(Locale.ROOT).indexOf(".asmx/");
        byte[] body;
        String type;
        int status = 200;
        if (asmx > 0) {
            String methodName = path.substring(asmx + 6);
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String xml = formField(form, "strRequest");
            log(methodName + " <- " + xml);
            String reply = answer(methodName, xml);
            if (methodName.equalsIgnoreCase(changedMethod)) {
                reply = change.apply(reply);
            }
            log(methodName + " -> " + reply);
            body = reply.getBytes(StandardCharsets.UTF_8);
            type = "text/xml; charset=utf-8";
        } else {
            Path file = files.resolve(path.substring(path.lastIndexOf('/') + 1)).normalize();
            if (file.startsWith(files) && Files.isRegularFile(file)) {
                body = "HEAD".equals(exchange.getRequestMethod()) ? new byte[0] : Files.readAllBytes(file);
                type = file.toString().endsWith(".pdf") ? "application/pdf" : "text/html; charset=utf-8";
            } else {
                status = 404;
                body = "<html><head><title>Error</title></head><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static String sha512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void log(String line) {
        if (Boolean.getBoolean("bank.log")) {
            System.out.println("[bank] " + line);
        }
    }

    /**
     * Starts the service on https port 443 (or the port given), from the data file and keystore
     * named by -Dbank.data, -Dbank.keystore and -Dbank.keystore.password.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        BankService service = new BankService(Paths.get(System.getProperty("bank.data", "stubs/bank-service/bank-data.txt")));
        service.start("127.0.0.1", port, System.getProperty("bank.keystore"), System.getProperty("bank.keystore.password"));
        System.out.println("Bank service listening on 127.0.0.1:" + port);
    }
}
