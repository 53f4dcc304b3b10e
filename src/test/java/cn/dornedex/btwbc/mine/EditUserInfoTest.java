/*
 * Drives EditUserInfoActivity from the 我的 tab under Robolectric and checks the profile the server
 * store ends with. A picture is chosen through choose, which taps the portrait row, then the album
 * or camera item in the latest popup, and returns the request that was started; the test then
 * answers that request by hand with receiveResult. The asserts read the user map fetched from the
 * store before the submit, including credit1, which must reach 10 once and stay there.
 */
package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ui.activity.EditUserInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.Map;

/** Job 2: edit the profile from 我的. */
public class EditUserInfoTest extends MineTest {

    /**
     * Writes an 80 by 60 ARGB bitmap as PNG at quality 100 to avatar.png in the app cache dir,
     * overwriting any earlier file, and returns it for use as the picked picture.
     */
    static File png() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** 头像 → PopupPhoto's choice (album or camera); answers the request the picture selector sent. */
    static ShadowActivity.IntentForResult choose(Activity a, int choice) {
        // Tapping the portrait row opens the popup; getLatestPopupWindow then finds that popup so
        // its choice item can be tapped.
        a.findViewById(R.id.rl_portrait).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        // The caller answers the returned started-for-result intent through receiveResult.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void editNameEmailSexAndAvatarFromAlbum() throws Exception {
        String uid = logIn("13800000011", "secret1");
        // u is the store's own user map, so these edits are what the profile loads, and the
        // asserts after submit read the same map.
        Map<String, Object> u = server.store.users.get(uid);
        u.put("nickname", "旧名");
        u.put("email", "old@example.com");
        EditUserInfoActivity a = fromMine(R.id.riv_portrait, EditUserInfoActivity.class);
        // The name fills only once the profile answer arrives, so it is awaited before the other
        // fields are read.
        waitFor(() -> text(a, R.id.et_name).equals("旧名"));
        assertEquals("old@example.com", text(a, R.id.et_email));
        assertEquals("未设置", text(a, R.id.tv_sex));
        type(a, R.id.et_name, "新名字");
        type(a, R.id.et_email, "new@example.com");
        // Item 1 of the sex picker shows 女, which the store keeps as "2".
        pick(a, R.id.ll_sex, 1);
        assertEquals("女", text(a, R.id.tv_sex));

        ShadowActivity.IntentForResult album = choose(a, R.id.photo_album);
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // The album answer carries the PNG as a file Uri in the result data.
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        a.findViewById(R.id.tv_submit).performClick();
        // Submitting ends by finishing the activity, so waiting on isFinishing lets the store
        // checks see the saved profile.
        waitFor(a::isFinishing);
        assertEquals("新名字", u.get("nickname"));
        assertEquals("new@example.com", u.get("email"));
        assertEquals("2", u.get("sex"));
        // An avatar path under /files/ shows the picture was uploaded and its server path saved.
        assertTrue(String.valueOf(u.get("avatar")).startsWith("/files/"));
        assertEquals("资料完善成功，积分+10", ShadowToast.getTextOfLatestToast());
        assertEquals(10, u.get("credit1"));
    }

    @Test
    public void cameraPictureIsSavedAndInformationPointsComeOnce() throws Exception {
        String uid = logIn("13800000012", "secret1");
        Map<String, Object> u = server.store.users.get(uid);
        // The camera choice is made with CAMERA already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditUserInfoActivity a = fromMine(R.id.riv_portrait, EditUserInfoActivity.class);
        waitFor(() -> text(a, R.id.tv_sex).equals("未设置"));
        ShadowActivity.IntentForResult shot = choose(a, R.id.photo_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The capture intent names its own output Uri; the PNG is registered under it, and the
        // result carries no data since the picture is read from that Uri.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(a.getContentResolver()).registerInputStream(out, new FileInputStream(png()));
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        a.findViewById(R.id.tv_submit).performClick();
        waitFor(a::isFinishing);
        assertTrue(String.valueOf(u.get("avatar")).startsWith("/files/"));

        // A second edit from ll_data submits with no change and gets the plain success toast,
        // while credit1 stays 10, so the information award is given only once.
        EditUserInfoActivity again = fromMine(R.id.ll_data, EditUserInfoActivity.class);
        waitFor(() -> text(again, R.id.tv_sex).equals("未设置"));
        again.findViewById(R.id.tv_submit).performClick();
        waitFor(again::isFinishing);
        assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10, u.get("credit1"));
    }

    /** The avatar's host does not answer for 5 s: the profile still fills at once, the fetch waits off the main thread. */
    @Test
    public void slowAvatarHostDoesNotHoldTheProfile() throws Exception {
        // ServerSocket on port 0 takes a free port and never answers, so a fetch of the avatar
        // there hangs until the socket closes.
        Map<String, Object> u = server.store.users.get(logIn("13800000013", "secret1"));
        u.put("nickname", "慢头像");
        ServerSocket host = new ServerSocket(0);
        u.put("avatar", "http://127.0.0.1:" + host.getLocalPort() + "/a.png");
        EditUserInfoActivity a = fromMine(R.id.ll_data, EditUserInfoActivity.class);
        CountDownLatch closed = new CountDownLatch(1);
        // After 5 s the thread counts the latch down and then closes the host, so a count still at
        // 1 means the check ran before that.
        new Thread(() -> {
            try {
                Thread.sleep(5000);
                closed.countDown();
                host.close();
            } catch (Exception ignored) {
            }
        }).start();
        waitFor(() -> text(a, R.id.et_name).equals("慢头像"));
        // The name filled while the latch stood at 1, within 5 s, so the profile did not wait for
        // the avatar.
        assertEquals(1, closed.getCount());
        // Closing here ends the hanging fetch at once; the thread's later close of an already
        // closed socket has no effect.
        host.close();
    }
}
