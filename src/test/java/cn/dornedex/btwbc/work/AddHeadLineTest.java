/*
 * Tests AddHeadLineActivity, the form for entering a work, against the replacement server. Each
 * case logs in and reaches the form through the app's own screens: banner, detail, then join, or
 * My works, then edit. System pickers are answered with small files written to the cache
 * directory. Checks cover the stored and listed upload, the order of validation messages, editing
 * a work in place, the rich editor's buttons and import popup, the five-picture limit, the camera
 * permission, and cancelled or unreadable picks.
 */
package cn.dornedex.btwbc.work;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.app.HeadlinesApp;
import cn.dornedex.btwbc.ui.activity.AddHeadLineActivity;
import cn.dornedex.btwbc.ui.activity.HeadInfoActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.activity.MineActivity;
import cn.dornedex.btwbc.ui.popuwindows.IntegralPopuwindows;
import cn.dornedex.btwbc.widget.RichEditor;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.baseokhttp.util.JsonMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Taking part with a new work and editing one's own work in AddHeadLineActivity. */
@Config(shadows = AddHeadLineTest.ScriptLog.class)
public class AddHeadLineTest extends ServerTest {

    /** The WebView as Robolectric has it, also keeping every script the editor was sent (Robolectric runs none). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so a test clears it just before the clicks whose scripts it checks, which keeps
         * earlier scripts out of the check.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Each script is recorded before the shadow's own handling, so every call is kept.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Test
    public void takePartStoresTheWorkShownInTheHeadlinesAndMyWorks() throws Exception {
        // The id returned by logIn is compared later with the stored work's user_id.
        String me = logIn("13800000001", "secret1");
        AddHeadLineActivity a = openFromDetail();
        type(a, R.id.et_name, "春天的声音");
        type(a, R.id.et_phone, "13800000001");
        // Three pictures give three cells. Deleting the middle one (position 1) must leave two,
        // the count the stored work's pics list must have.
        pick(a, R.id.tv_chose_pic, png("a"), png("b"), png("c"));
        waitFor(() -> grid(a).getAdapter().getItemCount() == 3);
        grid(a).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_del).performClick();
        assertEquals(2, grid(a).getAdapter().getItemCount());
        pick(a, R.id.tv_chose_voice, file("voice.mp3", "ID3 a short song".getBytes("UTF-8")));
        // The voice label shows a /files/ address only after the upload has answered.
        waitFor(() -> text(a, R.id.tv_voice).contains("/files/"));
        type(a, R.id.et_title, "一段简介");

        RichEditor editor = a.findViewById(R.id.richeditor);
        // Robolectric loads no page, so the editor's page-finished callback is called by hand.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        importText(a, "  <p>导入的正文</p> ");
        // Surrounding spaces of the imported text are dropped: "  <p>导入的正文</p> " becomes
        // "<p>导入的正文</p>".
        assertEquals("<p>导入的正文</p>", editor.getHtml());
        ScriptLog.scripts.clear();
        int[] buttons = {R.id.button_bold, R.id.button_underline, R.id.button_list_ul, R.id.button_list_ol,
                R.id.button_rich_undo, R.id.button_rich_do};
        for (int b : buttons) a.findViewById(b).performClick();
        // Buttons and command names pair up by position, e.g. button_bold with setBold. Only the
        // presence of each script is checked, not its order.
        for (String cmd : new String[]{"setBold", "setUnderline", "setBullets", "setNumbers", "undo", "redo"}) {
            assertTrue(cmd, ScriptLog.scripts.contains("javascript:RE." + cmd + "();"));
        }
        pick(a, R.id.button_image, png("inline"));
        waitFor(() -> String.valueOf(ScriptLog.scripts).contains("<img src=\"http"));
        String url = server.base() + "/files/";
        // The inline picture is uploaded first, then inserted as an img whose src is the server's
        // /files/ address with a digits-only name (e.g. base/files/17.png), alt dachshund and full
        // width.
        assertTrue(String.valueOf(ScriptLog.scripts).matches(".*javascript:RE\\.insertHTML\\('<img src=\"" + url
                + "\\d+\\.png\" alt=\"dachshund\" width=\"100%\"><br>'\\);.*"));

        a.findViewById(R.id.tv_sign_up).performClick();
        waitFor(a::isFinishing);
        assertEquals("头条上传成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> work = null;
        // Finds the new work by name among all stored works. If none matches, work stays null and
        // the next assertion throws.
        for (Map<String, Object> w : server.store.works.values()) if ("春天的声音".equals(w.get("name"))) work = w;
        assertEquals(me, work.get("user_id"));
        // The sid must equal the one in the parameter of the detail screen the form was joined
        // from.
        assertEquals(detail.getParameter().getString("sid"), work.get("sid"));
        assertEquals(2, ((List<?>) work.get("pics")).size());
        assertEquals("<p>导入的正文</p>", work.get("detail"));
        assertTrue(String.valueOf(work.get("sound")).endsWith(".mp3"));

        // A fresh MainActivity must show the new work on its banner and as the first entry of My
        // works.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "春天的声音".equals(text(main, R.id.tv_banner)));
        RecyclerView mine = myWorks(main).findViewById(R.id.recyclerview);
        assertEquals("春天的声音", ((JsonMap) ((BaseQuickAdapter<?, ?>) mine.getAdapter()).getData().get(0)).getString("name"));
    }


    @Test
    public void eachMissingFieldStopsSignUpInTheScreensOrderAndARefusalKeepsTheForm() throws Exception {
        logIn("13800000002", "secret2");
        AddHeadLineActivity a = openFromDetail();
        // Store size before any attempt, compared at the end to show a refused upload adds
        // nothing.
        int works = server.store.works.size();
        // messages[i] is the toast expected while field i is the first one still empty; fills[i]
        // then fills it. For example, the first click toasts 请填写名称 and the name is typed, and the
        // second toasts 请填写手机号. The sixth toasts 请填写作品内容 before the content is imported.
        String[] messages = {"请填写名称", "请填写手机号", "请上传图片", "请上传音频", "请填写作品简介", "请填写作品内容"};
        Fill[] fills = {
                () -> type(a, R.id.et_name, "名称"),
                () -> type(a, R.id.et_phone, "13800000002"),
                () -> {
                    pick(a, R.id.tv_chose_pic, png("p"));
                    waitFor(() -> grid(a).getAdapter().getItemCount() == 1);
                },
                () -> {
                    pick(a, R.id.tv_chose_voice, file("v.wav", "RIFF audio".getBytes("UTF-8")));
                    waitFor(() -> !text(a, R.id.tv_voice).isEmpty());
                },
                () -> type(a, R.id.et_title, "简介"),
                () -> importText(a, "正文")};
        for (int i = 0; i < messages.length; i++) {
            a.findViewById(R.id.tv_sign_up).performClick();
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            fills[i].run();
        }
        // With every field filled, an unusable token makes the upload fail. The form must stay
        // open with the failure toast, and the store must keep its size.
        HeadlinesApp.Settings("login").set("token", "expired");
        a.findViewById(R.id.tv_sign_up).performClick();
        waitFor(() -> "头条上传失败请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(works, server.store.works.size());
    }

    @Test
    public void editFromMyWorksOpensFilledInAndUpdatesTheSameWork() throws Exception {
        String me = logIn("13800000003", "secret3");
        // Puts a work owned by this user straight into the server store under id 901, with
        // relative /files/ paths for pictures and sound. createtime is in seconds.
        Map<String, Object> w = new LinkedHashMap<>();
        String[] fields = {"id", "901", "sid", "2", "user_id", me, "name", "旧名称", "phone", "13800000003",
                "describe", "旧简介", "describe2", "旧单位", "lianjie", "http://link.example/a",
                "detail", "<p>旧的正文</p>", "sound", "/files/old.mp3"};
        for (int i = 0; i < fields.length; i += 2) w.put(fields[i], fields[i + 1]);
        w.put("pics", new ArrayList<>(Arrays.asList("/files/p1.png", "/files/p3.png")));
        w.put("createtime", System.currentTimeMillis() / 1000);
        server.store.works.put("901", w);
        int works = server.store.works.size();

        MineActivity mine = myWorks(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        // It is the only work in the list, so position 0 is work 901, and its edit button opens
        // the form.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_edit).performClick();
        AddHeadLineActivity a = next(mine, AddHeadLineActivity.class);
        int[] ids = {R.id.et_name, R.id.et_phone, R.id.et_title, R.id.et_company, R.id.et_link, R.id.tv_voice};
        // The sound is shown with server.base() put in front of its stored path. Company and link
        // show describe2 and lianjie.
        String[] shown = {"旧名称", "13800000003", "旧简介", "旧单位", "http://link.example/a", server.base() + "/files/old.mp3"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(a, ids[i]));
        assertEquals(2, grid(a).getAdapter().getItemCount());
        assertEquals("<p>旧的正文</p>", ((RichEditor) a.findViewById(R.id.richeditor)).getHtml());

        type(a, R.id.et_name, "新名称");
        // Deleting picture 0 (p1.png) must leave only p3.png.
        grid(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_del).performClick();
        a.findViewById(R.id.tv_sign_up).performClick();
        waitFor(a::isFinishing);
        assertEquals("头条上传成功", ShadowToast.getTextOfLatestToast());
        // w is the very map held in the store, so its fields show the update in place; an
        // unchanged store size shows no new work was added.
        assertEquals(works, server.store.works.size());
        assertEquals("新名称", w.get("name"));
        assertEquals(Arrays.asList("/files/p3.png"), w.get("pics"));
        assertEquals("<p>旧的正文</p>", w.get("detail"));
        // endsWith accepts the sound saved either as the relative path or with the server base in
        // front.
        assertTrue(String.valueOf(w.get("sound")).endsWith("/files/old.mp3"));
        assertEquals("旧单位", w.get("describe2"));
    }

    @Test
    public void editorButtonsShowTheEditorsStateAndEmptyImportIsRefused() {
        logIn("13800000004", "secret4");
        AddHeadLineActivity a = openFromDetail();
        RichEditor editor = a.findViewById(R.id.richeditor);
        WebViewClient page = shadowOf(editor).getWebViewClient();
        // Feeds the editor state URLs as its page would send them. Each listed state (here BOLD
        // and UNORDEREDLIST) must give its button the icon whose name ends in _, and the others
        // the plain icon.
        page.shouldOverrideUrlLoading(editor, "re-state://BOLD,UNORDEREDLIST");
        assertButtons(a, R.mipmap.bold_, R.mipmap.underline, R.mipmap.list_ul_, R.mipmap.list_ol);
        page.shouldOverrideUrlLoading(editor, "re-state://UNDERLINE,ORDEREDLIST");
        assertButtons(a, R.mipmap.bold, R.mipmap.underline_, R.mipmap.list_ul, R.mipmap.list_ol_);
        // A whitespace-only import is refused: a toast, the popup stays open, and getHtml stays
        // null because no content was ever set.
        importText(a, "   ");
        assertEquals("请填写要引入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(popup().isShowing());
        assertNull(editor.getHtml());
    }

    @Test
    public void picturesStopAtFive() throws Exception {
        logIn("13800000005", "secret5");
        AddHeadLineActivity a = openFromDetail();
        pick(a, R.id.tv_chose_pic, png("1"), png("2"), png("3"), png("4"));
        waitFor(() -> grid(a).getAdapter().getItemCount() == 4);
        // Four held plus three picked would make seven, but the grid must stop at five.
        pick(a, R.id.tv_chose_pic, png("5"), png("6"), png("7"));
        waitFor(() -> grid(a).getAdapter().getItemCount() == 5);
        // Once the grid is full, tapping the picture button only toasts. No new chooser opens, so
        // the latest popup is still the one from the last pick.
        PopupWindow chooser = popup();
        a.findViewById(R.id.tv_chose_pic).performClick();
        assertEquals("图片已经选择满了", ShadowToast.getTextOfLatestToast());
        assertSame(chooser, popup());
    }

    @Test
    public void cameraAsksForItsPermissionFirst() throws Exception {
        logIn("13800000006", "secret6");
        AddHeadLineActivity a = openFromDetail();
        a.findViewById(R.id.tv_chose_pic).performClick();
        popup().getContentView().findViewById(R.id.photo_camera).performClick();
        // Without CAMERA granted, the camera item requests it. Robolectric records this both as
        // the last requested permission and as a started REQUEST_PERMISSIONS activity.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.tv_chose_pic).performClick();
        popup().getContentView().findViewById(R.id.photo_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent names an output Uri. The test registers the PNG's bytes under that
        // Uri on the shadow content resolver, then reports RESULT_OK with no data, as camera apps
        // do when EXTRA_OUTPUT is given.
        Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(a.getContentResolver()).registerInputStream(photo, a.getContentResolver().openInputStream(png("shot")));
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitFor(() -> grid(a).getAdapter().getItemCount() == 1);
    }

    /** Backing out of a picker or choosing a file that cannot be read leaves no loading dialog over the form. */
    @Test
    public void aCancelledPickerOrAnUnreadableFileLeavesTheFormUsable() throws Exception {
        logIn("13800000007", "secret7");
        AddHeadLineActivity a = openFromDetail();
        // Each of the three picker buttons is tried with a cancelled album pick, and none may
        // leave a loading dialog showing.
        for (int button : new int[]{R.id.button_image, R.id.tv_chose_pic, R.id.tv_chose_voice}) {
            a.findViewById(button).performClick();
            popup().getContentView().findViewById(R.id.photo_album).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
        // gone.mp3 is never written, so reading it fails. The loading dialog must close, the toast
        // reads 插入图片失败请重试 for audio too, and tv_voice stays empty.
        pick(a, R.id.tv_chose_voice, Uri.fromFile(new File(a.getCacheDir(), "gone.mp3")));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("插入图片失败请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.tv_voice));
    }

    /**
     * Like Runnable but allowed to throw, as png and file do.
     */
    interface Fill {
        void run() throws Exception;
    }

    /**
     * Compares each button's drawable by the resource id it was created from, in the order bold,
     * underline, bullet list, numbered list.
     */
    static void assertButtons(Activity a, int bold, int underline, int ul, int ol) {
        int[] ids = {R.id.button_bold, R.id.button_underline, R.id.button_list_ul, R.id.button_list_ol};
        int[] want = {bold, underline, ul, ol};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(want[i], shadowOf(((ImageView) a.findViewById(ids[i])).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Opens the import popup from button_import, types the text into its field and submits it.
     */
    static void importText(Activity a, String text) {
        a.findViewById(R.id.button_import).performClick();
        View popup = popup().getContentView();
        ((EditText) popup.findViewById(R.id.et_info)).setText(text);
        popup.findViewById(R.id.tv_submit).performClick();
    }


    // ---- the app's own way to the form, and the user's answers to the system picker

    private static HeadInfoActivity detail;

    /** MainActivity's headline banner → HeadInfoActivity (kept in detail), shown with its read points → 参与. */
    private static AddHeadLineActivity openFromDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner has no click listener at first, so the test waits for one before tapping.
        waitFor(() -> main.findViewById(R.id.iv_banner).hasOnClickListeners());
        main.findViewById(R.id.iv_banner).performClick();
        detail = next(main, HeadInfoActivity.class);
        // Waiting for the points popup ensures the detail screen's own loading has run before
        // tv_join is tapped.
        waitFor(() -> popup() instanceof IntegralPopuwindows);
        detail.findViewById(R.id.tv_join).performClick();
        return next(detail, AddHeadLineActivity.class);
    }

    /** MainActivity's 我的 tab → 我的作品, once its list is in. */
    private static MineActivity myWorks(MainActivity main) {
        main.findViewById(R.id.tv_mine).performClick();
        // Runs the tab switch so ll_work on the 我的 page can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_work).performClick();
        MineActivity mine = next(main, MineActivity.class);
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        // Waits until the list holds at least one work, so callers can use position 0 at once.
        waitFor(() -> !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
        return mine;
    }


    /** Taps the chooser, 从相册选择, and answers the system picker with these files. */
    static void pick(Activity a, int button, Uri... files) {
        a.findViewById(button).performClick();
        popup().getContentView().findViewById(R.id.photo_album).performClick();
        // A single file comes back only as the intent's data. Several also come as ClipData that
        // repeats the first, the way multi-select pickers return them: three PNGs a, b, c give
        // data a and clip a, b, c.
        Intent data = new Intent().setData(files[0]);
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri("", files[0]);
            for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(files[i]));
            data.setClipData(clip);
        }
        // Answers the latest activity started for result, which is the picker opened by
        // photo_album.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    static Uri png(String name) throws Exception {
        // A real 8×8 PNG of one colour, so the app has an image it can decode.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff308bfe);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return file(name + ".png", out.toByteArray());
    }

    static Uri file(String name, byte[] bytes) throws Exception {
        // Files go into the app's cache directory, so a later file with the same name overwrites
        // the earlier one.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream o = new FileOutputStream(f)) {
            o.write(bytes);
        }
        return Uri.fromFile(f);
    }

    static RecyclerView grid(Activity a) {
        // The id is recyclerView, the form's picture grid, not the recyclerview used by the My
        // works list.
        return a.findViewById(R.id.recyclerView);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

}

