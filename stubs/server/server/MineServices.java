// Replacement for the app's backend, which cannot be had: the 我的 area: points (sign-in, profile, reads),
// the task progress, the points history, my works / collections / votes, and withdrawals of the balance.
package server;

import server.Server.Req;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static server.Store.n;
import static server.Store.s;

final class MineServices {
    static void register() {
        Server.add("App.Phaiapirecord_Phaiapirecord.AddPhaiapirecord", MineServices::record);
        Server.add("App.Phaiapirecordprogress_Phaiapirecordprogress.GetPhaiapirecordprogressList", MineServices::progress);
        Server.add("App.Phaiapirecord_Phaiapirecord.GetPhaiapirecordList", MineServices::history);
        Server.add("App.Phaiapimynamed_Phaiapimynamed.GetPhaiapimynamedList", MineServices::myWorks);
        Server.add("App.Phaiapicollect_Phaiapicollect.GetPhaiapicollectList", r -> marked(r, r.store.collects));
        Server.add("App.Phaiapitoupiaolog_Phaiapitoupiaolog.GetPhaiapitoupiaologList", r -> marked(r, r.store.votes));
        Server.add("App.Phaiapiwithdraw_Phaiapiwithdraw.AddPhaiapiwithdraw", MineServices::withdraw);
    }

    private static Map<String, Object> done(Req r, String uid, String type, String day, String pid) {
        for (Map<String, Object> x : r.store.records)
            if (x.get("user_id").equals(uid) && x.get("type").equals(type) && x.get("day").equals(day) && (pid == null || pid.equals(x.get("pid"))))
                return x;
        return null;
    }

    private static int points(Req r, String k) {
        return n(r.store.points, k);
    }

    /** sign: once a day; information: points the first time, always status 1; read (pid): points once per work a day. */
    private static Object record(Req r) {
        Map<String, Object> u = r.user();
        String uid = s(u, "user_id"), type = r.p("type");
        if (type.equals("sign")) {
            if (done(r, uid, "sign", Store.today(), null) != null) return Json.obj("status", 0, "info", Json.obj("msg", "今天已经签到过了"));
            r.store.addCredit(uid, points(r, "sign"), "sign", "每日签到 +" + points(r, "sign") + "积分");
            return Json.obj("status", 1, "info", Json.obj("msg", "签到成功，积分+" + points(r, "sign")));
        }
        if (type.equals("information")) {
            if (n(u, "is_information") == 1) return Json.obj("status", 1, "info", Json.obj("msg", "资料修改成功"));
            u.put("is_information", 1);
            r.store.addCredit(uid, points(r, "information"), "information", "完善资料 +" + points(r, "information") + "积分");
            return Json.obj("status", 1, "info", Json.obj("msg", "资料完善成功，积分+" + points(r, "information")));
        }
        if (!type.equals("read")) throw Server.fail("未知的类型");
        Map<String, Object> w = HeadlineServices.work(r, r.p("pid"));
        if (done(r, uid, "read", Store.today(), s(w, "id")) != null) return Json.obj("status", 0, "info", Json.obj("msg", "今天已读过这篇文章"));
        r.store.addCredit(uid, points(r, "read"), "read", "阅读《" + w.get("name") + "》 +" + points(r, "read") + "积分").put("pid", w.get("id"));
        return Json.obj("status", 1, "info", Json.obj("msg", "阅读完成，积分+" + points(r, "read")));
    }

    /** The task state; sign holds keys "1" … "7", "7" being today. */
    private static Object progress(Req r) {
        Map<String, Object> u = r.user(), sign = Json.obj();
        String uid = s(u, "user_id");
        LocalDate today = LocalDate.now();
        for (int k = 1; k <= 7; k++) {
            LocalDate d = today.minusDays(7 - k);
            sign.put(String.valueOf(k), Json.obj("sign", done(r, uid, "sign", d.toString(), null) != null ? 1 : 0,
                    "login_time", d.format(DateTimeFormatter.ofPattern("MM.dd"))));
        }
        int reads = 0;
        for (Map<String, Object> x : r.store.records) if (x.get("user_id").equals(uid) && x.get("type").equals("read") && x.get("day").equals(Store.today())) reads++;
        return Json.obj("status", 1, "info", Json.obj("getnum_information", points(r, "information"),
                "information", Json.obj("is_information", n(u, "is_information")), "read_count", reads,
                "getnum_read", points(r, "read"), "sign", sign));
    }

