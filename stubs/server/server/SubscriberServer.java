// Stand-in for the ISP's subscriber server, written for tests and tries: the HTTP API over the in-memory Store.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The subscriber server's API under /admin/api/index.php/api/: login issues tokens, every other call needs
 * "Authorization: Bearer token" (else 401), but a prepared backup's download, whose random name stands for the token.
 * Bodies are {"payload": cipher}; answers are JSON (a backup download: the file).
 */
public class SubscriberServer {

    /** The payload passphrase; equals ApiUtils.SECRET in the app. */
    static final String SECRET = "sas4manager2-subscriber-payload";
    static final String API = "/admin/api/index.php/api/";

    private final HttpServer http;
    private final Store store;
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();

    interface Handler {
        Reply handle(Call call);
    }

    record Route(String method, Pattern pattern, boolean open, Handler handler) {
    }

    record Reply(int code, Object body) {
    }

    /** One request: the calling manager (null for login), the path's {parameters}, the decrypted payload and the caller's IP. */
    record Call(Store.Manager manager, List<String> params, JsonObject body, String ip) {

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        BigDecimal decimal(String key) {
            try {
                String s = str(key);
                return s == null ? null : new BigDecimal(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** A whole number sent as a number or a string; -1 when missing or not a number. */
        int integer(String key) {
            BigDecimal d = decimal(key);
            return d == null ? -1 : d.intValue();
        }

        /** The key's text when the body has the key, else the old value. */
        String str(String key, String old) {
            return body.has(key) ? str(key) : old;
        }

        /** true, "true" or a number other than 0. */
        boolean flag(String key) {
            return "true".equalsIgnoreCase(str(key)) || decimal(key) != null && decimal(key).signum() != 0;
        }

        int paramInt(int i) {
            try {
                return Integer.parseInt(params.get(i));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    private SubscriberServer(int port) throws IOException {
        store = Store.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        route("POST", "login", true, this::login);
        route("GET", "auth", false, this::auth);
        route("GET", "user/mac/{id}", false, this::macs);
        route("POST", "user/mac", false, this::addMac);
        route("DELETE", "user/mac/{id}", false, this::deleteMac);
        route("GET", "user/refund/{id}", false, this::refundData);
        route("POST", "user/refund", false, this::refund);
        route("GET", "user/debt/{id}", false, this::debtData);
        route("POST", "user/debt", false, this::payDebt);
        route("POST", "user/sessions/{id}", false, this::sessions);
        route("POST", "user/addon/cancel", false, this::cancelAddon);
        route("PUT", "user/username/{id}", false, this::rename);
        route("GET", "user/overview/{id}", false, this::trafficOverview);
        route("POST", "user/traffic", false, this::addTraffic);
        route("GET", "user/usage/{id}", false, this::usage);
        route("POST", "user/history/{id}", false, this::history);
        route("GET", "user/{id}", false, this::userData);
        route("POST", "user", false, this::addUser);
        route("PUT", "user/{id}", false, this::editUser);
        route("DELETE", "user/{id}", false, this::deleteUser);
        route("POST", "user/profile", false, this::changeProfile);
        route("GET", "user/activate/{id}", false, this::activateData);
        route("POST", "user/activate", false, this::activate);
        route("GET", "user/extension/overview/{id}", false, this::extensionOverview);
        route("POST", "user/extend", false, this::extend);
        route("POST", "user/addon", false, this::buyAddon);
        route("POST", "user/deposit", false, c -> userTransfer(c, true));
        route("POST", "user/withdraw", false, c -> userTransfer(c, false));
        route("POST", "users/list", false, this::usersList);
        route("POST", "users/online", false, this::onlineList);
        route("DELETE", "session/{id}", false, this::disconnect);
        route("POST", "session/{id}/lock_mac", false, this::lockMac);
        route("GET", "groups", false, this::groups);
        route("POST", "log/system", false, c -> logPage(c, store.logs, true));
        route("GET", "profiles/{type}", false, this::profiles);
        route("GET", "profile/{id}", false, this::profileData);
        route("GET", "profile/{id}/extensions", false, this::extensions);
        route("GET", "addons", false, this::addonCatalog);
        route("GET", "managers", false, this::managers);
        route("GET", "manager/overview/{id}", false, this::managerOverview);
        route("POST", "manager/deposit", false, c -> managerTransfer(c, true));
        route("POST", "manager/withdraw", false, c -> managerTransfer(c, false));
        route("POST", "report/traffic", false, this::systemTraffic);
        route("GET", "payment/gateways", false, this::gateways);
        route("POST", "payment/self_charge", false, this::selfCharge);
        route("GET", "settings/advanced", false, this::advanced);
        route("PUT", "settings/advanced", false, this::changeAdvanced);
        route("GET", "backup", false, this::backups);
        route("GET", "backup/prepare/{id}", false, this::prepareBackup);
        route("GET", "backup/download/{real}/{name}", true, this::downloadBackup);
        route("POST", "backup", false, this::createBackup);
        route("POST", "managers/list", false, this::managersList);
        route("GET", "manager/{id}", false, this::managerData);
        route("POST", "manager", false, this::addManager);
        route("PUT", "manager/username/{id}", false, this::renameManager);
        route("PUT", "manager/{id}", false, this::editManager);
        route("DELETE", "manager/{id}", false, this::deleteManager);
        route("GET", "acl", false, c -> ok("data", store.aclGroups.stream().map(g -> map("id", g.id, "name", g.name)).toList()));
        route("GET", "sites", false, c -> ok("data", store.sites.stream().map(x -> map("id", x.id, "name", x.name, "status", x.status)).toList()));
        route("POST", "log/activations", false, this::activationsLog);
        route("POST", "series/{id}/cards", false, this::seriesCards);
        route("POST", "card/check", false, this::checkCard);
        route("POST", "series", false, this::generateCards);
        route("GET", "licence", false, c -> ok("status", 200, "data", map("id", store.licence().id,
                "mu", store.licence().mu, "exp", store.licence().exp)));
        route("GET", "dashboard/users", false, this::dashboardUsers);
        route("GET", "dashboard/health", false, this::dashboardHealth);
        route("GET", "dashboard/finance", false, this::dashboardFinance);
        route("POST", "series/list", false, this::seriesList);
        route("GET", "speed/profiles", false, this::profileSpeeds);
        route("POST", "speed/multipliers", false, this::applyMultipliers);
    }

    public static SubscriberServer start(int port) {
        try {
            SubscriberServer server = new SubscriberServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        SubscriberServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Subscriber server stand-in at " + server.baseUrl());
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

    public Store store() {
        return store;
    }

    /** Forgets every issued token: the next calls answer 401 until a new login. */
    public void revokeTokens() {
        tokens.clear();
    }

    /** Adds a route; {name} in the path matches one path segment. */
    private void route(String method, String path, boolean open, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), open, handler));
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
        byte[] out = reply.body() instanceof byte[] file ? file : Store.GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.body() instanceof byte[] ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(reply.code(), out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(API)) return notFound();
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path.substring(API.length()));
            if (!route.method().equals(exchange.getRequestMethod()) || !m.matches()) continue;
            Store.Manager manager = null;
            if (!route.open()) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                Integer id = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
                manager = id == null ? null : store.manager(id);
                if (manager == null) return new Reply(401, map());
            }
            List<String> params = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) params.add(m.group(i));
            JsonObject body = payload(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (store) {
                return route.handler().handle(new Call(manager, params, body, exchange.getRemoteAddress().getAddress().getHostAddress()));
            }
        }
        return notFound();
    }

    /** The decrypted JSON of a {"payload": cipher} body (an empty object when there is no body). */
    private static JsonObject payload(String text) {
        if (text.isBlank()) return new JsonObject();
        JsonElement cipher = JsonParser.parseString(text).getAsJsonObject().get("payload");
        if (cipher == null || cipher.isJsonNull()) return new JsonObject();
        return JsonParser.parseString(Crypto.decrypt(cipher.getAsString(), SECRET)).getAsJsonObject();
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

    static Reply done() {
        return ok("status", 200);
    }

    static Reply fail(String error) {
        return ok("status", -1, "error", error);
    }

    /** A refusal with a message instead of an error code. */
    static Reply refuse(String message) {
        return ok("status", -1, "message", message);
    }

    static Reply notFound() {
        return new Reply(404, map());
    }

    /** An amount in plain form without trailing zeros: "1500", "33.33". */
    static String plain(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    /** An amount as a JSON number in plain form. */
    static BigDecimal number(BigDecimal amount) {
        return new BigDecimal(plain(amount));
    }

    static boolean current(Store.User user) {
        return user.expiration != null && LocalDateTime.parse(user.expiration, Store.DATE).isAfter(Store.now());
    }

    // ---- endpoints ----

    private Reply login(Call c) {
        Store.Manager m = store.manager(c.str("username"));
        if (m == null || !m.password.equals(c.str("password")) || m.enabled == 0) return new Reply(403, map("message", "rsp_invalid_login"));
        if (m.otp != null && !m.otp.isEmpty()) {
            String otp = c.str("otp");
            if (otp == null || otp.isEmpty()) return ok("status", -10);
            if (!otp.equals(m.otp)) return ok("status", -11);
        }
        byte[] random = new byte[24];
        new SecureRandom().nextBytes(random);
        String token = HexFormat.of().formatHex(random);
        tokens.put(token, m.id);
        store.log("login", m, null, null, c.ip());
        return ok("status", 200, "token", token);
    }

    private Reply auth(Call c) {
        Store.Manager m = c.manager();
        return ok("status", 200, "client", map("id", m.id, "username", m.username, "firstname", m.firstname,
                "lastname", m.lastname, "balance", plain(m.balance), "parent_id", m.parentId, "permissions", m.permissions));
    }

    private Reply macs(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        return ok("data", store.macs.stream().filter(m -> m.userId == user.id)
                .map(m -> map("id", m.id, "user_id", m.userId, "mac", m.mac)).toList());
    }

    private Reply addMac(Call c) {
        Store.User user = store.user(c.integer("user_id"));
        String mac = c.str("mac") == null ? "" : c.str("mac").trim();
        if (user == null) return fail("rsp_user_not_found");
        if (mac.isEmpty()) return fail("rsp_empty_mac");
        Store.Mac row = new Store.Mac();
        row.id = Store.nextId(store.macs, m -> m.id);
        row.userId = user.id;
        row.mac = mac;
        store.macs.add(row);
        store.log("add_mac", c.manager(), user, mac, c.ip());
        return done();
    }

    private Reply deleteMac(Call c) {
        Store.Mac mac = store.macs.stream().filter(m -> m.id == c.paramInt(0)).findFirst().orElse(null);
        if (mac == null) return notFound();
        store.macs.remove(mac);
        store.log("delete_mac", c.manager(), store.user(mac.userId), mac.mac, c.ip());
        return done();
    }

    /** What refunding the user's latest activation gives back: price * remaining days / profile duration. */
    private BigDecimal refundAmount(Store.User user, Store.Activation activation) {
        Store.Profile profile = store.profile(activation.profileId);
        if (profile == null || profile.duration <= 0) return BigDecimal.ZERO;
        return number(activation.price.multiply(BigDecimal.valueOf(remainingDays(user)))
                .divide(BigDecimal.valueOf(profile.duration), 2, RoundingMode.HALF_UP));
    }

    /** Whole calendar days from today to the expiration date. */
    private static long remainingDays(Store.User user) {
        return ChronoUnit.DAYS.between(Store.now().toLocalDate(), LocalDateTime.parse(user.expiration, Store.DATE).toLocalDate());
    }

    private Reply refundData(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        Store.Activation activation = store.lastActivation(user.id);
        if (!current(user) || activation == null) return ok("data", null);
        Store.Profile profile = store.profile(activation.profileId);
        return ok("data", map("username", user.username, "profile_name", profile == null ? "" : profile.name,
                "created_at", activation.createdAt, "expiration", user.expiration, "price", plain(activation.price),
                "remaining_days", String.valueOf(remainingDays(user)), "refund_amount", plain(refundAmount(user, activation))));
    }

    private Reply refund(Call c) {
        Store.User user = store.user(c.integer("user_id"));
        if (user == null) return fail("rsp_user_not_found");
        Store.Activation activation = store.lastActivation(user.id);
        if (!current(user) || activation == null) return fail("rsp_user_expired");
        BigDecimal amount = refundAmount(user, activation);
        Store.Manager activator = store.manager(activation.managerId);
        if (activator == null) activator = c.manager();
        activator.balance = activator.balance.add(amount);
        user.expiration = Store.now().format(Store.DATE);
        store.log("refund", c.manager(), user, Store.GSON.toJson(map("refund_amount", plain(amount),
                "manager_id", activator.id, "comment", c.str("refund_comment"))), c.ip());
        return done();
    }

    private Reply debtData(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        return ok("data", map("username", user.username, "balance", number(user.balance),
                "debt_for_me", number(store.debt(user.id, c.manager().id).negate()), "total", number(store.debt(user.id).negate())));
    }

    private Reply payDebt(Call c) {
        Store.User user = store.user(c.integer("user_id"));
        if (user == null) return fail("rsp_user_not_found");
        Store.Manager me = c.manager();
        BigDecimal amount = c.decimal("amount") == null ? null : number(c.decimal("amount"));
        if (amount == null || amount.signum() <= 0 || amount.compareTo(store.debt(user.id, me.id)) > 0) {
            return fail("rsp_invalid_amount");
        }
        payDown(user, me, amount);
        me.balance = me.balance.add(amount);
        store.log("pay_debt", me, user, Store.GSON.toJson(map("amount", plain(amount), "comment", c.str("comment"))), c.ip());
        return done();
    }

    /** Lowers what the user owes that manager by up to amount. */
    private void payDown(Store.User user, Store.Manager manager, BigDecimal amount) {
        BigDecimal left = amount;
        for (Store.Debt d : store.debts) {
            if (d.userId != user.id || d.managerId != manager.id) continue;
            BigDecimal paid = left.min(d.amount);
            d.amount = d.amount.subtract(paid);
            left = left.subtract(paid);
        }
    }

    /** A user's sessions: searched over the text columns, sorted, paged; rows hold the asked columns. */
    private Reply sessions(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        String search = search(c);
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Session s : store.sessions(user.username)) {
            JsonObject row = Store.GSON.toJsonTree(s).getAsJsonObject();
            if (search.isEmpty() || row.entrySet().stream().anyMatch(e -> e.getValue().isJsonPrimitive()
                    && e.getValue().getAsJsonPrimitive().isString() && e.getValue().getAsString().toLowerCase().contains(search))) {
                rows.add(row);
            }
        }
        List<String> columns = new ArrayList<>();
        if (c.body().get("columns") instanceof JsonArray array) array.forEach(e -> columns.add(e.getAsString()));
        return new Reply(200, page(c, rows, "acctstarttime", false, row -> {
            if (columns.isEmpty()) return row;
            JsonObject picked = new JsonObject();
            for (String column : columns) picked.add(column, row.has(column) ? row.get(column) : JsonNull.INSTANCE);
            return picked;
        }));
    }

    /** The payload's search text, trimmed and in lower case ("" when missing). */
    private static String search(Call c) {
        return c.str("search") == null ? "" : c.str("search").trim().toLowerCase();
    }

    /** Whether the search is empty or one of the values holds it (search in lower case). */
    private static boolean matches(String search, Object... values) {
        if (search.isEmpty()) return true;
        for (Object v : values) if (v != null && String.valueOf(v).toLowerCase().contains(search)) return true;
        return false;
    }

    /**
     * The asked page (page, count: 10 when missing) of the rows, sorted by sortBy (else defaultSort), ascending when
     * direction is asc (desc: descending; missing: defaultAsc), ties by id; each row of the page shaped.
     */
    private static Map<String, Object> page(Call c, List<JsonObject> rows, String defaultSort, boolean defaultAsc,
                                            UnaryOperator<JsonObject> shape) {
        int page = Math.max(1, c.integer("page")), count = c.integer("count") > 0 ? c.integer("count") : 10;
        String sortBy = blank(c.str("sortBy")) ? defaultSort : c.str("sortBy");
        boolean asc = c.str("direction") == null ? defaultAsc : "asc".equalsIgnoreCase(c.str("direction"));
        Comparator<JsonObject> order = Comparator.comparing((JsonObject r) -> r.get(sortBy), SubscriberServer::compare)
                .thenComparing(r -> r.get("id"), SubscriberServer::compare);
        List<JsonObject> sorted = new ArrayList<>(rows);
        sorted.sort(asc ? order : order.reversed());
        int total = sorted.size(), from = Math.min((page - 1) * count, total), to = Math.min(from + count, total);
        List<JsonObject> data = sorted.subList(from, to).stream().map(shape).toList();
        return map("current_page", page, "last_page", Math.max(1, (total + count - 1) / count), "per_page", count,
                "total", total, "from", data.isEmpty() ? null : from + 1, "to", data.isEmpty() ? null : to, "data", data);
    }

    /** Orders JSON values: nulls first, numbers (also numbers written as text) by value, the rest by text. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean noA = a == null || a.isJsonNull(), noB = b == null || b.isJsonNull();
        if (noA || noB) return Boolean.compare(!noA, !noB);
        if (!a.isJsonPrimitive() || !b.isJsonPrimitive()) return a.toString().compareTo(b.toString());
        try {
            return new BigDecimal(a.getAsString()).compareTo(new BigDecimal(b.getAsString()));
        } catch (NumberFormatException e) {
            return a.getAsString().compareTo(b.getAsString());
        }
    }

    private Reply cancelAddon(Call c) {
        int addonId = c.integer("addon_id"), userId = c.integer("user_id");
        Store.Addon addon = store.addons.stream().filter(a -> a.id == addonId && a.userId == userId).findFirst().orElse(null);
        if (addon == null) return fail("rsp_addon_not_found");
        store.addons.remove(addon);
        store.log("cancel_addon", c.manager(), store.user(userId), addon.name, c.ip());
        return done();
    }

    private Reply rename(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        String name = c.str("new_username") == null ? "" : c.str("new_username").trim();
        if (name.isEmpty()) return fail("rsp_empty_username");
        Store.User holder = store.user(name);
        if (holder != null && holder != user) return fail("rsp_username_taken");
        String old = user.username;
        user.username = name;
        store.sessions.stream().filter(s -> s.username.equals(old)).forEach(s -> s.username = name);
        store.log("change_username", c.manager(), user, old + " -> " + name, c.ip());
        return done();
    }

    // ---- users: traffic, data, add, edit, service ----

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    /** Traffic for people: "1.5 GB", "300 MB". */
    static String readable(BigDecimal mb) {
        return mb.compareTo(BigDecimal.valueOf(1024)) >= 0
                ? plain(mb.divide(BigDecimal.valueOf(1024), 2, RoundingMode.HALF_UP)) + " GB"
                : plain(mb.setScale(2, RoundingMode.HALF_UP)) + " MB";
    }

    /** Whole MB, rounded down (the app reads these as whole numbers). */
    private static long wholeMb(BigDecimal mb) {
        return mb.setScale(0, RoundingMode.FLOOR).longValue();
    }

    /** Adds MB to one remaining-traffic field (rxtx, rx or tx), never below 0. */
    private static void addTraffic(Store.User user, String target, BigDecimal mb) {
        switch (target) {
            case "rxtx" -> user.remainingRxtx = user.remainingRxtx.add(mb).max(BigDecimal.ZERO);
            case "rx" -> user.remainingRx = user.remainingRx.add(mb).max(BigDecimal.ZERO);
            default -> user.remainingTx = user.remainingTx.add(mb).max(BigDecimal.ZERO);
        }
    }

    /** Adds days to the service, counted from its expiration, or from now when it has ended. */
    private static void addDays(Store.User user, long days) {
        LocalDateTime from = current(user) ? LocalDateTime.parse(user.expiration, Store.DATE) : Store.now();
        user.expiration = from.plusDays(days).format(Store.DATE);
    }

    /** A user's overview: login, contact, service, balance, remaining traffic (whole MB) and the addons held. */
    private Reply trafficOverview(Call c) {
        Store.User u = store.user(c.paramInt(0));
        if (u == null) return notFound();
        Store.Manager parent = store.manager(u.parentId);
        Store.Profile p = store.profile(u.profileId);
        return ok("data", map("username", u.username, "password", u.password, "firstname", u.firstname,
                "lastname", u.lastname, "email", u.email, "phone", u.phone, "balance", plain(u.balance),
                "parent_username", parent == null ? null : parent.username, "profile_name", p == null ? null : p.name,
                "expiration", u.expiration, "status", current(u), "remaining_rxtx", wholeMb(u.remainingRxtx),
                "remaining_rx", wholeMb(u.remainingRx), "remaining_tx", wholeMb(u.remainingTx),
                "addons", store.addons.stream().filter(a -> a.userId == u.id)
                        .map(a -> map("id", a.id, "user_id", a.userId, "addon_details", map("name", a.name))).toList()));
    }

    private Reply addTraffic(Call c) {
        Store.User user = store.user(c.integer("user_id"));
        BigDecimal amount = c.decimal("amount");
        String target = Map.of("rxtx_mbytes", "rxtx", "rx_mbytes", "rx", "tx_mbytes", "tx").get(String.valueOf(c.str("target")));
        if (user == null) return fail("rsp_user_not_found");
        if (amount == null) return fail("rsp_invalid_amount");
        if (target == null) return fail("rsp_invalid_target");
        addTraffic(user, target, amount);
        store.log("traffic", c.manager(), user, Store.GSON.toJson(map("target", target, "amount", plain(amount),
                "comment", c.str("comment"))), c.ip());
        return done();
    }

    private Reply userData(Call c) {
        Store.User u = store.user(c.paramInt(0));
        if (u == null) return notFound();
        Store.Profile p = store.profile(u.profileId);
        return ok("data", map("id", u.id, "username", u.username, "expiration", u.expiration,
                "profile_name", p == null ? null : p.name, "profile_id", u.profileId, "parent_id", u.parentId,
                "enabled", u.enabled, "mac_auth", u.macAuth, "firstname", u.firstname, "lastname", u.lastname,
                "notes", u.notes, "phone", u.phone, "email", u.email, "address", u.address, "contract_id", u.contractId,
                "status", map("expiration", current(u))));
    }

    /** Sets the user's fields that the body holds: a refusal (username taken, unknown profile or parent), else null. */
    private Reply setUser(Call c, Store.User user) {
        String name = blank(c.str("username")) ? user.username : c.str("username").trim();
        Store.User holder = store.user(name);
        if (holder != null && holder != user) return refuse("rsp_user_exists");
        Store.Profile profile = store.profile(c.integer("profile_id"));
        if (c.body().has("profile_id") && (profile == null || !profile.base())) return fail("rsp_invalid_profile");
        if (c.body().has("parent_id") && store.manager(c.integer("parent_id")) == null) return fail("rsp_invalid_parent");
        String old = user.username;
        if (old != null && !old.equals(name)) {
            store.sessions.stream().filter(s -> s.username.equals(old)).forEach(s -> s.username = name);
        }
        user.username = name;
        if (!blank(c.str("password"))) user.password = c.str("password");
        if (profile != null) user.profileId = profile.id;
        if (c.body().has("parent_id")) user.parentId = c.integer("parent_id");
        if (c.body().has("enabled")) user.enabled = c.flag("enabled") ? 1 : 0;
        if (c.body().has("mac_auth")) user.macAuth = c.flag("mac_auth") ? 1 : 0;
        user.firstname = c.str("firstname", user.firstname);
        user.lastname = c.str("lastname", user.lastname);
        user.phone = c.str("phone", user.phone);
        user.email = c.str("email", user.email);
        user.address = c.str("address", user.address);
        user.notes = c.str("notes", user.notes);
        user.contractId = c.str("contract_id", user.contractId);
        return null;
    }

    /** Deletes the user with their MACs, held addons and debts; their sessions stay. */
    private Reply deleteUser(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        store.users.remove(user);
        store.macs.removeIf(m -> m.userId == user.id);
        store.addons.removeIf(a -> a.userId == user.id);
        store.debts.removeIf(d -> d.userId == user.id);
        store.log("delete_user", c.manager(), user, null, c.ip());
        return done();
    }

    /** A new user, never activated: the service has ended at the time of adding. */
    private Reply addUser(Call c) {
        if (blank(c.str("username")) || blank(c.str("password")) || store.profile(c.integer("profile_id")) == null
                || store.manager(c.integer("parent_id")) == null) {
            return fail("rsp_missing_data");
        }
        Store.User user = new Store.User();
        user.id = Store.nextId(store.users, u -> u.id);
        user.expiration = Store.now().format(Store.DATE);
        Reply refused = setUser(c, user);
        if (refused != null) return refused;
        store.users.add(user);
        store.log("add_user", c.manager(), user, null, c.ip());
        return done();
    }

    private Reply editUser(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        Reply refused = setUser(c, user);
        if (refused != null) return refused;
        store.log("edit_user", c.manager(), user, String.join(",", c.body().keySet()), c.ip());
        return done();
    }

    private Reply changeProfile(Call c) {
        Store.User user = store.user(c.integer("user_id"));
        Store.Profile profile = store.profile(c.integer("profile_id"));
        if (user == null) return fail("rsp_user_not_found");
        if (profile == null || !profile.base()) return fail("rsp_invalid_profile");
        Store.Profile old = store.profile(user.profileId);
        user.profileId = profile.id;
        store.log("change_profile", c.manager(), user, (old == null ? "" : old.name) + " -> " + profile.name, c.ip());
        return done();
    }

    private Reply activateData(Call c) {
        Store.User user = store.user(c.paramInt(0));
        Store.Profile p = user == null ? null : store.profile(user.profileId);
        if (p == null) return notFound();
        return ok("data", map("username", user.username, "user_expiration", user.expiration, "profile_name", p.name,
                "profile_description", p.description, "n_required_amount", number(p.price),
                "manager_balance", plain(c.manager().balance), "user_balance", plain(user.balance),
                "reward_points_balance", user.rewardPoints, "required_points", p.points,
                "user_price", plain(p.price), "unit_price", plain(p.price)));
    }

    /** Activates the user's profile for activation_units periods (a card pays one), paid by the method. */
    private Reply activate(Call c) {
        Store.User user = store.user(c.integer("user_id"));
        Store.Profile p = user == null ? null : store.profile(user.profileId);
        if (p == null) return fail("rsp_user_not_found");
        Store.Manager me = c.manager();
        String method = String.valueOf(c.str("method"));
        int units = method.equals("card") ? 1 : Math.max(1, c.integer("activation_units"));
        BigDecimal total = p.price.multiply(BigDecimal.valueOf(units)), unitPrice = p.price;
        switch (method) {
            case "credit" -> {
                if (me.balance.compareTo(total) < 0) return fail("rsp_insufficient_balance");
                me.balance = me.balance.subtract(total);
                if (!c.flag("money_collected")) {
                    user.balance = user.balance.subtract(total);
                    Store.Debt debt = new Store.Debt();
                    debt.userId = user.id;
                    debt.managerId = me.id;
                    debt.amount = total;
                    store.debts.add(debt);
                }
            }
            case "user_balance" -> {
                if (user.balance.compareTo(total) < 0) return fail("rsp_insufficient_balance");
                user.balance = user.balance.subtract(total);
            }
            case "card" -> {
                Store.Card card = store.card(String.valueOf(c.str("pin")).trim());
                if (card == null) return fail("rsp_error_card_not_found");
                if (card.used) return fail("rsp_error_invalid_card");
                if (card.value.compareTo(p.price) != 0) return fail("rsp_invalid_card");
                card.used = true;
                card.usedAt = Store.now().format(Store.DATE);
                card.usedBy = user.username;
            }
            case "reward_points" -> {
                if (user.rewardPoints < p.points * units) return fail("rsp_insufficient_balance");
                user.rewardPoints -= p.points * units;
                unitPrice = BigDecimal.ZERO;
            }
            default -> {
                return fail("rsp_invalid_method");
            }
        }
        String oldExpiration = user.expiration;
        addDays(user, (long) p.duration * units);
        Store.Activation a = new Store.Activation();
        a.id = Store.nextId(store.activations, x -> x.id);
        a.userId = user.id;
        a.managerId = me.id;
        a.profileId = p.id;
        a.price = unitPrice;
        a.createdAt = Store.now().format(Store.DATE);
        a.oldExpiration = oldExpiration;
        a.newExpiration = user.expiration;
        store.activations.add(a);
        String paid = method.equals("reward_points") ? p.points * units + " points" : plain(total);
        store.log("activate", me, user, Store.GSON.toJson(map("method", method, "profile", p.name, "units", units,
                "paid", paid, "money_collected", c.flag("money_collected"), "comments", c.str("comments"))), c.ip());
        return done();
    }

    private Reply extensionOverview(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        Store.Profile p = store.profile(user.profileId);
        return ok("data", map("username", user.username, "expiration", user.expiration, "profile_name", p == null ? null : p.name,
                "profile_id", user.profileId, "balance", plain(c.manager().balance), "remaining_rxtx", readable(user.remainingRxtx),
                "remaining_rx", readable(user.remainingRx), "remaining_tx", readable(user.remainingTx)));
    }

    /** Buys an extension of the user's profile: its traffic and days are added. */
    private Reply extend(Call c) {
        Store.User user = store.user(c.integer("user_id"));
        Store.Profile ext = store.profile(c.integer("profile_id"));
        String method = String.valueOf(c.str("method"));
        if (user == null) return fail("rsp_user_not_found");
        if (ext == null || ext.baseId == null || ext.baseId != user.profileId) return fail("rsp_invalid_profile");
        if (!method.equals("credit") && !method.equals("user_balance")) return fail("rsp_invalid_method");
        boolean byUser = method.equals("user_balance");
        if ((byUser ? user.balance : c.manager().balance).compareTo(ext.price) < 0) return fail("rsp_insufficient_balance");
        if (byUser) user.balance = user.balance.subtract(ext.price);
        else c.manager().balance = c.manager().balance.subtract(ext.price);
        addTraffic(user, "rxtx", BigDecimal.valueOf(ext.trafficAmount));
        addTraffic(user, "rx", BigDecimal.valueOf(ext.downloadAmount));
        addTraffic(user, "tx", BigDecimal.valueOf(ext.uploadAmount));
        if (ext.duration > 0) addDays(user, ext.duration);
        store.log("extend", c.manager(), user, Store.GSON.toJson(map("extension", ext.name, "method", method,
                "price", plain(ext.price))), c.ip());
        return done();
    }

    /** The manager buys a catalogue addon for a user whose service is running; the user then holds it. */
    private Reply buyAddon(Call c) {
        Store.User user = store.user(c.integer("user_id"));
        int addonId = c.integer("addon_id");
        Store.CatalogAddon offer = store.addonCatalog.stream().filter(a -> a.id == addonId).findFirst().orElse(null);
        if (user == null) return fail("rsp_user_not_found");
        if (offer == null) return fail("rsp_addon_not_found");
        if (!current(user)) return ok("status", -3);
        Store.Manager me = c.manager();
        if (me.balance.compareTo(offer.price) < 0) return fail("rsp_insufficient_balance");
        me.balance = me.balance.subtract(offer.price);
        Store.Addon held = new Store.Addon();
        held.id = Store.nextId(store.addons, a -> a.id);
        held.userId = user.id;
        held.name = offer.name;
        held.price = offer.price;
        store.addons.add(held);
        store.log("add_addon", me, user, offer.name, c.ip());
        return done();
    }

    /** Money between the calling manager and a user: a deposit gives it (and pays down the user's debt to that manager). */
    private Reply userTransfer(Call c, boolean deposit) {
        Store.User user = store.user(c.integer("user_id"));
        BigDecimal amount = c.decimal("amount");
        if (user == null) return fail("rsp_user_not_found");
        if (amount == null || amount.signum() <= 0) return fail("rsp_invalid_amount");
        amount = number(amount);
        Store.Manager me = c.manager();
        if ((deposit ? me.balance : user.balance).compareTo(amount) < 0) return refuse("rsp_insufficient_balance");
        BigDecimal given = deposit ? amount : amount.negate();
        me.balance = me.balance.subtract(given);
        user.balance = user.balance.add(given);
        if (deposit) payDown(user, me, amount);
        store.log(deposit ? "user_deposit" : "user_withdraw", me, user, Store.GSON.toJson(map("amount", plain(amount),
                "comment", c.str("comment"))), c.ip());
        return done();
    }

    // ---- users list, groups, usage, history, system log ----

    /**
     * A page of users: searched over id, username, names, phone and contract id; filtered by status, connection,
     * profile_id, parent_id (with sub_users: also the users of the managers under it) and group_id ("-1" or missing:
     * no filter); sorted by any row column (default username, ascending).
     */
    private Reply usersList(Call c) {
        String search = search(c), status = c.str("status"), connection = c.str("connection");
        int profileId = c.integer("profile_id"), parentId = c.integer("parent_id"), groupId = c.integer("group_id");
        List<JsonObject> rows = new ArrayList<>();
        for (Store.User u : store.users) {
            if (matches(search, u.id, u.username, u.firstname, u.lastname, u.phone, u.contractId) && hasStatus(u, status)
                    && hasConnection(u, connection) && (profileId == -1 || u.profileId == profileId)
                    && (parentId == -1 || under(u.parentId, parentId, c.flag("sub_users")))
                    && (groupId == -1 || u.groupId != null && u.groupId == groupId)) {
                rows.add(Store.GSON.toJsonTree(userRow(u)).getAsJsonObject());
            }
        }
        Map<String, Object> answer = page(c, rows, "username", true, UnaryOperator.identity());
        int page = (int) answer.get("current_page"), last = (int) answer.get("last_page");
        answer.put("next_page_url", page < last ? API + "users/list?page=" + (page + 1) : null);
        return new Reply(200, answer);
    }

    private Map<String, Object> userRow(Store.User u) {
        Store.Manager parent = store.manager(u.parentId);
        Store.Profile p = store.profile(u.profileId);
        String lastOnline = store.sessions(u.username).stream().map(s -> s.acctstarttime)
                .max(Comparator.naturalOrder()).orElse(null);
        return map("id", u.id, "username", u.username, "firstname", u.firstname, "lastname", u.lastname, "phone", u.phone,
                "expiration", u.expiration, "parent_username", parent == null ? null : parent.username,
                "name", p == null ? null : p.name, "balance", plain(u.balance), "loan_balance", plain(store.debt(u.id).negate()),
                "remaining_days", current(u) ? remainingDays(u) : 0, "last_online", lastOnline,
                "available_traffic", wholeMb(u.remainingRxtx), "contract_id", u.contractId,
                "status", map("expiration", current(u), "traffic", u.remainingRxtx.signum() > 0));
    }

    /**
     * A page of the open sessions with their users: searched over username, names, IP and MAC; filtered by the user's
     * status (as in the users list: 1 active, 2 expired, 3 disabled), connection (1 or fup: on reduced speed, 2 or
     * non_fup: not), the user's profile_id, the session's active_profile_id, parent_id (with sub_users, true unless
     * sent false: also the users of the managers under it) ("-1" or missing: no filter); sorted by any row column
     * (default username, ascending). Rows are whole: columns is not applied (it lacks radacctid and user_details).
     */
    private Reply onlineList(Call c) {
        String search = search(c), status = c.str("status"), connection = c.str("connection");
        int profileId = c.integer("profile_id"), parentId = c.integer("parent_id"), activeId = c.integer("active_profile_id");
        boolean subs = c.str("sub_users") == null || c.flag("sub_users");
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Session s : store.sessions) {
            Store.User u = s.acctstoptime == null ? store.user(s.username) : null;
            if (u != null && matches(search, u.username, u.firstname, u.lastname, s.framedipaddress, s.callingstationid)
                    && hasStatus(u, status) && onFup(s, connection) && (profileId == -1 || u.profileId == profileId)
                    && (activeId == -1 || sessionProfile(s, u) == activeId)
                    && (parentId == -1 || under(u.parentId, parentId, subs))) {
                rows.add(Store.GSON.toJsonTree(onlineRow(s, u)).getAsJsonObject());
            }
        }
        return new Reply(200, page(c, rows, "username", true, UnaryOperator.identity()));
    }

    private Map<String, Object> onlineRow(Store.Session s, Store.User u) {
        Store.Profile p = store.profile(sessionProfile(s, u));
        long seconds = ChronoUnit.SECONDS.between(LocalDateTime.parse(s.acctstarttime, Store.DATE), Store.now());
        return map("radacctid", s.radacctid, "username", s.username, "user_profile_name", p == null ? null : p.name,
                "framedipaddress", s.framedipaddress, "callingstationid", s.callingstationid,
                "oui", store.oui(s.callingstationid), "acctoutputoctets", s.acctoutputoctets,
                "acctsessiontime", Math.max(0, seconds), "user_details", map("id", u.id, "username", u.username,
                        "firstname", u.firstname, "lastname", u.lastname), "status", map("expiration", current(u)));
    }

    /** The profile an open session runs on: its own, else the user's. */
    private static int sessionProfile(Store.Session s, Store.User u) {
        return s.profileId != null ? s.profileId : u.profileId;
    }

    /** Whether the session's speed is that one: 1 or fup, 2 or non_fup; null, "" or "-1": any. */
    private static boolean onFup(Store.Session s, String connection) {
        if (blank(connection) || connection.equals("-1")) return true;
        return switch (connection) {
            case "1", "fup" -> s.fup;
            case "2", "non_fup" -> !s.fup;
            default -> throw new IllegalArgumentException("unknown connection " + connection);
        };
    }

    /** Ends an open session as the manager's reset. */
    private Reply disconnect(Call c) {
        Store.Session s = store.session(c.paramInt(0));
        if (s == null || s.acctstoptime != null) return fail("rsp_session_not_found");
        s.acctstoptime = Store.now().format(Store.DATE);
        s.acctterminatecause = "Admin-Reset";
        store.log("disconnect", c.manager(), store.user(s.username), s.framedipaddress + " " + s.callingstationid, c.ip());
        return done();
    }

    /** Locks the session's user to the session's MAC: the MAC joins the user's MACs and MAC auth is turned on. */
    private Reply lockMac(Call c) {
        Store.Session s = store.session(c.paramInt(0));
        if (s == null) return fail("rsp_session_not_found");
        Store.User user = store.user(s.username);
        String mac = s.callingstationid == null ? "" : s.callingstationid.trim();
        if (user == null) return fail("rsp_user_not_found");
        if (mac.isEmpty()) return fail("rsp_empty_mac");
        if (store.macs(user.id).stream().noneMatch(mac::equalsIgnoreCase)) {
            Store.Mac row = new Store.Mac();
            row.id = Store.nextId(store.macs, m -> m.id);
            row.userId = user.id;
            row.mac = mac;
            store.macs.add(row);
        }
        user.macAuth = 1;
        store.log("lock_mac", c.manager(), user, mac, c.ip());
        return done();
    }

    /**
     * Whether the user has the status: the filter screen's index or a name; null, "" or "-1": any. 1 active (not
     * expired), 2 expired, 3 disabled, 4 expiring (within 3 days, not yet expired), 5 expiring today, 6 in a group.
     */
    private static boolean hasStatus(Store.User u, String status) {
        if (blank(status) || status.equals("-1")) return true;
        return switch (status) {
            case "1", "active" -> current(u);
            case "2", "expired" -> !current(u);
            case "3", "disabled" -> u.enabled == 0;
            case "4", "expiring" -> current(u) && !LocalDateTime.parse(u.expiration, Store.DATE).isAfter(Store.now().plusDays(3));
            case "5" -> current(u) && remainingDays(u) == 0;
            case "6" -> u.groupId != null;
            default -> throw new IllegalArgumentException("unknown status " + status);
        };
    }

    /** Whether the user's connection is that one: 1 or offline, 2 or online; null, "" or "-1": any. */
    private boolean hasConnection(Store.User u, String connection) {
        if (blank(connection) || connection.equals("-1")) return true;
        return switch (connection) {
            case "1", "offline" -> !store.online(u.username);
            case "2", "online" -> store.online(u.username);
            default -> throw new IllegalArgumentException("unknown connection " + connection);
        };
    }

    /** Whether the manager is the top one or (with subs) one whose parent chain leads to it. */
    private boolean under(int managerId, int top, boolean subs) {
        if (managerId == top) return true;
        Store.Manager m = store.manager(managerId);
        for (int i = 0; subs && m != null && m.parentId != null && i < store.managers.size(); i++) {
            if (m.parentId == top) return true;
            m = store.manager(m.parentId);
        }
        return false;
    }

    private Reply groups(Call c) {
        return ok("data", store.groups.stream().map(g -> map("id", g.id, "name", g.name)).toList());
    }

    /** The user's traffic per day of session start, newest first: rx the input octets, tx the output octets. */
    private Reply usage(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        Map<String, long[]> days = new TreeMap<>(Comparator.reverseOrder());
        for (Store.Session s : store.sessions(user.username)) {
            long[] sum = days.computeIfAbsent(s.acctstarttime.substring(0, 10), d -> new long[2]);
            sum[0] += s.acctinputoctets;
            sum[1] += s.acctoutputoctets;
        }
        return ok("data", days.entrySet().stream().map(e -> map("date", e.getKey(), "rx", e.getValue()[0],
                "tx", e.getValue()[1])).toList());
    }

    /** The log entries about the user, paged like the system log (searched without the IP). */
    private Reply history(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        return logPage(c, store.logs(user.id), false);
    }

    /** A page of log entries: searched over event, description, manager username (and the IP), newest first by default. */
    private Reply logPage(Call c, List<Store.Log> logs, boolean byIp) {
        String search = search(c);
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Log l : logs) {
            if (!matches(search, l.event, l.data, l.managerUsername, byIp ? l.ip : null)) continue;
            Store.Manager m = l.managerId == null ? null : store.manager(l.managerId);
            rows.add(Store.GSON.toJsonTree(map("id", l.id, "created_at", l.date, "event", l.event, "description", l.data,
                    "ip", l.ip, "manager_details", map("id", l.managerId, "username", l.managerUsername,
                            "firstname", m == null ? null : m.firstname, "lastname", m == null ? null : m.lastname)))
                    .getAsJsonObject());
        }
        return new Reply(200, page(c, rows, "created_at", false, UnaryOperator.identity()));
    }

