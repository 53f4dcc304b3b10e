/*
 * Checks the friends features through MainActivity's tabs: the empty picture, adding a friend by
 * phone, list rows, opening chats from the friends tab, the friends list screen and the chat tab,
 * and how avatars are shown. Chat accounts are the server user id prefixed with "tpxt_", which is
 * how friendOf builds them and what t5 checks. Friends added in earlier tests may still be
 * present, so t4 compares friend counts before and after rather than expecting zero. Each test
 * logs in with its own phone number and gets a fresh main screen through tab().
 */
package cn.dornedex.btwbc.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.AddFriendsActivity;
import cn.dornedex.btwbc.ui.activity.FriendsActivity;
import cn.dornedex.btwbc.ui.activity.MainActivity;
import cn.dornedex.btwbc.ui.fragment.ChatFragment;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.constant.VerifyType;
import com.netease.nimlib.sdk.friend.model.AddFriendData;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The IM stand-in keeps one friend list per process, so the empty-list test runs first (t0). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendsTest extends ServerTest {
    /**
     * The latest main screen, set by tab(); it is kept as a controller so t1 can pause, stop and
     * restart the same instance.
     */
    private ActivityController<MainActivity> main;

    /** MainActivity with the tab (0..4) selected; returns that tab's view. */
    private View tab(int index) {
        // Each call builds a new MainActivity and replaces main, so views taken from an earlier
        // call belong to the older instance.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        int[] ids = {R.id.tv_headline, R.id.tv_find, R.id.tv_chat, R.id.tv_friends, R.id.tv_mine};
        main.get().findViewById(ids[index]).performClick();
        // Tab fragments are found by the tag "tab" plus the index, e.g. "tab3" for friends.
        return main.get().getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
    }


    /** The row showing that name in a friend list. */
    private static View row(View root, String name) {
        RecyclerView list = root.findViewById(R.id.recyclerview);
        // A RecyclerView only creates child rows when it is laid out, so it is measured and laid
        // out in a 1000 by 5000 box; only rows that fit in that height are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    private static AddFriendsActivity addPhone(AddFriendsActivity add, String phone) {
        ((EditText) add.findViewById(R.id.et_phone)).setText(phone);
        add.findViewById(R.id.rl_add).performClick();
        // The add request shows a dialog while it runs, so its closing marks the point where the
        // server's answer has been handled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return add;
    }

    /**
     * Adds the friend directly through FriendService with DIRECT_ADD, bypassing the app's add
     * screen; the returned account is the name that the list rows show.
     */
    private static String friendOf(String userId) {
        String account = "tpxt_" + userId;
        NIMClient.getService(FriendService.class).addFriend(new AddFriendData(account, VerifyType.DIRECT_ADD, ""));
        return account;
    }

    @Test
    public void t0_noFriendsShowsEmptyPicture() {
        logIn("13700000001", "123456");
        View friends = tab(3);
        assertEquals(View.VISIBLE, friends.findViewById(R.id.iv_nothing).getVisibility());
        assertEquals(View.GONE, friends.findViewById(R.id.recyclerview).getVisibility());
        main.get().findViewById(R.id.tv_chat).performClick();
        // The ll_test entry on the chat tab opens the friends list screen.
        main.get().getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(R.id.ll_test).performClick();
        FriendsActivity list = next(main.get(), FriendsActivity.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_nothing).getVisibility());
    }

    @Test
    public void t1_addFriendFromFriendsTab() {
        logIn("13700000011", "123456");
        String other = server.store.addUser("13700000012", "123456");
        View friends = tab(3);
        friends.findViewById(R.id.rl_add).performClick();
        AddFriendsActivity add = next(main.get(), AddFriendsActivity.class);
        // Main is paused and stopped while the add screen is in front and is restarted and resumed
        // afterwards, so returning to it runs through the same lifecycle as on a device.
        main.pause().stop();
        addPhone(add, "13700000012");
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new friend's chat account is "tpxt_" plus the id the server gave the other user.
        assertTrue(NIMClient.getService(FriendService.class).getFriendAccounts().contains("tpxt_" + other));
        add.findViewById(R.id.iv_back).performClick();
        assertTrue(add.isFinishing());
        main.restart().resume();
        // After the friend is added, the friends tab shows the list in place of the empty picture.
        assertEquals(View.GONE, friends.findViewById(R.id.iv_nothing).getVisibility());
        assertEquals(View.VISIBLE, friends.findViewById(R.id.recyclerview).getVisibility());
        row(friends, "tpxt_" + other);
    }

    @Test
    public void t2_friendListsOpenChat() {
        logIn("13700000021", "123456");
        String account = friendOf(server.store.addUser("13700000022", "123456"));
        View friends = tab(3);
        View row = row(friends, account);
        // The stand-in hands over no avatar: the placeholder shows.
        RoundedDrawable portrait = (RoundedDrawable) row.findViewById(R.id.riv_portrait).getBackground();
        // Compares the pixels of the shown bitmap with the decoded placeholder resource, because
        // the two bitmaps are separate objects.
        assertTrue(portrait.getSourceBitmap().sameAs(BitmapFactory.decodeResource(main.get().getResources(), R.mipmap.img_mine_head)));
        row.performClick();
        P2PMessageActivity chat = next(main.get(), P2PMessageActivity.class);
        // A chat opened from a row is titled with the friend's account.
        assertEquals(account, chat.getTitle().toString());

        tab(2).findViewById(R.id.ll_test).performClick();
        FriendsActivity list = next(main.get(), FriendsActivity.class);
        // FriendsActivity is not a tab fragment, so its rows are searched from the activity's
        // content view.
        row(list.findViewById(android.R.id.content), account).performClick();
        assertEquals(account, next(list, P2PMessageActivity.class).getTitle().toString());
    }

    @Test
    public void t3_chatTabShowsRecentContactsAndOpensFriends() {
        logIn("13700000031", "123456");
        View chat = tab(2);
        assertEquals("聊天", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        ViewPager pager = chat.findViewById(R.id.viewpager);
        // The pager only creates its pages after measure and layout; page 0 then shows the text
        // used when there are no recent contacts.
        pager.measure(0, 0);
        pager.layout(0, 0, 1000, 1000);
        assertEquals("暂无最近联系人", ((TextView) pager.getChildAt(0)).getText().toString());
        chat.findViewById(R.id.ll_test).performClick();
        next(main.get(), FriendsActivity.class);
    }

    @Test
    public void t4_unknownPhoneIsRefused() {
        logIn("13700000041", "123456");
        int friends = NIMClient.getService(FriendService.class).getFriendAccounts().size();
        tab(3).findViewById(R.id.rl_add).performClick();
        AddFriendsActivity add = addPhone(next(main.get(), AddFriendsActivity.class), "13700000049");
        assertEquals("此手机号并未注册，请确认后重新输入", ShadowToast.getTextOfLatestToast());
        // After the refusal the phone field holds focus for a new entry, and the friend count is
        // unchanged.
        assertTrue(add.findViewById(R.id.et_phone).isFocused());
        assertEquals(friends, NIMClient.getService(FriendService.class).getFriendAccounts().size());
    }

    @Test
    public void t5_ownChatAccountIsTpxtUserId() {
        String me = logIn("13700000051", "123456");
        tab(2);
        ((ChatFragment) main.get().getSupportFragmentManager().findFragmentByTag("tab2")).getChat();
        assertEquals("tpxt_" + me, next(main.get(), P2PMessageActivity.class).getTitle().toString());
    }

    @Test
    public void t6_aFriendWhoDropsTheAvatarNoLongerShowsIt() {
        logIn("13700000061", "123456");
        String account = friendOf(server.store.addUser("13700000062", "123456"));
        // UserService's infos map is read by reflection and filled by hand, so the avatar address
        // the row loads points at the test server.
        Map<String, NimUserInfo> infos = ReflectionHelpers.getField(NIMClient.getService(UserService.class), "infos");
        infos.put(account, new NimUserInfo(account, account, server.base() + "/files/p1.png"));
        View friends = tab(3);
        ImageView portrait = row(friends, account).findViewById(R.id.riv_portrait);
        Bitmap head = BitmapFactory.decodeResource(main.get().getResources(), R.mipmap.img_mine_head);
        // Waits until the loaded picture has replaced the placeholder bitmap.
        waitFor(() -> portrait.getDrawable() != null && !((RoundedDrawable) portrait.getDrawable()).getSourceBitmap().sameAs(head));
        // The avatar address is emptied, then leaving the friends tab and coming back makes the
        // list show its rows again.
        infos.put(account, new NimUserInfo(account, account, ""));
        main.get().findViewById(R.id.tv_headline).performClick();
        main.get().findViewById(R.id.tv_friends).performClick();
        ImageView again = row(friends, account).findViewById(R.id.riv_portrait);
        // Either no picture or the placeholder passes; the old avatar must not remain.
        assertTrue(again.getDrawable() == null || ((RoundedDrawable) again.getDrawable()).getSourceBitmap().sameAs(head));
    }
}
