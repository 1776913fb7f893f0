// Stand-in for the app maker's vendor server, written for tests and tries: its feature part over in-memory state.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The vendor server's API at the root of the base URL. Bodies are {"payload": cipher}, encrypted with DEC_2 or,
 * for some calls, SECRET; no token. Answers are JSON: writes answer {"status":200,...} or {"status":-1,"error":...};
 * GET inbox/image/{id} answers a message's image. The inbox, the system actions, the saved generating processes and
 * the printed groups are seeded from vendor-seed.json (or the file named by the system property vendor.seed). Its
 * licence part (code data, automatic licence, register with its mail and licence checks, the licence server's
 * register, swap, logo) always refuses; its billing part stores licence payment requests, which stay waiting (never
 * activated), and refuses a second one for the same licence as already requested.
 */
public class VendorServer {

    /** The vendor payload passphrase; equals ApiUtils.DEC_2 in the app. */
    static final String DEC_2 = "sas4manager2-vendor-payload";
    /** The subscriber payload passphrase, which some vendor calls use; equals ApiUtils.SECRET in the app. */
    static final String SECRET = "sas4manager2-subscriber-payload";
    /** The passphrase of the register form's calls to the vendor (the app's literal "YOUR_PAYLOAD_KEY"). */
    static final String REGISTER_KEY = "YOUR_PAYLOAD_KEY";

    /** A stored invoice. */
    public static class Invoice {
        public int id;
        public String licence, managerId, managerName, type, productDetails, userId, username, createdAt;
        public BigDecimal productPrice;
    }

    /**
     * A stored inbox entry of the licence code: type "personal" (inbox/send: title, body, image bytes or null),
     * "action_on_user" (inbox/notify: the _en and _ar texts) or "for_data_usege"; sentTo a user id or "all".
     */
    public static class InboxEntry {
        public int id;
        public String code, sentTo, title, body, titleEn, titleAr, messageEn, messageAr, type, createdAt;
        public byte[] image;
        public List<InboxView> views = new ArrayList<>();
        Integer daysAgo; // seed only: sets createdAt relative to the time of loading
    }

    /** A subscriber who has seen an inbox entry. */
    public static class InboxView {
        public String userId, username, viewedAt;
        Integer hoursAgo; // seed only: sets viewedAt relative to the time of loading
    }

    /**
     * A system action of a licence: what its subscriber server reported (event, description, the user or manager
     * concerned) and when.
     */
    public static class SystemAction {
        public int id;
        public String licence, event, description, username, createdAt;
        Integer daysAgo; // seed only: sets createdAt relative to the time of loading
    }

    /** The seed file's content. */
    private static class Seed {
        List<InboxEntry> inbox = new ArrayList<>();
        List<SystemAction> systemActions = new ArrayList<>();
        List<Process> processes = new ArrayList<>();
        List<PrintedGroup> printedGroups = new ArrayList<>();
    }

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final List<Invoice> invoices = new ArrayList<>();
    private final List<InboxEntry> inbox = new ArrayList<>();
    private final List<SystemAction> systemActions = new ArrayList<>();
    private final int seededTop; // the highest seeded inbox id
    private int inboxTop; // the highest inbox id given, so that a deleted entry's id is not given again

    interface Handler {
        Reply handle(Call call);
    }

    record Route(String method, Pattern pattern, Handler handler) {
    }

    record Reply(int code, Object body) {
    }

