/*
 * Exercises the 发现 feed of MainActivity and the screens it opens (posting, moment details, the
 * user's own moments, the picture viewer) against the test server's moment and comment store.
 * Tests seed moments and comments straight into server.store with put() and comment(). They then
 * drive the real screens with clicks, popups, simulated pulls and scrolls, and check both what the
 * rows show and what the server stored. row() idles the main looper before reading, so pending
 * binds are done. list() and count() look inside the tab1 fragment for MainActivity and in the
 * window for any other screen.
 */
package cn.dornedex.btwbc.moments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.AddFindActivity;
import cn.dornedex.btwbc.ui.activity.FindInfoActivity;
import cn.dornedex.btwbc.ui.activity.LoginActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.MineFindActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** The moments jobs through the app's own screens. */
public class MomentsTest extends ServerTest {

    @Before
    public void noMoments() {
        // The store sits behind the static server, so it is emptied before each test; otherwise
        // one test's moments and comments would appear in another's feed.
        server.store.moments.clear();
        server.store.momentComments.clear();
    }

    /** Stores a moment as AddMoments64 does, made at unix second `at`; pictures are the server's paths. */
    static void put(String userId, String sn, String text, long at, String... pics) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sn", sn);
        m.put("user_id", userId);
        m.put("moments", text);
        m.put("createtime", at);
        // Key img holds pics[0], img1 is always empty, and imgk for k from 2 to 9 holds pics[k-1];
        // unused slots are empty strings. With two pictures: img = p1, img1 = "", img2 = p2. At
        // most nine pictures are stored, and pics[9] and later are dropped.
        for (int k = 0; k <= 9; k++) m.put(k == 0 ? "img" : "img" + k, k == 0 ? (pics.length > 0 ? pics[0] : "") : k > 1 && k <= pics.length ? pics[k - 1] : "");
        server.store.moments.put(sn, m);
    }

    static void comment(String userId, String pidsn, String text) {
        Map<String, Object> c = new LinkedHashMap<>();
        // The sn is the parent sn plus the text, so two equal comments on one moment share an sn.
        c.put("sn", pidsn + text);
        c.put("pidsn", pidsn);
        c.put("user_id", userId);
        c.put("moments", text);
        server.store.momentComments.add(c);
    }

    static long hoursAgo(int h) {
        // h * 3600L is computed in long, and the result is in unix seconds like createtime.
        return System.currentTimeMillis() / 1000 - h * 3600L;
    }

    /** MainActivity with the 发现 tab open and its first page in. */
    static MainActivity feed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_find).performClick();
        // Waits for either outcome of the first load: some rows, or the empty-state view when the
        // server has no moments.
        waitFor(() -> list(main).getAdapter().getItemCount() > 0 || find(main).findViewById(R.id.rl_nothing).isShown());
        return main;
    }

    static View find(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
    }

    static RecyclerView list(Activity a) {
        return (a instanceof MainActivity ? find((MainActivity) a) : a.getWindow().getDecorView()).findViewById(R.id.recyclerView);
    }

    static int count(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    static View row(Activity a, int i) {
        // Runs pending main-thread work so the latest data is laid out.
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // then this line throws.
        shadowOf(Looper.getMainLooper()).idle();
        return list(a).findViewHolderForAdapterPosition(i).itemView;
    }



    /** The comment popup of a row (or of FindInfoActivity): type the text, send. */
    static void sendComment(View commentButton, String text) {
        commentButton.performClick();
        // The click opens a popup, and the latest popup window Robolectric recorded is taken as
        // the comment box.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.et_comment)).setText(text);
        popup.getContentView().findViewById(R.id.tv_submit).performClick();
    }

    /** A finger dragging the list down from its top. */
    static void pull(View swipe) {
        long t = SystemClock.uptimeMillis();
        // Down at y 100, moves every 50 px from 150 to 700 with rising event times, then up at
        // 700: a 600 px downward drag, which the SwipeRefreshLayout takes as a pull.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 700; y += 50) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        // One second of looper time lets the spinner's movement and the refresh callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames, so the view system's end-of-animation call to the spinner is made here.
        View spinner = ((ViewGroup) swipe).getChildAt(((ViewGroup) swipe).getChildAt(0) instanceof NestedScrollView ? 1 : 0);
        try {
            // onAnimationEnd is protected on View, so it is reached by reflection; a failed lookup
            // or call fails the test.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void scrollToEnd(View root) {
        NestedScrollView scroll = root.findViewById(R.id.nestedscrollview);
        shadowOf(Looper.getMainLooper()).idle();
        // Content height minus viewport height is the bottom scroll position; reaching it makes
        // the feed load its next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
    }

    @Test
    public void job1FeedShowsMomentsCommentsPagesAndRefreshes() {
        String ann = server.store.addUser("13800000001", "pw"), bob = server.store.addUser("13800000002", "pw");
        // Twenty older moments plus one newer one sorted above them give exactly 20 rows on page 1
        // and one on page 2.
        for (int i = 0; i < 20; i++) put(ann, "old" + i, "旧动态" + i, hoursAgo(5));
        put(bob, "new", "新动态", hoursAgo(3), "/files/p1.png", "/files/p2.png");
        comment(ann, "new", "好看");
        MainActivity main = feed();
        assertEquals(20, count(main));
        View first = row(main, 0);
        // Phone numbers are shown masked, with the middle four digits as stars.
        assertEquals("138****0002", text(first, R.id.txt_user_name));
        assertEquals("新动态", text(first, R.id.txt_content));
        assertEquals("3小时前", text(first, R.id.txt_publish_time));
        assertEquals(2, ((ViewGroup) first.findViewById(R.id.ninegridview)).getChildCount());
        // Each row's own comment list shows name:text, with the commenter's masked phone.
        assertEquals("138****0001:好看", text(((RecyclerView) first.findViewById(R.id.recyclerView)).getChildAt(0), R.id.tv_info));

        scrollToEnd(find(main));
        // Scrolling to the end loads page 2, which holds the one moment pushed off page 1.
        waitFor(() -> count(main) == 21);
        assertEquals("旧动态0", text(row(main, 20), R.id.txt_content));

        put(bob, "newer", "刚发的", hoursAgo(1));
        find(main).findViewById(R.id.nestedscrollview).scrollTo(0, 0);
        pull(find(main).findViewById(R.id.swipe));
        // The pull reloads page 1 only: the new moment comes first and the count falls back from
        // 21 to 20.
        waitFor(() -> "刚发的".equals(text(row(main, 0), R.id.txt_content)));
        assertEquals(20, count(main));
    }

    static File jpeg() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        // A 40×30 picture in one colour, compressed as JPEG at quality 90; each call rewrites the
        // same pick.jpg in the cache directory.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void job2PostTextAndPictureShowsInFeed() throws Exception {
        String me = logIn("13800000003", "pw");
        MainActivity main = feed();
        find(main).findViewById(R.id.id_more_big).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        AddFindActivity add = Robolectric.buildActivity(AddFindActivity.class, open.intent).setup().get();

        add.findViewById(R.id.iv_add).performClick();
        // With no text and no picture, the screen refuses to send.
        assertEquals("请输入你想发表的内容或者选择图片发表", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_info)).setText("[微笑]{今天}天气好");
        // Row 0 is the add-picture cell, and a click opens the source chooser popup.
        row(add, 0).performClick();
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chooser.getContentView().findViewById(R.id.photo_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the album request with the file's URI as the chosen picture; the grid then holds
        // that picture and the add cell.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        assertEquals(2, count(add));

        // The permission is granted first so the camera option can start the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        row(add, 1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_camera).performClick();
        ShadowActivity.IntentForResult shoot = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
        // With EXTRA_OUTPUT, a capture app saves the photo at that URI; the test writes its JPEG
        // there and then returns RESULT_OK.
        try (OutputStream out = add.getContentResolver().openOutputStream(shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(jpeg().toPath()));
        }
        shadowOf(add).receiveResult(shoot.intent, Activity.RESULT_OK, new Intent());
        assertEquals(3, count(add));

        add.findViewById(R.id.iv_add).performClick();
        waitFor(add::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = server.store.moments.values().iterator().next();
        assertEquals(me, stored.get("user_id"));
        // The two pictures land in img and img2, the same layout put() builds.
        assertTrue(((String) stored.get("img")).startsWith("/files/"));
        assertTrue(((String) stored.get("img2")).startsWith("/files/"));

        // Delivers AddFindActivity's result to MainActivity as its activity-for-result callback,
        // which reloads the feed with the new moment.
        shadowOf(main).receiveResult(open.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> count(main) == 1 && ((ViewGroup) row(main, 0).findViewById(R.id.ninegridview)).getChildCount() == 2);
        // The text is stored and shown as typed, brackets included.
        assertEquals("[微笑]{今天}天气好", text(row(main, 0), R.id.txt_content));
    }

    @Test
    public void job3CommentFromFeed() {
        String ann = server.store.addUser("13800000004", "pw");
        put(ann, "m1", "求评论", hoursAgo(2));
        MainActivity main = feed();
        // An empty comment is refused even while logged out. A non-empty one asks for a login and
        // starts LoginActivity.
        sendComment(row(main, 0).findViewById(R.id.img_click_praise_or_comment), "");
        assertEquals("请输入你想评论的内容", ShadowToast.getTextOfLatestToast());
        sendComment(row(main, 0).findViewById(R.id.img_click_praise_or_comment), "沙发");
        assertEquals("请先登录后，在发送评论", ShadowToast.getTextOfLatestToast());
        next(main, LoginActivity.class);

        logIn("13800000005", "pw");
        sendComment(row(main, 0).findViewById(R.id.img_click_praise_or_comment), "沙发");
        // Waits until the feed has rows again and row 0's comment list holds the new comment.
        waitFor(() -> list(main).getChildCount() > 0 && ((RecyclerView) row(main, 0).findViewById(R.id.recyclerView)).getChildCount() == 1);
        assertEquals("138****0005:沙发", text(((RecyclerView) row(main, 0).findViewById(R.id.recyclerView)).getChildAt(0), R.id.tv_info));
        assertEquals("沙发", server.store.momentComments.get(0).get("moments"));
    }

    /** Logged in as the owner of two moments (one with a comment); another user has one. */
    static MineFindActivity mine(MainActivity main) {
        // Tapping the portrait on the 发现 tab opens the user's own moments.
        find(main).findViewById(R.id.riv_portrait).performClick();
        MineFindActivity mine = next(main, MineFindActivity.class);
        waitFor(() -> count(mine) > 0);
        return mine;
    }

    static String ownerWithMoments() {
        // By time, c (2 h, one picture, commented by the other user) is newest, then the other
        // user's b, then a. The owner is logged in and their uid returned.
        String me = logIn("13800000006", "pw"), other = server.store.addUser("13800000007", "pw");
        put(me, "a", "我的第一条", hoursAgo(4));
        put(other, "b", "别人的", hoursAgo(3));
        put(me, "c", "我的第二条", hoursAgo(2), "/files/p3.png");
        comment(other, "c", "赞");
        return me;
    }

    @Test
    public void job4OpenCommentAndDeleteMoment() {
        ownerWithMoments();
        MainActivity main = feed();
        row(main, 0).performClick();
        FindInfoActivity info = next(main, FindInfoActivity.class);
        assertEquals("我的第二条", ((TextView) info.findViewById(R.id.txt_content)).getText().toString());
        // Opened from the feed, the delete button stays hidden, even on the viewer's own moment.
        assertFalse(info.findViewById(R.id.txt_source).isShown());
        assertEquals(1, count(info));
        sendComment(info.findViewById(R.id.img_click_praise_or_comment), "谢谢");
        waitFor(() -> count(info) == 2);
        // The new comment follows the existing 赞, at position 1.
        assertEquals("138****0006:谢谢", text(row(info, 1), R.id.tv_info));

        MineFindActivity mine = mine(main);
        row(mine, 0).performClick();
        FindInfoActivity own = next(mine, FindInfoActivity.class);
        own.findViewById(R.id.txt_source).performClick();
        waitFor(own::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting from the detail screen finishes both it and the MineFindActivity it came from,
        // then starts a new MineFindActivity.
        assertTrue(mine.isFinishing());
        assertEquals(MineFindActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        assertFalse(server.store.moments.containsKey("c"));
        // Deleting moment c also removed both of its comments, 赞 and 谢谢.
        assertTrue(server.store.momentComments.isEmpty());
    }

    @Test
    public void job5MyMomentsListDeleteOpen() {
        ownerWithMoments();
        MineFindActivity mine = mine(feed());
        // Only the owner's c and a are listed, newest first; the other user's b is left out.
        assertEquals(2, count(mine));
        assertEquals("我的第二条", text(row(mine, 0), R.id.txt_content));
        assertEquals("我的第一条", text(row(mine, 1), R.id.txt_content));
        assertTrue(row(mine, 0).findViewById(R.id.txt_source).isShown());

        row(mine, 0).findViewById(R.id.txt_source).performClick();
        // Deleting straight from the list removes the row without leaving the screen.
        waitFor(() -> count(mine) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.store.moments.containsKey("c"));

        row(mine, 0).performClick();
        FindInfoActivity info = next(mine, FindInfoActivity.class);
        assertEquals("我的第一条", ((TextView) info.findViewById(R.id.txt_content)).getText().toString());
        // Opened from the owner's list, the detail screen shows the delete button.
        assertTrue(info.findViewById(R.id.txt_source).isShown());
    }

    @Test
    public void job6TapPictureOpensWatcher() {
        put(server.store.addUser("13800000008", "pw"), "p", "三张图", hoursAgo(1), "/files/p1.png", "/files/p2.png", "/files/p3.png");
        MainActivity main = feed();
        ((ViewGroup) row(main, 0).findViewById(R.id.ninegridview)).getChildAt(1).performClick();
        ViewGroup watcher = find(main).findViewById(R.id.image_watcher);
        assertTrue(watcher.isShown());
        // The watcher holds the pager as child 0 and the page label as child 1.
        ViewPager pager = (ViewPager) watcher.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", ((TextView) watcher.getChildAt(1)).getText().toString());
    }

    static String label(MainActivity main, int i) {
        return text(row(main, i), R.id.txt_publish_time);
    }

    /** Empty state; time labels to the minute, 刚刚 … N天前, then the date; grid only with pictures; no delete in the feed. */
    @Test
    public void feedRowRules() throws Exception {
        String me = logIn("13800000009", "pw");
        MainActivity main = feed();
        // Logged in, with the store emptied by noMoments, the feed shows its empty state.
        assertTrue(find(main).findViewById(R.id.rl_nothing).isShown());

        long now = System.currentTimeMillis() / 1000;
        if (now % 60 > 50) { // the feed shows times to the minute: keep clear of a minute's end
            // Sleeps into the next minute: at second 55 it waits 61 - 55 = 6 seconds and lands on
            // second 1.
            Thread.sleep((61 - now % 60) * 1000);
            now = System.currentTimeMillis() / 1000;
        }
        // Forty days is past the relative labels, so that row shows its date; the check below
        // formats it in the default time zone.
        long old = now - 40 * 86400L;
        put(me, "d40", "四十天前", old);
        put(me, "d2", "两天前", now - 2 * 86400L);
        put(me, "h3", "三小时前", now - 3 * 3600L);
        put(me, "m5", "五分钟前", now - 5 * 60L, "/files/p1.png");
        put(me, "now", "刚刚发", now);
        // These moments were stored after the first load, so a pull brings them in.
        pull(find(main).findViewById(R.id.swipe));
        waitFor(() -> count(main) == 5);
        assertEquals("刚刚", label(main, 0));
        assertEquals("5分钟前", label(main, 1));
        assertEquals("3小时前", label(main, 2));
        assertEquals("2天前", label(main, 3));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old * 1000)), label(main, 4));
        // Only m5 (row 1) has a picture, so only its grid shows. Row 0 has neither a grid nor a
        // delete button, even though the viewer owns it.
        assertTrue(row(main, 1).findViewById(R.id.ninegridview).isShown());
        assertFalse(row(main, 0).findViewById(R.id.ninegridview).isShown());
        assertFalse(row(main, 0).findViewById(R.id.txt_source).isShown());
    }

    /** A comment reloads only its entry's page; a pull afterwards is a plain refresh again (page 1). */
    @Test
    public void refreshAfterCommentOnSecondPageShowsFirstPage() {
        String ann = logIn("13800000010", "pw");
        // 21 moments with one timestamp: 20 on page 1, one on page 2.
        for (int i = 0; i < 21; i++) put(ann, "s" + i, "动态" + i, hoursAgo(1));
        MainActivity main = feed();
        scrollToEnd(find(main));
        waitFor(() -> count(main) == 21);
        // Row 20 is the only moment on page 2; commenting reloads just that page, so its row gains
        // the comment while page 1 stays.
        sendComment(row(main, 20).findViewById(R.id.img_click_praise_or_comment), "第二页");
        waitFor(() -> ((RecyclerView) row(main, 20).findViewById(R.id.recyclerView)).getChildCount() == 1);
        find(main).findViewById(R.id.nestedscrollview).scrollTo(0, 0);
        pull(find(main).findViewById(R.id.swipe));
        waitFor(() -> !((SwipeRefreshLayout) find(main).findViewById(R.id.swipe)).isRefreshing());
        // After the comment, a pull must still ask for page 1: 20 rows, not the page 2 the comment
        // last loaded.
        assertEquals(20, count(main));
        assertEquals("动态20", text(row(main, 0), R.id.txt_content));
    }

    /** The server refuses a post without a login: the screen's failure message, and the button works again. */
    @Test
    public void postingLoggedOutIsRefused() {
        MainActivity main = feed();
        find(main).findViewById(R.id.id_more_big).performClick();
        // The result request from the + button carries the intent used to build the post screen.
        AddFindActivity add = Robolectric.buildActivity(AddFindActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) add.findViewById(R.id.et_info)).setText("没登录");
        add.findViewById(R.id.iv_add).performClick();
        waitFor(() -> "发送失败请重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the send button is enabled again and the screen stays open.
        assertTrue(add.findViewById(R.id.iv_add).isEnabled());
        assertFalse(add.isFinishing());
        assertTrue(server.store.moments.isEmpty());
    }

    /** A picture that cannot be read is left out; after a failed send the next one carries only what the screen shows. */
    @Test
    public void resendAfterFailureSendsOnlyTheShownPicturesAndText() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode as a device does: a file that is no picture gives null
        MainActivity main = feed();
        find(main).findViewById(R.id.id_more_big).performClick();
        AddFindActivity add = Robolectric.buildActivity(AddFindActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        File bad = new File(add.getCacheDir(), "bad.jpg"), good = jpeg();
        Files.write(bad.toPath(), "not a picture".getBytes("UTF-8"));
        row(add, 0).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_album).performClick();
        // Three picks, good, unreadable, good; the unreadable one is left out, so the grid shows
        // two pictures and the add cell.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(good));
        clip.addItem(new ClipData.Item(Uri.fromFile(bad)));
        clip.addItem(new ClipData.Item(Uri.fromFile(good)));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        EditText info = add.findViewById(R.id.et_info);
        info.setText("第一次");
        add.findViewById(R.id.iv_add).performClick();
        waitFor(() -> "发送失败请重试".equals(ShadowToast.getTextOfLatestToast()));

        // count - 2 is the last picture, just before the add cell; deleting it leaves one picture.
        row(add, count(add) - 2).findViewById(R.id.image_del).performClick();
        // The text is cleared and the user logs in, so the resend carries one picture and no text.
        info.setText("");
        String me = logIn("13800000011", "pw");
        add.findViewById(R.id.iv_add).performClick();
        waitFor(add::isFinishing);
        Map<String, Object> stored = server.store.moments.values().iterator().next();
        assertEquals(me, stored.get("user_id"));
        assertTrue(((String) stored.get("img")).startsWith("/files/"));
        assertEquals("", stored.get("img2"));
        assertEquals("", stored.get("moments"));
    }

    /** A pull whose request fails stops the spinner. */
    @Test
    public void aFailedPullStopsTheSpinner() {
        MainActivity main = feed();
        SwipeRefreshLayout swipe = find(main).findViewById(R.id.swipe);
        // Points requests at port 1 on the loopback address, so the pull's request fails.
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            pull(swipe);
            waitFor(() -> !swipe.isRefreshing());
        } finally {
            // Restored in finally, so later tests reach the test server even when the wait fails.
            System.setProperty("api.server", server.base());
        }
    }
}
