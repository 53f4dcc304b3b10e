package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.AddHeadLineActivity;
import cn.dornedex.btwbc.ui.activity.HeadInfoActivity;
import cn.dornedex.btwbc.ui.activity.MineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Job 4: MineActivity under each title, opened from the 我的 tab. */
public class MineListsTest extends ServerTest {

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The list the 我的 tab's entry opens, after its answer is in. */
    static MineActivity list(int entry) {
        Fragment mine = MineTabTest.mineTab();
        mine.getView().findViewById(entry).performClick();
        MineActivity a = open(mine.getActivity(), MineActivity.class);
        waitFor(() -> a.findViewById(R.id.iv_nothing).getVisibility() == View.VISIBLE
                || ((RecyclerView) a.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0) != null);
        return a;
    }

    static View item(Activity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void myWorksListWithReadAndEdit() {
        String uid = logIn("13800000031", "secret1");
        server.store.works.put("900", row("id", "900", "user_id", uid, "sid", "2", "name", "我的摄影", "phone", "13800000031",
                "describe", "简介", "describe2", "单位", "lianjie", "", "detail", "<p>正文</p>", "pics", Arrays.asList("/files/p3.png"),
                "sound", "", "click", 7, "share", 3, "poll", 0, "createtime", System.currentTimeMillis() / 1000));
        MineActivity a = list(R.id.ll_work);
        assertEquals("作品列表", text(a.getWindow().getDecorView(), R.id.tv_info));
        View row = item(a, 0);
        assertEquals("我的摄影", text(row, R.id.tv_title));
        assertEquals("阅读:7", text(row, R.id.tv_read));
        assertEquals("转发:3", text(row, R.id.tv_share));
        assertEquals("校园摄影大赛", text(row, R.id.tv_type));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        row.findViewById(R.id.tv_status).performClick();
        HeadInfoActivity detail = open(a, HeadInfoActivity.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_work_title).equals("我的摄影"));

        row.findViewById(R.id.tv_edit).performClick();
        AddHeadLineActivity edit = open(a, AddHeadLineActivity.class);
        assertEquals("我的摄影", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        assertEquals("13800000031", ((EditText) edit.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("简介", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
    }

    @Test
    public void collectionsAndVotesListTheWorksAndOpenThem() {
        String uid = logIn("13800000032", "secret1");
        long now = System.currentTimeMillis() / 1000;
        server.store.collects.add(row("id", "901", "user_id", uid, "pid", "3", "createtime", now));
        server.store.votes.add(row("id", "902", "user_id", uid, "pid", "14", "createtime", now));
        String[][] cases = {{"收藏列表", "风吹麦浪"}, {"投票列表", "操场的黄昏"}};
        int[] entries = {R.id.ll_collect, R.id.ll_yes};
        for (int i = 0; i < 2; i++) {
            String name = cases[i][1];
            MineActivity a = list(entries[i]);
            assertEquals(cases[i][0], text(a.getWindow().getDecorView(), R.id.tv_info));
            View row = item(a, 0);
            assertEquals(cases[i][1], text(row, R.id.tv_info));
            assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(now * 1000)), text(row, R.id.tv_time));
            row.performClick();
            HeadInfoActivity detail = open(a, HeadInfoActivity.class);
            assertEquals(cases[i][1], text(detail.getWindow().getDecorView(), R.id.tv_title));
            waitFor(() -> text(detail.getWindow().getDecorView(), R.id.tv_work_title).equals(name));
        }
    }

    @Test
    public void fansHelpedAndNoWorksShowTheEmptyState() {
        logIn("13800000033", "secret1");
        for (int entry : new int[]{R.id.ll_fans, R.id.ll_help, R.id.ll_work, R.id.ll_collect}) {
            MineActivity a = list(entry);
            assertEquals(View.VISIBLE, a.findViewById(R.id.iv_nothing).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.recyclerview).getVisibility());
        }
    }
}
