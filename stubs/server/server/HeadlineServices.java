// Replacement for the app's backend, which cannot be had: headlines (works on boards), their comments, votes,
// shares, collecting, uploads, taking part (creating/editing a work) and tip orders. Nothing is paid here:
// App.Pay.Index creates the order and signs pay parameters with the seed's merchant key.
package server;

import server.Server.Req;

import java.text.SimpleDateFormat;
import java.util.*;

import static server.Store.l;
import static server.Store.n;
import static server.Store.s;

final class HeadlineServices {
    static void register() {
        Server.add("App.Toupiaosetting_Toupiaosetting.GetToupiaosettingList", HeadlineServices::list);
        Server.add("App.Toupiaosetting_Toupiaosetting.GetToupiaosettingInfo", HeadlineServices::info);
        Server.add("App.Phaiapicomment_Phaiapicomment.GetPhaiapicommentList", HeadlineServices::comments);
        Server.add("App.Phaiapicomment_Phaiapicomment.AddPhaiapicomment", HeadlineServices::comment);
        Server.add("App.Phaiapitoupiao_Phaiapitoupiao.AddPhaiapitoupiao", HeadlineServices::voteOrShare);
        Server.add("App.Phaiapicollect_Phaiapicollect.AddPhaiapicollect", HeadlineServices::collect);
        Server.add("App.Base64_Base64.AddBase64", HeadlineServices::upload);
        Server.add("App.Phaiapijoinsave_Phaiapijoinsave.AddPhaiapijoinsave", HeadlineServices::save);
        Server.add("App.Pay.Index", HeadlineServices::pay);
    }

    static Map<String, Object> work(Req r, String id) {
        Map<String, Object> w = r.store.works.get(id.trim());
        if (w == null) throw Server.fail("作品不存在");
        return w;
    }

    /** A work with every field the lists, the detail screen and the edit jump read. */
    static Map<String, Object> item(Map<String, Object> w, Req r) {
        Map<String, Object> board = board(r, s(w, "sid"));
        List<String> pics = new ArrayList<>();
        for (Object p : (List<?>) w.get("pics")) pics.add(r.abs(p));
        return Json.obj("id", w.get("id"), "sid", w.get("sid"), "title", w.get("name"), "name", w.get("name"),
                "tit", board.get("btname"), "thumb2", pics.get(0), "pic", pics.get(0), "pics", pics, "click", n(w, "click"),
                "share", n(w, "share"), "poll", n(w, "poll"), "detail", w.get("detail"), "describe", w.get("describe"),
                "describe2", w.get("describe2"), "lianjie", w.get("lianjie"), "sound", r.abs(w.get("sound")),
                "showlist", Json.obj("user_info", board), "user_info", board);
    }

    /** A board as its user_info: organiser, level, reads (its own and its works'), picture. */
    static Map<String, Object> board(Req r, String sid) {
        Map<String, Object> b = r.store.boards.get(sid);
        long click = l(b, "click");
        for (Map<String, Object> w : r.store.works.values()) if (sid.equals(w.get("sid"))) click += n(w, "click");
        return Json.obj("btname", b.get("btname"), "levelname", b.get("levelname"), "click", click, "avatar", r.abs(b.get("avatar")));
    }

