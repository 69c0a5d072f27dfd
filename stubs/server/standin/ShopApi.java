/*
 * Part of the stand-in backend (see StandInServer): wallets and withdrawals, withdrawal accounts, the shop
 * (application, details, edit) and its figures.
 * Table "wallets": id, type (1 user / 2 shop), ownerId (user id / shop id), balance (number).
 * Table "walletRecords": id, type (1 user / 2 shop), userId, shopId, cashOut ("-12.00"), cashOutType, cashReason,
 * status (0 applied / 1 in progress / 2 done), accountCode, accountName, accountTel, createTime.
 * Table "accounts": id, userId, accountCode, accountName, accountTel, cashOutType, ifDefault, createTime.
 * Table "shops" (shared with the seed): id, userId, name, type (0 brand store / 1 retail), trademark, pics,
 * province, city, county, address, phone, shopTel, companyType, companyName, companyCode, license, manageName,
 * manageTel, manageIdcard, idcardFront, idcardBack, createTime.
 * Money: the buyer pays deposit + postage outside (Alipay / WeChat); when the buyer's evaluation closes the
 * order the deposit goes to the buyer's wallet and the postage to the shop's; an approved refund puts the
 * whole payment in the buyer's wallet; a withdrawal lowers the balance at once.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.List;

class ShopApi {

    private static final String[] SHOP_FIELDS = {"name", "trademark", "pics", "province", "city", "county", "address",
            "phone", "shopTel", "companyType", "companyName", "companyCode", "license", "manageName", "manageTel",
            "manageIdcard", "idcardFront", "idcardBack"};

    static void register(StandInServer s) {
        // ---- wallets ----
        s.on("GET", "wallet/surplus", r -> balance(r.store, 1, OrderApi.id(r.user())));

        s.on("GET", "wallet/shop/surplus", r -> {
            JsonObject u = r.user();
            String shopId = r.q("shopId");
            JsonObject shop = shopId == null || shopId.isEmpty() ? shopOf(r.store, OrderApi.id(u))
                    : r.store.table("shops").get(Req.parse(shopId, 0));
            if (shop == null) {
                throw new StandInServer.Refusal(404, "店铺不存在");
            }
            return balance(r.store, 2, OrderApi.id(shop));
        });

        s.on("POST", "wallet/surplus/cash/out", r -> {
            int uid = OrderApi.id(r.user());
            return cashOut(r, 1, uid, 0, uid);
        });

        s.on("POST", "wallet/shop/surplus/cash/out", r -> {
            int uid = OrderApi.id(r.user());
            JsonObject shop = shopOf(r.store, uid);
            if (shop == null) {
                throw new StandInServer.Refusal(404, "您还没有店铺");
            }
            return cashOut(r, 2, uid, OrderApi.id(shop), OrderApi.id(shop));
        });

        s.on("GET", "wallet/cash/out/record", r -> records(r, 1));

        s.on("GET", "wallet/shop/cash/out/record", r -> records(r, 2));

        // ---- withdrawal accounts (list, one and delete are asked without a token) ----
        s.on("GET", "account/list", r -> {
            int uid = Req.parse(r.q("userId"), 0);
            return r.page(Store.newest(r.store.table("accounts").where(a -> OrderApi.num(a, "userId") == uid)));
        });

        s.on("POST", "account/save", r -> {
            int uid = OrderApi.id(r.user());
            checkCode(r);
            JsonObject a = new JsonObject();
            a.addProperty("userId", uid);
            copyAccount(r, a);
            a.addProperty("createTime", Store.now());
            r.store.table("accounts").insert(a);
            oneDefaultAccount(r.store, a);
            return new StandInServer.Reply("添加成功", a);
        });

        s.on("PUT", "account/edit", r -> {
            int uid = OrderApi.id(r.user());
            JsonObject a = r.store.table("accounts").get(Req.parse(r.b("id"), 0));
            if (a == null || OrderApi.num(a, "userId") != uid) {
                throw new StandInServer.Refusal(404, "账户不存在");
            }
            checkCode(r);
            copyAccount(r, a);
            oneDefaultAccount(r.store, a);
            return new StandInServer.Reply("修改成功", a);
        });

        s.on("GET", "account/{id}", r -> {
            JsonObject a = r.store.table("accounts").get(Req.parse(r.var("id"), 0));
            if (a == null) {
                throw new StandInServer.Refusal(404, "账户不存在");
            }
            return a;
        });

        // answered twice wrapped: the app shows the inner msg
        s.on("DELETE", "account/{id}", r -> {
            JsonObject a = r.store.table("accounts").remove(Req.parse(r.var("id"), 0));
            JsonObject inner = new JsonObject();
            inner.addProperty("code", a == null ? 404 : 200);
            inner.addProperty("msg", a == null ? "账户不存在" : "删除成功");
            inner.add("data", null);
            return inner;
        });

        // ---- shop ----
        // approved at once: the shop exists and the user becomes a merchant (type 2)
        s.on("POST", "shop/apply", r -> {
            JsonObject u = r.user();
            if (shopOf(r.store, OrderApi.id(u)) != null) {
                throw new StandInServer.Refusal(400, "您已开通店铺，无需重复申请");
            }
            if (r.b("name").isEmpty()) {
                throw new StandInServer.Refusal(400, "请填写店铺名称");
            }
            JsonObject shop = new JsonObject();
            shop.addProperty("userId", OrderApi.id(u));
            for (String key : SHOP_FIELDS) {
                shop.addProperty(key, r.b(key));
            }
            shop.addProperty("shopTel", r.b("phone"));
            // certification "1" brand agent -> 0 brand store, "2" retail -> 1
            shop.addProperty("type", "1".equals(r.b("type")) ? 0 : 1);
            shop.addProperty("createTime", Store.now());
            r.store.table("shops").insert(shop);
            u.addProperty("type", 2);
            return new StandInServer.Reply("申请已提交，审核通过", null);
        });

        s.on("GET", "shop/detail/{userId}", r -> {
            JsonObject shop = shopOf(r.store, Req.parse(r.var("userId"), 0));
            if (shop == null) {
                throw new StandInServer.Refusal(404, "该用户还没有店铺");
            }
            return shopInfo(shop);
        });

        s.on("POST", "shop/edit", r -> {
            JsonObject shop = shopOf(r.store, OrderApi.id(r.user()));
            if (shop == null) {
                throw new StandInServer.Refusal(404, "您还没有店铺");
            }
            for (String key : new String[]{"name", "companyType", "trademark", "pics", "province", "city", "county", "address"}) {
                if (r.body.has(key)) {
                    shop.addProperty(key, r.b(key));
                }
            }
            // the screen sends the edited phone as shopTel
            if (r.body.has("shopTel")) {
                shop.addProperty("shopTel", r.b("shopTel"));
                shop.addProperty("phone", r.b("shopTel"));
            }
            for (JsonObject t : r.store.table("tastes").where(t -> OrderApi.num(t, "shopId") == OrderApi.id(shop))) {
                t.addProperty("shopName", Store.str(shop, "name"));
                t.addProperty("trademark", Store.str(shop, "trademark"));
            }
            return new StandInServer.Reply("修改成功", shopInfo(shop));
        });

        s.on("GET", "shop/stat/{id}", r -> {
            r.user();
            JsonObject shop = r.store.table("shops").get(Req.parse(r.var("id"), 0));
            if (shop == null) {
                throw new StandInServer.Refusal(404, "店铺不存在");
            }
            int shopId = OrderApi.id(shop);
            int paid = 0;
            double incomeDeposit = 0;
            double returnDeposit = 0;
            double incomeFreight = 0;
            for (JsonObject o : r.store.table("orders").where(o -> OrderApi.num(o, "shopId") == shopId)) {
                int status = OrderApi.num(o, "status");
                if (Store.str(o, "payTime").isEmpty() || status == 103) {
                    continue;
                }
                paid++;
                for (com.google.gson.JsonElement e : OrderApi.array(o, "tasteVos")) {
                    incomeDeposit += Store.dbl(e.getAsJsonObject(), "depositPrice");
                }
                if (status == 5) {
                    returnDeposit += Store.dbl(o, "returnDeposit");
                    incomeFreight += Store.dbl(o, "freightPrice");
                }
            }
            JsonObject stat = new JsonObject();
            stat.addProperty("shopId", shopId);
            stat.addProperty("amount", OrderApi.money(balance(r.store, 2, shopId)));
            stat.addProperty("returnDeposit", OrderApi.money(returnDeposit));
            stat.addProperty("incomeFreight", OrderApi.money(incomeFreight));
            stat.addProperty("incomeDeposit", OrderApi.money(incomeDeposit));
            stat.addProperty("commission", OrderApi.money(0));
            stat.addProperty("payOrderTotal", String.valueOf(paid));
            JsonObject inner = new JsonObject();
            inner.addProperty("code", 200);
            inner.addProperty("msg", "操作成功");
            inner.add("data", stat);
            return inner;
        });

        s.on("POST", "shop/{id}", r -> {
            JsonObject shop = r.store.table("shops").get(Req.parse(r.var("id"), 0));
            if (shop == null) {
                throw new StandInServer.Refusal(404, "店铺不存在");
            }
            return shopInfo(shop);
        });
    }

    /** The balance of a wallet (type 1 user / 2 shop), rounded to cents. */
    static double balance(Store st, int type, int ownerId) {
        JsonObject w = wallet(st, type, ownerId);
        return Math.round(Store.dbl(w, "balance") * 100) / 100.0;
    }

    /** Adds amount (negative to take) to a wallet. */
    static void credit(Store st, int type, int ownerId, double amount) {
        JsonObject w = wallet(st, type, ownerId);
        w.addProperty("balance", Math.round((Store.dbl(w, "balance") + amount) * 100) / 100.0);
    }

    private static JsonObject wallet(Store st, int type, int ownerId) {
        JsonObject w = st.table("wallets").first(x -> OrderApi.num(x, "type") == type && OrderApi.num(x, "ownerId") == ownerId);
        if (w == null) {
            w = new JsonObject();
            w.addProperty("type", type);
            w.addProperty("ownerId", ownerId);
            w.addProperty("balance", 0.0);
            st.table("wallets").insert(w);
        }
        return w;
    }

    static JsonObject shopOf(Store st, int userId) {
        return st.table("shops").first(sh -> OrderApi.num(sh, "userId") == userId);
    }

    /** A shop as ShopInfo, every string non-null. */
    private static JsonObject shopInfo(JsonObject shop) {
        JsonObject v = shop.deepCopy();
        for (String key : SHOP_FIELDS) {
            v.addProperty(key, Store.str(shop, key));
        }
        v.addProperty("type", OrderApi.num(shop, "type"));
        v.addProperty("userId", OrderApi.num(shop, "userId"));
        return v;
    }

    /** A withdrawal from a wallet: the amount leaves the balance and a record (status 0) is made. */
    private static Object cashOut(Req r, int type, int userId, int shopId, int ownerId) {
        double amount;
        try {
            amount = Double.parseDouble(r.b("cashOutMoney"));
        } catch (NumberFormatException e) {
            throw new StandInServer.Refusal(400, "请输入提现金额");
        }
        if (!(amount > 0)) {
            throw new StandInServer.Refusal(400, "提现金额最低0.01元");
        }
        amount = Math.round(amount * 100) / 100.0;
        if (amount > balance(r.store, type, ownerId)) {
            throw new StandInServer.Refusal(400, "提现金额不能大于可提现余额");
        }
        if (r.b("accountCode").isEmpty()) {
            throw new StandInServer.Refusal(400, "请先添加提现账户");
        }
        credit(r.store, type, ownerId, -amount);
        JsonObject rec = new JsonObject();
        rec.addProperty("type", type);
        rec.addProperty("userId", userId);
        rec.addProperty("shopId", shopId);
        rec.addProperty("cashOut", "-" + OrderApi.money(amount));
        rec.addProperty("cashOutType", r.b("cashOutType").isEmpty() ? "1" : r.b("cashOutType"));
        rec.addProperty("cashReason", r.b("cashReason"));
        rec.addProperty("status", 0);
        for (String key : new String[]{"accountCode", "accountName", "accountTel"}) {
            rec.addProperty(key, r.b(key));
        }
        rec.addProperty("createTime", Store.now());
        r.store.table("walletRecords").insert(rec);
        return new StandInServer.Reply("提现申请已提交", null);
    }

    /** The withdrawal records of a user (type 1) or of the user's shop (type 2), newest first. */
    private static Object records(Req r, int type) {
        JsonObject u = r.user();
        int uid = r.q("userId") == null || r.q("userId").isEmpty() ? OrderApi.id(u) : Req.parse(r.q("userId"), 0);
        List<JsonObject> list = r.store.table("walletRecords").where(x -> OrderApi.num(x, "type") == type && OrderApi.num(x, "userId") == uid);
        return r.page(Store.newest(list));
    }

    /** The typed code must be the SMS code (codeType "2") sent last to the account's phone. */
    private static void checkCode(Req r) {
        if (!r.store.checkSms(r.b("accountTel"), "2", r.b("code"))) {
            throw new StandInServer.Refusal(400, "验证码错误");
        }
    }

    private static void copyAccount(Req r, JsonObject a) {
        for (String key : new String[]{"accountCode", "accountName", "accountTel"}) {
            a.addProperty(key, r.b(key));
        }
        a.addProperty("cashOutType", r.b("cashOutType").isEmpty() ? "1" : r.b("cashOutType"));
        a.addProperty("ifDefault", "1".equals(r.b("ifDefault")) ? "1" : "0");
    }

    /** A default account ("1") leaves the user's other accounts not default. */
    private static void oneDefaultAccount(Store st, JsonObject a) {
        if ("1".equals(Store.str(a, "ifDefault"))) {
            for (JsonObject x : st.table("accounts").where(x -> OrderApi.num(x, "userId") == OrderApi.num(a, "userId") && x != a)) {
                x.addProperty("ifDefault", "0");
            }
        }
    }
}