    // ---- profiles, addons, managers ----

    private Reply profiles(Call c) {
        return ok("data", store.profiles.stream().filter(Store.Profile::base).map(p -> map("id", p.id, "name", p.name)).toList());
    }

    /** One profile; expiration_amount is its duration in days. */
    private Reply profileData(Call c) {
        Store.Profile p = store.profile(c.paramInt(0));
        if (p == null) return notFound();
        return ok("data", map("id", p.id, "name", p.name, "price", plain(p.price), "traffic_amount", p.trafficAmount,
                "download_amount", p.downloadAmount, "upload_amount", p.uploadAmount, "expiration_amount", p.duration));
    }

    private Reply extensions(Call c) {
        Store.Profile base = store.profile(c.paramInt(0));
        if (base == null) return notFound();
        return ok("data", store.profiles.stream().filter(p -> p.baseId != null && p.baseId == base.id)
                .map(p -> map("id", p.id, "name", p.name)).toList());
    }

    private Reply addonCatalog(Call c) {
        return ok("data", store.addonCatalog.stream().map(a -> map("id", a.id, "name", a.name, "price", plain(a.price),
                "expiration_unit", a.expirationUnit, "expiration_amount", a.expirationAmount)).toList());
    }

    private Reply managers(Call c) {
        return ok("data", store.managers.stream().map(m -> map("id", m.id, "username", m.username)).toList());
    }

