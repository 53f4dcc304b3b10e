// Replacement for the app's backend, which cannot be had: accounts (App.User_User.*), profile editing and the
// lookup of a user by phone. Text messages cannot be sent: Getsmscode prints the code and keeps it (Store.lastCode).
package server;

import server.Server.Fail;
import server.Server.Req;

import java.util.*;

final class AccountServices {
    private static final long CODE_LIFE = 600;

    static void register() {
        Server.add("App.User_User.Getsmscode", AccountServices::smsCode);
        Server.add("App.User_User.Register", AccountServices::register);
        Server.add("App.User_User.Login", AccountServices::login);
        Server.add("App.User_User.ThirdLogin", AccountServices::thirdLogin);
        Server.add("App.User_User.ThirdLoginBindUsername", AccountServices::bind);
        Server.add("App.User_User.Changepassword", AccountServices::changePassword);
        Server.add("App.User_User.Loginout", AccountServices::logout);
        Server.add("App.User_User.Profile", r -> Json.obj("status", 1, "profile", profile(r.user(), r)));
        Server.add("App.Userinfo_Userinfo.EditUserinfo", AccountServices::edit);
        Server.add("App.Phaiapiusergetuserinfo_Phaiapiusergetuserinfo.GetPhaiapiusergetuserinfo", AccountServices::byPhone);
    }

    private static Object smsCode(Req r) {
        String phone = phone(r, "username");
        String[] old = r.store.codes.get(phone);
        if (old != null && Store.now() - Long.parseLong(old[1]) < r.store.smsGap) throw smsFail("发送太频繁，请稍后再试");
        String code = String.format("%06d", r.store.random.nextInt(1000000));
        r.store.codes.put(phone, new String[]{code, String.valueOf(Store.now())});
        System.out.println("[sms] code for " + phone + ": " + code);
        return Json.obj("info", Json.obj("reason", "操作成功"), "msg", "发送成功");
    }

    private static Object register(Req r) {
        String phone = phone(r, "username");
        String password = password(r, "password");
        if (r.store.userByPhone(phone) != null) throw Server.fail("该手机号已注册");
        useCode(r, phone);
        return Json.obj("status", 1, "info", Json.obj("user_id", r.store.addUser(phone, password)));
    }

    private static Object login(Req r) {
        Map<String, Object> u = r.has("username") ? r.store.userByPhone(r.p("username").trim()) : null;
        if (u == null || !Store.hash(Store.s(u, "user_id"), r.p("password")).equals(u.get("password")))
            throw Server.fail("账号或密码错误");
        return session(r, u);
    }

    /** The WeChat authorisation code cannot be exchanged with WeChat here: the code itself stands for the WeChat account. */
    private static Object thirdLogin(Req r) {
        if (!r.has("code")) throw Server.fail("授权失败，请重试");
        String openid = "wx:" + r.p("code");
        for (Map<String, Object> u : r.store.users.values()) if (openid.equals(u.get("openid"))) return session(r, u);
        Map<String, Object> u = r.store.users.get(r.store.addUser("", null));
        u.put("openid", openid);
        return session(r, u);
    }

    private static Map<String, Object> session(Req r, Map<String, Object> u) {
        String id = Store.s(u, "user_id");
        return Json.obj("status", 1, "info", Json.obj("user_id", id, "token", r.store.login(id), "username", u.get("username")));
    }

    private static Object bind(Req r) {
        Map<String, Object> u = r.user();
        String phone = phone(r, "newusername");
        String password = password(r, "password");
        Map<String, Object> other = r.store.userByPhone(phone);
        if (other != null && other != u) throw Server.fail("该手机号已被绑定");
        useCode(r, phone);
        u.put("username", phone);
        u.put("password", Store.hash(Store.s(u, "user_id"), password));
        Map<String, Object> info = Json.obj("user_id", u.get("user_id"), "token", r.p("token"), "username", phone);
        r.top.put("info", info);
        return Json.obj("status", 1, "info", info);
    }

    private static Object changePassword(Req r) {
        String phone = phone(r, "username");
        String password = password(r, "newpassword");
        Map<String, Object> u = r.store.userByPhone(phone);
        if (u == null) throw Server.fail("该手机号未注册");
        useCode(r, phone);
        u.put("password", Store.hash(Store.s(u, "user_id"), password));
        return Collections.singletonList(Json.obj("info", "密码修改成功"));
    }

    /** Idempotent: an unknown or ended token is also answered with status 1. */
    private static Object logout(Req r) {
        r.store.tokens.remove(r.p("token"));
        return Json.obj("status", 1, "info", Json.obj("msg", "退出成功"));
    }

    static Map<String, Object> profile(Map<String, Object> u, Req r) {
        return Json.obj("user_id", u.get("user_id"), "username", u.get("username"), "nickname", u.get("nickname"),
                "avatar", r.abs(u.get("avatar")), "email", u.get("email"), "sex", u.get("sex"),
                "credits", Json.obj("credit3", money(Store.l(u, "credit3"))));
    }

    /** {user_id, nickname, avatar}; without a nickname the masked phone stands in. */
    static Map<String, Object> userInfo(Map<String, Object> u, Req r) {
        String name = Store.s(u, "nickname"), phone = Store.s(u, "username");
        if (name.isEmpty()) name = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : "用户" + u.get("user_id");
        return Json.obj("user_id", u.get("user_id"), "nickname", name, "avatar", r.abs(u.get("avatar")));
    }

    static String money(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static Object edit(Req r) {
        Map<String, Object> u = r.user();
        if (r.has("nickname")) u.put("nickname", r.p("nickname").trim());
        if (r.has("email")) u.put("email", r.p("email").trim());
        if (r.p("sex").matches("[012]")) u.put("sex", r.p("sex"));
        String avatar = r.has("base64") ? r.store.saveBase64(r.p("base64"), true) : null;
        if (avatar != null) u.put("avatar", avatar);
        return Json.obj("status", 1, "info", Json.obj("msg", "修改成功", "avatar", r.abs(u.get("avatar"))));
    }

    private static Object byPhone(Req r) {
        Map<String, Object> u = r.has("username") ? r.store.userByPhone(r.p("username").trim()) : null;
        return u == null ? Json.obj("status", 0) : Json.obj("status", 1, "info", Json.obj("id", u.get("user_id")));
    }

    private static String phone(Req r, String k) {
        String phone = r.p(k).trim();
        if (!phone.matches("1\\d{10}")) throw smsFail(phone.isEmpty() ? "请输入手机号码" : "手机号码格式不正确");
        return phone;
    }

    /** Getsmscode's screens read the failure text from data.msg and test data.info.reason. */
    private static Fail smsFail(String msg) {
        return new Fail(400, msg, Json.obj("info", Json.obj("reason", msg), "msg", msg));
    }

    private static String password(Req r, String k) {
        String p = r.p(k);
        if (p.trim().isEmpty()) throw Server.fail("请输入密码");
        return p;
    }

    /** Checks the code sent for this phone and uses it up. */
    private static void useCode(Req r, String phone) {
        String[] c = r.store.codes.get(phone);
        if (!r.has("code")) throw Server.fail("请输入验证码");
        if (c == null || !c[0].equals(r.p("code").trim())) throw Server.fail("验证码错误");
        if (Store.now() - Long.parseLong(c[1]) > CODE_LIFE) throw Server.fail("验证码已过期，请重新获取");
        c[0] = "";
    }
}