    /** One request: the path's {parameters}, the decrypted payload and the base URL it came to (from its Host). */
    record Call(List<String> params, JsonObject body, String base) {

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
        Seed seed = seed();
        inbox.addAll(seed.inbox);
        systemActions.addAll(seed.systemActions);
        processes.addAll(seed.processes);
        printedGroups.addAll(seed.printedGroups);
        seededTop = inboxTop = inbox.stream().mapToInt(e -> e.id).max().orElse(0);
        // Feature part.
        route("POST", "invoice/insert", this::insertInvoice);
        route("POST", "inbox/notify", this::notifyInbox);
        route("POST", "inbox/send", this::sendInbox);
        route("GET", "inbox/image/{id}", this::inboxImage);
        route("POST", "inbox/list/personal", c -> listInbox(c, "personal"));
        route("POST", "inbox/list/action_on_user", c -> listInbox(c, "action_on_user"));
        route("POST", "inbox/list/for_data_usege", c -> listInbox(c, "for_data_usege"));
        route("POST", "inbox/get", this::getInbox);
        route("POST", "inbox/delete", this::deleteInbox);
        route("POST", "inbox/clear", this::clearInbox);
        route("POST", "system_actions", this::listSystemActions);
        // Licence part: always refuses.
        route("POST", "licence/code", c -> refuseLicence("licence/code"));
        route("POST", "licence/auto", c -> refuseLicence("licence/auto"));
        route("POST", "register/check_mail", c -> refuseRegister("register/check_mail"));
        route("POST", "register/check_licence", c -> refuseRegister("register/check_licence"));
        route("POST", "register", c -> refuseRegister("register"));
        route("POST", "register/licence_server", c -> refuseRegister("register/licence_server"));
        route("POST", "licence/swap", this::refuseSwap);
        // Billing part: licence payment requests, stored as waiting.
        route("POST", "licence_requests/request", this::requestActivation);
        route("GET", "licence_requests/can_request/{licence}", this::canRequestActivation);
        route("GET", "licence_requests/image/{id}", this::licenceRequestImage);
        route("GET", "licence_requests/{id}", this::licenceRequest);
        route("POST", "generating_process/list", this::listProcesses);
        route("POST", "generating_process/insert", this::insertProcess);
        route("POST", "generating_process/delete", this::deleteProcess);
        route("POST", "generating_process/rename", this::renameProcess);
        route("GET", "licence/logo/{licence}", c -> refuseLicence("licence/logo"));
        route("POST", "series/usage", this::seriesUsage);
        route("POST", "printed_groups/list", this::listPrintedGroups);
        route("POST", "printed_groups/insert", this::insertPrintedGroup);
        route("POST", "invoices/list", this::listInvoices);
        route("GET", "invoice/{id}", this::invoice);
    }

    /** The seed, with its relative dates made absolute. */
    private static Seed seed() throws IOException {
        String file = System.getProperty("vendor.seed");
        InputStream resource = file == null ? VendorServer.class.getResourceAsStream("/vendor-seed.json") : null;
        if (file == null && resource == null) throw new IllegalStateException("no vendor-seed.json on the class path");
        try (Reader in = file != null ? Files.newBufferedReader(Path.of(file))
                : new InputStreamReader(resource, StandardCharsets.UTF_8)) {
            Seed seed = Store.GSON.fromJson(in, Seed.class);
            LocalDateTime now = Store.now();
            for (InboxEntry e : seed.inbox) {
                if (e.daysAgo != null || e.createdAt == null)
                    e.createdAt = now.minusDays(e.daysAgo == null ? 0 : e.daysAgo).format(Store.DATE);
                for (InboxView v : e.views) {
                    if (v.hoursAgo != null) v.viewedAt = now.minusHours(v.hoursAgo).format(Store.DATE);
                }
            }
            for (SystemAction a : seed.systemActions) {
                if (a.daysAgo != null || a.createdAt == null)
                    a.createdAt = now.minusDays(a.daysAgo == null ? 0 : a.daysAgo).format(Store.DATE);
            }
            return seed;
        }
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

    /** A copy of the inbox entries stored since the start (the seeded ones left out), oldest first. */
    public synchronized List<InboxEntry> inbox() {
        return new ArrayList<>(inbox.stream().filter(e -> e.id > seededTop).toList());
    }

    /** A copy of every stored inbox entry of that type ("all": of any type), seeded or not, oldest first. */
    public synchronized List<InboxEntry> inboxOfType(String type) {
        return new ArrayList<>(inbox.stream().filter(e -> type.equals("all") || type.equals(e.type)).toList());
    }

    /** The inbox entry with that id, seeded or not, or null. */
    public synchronized InboxEntry inboxEntry(int id) {
        return entry(String.valueOf(id));
    }

    /** Records that the user has seen the inbox entry with that id, now. */
    public synchronized void addView(int id, String userId, String username) {
        InboxView v = new InboxView();
        v.userId = userId;
        v.username = username;
        v.viewedAt = now();
        inboxEntry(id).views.add(v);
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
        byte[] out = reply.body() instanceof byte[] bytes ? bytes
                : Store.GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        boolean image = reply.body() instanceof byte[];
        exchange.getResponseHeaders().set("Content-Type", image ? imageType(out) : "application/json");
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
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + "/";
            synchronized (this) {
                return route.handler().handle(new Call(params, body, base));
            }
        }
        return new Reply(404, map());
    }