    private Reply managerOverview(Call c) {
        Store.Manager m = store.manager(c.paramInt(0));
        if (m == null) return notFound();
        Store.Manager parent = m.parentId == null ? null : store.manager(m.parentId);
        Store.AclGroup group = m.aclGroupId == null ? null : store.aclGroup(m.aclGroupId);
        List<Store.User> users = store.users.stream().filter(u -> u.parentId == m.id).toList();
        return ok("data", map("id", m.id, "username", m.username, "balance", plain(m.balance), "firstname", m.firstname,
                "lastname", m.lastname, "email", m.email, "phone", m.phone, "parent_username", parent == null ? null : parent.username,
                "submanagers", store.managers.stream().filter(s -> s.id != m.id && s.parentId != null && under(s.parentId, m.id, true)).count(),
                "users", users.size(), "active_users", users.stream().filter(SubscriberServer::current).count(),
                "expired_users", users.stream().filter(u -> !current(u)).count(), "acl_group_name", group == null ? null : group.name,
                "status", m.enabled));
    }

    /** Money between the calling manager and another: a deposit gives it, a withdrawal takes it. */
    private Reply managerTransfer(Call c, boolean deposit) {
        Store.Manager other = store.manager(c.integer("manager_id"));
        BigDecimal amount = c.decimal("amount");
        if (other == null) return fail("rsp_manager_not_found");
        if (amount == null || amount.signum() <= 0) return fail("rsp_invalid_amount");
        amount = number(amount);
        Store.Manager from = deposit ? c.manager() : other, to = deposit ? other : c.manager();
        if (from.balance.compareTo(amount) < 0) return refuse("rsp_insufficient_balance");
        from.balance = from.balance.subtract(amount);
        to.balance = to.balance.add(amount);
        store.log(deposit ? "manager_deposit" : "manager_withdraw", c.manager(), null, Store.GSON.toJson(map(
                "manager_id", other.id, "manager_username", other.username, "amount", plain(amount), "comment", c.str("comment"))), c.ip());
        return done();
    }