    /** Filtered by sid and by key (in the name or the board's name); type hot = most votes first, else newest first. */
    private static Object list(Req r) {
        String sid = r.p("sid").trim(), key = r.p("key").trim();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> w : r.store.works.values()) {
            String text = s(w, "name") + " " + s(r.store.boards.get(s(w, "sid")), "btname");
            if ((sid.isEmpty() || sid.equals(w.get("sid"))) && text.contains(key)) all.add(w);
        }
        Comparator<Map<String, Object>> order = "hot".equals(r.p("type"))
                ? Comparator.comparingLong((Map<String, Object> w) -> l(w, "poll")).thenComparingLong(w -> l(w, "click"))
                : Comparator.comparingLong((Map<String, Object> w) -> l(w, "createtime"));
        all.sort(order.thenComparingLong(w -> l(w, "id")).reversed());
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> w : r.page(all, 20)) info.add(item(w, r));
        return Json.obj("status", 1, "info", info, "count_info", info.size());
    }

    /** Opening a work counts a click. */
    private static Object info(Req r) {
        Map<String, Object> w = work(r, r.p("id"));
        Store.inc(w, "click");
        Map<String, Object> u = r.optUser(), info = item(w, r);
        info.put("iscollect", u != null && find(r.store.collects, u, w) != null ? "1" : "0");
        info.put("isvote", u != null && find(r.store.votes, u, w) != null ? "1" : "0");
        return Json.obj("status", 1, "info", info);
    }

    static Map<String, Object> find(List<Map<String, Object>> rows, Map<String, Object> u, Map<String, Object> w) {
        for (Map<String, Object> x : rows) if (x.get("user_id").equals(u.get("user_id")) && x.get("pid").equals(w.get("id"))) return x;
        return null;
    }

    /** Top-level comments newest first, each with its replies (oldest first) in com_info. */
    private static Object comments(Req r) {
        String pid = r.p("pid").trim();
        List<Map<String, Object>> top = new ArrayList<>();
        for (Map<String, Object> c : r.store.comments) if (pid.equals(c.get("pid")) && "0".equals(c.get("parent"))) top.add(c);
        Collections.reverse(top);
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> c : r.page(top, 20)) {
            List<Object> replies = new ArrayList<>();
            for (Map<String, Object> x : r.store.comments) if (x.get("parent").equals(c.get("id"))) replies.add(commentRow(x, r));
            Map<String, Object> row = commentRow(c, r);
            row.put("com_info", replies);
            info.add(row);
        }
        return Json.obj("status", 1, "info", info);
    }

    private static Map<String, Object> commentRow(Map<String, Object> c, Req r) {
        Map<String, Object> u = r.store.users.get(s(c, "user_id"));
        return Json.obj("id", c.get("id"), "pid", c.get("pid"), "nickname", u.get("nickname"), "avatar", r.abs(u.get("avatar")),
                "comment", c.get("comment"), "updated_at", c.get("updated_at"));
    }

    /** A reply (comid) to a reply hangs under the same top-level comment. */
    private static Object comment(Req r) {
        Map<String, Object> u = r.user(), w = work(r, r.p("pid"));
        if (!r.has("comment")) throw Server.fail("请输入评论内容");
        String parent = "0";
        if (r.has("comid")) {
            Map<String, Object> to = null;
            for (Map<String, Object> c : r.store.comments) if (c.get("id").equals(r.p("comid").trim()) && c.get("pid").equals(w.get("id"))) to = c;
            if (to == null) throw Server.fail("评论不存在");
            parent = "0".equals(to.get("parent")) ? s(to, "id") : s(to, "parent");
        }
        String id = r.store.id();
        r.store.comments.add(Json.obj("id", id, "pid", w.get("id"), "sid", w.get("sid"), "user_id", u.get("user_id"),
                "comment", r.p("comment").trim(), "parent", parent, "updated_at", Store.now()));
        return Json.obj("status", 1, "info", Json.obj("msg", "评论成功", "id", id));
    }

    /** type share counts a share (no login needed); type vote counts one vote per user and work. */
    private static Object voteOrShare(Req r) {
        Map<String, Object> w = work(r, r.p("pid"));
        if ("share".equals(r.p("type"))) {
            Store.inc(w, "share");
            return Json.obj("status", 1, "info", Json.obj("msg", "分享成功", "share", w.get("share")));
        }
        if (!"vote".equals(r.p("type"))) throw Server.fail("未知的类型");
        Map<String, Object> u = r.user();
        if (find(r.store.votes, u, w) != null) throw Server.fail("您已经投过票了");
        r.store.votes.add(Json.obj("id", r.store.id(), "user_id", u.get("user_id"), "pid", w.get("id"), "createtime", Store.now()));
        Store.inc(w, "poll");
        return Json.obj("status", 1, "info", Json.obj("msg", "投票成功", "poll", w.get("poll")));
    }

    private static Object collect(Req r) {
        Map<String, Object> u = r.user(), w = work(r, r.p("pid"));
        if (find(r.store.collects, u, w) != null) throw Server.fail("您已经收藏过了");
        r.store.collects.add(Json.obj("id", r.store.id(), "user_id", u.get("user_id"), "pid", w.get("id"), "createtime", Store.now()));
        return Json.obj("status", 1, "info", Json.obj("msg", "收藏成功"));
    }

    /** Each of img, img1 … img9 (base64, raw or a data URI) is stored; its URL comes back under the same key. */
    private static Object upload(Req r) {
        Map<String, Object> info = Json.obj();
        for (int k = 0; k <= 9; k++) {
            String key = k == 0 ? "img" : "img" + k;
            if (!r.has(key)) continue;
            String path = r.store.saveBase64(r.p(key), false);
            if (path == null) throw Server.fail("文件格式不正确");
            info.put(key, r.abs(path));
        }
        if (info.isEmpty()) throw Server.fail("请选择文件");
        return Json.obj("status", 1, "info", info);
    }

    /** Takes part in board sid with a new work, or with pid updates the caller's own work. */
    private static Object save(Req r) {
        Map<String, Object> u = r.user();
        if (!r.store.boards.containsKey(r.p("sid").trim())) throw Server.fail("活动不存在");
        String[][] required = {{"name", "请填写名称"}, {"phone", "请填写手机号"}, {"pics", "请上传图片"},
                {"sound", "请上传音频"}, {"describe", "请填写作品简介"}, {"detail", "请填写作品内容"}};
        for (String[] q : required) if (!r.has(q[0])) throw Server.fail(q[1]);
        List<Object> pics = new ArrayList<>();
        try {
            for (Object p : (List<?>) Json.parse(r.p("pics"))) pics.add(r.store.local(p.toString()));
        } catch (RuntimeException e) {
            throw Server.fail("请上传图片");
        }
        if (pics.isEmpty()) throw Server.fail("请上传图片");
        Map<String, Object> w;
        if (r.has("pid")) {
            w = work(r, r.p("pid"));
            if (!u.get("user_id").equals(w.get("user_id"))) throw Server.fail("只能修改自己的作品");
        } else {
            w = Json.obj("id", r.store.id(), "user_id", u.get("user_id"), "click", 0, "share", 0, "poll", 0, "createtime", Store.now());
            r.store.works.put(s(w, "id"), w);
        }
        for (String k : new String[]{"sid", "name", "phone", "describe", "describe2", "lianjie", "detail"}) w.put(k, r.p(k).trim());
        w.put("pics", pics);
        w.put("sound", r.store.local(r.p("sound").trim()));
        return Json.obj("status", 1, "info", Json.obj("id", w.get("id"), "msg", "头条上传成功"));
    }

    /** A tip: je in fen. The order is kept; the pay parameters are signed as WeChat APP pay expects. */
    private static Object pay(Req r) {
        int fen = r.num("je", 0);
        if (!"wechat".equals(r.p("type"))) throw Server.fail("暂不支持该支付方式");
        if (fen <= 0 || fen > 500000) throw Server.fail("金额不正确");
        String sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + r.store.id();
        // The keys go in ASCII order (appid, noncestr, package, partnerid, prepayid, timestamp).
        // WeChat pay signs its parameters sorted that way, so the loop below can join them as
        // stored; a key added out of order would make a sign WeChat rejects. The prepayid is only
        // made here from the order number, unlike real WeChat APP pay, where the unified order
        // call issues it.
        Map<String, Object> pay = Json.obj("appid", r.store.wechat.get("appid"), "noncestr", r.store.hex(16),
                "package", "Sign=WXPay", "partnerid", r.store.wechat.get("partnerid"), "prepayid", "wx" + sn,
                "timestamp", String.valueOf(Store.now()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> e : pay.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        pay.put("sign", Store.digest("MD5", text + "key=" + r.store.wechat.get("key")).toUpperCase());
        r.store.orders.add(Json.obj("ordersn", sn, "je", fen, "bz", r.p("bz"), "order_type", r.p("order_type"),
                "prepayid", pay.get("prepayid"), "status", "0", "createtime", Store.now()));
        return pay;
    }
}
