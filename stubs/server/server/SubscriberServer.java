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
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The subscriber server's API under /admin/api/index.php/api/: login issues tokens, every other call needs
 * "Authorization: Bearer token" (else 401). Bodies are {"payload": cipher}; answers are JSON.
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

    /** One request: the calling manager (null for login), the path's {parameters} and the decrypted payload. */
    record Call(Store.Manager manager, List<String> params, JsonObject body) {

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
        byte[] out = Store.GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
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
                return route.handler().handle(new Call(manager, params, body));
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
        if (m == null || !m.password.equals(c.str("password"))) return new Reply(403, map("message", "rsp_invalid_login"));
        if (m.otp != null && !m.otp.isEmpty()) {
            String otp = c.str("otp");
            if (otp == null || otp.isEmpty()) return ok("status", -10);
            if (!otp.equals(m.otp)) return ok("status", -11);
        }
        byte[] random = new byte[24];
        new SecureRandom().nextBytes(random);
        String token = HexFormat.of().formatHex(random);
        tokens.put(token, m.id);
        store.log("login", m, null, null);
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
        store.log("add_mac", c.manager(), user, mac);
        return done();
    }

    private Reply deleteMac(Call c) {
        Store.Mac mac = store.macs.stream().filter(m -> m.id == c.paramInt(0)).findFirst().orElse(null);
        if (mac == null) return notFound();
        store.macs.remove(mac);
        store.log("delete_mac", c.manager(), store.user(mac.userId), mac.mac);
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
                "manager_id", activator.id, "comment", c.str("refund_comment"))));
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
        BigDecimal left = amount;
        for (Store.Debt d : store.debts) {
            if (d.userId != user.id || d.managerId != me.id) continue;
            BigDecimal paid = left.min(d.amount);
            d.amount = d.amount.subtract(paid);
            left = left.subtract(paid);
        }
        me.balance = me.balance.add(amount);
        store.log("pay_debt", me, user, Store.GSON.toJson(map("amount", plain(amount), "comment", c.str("comment"))));
        return done();
    }

    /** A user's sessions: searched over the text columns, sorted, paged; rows hold the asked columns. */
    private Reply sessions(Call c) {
        Store.User user = store.user(c.paramInt(0));
        if (user == null) return notFound();
        int page = Math.max(1, c.integer("page")), count = c.integer("count") > 0 ? c.integer("count") : 10;
        String search = c.str("search") == null ? "" : c.str("search").trim().toLowerCase();
        String sortBy = c.str("sortBy") == null || c.str("sortBy").isEmpty() ? "acctstarttime" : c.str("sortBy");
        boolean asc = "asc".equalsIgnoreCase(c.str("direction"));
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Session s : store.sessions(user.username)) {
            JsonObject row = Store.GSON.toJsonTree(s).getAsJsonObject();
            if (search.isEmpty() || row.entrySet().stream().anyMatch(e -> e.getValue().isJsonPrimitive()
                    && e.getValue().getAsJsonPrimitive().isString() && e.getValue().getAsString().toLowerCase().contains(search))) {
                rows.add(row);
            }
        }
        Comparator<JsonObject> order = (a, b) -> compare(a.get(sortBy), b.get(sortBy));
        rows.sort(asc ? order : order.reversed());
        List<String> columns = new ArrayList<>();
        if (c.body().get("columns") instanceof JsonArray array) array.forEach(e -> columns.add(e.getAsString()));
        int total = rows.size(), from = Math.min((page - 1) * count, total), to = Math.min(from + count, total);
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject row : rows.subList(from, to)) {
            if (columns.isEmpty()) {
                data.add(row);
                continue;
            }
            JsonObject picked = new JsonObject();
            for (String column : columns) picked.add(column, row.has(column) ? row.get(column) : JsonNull.INSTANCE);
            data.add(picked);
        }
        return ok("current_page", page, "last_page", Math.max(1, (total + count - 1) / count), "per_page", count,
                "total", total, "from", data.isEmpty() ? null : from + 1, "to", data.isEmpty() ? null : to, "data", data);
    }

    /** Orders JSON values: nulls first, numbers by value, the rest by text. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean noA = a == null || a.isJsonNull(), noB = b == null || b.isJsonNull();
        if (noA || noB) return Boolean.compare(!noA, !noB);
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return a.getAsBigDecimal().compareTo(b.getAsBigDecimal());
        }
        return a.getAsString().compareTo(b.getAsString());
    }

    private Reply cancelAddon(Call c) {
        int addonId = c.integer("addon_id"), userId = c.integer("user_id");
        Store.Addon addon = store.addons.stream().filter(a -> a.id == addonId && a.userId == userId).findFirst().orElse(null);
        if (addon == null) return fail("rsp_addon_not_found");
        store.addons.remove(addon);
        store.log("cancel_addon", c.manager(), store.user(userId), addon.name);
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
        store.log("change_username", c.manager(), user, old + " -> " + name);
        return done();
    }
}
