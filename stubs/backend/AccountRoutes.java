/*
 * Stand-in for the SDK maker's account server (part of the backend stand-in): keys, config,
 * server time, dictionary, and accounts with password, token, session and transfer-code login,
 * user detail, real-name query, play time and the idle report. State lives in memory; every
 * request is checked against it and printed.
 */
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountRoutes {

    /** One account of the stand-in. */
    public static final class Account {
        public final String uid;
        public final String username;
        public String password;
        public String phone = "";
        public String email = "";
        public int age = 18;
        public int verify = 0;
        public int isUpgrade = 0;
        public String transferCode = "";

        Account(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }
    }

    private static final Map<BackendServer, AccountRoutes> OF = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** The account state of a running server. */
    public static AccountRoutes of(BackendServer server) {
        return OF.get(server);
    }

    private final BackendServer server;
    private final Map<String, Account> byName = new ConcurrentHashMap<>();
    private final Map<String, Account> byUid = new ConcurrentHashMap<>();
    /** access_token → uid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(100001);
    /** The common_config the config endpoint sends; tests may change a flag. */
    public final Map<String, Object> commonConfig = new LinkedHashMap<>();
    public int dictionaryVersion = 1;

    private AccountRoutes(BackendServer server) {
        this.server = server;
        commonConfig.put("time_limit_guest", 0);
        commonConfig.put("time_limit_minor", 0);
        commonConfig.put("force_realname", 0);
        commonConfig.put("need_bind_phone", 0);
        commonConfig.put("guest_upgrade_day", 0);
        commonConfig.put("guest_upgrade_reset_guest", 0);
        commonConfig.put("config_enable_upgradeGuest_login", 0);
        commonConfig.put("config_register_type", 0);
        commonConfig.put("enable_transfer_code", 1);
        commonConfig.put("enable_sms_reset_password", 1);
        commonConfig.put("config_enable_security_question", 1);
        commonConfig.put("config_enable_customer_service", 0);
        commonConfig.put("guest_pay", 1);
    }

    static void install(BackendServer s) {
        AccountRoutes a = new AccountRoutes(s);
        OF.put(s, a);
        s.route("GET", "/server/ts", req -> {
            Map<String, Object> ts = new HashMap<>();
            ts.put("ts", System.currentTimeMillis());
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("errno", 200);
            body.put("errinfo", "success");
            body.put("data", ts);
            return BackendServer.Reply.json(body);
        });
        s.route("GET", "/keys/v3", req -> {
            if (req.param("clientId").isEmpty()) return BackendServer.Reply.error(400, "clientId missing");
            Map<String, Object> keys = new HashMap<>();
            keys.put("key", UUID.nameUUIDFromBytes(req.param("clientId").getBytes()).toString());
            return BackendServer.Reply.ok(keys);
        });
        s.route("GET", "/v2/config", req -> {
            if (req.param("client_id").isEmpty()) return BackendServer.Reply.error(400, "client_id missing");
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("common_config", a.commonConfig);
            model.put("realtime", System.currentTimeMillis() / 1000);
            return BackendServer.Reply.ok(model);
        });
        s.route("POST", "/dict/client", req -> {
            Map<String, Object> dict = new LinkedHashMap<>();
            dict.put("version", a.dictionaryVersion);
            Map<String, Object> i18n = new LinkedHashMap<>();
            for (String lang : new String[]{"zh", "zh_tw", "en", "jp"}) i18n.put(lang, new HashMap<String, String>());
            dict.put("i18n", i18n);
            return BackendServer.Reply.ok(dict);
        });
        s.route("POST", "/v2/oauth/token", a::token);
        s.route("POST", "/v2/oauth/session", req -> {
            String uid = a.tokens.get(req.param("access_token"));
            if (uid == null) return BackendServer.Reply.error(309, "token invalid, please log in again");
            return a.issue(a.byUid.get(uid), req.param("access_token"));
        });
        s.route("GET", "/Oauth/User/detail", req -> {
            Account acc = a.byToken(req.param("access_token"));
            if (acc == null) return BackendServer.Reply.error(309, "token invalid, please log in again");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("uid", acc.uid);
            info.put("id", acc.uid);
            info.put("name", acc.username);
            info.put("phone", acc.phone);
            info.put("email", acc.email);
            info.put("age", acc.age);
            info.put("verify", acc.verify);
            info.put("isUpgrade", acc.isUpgrade);
            return BackendServer.Reply.ok(info);
        });
        s.route("POST", "/nppa/authentication/query", req -> {
            Account acc = a.byToken(req.param("access_token"));
            if (acc == null) return BackendServer.Reply.error(309, "token invalid, please log in again");
            if (acc.verify != 1) return BackendServer.Reply.error(449, "real-name verification required");
            return BackendServer.Reply.ok(new HashMap<>());
        });
        s.route("POST", "/account/remain/play", req -> {
            Account acc = a.byToken(req.param("access_token"));
            if (acc == null) return BackendServer.Reply.error(309, "token invalid, please log in again");
            Map<String, Object> play = new LinkedHashMap<>();
            play.put("clacTime", acc.age >= 18 ? 86400 : 5400);
            play.put("nightTime", 22);
            play.put("morningTime", 8);
            play.put("is_holiday", 0);
            return BackendServer.Reply.ok(play);
        });
        s.route("PATCH", "/nppa/idle", req -> {
            if (a.byToken(req.param("accessToken")) == null) return BackendServer.Reply.error(309, "token invalid, please log in again");
            Map<String, Object> report = new HashMap<>();
            report.put("interval", 60);
            return BackendServer.Reply.ok(report);
        });
    }

    /** Adds an account that logs in with this name and password. */
    public Account createAccount(String username, String password) {
        Account acc = new Account(String.valueOf(nextUid.getAndIncrement()), username, password);
        byName.put(username, acc);
        byUid.put(acc.uid, acc);
        System.out.println("backend: account " + username + " uid " + acc.uid);
        return acc;
    }

    /** Issues a transfer code for the account with this uid. */
    public String issueTransferCode(String uid) {
        Account acc = byUid.get(uid);
        acc.transferCode = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode() % 900000));
        System.out.println("backend: transfer code " + acc.transferCode + " for uid " + uid);
        return acc.transferCode;
    }

    Account byToken(String token) {
        String uid = tokens.get(token);
        return uid == null ? null : byUid.get(uid);
    }

    /** The first account that matches, or null (the center stand-in looks up phones and e-mails). */
    Account find(java.util.function.Predicate<Account> match) {
        return byUid.values().stream().filter(match).findFirst().orElse(null);
    }

    /** Cancels the account: its name, uid and tokens log in no more. */
    void remove(Account acc) {
        byName.remove(acc.username);
        byUid.remove(acc.uid);
        tokens.values().removeIf(acc.uid::equals);
    }

    private static BackendServer.Reply refuse(int errno, String errinfo) {
        System.out.println("backend: refused (" + errno + ") " + errinfo);
        return BackendServer.Reply.error(errno, errinfo);
    }

    private Object token(BackendServer.Request req) {
        if (req.param("clientId").isEmpty()) return refuse(400, "clientId missing");
        String type = req.param("type");
        String principal = req.param("principal");
        String identity = req.param("identity");
        switch (type) {
            case "password": {
                Account acc = byName.get(principal);
                if (acc == null) return refuse(300, "account does not exist");
                if (!acc.password.equals(identity)) return refuse(301, "wrong password");
                return issue(acc, newToken(acc));
            }
            case "token": {
                Account acc = byToken(identity);
                if (acc == null) return refuse(309, "token invalid, please log in again");
                return issue(acc, identity);
            }
            case "transfer": {
                Account acc = byUid.get(principal);
                if (acc == null || acc.transferCode.isEmpty() || !acc.transferCode.equals(identity)) {
                    return refuse(307, "wrong transfer code");
                }
                acc.transferCode = "";
                return issue(acc, newToken(acc));
            }
            default:
                return refuse(400, "login type " + type + " not supported");
        }
    }

    private String newToken(Account acc) {
        String token = "at-" + UUID.randomUUID();
        tokens.put(token, acc.uid);
        return token;
    }

    /** A new app session for the account, answered with its access token. */
    private BackendServer.Reply issue(Account acc, String accessToken) {
        String session = "as-" + UUID.randomUUID();
        server.sessionUids.put(session, acc.uid);
        System.out.println("backend: session for uid " + acc.uid);
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("access_token", accessToken);
        auth.put("app_session", session);
        return BackendServer.Reply.ok(auth);
    }
}