    // ---- traffic report, payment gateways, self-charge ----

    /** The most users each top list holds. */
    static final int TOP_USERS = 10;

    /**
     * The system's traffic from the sessions, each counted in the period of its start: {month: -1, year} the year's
     * months, {month: 1..12, year} that month's days (only periods with sessions, in order); with the period's top
     * users (those that still exist) by traffic, download (output octets) and upload (input octets). Bytes as text.
     */
    private Reply systemTraffic(Call c) {
        int month = c.integer("month"), year = c.integer("year");
        if (year < 1 || month == 0 || month < -1 || month > 12) return fail("rsp_invalid_period");
        boolean byMonth = month == -1;
        Map<Integer, Long> periods = new TreeMap<>();
        Map<Store.User, long[]> users = new LinkedHashMap<>();
        for (Store.Session s : store.sessions) {
            LocalDateTime start = LocalDateTime.parse(s.acctstarttime, Store.DATE);
            if (start.getYear() != year || !byMonth && start.getMonthValue() != month) continue;
            periods.merge(byMonth ? start.getMonthValue() : start.getDayOfMonth(), s.acctinputoctets + s.acctoutputoctets, Long::sum);
            Store.User u = store.user(s.username);
            if (u == null) continue;
            long[] sum = users.computeIfAbsent(u, x -> new long[2]);
            sum[0] += s.acctoutputoctets;
            sum[1] += s.acctinputoctets;
        }
        return ok("status", 200, "data", map("period_traffic", periods.entrySet().stream()
                        .map(e -> map(byMonth ? "month" : "day", e.getKey(), "traffic", String.valueOf(e.getValue()))).toList(),
                "top_consumers", top(users, "traffic", sum -> sum[0] + sum[1]),
                "top_downloaders", top(users, "dl", sum -> sum[0]),
                "top_uploaders", top(users, "ul", sum -> sum[1])));
    }