    /**
     * The decrypted JSON of a {"payload": cipher} body, tried with DEC_2, SECRET, then REGISTER_KEY (the first that
     * gives a JSON object wins; empty when there is no payload).
     */
    private static JsonObject payload(String text) {
        if (text.isBlank()) return new JsonObject();
        JsonElement cipher = JsonParser.parseString(text).getAsJsonObject().get("payload");
        if (cipher == null || cipher.isJsonNull()) return new JsonObject();
        for (String key : new String[]{DEC_2, SECRET, REGISTER_KEY}) {
            try {
                JsonElement plain = JsonParser.parseString(Crypto.decrypt(cipher.getAsString(), key));
                if (plain.isJsonObject()) return plain.getAsJsonObject();
            } catch (IllegalArgumentException | JsonParseException e) {
                // not this passphrase
            }
        }
        throw new IllegalArgumentException("cannot decrypt the payload");
    }

    /** An image's Content-Type by its first bytes: PNG or else JPEG. */
    static String imageType(byte[] image) {
        return image.length > 3 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G'
                ? "image/png" : "image/jpeg";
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

    /** A new inbox entry, stored. */
    private InboxEntry addEntry(String code, String sentTo, String type) {
        InboxEntry e = new InboxEntry();
        e.id = ++inboxTop;
        e.code = code;
        e.sentTo = sentTo;
        e.type = type;
        e.createdAt = now();
        inbox.add(e);
        return e;
    }

    /** The inbox entry with that id (as text), or null. */
    private InboxEntry entry(String id) {
        return inbox.stream().filter(e -> String.valueOf(e.id).equals(id)).findFirst().orElse(null);
    }

    private static String title(InboxEntry e) {
        return e.title != null ? e.title : e.titleEn;
    }

    private static String body(InboxEntry e) {
        return e.body != null ? e.body : e.messageEn;
    }

    private Reply notifyInbox(Call c) {
        if (c.str("code") == null || c.str("sent_to") == null) return fail("rsp_missing_data");
        InboxEntry e = addEntry(c.str("code"), c.str("sent_to"), "action_on_user");
        e.titleEn = c.str("title_en");
        e.titleAr = c.str("title_ar");
        e.messageEn = c.str("message_en");
        e.messageAr = c.str("message_ar");
        return ok("status", 200);
    }

    /** A manager's message; the image (Base64, line breaks allowed) is kept as bytes. */
    private Reply sendInbox(Call c) {
        if (c.str("title") == null || c.str("body") == null) return fail("rsp_missing_data");
        String image = c.str("image");
        InboxEntry e = addEntry(c.str("code"), c.str("sent_to") == null ? "all" : c.str("sent_to"), "personal");
        e.title = c.str("title");
        e.body = c.str("body");
        e.image = image == null ? null : Base64.getMimeDecoder().decode(image);
        return ok("status", 200, "row_id", e.id);
    }

    private Reply inboxImage(Call c) {
        InboxEntry e = entry(c.params().get(0));
        return e == null || e.image == null ? new Reply(404, map()) : new Reply(200, e.image);
    }

    /** The licence's entries of that type, newest first. */
    private Reply listInbox(Call c, String type) {
        String code = c.str("code");
        return ok("status", 200, "data", inbox.stream()
                .filter(e -> type.equals(e.type) && e.code != null && e.code.equals(code))
                .sorted(Comparator.comparing((InboxEntry e) -> e.createdAt).thenComparingInt(e -> e.id).reversed())
                .map(e -> map("id", e.id, "title", title(e), "body", body(e), "sent_to", e.sentTo,
                        "date_updated", e.createdAt, "views_count", e.views.size()))
                .toList());
    }

    private Reply getInbox(Call c) {
        InboxEntry e = entry(c.str("inbox_id"));
        if (e == null) return fail("rsp_not_found");
        return ok("status", 200, "data", map("title", title(e), "body", body(e), "date_updated", e.createdAt,
                "sent_to", e.sentTo, "image", e.image == null ? null : c.base() + "inbox/image/" + e.id,
                "views", e.views.stream()
                        .map(v -> map("user_id", v.userId, "username", v.username, "viewed_at", v.viewedAt)).toList()));
    }

    private Reply deleteInbox(Call c) {
        InboxEntry e = entry(c.str("id"));
        if (e == null) return fail("rsp_not_found");
        inbox.remove(e);
        return ok("status", 200);
    }

    /** Deletes the licence's entries of that type (of every type for "all"). */
    private Reply clearInbox(Call c) {
        String code = c.str("code"), type = c.str("type");
        if (code == null || type == null) return fail("rsp_missing_data");
        inbox.removeIf(e -> code.equals(e.code) && (type.equals("all") || type.equals(e.type)));
        return ok("status", 200);
    }

    // ---- system actions ----

    /**
     * A page ({page}, {count}: 10 when missing) of the licence's system actions, newest first, searched over event,
     * description and username.
     */
    private Reply listSystemActions(Call c) {
        String licence = c.str("licence"), search = c.str("search") == null ? "" : c.str("search").toLowerCase();
        BigDecimal p = c.decimal("page"), n = c.decimal("count");
        int page = p == null ? 1 : Math.max(1, p.intValue()), count = n == null || n.intValue() < 1 ? 10 : n.intValue();
        List<SystemAction> found = systemActions.stream()
                .filter(a -> a.licence != null && a.licence.equals(licence))
                .filter(a -> search.isEmpty() || java.util.stream.Stream.of(a.event, a.description, a.username)
                        .anyMatch(t -> t != null && t.toLowerCase().contains(search)))
                .sorted(Comparator.comparing((SystemAction a) -> a.createdAt).thenComparingInt(a -> a.id).reversed())
                .toList();
        int total = found.size(), from = Math.min((page - 1) * count, total), to = Math.min(from + count, total);
        return ok("actions", map("current_page", page, "last_page", Math.max(1, (total + count - 1) / count),
                "per_page", count, "total", total, "data", found.subList(from, to).stream()
                        .map(a -> map("id", a.id, "event", a.event, "description", a.description, "username", a.username,
                                "created_at", a.createdAt)).toList()));
    }

    // ---- licence part: always refuses ----

    /** What the licence part answers: it grants no licence, whatever it is asked. */
    public static final String LICENCE_REFUSED = "This licence server grants no licences.";

    /** The licence calls refused so far (their paths), oldest first. */
    private final List<String> refused = new ArrayList<>();

    /** A copy of the paths of the licence calls refused so far, oldest first. */
    public synchronized List<String> refusals() {
        return new ArrayList<>(refused);
    }

    /** Code data, the automatic licence and the logo: 403, no data. */
    private Reply refuseLicence(String path) {
        refused.add(path);
        return new Reply(403, map("status", -1, "message", LICENCE_REFUSED));
    }

    /** Register and its mail and licence checks: status -1 with the message. */
    private Reply refuseRegister(String path) {
        refused.add(path);
        return ok("status", -1, "message", LICENCE_REFUSED);
    }

    /** Swap: status -3, the old licence is not bound to that hardware id (no licence is bound to any here). */
    private Reply refuseSwap(Call c) {
        refused.add("licence/swap");
        return ok("status", -3, "message", LICENCE_REFUSED);
    }

    // ---- billing part: licence payment requests ----

    /** A licence payment request. It stays waiting (done 0, accepted 0): this stand-in never answers it. */
    public static class LicenceRequest {
        public int id, done, accepted;
        public String licence, name, sentFrom, contactNumber, moneyAmount, usersAmount, type, comment, rejectReason,
                createdAt;
        public byte[] image;
    }

    private final List<LicenceRequest> licenceRequests = new ArrayList<>();

    /** A copy of the stored licence payment requests, oldest first. */
    public synchronized List<LicenceRequest> licenceRequests() {
        return new ArrayList<>(licenceRequests);
    }

    /** The licence's waiting request, or null. */
    private LicenceRequest waitingRequest(String licence) {
        return licenceRequests.stream().filter(r -> r.licence.equals(licence) && r.done == 0).findFirst().orElse(null);
    }

    /** Stores a payment request (the image: Base64, line breaks allowed); -2 when the licence has one waiting. */
    private Reply requestActivation(Call c) {
        String licence = c.str("licence");
        if (licence == null || c.str("name") == null || c.str("money_amount") == null) return fail("rsp_missing_data");
        if (waitingRequest(licence) != null) return ok("status", -2, "message", "rsp_already_requested");
        LicenceRequest r = new LicenceRequest();
        r.id = Store.nextId(licenceRequests, x -> x.id);
        r.licence = licence;
        r.name = c.str("name");
        r.sentFrom = c.str("sent_from");
        r.contactNumber = c.str("contact_number");
        r.moneyAmount = c.str("money_amount");
        r.usersAmount = c.str("users_amount");
        r.type = c.str("type");
        r.comment = c.str("comment");
        r.image = c.str("image") == null ? null : Base64.getMimeDecoder().decode(c.str("image"));
        r.createdAt = now();
        licenceRequests.add(r);
        return ok("status", 200, "row_id", r.id);
    }

    /** Status -1 with the waiting request's id when the licence has one, else 200. */
    private Reply canRequestActivation(Call c) {
        LicenceRequest r = waitingRequest(c.params().get(0));
        return r == null ? ok("status", 200) : ok("status", -1, "data", map("id", r.id));
    }

    private LicenceRequest licenceRequest(String id) {
        return licenceRequests.stream().filter(r -> String.valueOf(r.id).equals(id)).findFirst().orElse(null);
    }

    private Reply licenceRequest(Call c) {
        LicenceRequest r = licenceRequest(c.params().get(0));
        if (r == null) return new Reply(404, map());
        return ok("status", 200, "data", map("id", r.id, "licence", r.licence, "name", r.name, "sent_from", r.sentFrom,
                "contact_number", r.contactNumber, "money_amount", r.moneyAmount, "users_amount", r.usersAmount,
                "type", r.type, "comment", r.comment, "image", r.image == null ? null : c.base() + "licence_requests/image/" + r.id,
                "done", r.done, "accepted", r.accepted, "reject_reason", r.rejectReason, "created_at", r.createdAt));
    }

    private Reply licenceRequestImage(Call c) {
        LicenceRequest r = licenceRequest(c.params().get(0));
        return r == null || r.image == null ? new Reply(404, map()) : new Reply(200, r.image);
    }

    // ---- saved card-generating processes ----

    /**
     * A manager's saved card-generating process: payload is the encrypted generate request (as the app sent it to the
     * subscriber server), sent again when the process runs; seeded from vendor-seed.json's processes.
     */
    public static class Process {
        public int id;
        public String licence, managerId, name, payload, createdAt;
    }

    private final List<Process> processes = new ArrayList<>();

    /** A copy of the stored processes, oldest first. */
    public synchronized List<Process> processes() {
        return new ArrayList<>(processes);
    }

    private Process process(String id) {
        return processes.stream().filter(p -> String.valueOf(p.id).equals(id)).findFirst().orElse(null);
    }

    /**
     * A page (page, count: 10 when missing; the query's page is not read) of the processes of the licence and
     * manager_id, searched by name, newest first, as "operations".
     */
    private Reply listProcesses(Call c) {
        String search = c.str("search") == null ? "" : c.str("search").toLowerCase();
        List<Process> found = processes.stream().filter(p -> p.licence.equals(c.str("licence"))
                        && p.managerId.equals(c.str("manager_id")) && p.name.toLowerCase().contains(search))
                .sorted(Comparator.comparingInt((Process p) -> p.id).reversed()).toList();
        int page = Math.max(1, c.decimal("page") == null ? 1 : c.decimal("page").intValue());
        int count = c.decimal("count") == null || c.decimal("count").intValue() <= 0 ? 10 : c.decimal("count").intValue();
        int total = found.size(), from = Math.min((page - 1) * count, total), to = Math.min(from + count, total);
        return ok("status", 200, "operations", map("current_page", page, "last_page", Math.max(1, (total + count - 1) / count),
                "per_page", count, "total", total, "data", found.subList(from, to).stream().map(p -> map("id", p.id,
                        "name", p.name, "payload", p.payload, "created_at", p.createdAt)).toList()));
    }

    private Reply insertProcess(Call c) {
        if (c.str("name") == null || c.str("payload") == null || c.str("licence") == null || c.str("manager_id") == null) {
            return fail("rsp_missing_data");
        }
        Process p = new Process();
        p.id = Store.nextId(processes, x -> x.id);
        p.licence = c.str("licence");
        p.managerId = c.str("manager_id");
        p.name = c.str("name");
        p.payload = c.str("payload");
        p.createdAt = now();
        processes.add(p);
        return ok("status", 200, "row_id", p.id);
    }

    private Reply deleteProcess(Call c) {
        Process p = process(c.str("id"));
        if (p == null) return fail("rsp_not_found");
        processes.remove(p);
        return ok("status", 200);
    }

    private Reply renameProcess(Call c) {
        Process p = process(c.str("id"));
        if (p == null) return fail("rsp_not_found");
        if (c.str("new_name") == null) return fail("rsp_missing_data");
        p.name = c.str("new_name");
        return ok("status", 200);
    }

    // ---- printed cards: the groups of cards taken for printing, and how many of each series were taken ----

    /** A group of cards of a series taken for printing: their pins (usernames for prepaid user cards, type 1). */
    public static class PrintedGroup {
        public int id, type;
        public String licence, managerId, series, value, createdAt;
        public List<String> pin = new ArrayList<>();
    }

    private final List<PrintedGroup> printedGroups = new ArrayList<>();

    /** A copy of the stored printed groups, oldest first. */
    public synchronized List<PrintedGroup> printedGroups() {
        return new ArrayList<>(printedGroups);
    }

    /** For each series of arr_series: how many of its cards the licence's groups took ("used"). */
    private Reply seriesUsage(Call c) {
        JsonElement asked = c.body().get("arr_series");
        List<Map<String, Object>> data = new ArrayList<>();
        if (asked != null && asked.isJsonArray()) {
            for (JsonElement e : asked.getAsJsonArray()) {
                String series = e.getAsString();
                data.add(map("series", series, "used", printedGroups.stream()
                        .filter(g -> g.licence.equals(c.str("licence")) && g.series.equals(series))
                        .mapToInt(g -> g.pin.size()).sum()));
            }
        }
        return ok("status", 200, "data", data);
    }

    /**
     * A page (page, count: 10 when missing; the query's page is not read) of the groups of the licence and manager_id,
     * newest first, searched over series, value and pins, as "groups".
     */
    private Reply listPrintedGroups(Call c) {
        String search = c.str("search") == null ? "" : c.str("search").toLowerCase();
        List<PrintedGroup> found = printedGroups.stream().filter(g -> g.licence.equals(c.str("licence"))
                        && g.managerId.equals(c.str("manager_id")) && (search.isEmpty() || g.series.contains(search)
                        || g.value.contains(search) || g.pin.stream().anyMatch(p -> p.contains(search))))
                .sorted(Comparator.comparingInt((PrintedGroup g) -> g.id).reversed()).toList();
        int page = Math.max(1, c.decimal("page") == null ? 1 : c.decimal("page").intValue());
        int count = c.decimal("count") == null || c.decimal("count").intValue() <= 0 ? 10 : c.decimal("count").intValue();
        int total = found.size(), from = Math.min((page - 1) * count, total), to = Math.min(from + count, total);
        return ok("status", 200, "groups", map("current_page", page, "last_page", Math.max(1, (total + count - 1) / count),
                "per_page", count, "total", total, "data", found.subList(from, to).stream().map(g -> map("id", g.id,
                        "series", g.series, "value", g.value, "type", g.type, "pin", g.pin, "pin_count", g.pin.size(),
                        "created_at", g.createdAt)).toList()));
    }

    /** Stores a group: licence, manager_id, series, value, type (0 pins, 1 prepaid user cards), pin (a list). */
    private Reply insertPrintedGroup(Call c) {
        JsonElement pins = c.body().get("pin");
        if (c.str("licence") == null || c.str("manager_id") == null || c.str("series") == null || pins == null
                || !pins.isJsonArray() || pins.getAsJsonArray().isEmpty()) {
            return fail("rsp_missing_data");
        }
        PrintedGroup g = new PrintedGroup();
        g.id = Store.nextId(printedGroups, x -> x.id);
        g.licence = c.str("licence");
        g.managerId = c.str("manager_id");
        g.series = c.str("series");
        g.value = c.str("value");
        g.type = c.decimal("type") == null ? 0 : c.decimal("type").intValue();
        for (JsonElement e : pins.getAsJsonArray()) g.pin.add(e.getAsString());
        g.createdAt = now();
        printedGroups.add(g);
        return ok("status", 200, "row_id", g.id);
    }

    // ---- stored invoices: the list and one ----

    /**
     * A page (page, count: 10 when missing; the query's page is not read) of the invoices of the licence and
     * manager_id, newest first, searched over the number, username, action and product, as "invoices".
     */
    private Reply listInvoices(Call c) {
        String search = c.str("search") == null ? "" : c.str("search").toLowerCase();
        List<Invoice> found = invoices.stream().filter(i -> i.licence.equals(c.str("licence"))
                        && String.valueOf(i.managerId).equals(c.str("manager_id"))
                        && (search.isEmpty() || java.util.stream.Stream.of(String.valueOf(i.id), i.username, i.type, i.productDetails)
                        .anyMatch(t -> t != null && t.toLowerCase().contains(search))))
                .sorted(Comparator.comparingInt((Invoice i) -> i.id).reversed()).toList();
        int page = Math.max(1, c.decimal("page") == null ? 1 : c.decimal("page").intValue());
        int count = c.decimal("count") == null || c.decimal("count").intValue() <= 0 ? 10 : c.decimal("count").intValue();
        int total = found.size(), from = Math.min((page - 1) * count, total), to = Math.min(from + count, total);
        return ok("invoices", map("current_page", page, "last_page", Math.max(1, (total + count - 1) / count),
                "per_page", count, "total", total, "data", found.subList(from, to).stream().map(i -> map("id", i.id,
                        "username", i.username, "action", i.type, "product_details", i.productDetails,
                        "product_price", SubscriberServer.plain(i.productPrice), "created_at", i.createdAt)).toList()));
    }

    /** One invoice by its number; 404 when there is none. */
    private Reply invoice(Call c) {
        Invoice i = invoices.stream().filter(x -> String.valueOf(x.id).equals(c.params().get(0))).findFirst().orElse(null);
        if (i == null) return new Reply(404, map());
        return ok("status", 200, "data", map("id", i.id, "created_at", i.createdAt, "manager_name", i.managerName,
                "action", i.type, "product_details", i.productDetails, "product_price", SubscriberServer.plain(i.productPrice),
                "username", i.username, "user_id", i.userId));
    }
}
