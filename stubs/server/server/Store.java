// Stand-in for the ISP's subscriber server, written for tests and tries: its in-memory store.
package server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * The stand-in's data, seeded from seed.json (or the file named by the system property
 * subscriber.seed). The endpoints change it; tests read it through the public fields and accessors.
 * JSON names are the fields' names in snake_case.
 */
public class Store {

    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Reads every field; never writes the seed-only fields (the store's classes' fields that are not public). */
    static final Gson GSON = new GsonBuilder().serializeNulls()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getDeclaringClass().getDeclaringClass() == Store.class && !f.hasModifier(Modifier.PUBLIC);
                }

                public boolean shouldSkipClass(Class<?> c) {
                    return false;
                }
            }).create();

    public static class Manager {
        public int id;
        public String username, password, firstname, lastname, otp;
        public BigDecimal balance = BigDecimal.ZERO;
        public Integer parentId;
        public List<String> permissions = new ArrayList<>();
        /** Contact and settings; enabled and the flags 1 or 0; aclGroupId: the ACL group its permissions come from. */
        public String email, phone, company, city, address, notes, adminNotes, subscriberPrefix, subscriberSuffix,
                mikrotikAddresslist;
        public int enabled = 1, requires2fa, limitDelete, limitProfileChange, limitMacChange, limitRename;
        public Integer aclGroupId, siteId, maxUsers, limitDeleteCount, limitProfileChangeCount, limitMacChangeCount,
                limitRenameCount;
        public BigDecimal debtLimit, discountRate;
    }

    /**
     * A service. kind "base": users can have it; duration in days, points needed to activate it with reward points.
     * kind "extension": bought on top of its base profile (baseId); adds the traffic amounts (MB) and duration days.
     */
    public static class Profile {
        public int id, duration, points;
        public String name, description, kind = "base";
        public Integer baseId;
        public long trafficAmount, downloadAmount, uploadAmount;
        public BigDecimal price = BigDecimal.ZERO;

        public boolean base() {
            return "base".equals(kind);
        }
    }

    /** A subscriber; remaining traffic in MB; enabled and macAuth 1 or 0; groupId null when in no group. */
    public static class User {
        public int id, profileId, parentId, rewardPoints, enabled = 1, macAuth;
        public Integer groupId;
        public String username, password, firstname, lastname, phone, email, address, notes, contractId, expiration;
        public BigDecimal balance = BigDecimal.ZERO, remainingRxtx = BigDecimal.ZERO, remainingRx = BigDecimal.ZERO,
                remainingTx = BigDecimal.ZERO;
        Integer expiresInDays; // seed only: sets expiration relative to the time of loading
    }

    /** One activation of a user's service; the latest one is what a refund gives back. */
    public static class Activation {
        public int id, userId, managerId, profileId;
        public BigDecimal price = BigDecimal.ZERO;
        public String createdAt, oldExpiration, newExpiration;
        Integer daysAgo; // seed only: sets createdAt relative to the time of loading
    }

    public static class Mac {
        public int id, userId;
        public String mac;
    }

    /** An addon a user holds. */
    public static class Addon {
        public int id, userId;
        public String name;
        public BigDecimal price = BigDecimal.ZERO;
    }

    /** An addon on sale; expirationUnit 0 days, 1 months, 2 hours. */
    public static class CatalogAddon {
        public int id, expirationUnit, expirationAmount;
        public String name;
        public BigDecimal price = BigDecimal.ZERO;
    }

    /**
     * A prepaid card. Of a series (null: of none): type "Refill" with a pin, or "User" (a prepaid user card) with a
     * username and password and no pin. usedAt and usedBy (a username) are set when it is used; a seeded used card
     * without used_at counts as used at the time of loading.
     */
    public static class Card {
        public String pin;
        public BigDecimal value = BigDecimal.ZERO;
        public boolean used;
        public int id;
        public String series, serialnumber, type = "Refill", username, password, usedAt, usedBy;
    }

    /** What a user owes one manager. */
    public static class Debt {
        public int userId, managerId;
        public BigDecimal amount = BigDecimal.ZERO;
    }

    /** A group of users. */
    public static class Group {
        public int id;
        public String name;
    }

    /**
     * A radacct-like row; it belongs to the user of that username; open (the user is online) while acctstoptime is null.
     * fup: the user runs at reduced speed after a fair-usage limit; profileId: the profile an open session runs on
     * (set to the user's at loading when the seed leaves it out).
     */
    public static class Session {
        public long radacctid, acctinputoctets, acctoutputoctets;
        public String username, acctstarttime, acctstoptime, framedipaddress, callingstationid, calledstationid,
                nasipaddress, acctterminatecause;
        public boolean fup;
        public Integer profileId;
        Integer hoursAgo; // seed only: sets acctstarttime relative to the time of loading
    }

    /** A MAC vendor: prefix is the MAC's first three bytes ("00:03:93"). */
    public static class Oui {
        public String prefix, vendor;
    }

    /** A system log entry; data is JSON text or a short text; ip is the caller's address. */
    public static class Log {
        public int id;
        public String event, managerUsername, userUsername, data, date, ip;
        public Integer managerId, userId;
        Integer daysAgo; // seed only: sets date relative to the time of loading
    }

    public List<Manager> managers = new ArrayList<>();
    public List<Profile> profiles = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Activation> activations = new ArrayList<>();
    public List<Mac> macs = new ArrayList<>();
    public List<Addon> addons = new ArrayList<>();
    public List<CatalogAddon> addonCatalog = new ArrayList<>();
    public List<Card> cards = new ArrayList<>();
    public List<Debt> debts = new ArrayList<>();
    public List<Session> sessions = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
    public List<Log> logs = new ArrayList<>();
    public List<Oui> ouis = new ArrayList<>();

    static Store load() {
        String file = System.getProperty("subscriber.seed");
        InputStream resource = file == null ? Store.class.getResourceAsStream("/seed.json") : null;
        if (file == null && resource == null) throw new IllegalStateException("seed.json is not on the class path");
        try (Reader in = file != null ? Files.newBufferedReader(Path.of(file))
                : new InputStreamReader(resource, StandardCharsets.UTF_8)) {
            Store store = GSON.fromJson(in, Store.class);
            LocalDateTime now = now();
            for (User u : store.users) {
                if (u.expiresInDays != null) u.expiration = now.plusDays(u.expiresInDays).format(DATE);
            }
            for (Activation a : store.activations) {
                if (a.daysAgo != null) a.createdAt = now.minusDays(a.daysAgo).format(DATE);
                if (a.newExpiration == null && a.createdAt != null && store.profile(a.profileId) != null) { // seeded: from a lapsed service
                    a.oldExpiration = a.createdAt;
                    a.newExpiration = LocalDateTime.parse(a.createdAt, DATE).plusDays(store.profile(a.profileId).duration).format(DATE);
                }
            }
            for (Session s : store.sessions) {
                if (s.hoursAgo != null) s.acctstarttime = now.minusHours(s.hoursAgo).format(DATE);
                User u = store.user(s.username);
                if (s.acctstoptime == null && s.profileId == null && u != null) s.profileId = u.profileId;
            }
            for (Card c : store.cards) {
                if (c.used && c.usedAt == null) c.usedAt = now.format(DATE);
            }
            for (Log l : store.logs) {
                if (l.daysAgo != null) l.date = now.minusDays(l.daysAgo).format(DATE);
                if (l.managerUsername == null && l.managerId != null) l.managerUsername = store.manager(l.managerId).username;
                if (l.userUsername == null && l.userId != null) l.userUsername = store.user(l.userId).username;
            }
            for (Backup b : store.backups) {
                if (b.daysAgo != null || b.createdAt == null) b.createdAt = now.minusDays(b.daysAgo == null ? 0 : b.daysAgo).format(DATE);
            }
            for (Backup b : store.backups) {
                if (b.content == null) b.content = store.snapshot();
            }
            return store;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    static <T> int nextId(List<T> list, ToIntFunction<T> id) {
        return list.stream().mapToInt(id).max().orElse(0) + 1;
    }

    // ---- accessors (also used by the endpoints) ----

    public synchronized Manager manager(int id) {
        return managers.stream().filter(m -> m.id == id).findFirst().orElse(null);
    }

    public synchronized Manager manager(String username) {
        return managers.stream().filter(m -> m.username.equals(username)).findFirst().orElse(null);
    }

    public synchronized Profile profile(int id) {
        return profiles.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    public synchronized User user(int id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    public synchronized User user(String username) {
        return users.stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
    }

    public synchronized BigDecimal managerBalance(int managerId) {
        return manager(managerId).balance;
    }

    public synchronized String expiration(int userId) {
        return user(userId).expiration;
    }

    public synchronized String username(int userId) {
        return user(userId).username;
    }

    public synchronized BigDecimal userBalance(int userId) {
        return user(userId).balance;
    }

    public synchronized int rewardPoints(int userId) {
        return user(userId).rewardPoints;
    }

    public synchronized int profileId(int userId) {
        return user(userId).profileId;
    }

    /** The user's remaining traffic in MB; target rxtx, rx or tx. */
    public synchronized BigDecimal remaining(int userId, String target) {
        User u = user(userId);
        return switch (target) {
            case "rxtx" -> u.remainingRxtx;
            case "rx" -> u.remainingRx;
            case "tx" -> u.remainingTx;
            default -> throw new IllegalArgumentException(target);
        };
    }

    public synchronized Card card(String pin) {
        return cards.stream().filter(c -> pin.equals(c.pin)).findFirst().orElse(null);
    }

    public synchronized boolean cardUsed(String pin) {
        return card(pin).used;
    }

    /** The user's latest activation, or null. */
    public synchronized Activation lastActivation(int userId) {
        return activations.stream().filter(a -> a.userId == userId)
                .max(Comparator.comparingInt(a -> a.id)).orElse(null);
    }

    public synchronized List<String> macs(int userId) {
        return macs.stream().filter(m -> m.userId == userId).map(m -> m.mac).toList();
    }

    public synchronized List<String> addons(int userId) {
        return addons.stream().filter(a -> a.userId == userId).map(a -> a.name).toList();
    }

    /** What the user owes that manager. */
    public synchronized BigDecimal debt(int userId, int managerId) {
        return debts.stream().filter(d -> d.userId == userId && d.managerId == managerId)
                .map(d -> d.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /** What the user owes in all. */
    public synchronized BigDecimal debt(int userId) {
        return debts.stream().filter(d -> d.userId == userId).map(d -> d.amount).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    public synchronized List<Session> sessions(String username) {
        return sessions.stream().filter(s -> s.username.equals(username)).toList();
    }

    /** Whether the user has an open session. */
    public synchronized boolean online(String username) {
        return sessions.stream().anyMatch(s -> s.username.equals(username) && s.acctstoptime == null);
    }

    /** The session with that id, or null. */
    public synchronized Session session(long radacctid) {
        return sessions.stream().filter(s -> s.radacctid == radacctid).findFirst().orElse(null);
    }

    /** Whether the session with that id is open (false when there is none). */
    public synchronized boolean open(long radacctid) {
        Session s = session(radacctid);
        return s != null && s.acctstoptime == null;
    }

    /** The user's open sessions. */
    public synchronized List<Session> openSessions(String username) {
        return sessions.stream().filter(s -> s.username.equals(username) && s.acctstoptime == null).toList();
    }

    public synchronized int macAuth(int userId) {
        return user(userId).macAuth;
    }

    /** The vendor of the MAC by its first three bytes (any separators, any case), or "Unknown". */
    public synchronized String oui(String mac) {
        String head = mac == null ? "" : mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        return ouis.stream().filter(o -> head.length() >= 6 && o.prefix.replaceAll("[^0-9A-Fa-f]", "").toUpperCase()
                .equals(head.substring(0, 6))).map(o -> o.vendor).findFirst().orElse("Unknown");
    }

    public synchronized int userCount() {
        return users.size();
    }

    /** The user's group id, or null. */
    public synchronized Integer groupId(int userId) {
        return user(userId).groupId;
    }

    public synchronized Group group(int id) {
        return groups.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    public synchronized List<Log> logs() {
        return List.copyOf(logs);
    }

    /** The log entries about that user. */
    public synchronized List<Log> logs(int userId) {
        return logs.stream().filter(l -> l.userId != null && l.userId == userId).toList();
    }

    /** Appends a system log entry (manager and user may be null); ip is the caller's address. */
    public synchronized Log log(String event, Manager manager, User user, String data, String ip) {
        Log entry = new Log();
        entry.id = nextId(logs, l -> l.id);
        entry.event = event;
        entry.managerId = manager == null ? null : manager.id;
        entry.managerUsername = manager == null ? null : manager.username;
        entry.userId = user == null ? null : user.id;
        entry.userUsername = user == null ? null : user.username;
        entry.data = data;
        entry.ip = ip;
        entry.date = now().format(DATE);
        logs.add(entry);
        return entry;
    }

    // ---- payment gateways ----

    /** A way a manager charges their own balance; internalName "voucher": by a refill card's pin. */
    public static class Gateway {
        public int id;
        public String name, internalName;
    }

    public List<Gateway> gateways = new ArrayList<>();

    /** The payment gateways (the list itself: a test may empty it). */
    public synchronized List<Gateway> gateways() {
        return gateways;
    }

    /** The gateway with that id, or null. */
    public synchronized Gateway gateway(int id) {
        return gateways.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    // ---- advanced settings and backups ----

    /** The webhook monitoring: 1 on, 0 or null off; the URL the server calls with its notices. */
    public static class Advanced {
        public Integer advWebhookNotifications;
        public String advWebhookNotificationsUrl;
    }

    /** A backup of the store: its file is the store's data as JSON when it was made (seeded ones: when loaded). */
    public static class Backup {
        public int id;
        public String filename, createdAt;
        byte[] content;
        Integer daysAgo; // seed only: sets createdAt relative to the time of loading

        public byte[] content() {
            return content;
        }
    }

    public Advanced advanced = new Advanced();
    public List<Backup> backups = new ArrayList<>();

    public synchronized List<Backup> backups() {
        return List.copyOf(backups);
    }

    /** The backup with that id, or null. */
    public synchronized Backup backup(int id) {
        return backups.stream().filter(b -> b.id == id).findFirst().orElse(null);
    }

    /** Makes and keeps a new backup of the store's data. */
    public synchronized Backup createBackup() {
        Backup b = new Backup();
        b.id = nextId(backups, x -> x.id);
        LocalDateTime now = now();
        b.createdAt = now.format(DATE);
        b.filename = "backup-" + b.id + "-" + now.format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")) + ".json";
        b.content = snapshot();
        backups.add(b);
        return b;
    }

    /** The store's data as JSON (backups without their files). */
    synchronized byte[] snapshot() {
        return GSON.toJson(this).getBytes(StandardCharsets.UTF_8);
    }

    // ---- managers' ACL groups and sites ----

    /** A managers' ACL group: a manager put in it gets its permissions. */
    public static class AclGroup {
        public int id;
        public String name;
        public List<String> permissions = new ArrayList<>();
    }

    /** A site (a place of service) a manager can belong to; status 1 in use. */
    public static class Site {
        public int id, status = 1;
        public String name;
    }

    public List<AclGroup> aclGroups = new ArrayList<>();
    public List<Site> sites = new ArrayList<>();

    public synchronized AclGroup aclGroup(int id) {
        return aclGroups.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    public synchronized Site site(int id) {
        return sites.stream().filter(g -> g.id == id).findFirst().orElse(null);
    }

    // ---- cards and series ----

    /**
     * A series of cards: type "Refill" or "User" (prepaid user cards, of profileId); value of each card; owner the
     * manager who holds it, manager the one who generated (and paid for) it; seriesDate when it was generated.
     */
    public static class Series {
        public String series, type, expiration, seriesDate;
        public int qty, ownerId, managerId;
        /** 1: suspended, its cards may not be printed. */
        public int suspended;
        public Integer profileId;
        public BigDecimal value = BigDecimal.ZERO;
    }

    public List<Series> series = new ArrayList<>();

    /** The series with that identifier, or null. */
    public synchronized Series series(String id) {
        return series.stream().filter(s -> s.series.equals(id)).findFirst().orElse(null);
    }

    /** The series' cards, by id. */
    public synchronized List<Card> cards(String seriesId) {
        return cards.stream().filter(c -> seriesId.equals(c.series)).sorted(Comparator.comparingInt(c -> c.id)).toList();
    }

    // ---- the server's own licence, its network, its uptime ----

    /** The licence the server runs under: its id, its most users (mu) and when it ends (exp). */
    public static class Licence {
        public String id, exp;
        public int mu;
        Integer expiresInDays; // seed only: sets exp relative to the time of first use
    }

    public Licence licence = new Licence();
    /** What the server says of its network ("Internet Reachable" when it reaches the internet). */
    public String network;
    /** When the store was loaded: the server's start. */
    final transient LocalDateTime startedAt = now();

    public synchronized Licence licence() {
        if (licence.expiresInDays != null && licence.exp == null) licence.exp = now().plusDays(licence.expiresInDays).format(DATE);
        return licence;
    }

    // ---- profiles' speeds ----

    /** A base profile's speeds (kbit/s, at 100%) and the percentage they run at now (the bandwidth controller's). */
    public static class ProfileSpeed {
        public int profileId, bandwidthMultiplier = 100;
        public long downrate, uprate;
    }

    public List<ProfileSpeed> profileSpeeds = new ArrayList<>();

    /** The speeds of that profile, or null. */
    public synchronized ProfileSpeed profileSpeed(int profileId) {
        return profileSpeeds.stream().filter(p -> p.profileId == profileId).findFirst().orElse(null);
    }
}
