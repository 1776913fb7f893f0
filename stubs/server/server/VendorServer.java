// Stand-in for the app maker's vendor server, written for tests and tries: its feature part over in-memory state.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The vendor server's API at the root of the base URL. Bodies are {"payload": cipher}, encrypted with DEC_2 or,
 * for some calls, SECRET; no token. Answers are JSON: writes answer {"status":200,...} or {"status":-1,"error":...}.
 * Its licence part always refuses and its billing part answers unpaid; neither is served yet.
 */
public class VendorServer {

    /** The vendor payload passphrase; equals ApiUtils.DEC_2 in the app. */
    static final String DEC_2 = "sas4manager2-vendor-payload";
    /** The subscriber payload passphrase, which some vendor calls use; equals ApiUtils.SECRET in the app. */
    static final String SECRET = "sas4manager2-subscriber-payload";

    /** A stored invoice. */
    public static class Invoice {
        public int id;
        public String licence, managerId, managerName, type, productDetails, userId, username, createdAt;
        public BigDecimal productPrice;
    }

    /** A stored inbox entry; views holds who has seen it. */
    public static class InboxEntry {
        public int id;
        public String code, sentTo, titleEn, titleAr, messageEn, messageAr, type, createdAt;
        public List<String> views = new ArrayList<>();
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final List<Invoice> invoices = new ArrayList<>();
    private final List<InboxEntry> inbox = new ArrayList<>();

    interface Handler {
        Reply handle(Call call);
    }

    record Route(String method, Pattern pattern, Handler handler) {
    }

    record Reply(int code, Object body) {
    }

    /** One request: the path's {parameters} and the decrypted payload. */
    record Call(List<String> params, JsonObject body) {

        /** A value as text (trimmed); null when missing or empty. */
        String str(String key) {
            JsonElement e = body.get(key);
            String s = e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
            return s == null || s.isEmpty() ? null : s;
        }

        BigDecimal decimal(String key) {
            try {
                String s = str(key);
                return s == null ? null : new BigDecimal(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    private VendorServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        // Feature part. Later: invoice lists and one invoice, inbox lists, deletes and views, messages with an image,
        // generating processes, series usage, printed-cards log, system actions; the licence part (refusing) and the
        // billing part (requests stored as waiting) go here too.
        route("POST", "invoice/insert", this::insertInvoice);
        route("POST", "inbox/notify", this::notifyInbox);
    }

    public static VendorServer start(int port) {
        try {
            VendorServer server = new VendorServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        VendorServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Vendor server stand-in at " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of the stored invoices, oldest first. */
    public synchronized List<Invoice> invoices() {
        return new ArrayList<>(invoices);
    }

    /** A copy of the stored inbox entries, oldest first. */
    public synchronized List<InboxEntry> inbox() {
        return new ArrayList<>(inbox);
    }

    /** Adds a route; {name} in the path matches one path segment. */
    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), handler));
    }

    // ---- plumbing ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            reply = new Reply(400, map("message", e.getMessage()));
        } catch (RuntimeException e) {
            reply = new Reply(500, map("message", e.toString()));
        }
        byte[] out = Store.GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.code(), out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path);
            if (!route.method().equals(exchange.getRequestMethod()) || !m.matches()) continue;
            List<String> params = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) params.add(m.group(i));
            JsonObject body = payload(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                return route.handler().handle(new Call(params, body));
            }
        }
        return new Reply(404, map());
    }

    /** The decrypted JSON of a {"payload": cipher} body, tried with DEC_2 then SECRET (empty when there is none). */
    private static JsonObject payload(String text) {
        if (text.isBlank()) return new JsonObject();
        JsonElement cipher = JsonParser.parseString(text).getAsJsonObject().get("payload");
        if (cipher == null || cipher.isJsonNull()) return new JsonObject();
        String plain;
        try {
            plain = Crypto.decrypt(cipher.getAsString(), DEC_2);
        } catch (IllegalArgumentException e) {
            plain = Crypto.decrypt(cipher.getAsString(), SECRET);
        }
        return JsonParser.parseString(plain).getAsJsonObject();
    }

    /** An ordered map from key, value pairs (values may be null). */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static Reply ok(Object... pairs) {
        return new Reply(200, map(pairs));
    }

    static Reply fail(String error) {
        return ok("status", -1, "error", error);
    }

    static String now() {
        return Store.now().format(Store.DATE);
    }

    // ---- feature part ----

    private Reply insertInvoice(Call c) {
        if (c.str("type") == null || c.str("licence") == null || c.str("user_id") == null) return fail("rsp_missing_data");
        Invoice i = new Invoice();
        i.id = Store.nextId(invoices, x -> x.id);
        i.licence = c.str("licence");
        i.managerId = c.str("manager_id");
        i.managerName = c.str("manager_name");
        i.type = c.str("type");
        i.productDetails = c.str("product_details");
        i.productPrice = c.decimal("product_price") == null ? BigDecimal.ZERO : c.decimal("product_price");
        i.userId = c.str("user_id");
        i.username = c.str("username");
        i.createdAt = now();
        invoices.add(i);
        return ok("status", 200, "row_id", i.id);
    }

    private Reply notifyInbox(Call c) {
        if (c.str("code") == null || c.str("sent_to") == null) return fail("rsp_missing_data");
        InboxEntry e = new InboxEntry();
        e.id = Store.nextId(inbox, x -> x.id);
        e.code = c.str("code");
        e.sentTo = c.str("sent_to");
        e.titleEn = c.str("title_en");
        e.titleAr = c.str("title_ar");
        e.messageEn = c.str("message_en");
        e.messageAr = c.str("message_ar");
        e.type = "action_on_user";
        e.createdAt = now();
        inbox.add(e);
        return ok("status", 200);
    }
}