    /** The users with the most of that amount (ties by username), each as {user_id, key: bytes as text, user_details}. */
    private static List<Map<String, Object>> top(Map<Store.User, long[]> users, String key,
                                                 java.util.function.ToLongFunction<long[]> amount) {
        return users.entrySet().stream()
                .sorted(Comparator.comparingLong((Map.Entry<Store.User, long[]> e) -> amount.applyAsLong(e.getValue())).reversed()
                        .thenComparing(e -> e.getKey().username))
                .limit(TOP_USERS)
                .map(e -> map("user_id", e.getKey().id, key, String.valueOf(amount.applyAsLong(e.getValue())),
                        "user_details", map("id", e.getKey().id, "username", e.getKey().username)))
                .toList();
    }

    private Reply gateways(Call c) {
        return ok("status", 200, "data", store.gateways().stream()
                .map(g -> map("id", g.id, "name", g.name, "internal_name", g.internalName)).toList());
    }

    /**
     * Charges the calling manager's own balance through a gateway. "voucher" (the only kind this stand-in serves)
     * takes an unused refill card's pin: the card's value goes to the balance and the card is used; a used or
     * unknown pin is refused as invalid_voucher.
     */
    private Reply selfCharge(Call c) {
        Store.Gateway gateway = store.gateway(c.integer("method"));
        if (gateway == null || !"voucher".equals(gateway.internalName)) return fail("rsp_invalid_method");
        String pin = c.str("pin") == null ? "" : c.str("pin").trim();
        Store.Card card = store.card(pin);
        if (card == null || card.used) return refuse("invalid_voucher");
        Store.Manager me = c.manager();
        card.used = true;
        card.usedAt = Store.now().format(Store.DATE);
        card.usedBy = me.username;
        me.balance = me.balance.add(card.value);
        store.log("self_charge", me, null, Store.GSON.toJson(map("method", gateway.internalName, "amount", plain(card.value))), c.ip());
        return done();
    }
    // ---- advanced settings and backups ----

