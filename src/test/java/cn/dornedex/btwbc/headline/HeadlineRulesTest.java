package cn.dornedex.btwbc.headline;

import static cn.dornedex.btwbc.headline.HeadlineJobsTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.PopupWindow;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.HeadInfoActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.MineActivity;

import org.junit.Test;

/** The rules the headline jobs rest on: read points, refusals, empty lists. */
public class HeadlineRulesTest extends ServerTest {

    static long reads(String uid) {
        return server.store.records.stream().filter(r -> uid.equals(r.get("user_id")) && "read".equals(r.get("type"))).count();
    }

    @Test
    public void readPointsOncePerWorkAndDayAndNoneLoggedOut() {
        open("雨后彩虹");
        settle();
        assertEquals(0, server.store.records.size());

        String uid = logIn("13800000011", "secret11");
        open("雨后彩虹");
        waitFor(() -> popup().getContentView().findViewById(R.id.tv_integral) != null);
        assertEquals(1, reads(uid));

        open("雨后彩虹");
        PopupWindow privacy = popup();
        settle();
        assertSame(privacy, popup());
        assertEquals(1, reads(uid));
    }

    @Test
    public void voteNeedsALoginAndAWorkIsCollectedOnce() {
        HeadInfoActivity h = open("故乡的云");
        click(h, R.id.tv_vote);
        waitForToast("请先登录");
        assertEquals("投票", text(h, R.id.tv_vote));
        assertTrue(server.store.votes.isEmpty());

        logIn("13800000012", "secret12");
        click(h, R.id.tv_collect);
        waitForToast("收藏成功");
        click(h, R.id.tv_collect);
        waitForToast("您已经收藏过了");
        assertEquals(1, server.store.collects.size());
    }

    @Test
    public void emptyCollectAndVoteListsShowTheEmptyPicture() {
        logIn("13800000013", "secret13");
        MainActivity m = main();
        click(m, R.id.tv_mine);
        for (int entry : new int[]{R.id.ll_collect, R.id.ll_yes}) {
            click(m, entry);
            MineActivity list = next(m, MineActivity.class);
            waitFor(() -> list.findViewById(R.id.iv_nothing).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list.findViewById(R.id.recyclerview).getVisibility());
        }
    }
}
