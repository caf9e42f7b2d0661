/*
 * Pay part of the backend stand-in: the pay types the pay screen offers and the SDK order
 * (/V201601/Order/game). A sandbox order completes at once; any other order stays unpaid, since
 * only a pay provider's confirmation marks it paid and no stand-in here sends one. Orders are kept
 * in memory.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayRoutes {

    /** One SDK order. */
    public static final class Order {
        public final String outTradeNo, appOrderId, appUid, productId, channel, mode;
        public final int amount;
        public boolean paid;

        Order(String outTradeNo, BackendServer.Request req, int amount) {
            this.outTradeNo = outTradeNo;
            this.appOrderId = req.param("app_order_id");
            this.appUid = req.param("app_uid");
            this.productId = req.param("product_id");
            this.channel = req.param("channel");
            this.mode = req.param("verification_mode");
            this.amount = amount;
        }
    }

    /** Pay type of WeChat Pay; the order's channel names the chosen type. */
    public static final int TYPE_WX = 1;
    /** WeChat app id the stand-in's pay_info carries. */
    public static final String WX_APP_ID = "wx0000standin0001";

    private static final Map<BackendServer, PayRoutes> OF = Collections.synchronizedMap(new WeakHashMap<>());

    /** The pay state of a running server. */
    public static PayRoutes of(BackendServer server) {
        return OF.get(server);
    }

    /** Orders by out_trade_no. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    static void install(BackendServer s) {
        PayRoutes p = new PayRoutes();
        OF.put(s, p);
        s.route("GET", "/V201601/Order/payTypes", req -> {
            if (AccountRoutes.of(s).byToken(req.param("access_token")) == null) return BackendServer.Reply.error(309, "token invalid, please log in again");
            List<Map<String, Object>> types = new ArrayList<>();
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("type", TYPE_WX);
            wx.put("name", "WeChat Pay");
            types.add(wx);
            return BackendServer.Reply.ok(types);
        });
        s.route("POST", "/V201601/Order/game", req -> p.order(s, req));
    }

    private Object order(BackendServer s, BackendServer.Request req) {
        if (AccountRoutes.of(s).byToken(req.param("access_token")) == null) return BackendServer.Reply.error(309, "token invalid, please log in again");
        int amount;
        try {
            amount = Integer.parseInt(req.param("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) return BackendServer.Reply.error(400, "invalid amount");
        if (req.param("app_order_id").isEmpty()) return BackendServer.Reply.error(400, "app_order_id missing");
        boolean sandbox = "sandbox".equals(req.param("verification_mode"));
        if (!sandbox && !String.valueOf(TYPE_WX).equals(req.param("channel"))) {
            return BackendServer.Reply.error(400, "pay type not supported");
        }
        Order order = new Order("T" + (100000 + nextOrder.getAndIncrement()), req, amount);
        order.paid = sandbox;
        orders.put(order.outTradeNo, order);
        System.out.println("backend: order " + order.outTradeNo + " " + amount + (sandbox ? " sandbox, paid" : " unpaid"));

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("out_trade_no", order.outTradeNo);
        if (sandbox) {
            data.put("pay_info", "");
        } else {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("appid", WX_APP_ID);
            info.put("partnerid", "1900000109");
            // The prepayid is built from out_trade_no and the sign is a random string that covers
            // none of the other fields. In WeChat Pay, the prepay id comes from WeChat's order API
            // and the merchant server signs these app-pay fields with its merchant key, so this
            // pay_info carries no valid WeChat signature.
            info.put("prepayid", "wx" + order.outTradeNo);
            info.put("package", "Sign=WXPay");
            info.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.put("sign", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            data.put("pay_info", BackendServer.GSON.toJson(info));
        }
        return BackendServer.Reply.ok(data);
    }
}