    /** The download names of prepared backups: a random real filename -> the backup's id. */
    private final Map<String, Integer> prepared = new ConcurrentHashMap<>();

    private Reply advanced(Call c) {
        return ok("status", 200, "data", map("adv_webhook_notifications", store.advanced.advWebhookNotifications,
                "adv_webhook_notifications_url", store.advanced.advWebhookNotificationsUrl));
    }

    /** Turns the webhook monitoring on (1) or off (0), with the URL the server calls. */
    private Reply changeAdvanced(Call c) {
        int on = c.integer("adv_webhook_notifications");
        if (on != 0 && on != 1) return fail("rsp_invalid_value");
        store.advanced.advWebhookNotifications = on;
        store.advanced.advWebhookNotificationsUrl = c.str("adv_webhook_notifications_url");
        store.log("change_advanced_settings", c.manager(), null, Store.GSON.toJson(map("adv_webhook_notifications", on,
                "adv_webhook_notifications_url", store.advanced.advWebhookNotificationsUrl)), c.ip());
        return done();
    }

    /** The backups, newest first. */
    private Reply backups(Call c) {
        return ok("status", 200, "data", store.backups().stream()
                .sorted(Comparator.comparing((Store.Backup b) -> b.createdAt).thenComparingInt(b -> b.id).reversed())
                .map(b -> map("id", b.id, "filename", b.filename, "created_at", b.createdAt, "size", b.content().length))
                .toList());
    }

    /** Gives the backup a random download name (real_filename), valid until the server stops. */
    private Reply prepareBackup(Call c) {
        Store.Backup b = store.backup(c.paramInt(0));
        if (b == null) return notFound();
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String real = HexFormat.of().formatHex(random);
        prepared.put(real, b.id);
        store.log("prepare_backup", c.manager(), null, b.filename, c.ip());
        return ok("status", 200, "data", map("real_filename", real, "user_filename", b.filename));
    }

    /** The file of a prepared backup: its download name and its own filename must both match. */
    private Reply downloadBackup(Call c) {
        Integer id = prepared.get(c.params().get(0));
        Store.Backup b = id == null ? null : store.backup(id);
        if (b == null || !b.filename.equals(c.params().get(1))) return notFound();
        return new Reply(200, b.content());
    }

    /** Makes a new backup of the store's data. */
    private Reply createBackup(Call c) {
        Store.Backup b = store.createBackup();
        store.log("create_backup", c.manager(), null, b.filename, c.ip());
        return ok("status", 200, "id", b.id);
    }

    // ---- managers: list, data, add, edit, rename, delete; the activations log ----

    /**
     * A page of the managers under the caller: searched over username, names, email and phone; parent_id (-1 or
     * missing: the caller) keeps those under that manager, all levels down with sub_managers (true unless sent false),
     * else its direct ones only; sorted by any row column (default username, ascending).
     */
    private Reply managersList(Call c) {
        String search = search(c);
        int top = c.integer("parent_id") == -1 ? c.manager().id : c.integer("parent_id");
        boolean subs = c.str("sub_managers") == null || c.flag("sub_managers");
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Manager m : store.managers) {
            if (m.id != top && m.parentId != null && under(m.parentId, top, subs) && under(m.id, c.manager().id, true)
                    && matches(search, m.username, m.firstname, m.lastname, m.email, m.phone)) {
                Store.AclGroup group = m.aclGroupId == null ? null : store.aclGroup(m.aclGroupId);
                rows.add(Store.GSON.toJsonTree(map("id", m.id, "username", m.username, "firstname", m.firstname,
                        "lastname", m.lastname, "balance", plain(m.balance), "name", group == null ? null : group.name,
                        "users_count", store.users.stream().filter(u -> u.parentId == m.id).count())).getAsJsonObject());
            }
        }
        return new Reply(200, page(c, rows, "username", true, UnaryOperator.identity()));
    }

    /** A manager's settings as the editor shows them (no password). */
    private Reply managerData(Call c) {
        Store.Manager m = store.manager(c.paramInt(0));
        if (m == null) return notFound();
        return ok("data", map("id", m.id, "username", m.username, "enabled", m.enabled, "acl_group_id", m.aclGroupId,
                "parent_id", m.parentId, "firstname", m.firstname, "lastname", m.lastname, "company", m.company,
                "email", m.email, "phone", m.phone, "city", m.city, "address", m.address, "notes", m.notes,
                "subscriber_prefix", m.subscriberPrefix, "subscriber_suffix", m.subscriberSuffix, "max_users", m.maxUsers,
                "site_id", m.siteId, "debt_limit", m.debtLimit == null ? null : number(m.debtLimit),
                "discount_rate", m.discountRate == null ? null : number(m.discountRate),
                "mikrotik_addresslist", m.mikrotikAddresslist, "requires_2fa", m.requires2fa, "admin_notes", m.adminNotes,
                "limit_delete", m.limitDelete, "limit_delete_count", m.limitDeleteCount,
                "limit_profile_change", m.limitProfileChange, "limit_profile_change_count", m.limitProfileChangeCount,
                "limit_mac_change", m.limitMacChange, "limit_mac_change_count", m.limitMacChangeCount,
                "limit_rename", m.limitRename, "limit_rename_count", m.limitRenameCount));
    }

