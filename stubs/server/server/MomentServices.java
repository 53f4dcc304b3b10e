// Replacement for the app's backend, which cannot be had: moments (the 发现 feed), their pictures and comments.
package server;

import server.Server.Req;

import java.util.*;

final class MomentServices {
    static void register() {
        Server.add("App.Moments64_Moments64.AddMoments64", MomentServices::add);
        Server.add("App.Moments64_Moments64.GetMoments64List", r -> list(r, null));
        Server.add("App.Momentsself_Momentsself.GetMomentsselfList", r -> list(r, r.user()));
        Server.add("App.Momentsself_Momentsself.GetMomentsself", r -> Json.obj("status", 1, "info", item(moment(r, "sn"), r)));
        Server.add("App.Moments_moments.DelMoments", MomentServices::delete);
        Server.add("App.Momentsmx_momentsmx.Addmomentsmx", MomentServices::comment);
    }

    private static Map<String, Object> moment(Req r, String key) {
        Map<String, Object> m = r.store.moments.get(r.p(key).trim());
        if (m == null) throw Server.fail("动态不存在");
        return m;
    }

    /** Stored under the client's sn with its text and pictures img, img2 … img9 (img1 stays ""). */
    private static Object add(Req r) {
        Map<String, Object> u = r.user();
        String sn = r.p("sn").trim(), text = r.p("moments").trim();
        if (sn.isEmpty() || r.store.moments.containsKey(sn)) throw Server.fail("动态编号无效，请重试");
        Map<String, Object> m = Json.obj("sn", sn, "user_id", u.get("user_id"), "moments", text,
                "m_type", r.has("m_type") ? r.p("m_type") : "0", "createtime", Store.now());
        boolean any = !text.isEmpty();
        for (int k = 0; k <= 9; k++) {
            String key = k == 0 ? "img" : "img" + k, path = r.has(key) ? r.store.saveBase64(r.p(key), true) : "";
            if (path == null) throw Server.fail("图片格式不正确");
            m.put(key, path);
            any |= !path.isEmpty();
        }
        if (!any) throw Server.fail("请输入内容或选择图片");
        r.store.moments.put(sn, m);
        return Json.obj("status", 1, "info", Json.obj("sn", sn));
    }

    private static Map<String, Object> item(Map<String, Object> m, Req r) {
        Map<String, Object> out = Json.obj();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), e.getKey().startsWith("img") ? r.abs(e.getValue()) : e.getValue());
        out.put("user_info", AccountServices.userInfo(r.store.users.get(Store.s(m, "user_id")), r));
        List<Object> mx = new ArrayList<>();
        for (Map<String, Object> c : r.store.momentComments) {
            if (!c.get("pidsn").equals(m.get("sn"))) continue;
            Map<String, Object> row = Json.obj();
            row.putAll(c);
            row.put("user_info", AccountServices.userInfo(r.store.users.get(Store.s(c, "user_id")), r));
            mx.add(row);
        }
        out.put("mx_list", mx);
        return out;
    }

    /** Newest first; owner null = everyone's. */
    private static Object list(Req r, Map<String, Object> owner) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> m : r.store.moments.values()) if (owner == null || owner.get("user_id").equals(m.get("user_id"))) all.add(m);
        Collections.reverse(all);
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> m : r.page(all, 20)) info.add(item(m, r));
        return Json.obj("status", 1, "info", info);
    }

    private static Object delete(Req r) {
        Map<String, Object> u = r.user(), m = moment(r, "sn");
        if (!u.get("user_id").equals(m.get("user_id"))) throw Server.fail("只能删除自己的动态");
        r.store.moments.remove(Store.s(m, "sn"));
        r.store.momentComments.removeIf(c -> c.get("pidsn").equals(m.get("sn")));
        return Json.obj("status", 1, "info", Json.obj("msg", "删除成功"));
    }

    private static Object comment(Req r) {
        Map<String, Object> u = r.user(), m = moment(r, "pidsn");
        if (!r.has("moments")) throw Server.fail("请输入评论内容");
        String sn = r.has("sn") ? r.p("sn").trim() : r.store.id();
        r.store.momentComments.add(Json.obj("sn", sn, "pidsn", m.get("sn"), "user_id", u.get("user_id"),
                "moments", r.p("moments").trim(), "createtime", Store.now()));
        return Json.obj("status", 1, "info", Json.obj("sn", sn, "msg", "评论成功"));
    }
}
