// Stand-in for the app's billing backends (stubs/server): orders, gateways, pay codes and order status.
// Every order stays unpaid; only a test's own StubServer.markOrderPaid makes one paid.
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import stubs.server.StubServer.Account;
import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Creates orders in the shared StubServer.orders map, lists gateways from the gateways array in
 * StubServer.data, and reports an order's status from its paid flag. Order codes join a time
 * remainder with the static counter next, which the app and SDK order paths share and which only
 * ever increases. The SDK order and status paths first check the request with Accounts.signed and
 * encode their replies through Accounts. find looks an order up by its own code, then by
 * appOrderCode. markPaid uses find to set paid and add the bought packages to the order's account,
 * creating that account with the data's initial stars if it is missing.
 */
final class Billing {
    private static int next = 1;

    private Billing() {
    }

    static void register() {
        StubServer.route(r -> order(r, "packageId", "packageName"), "/api/children/pay/order", "/api/children/pay/sdk/order");
        StubServer.route(r -> order(r, "packId", "packName"), "/api/children/pay/packOrder", "/api/children/pay/sdk/packOrder");
        StubServer.route(Billing::consume, "/api/children/pay/consume");
        StubServer.route(Billing::status, "/api/children/pay/orderStatus");
        StubServer.route(Billing::sign, "/api/children/pay/sdk/sign");
        StubServer.route(Billing::payPage, "pay.example/qr");
        StubServer.route(Billing::sdkGateways, "/api/gateway/getGateway");
        StubServer.route(Billing::sdkOrder, "/app/v1/pay/order");
        StubServer.route(Billing::sdkStatus, "/app/v1/sdk/pay/status");
    }

    private static String payUrl(String orderCode, int gatewayId) {
        return "http://pay.example/qr?orderCode=" + orderCode + "&gatewayId=" + gatewayId;
    }

    /** A package order (packageId) or an up-package order (packId); the price is the data's. */
    private static Reply order(Req r, String idKey, String nameKey) {
        String id = r.p(idKey);
        JSONObject item = "packId".equals(idKey) ? Learning.upPack(id) : Learning.pkg(id);
        if (item == null) {
            return Reply.fail(404, "no such package");
        }
        StubServer.account(r);
        JSONObject o = new JSONObject(true);
        o.put("orderCode", "FC" + System.currentTimeMillis() % 100000000 + "" + next++);
        o.put("account", r.p("account_id") == null || r.p("account_id").isEmpty() ? "visitor" : r.p("account_id"));
        o.put(idKey, id);
        o.put("name", r.p(nameKey));
        o.put("payMoney", item.getString("price"));
        o.put("paid", false);
        StubServer.orders.put(o.getString("orderCode"), o);
        return Reply.ok(gatewayBean(o, null));
    }

    /** The order with its gateways; each gateway's payUrl is set for the recommended one or the asked one. */
    private static JSONObject gatewayBean(JSONObject o, String gatewayId) {
        JSONArray gateways = new JSONArray();
        for (Object g : StubServer.data.getJSONArray("gateways")) {
            JSONObject gw = (JSONObject) ((JSONObject) g).clone();
            boolean filled = gatewayId == null ? "1".equals(gw.getString("recommend")) : gatewayId.equals(gw.getString("gatewayId"));
            if (gatewayId != null && !filled) {
                continue;
            }
            gw.put("price", o.getString("payMoney"));
            gw.put("payUrl", filled ? payUrl(o.getString("orderCode"), gw.getIntValue("gatewayId")) : "");
            gateways.add(gw);
        }
        JSONObject d = new JSONObject(true);
        d.put("orderCode", o.getString("orderCode"));
        d.put("pollingInterval", StubServer.data.getIntValue("pollingInterval"));
        d.put("payMoney", o.getString("payMoney"));
        d.put("gateways", gateways);
        return d;
    }

    private static Reply consume(Req r) {
        JSONObject o = StubServer.orders.get(r.p("orderCode"));
        if (o == null) {
            return Reply.fail(404, "no such order");
        }
        return Reply.ok(gatewayBean(o, r.p("gatewayId")));
    }

    /** Status 1 = waiting for payment, 2 = paid. */
    private static Reply status(Req r) {
        JSONObject o = StubServer.orders.get(r.p("orderCode"));
        if (o == null) {
            return Reply.fail(404, "no such order");
        }
        JSONObject d = new JSONObject(true);
        d.put("orderCode", o.getString("orderCode"));
        d.put("status", o.getBooleanValue("paid") ? 2 : 1);
        return Reply.ok(d);
    }

