/*
 * Stand-in for the account-center part of the SDK maker's backend (bind state, phone and e-mail
 * binding with codes, password change, login devices, channel links, real-name info,
 * announcements, account cancellation). Accounts (password, phone, e-mail, tokens) and the
 * verification codes, with the phone's code and bind endpoints, live in AccountRoutes.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CenterRoutes {
    /** Wrong or expired verification code. */
    public static final int ERRNO_CODE_WRONG = 402;
    public static final int ERRNO_PASSWORD_WRONG = 405;
    public static final int ERRNO_STEP = 406;
    public static final int ERRNO_TAKEN = 407;
    public static final int ERRNO_TOKEN = 309;
    private static final String BIND = "bind", CHANGE = "change";
    public static final int ERRNO_PASSWORD_DEFAULT = 1103;

    private static final Map<BackendServer, CenterRoutes> INSTANCES = new ConcurrentHashMap<>();

    /** Per account: what the account server does not keep. */
    static final class Profile {
        final Map<String, String> links = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    }

    private final AccountRoutes accounts;
    private final Map<String, Profile> profiles = new ConcurrentHashMap<>();
    /** The current announcement text (may be empty). */
    public volatile String notice = "Welcome! Server maintenance on Monday 02:00-04:00.";

    private CenterRoutes(AccountRoutes accounts) {
        this.accounts = accounts;
    }

    /** The account-center state of a running backend. */
    public static CenterRoutes of(BackendServer s) {
        return INSTANCES.get(s);
    }

    private void recordDevice(String uid, String deviceId, String deviceName, String sysVersion) {
        if (deviceId.isEmpty()) return;
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("deviceName", deviceName);
        device.put("sysVersion", sysVersion);
        device.put("deviceId", deviceId);
        device.put("lastLocation", "");
        device.put("lastActiveTime", System.currentTimeMillis());
        profile(uid).devices.put(deviceId, device);
    }

    static void install(BackendServer s) {
        CenterRoutes c = new CenterRoutes(AccountRoutes.of(s));
        INSTANCES.put(s, c);
        s.route("GET", "/account-center/home", c.authed(c::bindState));
        s.route("GET", "/account-center/security-home", c.authed(c::bindState));
        s.route("GET", "/account-center/mobile", c.authed((r, a) -> BackendServer.Reply.ok(a.phone)));
        s.route("GET", "/account-center/email", c.authed((r, a) -> BackendServer.Reply.ok(a.email)));
        s.route("POST", "/account/code/email", c.authed(c::sendMailCode));
        s.route("DELETE", "/account/code/sms", c::verifyOldPhone);
        s.route("DELETE", "/account/code/email", c.authed((r, a) -> c.verifyOld(a.email, r)));
        s.route("POST", "/account/email", c.authed(c::bindMail));
        s.route("GET", "/account-center/is-password-reset", c.authed((r, a) -> a.password == null || a.password.isEmpty()
                ? BackendServer.Reply.error(ERRNO_PASSWORD_DEFAULT, "please set a password")
                : BackendServer.Reply.ok("")));
        s.route("POST", "/account-center/verification-password", c.authed((r, a) -> r.param("password").equals(a.password)
                ? BackendServer.Reply.ok("")
                : BackendServer.Reply.error(ERRNO_PASSWORD_WRONG, "wrong password")));
        s.route("POST", "/account-center/password", c.authed(c::setPassword));
        s.route("GET", "/device/list", c.authed(c::devices));
        s.route("GET", "/channel/links", c.authed(c::links));
        s.route("POST", "/channel/link", c.authed(c::link));
        s.route("GET", "/account-center/real-name", c.authed(c::realName));
        s.route("GET", "/account-center/notice", c.authed((r, a) -> BackendServer.Reply.ok(c.notice)));
        s.route("GET", "/account-center/balance", c.authed((r, a) -> BackendServer.Reply.ok(Map.of("money", 0))));
        s.route("POST", "/account/transfer-code/get", c.authed(c::transferCode));
        s.route("POST", "/account-center/cancellation", c.authed(c::cancel));
    }

    private interface AuthedHandler {
        Object handle(BackendServer.Request r, AccountRoutes.Account a) throws Exception;
    }

    /** Resolves the request's token (accessToken or access_token) to an account, else 309. */
    private BackendServer.Handler authed(AuthedHandler handler) {
        return r -> {
            String token = r.param("accessToken").isEmpty() ? r.param("access_token") : r.param("accessToken");
            AccountRoutes.Account a = accounts.byToken(token);
            if (a == null) return BackendServer.Reply.error(ERRNO_TOKEN, "token invalid, please log in again");
            recordDevice(a.uid, r.param("deviceId"), r.param("deviceName"), r.param("sysVersion"));
            return handler.handle(r, a);
        };
    }

    private Profile profile(String uid) {
        return profiles.computeIfAbsent(uid, k -> new Profile());
    }

    private Object bindState(BackendServer.Request r, AccountRoutes.Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bindEmail", a.email.isEmpty() ? 0 : 1);
        data.put("bindMobile", a.phone.isEmpty() ? 0 : 1);
        return BackendServer.Reply.ok(data);
    }

    private Object sendMailCode(BackendServer.Request r, AccountRoutes.Account a) {
        String email = r.param("email");
        if (CHANGE.equals(r.param("purpose")) && !email.equals(a.email)) {
            return BackendServer.Reply.error(ERRNO_STEP, "this is not the bound e-mail");
        }
        return accounts.sendCode(r.param("purpose"), email);
    }

    /** DELETE /account/code/sms carries no token: the phone names the account. */
    private Object verifyOldPhone(BackendServer.Request r) {
        AccountRoutes.Account a = accounts.byPhone(r.param("phone"));
        if (a == null) return BackendServer.Reply.error(ERRNO_STEP, "this is not the bound phone");
        return verifyOld(a.phone, r);
    }

    /** Checks the code sent to the bound phone or address before it is changed. */
    private Object verifyOld(String bound, BackendServer.Request r) {
        return accounts.codeOk(r.param("purpose"), bound, r.param("code"), true)
                ? BackendServer.Reply.ok("")
                : BackendServer.Reply.error(ERRNO_CODE_WRONG, "wrong verification code");
    }

    private Object bindMail(BackendServer.Request r, AccountRoutes.Account a) {
        String email = r.param("email");
        AccountRoutes.Account other = accounts.byEmail(email);
        if (other != null && other != a) return BackendServer.Reply.error(ERRNO_TAKEN, "this e-mail is bound to another account");
        if (!accounts.codeOk(BIND, email, r.param("code"), true)) return BackendServer.Reply.error(ERRNO_CODE_WRONG, "wrong verification code");
        a.email = email;
        System.out.println("backend: account " + a.uid + " bound e-mail " + email);
        return BackendServer.Reply.ok("");
    }

    private Object setPassword(BackendServer.Request r, AccountRoutes.Account a) {
        String password = r.param("password");
        if (password.length() < 6) return BackendServer.Reply.error(400, "password too short");
        a.password = password;
        System.out.println("backend: account " + a.uid + " changed its password");
        return BackendServer.Reply.ok("");
    }

    private Object devices(BackendServer.Request r, AccountRoutes.Account a) {
        List<Map<String, Object>> list = new ArrayList<>(profile(a.uid).devices.values());
        int limit = r.param("limit").isEmpty() ? list.size() : Integer.parseInt(r.param("limit"));
        return BackendServer.Reply.ok(list.subList(0, Math.min(limit, list.size())));
    }

    private Object links(BackendServer.Request r, AccountRoutes.Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : profile(a.uid).links.entrySet()) {
            Map<String, Object> link = new LinkedHashMap<>();
            link.put("channel", e.getKey());
            link.put("channelUid", e.getValue());
            list.add(link);
        }
        return BackendServer.Reply.ok(list);
    }

    private Object link(BackendServer.Request r, AccountRoutes.Account a) {
        String channel = r.param("channel");
        if (channel.isEmpty() || r.param("login_info").isEmpty()) return BackendServer.Reply.error(400, "missing channel login");
        profile(a.uid).links.put(channel, channel + "-" + Integer.toHexString(r.param("login_info").hashCode()));
        return BackendServer.Reply.ok("");
    }

    private Object realName(BackendServer.Request r, AccountRoutes.Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("verify", a.verify);
        data.put("realname", a.realName);
        data.put("idcard", a.idCard);
        return BackendServer.Reply.ok(data);
    }

    private Object transferCode(BackendServer.Request r, AccountRoutes.Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("transferId", a.uid);
        data.put("code", accounts.issueTransferCode(a.uid));
        return BackendServer.Reply.ok(data);
    }

    private Object cancel(BackendServer.Request r, AccountRoutes.Account a) {
        a.pendingDeletion = true;   // until /account/recover restores it
        System.out.println("backend: account " + a.uid + " cancelled, pending deletion");
        return BackendServer.Reply.ok("");
    }
}
