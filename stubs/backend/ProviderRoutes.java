/*
 * Stand-in for the sign-in services' server side as the SDK maker's backend uses it (part of the
 * backend stand-in): the carrier gateway's exchange of a one-click token for the phone number, and
 * the token checks of Google, Facebook, LINE, X, WeChat and Play Games. It answers
 * /v2/oauth/token for type "phone" with a carrier token and for each provider's channel (a
 * provider user gets an account on first login, the same one later), and checks the provider token
 * of /channel/link before the center records the link; other requests go on to the endpoints it
 * wraps. Tokens are those the stand-ins in stubs/ hand out ("pnvs:NUMBER:nonce",
 * "CHANNEL:USER:nonce"). Its config turns one-click login (a scheme key) and the providers on.
 */
package backend;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProviderRoutes {
    /** The provider channels, as the SDK names them for /v2/oauth/token and /channel/link. */
    public static final List<String> CHANNELS = Arrays.asList("google", "facebook", "line", "x", "google_play", "wx");
    public static final int ERRNO_SIGN_IN = 311;
    public static final int ERRNO_LINKED_ELSEWHERE = 312;

    private final AccountRoutes accounts;
    /** "CHANNEL:USER" or "phone:NUMBER" → uid of the account it signs in to. */
    private final Map<String, String> owners = new ConcurrentHashMap<>();

    private ProviderRoutes(AccountRoutes accounts) {
        this.accounts = accounts;
    }

    static void install(BackendServer s) {
        ProviderRoutes p = new ProviderRoutes(AccountRoutes.of(s));
        for (String channel : CHANNELS) p.accounts.commonConfig.put("config_enable_" + channel + "_login", 1);
        // The one-click scheme key the carrier stand-in accepts.
        p.accounts.configExtra.put("pnvs_key", "stand-in-scheme-key");
        BackendServer.Handler token = s.handler("POST", "/v2/oauth/token");
        BackendServer.Handler link = s.handler("POST", "/channel/link");
        s.route("POST", "/v2/oauth/token", r -> p.token(r, token));
        s.route("POST", "/channel/link", r -> p.link(r, link));
    }

    /** "CHANNEL:USER" of a provider token for channel, or null when it is not one. */
    private static String subject(String channel, String token) {
        String[] parts = token.split(":");
        if (!CHANNELS.contains(channel) || parts.length != 3 || !parts[0].equals(channel)) return null;
        return channel + ":" + parts[1];
    }

    private Object token(BackendServer.Request r, BackendServer.Handler next) throws Exception {
        String type = r.param("type");
        String identity = r.param("identity");
        if (r.param("clientId").isEmpty()) return next.handle(r);
        if (type.equals("phone") && identity.startsWith("pnvs:")) {
            String[] parts = identity.split(":");
            if (parts.length != 3 || parts[1].isEmpty()) return BackendServer.Reply.error(ERRNO_SIGN_IN, "one-click token invalid");
            String number = parts[1];
            AccountRoutes.Account acc = accounts.byPhone(number);
            if (acc == null) {
                acc = accounts.createAccount(number, "");
                acc.phone = number;
            }
            return signIn(r, acc);
        }
        if (!CHANNELS.contains(type)) return next.handle(r);
        String subject = subject(type, identity);
        if (subject == null) return BackendServer.Reply.error(ERRNO_SIGN_IN, type + " sign-in token invalid");
        String uid = owners.get(subject);
        AccountRoutes.Account acc = uid == null ? null : accounts.byUid(uid);
        if (acc == null) {
            acc = accounts.createAccount(subject.replace(':', '_'), "");
            owners.put(subject, acc.uid);
        }
        return signIn(r, acc);
    }

    private Object signIn(BackendServer.Request r, AccountRoutes.Account acc) {
        System.out.println("backend: " + r.param("type") + " sign-in to uid " + acc.uid);
        return accounts.signIn(acc);
    }

    private Object link(BackendServer.Request r, BackendServer.Handler next) throws Exception {
        String subject = subject(r.param("channel"), r.param("login_info"));
        if (subject == null) return BackendServer.Reply.error(ERRNO_SIGN_IN, r.param("channel") + " sign-in token invalid");
        AccountRoutes.Account acc = accounts.byToken(r.param("access_token"));
        if (acc == null) return BackendServer.Reply.error(309, "token invalid, please log in again");
        String owner = owners.putIfAbsent(subject, acc.uid);
        if (owner != null && !owner.equals(acc.uid)) {
            return BackendServer.Reply.error(ERRNO_LINKED_ELSEWHERE, "this account is linked to another user");
        }
        return next.handle(r);
    }
}
