/*
 * Checks the points page and its history against the test server's store. open reaches
 * IntegralActivity from 我的 and waits until the seventh day row is laid out; day and signed read
 * the seven-day strip by adapter position, 6 being today and 0 six days back. Awards are seeded
 * with store.addCredit, whose returned map is edited to move an award's day or createtime, and
 * signs counts sign records so a duplicate sign-in would show in the store.
 */
package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ui.activity.CreditDetailsActivity;
import cn.dornedex.btwbc.ui.activity.EditUserInfoActivity;
import cn.dornedex.btwbc.ui.activity.IntegralActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Job 3: sign-in points (IntegralActivity) and the points history (CreditDetailsActivity). */
public class IntegralTest extends MineTest {

    /** IntegralActivity from the 我的 tab, with its task state in. */
    static IntegralActivity open() {
        // Waiting on position 6 makes all seven day rows exist before any test reads them.
        IntegralActivity a = fromMine(R.id.ll_integral, IntegralActivity.class);
        waitFor(() -> day(a, 6) != null);
        return a;
    }

    static View day(IntegralActivity a, int i) {
        // findViewHolderForAdapterPosition gives null until the row is laid out, so day returns
        // null for callers to poll on.
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    /** A signed day is white on the blue circle. */
    static boolean signed(IntegralActivity a, int i) {
        // Only the text colour is read: white counts as signed, any other colour as unsigned.
        return ((TextView) day(a, i).findViewById(R.id.tv_integral)).getCurrentTextColor() == Color.WHITE;
    }

    static long signs(String uid) {
        return server.store.records.stream().filter(x -> x.get("user_id").equals(uid) && x.get("type").equals("sign")).count();
    }

    @Test
    public void sevenDaysAndTasksShowAndSigningInTurnsTodaySigned() {
        String uid = logIn("13800000041", "secret1");
        // The seeded sign award is moved to yesterday's ISO date, so before signing in position 5
        // is the only signed day.
        server.store.addCredit(uid, 2, "sign", "每日签到 +2积分").put("day", LocalDate.now().minusDays(1).toString());
        IntegralActivity a = open();
        for (int i = 0; i < 7; i++) {
            assertEquals(i == 5, signed(a, i));
            // Position i shows today minus 6-i days as MM.dd; i=0 is six days back and i=6 is
            // today.
            assertEquals(LocalDate.now().minusDays(6 - i).format(DateTimeFormatter.ofPattern("MM.dd")), text(day(a, i), R.id.tv_time));
        }
        assertEquals("+10", text(a, R.id.tv_data_integral));
        assertEquals("去完成", text(a, R.id.tv_data_status));
        assertEquals("完整阅读文章(0/10)", text(a, R.id.tv_read_num));
        assertEquals("未完成", text(a, R.id.tv_read_status));

        a.findViewById(R.id.tv_sign).performClick();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已签到", text(a, R.id.tv_sign));
        // Once signed, the button stops taking clicks.
        assertFalse(a.findViewById(R.id.tv_sign).isClickable());
        waitFor(() -> day(a, 6) != null && signed(a, 6));
        // Two sign records: yesterday's seeded one and today's.
        assertEquals(2, signs(uid));
    }

    @Test
    public void readTaskGoesToHeadlinesInformationTaskToTheEditorEmptyHistoryShowsThePicture() {
        logIn("13800000042", "secret1");
        IntegralActivity a = open();
        a.findViewById(R.id.tv_read_status).performClick();
        // The read task opens MainActivity with the fragment tagged tab0 visible and finishes the
        // points page.
        assertTrue(next(MainActivity.class).getSupportFragmentManager().findFragmentByTag("tab0").isVisible());
        assertTrue(a.isFinishing());

        IntegralActivity b = open();
        b.findViewById(R.id.tv_data_status).performClick();
        next(EditUserInfoActivity.class);
        assertTrue(b.isFinishing());

        IntegralActivity c = open();
        // The history entry is iv_add, whose shown text is 积分明细.
        assertEquals("积分明细", text(c, R.id.iv_add));
        c.findViewById(R.id.iv_add).performClick();
        CreditDetailsActivity history = next(CreditDetailsActivity.class);
        waitFor(() -> history.findViewById(R.id.iv_nothing).getVisibility() == View.VISIBLE);
        // A fresh user has no awards, so the history shows the empty picture and hides the list.
        assertEquals(View.GONE, history.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void historyListsTheAwardsNewestFirstPageByPage() {
        String uid = logIn("13800000043", "secret1");
        long at = now();
        // Award i is created 21-i hours before at: award 21 at at itself and award 1 twenty hours
        // earlier, so newest first reads award 21 down to award 1.
        for (int i = 1; i <= 21; i++) server.store.addCredit(uid, 1, "read", "award " + i).put("createtime", at - 3600 * (21 - i));
        open().findViewById(R.id.iv_add).performClick();
        RecyclerView list = next(CreditDetailsActivity.class).findViewById(R.id.recyclerview);
        // Page 1 brings 20; its last row, once shown, asks for page 2, which brings the oldest.
        waitFor(() -> list.getAdapter().getItemCount() == 22 && list.findViewHolderForAdapterPosition(21) != null);
        for (int i = 0; i < 21; i++) assertEquals("award " + (21 - i), text(list.findViewHolderForAdapterPosition(i).itemView, R.id.tv_info));
        // The top row's time is award 21's createtime, at, as time formats it.
        assertEquals(time(at), text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tv_time));
        // The closing row is a bare TextView whose text is the no-more-data line.
        assertEquals("没有更多数据了", ((TextView) list.findViewHolderForAdapterPosition(21).itemView).getText().toString());
    }

    @Test
    public void aFullLastPageKeepsItsRowsWhenTheNextPageIsEmpty() {
        String uid = logIn("13800000045", "secret1");
        // Exactly 20 awards fill the first page, so the next page comes back empty.
        for (int i = 1; i <= 20; i++) server.store.addCredit(uid, 1, "read", "award " + i);
        open().findViewById(R.id.iv_add).performClick();
        CreditDetailsActivity history = next(CreditDetailsActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerview);
        // 21 items: the 20 awards and the no-more-data row at position 20.
        waitFor(() -> list.getAdapter().getItemCount() == 21 && list.findViewHolderForAdapterPosition(20) != null
                && "没有更多数据了".equals(((TextView) list.findViewHolderForAdapterPosition(20).itemView).getText().toString()));
        // An empty later page must not switch the list over to the empty picture.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.iv_nothing).getVisibility());
    }

    @Test
    public void aFailedPageOrPullKeepsTheRowsAndStopsTheSpinner() {
        String uid = logIn("13800000046", "secret1");
        for (int i = 1; i <= 21; i++) server.store.addCredit(uid, 1, "read", "award " + i);
        IntegralActivity a = open();
        CreditDetailsActivity history;
        // The store's lock is held across the click and the api.server change, so the server
        // cannot answer page 1 before the address points at loopback port 1.
        synchronized (server.store) { // page 1 is sent and waits for the server; page 2 finds it gone
            a.findViewById(R.id.iv_add).performClick();
            history = next(CreditDetailsActivity.class);
            System.setProperty("api.server", "http://127.0.0.1:1");
        }
        RecyclerView list = history.findViewById(R.id.recyclerview);
        refresh(failuresKeepTheRows(history));
        // After the failed pull the adapter must still report 22 items, so the failure did not
        // clear the rows.
        waitFor(() -> list.getAdapter().getItemCount() == 22);
    }

    @Test
    public void finishedDayShowsEverythingDoneAndASecondSignInIsRefused() {
        String uid = logIn("13800000044", "secret1");
        // is_information set to 1 marks the profile task done.
        server.store.users.get(uid).put("is_information", 1);
        server.store.addCredit(uid, 2, "sign", "每日签到 +2积分");
        // Ten read awards meet the read task's 10.
        for (int i = 0; i < 10; i++) server.store.addCredit(uid, 1, "read", "阅读");
        IntegralActivity a = open();
        assertTrue(signed(a, 6));
        assertEquals("已签到", text(a, R.id.tv_sign));
        // The signed button has no click listener at all, not just clicks turned off.
        assertFalse(a.findViewById(R.id.tv_sign).hasOnClickListeners());
        assertEquals("已完成", text(a, R.id.tv_data_status));
        assertEquals("完整阅读文章(10/10)", text(a, R.id.tv_read_num));
        assertEquals("已完成", text(a, R.id.tv_read_status));

        // getSign is called directly since the button has no listener; the failure toast appears
        // and the store still holds one sign record.
        a.getSign();
        waitFor(() -> "获取失败，请检查当前网络".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, signs(uid));
    }
}
