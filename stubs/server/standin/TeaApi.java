/*
 * Part of the stand-in backend (see StandInServer): brands, goods types, uploads, agreements, tastes ("试喝"),
 * evaluations ("品鉴", producteval), their likes, dislikes and comments. New tastes, brands and evaluations are
 * approved at once (the app has no approval screen).
 * Tables: brands (id, name, logo, enable, type "1" applied / "2" library, userId owner, createTime),
 * brandBinds (userId, brandId, createTime), goodsTypes (id, name, parentId, level, enable),
 * agreements (id, title, content), tastes (id, shopId, userId, name, descr, pics[], place, addr, count, total,
 * buyLimit, price, deposit, postage, unit, goodsTypeId, goodsTypeName, brandId, brandName, enable, approveTag,
 * createTime, updateTime), evals (id, tasteId, shopId, orderId, orderCode, authorId, pics[], descr, addr,
 * approveTag, createTime), likes (userId, evalId), comments (id, productEvalId, assessParentId, answerUserId,
 * autherId, placeIp, userId, assessDescr, assessTime), dislikes (userId, kind "taste"/"eval", refId, authorId,
 * type, disLikeContent, createTime).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class TeaApi {

    static void register(StandInServer s) {
        brands(s);
        goodsTypes(s);
        files(s);
        s.on("GET", "agreements/{id}", r -> {
            JsonObject a = r.store.table("agreements").get(Req.parse(r.var("id"), 0));
            if (a == null) {
                throw new StandInServer.Refusal(404, "内容不存在");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.num(a, "id", 0));
            o.addProperty("title", Store.str(a, "title"));
            o.addProperty("content", Store.str(a, "content"));
            return o;
        });
        tastes(s);
        evals(s);
        comments(s);
    }

    // region brands

    private static void brands(StandInServer s) {
        s.on("POST", "brand/apply", r -> {
            JsonObject u = r.user();
            if (r.b("name").isEmpty()) {
                throw new StandInServer.Refusal(400, "请输入品牌名称");
            }
            JsonObject b = new JsonObject();
            b.addProperty("name", r.b("name"));
            b.addProperty("logo", r.b("logo"));
            b.addProperty("enable", 1);
            b.addProperty("type", "1");
            b.addProperty("userId", u.get("id").getAsInt());
            b.addProperty("createTime", Store.now());
            r.store.table("brands").insert(b);
            return new StandInServer.Reply("提交成功", null);
        });

        // three forms: type+enable (the library), userId+enable (usable brands), userId (all the user's brands)
        s.on("GET", "brand/list", r -> {
            r.user();
            List<JsonObject> list;
            if (r.q("type") != null) {
                list = r.store.table("brands").where(b -> matches(b, r, "type", "enable"));
            } else {
                int uid = Req.parse(r.q("userId"), 0);
                List<Integer> bound = new ArrayList<>();
                for (JsonObject bind : r.store.table("brandBinds").where(x -> Store.num(x, "userId", 0) == uid)) {
                    bound.add(Store.num(bind, "brandId", 0));
                }
                list = r.store.table("brands").where(b -> (Store.num(b, "userId", 0) == uid || bound.contains(Store.num(b, "id", 0)))
                        && matches(b, r, "enable"));
            }
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : Store.newest(list)) {
                out.add(brandInfo(b));
            }
            return r.page(out);
        });

        s.on("POST", "brand/bind/{id}", r -> {
            JsonObject u = r.user();
            int uid = u.get("id").getAsInt();
            int id = Req.parse(r.var("id"), 0);
            JsonObject b = r.store.table("brands").get(id);
            if (b == null || Store.num(b, "enable", 0) != 1) {
                throw new StandInServer.Refusal(404, "品牌不存在");
            }
            if (Store.num(b, "userId", 0) == uid
                    || r.store.table("brandBinds").first(x -> Store.num(x, "userId", 0) == uid && Store.num(x, "brandId", 0) == id) != null) {
                return new StandInServer.Reply("已绑定该品牌", null);
            }
            JsonObject bind = new JsonObject();
            bind.addProperty("userId", uid);
            bind.addProperty("brandId", id);
            bind.addProperty("createTime", Store.now());
            r.store.table("brandBinds").insert(bind);
            return new StandInServer.Reply("绑定成功", null);
        });

        s.on("PUT", "brand/edit/{id}", r -> {
            JsonObject u = r.user();
            JsonObject b = r.store.table("brands").get(Req.parse(r.var("id"), 0));
            if (b == null) {
                throw new StandInServer.Refusal(404, "品牌不存在");
            }
            if (Store.num(b, "userId", 0) != u.get("id").getAsInt()) {
                throw new StandInServer.Refusal(403, "只能修改自己申请的品牌");
            }
            for (String key : new String[]{"name", "logo"}) {
                if (!r.b(key).isEmpty()) {
                    b.addProperty(key, r.b(key));
                }
            }
            return new StandInServer.Reply("修改成功", null);
        });
    }

    static JsonObject brandInfo(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.num(b, "id", 0));
        o.addProperty("name", Store.str(b, "name"));
        o.addProperty("logo", Store.str(b, "logo"));
        o.addProperty("enable", Store.num(b, "enable", 0));
        o.addProperty("type", Store.str(b, "type"));
        return o;
    }

    // endregion

    // two forms: level (the left list) / parentId (the right list, by the left item's id); in catalogue order
    private static void goodsTypes(StandInServer s) {
        s.on("GET", "goodsType/list", r -> {
            r.user();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : r.store.table("goodsTypes").where(t -> matches(t, r, "level", "parentId", "enable"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.num(t, "id", 0));
                o.addProperty("name", Store.str(t, "name"));
                o.addProperty("parentId", Store.num(t, "parentId", 0));
                o.addProperty("level", Store.num(t, "level", 1));
                out.add(o);
            }
            return r.page(out);
        });
    }

    private static void files(StandInServer s) {
        s.on("POST", "file/common/upload", r -> {
            r.user();
            for (Req.Part p : r.parts) {
                if (p.name.equals("file")) {
                    return new StandInServer.Reply("上传成功", keep(r, p));
                }
            }
            throw new StandInServer.Refusal(400, "请选择文件");
        });

        s.on("POST", "file/common/upload/batch", r -> {
            r.user();
            JsonArray urls = new JsonArray();
            for (Req.Part p : r.parts) {
                if (p.name.equals("files")) {
                    urls.add(keep(r, p));
                }
            }
            if (urls.size() == 0) {
                throw new StandInServer.Refusal(400, "请选择文件");
            }
            return new StandInServer.Reply("上传成功", urls);
        });
    }

    /** Keeps an uploaded file under a fresh name with its extension; its URL. */
    private static String keep(Req r, Req.Part p) {
        int dot = p.fileName.lastIndexOf('.');
        String name = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? p.fileName.substring(dot).toLowerCase() : "");
        r.store.files.put(name, p.bytes);
        return r.server.fileUrl(name);
    }

    // region tastes

    private static final String[] TASTE_TEXTS = {"name", "descr", "place", "addr", "count", "total", "buyLimit", "price",
            "deposit", "postage", "goodsTypeName", "brandName"};

    private static void tastes(StandInServer s) {
        s.on("POST", "taste/save", r -> {
            JsonObject u = r.user();
            int uid = u.get("id").getAsInt();
            JsonObject shop = r.store.table("shops").first(x -> Store.num(x, "userId", 0) == uid);
            if (shop == null) {
                throw new StandInServer.Refusal(400, "请先开通店铺");
            }
            JsonObject t = new JsonObject();
            t.addProperty("shopId", Store.num(shop, "id", 0));
            t.addProperty("userId", uid);
            for (String key : TASTE_TEXTS) {
                t.addProperty(key, r.b(key));
            }
            t.add("pics", pics(r.body));
            t.addProperty("goodsTypeId", Store.num(r.body, "goodsTypeId", 0));
            t.addProperty("brandId", Store.num(r.body, "brandId", 0));
            t.addProperty("unit", "份");
            t.addProperty("enable", 1);
            t.addProperty("approveTag", 2);
            t.addProperty("createTime", Store.now());
            t.addProperty("updateTime", Store.now());
            r.store.table("tastes").insert(t);
            return new StandInServer.Reply("发布成功", null);
        });

        s.on("PUT", "taste/edit/{id}", r -> {
            JsonObject t = ownTaste(r);
            for (String key : TASTE_TEXTS) {
                if (r.body.has(key)) {
                    t.addProperty(key, r.b(key));
                }
            }
            if (r.body.has("pics")) {
                t.add("pics", pics(r.body));
            }
            for (String key : new String[]{"goodsTypeId", "brandId"}) {
                if (r.body.has(key)) {
                    t.addProperty(key, Store.num(r.body, key, 0));
                }
            }
            t.addProperty("updateTime", Store.now());
            return new StandInServer.Reply("修改成功", null);
        });

        s.on("PUT", "taste/on/{id}", r -> {
            ownTaste(r).addProperty("enable", 1);
            return new StandInServer.Reply("上架成功", null);
        });

        s.on("PUT", "taste/off/{id}", r -> {
            ownTaste(r).addProperty("enable", 0);
            return new StandInServer.Reply("下架成功", null);
        });

        s.on("GET", "taste/{id}", r -> {
            JsonObject t = r.store.table("tastes").get(Req.parse(r.var("id"), 0));
            if (t == null) {
                throw new StandInServer.Refusal(404, "试喝商品不存在");
            }
            return publishInfo(r.store, t);
        });

        // three forms: the feed (enable, approveTag), the feed of a user (+ loginUserId: without what they disliked),
        // a shop's list (shopId, enable, approveTag)
        s.on("GET", "taste/publish/list", r -> {
            List<JsonObject> hidden = new ArrayList<>();
            if (r.q("loginUserId") != null || r.q("shopId") != null) {
                r.user();
            }
            if (r.q("loginUserId") != null) {
                int uid = Req.parse(r.q("loginUserId"), 0);
                hidden = r.store.table("dislikes").where(d -> Store.num(d, "userId", 0) == uid && Store.str(d, "kind").equals("taste"));
            }
            List<JsonObject> dislikes = hidden;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : Store.newest(r.store.table("tastes").where(t -> matches(t, r, "shopId", "enable", "approveTag")))) {
                if (!disliked(dislikes, t)) {
                    out.add(publishInfo(r.store, t));
                }
            }
            return r.page(out);
        });

        s.on("POST", "taste/dislike", r -> {
            JsonObject t = r.store.table("tastes").get(Store.num(r.body, "refId", 0));
            dislike(r, "taste", t == null ? 0 : Store.num(t, "userId", 0));
            return new StandInServer.Reply("操作成功", null);
        });
    }

    /** The taste {id} of the path, which must belong to the token user. */
    private static JsonObject ownTaste(Req r) {
        JsonObject u = r.user();
        JsonObject t = r.store.table("tastes").get(Req.parse(r.var("id"), 0));
        if (t == null) {
            throw new StandInServer.Refusal(404, "试喝商品不存在");
        }
        if (Store.num(t, "userId", 0) != u.get("id").getAsInt()) {
            throw new StandInServer.Refusal(403, "无权操作");
        }
        return t;
    }

    /** Hidden by one of the user's taste dislikes: that taste, or any taste of an author they don't want to see. */
    private static boolean disliked(List<JsonObject> dislikes, JsonObject t) {
        for (JsonObject d : dislikes) {
            if (Store.num(d, "refId", 0) == Store.num(t, "id", 0)
                    || Store.str(d, "disLikeContent").equals("不看该作者") && Store.num(d, "authorId", -1) == Store.num(t, "userId", 0)) {
                return true;
            }
        }
        return false;
    }

    private static void dislike(Req r, String kind, int authorId) {
        JsonObject u = r.user();
        JsonObject d = new JsonObject();
        d.addProperty("userId", u.get("id").getAsInt());
        d.addProperty("kind", kind);
        d.addProperty("refId", Store.num(r.body, "refId", 0));
        d.addProperty("authorId", authorId);
        d.addProperty("type", r.b("type"));
        d.addProperty("disLikeContent", r.b("disLikeContent"));
        d.addProperty("createTime", Store.now());
        r.store.table("dislikes").insert(d);
    }

    /** PublishInfo of a taste, with the shop's live name and logo; orderId/orderCode "" (set by order lists). */
    static JsonObject publishInfo(Store st, JsonObject t) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "userId", "shopId", "goodsTypeId", "brandId", "enable", "approveTag"}) {
            o.addProperty(key, Store.num(t, key, 0));
        }
        JsonObject shop = st.table("shops").get(Store.num(t, "shopId", 0));
        o.addProperty("shopName", Store.str(shop, "name"));
        o.addProperty("trademark", Store.str(shop, "trademark"));
        for (String key : TASTE_TEXTS) {
            o.addProperty(key, Store.str(t, key));
        }
        o.addProperty("unit", Store.str(t, "unit"));
        o.add("pics", picsOf(t));
        o.addProperty("createTime", Store.str(t, "createTime"));
        o.addProperty("orderId", "");
        o.addProperty("orderCode", "");
        return o;
    }

    // endregion

    // region evaluations

    private static void evals(StandInServer s) {
        s.on("POST", "producteval", r -> {
            JsonObject u = r.user();
            JsonObject t = r.store.table("tastes").get(Store.num(r.body, "tasteId", 0));
            if (t == null) {
                throw new StandInServer.Refusal(404, "试喝商品不存在");
            }
            JsonObject e = new JsonObject();
            e.addProperty("tasteId", Store.num(t, "id", 0));
            e.addProperty("shopId", Store.num(t, "shopId", 0));
            e.addProperty("orderId", r.b("orderId"));
            e.addProperty("orderCode", r.b("orderCode"));
            e.addProperty("authorId", u.get("id").getAsInt());
            e.add("pics", pics(r.body));
            e.addProperty("descr", r.b("descr"));
            e.addProperty("addr", r.b("addr"));
            e.addProperty("approveTag", 1);
            e.addProperty("createTime", Store.now());
            r.store.table("evals").insert(e);
            OrderApi.orderEvaluated(r.store, Req.parse(r.b("orderId"), 0));
            return new StandInServer.Reply("发布成功", null);
        });

        s.on("GET", "producteval/auth/{id}", r -> {
            JsonObject u = r.user();
            return productevalInfo(r.store, eval(r), u.get("id").getAsInt());
        });

        // three forms: all (approveTag), of a taste (tasteId), of an author (authorId)
        s.on("GET", "producteval/list", r -> evalPage(r, 0, new ArrayList<>()));

        // two forms: all without what the user disliked (loginUserId), of a taste (tasteId); likeTag for the user
        s.on("GET", "producteval/list/auth", r -> {
            int uid = r.user().get("id").getAsInt();
            List<JsonObject> hidden = new ArrayList<>();
            if (r.q("loginUserId") != null) {
                int login = Req.parse(r.q("loginUserId"), 0);
                hidden = r.store.table("dislikes").where(d -> Store.num(d, "userId", 0) == login && Store.str(d, "kind").equals("eval"));
            }
            return evalPage(r, uid, hidden);
        });

        // after producteval/list, which {id} would match too
        s.on("GET", "producteval/{id}", r -> productevalInfo(r.store, eval(r), 0));

        s.on("POST", "producteval/dislike", r -> {
            JsonObject e = r.store.table("evals").get(Store.num(r.body, "refId", 0));
            dislike(r, "eval", e == null ? 0 : Store.num(e, "authorId", 0));
            return new StandInServer.Reply("操作成功", null);
        });

        s.on("POST", "producteval/like/{id}", r -> {
            int uid = r.user().get("id").getAsInt();
            int id = Store.num(eval(r), "id", 0);
            Store.Table likes = r.store.table("likes");
            JsonObject like = likes.first(l -> Store.num(l, "userId", 0) == uid && Store.num(l, "evalId", 0) == id);
            if (like != null) {
                likes.remove(Store.num(like, "id", 0));
                return new StandInServer.Reply("取消点赞", null);
            }
            like = new JsonObject();
            like.addProperty("userId", uid);
            like.addProperty("evalId", id);
            likes.insert(like);
            return new StandInServer.Reply("点赞成功", null);
        });
    }

    private static JsonObject eval(Req r) {
        JsonObject e = r.store.table("evals").get(Req.parse(r.var("id"), 0));
        if (e == null) {
            throw new StandInServer.Refusal(404, "品鉴不存在");
        }
        return e;
    }

    private static JsonObject evalPage(Req r, int viewerId, List<JsonObject> hidden) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : Store.newest(r.store.table("evals").where(e -> matches(e, r, "approveTag", "tasteId", "authorId")))) {
            boolean skip = false;
            for (JsonObject d : hidden) {
                skip |= Store.num(d, "refId", 0) == Store.num(e, "id", 0);
            }
            if (!skip) {
                out.add(productevalInfo(r.store, e, viewerId));
            }
        }
        return r.page(out);
    }

    /** ProductevalInfo of an evaluation: live author and taste, likeCount, likeTag for the viewer (0: nobody). */
    static JsonObject productevalInfo(Store st, JsonObject e, int viewerId) {
        JsonObject o = new JsonObject();
        int id = Store.num(e, "id", 0);
        for (String key : new String[]{"id", "tasteId", "shopId", "authorId", "approveTag"}) {
            o.addProperty(key, Store.num(e, key, 0));
        }
        for (String key : new String[]{"descr", "addr", "createTime", "orderId", "orderCode"}) {
            o.addProperty(key, Store.str(e, key));
        }
        o.add("pics", picsOf(e));
        o.add("authorVo", UserApi.userVo(st, Store.num(e, "authorId", 0)));
        List<JsonObject> likes = st.table("likes").where(l -> Store.num(l, "evalId", 0) == id);
        o.addProperty("likeCount", String.valueOf(likes.size()));
        int tag = 0;
        for (JsonObject l : likes) {
            if (viewerId != 0 && Store.num(l, "userId", 0) == viewerId) {
                tag = 1;
            }
        }
        o.addProperty("likeTag", tag);
        JsonObject t = st.table("tastes").get(Store.num(e, "tasteId", 0));
        JsonObject shop = st.table("shops").get(Store.num(t, "shopId", 0));
        JsonObject vo = new JsonObject();
        vo.addProperty("id", Store.num(e, "tasteId", 0));
        JsonArray pics = picsOf(t);
        if (pics.size() == 0) {
            pics.add("");
        }
        vo.add("pics", pics);
        vo.addProperty("trademark", Store.str(shop, "trademark"));
        vo.addProperty("descr", Store.str(t, "descr"));
        vo.addProperty("shopName", Store.str(shop, "name"));
        o.add("tasteVo", vo);
        return o;
    }

    // endregion

    // region comments

    private static void comments(StandInServer s) {
        s.on("GET", "producteval/assess/list", r -> {
            int evalId = Req.parse(r.q("productEvalId"), 0);
            int parent = Req.parse(r.q("assessParentId"), 0);
            Store.Table all = r.store.table("comments");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : Store.newest(all.where(c -> Store.num(c, "productEvalId", 0) == evalId && Store.num(c, "assessParentId", 0) == parent))) {
                int id = Store.num(c, "id", 0);
                JsonObject o = new JsonObject();
                for (String key : new String[]{"id", "productEvalId", "assessParentId", "answerUserId", "autherId", "userId"}) {
                    o.addProperty(key, Store.num(c, key, 0));
                }
                for (String key : new String[]{"assessDescr", "assessTime", "placeIp"}) {
                    o.addProperty(key, Store.str(c, key));
                }
                o.addProperty("answerCount", all.where(x -> Store.num(x, "assessParentId", 0) == id).size());
                JsonObject vo = new JsonObject();
                JsonObject u = UserApi.userVo(r.store, Store.num(c, "userId", 0));
                vo.addProperty("id", Store.num(u, "id", 0));
                vo.addProperty("name", Store.str(u, "name"));
                vo.addProperty("photo", Store.str(u, "photo"));
                o.add("assessUserVo", vo);
                out.add(o);
            }
            return r.page(out);
        });

        s.on("POST", "producteval/assess", r -> {
            JsonObject u = r.user();
            int evalId = Store.num(r.body, "productEvalId", 0);
            if (!r.store.table("evals").containsKey(evalId)) {
                throw new StandInServer.Refusal(404, "品鉴不存在");
            }
            if (r.b("assessDescr").isEmpty()) {
                throw new StandInServer.Refusal(400, "请输入要发送的内容");
            }
            JsonObject c = new JsonObject();
            c.addProperty("productEvalId", evalId);
            c.addProperty("assessParentId", Store.num(r.body, "assessParentId", 0));
            c.addProperty("answerUserId", Store.num(r.body, "answerUserId", 0));
            c.addProperty("autherId", Store.num(r.body, "autherId", 0));
            c.addProperty("placeIp", r.b("placeIp"));
            c.addProperty("userId", u.get("id").getAsInt());
            c.addProperty("assessDescr", r.b("assessDescr"));
            c.addProperty("assessTime", Store.now());
            r.store.table("comments").insert(c);
            return new StandInServer.Reply("评论成功", null);
        });
    }

    // endregion

    /** Whether each asked (present, non-empty) query parameter equals the record's field. */
    private static boolean matches(JsonObject o, Req r, String... keys) {
        for (String key : keys) {
            String v = r.q(key);
            if (v != null && !v.isEmpty() && !v.equals(Store.str(o, key))) {
                return false;
            }
        }
        return true;
    }

    /** The "pics" list of a body, as strings. */
    private static JsonArray pics(JsonObject body) {
        JsonArray out = new JsonArray();
        JsonElement e = body.get("pics");
        if (e != null && e.isJsonArray()) {
            for (JsonElement p : e.getAsJsonArray()) {
                if (!p.isJsonNull()) {
                    out.add(p.getAsString());
                }
            }
        }
        return out;
    }

    /** A copy of a record's "pics" (empty when none). */
    private static JsonArray picsOf(JsonObject o) {
        return o == null ? new JsonArray() : pics(o);
    }
}
