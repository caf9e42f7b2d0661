/*
 * Stand-in for the SDK maker's account server (part of the backend stand-in): keys, config,
 * server time, dictionary, and accounts with password, token, session and transfer-code login,
 * user detail, real-name query, play time and the idle report; a cancelled account waits for
 * deletion until it is recovered. State lives in memory; every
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
        /** 0 never checked, 1 verified, 2 a check that failed. */
        public int verify = 0;
        public int isUpgrade = 0;
        public String transferCode = "";
        /** A device's guest account until it is upgraded. */
        public boolean guest;
        public String realName = "", idCard = "";
        public String question = "";
        public String answer = "";
        public long guestLeftTime = 3600;
        /** Cancelled in the user center: password and token logins get 334 until it is recovered. */
        public boolean pendingDeletion;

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
    /** device guest id → guest account uid */
    private final Map<String, String> guests = new ConcurrentHashMap<>();
    private final AtomicInteger nextUid = new AtomicInteger(100001);
    /** The common_config the config endpoint sends; tests may change a flag. */
    public final Map<String, Object> commonConfig = new LinkedHashMap<>();
    /** Further top-level fields of the config reply (other areas' settings). */
    public final Map<String, Object> configExtra = new LinkedHashMap<>();
    public int dictionaryVersion = 1;
    /** Play time a new device guest starts with, and the time left at which it is warned, in seconds. */
    public long guestPlaySeconds = 3600, guestTipsSeconds = 600;
    /** Hours in which minors may play (server time zone of the device). */
    public int minorMorning = 8, minorNight = 22;
    /** purpose:target → code sent and not yet used */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> codeExpiry = new ConcurrentHashMap<>();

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
        a.installCodes(s);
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
            if (req.param("clientId").isEmpty()) return refuse(400, "clientId missing");
            Map<String, Object> keys = new HashMap<>();
            keys.put("key", UUID.nameUUIDFromBytes(req.param("clientId").getBytes()).toString());
            return BackendServer.Reply.ok(keys);
        });
        s.route("GET", "/v2/config", req -> {
            if (req.param("client_id").isEmpty()) return refuse(400, "client_id missing");
            Map<String, Object> model = new LinkedHashMap<>();
            model.put("common_config", a.commonConfig);
            model.put("realtime", System.currentTimeMillis() / 1000);
            model.putAll(a.configExtra);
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
            if (uid == null) return refuse(309, "token invalid, please log in again");
            return a.issue(a.byUid.get(uid), req.param("access_token"));
        });
        s.route("GET", "/Oauth/User/detail", req -> {
            Account acc = a.byToken(req.param("access_token"));
            if (acc == null) return refuse(309, "token invalid, please log in again");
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
            if (acc == null) return refuse(309, "token invalid, please log in again");
            if (acc.verify == 2) return refuse(449, "name and ID number do not match");
            if (acc.verify != 1) return refuse(448, "real-name verification required");
            return BackendServer.Reply.ok(new HashMap<>());
        });
        s.route("POST", "/account/remain/play", req -> {
            Account acc = a.byToken(req.param("access_token"));
            if (acc == null) return refuse(309, "token invalid, please log in again");
            Map<String, Object> play = new LinkedHashMap<>();
            play.put("clacTime", acc.age >= 18 ? 86400 : 5400);
            play.put("nightTime", a.minorNight);
            play.put("morningTime", a.minorMorning);
            play.put("is_holiday", 0);
            return BackendServer.Reply.ok(play);
        });
        s.route("POST", "/v2/account/guest/check", req -> {
            String uid = a.guests.get(req.param("identity"));
            Account acc = uid == null ? null : a.byUid.get(uid);
            Map<String, Object> check = new HashMap<>();
            check.put("is_visitor", acc == null || acc.guest ? 1 : 0);
            return BackendServer.Reply.ok(check);
        });
        s.route("POST", "/account/remain/play/guest", req -> {
            Account acc = a.byToken(req.param("access_token"));
            if (acc == null) return refuse(309, "token invalid, please log in again");
            Map<String, Object> play = new LinkedHashMap<>();
            play.put("leftTime", acc.guestLeftTime);
            play.put("tipsTime", a.guestTipsSeconds);
            play.put("syncTime", 10);
            return BackendServer.Reply.ok(play);
        });
        s.route("POST", "/account/sync/play/guest", req -> {
            Account acc = a.byToken(req.param("access_token"));
            if (acc == null) return refuse(309, "token invalid, please log in again");
            acc.guestLeftTime = Math.max(0, Long.parseLong(req.param("leftTime")));
            System.out.println("backend: guest uid " + acc.uid + " has " + acc.guestLeftTime + " s left");
            return BackendServer.Reply.ok(new HashMap<>());
        });
        s.route("POST", "/account/canceled/info", req -> {
            String principal = req.param("principal");
            Account acc = "password".equals(req.param("type")) ? a.byPrincipal(principal) : a.byToken(principal);
            if (acc == null || !acc.pendingDeletion) return refuse(300, "no account pending deletion");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("uid", acc.uid);
            return BackendServer.Reply.ok(info);
        });
        s.route("POST", "/account/recover", req -> {
            Account acc = a.byUid.get(req.param("uid"));
            if (acc == null || !acc.pendingDeletion) return refuse(300, "no account pending deletion");
            acc.pendingDeletion = false;
            System.out.println("backend: account " + acc.uid + " recovered");
            return done();
        });
        s.route("PATCH", "/nppa/idle", req -> {
            if (a.byToken(req.param("accessToken")) == null) return refuse(309, "token invalid, please log in again");
            Map<String, Object> report = new HashMap<>();
            report.put("interval", 60);
            return BackendServer.Reply.ok(report);
        });
    }

    /** "Sends" a code by printing it, as a test SMS or mail gateway would. */
    BackendServer.Reply sendCode(String purpose, String target) {
        if (target.isEmpty()) return refuse(400, "phone or e-mail missing");
        String code = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode() % 900000));
        codes.put(purpose + ":" + target, code);
        codeExpiry.put(purpose + ":" + target, System.currentTimeMillis() + 5 * 60_000);
        System.out.println("backend: code " + code + " to " + target + " (" + purpose + ")");
        return BackendServer.Reply.ok(new HashMap<>());
    }

    /** The last code sent for this purpose and target, for the start command and tests. */
    public String lastCode(String purpose, String target) {
        return codes.get(purpose + ":" + target);
    }

    boolean codeOk(String purpose, String target, String code, boolean use) {
        String key = purpose + ":" + target;
        Long expiry = codeExpiry.get(key);
        boolean ok = code.equals(codes.get(key)) && expiry != null && expiry > System.currentTimeMillis();
        if (ok && use) {
            codes.remove(key);
            codeExpiry.remove(key);
        }
        return ok;
    }

    Account byPhone(String phone) {
        if (phone.isEmpty()) return null;
        for (Account acc : byUid.values()) if (phone.equals(acc.phone)) return acc;
        return null;
    }

    Account byUid(String uid) {
        return byUid.get(uid);
    }

    /** A new session for the account, as a login answers it (one-click and provider sign-in). */
    BackendServer.Reply signIn(Account acc) {
        return issue(acc, newToken(acc));
    }

    Account byEmail(String email) {
        if (email.isEmpty()) return null;
        for (Account acc : byUid.values()) if (email.equals(acc.email)) return acc;
        return null;
    }

    private static BackendServer.Reply done() {
        return BackendServer.Reply.ok(new HashMap<>());
    }

    /** Phone, e-mail and security-question flows: codes, registration, password reset, binding. */
    private void installCodes(BackendServer s) {
        s.route("GET", "/api/oauth/sms_code_send", req -> sendCode("login", req.param("phone")));
        s.route("POST", "/account/code/sms", req -> {
            String phone = req.param("phone");
            Account owner = byPhone(phone);
            if (owner != null && "upgrade".equals(req.param("purpose"))) return refuse(302, "this phone is already used");
            if (byToken(req.param("access_token")) == null) return refuse(309, "token invalid, please log in again");
            return sendCode(req.param("purpose"), phone);
        });
        s.route("POST", "/account/phone", req -> {
            Account acc = byToken(req.param("access_token"));
            if (acc == null) return refuse(309, "token invalid, please log in again");
            if (!codeOk("bind", req.param("phone"), req.param("code"), true)) return refuse(402, "wrong verification code");
            acc.phone = req.param("phone");
            return done();
        });
        s.route("POST", "/V201601/Sms/resetpwd", req -> {
            if (byPhone(req.param("mobile")) == null) return refuse(300, "no account has this phone");
            return sendCode("reset", req.param("mobile"));
        });
        s.route("POST", "/V201601/Sms/resetpwdCodeCheck", req ->
            codeOk("reset", req.param("mobile"), req.param("code"), false) ? done() : refuse(307, "wrong verification code"));
        s.route("POST", "/V201601/User/resetpwd", req -> {
            Account acc = byPhone(req.param("mobile"));
            if (acc == null) return refuse(300, "no account has this phone");
            if (!codeOk("reset", req.param("mobile"), req.param("code"), true)) return refuse(307, "wrong verification code");
            acc.password = req.param("password");
            return done();
        });
        s.route("POST", "/api/sendMailCode", req -> {
            if (byEmail(req.param("email")) == null) return refuse(300, "no account has this e-mail");
            return sendCode("reset", req.param("email"));
        });
        s.route("POST", "/api/verifyMailCode", req ->
            codeOk("reset", req.param("email"), req.param("code"), false) ? done() : refuse(307, "wrong verification code"));
        s.route("POST", "/api/resetpwdByEmail", req -> {
            Account acc = byEmail(req.param("email"));
            if (acc == null) return refuse(300, "no account has this e-mail");
            if (!codeOk("reset", req.param("email"), req.param("code"), true)) return refuse(307, "wrong verification code");
            acc.password = req.param("password");
            return done();
        });
        s.route("POST", "/api/getQuestionByUsername", req -> {
            Account acc = byName.get(req.param("username"));
            if (acc == null || acc.question.isEmpty()) return refuse(300, "no security question for this account");
            Map<String, Object> q = new HashMap<>();
            q.put("question", acc.question);
            return BackendServer.Reply.ok(q);
        });
        s.route("POST", "/api/verifyQuestionAnswer", req -> {
            Account acc = byName.get(req.param("username"));
            return acc != null && !acc.answer.isEmpty() && acc.answer.equals(req.param("answer")) ? done() : refuse(305, "wrong answer");
        });
        s.route("POST", "/api/resetpwdByquestion", req -> {
            Account acc = byName.get(req.param("username"));
            if (acc == null || acc.answer.isEmpty() || !acc.answer.equals(req.param("answer"))) return refuse(305, "wrong answer");
            acc.password = req.param("password");
            return done();
        });
        s.route("POST", "/v2/register/email-code", req -> {
            if (byEmail(req.param("email")) != null || byName.containsKey(req.param("email"))) return refuse(302, "this e-mail is already registered");
            return sendCode("register", req.param("email"));
        });
        s.route("POST", "/api/verifyRegisterMailCode", req ->
            codeOk("register", req.param("email"), req.param("code"), false) ? done() : refuse(307, "wrong verification code"));
        s.route("POST", "/register/email", req -> {
            String email = req.param("email");
            if (byEmail(email) != null || byName.containsKey(email)) return refuse(302, "this e-mail is already registered");
            if (!codeOk("register", email, req.param("code"), true)) return refuse(307, "wrong verification code");
            if (req.param("password").length() < 6) return refuse(303, "the password is too short");
            createAccount(email, req.param("password")).email = email;
            return done();
        });
        s.route("POST", "/v2/account/guest/email-code", req -> {
            if (byEmail(req.param("email")) != null || byName.containsKey(req.param("email"))) return refuse(302, "this e-mail is already registered");
            return sendCode("upgrade", req.param("email"));
        });
        s.route("POST", "/v2/account/guest/email-code/check", req ->
            codeOk("upgrade", req.param("email"), req.param("code"), false) ? done() : refuse(307, "wrong verification code"));
        s.route("PATCH", "/account/guest/email", req -> {
            Account acc = byToken(req.param("access_token"));
            if (acc == null || !acc.guest) return refuse(309, "token invalid, please log in again");
            String email = req.param("email");
            if (!codeOk("upgrade", email, req.param("code"), true)) return refuse(307, "wrong verification code");
            upgrade(acc, email, req.param("password")).email = email;
            return done();
        });
        s.route("PATCH", "/account/guest/phone", req -> {
            Account acc = byToken(req.param("access_token"));
            if (acc == null || !acc.guest) return refuse(309, "token invalid, please log in again");
            String phone = req.param("phone");
            if (!codeOk("upgrade", phone, req.param("code"), true)) return refuse(307, "wrong verification code");
            String json = com.obrelin.wb.util.LYSDKLayoutTool.d(req.param("credentials"), 0);
            if (json == null) return refuse(400, "credentials unreadable");
            com.google.gson.JsonObject cred = BackendServer.GSON.fromJson(json, com.google.gson.JsonObject.class);
            upgrade(acc, cred.get("username").getAsString(), cred.get("password").getAsString()).phone = phone;
            return done();
        });
        s.route("PATCH", "/nppa/authentication/check", req -> {
            Account acc = byToken(req.param("accessToken"));
            if (acc == null) return refuse(309, "token invalid, please log in again");
            String id = req.param("idCard");
            if (!id.matches("\\d{17}[\\dXx]") || req.param("realName").trim().isEmpty()) {
                if (acc.verify != 1) acc.verify = 2;
                return refuse(450, "name or ID number invalid");
            }
            int born = Integer.parseInt(id.substring(6, 10));
            acc.age = java.time.Year.now().getValue() - born;
            acc.verify = 1;
            acc.realName = req.param("realName").trim();
            acc.idCard = id;
            System.out.println("backend: uid " + acc.uid + " verified, age " + acc.age);
            return done();
        });
    }

    /** A guest becomes an account with these credentials; it keeps its real-name record. */
    private Account upgrade(Account guest, String username, String password) {
        Account upgraded = new Account(guest.uid, username, password);
        upgraded.isUpgrade = 1;
        upgraded.phone = guest.phone;
        upgraded.age = guest.age;
        upgraded.verify = guest.verify;
        upgraded.realName = guest.realName;
        upgraded.idCard = guest.idCard;
        byName.remove(guest.username);
        byName.put(username, upgraded);
        byUid.put(guest.uid, upgraded);
        System.out.println("backend: guest uid " + guest.uid + " upgraded to " + username);
        return upgraded;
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

    /** The account a password login names: by its name, phone or e-mail. */
    private Account byPrincipal(String principal) {
        return byName.containsKey(principal) ? byName.get(principal)
            : byPhone(principal) != null ? byPhone(principal) : byEmail(principal);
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
                // The name, or the phone or e-mail the account is known by (saved as the account after a reset).
                Account acc = byPrincipal(principal);
                if (acc == null || acc.guest) return refuse(300, "account does not exist");
                if (acc.password.isEmpty() || !acc.password.equals(identity)) return refuse(301, "wrong password");
                if (acc.pendingDeletion) return refuse(334, "account pending deletion");
                return issue(acc, newToken(acc));
            }
            case "phone": {
                if (!codeOk("login", principal, identity, true)) return refuse(307, "wrong verification code");
                Account acc = byPhone(principal);
                if (acc == null) {
                    if (!"true".equals(req.param("autoRegister"))) return refuse(300, "no account has this phone");
                    acc = createAccount(principal, "");
                    acc.phone = principal;
                }
                return issue(acc, newToken(acc));
            }
            case "token": {
                Account acc = byToken(identity);
                if (acc == null) return refuse(309, "token invalid, please log in again");
                if (acc.pendingDeletion) return refuse(334, "account pending deletion");
                return issue(acc, identity);
            }
            case "guest": {
                if (identity.isEmpty()) return refuse(400, "guest id missing");
                String uid = guests.get(identity);
                Account acc = uid == null ? null : byUid.get(uid);
                if (acc == null) {
                    acc = createAccount("guest" + nextUid.get(), "");
                    acc.guest = true;
                    acc.guestLeftTime = guestPlaySeconds;
                    guests.put(identity, acc.uid);
                }
                if (!acc.guest) return refuse(300, "this device's guest account was upgraded");
                return issue(acc, newToken(acc));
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

    /** A new access token of this account, as a login gives it. */
    public String newToken(Account acc) {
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