    /** Brand pay signature stand-in: the MD5 of the query it was asked to sign. */
    private static Reply sign(Req r) {
        JSONObject d = new JSONObject(true);
        d.put("retMsg", "ok");
        d.put("sign", Media.md5(String.valueOf(r.p("query")).getBytes(StandardCharsets.UTF_8)));
        return Reply.ok(d);
    }

    /** What a pay code opens on a phone: the order, unpaid. */
    private static Reply payPage(Req r) {
        JSONObject o = StubServer.orders.get(r.p("orderCode"));
        String state = o == null ? "unknown order" : o.getBooleanValue("paid") ? "paid" : "not paid";
        return Reply.text("<html><body><p>Stand-in pay page: order " + r.p("orderCode") + " is " + state
                + ".</p></body></html>", "text/html; charset=utf-8");
    }

    /** Account SDK: the gateways of a commodity (plain JSON). */
    private static Reply sdkGateways(Req r) {
        JSONArray out = new JSONArray();
        for (Object g : StubServer.data.getJSONArray("gateways")) {
            JSONObject gw = (JSONObject) g;
            JSONObject b = new JSONObject(true);
            b.put("gateway_id", gw.getString("gatewayId"));
            b.put("gateway_type", "qrcode");
            b.put("gateway_name", gw.getString("gatewayName"));
            b.put("gateway_img", gw.getString("gatewayImg"));
            b.put("recommend", gw.getString("recommend"));
            b.put("pay_desc", gw.getString("gatewayDesc"));
            b.put("balance", "0");
            b.put("pay_url", "");
            b.put("order_code", "");
            out.add(b);
        }
        return Reply.ok(out);
    }

    /** Account SDK: an order for a gateway; request and reply are AES-encoded with the SDK key. */
    private static Reply sdkOrder(Req r) {
        JSONObject q = Accounts.signed(r);
        if (q == null) {
            return Accounts.encrypted(Reply.fail(1400, "bad sign"));
        }
        JSONObject o = new JSONObject(true);
        o.put("orderCode", "SDK" + System.currentTimeMillis() % 100000000 + "" + next++);
        o.put("appOrderCode", q.getString("appOrderCode"));
        o.put("account", q.getString("account_id"));
        o.put("commodityId", q.getString("commodityId"));
        o.put("payMoney", q.getString("payMoney"));
        o.put("paid", false);
        StubServer.orders.put(o.getString("orderCode"), o);
        JSONObject d = new JSONObject(true);
        d.put("order_code", o.getString("orderCode"));
        d.put("pay_url", payUrl(o.getString("orderCode"), q.getIntValue("payGatewayId")));
        return Accounts.encrypted(Reply.ok(d));
    }

    /** Account SDK: status of an app order; data is AES-encoded {status: "success" | "waiting"}. */
    private static Reply sdkStatus(Req r) {
        JSONObject q = Accounts.signed(r);
        if (q == null) {
            return Reply.fail(1400, "bad sign");
        }
        JSONObject o = find(q.getString("appOrderCode"));
        if (o == null) {
            return Reply.fail(404, "no such order");
        }
        JSONObject d = new JSONObject(true);
        d.put("appOrderCode", o.getString("appOrderCode"));
        d.put("status", o.getBooleanValue("paid") ? "success" : "waiting");
        return Reply.ok(Accounts.aes(d.toJSONString(), true));
    }

    private static JSONObject find(String code) {
        JSONObject o = StubServer.orders.get(code);
        for (JSONObject x : StubServer.orders.values()) {
            if (o == null && code != null && code.equals(x.getString("appOrderCode"))) {
                o = x;
            }
        }
        return o;
    }

    /** Makes an order paid and unlocks what it bought for its account. */
    static boolean markPaid(String code) {
        JSONObject o = find(code);
        if (o == null) {
            return false;
        }
        o.put("paid", true);
        Account a = StubServer.accounts.computeIfAbsent(o.getString("account"),
                k -> new Account(StubServer.data.getJSONObject("account").getIntValue("initialStars")));
        if (o.containsKey("packageId")) {
            a.unlocked.add(o.getString("packageId"));
        } else if (o.containsKey("packId")) {
            for (Object id : Learning.upPack(o.getString("packId")).getJSONArray("packages")) {
                a.unlocked.add((String) id);
            }
        }
        return true;
    }
}
