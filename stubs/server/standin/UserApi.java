/*
 * Part of the stand-in backend (see StandInServer): login, SMS codes, passwords, the user's own data and IM ids.
 * Table "users": id, phone, name, photo, sex, addr, profile, email, type (1 user / 2 merchant), enable,
 * password (the DES cipher text as the app sends it, "" when none), payPwd, createTime, updateTime.
 */
package standin;

import com.google.gson.JsonObject;

class UserApi {

    static void register(StandInServer s) {
        s.on("POST", "login/captcha", r -> {
            String phone = r.b("phone");
            if (phone.isEmpty()) {
                throw new StandInServer.Refusal(400, "请输入手机号");
            }
            r.store.sendSms(phone, r.b("codeType").isEmpty() ? "1" : r.b("codeType"));
            return new StandInServer.Reply("验证码发送成功", null);
        });

        s.on("POST", "login/code", r -> {
            String phone = r.b("phone");
            if (!r.store.checkSms(phone, r.b("codeType").isEmpty() ? "1" : r.b("codeType"), r.b("code"))) {
                throw new StandInServer.Refusal(400, "验证码错误");
            }
            JsonObject u = byPhone(r.store, phone);
            if (u == null) {
                // the first SMS login makes the account
                u = new JsonObject();
                u.addProperty("phone", phone);
                u.addProperty("name", "");
                u.addProperty("photo", "");
                u.addProperty("sex", "");
                u.addProperty("addr", "");
                u.addProperty("profile", "");
                u.addProperty("email", "");
                u.addProperty("type", 1);
                u.addProperty("enable", 1);
                u.addProperty("password", "");
                u.addProperty("payPwd", "");
                u.addProperty("createTime", Store.now());
                u.addProperty("updateTime", Store.now());
                r.store.table("users").insert(u);
            }
            return new StandInServer.Reply("登录成功", userInfo(u, r.store.issueToken(u.get("id").getAsInt()), true));
        });

        s.on("POST", "login", r -> {
            String name = r.b("loginName").isEmpty() ? r.b("phone") : r.b("loginName");
            JsonObject u = byPhone(r.store, name);
            if (u == null) {
                throw new StandInServer.Refusal(400, "账号不存在");
            }
            if (Store.str(u, "password").isEmpty()) {
                throw new StandInServer.Refusal(400, "该账号未设置密码，请使用验证码登录");
            }
            if (!Store.str(u, "password").equals(r.b("password"))) {
                throw new StandInServer.Refusal(400, "账号或密码错误");
            }
            return new StandInServer.Reply("登录成功", userInfo(u, r.store.issueToken(u.get("id").getAsInt()), true));
        });

        s.on("POST", "user/reset/password/{id}", r -> {
            JsonObject u = own(r);
            if (Store.str(u, "password").isEmpty() || !Store.str(u, "password").equals(r.b("password"))) {
                throw new StandInServer.Refusal(400, "原密码错误");
            }
            if (r.b("newPassword").isEmpty()) {
                throw new StandInServer.Refusal(400, "请输入新密码");
            }
            u.addProperty("password", r.b("newPassword"));
            u.addProperty("updateTime", Store.now());
            r.store.dropTokens(u.get("id").getAsInt());
            return new StandInServer.Reply("密码修改成功，请重新登录", null);
        });

        // reachable logged out too: the code proves the phone
        s.on("POST", "user/forget/password", r -> {
            String phone = r.b("loginName").isEmpty() ? r.b("phone") : r.b("loginName");
            if (!r.store.checkSms(phone, "2", r.b("code"))) {
                throw new StandInServer.Refusal(400, "验证码错误");
            }
            JsonObject u = byPhone(r.store, phone);
            if (u == null) {
                throw new StandInServer.Refusal(400, "账号不存在");
            }
            if (r.b("newPassword").isEmpty()) {
                throw new StandInServer.Refusal(400, "请输入新密码");
            }
            u.addProperty("password", r.b("newPassword"));
            u.addProperty("updateTime", Store.now());
            r.store.dropTokens(u.get("id").getAsInt());
            return new StandInServer.Reply("密码设置成功，请重新登录", null);
        });

        // an unknown token is already logged out
        s.on("POST", "login/out", r -> {
            r.store.tokens.remove(r.token);
            return new StandInServer.Reply("退出成功", null);
        });

        s.on("POST", "rongyun/im/token", r -> {
            JsonObject u = r.user();
            JsonObject im = new JsonObject();
            im.addProperty("ryImId", imId(u.get("id").getAsInt()));
            // Here the IM token is only a hex hash of the session token and user id, made locally.
            // A real RongCloud IM token is issued by RongCloud's server API for that user id.
            im.addProperty("ryImToken", "im" + Integer.toHexString((r.token + "|" + u.get("id")).hashCode()));
            return im;
        });

        s.on("GET", "user/{id}", r -> {
            JsonObject me = r.user();
            JsonObject u = r.store.table("users").get(Req.parse(r.var("id"), 0));
            if (u == null) {
                throw new StandInServer.Refusal(404, "用户不存在");
            }
            // token "" keeps the one the app holds
            return userInfo(u, "", u == me);
        });

        s.on("PUT", "user/edit/{id}", r -> {
            JsonObject u = own(r);
            for (String key : new String[]{"name", "profile", "addr", "photo", "sex"}) {
                if (r.body.has(key)) {
                    u.addProperty(key, r.b(key));
                }
            }
            u.addProperty("updateTime", Store.now());
            return new StandInServer.Reply("修改成功", null);
        });

        s.on("POST", "user/cancel", r -> {
            JsonObject u = r.user();
            String phone = r.b("phone");
            if (!phone.equals(Store.str(u, "phone"))) {
                throw new StandInServer.Refusal(400, "手机号与当前账号不符");
            }
            if (!r.store.checkSms(phone, "2", r.b("code"))) {
                throw new StandInServer.Refusal(400, "验证码错误");
            }
            int id = u.get("id").getAsInt();
            r.store.table("users").remove(id);
            r.store.dropTokens(id);
            return new StandInServer.Reply("账号已注销", null);
        });

        s.on("GET", "rongyun/im/imId/{id}", r -> {
            r.user();
            int id = Req.parse(r.var("id"), 0);
            if (!r.store.table("users").containsKey(id)) {
                throw new StandInServer.Refusal(404, "用户不存在");
            }
            return imId(id);
        });
    }

