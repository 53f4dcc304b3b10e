package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.EditUserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

/** Job 2: edit the profile from 我的. */
public class EditUserInfoTest extends ServerTest {

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Picks option index on the sex picker the row opens and confirms it. */
    static void pickSex(Activity a, int index) {
        a.findViewById(R.id.ll_sex).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(index);
        picker.findViewById(R.id.tv_finish).performClick();
    }

    static File png() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static EditUserInfoActivity openFromMine() {
        Fragment mine = MineTabTest.mineTab();
        mine.getView().findViewById(R.id.riv_portrait).performClick();
        Intent next = shadowOf(mine.getActivity()).getNextStartedActivity();
        return Robolectric.buildActivity(EditUserInfoActivity.class, next).setup().get();
    }

    @Test
    public void editNameEmailSexAndAvatarFromAlbum() throws Exception {
        String uid = logIn("13800000011", "secret1");
        Map<String, Object> u = server.store.users.get(uid);
        u.put("nickname", "旧名");
        u.put("email", "old@example.com");
        EditUserInfoActivity a = openFromMine();
        EditText name = a.findViewById(R.id.et_name), email = a.findViewById(R.id.et_email);
        waitFor(() -> name.getText().toString().equals("旧名"));
        assertEquals("old@example.com", email.getText().toString());
        assertEquals("未设置", ((TextView) a.findViewById(R.id.tv_sex)).getText().toString());

        name.setText("新名字");
        email.setText("new@example.com");
        pickSex(a, 1);
        assertEquals("女", ((TextView) a.findViewById(R.id.tv_sex)).getText().toString());

        a.findViewById(R.id.rl_portrait).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photo_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));

        a.findViewById(R.id.tv_submit).performClick();
        waitFor(a::isFinishing);
        assertEquals("新名字", u.get("nickname"));
        assertEquals("new@example.com", u.get("email"));
        assertEquals("2", u.get("sex"));
        assertTrue(String.valueOf(u.get("avatar")).startsWith("/files/"));
        assertEquals(1, u.get("is_information"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("积分+10"));
    }

    @Test
    public void cameraPictureIsSavedAndInformationPointsComeOnce() throws Exception {
        String uid = logIn("13800000012", "secret1");
        Map<String, Object> u = server.store.users.get(uid);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditUserInfoActivity a = openFromMine();
        waitFor(() -> "未设置".equals(((TextView) a.findViewById(R.id.tv_sex)).getText().toString()));
        a.findViewById(R.id.rl_portrait).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(a.getContentResolver()).registerInputStream(out, new FileInputStream(png()));
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        a.findViewById(R.id.tv_submit).performClick();
        waitFor(a::isFinishing);
        assertTrue(String.valueOf(u.get("avatar")).startsWith("/files/"));
        assertEquals(10, u.get("credit1"));

        EditUserInfoActivity again = openFromMine();
        waitFor(() -> "未设置".equals(((TextView) again.findViewById(R.id.tv_sex)).getText().toString()));
        again.findViewById(R.id.tv_submit).performClick();
        waitFor(again::isFinishing);
        assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(10, u.get("credit1"));
        assertTrue(String.valueOf(u.get("avatar")).startsWith("/files/"));
    }
}
