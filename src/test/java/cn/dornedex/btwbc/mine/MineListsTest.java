/*
 * Opens each list MineActivity shows from 我的 and checks its rows against what the test puts in the
 * server store. list waits until either the empty picture shows or row 0 is laid out, so it serves
 * empty and filled lists alike; item reads a row by adapter position and returns null until it
 * exists. Works, collects and votes are written straight into the store with row, and paging tests
 * check the no-more-data row that follows the last item.
 */
package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ui.activity.AddHeadLineActivity;
import cn.dornedex.btwbc.ui.activity.HeadInfoActivity;
import cn.dornedex.btwbc.ui.activity.MineActivity;

import org.junit.Test;

import java.util.Arrays;

/** Job 4: MineActivity under each title, opened from the 我的 tab. */
public class MineListsTest extends MineTest {

    /** The list the entry opens, after its answer is in. */
    static MineActivity list(int entry) {
        MineActivity a = fromMine(entry, MineActivity.class);
        // Returns on whichever answer comes first: the empty picture or the first row.
        waitFor(() -> a.findViewById(R.id.iv_nothing).getVisibility() == View.VISIBLE || item(a, 0) != null);
        return a;
    }

    static View item(MineActivity a, int position) {
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    @Test
    public void myWorksListWithReadAndEdit() {
        String uid = logIn("13800000031", "secret1");
        // Work 900 belongs to the logged-in user; its click of 7 is checked as 阅读:7 and sid 2 as
        // 校园摄影大赛.
        server.store.works.put("900", row("id", "900", "user_id", uid, "sid", "2", "name", "我的摄影", "phone", "13800000031",
                "describe", "简介", "describe2", "", "lianjie", "", "detail", "<p>正文</p>", "pics", Arrays.asList("/files/p3.png"),
                "sound", "", "click", 7, "share", 3, "poll", 0, "createtime", now()));
        MineActivity a = list(R.id.ll_work);
        assertEquals("作品列表", text(a, R.id.tv_info));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        View row = item(a, 0);
        assertEquals("我的摄影", text(row, R.id.tv_title));
        assertEquals("阅读:7", text(row, R.id.tv_read));
        assertEquals("校园摄影大赛", text(row, R.id.tv_type));

        // tv_status on the row opens the work's detail, and tv_edit opens the editor filled from
        // the same work.
        row.findViewById(R.id.tv_status).performClick();
        HeadInfoActivity detail = next(HeadInfoActivity.class);
        waitFor(() -> text(detail, R.id.tv_work_title).equals("我的摄影"));

        row.findViewById(R.id.tv_edit).performClick();
        AddHeadLineActivity edit = next(AddHeadLineActivity.class);
        assertEquals("我的摄影", text(edit, R.id.et_name));
        assertEquals("13800000031", text(edit, R.id.et_phone));
    }

    @Test
    public void collectionsAndVotesListTheWorksAndOpenThem() {
        String uid = logIn("13800000032", "secret1");
        // Created a minute back, so time(at) gives the time text each row must show.
        long at = now() - 60;
        // The collect points at work 3 and the vote at work 14, whose names the cases below
        // expect.
        server.store.collects.add(row("id", "901", "user_id", uid, "pid", "3", "createtime", at));
        server.store.votes.add(row("id", "902", "user_id", uid, "pid", "14", "createtime", at));
        String[][] cases = {{"收藏列表", "风吹麦浪"}, {"投票列表", "操场的黄昏"}};
        int[] entries = {R.id.ll_collect, R.id.ll_yes};
        for (int i = 0; i < 2; i++) {
            String name = cases[i][1];
            MineActivity a = list(entries[i]);
            assertEquals(cases[i][0], text(a, R.id.tv_info));
            assertEquals(name, text(item(a, 0), R.id.tv_info));
            assertEquals(time(at), text(item(a, 0), R.id.tv_time));
            item(a, 0).performClick();
            HeadInfoActivity detail = next(HeadInfoActivity.class);
            // The detail title is checked without waiting, while tv_work_title is awaited until
            // the work is fetched.
            assertEquals(name, text(detail, R.id.tv_title));
            waitFor(() -> text(detail, R.id.tv_work_title).equals(name));
        }
    }

    /** A plain work of uid's, the i-th newest. */
    private static void addWork(String id, String uid, String phone, int i) {
        // createtime is now() minus i, so a smaller i is newer and 作品1 comes first.
        server.store.works.put(id, row("id", id, "user_id", uid, "sid", "2", "name", "作品" + i, "phone", phone,
                "describe", "", "describe2", "", "lianjie", "", "detail", "", "pics", Arrays.asList("/files/p3.png"), "sound", "",
                "click", 0, "share", 0, "poll", 0, "createtime", now() - i));
    }

    @Test
    public void myWorksPageThroughAndAFullLastPageOfCollectionsStays() {
        String uid = logIn("13800000034", "secret1");
        for (int i = 1; i <= 21; i++) {
            // Ids are built as "9"+i and "8"+i, so i=1 gives 91 and 81; the collect for i points
            // at pid i, and only i up to 20 gets one.
            addWork("9" + i, uid, "13800000034", i);
            if (i <= 20) server.store.collects.add(row("id", "8" + i, "user_id", uid, "pid", "" + i, "createtime", now()));
        }
        // Each case pairs an entry with its row count, which is also the closing row's position:
        // 21 works run one past a page, and 20 collects fill exactly one page.
        int[][] cases = {{R.id.ll_work, 21}, {R.id.ll_collect, 20}};
        for (int[] c : cases) {
            MineActivity a = list(c[0]);
            waitFor(() -> item(a, c[1]) != null && "没有更多数据了".equals(((TextView) item(a, c[1])).getText().toString()));
            // The list stays visible after the empty second page.
            assertEquals(View.VISIBLE, a.findViewById(R.id.recyclerview).getVisibility());
        }
    }

    @Test
    public void aFailedPageOrPullKeepsTheRowsAndStopsTheSpinner() {
        String uid = logIn("13800000035", "secret1");
        for (int i = 1; i <= 21; i++) {
            addWork("7" + i, uid, "13800000035", i);
            // Each collect points at the work with the same i, pid "7"+i.
            server.store.collects.add(row("id", "6" + i, "user_id", uid, "pid", "7" + i, "createtime", now()));
        }
        for (int entry : new int[]{R.id.ll_work, R.id.ll_collect}) {
            MineActivity a;
            // The store's lock is held while the list opens and api.server moves to loopback port
            // 1, so the first page cannot be answered before the address changes.
            synchronized (server.store) { // page 1 is sent and waits for the server; page 2 finds it gone
                a = fromMine(entry, MineActivity.class);
                System.setProperty("api.server", "http://127.0.0.1:1");
            }
            failuresKeepTheRows(a);
        }
    }

    @Test
    public void fansHelpedAndEmptyListsShowTheEmptyState() {
        logIn("13800000033", "secret1");
        // A fresh user with nothing seeded gets the empty state on all four entries: fans, helped,
        // works and collects.
        for (int entry : new int[]{R.id.ll_fans, R.id.ll_help, R.id.ll_work, R.id.ll_collect}) {
            MineActivity a = list(entry);
            assertEquals(View.VISIBLE, a.findViewById(R.id.iv_nothing).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.recyclerview).getVisibility());
        }
    }
}