    /** The IM id of a user (the same for rongyun/im/token and rongyun/im/imId). */
    static String imId(int userId) {
        return "u" + userId;
    }

    static JsonObject byPhone(Store st, String phone) {
        return phone.isEmpty() ? null : st.table("users").first(u -> phone.equals(Store.str(u, "phone")));
    }

    /** The token user, who must be the user {id} of the path. */
    private static JsonObject own(Req r) {
        JsonObject u = r.user();
        if (u.get("id").getAsInt() != Req.parse(r.var("id"), 0)) {
            throw new StandInServer.Refusal(403, "无权操作");
        }
        return u;
    }

    /** Userinfo of a user record, every string non-null; the password only as a mark that one is set (own only). */
    static JsonObject userInfo(JsonObject u, String token, boolean own) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.num(u, "id", 0));
        for (String key : new String[]{"name", "phone", "photo", "sex", "addr", "profile", "email", "createTime", "updateTime"}) {
            o.addProperty(key, Store.str(u, key));
        }
        o.addProperty("type", Store.num(u, "type", 1));
        o.addProperty("enable", Store.num(u, "enable", 1));
        o.addProperty("token", token);
        o.addProperty("password", own && !Store.str(u, "password").isEmpty() ? "******" : "");
        o.addProperty("payPwd", "");
        return o;
    }

    /** The Userinfo embedded in other answers (authorVo, assessUserVo), from the live record. */
    static JsonObject userVo(Store st, int userId) {
        JsonObject u = st.table("users").get(userId);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", userId);
        }
        return userInfo(u, "", false);
    }
}
