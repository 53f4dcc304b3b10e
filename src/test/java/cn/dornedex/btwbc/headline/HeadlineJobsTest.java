/*
 * Covers the headline features through the app's screens against the in-process server and its
 * seeded store: the headline list with refresh, paging and search, the privacy popup, the detail
 * screen with comments, shares, tips, votes and collects, and a host's board with hot and new
 * tabs. The static helpers build MainActivity, find rows by adapter position and open a work by
 * tapping its title, so each test starts from fresh screens. Failure cases point the api.server
 * system property at local port 1 and restore it in finally, so later requests and tests reach the
 * server again. Many assertions read the server store directly to confirm what the app sent.
 */
package cn.dornedex.btwbc.headline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.HeadInfoActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.MineActivity;
import cn.dornedex.btwbc.ui.activity.UserListActivity;
import cn.dornedex.btwbc.ui.activity.policyActivity;
import cn.dornedex.btwbc.wxapi.WXPayEntryActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseokhttp.util.JsonMap;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The headline jobs, each through the app's own screens against the in-process server. */
public class HeadlineJobsTest extends ServerTest {

    /** Starts the main screen (headline tab) and waits for page 1 with its three ads. */
    static MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rows(m) is checked for null first, because the adapter may not be set yet; 22 is 19
        // works plus 3 ads.
        waitFor(() -> rows(m) != null && rows(m).getItemCount() == 22);
        return m;
    }

    static RecyclerView.Adapter<?> rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter();
    }

    /** The row's view at that adapter position, or null while it is not laid out. */
    static View row(View parent, int listId, int position) {
        // Positions are adapter positions, so ads count: position 2 on the main list is an ad, not
        // a work.
        RecyclerView.ViewHolder holder = ((RecyclerView) parent.findViewById(listId)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static View row(Activity a, int listId, int position) {
        // Searches from the window's decor view, so a list anywhere in the activity is found.
        return row(a.getWindow().getDecorView(), listId, position);
    }

    static boolean shows(View v, int id, String text) {
        // False for a null row, so it can be polled before the row is laid out.
        return v != null && text.equals(text(v, id));
    }





    static void click(View v, int id) {
        v.findViewById(id).performClick();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the headline row with this title and waits for the detail screen to show the work. */
    static HeadInfoActivity open(String title) {
        MainActivity m = main();
        for (int i = 0; i < rows(m).getItemCount(); i++) {
            // Only rows of view type 0 are headlines; type 1 rows are ads and are skipped.
            if (rows(m).getItemViewType(i) == 0 && title.equals(text(row(m, R.id.recyclerview, i), R.id.tv_title))) {
                row(m, R.id.recyclerview, i).performClick();
                break;
            }
        }
        HeadInfoActivity h = next(m, HeadInfoActivity.class);
        // The wait is on the work title, which appears only once the detail screen has loaded the
        // work.
        waitFor(() -> title.equals(text(h, R.id.tv_work_title)));
        return h;
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void headlineTabLoadsRefreshesPagesAndSearches() {
        MainActivity m = main();
        // newest first: work 1 fills the banner, works 2..20 are the rows, the three ads sit at 2, 8 and 14
        assertEquals("清晨的歌", text(m, R.id.tv_banner));
        assertEquals("老街的回声", text(row(m, R.id.recyclerview, 0), R.id.tv_title));
        // View type 1 marks an ad: exactly positions 2, 8 and 14 of the 22.
        for (int i = 0; i < 22; i++) assertEquals(i == 2 || i == 8 || i == 14 ? 1 : 0, rows(m).getItemViewType(i));

        // Row 0 shows work 2, so its new share count of 99 must appear after the pull, which shows
        // that the refresh reads page 1 again.
        server.store.works.get("2").put("share", 99);
        refresh(m.findViewById(R.id.swipe));
        waitFor(() -> shows(row(m, R.id.recyclerview, 0), R.id.tv_share, "转发:99"));

        NestedScrollView scroll = m.findViewById(R.id.nestedscrollview);
        // Scrolling to the very bottom loads the next page, three works and one ad at position 24,
        // so 22 rows become 26.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        waitFor(() -> rows(m).getItemCount() == 26);
        assertEquals(1, rows(m).getItemViewType(24));
        // past the end the server answers an empty page: nothing is added
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // The loading footer shows at once on reaching the bottom and hides when the answer comes
        // back.
        assertEquals(View.VISIBLE, m.findViewById(R.id.tv_more).getVisibility());
        waitFor(() -> m.findViewById(R.id.tv_more).getVisibility() == View.GONE);
        assertEquals(26, rows(m).getItemCount());

        EditText search = m.findViewById(R.id.et_search);
        search.setText("家乡美食记");
        // The Enter key submits the search, and the matches replace both the banner and the list.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "外婆的红烧肉".equals(text(m, R.id.tv_banner)) && rows(m).getItemCount() == 5);
        assertEquals("巷口的豆花", text(row(m, R.id.recyclerview, 0), R.id.tv_title));
    }

    static int headlines(Activity a) {
        int n = 0;
        // Counts rows of view type 0, so ads are left out.
        for (int i = 0; i < rows(a).getItemCount(); i++) n += rows(a).getItemViewType(i) == 0 ? 1 : 0;
        return n;
    }

    @Test
    public void failedRequestsStopTheirSpinnersAndEachPageIsAskedOnce() {
        // Twenty copies of work 23, with ids 100 to 119 and createtime 0, sort after the seeded
        // works and make page 2 a full page.
        for (int i = 100; i < 120; i++) {
            Map<String, Object> w = new HashMap<>(server.store.works.get("23"));
            w.put("id", "" + i);
            w.put("createtime", 0L);
            server.store.works.put("" + i, w);
        }
        try {
            MainActivity m = main();
            NestedScrollView scroll = m.findViewById(R.id.nestedscrollview);
            SwipeRefreshLayout swipe = m.findViewById(R.id.swipe);
            // The app's requests go to the api.server property, so pointing it at port 1 on the
            // local host makes the refresh and the page-2 request fail.
            System.setProperty("api.server", "http://127.0.0.1:1");
            // The spinner is turned on by hand, so the wait below shows that the failed refresh
            // turns it off.
            swipe.setRefreshing(true);
            refresh(swipe);
            waitFor(() -> !swipe.isRefreshing());
            int bottom = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
            scroll.scrollTo(0, bottom);
            waitFor(() -> m.findViewById(R.id.tv_more).getVisibility() == View.GONE);
            assertEquals("请求失败请检查网络后重试", ShadowToast.getTextOfLatestToast());
            System.setProperty("api.server", server.base());

            // the failed page 2 is asked again, and reaching the bottom twice asks it once
            for (int i = 0; i < 2; i++) {
                scroll.scrollTo(0, 0);
                scroll.scrollTo(0, bottom);
            }
            waitFor(() -> m.findViewById(R.id.tv_more).getVisibility() == View.GONE);
            settle();
            assertEquals(39, headlines(m));
        } finally {
            System.setProperty("api.server", server.base());
            // The extra works are removed so that later tests see the seeded store.
            for (int i = 100; i < 120; i++) server.store.works.remove("" + i);
        }
    }

    @Test
    public void privacyPopupLinksRefuseAndAgree() {
        MainActivity m = main();
        View pop = popup().getContentView();
        for (int link : new int[]{R.id.tv_privacy, R.id.tv_service}) {
            click(pop, link);
            // Each link starts policyActivity, checked by the class of the intent Robolectric
            // recorded.
            assertEquals(policyActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        }
        click(pop, R.id.tv_refuse);
        // Refusing closes the main screen.
        assertTrue(m.isFinishing());

        main();
        PopupWindow again = popup();
        // Without agreement, a new main screen shows a new popup.
        assertTrue(again.isShowing() && again.getContentView() != pop);
        click(again.getContentView(), R.id.tv_submit);
        assertFalse(again.isShowing());
        // Agreeing stores isFirst as false in the jbttBoss preferences.
        assertFalse(m.getSharedPreferences("jbttBoss", Context.MODE_PRIVATE).getBoolean("isFirst", true));
        main();
        // Once agreed, no new popup is made, so the latest popup is still the one from before.
        assertSame(again, popup());
    }

    @Test
    public void tappingAHeadlineOpensItWithCommentsAndRecordsTheRead() {
        String uid = logIn("13800000003", "secret3");
        Map<String, Object> comment = new HashMap<>();
        // pid 4 ties the comment to the work opened below; parent 0 makes it a top-level comment.
        String[] fields = {"id", "9001", "pid", "4", "sid", "1", "user_id", uid, "comment", "好听", "parent", "0"};
        for (int i = 0; i < fields.length; i += 2) comment.put(fields[i], fields[i + 1]);
        comment.put("updated_at", 1700000000L);
        server.store.comments.add(comment);
        HeadInfoActivity h = open("月光小夜曲");
        assertEquals("城市好声音", text(h, R.id.tv_title));
        assertEquals("阅读:169", text(h, R.id.tv_click));
        waitFor(() -> ((RecyclerView) h.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);
        waitFor(() -> shows(row(h, R.id.recyclerView, 0), R.id.tv_info, "好听"));
        // popup() may still return an earlier popup, so the wait also requires the tv_integral
        // view that only the reading reward popup has.
        waitFor(() -> popup().isShowing() && popup().getContentView().findViewById(R.id.tv_integral) != null);
        assertEquals("阅读完成，积分+1", text(popup().getContentView(), R.id.tv_integral));
        // The read is recorded on the server for this user and work 4.
        assertTrue(server.store.records.stream().anyMatch(r -> uid.equals(r.get("user_id")) && "4".equals(r.get("pid"))));

        MainActivity m = main();
        // The banner opens work 1, the newest.
        click(m, R.id.iv_banner);
        HeadInfoActivity banner = next(m, HeadInfoActivity.class);
        waitFor(() -> "清晨的歌".equals(text(banner, R.id.tv_work_title)));
    }

    @Test
    public void commentAndReplyShowAfterTheRefresh() {
        logIn("13800000004", "secret4");
        HeadInfoActivity h = open("风吹麦浪");
        click(h, R.id.tv_comment);
        View pop = popup().getContentView();
        ((EditText) pop.findViewById(R.id.et_comment)).setText("  ");
        // Text of spaces only is refused before any request.
        click(pop, R.id.tv_submit);
        assertEquals("请输入您要评论的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) pop.findViewById(R.id.et_comment)).setText("第一条评论");
        click(pop, R.id.tv_submit);
        waitForToast("评论成功");
        waitFor(() -> shows(row(h, R.id.recyclerView, 0), R.id.tv_info, "第一条评论"));

        // The reply button on the top comment opens a separate popup for the reply.
        click(row(h, R.id.recyclerView, 0), R.id.iv_comment);
        View reply = popup().getContentView();
        assertNotSame(pop, reply);
        ((EditText) reply.findViewById(R.id.et_comment)).setText("回复一下");
        click(reply, R.id.tv_submit);
        // Replies are shown in a list nested inside the comment's row, as " : " followed by the
        // text.
        waitFor(() -> row(h, R.id.recyclerView, 0) != null
                && shows(row(row(h, R.id.recyclerView, 0), R.id.recyclerView, 0), R.id.tv_info, " : 回复一下"));

        // Cleaning the login settings drops the token, so the server refuses this comment; only
        // the comment and its reply for work 3 stay in the store.
        HeadlinesApp.Settings("login").clean();
        click(h, R.id.tv_comment);
        ((EditText) popup().getContentView().findViewById(R.id.et_comment)).setText("没登录");
        click(popup().getContentView(), R.id.tv_submit);
        waitForToast("评论失败请重试");
        assertEquals(2, server.store.comments.stream().filter(c -> "3".equals(c.get("pid"))).count());
    }

    @Test
    public void bothSharesAreCountedWithoutWeChat() {
        HeadInfoActivity h = open("江边的少年");
        int before = ((Number) server.store.works.get("5").get("share")).intValue();
        click(h, R.id.tv_share_btn);
        View pop = popup().getContentView();
        click(pop, R.id.tv_share_friend);
        click(pop, R.id.tv_share_wx);
        // Each share button adds one to work 5's count on the server without starting WeChat or
        // any other activity.
        waitFor(() -> ((Number) server.store.works.get("5").get("share")).intValue() == before + 2);
        assertNull(shadowOf(h).getNextStartedActivity());
    }

    @Test
    public void eachTipAmountMakesAnOrderAndThePayAnswerIsToasted() {
        HeadInfoActivity h = open("夏日晚风");
        click(h, R.id.tv_reward);
        View pop = popup().getContentView();
        int[] ids = {R.id.ll_1, R.id.ll_2, R.id.ll_5, R.id.ll_10, R.id.ll_20, R.id.ll_50};
        // Amounts are in fen, hundredths of a yuan: the 5 button sends 500.
        int[] fen = {100, 200, 500, 1000, 2000, 5000};
        for (int i = 0; i < ids.length; i++) {
            final int n = i + 1;
            click(pop, ids[i]);
            // Waiting for the nth order shows that each click made exactly one order.
            waitFor(() -> server.store.orders.size() == n);
            assertEquals(fen[i], ((Number) server.store.orders.get(i).get("je")).intValue());
        }
        // onResp is called directly with a made-up answer; ERR_OK and ERR_COMM give the two
        // toasts.
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp answer = new PayResp();
        answer.errCode = PayResp.ErrCode.ERR_OK;
        pay.onResp(answer);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        answer.errCode = PayResp.ErrCode.ERR_COMM;
        pay.onResp(answer);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boardShowsItsHeaderHotAndNewTabsAndPages() {
        HeadInfoActivity h = open("远方来信");
        click(h, R.id.ll_board);
        UserListActivity board = next(h, UserListActivity.class);
        // The header figure must equal 3200 plus the clicks of every work with sid 1, so changing
        // any seeded click count for that host changes it.
        long reads = 3200;
        for (Map<String, Object> w : server.store.works.values()) if ("1".equals(w.get("sid"))) reads += ((Number) w.get("click")).longValue();
        assertEquals("城市好声音", text(board, R.id.tv_name));
        assertEquals("金牌主办方", text(board, R.id.tv_position));
        assertEquals(reads + "阅读", text(board, R.id.tv_read));
        // hot: most votes first (风吹麦浪 88 fills the banner), 9 rows, a second page of 2
        waitFor(() -> "风吹麦浪".equals(text(board, R.id.tv_banner)));
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) board.findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> list.getData().size() == 9);
        assertEquals("夏日晚风", text(row(board, R.id.recyclerView, 0), R.id.tv_title));
        NestedScrollView scroll = board.findViewById(R.id.nestedscrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // This host has 12 works in all: the banner, 9 rows, then 2 more from the next page.
        waitFor(() -> list.getData().size() == 11);

        TabLayout tabs = board.findViewById(R.id.tablebayout);
        tabs.getTabAt(1).select();
        // The second tab orders by newest, so work 1 fills the banner and work 2 heads the rows.
        waitFor(() -> "清晨的歌".equals(text(board, R.id.tv_banner)) && list.getData().size() == 9);
        assertEquals("老街的回声", text(row(board, R.id.recyclerView, 0), R.id.tv_title));
    }

    @Test
    public void aFailedPullOrPageIsAskedForAgainAndAnEmptyBoardOpens() {
        HeadInfoActivity h = open("远方来信");
        click(h, R.id.ll_board);
        UserListActivity board = next(h, UserListActivity.class);
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) board.findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> list.getData().size() == 9);
        NestedScrollView scroll = board.findViewById(R.id.nestedscrollview);
        SwipeRefreshLayout swipe = board.findViewById(R.id.swipe);
        int bottom = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
        // With port 1 as the server, both the pull and the next page fail.
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            swipe.setRefreshing(true);
            refresh(swipe);
            waitFor(() -> !swipe.isRefreshing());
            scroll.scrollTo(0, bottom);
            // The page failure is seen when the loading dialog closes.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("api.server", server.base());
        }
        // Going back to the top and down again asks for the failed page once more; it now loads,
        // so 9 rows become 11.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, bottom);
        waitFor(() -> list.getData().size() == 11);

        // A board for sid 99, which has no works, opened with an empty user_info, must show an
        // empty list.
        board.jump(UserListActivity.class, new JumpParameter().put("user_info", new JsonMap()).put("sid", "99").put("iv_pic", ""));
        UserListActivity empty = next(board, UserListActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void votedAndCollectedWorkShowsInMineListsAndOpensAgain() {
        logIn("13800000008", "secret8");
        HeadInfoActivity h = open("操场的黄昏");
        click(h, R.id.tv_vote);
        waitForToast("投票成功");
        // After voting, the button reads "已投票" and a second vote is refused; only one vote is
        // stored.
        assertEquals("已投票", text(h, R.id.tv_vote));
        click(h, R.id.tv_vote);
        waitForToast("您已经投过票了");
        click(h, R.id.tv_collect);
        waitForToast("收藏成功");
        assertEquals(1, server.store.votes.size());

        MainActivity m = main();
        click(m, R.id.tv_mine);
        // Each pair is the list's title and the label that the reopened detail screen must show on
        // the matching button: vote for i = 0, collect for i = 1.
        String[][] entries = {{"我投过谁", "已投票"}, {"我的收藏", "已收藏"}};
        int[] views = {R.id.ll_yes, R.id.ll_collect};
        for (int i = 0; i < 2; i++) {
            click(m, views[i]);
            MineActivity list = next(m, MineActivity.class);
            assertEquals(entries[i][0], text(list, R.id.tv_title));
            // Each list shows exactly one entry, the work that was voted for and collected.
            waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 1);
            assertEquals("操场的黄昏", text(row(list, R.id.recyclerview, 0), R.id.tv_info));
            row(list, R.id.recyclerview, 0).performClick();
            HeadInfoActivity again = next(list, HeadInfoActivity.class);
            String done = entries[i][1];
            waitFor(() -> "操场的黄昏".equals(text(again, R.id.tv_work_title)));
            assertEquals(done, text(again, i == 0 ? R.id.tv_vote : R.id.tv_collect));
        }
    }
}