    private static List<Map<String, Object>> mine(Req r, Iterable<Map<String, Object>> rows) {
        Object uid = r.user().get("user_id");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : rows) if (uid.equals(x.get("user_id"))) out.add(x);
        Collections.reverse(out);
        return out;
    }

    private static Object history(Req r) {
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> x : r.page(mine(r, r.store.records), 20))
            info.add(Json.obj("id", x.get("id"), "type", x.get("type"), "num", x.get("num"), "remark", x.get("remark"), "createtime", x.get("createtime")));
        return Json.obj("status", 1, "info", info);
    }

    private static Object myWorks(Req r) {
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> w : r.page(mine(r, r.store.works.values()), 10)) {
            Map<String, Object> item = HeadlineServices.item(w, r);
            item.put("phone", w.get("phone"));
            info.add(item);
        }
        return Json.obj("status", 1, "info", info);
    }

    /** Collected or voted works: {id, pid, sid, name, pic, user_info, created_at, updated_at}, newest first. */
    private static Object marked(Req r, List<Map<String, Object>> rows) {
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> x : r.page(mine(r, rows), 20)) {
            Map<String, Object> w = HeadlineServices.item(r.store.works.get(s(x, "pid")), r);
            info.add(Json.obj("id", x.get("id"), "pid", w.get("id"), "sid", w.get("sid"), "name", w.get("name"), "pic", w.get("pic"),
                    "user_info", w.get("user_info"), "created_at", x.get("createtime"), "updated_at", x.get("createtime")));
        }
        return Json.obj("status", 1, "info", info);
    }

    /** applytype 2 = Alipay, 3 = bank card; 10.00 to 5000.00 a request, 5000.00 a day, within the balance (credit3). */
    private static Object withdraw(Req r) {
        Map<String, Object> u = r.user();
        String type = r.p("applytype"), money = r.p("money").trim();
        String[][] required = type.equals("2") ? new String[][]{{"realname", "请输入姓名"}, {"alipay", "请输入支付宝账号"}}
                : type.equals("3") ? new String[][]{{"realname", "请输入姓名"}, {"bankname", "请输入银行名称"}, {"bankcard", "请输入银行卡号"}} : null;
        if (required == null) throw Server.fail("请选择提现方式");
        for (String[] q : required) if (!r.has(q[0])) throw Server.fail(q[1]);
        String account = type.equals("2") ? "alipay" : "bankcard";
        if (!r.p(account).trim().equals(r.p(account + "1").trim())) throw Server.fail(type.equals("2") ? "两次输入的支付宝账号不一致" : "两次输入的银行卡号不一致");
        if (!money.matches("\\d{1,9}(\\.\\d{1,2})?")) throw Server.fail("请输入正确的提现金额");
        long fen = new BigDecimal(money).movePointRight(2).longValue(), todayTotal = 0;
        for (Map<String, Object> x : r.store.withdrawals) if (x.get("user_id").equals(u.get("user_id")) && x.get("day").equals(Store.today())) todayTotal += Store.l(x, "money");
        if (fen < 1000) throw Server.fail("单笔提现金额最小为10.00元");
        if (fen > 500000) throw Server.fail("单笔提现金额最大为5000.00元");
        if (todayTotal + fen > 500000) throw Server.fail("每日提现总额最大为5000.00元");
        if (fen > Store.l(u, "credit3")) throw Server.fail("可提现金额不足，当前可提现" + AccountServices.money(Store.l(u, "credit3")) + "元");
        u.put("credit3", Store.l(u, "credit3") - fen);
        String id = r.store.id();
        r.store.withdrawals.add(Json.obj("id", id, "user_id", u.get("user_id"), "applytype", type, "money", fen,
                "realname", r.p("realname").trim(), "account", r.p(account).trim(), "bankname", r.p("bankname").trim(),
                "status", "0", "createtime", Store.now(), "day", Store.today()));
        return Json.obj("status", 1, "info", Json.obj("status", 1, "id", id, "msg", "提现申请已提交"));
    }
}
