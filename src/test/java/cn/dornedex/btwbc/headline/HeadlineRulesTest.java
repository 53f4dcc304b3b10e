/*
 * Drives the headline screens and checks the rules the headline jobs rest on by reading the test
 * server's store directly: read records, votes, collects and comments. Each test logs in or stays
 * logged out, acts through views, then waits on the UI before it asserts on the store, so every
 * store check follows a waitFor or settle rather than the click itself.
 */
package cn.dornedex.btwbc.headline;

import static cn.dornedex.btwbc.headline.HeadlineJobsTest.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.HeadInfoActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.MineActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The rules the headline jobs rest on: read points, refusals, empty lists. */
public class HeadlineRulesTest extends ServerTest {

    /**
     * Counts the store's records of type "read" for uid; equals is called on uid, so a record with
     * no user_id simply fails to match.
     */
    static long reads(String uid) {
        return server.store.records.stream().filter(r -> uid.equals(r.get("user_id")) && "read".equals(r.get("type"))).count();
    }

    @Test
    public void readPointsOncePerWorkAndDayAndNoneLoggedOut() {
        // Logged out, opening a work must add no record of any kind, so the whole record list
        // stays empty.
        open("雨后彩虹");
        settle();
        assertEquals(0, server.store.records.size());

        String uid = logIn("13800000011", "secret11");
        open("雨后彩虹");
        // The read award is awaited through the popup whose content holds tv_integral; the count
        // is checked only after it appears.
        waitFor(() -> popup().getContentView().findViewById(R.id.tv_integral) != null);
        assertEquals(1, reads(uid));

        open("雨后彩虹");
        // The popup in place after the second open is kept as privacy, and assertSame after
        // settling proves no new popup replaced it, so the same work on the same login gives no
        // second read.
        PopupWindow privacy = popup();
        settle();
        assertSame(privacy, popup());
        assertEquals(1, reads(uid));
    }

    @Test
    public void voteNeedsALoginAndAWorkIsCollectedOnce() {
        HeadInfoActivity h = open("故乡的云");
        // Voting while logged out must give the login toast, leave the button at its starting
        // label and store no vote.
        click(h, R.id.tv_vote);
        waitForToast("请先登录");
        assertEquals("投票", text(h, R.id.tv_vote));
        assertTrue(server.store.votes.isEmpty());

        logIn("13800000012", "secret12");
        click(h, R.id.tv_collect);
        waitForToast("收藏成功");
        // A second collect of the same work is refused with a toast, so exactly one collect
        // remains.
        click(h, R.id.tv_collect);
        waitForToast("您已经收藏过了");
        assertEquals(1, server.store.collects.size());
    }

    @Test
    public void emptyCollectAndVoteListsShowTheEmptyPicture() {
        logIn("13800000013", "secret13");
        MainActivity m = main();
        click(m, R.id.tv_mine);
        // Both 我的 entries, collects and votes, are walked by a fresh user whose lists are empty.
        for (int entry : new int[]{R.id.ll_collect, R.id.ll_yes}) {
            click(m, entry);
            MineActivity list = next(m, MineActivity.class);
            waitFor(() -> list.findViewById(R.id.iv_nothing).getVisibility() == View.VISIBLE);
            // The empty picture alone is not enough; the list itself must be gone.
            assertEquals(View.GONE, list.findViewById(R.id.recyclerview).getVisibility());
        }
    }

    @Test
    public void aSearchMatchingNothingShowsNoRowsAndStopsTheSpinner() {
        MainActivity m = main();
        EditText search = m.findViewById(R.id.et_search);
        search.setText("无此作品");
        // Only ACTION_DOWN of Enter is sent to start the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> rows(m).getItemCount() == 0);

        SwipeRefreshLayout swipe = m.findViewById(R.id.swipe);
        // The spinner is set by hand before the pull, so the later wait proves the refresh turns
        // it off even when the answer holds no rows.
        swipe.setRefreshing(true);
        refresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(0, rows(m).getItemCount());
    }

    @Test
    public void aNewCommentWithoutRepliesShowsNoneOfAnotherRowsReplies() {
        String uid = logIn("13800000014", "secret14");
        // Two comments on pid 4 are put straight into the store: 9101 is top level (parent 0) and
        // 9102 replies to it.
        for (String[] c : new String[][]{{"9101", "0", "有回复的评论"}, {"9102", "9101", "回复"}}) {
            Map<String, Object> comment = new HashMap<>();
            String[] fields = {"id", c[0], "pid", "4", "sid", "1", "user_id", uid, "comment", c[2], "parent", c[1]};
            // fields holds key and value pairs, so stepping by two puts each key with the value
            // after it.
            for (int i = 0; i < fields.length; i += 2) comment.put(fields[i], fields[i + 1]);
            comment.put("updated_at", 1700000000L);
            server.store.comments.add(comment);
        }
        HeadInfoActivity h = open("月光小夜曲");
        waitFor(() -> popup().getContentView().findViewById(R.id.tv_integral) != null);
        // Waits until row 0's nested list shows the reply, so row 0's view has held replies before
        // the new comment arrives.
        waitFor(() -> row(h, R.id.recyclerView, 0) != null
                && shows(row(row(h, R.id.recyclerView, 0), R.id.recyclerView, 0), R.id.tv_info, " : 回复"));

        click(h, R.id.tv_comment);
        ((EditText) popup().getContentView().findViewById(R.id.et_comment)).setText("第二条评论");
        click(popup().getContentView(), R.id.tv_submit);
        waitFor(() -> shows(row(h, R.id.recyclerView, 0), R.id.tv_info, "第二条评论"));
        // The new comment has no replies, so a visible nested list in the new row 0 could only
        // carry another row's replies.
        assertNotEquals(View.VISIBLE, row(h, R.id.recyclerView, 0).findViewById(R.id.recyclerView).getVisibility());
    }
}
