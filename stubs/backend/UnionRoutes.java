/*
 * Stand-in for the union channel server's endpoints (SDK activation, union login, auth info of a
 * registered session, order creation, play-time report, real-name check). Form fields in, plain
 * JSON out: {"code": 0 = ok, "msg", "data"}. Keeps its sessions, orders and play time in memory.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UnionRoutes {
    private static final Map<BackendServer, UnionRoutes> BY_SERVER = new ConcurrentHashMap<>();

    /** Account uids whose players are minors (play-time limited), besides real-name minors. */
    public final Set<String> minorUids = ConcurrentHashMap.newKeySet();
    /** Real-name check before pay: verifyMode 2 with a level other than 0. */
    public volatile int verifyMode = 0;
    public volatile int verifyLimitLevel = 0;
    /** A minor's daily play time, the warning threshold and the report interval, in seconds. */
    public volatile int minorDailySeconds = 3600;
    public volatile int tips = 300;
    public volatile int interval = 60;
    /** Daily window in which minors may play. */
    public volatile String banStart = "08:00";
    public volatile String banEnd = "22:00";

    /** union session → openId; openId → seconds left; verified openIds; unionOrderId → order. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Map<String, Integer> remain = new ConcurrentHashMap<>();
    public final Set<String> verified = ConcurrentHashMap.newKeySet();
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    private final BackendServer server;
    private final AtomicInteger orderCount = new AtomicInteger();

    private UnionRoutes(BackendServer server) {
        this.server = server;
    }

    public static UnionRoutes of(BackendServer s) {
        return BY_SERVER.get(s);
    }

    static void install(BackendServer s) {
        UnionRoutes union = new UnionRoutes(s);
        BY_SERVER.put(s, union);
        s.route("POST", "/union/init", union::init);
        s.route("POST", "/union/login", union::login);
        s.route("POST", "/union/auth", union::auth);
        s.route("POST", "/union/order", union::order);
        s.route("POST", "/union/time", union::time);
        s.route("POST", "/union/verify", union::verify);
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        if (data != null) body.put("data", data);
        return body;
    }

    private Object init(BackendServer.Request req) {
        if (req.param("appId").isEmpty()) return reply(1, "appId missing", null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("wpDomain", server.url() + "union/h5pay");
        data.put("verifyMode", verifyMode);
        data.put("verifyLimitLevel", verifyLimitLevel);
        data.put("WX_APP_ID", "");
        System.out.println("union: activated app " + req.param("appId"));
        return reply(0, "success", data);
    }

    private Object login(BackendServer.Request req) {
        String channelSession;
        try {
            JsonObject auth = JsonParser.parseString(req.param("channelAuthInfo")).getAsJsonObject();
            channelSession = auth.has("session") ? auth.get("session").getAsString() : "";
        } catch (RuntimeException e) {
            return reply(1, "bad channelAuthInfo", null);
        }
        String uid = server.sessionUids.get(channelSession);
        if (uid == null) return reply(1, "invalid channel session", null);
        String openId = "oid_" + uid;
        String session = UUID.randomUUID().toString();
        sessions.put(session, openId);
        System.out.println("union: login uid " + uid + " -> openId " + openId);
        return reply(0, "success", account(session, openId, minor(uid)));
    }

    /** Listed as a minor, or under 18 by the account server's real-name record. */
    private boolean minor(String uid) {
        AccountRoutes.Account acc = AccountRoutes.of(server).byUid(uid);
        return minorUids.contains(uid) || acc != null && acc.verify == 1 && acc.age < 18;
    }

    private Object auth(BackendServer.Request req) {
        String session = req.param("session");
        String openId = sessions.get(session);
        if (openId == null) return reply(2, "session expired", null);
        return reply(0, "success", account(session, openId, minor(openId.substring(4))));
    }

    private Map<String, Object> account(String session, String openId, boolean minor) {
        Map<String, Object> gameTime = new LinkedHashMap<>();
        gameTime.put("remain", remain.computeIfAbsent(openId, k -> minorDailySeconds));
        gameTime.put("serverTime", (int) (System.currentTimeMillis() / 1000));
        gameTime.put("isHoliday", 0);
        gameTime.put("interval", interval);
        gameTime.put("banStart", banStart);
        gameTime.put("banEnd", banEnd);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("session", session);
        data.put("openId", openId);
        data.put("durationLimitLevel", minor ? 1 : 0);
        data.put("isVerify", verified.contains(openId));
        data.put("tips", tips);
        data.put("gameTime", gameTime);
        return data;
    }

    private Object order(BackendServer.Request req) {
        if (!sessions.containsKey(req.param("session"))) return reply(2, "session expired", null);
        if (req.param("amount").isEmpty()) return reply(3, "amount missing", null);
        String unionOrderId = "U" + orderCount.incrementAndGet();
        orders.put(unionOrderId, new LinkedHashMap<>(req.params));
        Map<String, Object> sign = new LinkedHashMap<>();
        sign.put("notify_url", server.url() + "union/pay/notify/" + req.param("payChannel") + "/" + req.param("appId"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unionOrderId", unionOrderId);
        data.put("preOrderSign", sign);
        System.out.println("union: order " + unionOrderId + " for " + req.param("appOrderID") + " amount " + req.param("amount"));
        return reply(0, "success", data);
    }

    private Object time(BackendServer.Request req) {
        String openId = sessions.get(req.param("session"));
        if (openId == null) return reply(2, "session expired", null);
        int left = Integer.parseInt(req.param("remain"));
        remain.put(openId, left);
        System.out.println("union: " + openId + " has " + left + " s left");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("remain", left);
        return reply(0, "success", data);
    }

    private Object verify(BackendServer.Request req) {
        String openId = sessions.get(req.param("session"));
        if (openId == null) return reply(2, "session expired", null);
        if (req.param("name").isEmpty() || req.param("idNumber").length() != 18) {
            return reply(4, "invalid name or ID number", null);
        }
        verified.add(openId);
        System.out.println("union: " + openId + " verified");
        return reply(0, "success", null);
    }
}
