/*
 * Part of the stand-in backend (see StandInServer): cart, addresses, orders (buyer and shop side), payment
 * tokens, express steps and the tastes of a user's orders.
 * Table "carts": id, userId, tasteId, tasteTotal (String), createTime.
 * Table "addresses": id, userId, contactName, contactPhone, province, city, county, contactAddr,
 * contactAddrDetail, isDefault ("1" for exactly one address of a user that has any), createTime.
 * Table "orders": id, orderCode, userId (buyer), shopId, merchant (shop owner), shopName, status, payType,
 * aliPayId, prepayId, contact, contactPhone, contactAddr, freightPrice, orderPrice, realPrice, preferential
 * (money as "0.00" strings), createTime, payTime, sendTime, signTime, finishTime ("" until then), expressCode
 * (tracking number), expressId (courier code), expressName, approveTag, approveReason, returnDeposit,
 * tasteVos [{tasteId, tasteTotal, tastePrice, depositPrice, realDepositPrice, realPrice, tasteVo = the taste
 * at order time}].
 * Order status: 1 unpaid -> 2 paid -> 3 shipped -> 4 signed -> 5 evaluated; 0/1 -> -1 cancelled;
 * 2 -> 100 refund asked -> 103 refunded / 101 refused.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class OrderApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The pay accounts of the stand-in merchant (no real Alipay / WeChat account behind them). */
    private static final String ALIPAY_APP_ID = "standin";
    private static final String WX_APP_ID = "wxstandin";
    private static final String WX_PARTNER_ID = "standin";

    static void register(StandInServer s) {
        // ---- cart ----
        s.on("GET", "shopping/cart", r -> {
            int uid = id(r.user());
            Map<Integer, JsonObject> byMerchant = new LinkedHashMap<>();
            for (JsonObject line : Store.newest(r.store.table("carts").where(c -> num(c, "userId") == uid))) {
                JsonObject taste = r.store.table("tastes").get(num(line, "tasteId"));
                if (taste == null) {
                    continue;
                }
                JsonObject detail = tasteVo(r.store, taste);
                JsonObject group = byMerchant.computeIfAbsent(num(detail, "userId"), m -> {
                    JsonObject g = new JsonObject();
                    g.addProperty("merchant", m);
                    g.add("tasteList", new JsonArray());
                    return g;
                });
                JsonObject item = new JsonObject();
                item.addProperty("tasteId", num(line, "tasteId"));
                item.addProperty("tasteTotal", Store.str(line, "tasteTotal"));
                item.addProperty("choosed", "");
                item.add("tasteDetail", detail);
                group.getAsJsonArray("tasteList").add(item);
            }
            JsonArray out = new JsonArray();
            for (JsonObject g : byMerchant.values()) {
                g.addProperty("choosed", "");
                out.add(g);
            }
            return out;
        });

        s.on("POST", "shopping/cart/add", r -> {
            int uid = id(r.user());
            int tasteId = Req.parse(r.b("tasteId"), 0);
            JsonObject taste = r.store.table("tastes").get(tasteId);
            if (taste == null) {
                throw new StandInServer.Refusal(404, "商品不存在");
            }
            if (num(taste, "enable") != 1) {
                throw new StandInServer.Refusal(400, "商品已下架");
            }
            int add = Math.max(1, Req.parse(r.b("tasteTotal"), 1));
            JsonObject line = r.store.table("carts").first(c -> num(c, "userId") == uid && num(c, "tasteId") == tasteId);
            int want = add + (line == null ? 0 : num(line, "tasteTotal"));
            int buyLimit = num(taste, "buyLimit");
            if (want > buyLimit) {
                throw new StandInServer.Refusal(400, "商品限购" + buyLimit + "件");
            }
            if (want > num(taste, "total")) {
                throw new StandInServer.Refusal(400, "库存不足");
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("userId", uid);
                line.addProperty("tasteId", tasteId);
                line.addProperty("createTime", Store.now());
                r.store.table("carts").insert(line);
            }
            line.addProperty("tasteTotal", String.valueOf(want));
            return new StandInServer.Reply("已加入购物车", "已加入购物车");
        });

        s.on("DELETE", "shopping/cart", r -> {
            int uid = id(r.user());
            List<Integer> ids = new ArrayList<>();
            for (JsonElement e : array(r.body, "tasteIds")) {
                ids.add(Req.parse(e.getAsString(), 0));
            }
            r.store.table("carts").values().removeIf(c -> num(c, "userId") == uid && ids.contains(num(c, "tasteId")));
            return new StandInServer.Reply("删除成功", null);
        });

        // ---- addresses (list and one address are asked without a token) ----
        s.on("GET", "user/addr/list", r -> {
            int uid = Req.parse(r.q("userId"), 0);
            return r.page(Store.newest(r.store.table("addresses").where(a -> num(a, "userId") == uid)));
        });

        s.on("POST", "user/addr/save", r -> {
            int uid = id(r.user());
            JsonObject a = new JsonObject();
            a.addProperty("userId", uid);
            copyAddress(r, a);
            a.addProperty("isDefault", "0");
            a.addProperty("createTime", Store.now());
            r.store.table("addresses").insert(a);
            oneDefault(r.store, uid, "1".equals(r.b("isDefault")) ? id(a) : 0, 0);
            return new StandInServer.Reply("保存成功", a);
        });

        s.on("GET", "user/addr/default", r -> {
            int uid = id(r.user());
            return r.store.table("addresses").first(a -> num(a, "userId") == uid && "1".equals(Store.str(a, "isDefault")));
        });

        s.on("GET", "user/addr/{id}", r -> {
            JsonObject a = r.store.table("addresses").get(Req.parse(r.var("id"), 0));
            if (a == null) {
                throw new StandInServer.Refusal(404, "地址不存在");
            }
            return a;
        });

        s.on("PUT", "user/addr/edit/{id}", r -> {
            JsonObject a = ownAddress(r);
            copyAddress(r, a);
            boolean wanted = "1".equals(r.b("isDefault"));
            if (!wanted) {
                a.addProperty("isDefault", "0");
            }
            oneDefault(r.store, num(a, "userId"), wanted ? id(a) : 0, id(a));
            return new StandInServer.Reply("修改成功", a);
        });

        s.on("PUT", "user/addr/default/{id}", r -> {
            JsonObject a = ownAddress(r);
            boolean wanted = !"0".equals(r.b("isDefault"));
            if (!wanted) {
                a.addProperty("isDefault", "0");
            }
            oneDefault(r.store, num(a, "userId"), wanted ? id(a) : 0, id(a));
            return new StandInServer.Reply("设置成功", a);
        });

        s.on("DELETE", "user/addr/delete/{id}", r -> {
            JsonObject a = ownAddress(r);
            r.store.table("addresses").remove(id(a));
            oneDefault(r.store, num(a, "userId"), 0, 0);
            return new StandInServer.Reply("删除成功", null);
        });

        // ---- buyer's orders ----
        s.on("POST", "order/create", r -> {
            int uid = id(r.user());
            JsonArray shopOrders = array(r.body, "shopOrders");
            if (shopOrders.size() == 0) {
                throw new StandInServer.Refusal(400, "请选择试喝商品");
            }
            if (r.b("contact").isEmpty() || r.b("contactPhone").isEmpty() || r.b("contactAddr").trim().isEmpty()) {
                throw new StandInServer.Refusal(400, "请选择收货地址");
            }
            // every line is checked before anything changes
            Map<Integer, Integer> wanted = new LinkedHashMap<>();
            for (JsonElement so : shopOrders) {
                JsonArray dtos = array(so.getAsJsonObject(), "tasteDtos");
                if (dtos.size() == 0) {
                    throw new StandInServer.Refusal(400, "请选择试喝商品");
                }
                for (JsonElement d : dtos) {
                    int tasteId = num(d.getAsJsonObject(), "tasteId");
                    JsonObject taste = r.store.table("tastes").get(tasteId);
                    if (taste == null) {
                        throw new StandInServer.Refusal(404, "商品不存在");
                    }
                    if (num(taste, "enable") != 1) {
                        throw new StandInServer.Refusal(400, Store.str(taste, "name") + " 已下架");
                    }
                    wanted.merge(tasteId, quantity(d.getAsJsonObject()), Integer::sum);
                }
            }
            for (Map.Entry<Integer, Integer> w : wanted.entrySet()) {
                JsonObject taste = r.store.table("tastes").get(w.getKey());
                if (w.getValue() > num(taste, "buyLimit")) {
                    throw new StandInServer.Refusal(400, Store.str(taste, "name") + " 限购" + num(taste, "buyLimit") + "件");
                }
                if (w.getValue() > num(taste, "total")) {
                    throw new StandInServer.Refusal(400, Store.str(taste, "name") + " 库存不足");
                }
            }
            JsonArray codes = new JsonArray();
            String now = Store.now();
            for (JsonElement e : shopOrders) {
                JsonObject so = e.getAsJsonObject();
                int shopId = num(so, "shopId");
                JsonObject shop = r.store.table("shops").get(shopId);
                JsonObject o = new JsonObject();
                o.addProperty("userId", uid);
                o.addProperty("shopId", shopId);
                o.addProperty("merchant", shop != null ? num(shop, "userId") : num(so, "merchant"));
                o.addProperty("shopName", shop != null ? Store.str(shop, "name") : Store.str(so, "shopName"));
                o.addProperty("status", 1);
                o.addProperty("payType", Req.parse(r.b("payType"), 2));
                o.addProperty("contact", r.b("contact"));
                o.addProperty("contactPhone", r.b("contactPhone"));
                o.addProperty("contactAddr", r.b("contactAddr"));
                o.addProperty("freightPrice", money(Store.dbl(so, "freightPrice")));
                o.addProperty("orderPrice", money(Store.dbl(so, "orderPrice")));
                o.addProperty("realPrice", money(Store.dbl(so, "realPrice")));
                o.addProperty("preferential", money(Store.dbl(so, "preferential")));
                for (String key : new String[]{"aliPayId", "prepayId", "payTime", "sendTime", "signTime", "finishTime",
                        "expressCode", "expressId", "expressName", "approveTag", "approveReason"}) {
                    o.addProperty(key, "");
                }
                o.addProperty("returnDeposit", money(0));
                o.addProperty("createTime", now);
                JsonArray lines = new JsonArray();
                for (JsonElement d : array(so, "tasteDtos")) {
                    JsonObject dto = d.getAsJsonObject();
                    JsonObject taste = r.store.table("tastes").get(num(dto, "tasteId"));
                    JsonObject line = new JsonObject();
                    line.addProperty("tasteId", num(dto, "tasteId"));
                    line.addProperty("tasteTotal", String.valueOf(quantity(dto)));
                    line.addProperty("tastePrice", money(Store.dbl(dto, "tastePrice")));
                    line.addProperty("depositPrice", money(Store.dbl(dto, "depositPrice")));
                    line.addProperty("realDepositPrice", money(Store.dbl(dto, "realDepositPrice")));
                    line.addProperty("realPrice", money(Store.dbl(dto, "realPrice")));
                    line.add("tasteVo", tasteVo(r.store, taste));
                    lines.add(line);
                }
                o.add("tasteVos", lines);
                r.store.table("orders").insert(o);
                o.addProperty("orderCode", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id(o)));
                codes.add(Store.str(o, "orderCode"));
            }
            // stock taken; the bought lines leave the cart
            for (Map.Entry<Integer, Integer> w : wanted.entrySet()) {
                stock(r.store, w.getKey(), -w.getValue());
            }
            r.store.table("carts").values().removeIf(c -> num(c, "userId") == uid && wanted.containsKey(num(c, "tasteId")));
            return new StandInServer.Reply("下单成功", codes);
        });

        s.on("POST", "order/pay/token", r -> {
            List<JsonObject> orders = toPay(r);
            StringBuilder codes = new StringBuilder();
            double total = 0;
            for (JsonObject o : orders) {
                codes.append(codes.length() == 0 ? "" : ",").append(Store.str(o, "orderCode"));
                total += Store.dbl(o, "realPrice");
            }
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", codes.toString());
            biz.addProperty("total_amount", money(total));
            biz.addProperty("subject", Store.str(orders.get(0), "shopName"));
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            String content = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + enc(biz.toString()) + "&charset=utf-8"
                    + "&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=" + enc(Store.now()) + "&version=1.0";
            // sign_type claims RSA2, but the sign here is a keyless Base64 SHA-256 digest of the
            // request string. Alipay expects an RSA signature made with the merchant's private
            // key, so it would refuse this order string.
            String aliPayId = content + "&sign=" + enc(Base64.getEncoder().encodeToString(digest("SHA-256", content)));
            for (JsonObject o : orders) {
                o.addProperty("payType", 2);
                o.addProperty("aliPayId", aliPayId);
            }
            JsonObject out = new JsonObject();
            out.add("orderCodes", codesOf(orders));
            out.addProperty("aliPayId", aliPayId);
            out.add("signObj", null);
            return out;
        });

        s.on("POST", "order/wxpay/token", r -> {
            List<JsonObject> orders = toPay(r);
            // The prepay id is made up here from the time and random hex. WeChat Pay issues prepay
            // ids from its own server-side order call, so the WeChat SDK has no real payment to
            // open with this one.
            String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8);
            JsonObject sign = new JsonObject();
            sign.addProperty("appid", WX_APP_ID);
            sign.addProperty("partnerid", WX_PARTNER_ID);
            sign.addProperty("prepayid", prepayId);
            sign.addProperty("noncestr", hex(16));
            sign.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign follows WeChat Pay's app form: fields in name order, the key last, and an
            // upper-case MD5. The key, however, is a fixed literal and not a merchant API key.
            String content = "appid=" + WX_APP_ID + "&noncestr=" + Store.str(sign, "noncestr") + "&package=Sign=WXPay&partnerid="
                    + WX_PARTNER_ID + "&prepayid=" + prepayId + "&timestamp=" + Store.str(sign, "timestamp") + "&key=standin";
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest("MD5", content)) {
                md5.append(String.format("%02X", b));
            }
            sign.addProperty("sign", md5.toString());
            for (JsonObject o : orders) {
                o.addProperty("payType", 1);
                o.addProperty("prepayId", prepayId);
            }
            JsonObject out = new JsonObject();
            out.add("orderCodes", codesOf(orders));
            out.addProperty("aliPayId", "");
            out.add("signObj", sign);
            return out;
        });

        // what the app reports of the payment (all a stand-in can go by)
        s.on("POST", "order/pay/order", r -> {
            int uid = id(r.user());
            boolean paid = num(r.body, "payResult") == 1;
            for (JsonElement e : array(r.body, "orderCodeList")) {
                JsonObject o = byCode(r.store, e.getAsString());
                if (paid && o != null && num(o, "userId") == uid && num(o, "status") == 1) {
                    o.addProperty("status", 2);
                    o.addProperty("payTime", Store.now());
                }
            }
            return new StandInServer.Reply(paid ? "支付成功" : "支付未完成", null);
        });

        s.on("GET", "order/list", r -> {
            int uid = id(r.user());
            String status = r.q("status") == null ? "" : r.q("status");
            List<JsonObject> list = r.store.table("orders").where(o -> num(o, "userId") == uid
                    && (status.isEmpty() || String.valueOf(num(o, "status")).equals(status)));
            return r.page(vos(r.store, Store.newest(list)));
        });

        s.on("POST", "order/cancel", r -> {
            JsonObject o = buyerOrder(r, byCode(r.store, r.b("orderCode")));
            int status = num(o, "status");
            if (status != 0 && status != 1) {
                throw new StandInServer.Refusal(400, "当前订单不能取消");
            }
            o.addProperty("status", -1);
            stockBack(r.store, o);
            return new StandInServer.Reply("订单已取消", null);
        });

        s.on("POST", "order/apply/refund", r -> {
            JsonObject o = buyerOrder(r, byCode(r.store, r.b("orderCode")));
            if (num(o, "status") != 2) {
                throw new StandInServer.Refusal(400, "当前订单不能申请退款");
            }
            o.addProperty("status", 100);
            return new StandInServer.Reply("退款申请已提交", null);
        });

        s.on("POST", "order/sign/{id}", r -> {
            JsonObject o = buyerOrder(r, r.store.table("orders").get(Req.parse(r.var("id"), 0)));
            if (num(o, "status") != 3) {
                throw new StandInServer.Refusal(400, "当前订单不能确认收货");
            }
            o.addProperty("status", 4);
            o.addProperty("signTime", Store.now());
            return new StandInServer.Reply("已确认收货", null);
        });

        s.on("GET", "order/express/{orderCode}", r -> {
            r.user();
            JsonObject o = byCode(r.store, r.var("orderCode"));
            JsonObject out = new JsonObject();
            if (o == null || Store.str(o, "expressCode").isEmpty()) {
                out.addProperty("returnCode", "400");
                out.addProperty("message", "暂无物流信息");
                return out;
            }
            out.addProperty("com", Store.str(o, "expressId"));
            out.addProperty("nu", Store.str(o, "expressCode"));
            out.add("data", steps(r.store, o));
            return out;
        });

        // ---- shop side ----
        s.on("GET", "order/shop/list", r -> {
            JsonObject u = r.user();
            JsonObject shop = r.q("shopId") == null || r.q("shopId").isEmpty()
                    ? r.store.table("shops").first(sh -> num(sh, "userId") == id(u))
                    : r.store.table("shops").get(Req.parse(r.q("shopId"), 0));
            if (shop == null) {
                throw new StandInServer.Refusal(404, "店铺不存在");
            }
            if (num(shop, "userId") != id(u)) {
                throw new StandInServer.Refusal(403, "无权查看该店铺的订单");
            }
            String status = r.q("status") == null ? "" : r.q("status");
            List<JsonObject> list = r.store.table("orders").where(o -> num(o, "shopId") == id(shop)
                    && (status.isEmpty() || String.valueOf(num(o, "status")).equals(status)));
            return r.page(vos(r.store, Store.newest(list)));
        });

        s.on("POST", "order/shop/dealWith", r -> {
            JsonObject o = byCode(r.store, r.b("orderCode"));
            if (o == null) {
                o = r.store.table("orders").get(Req.parse(r.b("orderId"), 0));
            }
            shopOrder(r, o);
            if (num(o, "status") != 2) {
                throw new StandInServer.Refusal(400, "当前订单不能发货");
            }
            if (r.b("expressCode").isEmpty()) {
                throw new StandInServer.Refusal(400, "请输入物流单号");
            }
            o.addProperty("status", 3);
            o.addProperty("sendTime", Store.now());
            o.addProperty("expressCode", r.b("expressCode"));
            o.addProperty("expressId", r.b("expressId"));
            o.addProperty("expressName", r.b("expressName"));
            return new StandInServer.Reply("发货成功", null);
        });

        s.on("POST", "order/approve/refund/{orderCode}", r -> {
            JsonObject o = shopOrder(r, byCode(r.store, r.var("orderCode")));
            int status = num(o, "status");
            if (status != 100 && status != 101) {
                throw new StandInServer.Refusal(400, "当前订单没有退款申请");
            }
            o.addProperty("approveTag", r.b("approveTag"));
            o.addProperty("approveReason", r.b("approveReason"));
            if ("1".equals(r.b("approveTag"))) {
                // the payment goes back to the buyer's wallet, the goods back to stock
                o.addProperty("status", 103);
                ShopApi.credit(r.store, 1, num(o, "userId"), Store.dbl(o, "realPrice"));
                stockBack(r.store, o);
                return new StandInServer.Reply("已同意退款", null);
            }
            o.addProperty("status", 101);
            return new StandInServer.Reply("已拒绝退款", null);
        });

        s.on("GET", "order/shop/{id}", r -> order(r));

        s.on("GET", "order/{id}", r -> order(r));

        // ---- tastes of a user's orders, as PublishInfo with the order's id and code ----
        s.on("GET", "taste/list/order", r -> {
            // myFree: authorId + orderStatus 5; tasteOrderList: userId + orderStatus 4
            String who = r.q("authorId") != null ? r.q("authorId") : r.q("userId");
            int uid = who == null || who.isEmpty() ? id(r.user()) : Req.parse(who, 0);
            int status = Req.parse(r.q("orderStatus"), 5);
            return r.page(orderTastes(r.store, uid, status));
        });

        s.on("GET", "taste/list/order/othusr", r -> r.page(orderTastes(r.store, Req.parse(r.q("buyer"), 0), 5)));
    }

    /** The buyer published the evaluation of this order: status 4 -> 5 and what follows (money). */
    static void orderEvaluated(Store st, int orderId) {
        JsonObject o = st.table("orders").get(orderId);
        if (o == null || num(o, "status") != 4) {
            return;
        }
        o.addProperty("status", 5);
        o.addProperty("finishTime", Store.now());
        // the deposit goes back to the buyer, the postage to the shop
        double deposit = 0;
        for (JsonElement e : array(o, "tasteVos")) {
            deposit += Store.dbl(e.getAsJsonObject(), "depositPrice");
        }
        o.addProperty("returnDeposit", money(deposit));
        ShopApi.credit(st, 1, num(o, "userId"), deposit);
        ShopApi.credit(st, 2, num(o, "shopId"), Store.dbl(o, "freightPrice"));
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static int id(JsonObject o) {
        return num(o, "id");
    }

    static int num(JsonObject o, String name) {
        return (int) Math.round(Store.dbl(o, name));
    }

    static JsonArray array(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int quantity(JsonObject dto) {
        return Math.max(1, num(dto, "tasteTotal"));
    }

    /** A taste as embedded in cart lines and orders: the fields of PublishInfo the screens read, never null. */
    private static JsonObject tasteVo(Store st, JsonObject taste) {
        JsonObject v = new JsonObject();
        v.addProperty("id", id(taste));
        for (String key : new String[]{"name", "descr", "count", "unit", "total", "price", "deposit", "postage", "shopName", "trademark"}) {
            v.addProperty(key, Store.str(taste, key));
        }
        for (String key : new String[]{"price", "deposit", "postage"}) {
            v.addProperty(key, Store.str(taste, key).isEmpty() ? "0" : Store.str(taste, key));
        }
        v.addProperty("shopId", num(taste, "shopId"));
        v.addProperty("userId", num(taste, "userId"));
        JsonObject shop = st.table("shops").get(num(taste, "shopId"));
        if (shop != null) {
            v.addProperty("shopName", Store.str(shop, "name"));
            v.addProperty("trademark", Store.str(shop, "trademark"));
            v.addProperty("userId", num(shop, "userId"));
        }
        v.add("pics", array(taste, "pics").deepCopy());
        return v;
    }

    private static void copyAddress(Req r, JsonObject a) {
        for (String key : new String[]{"contactName", "contactPhone", "province", "city", "county", "contactAddr", "contactAddrDetail"}) {
            a.addProperty(key, r.b(key));
        }
    }

    private static JsonObject ownAddress(Req r) {
        int uid = id(r.user());
        JsonObject a = r.store.table("addresses").get(Req.parse(r.var("id"), 0));
        if (a == null || num(a, "userId") != uid) {
            throw new StandInServer.Refusal(404, "地址不存在");
        }
        return a;
    }

    /**
     * Leaves exactly one default address of the user: the chosen one, else the one already default,
     * else the newest one other than avoid (else avoid itself).
     */
    private static void oneDefault(Store st, int userId, int chosen, int avoid) {
        List<JsonObject> mine = Store.newest(st.table("addresses").where(a -> num(a, "userId") == userId));
        if (chosen == 0) {
            for (JsonObject a : mine) {
                if ("1".equals(Store.str(a, "isDefault"))) {
                    chosen = id(a);
                    break;
                }
            }
        }
        if (chosen == 0) {
            for (JsonObject a : mine) {
                if (id(a) != avoid) {
                    chosen = id(a);
                    break;
                }
            }
        }
        if (chosen == 0 && !mine.isEmpty()) {
            chosen = id(mine.get(0));
        }
        for (JsonObject a : mine) {
            a.addProperty("isDefault", id(a) == chosen ? "1" : "0");
        }
    }

    static JsonObject byCode(Store st, String code) {
        return code == null || code.isEmpty() ? null : st.table("orders").first(o -> code.equals(Store.str(o, "orderCode")));
    }

    /** The order of the token user as the buyer. */
    private static JsonObject buyerOrder(Req r, JsonObject o) {
        int uid = id(r.user());
        if (o == null || num(o, "userId") != uid) {
            throw new StandInServer.Refusal(404, "订单不存在");
        }
        return o;
    }

    /** The order of the token user's shop. */
    private static JsonObject shopOrder(Req r, JsonObject o) {
        int uid = id(r.user());
        if (o == null) {
            throw new StandInServer.Refusal(404, "订单不存在");
        }
        if (num(o, "merchant") != uid) {
            throw new StandInServer.Refusal(403, "无权处理该订单");
        }
        return o;
    }

    /** One order, to its buyer or its shop. */
    private static JsonObject order(Req r) {
        int uid = id(r.user());
        JsonObject o = r.store.table("orders").get(Req.parse(r.var("id"), 0));
        if (o == null || (num(o, "userId") != uid && num(o, "merchant") != uid)) {
            throw new StandInServer.Refusal(404, "订单不存在");
        }
        return vo(r.store, o);
    }

    /** The orders of the body's orderCodeList, all the token user's and unpaid. */
    private static List<JsonObject> toPay(Req r) {
        int uid = id(r.user());
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : array(r.body, "orderCodeList")) {
            JsonObject o = byCode(r.store, e.getAsString());
            if (o == null || num(o, "userId") != uid) {
                throw new StandInServer.Refusal(404, "订单不存在");
            }
            if (num(o, "status") != 1) {
                throw new StandInServer.Refusal(400, "订单" + Store.str(o, "orderCode") + "不是待付款状态");
            }
            orders.add(o);
        }
        if (orders.isEmpty()) {
            throw new StandInServer.Refusal(400, "请选择要支付的订单");
        }
        return orders;
    }

    private static JsonArray codesOf(List<JsonObject> orders) {
        JsonArray a = new JsonArray();
        for (JsonObject o : orders) {
            a.add(Store.str(o, "orderCode"));
        }
        return a;
    }

    /** An order as OrderInfo: the record with the shop (shopVo) from the live shop. */
    static JsonObject vo(Store st, JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonObject shop = st.table("shops").get(num(o, "shopId"));
        JsonObject shopVo = new JsonObject();
        shopVo.addProperty("id", num(o, "shopId"));
        shopVo.addProperty("name", shop != null ? Store.str(shop, "name") : Store.str(o, "shopName"));
        shopVo.addProperty("trademark", Store.str(shop, "trademark"));
        shopVo.addProperty("userId", num(o, "merchant"));
        v.add("shopVo", shopVo);
        return v;
    }

    private static List<JsonObject> vos(Store st, List<JsonObject> orders) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) {
            out.add(vo(st, o));
        }
        return out;
    }

    /** Changes a taste's stock by delta. */
    private static void stock(Store st, int tasteId, int delta) {
        JsonObject taste = st.table("tastes").get(tasteId);
        if (taste != null) {
            taste.addProperty("total", String.valueOf(Math.max(0, num(taste, "total") + delta)));
        }
    }

    private static void stockBack(Store st, JsonObject o) {
        for (JsonElement e : array(o, "tasteVos")) {
            stock(st, num(e.getAsJsonObject(), "tasteId"), num(e.getAsJsonObject(), "tasteTotal"));
        }
    }

    /** The tracking steps of a shipped order, latest first, spread between shipping and signing (or now). */
    private static JsonArray steps(Store st, JsonObject o) {
        // These steps are invented from the order's own times rather than fetched from a courier.
        // They are stamped at shipping and at a third, a half and two thirds of the span to
        // signing, or to now if unsigned. For example, shipped at 09:00 and signed at 15:00 gives
        // a six-hour span, so the steps fall at 09:00, 11:00, 12:00 and 13:00, then 15:00 for the
        // signing, before the list is reversed.
        String courier = Store.str(o, "expressName").isEmpty() ? Store.str(o, "expressId") : Store.str(o, "expressName");
        long send = time(Store.str(o, "sendTime"));
        boolean signed = !Store.str(o, "signTime").isEmpty();
        long end = signed ? time(Store.str(o, "signTime")) : System.currentTimeMillis();
        long span = Math.max(0, end - send);
        List<JsonObject> steps = new ArrayList<>();
        steps.add(step(send, "已揽收", "【" + courier + "】快递员已揽收，运单号 " + Store.str(o, "expressCode")));
        steps.add(step(send + span / 3, "运输中", "快件已发出，正在运往收件地址"));
        steps.add(step(send + span / 2, "运输中", "快件已到达转运中心"));
        JsonObject shop = st.table("shops").get(num(o, "shopId"));
        String tel = Store.str(shop, "shopTel").isEmpty() ? Store.str(shop, "phone") : Store.str(shop, "shopTel");
        steps.add(step(send + span * 2 / 3, "派送中", "快件正在派送中，如有疑问请联系发货商家 " + tel));
        if (signed) {
            steps.add(step(end, "已签收", "快件已签收，签收人：" + Store.str(o, "contact")));
        }
        Collections.reverse(steps);
        JsonArray a = new JsonArray();
        for (JsonObject step : steps) {
            a.add(step);
        }
        return a;
    }

    private static JsonObject step(long time, String status, String context) {
        JsonObject s = new JsonObject();
        s.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
        s.addProperty("status", status);
        s.addProperty("context", context);
        return s;
    }

    private static long time(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    /** One PublishInfo per taste line of the user's orders in that status, newest order first. */
    private static List<JsonObject> orderTastes(Store st, int userId, int status) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Store.newest(st.table("orders").where(x -> num(x, "userId") == userId && num(x, "status") == status))) {
            for (JsonElement e : array(o, "tasteVos")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject live = st.table("tastes").get(num(line, "tasteId"));
                JsonObject p = live != null ? TeaApi.publishInfo(st, live) : line.getAsJsonObject("tasteVo").deepCopy();
                if (live == null) {
                    // the taste is gone: its snapshot at order time
                    for (String key : new String[]{"addr", "goodsTypeName", "place", "buyLimit", "brandName"}) {
                        p.addProperty(key, Store.str(p, key));
                    }
                }
                p.addProperty("id", num(line, "tasteId"));
                p.addProperty("shopId", num(o, "shopId"));
                p.addProperty("orderId", String.valueOf(id(o)));
                p.addProperty("orderCode", Store.str(o, "orderCode"));
                out.add(p);
            }
        }
        return out;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