    /** A new manager under parent_id (else the caller), with its ACL group's permissions and no balance. */
    private Reply addManager(Call c) {
        String name = c.str("username") == null ? "" : c.str("username").trim();
        if (name.isEmpty() || blank(c.str("password"))) return fail("rsp_missing_data");
        if (store.manager(name) != null) return refuse("rsp_user_exists");
        Store.Manager m = new Store.Manager();
        m.id = Store.nextId(store.managers, x -> x.id);
        m.username = name;
        m.parentId = c.manager().id;
        Reply refused = setManager(c, m);
        if (refused != null) return refused;
        store.managers.add(m);
        store.log("add_manager", c.manager(), null, Store.GSON.toJson(map("manager_id", m.id, "username", m.username)), c.ip());
        return done();
    }

    private Reply editManager(Call c) {
        Store.Manager m = store.manager(c.paramInt(0));
        if (m == null) return notFound();
        Reply refused = setManager(c, m);
        if (refused != null) return refused;
        store.log("edit_manager", c.manager(), null, Store.GSON.toJson(map("manager_id", m.id, "username", m.username,
                "fields", String.join(",", c.body().keySet()))), c.ip());
        return done();
    }

    /**
     * Sets the manager's fields that the body holds (a blank password keeps the old one): a refusal (passwords
     * differ; unknown parent, or one under the manager itself; unknown ACL group or site), else null.
     */
    private Reply setManager(Call c, Store.Manager m) {
        Store.Manager parent = c.str("parent_id") == null ? null : store.manager(c.integer("parent_id"));
        if (c.str("parent_id") != null && (parent == null || under(parent.id, m.id, true))) return fail("rsp_invalid_parent");
        Store.AclGroup group = c.str("acl_group_id") == null ? null : store.aclGroup(c.integer("acl_group_id"));
        if (c.str("acl_group_id") != null && group == null) return fail("rsp_invalid_group");
        if (c.str("site_id") != null && store.site(c.integer("site_id")) == null) return fail("rsp_invalid_site");
        String password = c.str("password");
        if (!blank(password) && !password.equals(c.str("confirm_password"))) return fail("rsp_password_mismatch");
        if (!blank(password)) m.password = password;
        if (parent != null) m.parentId = parent.id;
        if (group != null && !Integer.valueOf(group.id).equals(m.aclGroupId)) m.permissions = new ArrayList<>(group.permissions);
        if (group != null) m.aclGroupId = group.id;
        if (c.body().has("site_id")) m.siteId = c.str("site_id") == null ? null : c.integer("site_id");
        m.firstname = c.str("firstname", m.firstname);
        m.lastname = c.str("lastname", m.lastname);
        m.company = c.str("company", m.company);
        m.email = c.str("email", m.email);
        m.phone = c.str("phone", m.phone);
        m.city = c.str("city", m.city);
        m.address = c.str("address", m.address);
        m.notes = c.str("notes", m.notes);
        m.adminNotes = c.str("admin_notes", m.adminNotes);
        m.subscriberPrefix = c.str("subscriber_prefix", m.subscriberPrefix);
        m.subscriberSuffix = c.str("subscriber_suffix", m.subscriberSuffix);
        m.mikrotikAddresslist = c.str("mikrotik_addresslist", m.mikrotikAddresslist);
        m.enabled = flag(c, "enabled", m.enabled);
        m.requires2fa = flag(c, "requires_2fa", m.requires2fa);
        m.limitDelete = flag(c, "limit_delete", m.limitDelete);
        m.limitProfileChange = flag(c, "limit_profile_change", m.limitProfileChange);
        m.limitMacChange = flag(c, "limit_mac_change", m.limitMacChange);
        m.limitRename = flag(c, "limit_rename", m.limitRename);
        m.maxUsers = whole(c, "max_users", m.maxUsers);
        m.limitDeleteCount = whole(c, "limit_delete_count", m.limitDeleteCount);
        m.limitProfileChangeCount = whole(c, "limit_profile_change_count", m.limitProfileChangeCount);
        m.limitMacChangeCount = whole(c, "limit_mac_change_count", m.limitMacChangeCount);
        m.limitRenameCount = whole(c, "limit_rename_count", m.limitRenameCount);
        if (c.body().has("debt_limit")) m.debtLimit = amount(c, "debt_limit");
        if (c.body().has("discount_rate")) m.discountRate = amount(c, "discount_rate");
        return null;
    }

    /** 1 or 0 from the body's key (null or missing: the old value). */
    private static int flag(Call c, String key, int old) {
        return c.str(key) == null ? old : c.flag(key) ? 1 : 0;
    }

    /** A whole number from the body's key: blank clears it, missing keeps it, any other text is refused. */
    private static Integer whole(Call c, String key, Integer old) {
        if (!c.body().has(key)) return old;
        if (blank(c.str(key))) return null;
        if (c.decimal(key) == null) throw new IllegalArgumentException("invalid " + key);
        return c.decimal(key).intValue();
    }

    /** An amount from the body's key: blank is none, any other text is refused. */
    private static BigDecimal amount(Call c, String key) {
        if (blank(c.str(key))) return null;
        if (c.decimal(key) == null) throw new IllegalArgumentException("invalid " + key);
        return number(c.decimal(key));
    }

    /** Status -1: the name is taken. */
    private Reply renameManager(Call c) {
        Store.Manager m = store.manager(c.paramInt(0));
        if (m == null) return notFound();
        String name = c.str("username") == null ? "" : c.str("username").trim();
        if (name.isEmpty()) return ok("status", -2, "error", "rsp_empty_username");
        Store.Manager holder = store.manager(name);
        if (holder != null && holder != m) return ok("status", -1, "message", "rsp_user_exists");
        String old = m.username;
        m.username = name;
        store.log("change_manager_username", c.manager(), null, old + " -> " + name, c.ip());
        return done();
    }

    /** Deletes a manager that has no users and no managers under it (never the caller), with the debts owed to it. */
    private Reply deleteManager(Call c) {
        Store.Manager m = store.manager(c.paramInt(0));
        if (m == null) return notFound();
        if (m == c.manager()) return fail("rsp_cannot_delete_yourself");
        if (store.users.stream().anyMatch(u -> u.parentId == m.id)) return fail("rsp_manager_has_users");
        if (store.managers.stream().anyMatch(x -> x.parentId != null && x.parentId == m.id)) return fail("rsp_manager_has_managers");
        store.managers.remove(m);
        store.debts.removeIf(d -> d.managerId == m.id);
        store.log("delete_manager", c.manager(), null, Store.GSON.toJson(map("manager_id", m.id, "username", m.username)), c.ip());
        return done();
    }

