package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.CreditDetailsActivity;
import cn.dornedex.btwbc.ui.activity.EditUserInfoActivity;
import cn.dornedex.btwbc.ui.activity.IntegralActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** Job 3: sign-in points (IntegralActivity) and the points history (CreditDetailsActivity). */
public class IntegralTest extends ServerTest {

    /** IntegralActivity from the 我的 tab, with its task state in. */
    static IntegralActivity open() {
        Fragment mine = MineTabTest.mineTab();
        mine.getView().findViewById(R.id.ll_integral).performClick();
        IntegralActivity a = MineListsTest.open(mine.getActivity(), IntegralActivity.class);
        waitFor(() -> day(a, 6) != null);
        return a;
    }

    static TextView day(IntegralActivity a, int i) {
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView.findViewById(R.id.tv_integral);
    }

    /** A signed day is white on the blue circle. */
    static boolean signed(IntegralActivity a, int i) {
        return day(a, i).getCurrentTextColor() == Color.WHITE;
    }

    static String text(IntegralActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static long signs(String uid) {
        return server.store.records.stream().filter(x -> x.get("user_id").equals(uid) && x.get("type").equals("sign")).count();
    }

    @Test
    public void sevenDaysAndTasksShowAndSigningInTurnsTodaySigned() {
        String uid = logIn("13800000041", "secret1");
        server.store.addCredit(uid, 2, "sign", "每日签到 +2积分").put("day", LocalDate.now().minusDays(1).toString());
        IntegralActivity a = open();
        for (int i = 0; i < 7; i++) {
            assertEquals(i == 5, signed(a, i));
            View cell = ((View) day(a, i).getParent());
            assertEquals(LocalDate.now().minusDays(6 - i).format(DateTimeFormatter.ofPattern("MM.dd")),
                    ((TextView) cell.findViewById(R.id.tv_time)).getText().toString());
        }
        assertEquals("+10", text(a, R.id.tv_data_integral));
        assertEquals("去完成", text(a, R.id.tv_data_status));
        assertEquals("完整阅读文章(0/10)", text(a, R.id.tv_read_num));
        assertEquals("未完成", text(a, R.id.tv_read_status));

        a.findViewById(R.id.tv_sign).performClick();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已签到", text(a, R.id.tv_sign));
        assertFalse(a.findViewById(R.id.tv_sign).isClickable());
        waitFor(() -> day(a, 6) != null && signed(a, 6));
        assertEquals(2, signs(uid));
    }

    @Test
    public void readTaskGoesToHeadlinesInformationTaskToTheEditorHistoryToCreditDetails() {
        logIn("13800000042", "secret1");
        IntegralActivity a = open();
        a.findViewById(R.id.tv_read_status).performClick();
        MainActivity main = MineListsTest.open(a, MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
        assertTrue(a.isFinishing());

        IntegralActivity b = open();
        b.findViewById(R.id.tv_data_status).performClick();
        MineListsTest.open(b, EditUserInfoActivity.class);
        assertTrue(b.isFinishing());

        IntegralActivity c = open();
        assertEquals("积分明细", text(c, R.id.iv_add));
        c.findViewById(R.id.iv_add).performClick();
        MineListsTest.open(c, CreditDetailsActivity.class);
    }

    @Test
    public void historyListsTheAwardsNewestFirstPageByPage() {
        String uid = logIn("13800000043", "secret1");
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 21; i++) server.store.addCredit(uid, 1, "read", "award " + i).put("createtime", now - 3600 * (21 - i));
        IntegralActivity from = open();
        from.findViewById(R.id.iv_add).performClick();
        CreditDetailsActivity a = MineListsTest.open(from, CreditDetailsActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerview);
        // Page 1 brings 20; its last row, once shown, asks for page 2, which brings the oldest.
        waitFor(() -> list.getAdapter().getItemCount() == 22 && list.findViewHolderForAdapterPosition(21) != null);
        for (int i = 0; i < 21; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("award " + (21 - i), ((TextView) row.findViewById(R.id.tv_info)).getText().toString());
        }
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(now * 1000)),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("没有更多数据了", ((TextView) list.findViewHolderForAdapterPosition(21).itemView).getText().toString());
    }

    @Test
    public void finishedDayShowsEverythingDoneAndASecondSignInIsRefused() {
        String uid = logIn("13800000044", "secret1");
        Map<String, Object> u = server.store.users.get(uid);
        u.put("is_information", 1);
        server.store.addCredit(uid, 2, "sign", "每日签到 +2积分");
        for (int i = 0; i < 10; i++) server.store.addCredit(uid, 1, "read", "阅读");
        IntegralActivity a = open();
        assertTrue(signed(a, 6));
        assertEquals("已签到", text(a, R.id.tv_sign));
        assertFalse(a.findViewById(R.id.tv_sign).hasOnClickListeners());
        assertEquals("已完成", text(a, R.id.tv_data_status));
        assertFalse(a.findViewById(R.id.tv_data_status).hasOnClickListeners());
        assertEquals("完整阅读文章(10/10)", text(a, R.id.tv_read_num));
        assertEquals("1", text(a, R.id.tv_read_integral));
        assertEquals("已完成", text(a, R.id.tv_read_status));

        a.getSign();
        waitFor(() -> "获取失败，请检查当前网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, signs(uid));
    }

    @Test
    public void emptyHistoryShowsTheEmptyPicture() {
        logIn("13800000045", "secret1");
        IntegralActivity from = open();
        from.findViewById(R.id.iv_add).performClick();
        CreditDetailsActivity a = MineListsTest.open(from, CreditDetailsActivity.class);
        waitFor(() -> a.findViewById(R.id.iv_nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.recyclerview).getVisibility());
    }
}
