package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ServerTest;
import cn.dornedex.btwbc.ui.activity.WithdrawalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 5: withdraw the balance (WithdrawalActivity from the 我的 tab's balance). */
public class WithdrawalTest extends ServerTest {

    static WithdrawalActivity open() {
        Fragment mine = MineTabTest.mineTab();
        TextView money = mine.getView().findViewById(R.id.tv_money);
        waitFor(() -> money.getText().toString().contains("."));
        mine.getView().findViewById(R.id.rl_withdrawal).performClick();
        return MineListsTest.open(mine.getActivity(), WithdrawalActivity.class);
    }

    /** Chooses 支付宝 (0) or 银行卡 (1) on the type picker. */
    static void choose(WithdrawalActivity a, int index) {
        a.findViewById(R.id.ll_chose_type).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        EditUserInfoTest.find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(index);
        picker.findViewById(R.id.tv_finish).performClick();
    }

    static void type(WithdrawalActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Submits and answers the toast (waiting for the server's answer when the form was sent). */
    static String submit(WithdrawalActivity a, boolean sent) {
        ShadowToast.reset();
        a.findViewById(R.id.tv_submit).performClick();
        if (sent) waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void alipayAndBankCardWithdrawalsLowerTheBalanceAndTooMuchIsRefused() {
        String uid = logIn("13800000051", "secret1");
        Map<String, Object> u = server.store.users.get(uid);
        u.put("credit3", 10000L);
        WithdrawalActivity a = open();
        assertEquals("当前可提现金额：¥ 100.00", ((TextView) a.findViewById(R.id.tv_balance)).getText().toString());
        choose(a, 0);
        assertEquals("支付宝", ((TextView) a.findViewById(R.id.tv_chose_type)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_alipay).getVisibility());
        a.findViewById(R.id.tv_balance_all).performClick();
        assertEquals("100.00", ((EditText) a.findViewById(R.id.et_money)).getText().toString());
        type(a, R.id.et_money, "30");
        type(a, R.id.et_name, "张三");
        type(a, R.id.et_alipay, "zs@example.com");
        type(a, R.id.et_alipay1, "zs@example.com");
        assertEquals("提现成功", submit(a, true));
        assertTrue(a.isFinishing());
        assertEquals(7000L, u.get("credit3"));

        WithdrawalActivity b = open();
        choose(b, 1);
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_bankname).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.ll_alipay).getVisibility());
        type(b, R.id.et_money, "50.00");
        type(b, R.id.et_name, "张三");
        type(b, R.id.et_bankname, "招商银行");
        type(b, R.id.et_bankcard, "6225880000000000");
        type(b, R.id.et_bankcard2, "6225880000000000");
        assertEquals("提现成功", submit(b, true));
        assertEquals(2000L, u.get("credit3"));
        assertEquals(2, server.store.withdrawals.size());

        WithdrawalActivity c = open();
        choose(c, 0);
        type(c, R.id.et_money, "30");
        type(c, R.id.et_name, "张三");
        type(c, R.id.et_alipay, "zs@example.com");
        type(c, R.id.et_alipay1, "zs@example.com");
        assertEquals("可提现金额不足，当前可提现20.00元", submit(c, true));
        assertFalse(c.isFinishing());
        assertEquals(2000L, u.get("credit3"));
    }

    /** Each submit stops at the first empty field with its message; then that field is filled. */
    static void checkInOrder(WithdrawalActivity a, String[] messages, int... fields) {
        for (int i = 0; i < fields.length; i++) {
            assertEquals(messages[i], submit(a, false));
            type(a, fields[i], "x");
        }
    }

    @Test
    public void eachFormChecksItsFieldsInOrderBeforeSending() {
        logIn("13800000052", "secret1");
        WithdrawalActivity a = open();
        assertEquals("请选择提现方式", submit(a, false));
        choose(a, 0);
        checkInOrder(a, new String[]{"请输入金额", "请输入姓名", "请输入支付宝账号", "请重复输入支付宝账号"},
                R.id.et_money, R.id.et_name, R.id.et_alipay, R.id.et_alipay1);
        choose(a, 1);
        type(a, R.id.et_money, "");
        type(a, R.id.et_name, " ");
        checkInOrder(a, new String[]{"请输入金额", "请输入姓名", "请输入银行名称", "请输入银行卡号", "请重复输入银行卡号"},
                R.id.et_money, R.id.et_name, R.id.et_bankname, R.id.et_bankcard, R.id.et_bankcard2);
        assertTrue(server.store.withdrawals.isEmpty());
    }

    @Test
    public void serverRefusesMismatchedRepeatAndTooSmallAmounts() {
        String uid = logIn("13800000053", "secret1");
        server.store.users.get(uid).put("credit3", 10000L);
        WithdrawalActivity a = open();
        choose(a, 1);
        type(a, R.id.et_money, "20");
        type(a, R.id.et_name, "李四");
        type(a, R.id.et_bankname, "建设银行");
        type(a, R.id.et_bankcard, "6217000000000001");
        type(a, R.id.et_bankcard2, "6217000000000002");
        assertEquals("两次输入的银行卡号不一致", submit(a, true));
        type(a, R.id.et_bankcard2, "6217000000000001");
        type(a, R.id.et_money, "9.99");
        assertEquals("单笔提现金额最小为10.00元", submit(a, true));
        assertEquals(10000L, server.store.users.get(uid).get("credit3"));
    }
}