    /**
     * A page of the activations with their user, profile and manager (of a user or manager deleted since, only the id):
     * searched over the user's username and names, the profile and the manager's username; newest first by default.
     */
    private Reply activationsLog(Call c) {
        String search = search(c);
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Activation a : store.activations) {
            Store.User u = store.user(a.userId);
            Store.Manager m = store.manager(a.managerId);
            Store.Profile p = store.profile(a.profileId);
            if (!matches(search, u == null ? null : u.username, u == null ? null : u.firstname, u == null ? null : u.lastname,
                    p == null ? null : p.name, m == null ? null : m.username)) continue;
            rows.add(Store.GSON.toJsonTree(map("id", a.id, "created_at", a.createdAt, "user_id", a.userId,
                    "manager_id", a.managerId, "price", plain(a.price), "old_expiration", a.oldExpiration,
                    "new_expiration", a.newExpiration,
                    "user_details", map("id", a.userId, "username", u == null ? null : u.username,
                            "firstname", u == null ? null : u.firstname, "lastname", u == null ? null : u.lastname),
                    "profile_details", p == null ? null : map("id", p.id, "name", p.name),
                    "manager_details", map("id", a.managerId, "username", m == null ? null : m.username,
                            "firstname", m == null ? null : m.firstname, "lastname", m == null ? null : m.lastname)))
                    .getAsJsonObject());
        }
        return new Reply(200, page(c, rows, "created_at", false, UnaryOperator.identity()));
    }

    // ---- cards and series ----

    /**
     * A page of the series' cards, searched over pin, serial number, username and who used it; sorted by any row
     * column (default id, ascending). Rows are whole (columns is not applied); user_details is who used the card.
     */
    private Reply seriesCards(Call c) {
        Store.Series series = store.series(c.params().get(0));
        if (series == null) return notFound();
        String search = search(c);
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Card card : store.cards(series.series)) {
            if (!matches(search, card.pin, card.serialnumber, card.username, card.usedBy)) continue;
            rows.add(Store.GSON.toJsonTree(map("id", card.id, "series", series.series, "serialnumber", card.serialnumber,
                    "pin", card.pin, "username", card.username, "password", card.password, "value", plain(card.value),
                    "used_at", card.used ? card.usedAt : null, "expiration", series.expiration,
                    "user_details", card.used ? map("username", card.usedBy) : null)).getAsJsonObject());
        }
        return new Reply(200, page(c, rows, "id", true, UnaryOperator.identity()));
    }

    /** One card by its pin (type "pin", keyword): status 200 with the card, else rsp_card_not_found. */
    private Reply checkCard(Call c) {
        if (!"pin".equals(c.str("type"))) return fail("rsp_invalid_type");
        Store.Card card = store.card(String.valueOf(c.str("keyword")).trim());
        if (card == null) return fail("rsp_card_not_found");
        return ok("status", 200, "data", map("pin", card.pin, "type", card.type, "value", plain(card.value),
                "series", card.series, "used_at", card.used ? card.usedAt : null, "used_by", card.used ? card.usedBy : null));
    }

    /**
     * A new series of qty cards of the given value, paid by the calling manager (qty x value) and held by owner:
     * type 0 refill cards with new pins of pin_size digits (auto_activate: for the profile_id); type 1 prepaid user
     * cards of profile_id with new usernames of username_size digits and passwords of password_size digits, or the
     * username (password_username), or fixed_password (use_fixed_password). expiration: "yyyy-M-d H:m:s".
     */
    private Reply generateCards(Call c) {
        int type = c.integer("type"), qty = c.integer("qty");
        boolean users = type == 1, sameAsUser = c.flag("password_username"), fixed = c.flag("use_fixed_password");
        int size = c.integer(users ? "username_size" : "pin_size"), passwordSize = c.integer("password_size");
        BigDecimal value = c.decimal("value");
        Store.Manager owner = store.manager(c.integer("owner")), me = c.manager();
        Store.Profile profile = store.profile(c.integer("profile_id"));
        LocalDateTime expiration = dateOf(c.str("expiration"));
        if (type != 0 && type != 1) return fail("rsp_invalid_type");
        if (qty <= 0 || qty > 1000) return fail("rsp_invalid_qty");
        if (value == null || value.signum() < 0) return fail("rsp_invalid_value");
        if (owner == null) return fail("rsp_invalid_owner");
        if (expiration == null) return fail("rsp_invalid_expiration");
        if ((users || c.flag("auto_activate")) && (profile == null || !profile.base())) return fail("rsp_invalid_profile");
        if (size < 4 || size > 16 || users && !sameAsUser && !fixed && (passwordSize < 4 || passwordSize > 16)) {
            return fail("rsp_invalid_size");
        }
        if (users && fixed && blank(c.str("fixed_password"))) return fail("rsp_invalid_password");
        value = number(value);
        BigDecimal cost = value.multiply(BigDecimal.valueOf(qty));
        if (me.balance.compareTo(cost) < 0) return fail("rsp_insufficient_balance");
        me.balance = me.balance.subtract(cost);
        Store.Series series = new Store.Series();
        series.series = String.valueOf(store.series.stream().mapToInt(s -> Integer.parseInt(s.series)).max().orElse(1000) + 1);
        series.type = users ? "User" : "Refill";
        series.value = value;
        series.qty = qty;
        series.ownerId = owner.id;
        series.managerId = me.id;
        series.profileId = users || c.flag("auto_activate") ? profile.id : null;
        series.expiration = expiration.format(Store.DATE);
        series.seriesDate = Store.now().format(Store.DATE);
        store.series.add(series);
        long serial = store.cards.stream().mapToLong(k -> k.serialnumber == null ? 0 : Long.parseLong(k.serialnumber)).max().orElse(0);
        for (int i = 0; i < qty; i++) {
            Store.Card card = new Store.Card();
            card.id = Store.nextId(store.cards, k -> k.id);
            card.series = series.series;
            card.serialnumber = String.valueOf(Math.max(serial, 100000) + 1 + i);
            card.type = series.type;
            card.value = value;
            if (users) {
                card.username = unique(size, u -> store.user(u) != null || store.cards.stream().anyMatch(k -> u.equals(k.username)));
                card.password = fixed ? c.str("fixed_password") : sameAsUser ? card.username : digits(passwordSize);
            } else {
                card.pin = unique(size, p -> store.card(p) != null);
            }
            store.cards.add(card);
        }
        store.log("generate_cards", me, null, Store.GSON.toJson(map("series", series.series, "type", series.type,
                "qty", qty, "value", plain(value), "cost", plain(cost), "owner", owner.username)), c.ip());
        return ok("status", 200, "series", series.series);
    }

    /** A date written "yyyy-M-d H:m:s" (with or without leading zeros), or null. */
    private static LocalDateTime dateOf(String text) {
        try {
            return LocalDateTime.parse(String.valueOf(text).trim(), java.time.format.DateTimeFormatter.ofPattern("uuuu-M-d H:m:s"));
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) out.append(RANDOM.nextInt(10));
        return out.toString();
    }

    /** New random digits that are not taken. */
    private static String unique(int count, java.util.function.Predicate<String> taken) {
        String value;
        do value = digits(count); while (taken.test(value));
        return value;
    }

    // ---- the dashboards ----

    /** How many of the users under the caller (with the managers under it) there are in all, active, online, expired, expiring. */
    private Reply dashboardUsers(Call c) {
        List<Store.User> mine = store.users.stream().filter(u -> under(u.parentId, c.manager().id, true)).toList();
        return ok("status", 200, "data", map("total", mine.size(),
                "active", mine.stream().filter(u -> hasStatus(u, "1")).count(),
                "online", mine.stream().filter(u -> store.online(u.username)).count(),
                "expired", mine.stream().filter(u -> hasStatus(u, "2")).count(),
                "expiring_soon", mine.stream().filter(u -> hasStatus(u, "4")).count()));
    }

    /** The server's licence ("active" until it ends, then "expired"), its network and how long it has been up. */
    private Reply dashboardHealth(Call c) {
        LocalDateTime exp = dateOf(store.licence().exp);
        long minutes = ChronoUnit.MINUTES.between(store.startedAt, Store.now());
        return ok("status", 200, "data", map("license", exp != null && exp.isAfter(Store.now()) ? "active" : "expired",
                "network", store.network,
                "uptime", (minutes / 1440) + " days " + (minutes / 60 % 24) + " hours " + (minutes % 60) + " min"));
    }

    /**
     * The caller's figures of today (with the managers under it): activations made, users added (the system log's
     * add_user), the reward points its users hold, and its balance.
     */
    private Reply dashboardFinance(Call c) {
        int me = c.manager().id;
        String today = Store.now().toLocalDate().toString();
        return ok("status", 200, "data", map(
                "activations", store.activations.stream().filter(a -> under(a.managerId, me, true)
                        && a.createdAt != null && a.createdAt.startsWith(today)).count(),
                "registrations", store.logs.stream().filter(l -> "add_user".equals(l.event) && l.managerId != null
                        && under(l.managerId, me, true) && l.date != null && l.date.startsWith(today)).count(),
                "reward_points", store.users.stream().filter(u -> under(u.parentId, me, true)).mapToLong(u -> u.rewardPoints).sum(),
                "balance", plain(c.manager().balance)));
    }

    /**
     * A page of the series the caller or a manager under them holds or generated, newest first by default (sortBy
     * series_date), searched over series, type, owner and profile name; used: how many of its cards are used.
     */
    private Reply seriesList(Call c) {
        String search = search(c);
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Series s : store.series) {
            if (!under(s.ownerId, c.manager().id, true) && !under(s.managerId, c.manager().id, true)) continue;
            Store.Manager owner = store.manager(s.ownerId);
            Store.Profile profile = s.profileId == null ? null : store.profile(s.profileId);
            String ownerName = owner == null ? null : owner.username, profileName = profile == null ? null : profile.name;
            if (!matches(search, s.series, s.type, ownerName, profileName)) continue;
            rows.add(Store.GSON.toJsonTree(map("series", s.series, "type", s.type, "value", plain(s.value), "qty", s.qty,
                    "used", store.cards(s.series).stream().filter(card -> card.used).count(), "username", ownerName,
                    "name", profileName, "expiration", s.expiration, "series_date", s.seriesDate,
                    "suspended", s.suspended)).getAsJsonObject());
        }
        return new Reply(200, page(c, rows, "series_date", false, UnaryOperator.identity()));
    }

    // ---- the bandwidth controller ----

    /** The base profiles' speeds at 100% (downrate, uprate) and the percentage each runs at (bandwidth_multiplier). */
    private Reply profileSpeeds(Call c) {
        return ok("status", 200, "data", store.profileSpeeds.stream().map(p -> map("id", p.profileId,
                "name", store.profile(p.profileId) == null ? null : store.profile(p.profileId).name, "downrate", p.downrate,
                "uprate", p.uprate, "bandwidth_multiplier", p.bandwidthMultiplier)).toList());
    }

    /** multipliers: [{profile_id, multiplier (a percentage, 1 to 1000)}]; all are checked before any is kept. */
    private Reply applyMultipliers(Call c) {
        JsonElement list = c.body().get("multipliers");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) return fail("rsp_missing_data");
        Map<Store.ProfileSpeed, Integer> changes = new LinkedHashMap<>();
        for (JsonElement e : list.getAsJsonArray()) {
            Call one = new Call(c.manager(), List.of(), e.getAsJsonObject(), c.ip());
            Store.ProfileSpeed speed = store.profileSpeed(one.integer("profile_id"));
            int multiplier = one.integer("multiplier");
            if (speed == null) return fail("rsp_profile_not_found");
            if (multiplier < 1 || multiplier > 1000) return fail("rsp_invalid_multiplier");
            changes.put(speed, multiplier);
        }
        changes.forEach((speed, multiplier) -> speed.bandwidthMultiplier = multiplier);
        store.log("change_speed_multipliers", c.manager(), null, list.toString(), c.ip());
        return done();
    }
}
