/*
 * Walks the withdrawal screen opened from the 我的 tab's balance: choose Alipay or bank card, fill
 * the form, submit, and read the toast. Tests call open(), then fill(), then submit(). fill()
 * picks the Alipay or bank field set from how many values it gets. submit() reads the toast right
 * away for checks made on the screen, or waits for the server's answer. Balances live in the
 * user's credit3 in hundredths, so the tests check the server record directly.
 */
package cn.dornedex.btwbc.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.dornedex.btwbc.R;
import cn.dornedex.btwbc.ui.activity.WithdrawalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 5: withdraw the balance (WithdrawalActivity from the 我的 tab's balance). */
public class WithdrawalTest extends MineTest {
    static final int ALIPAY = 0, BANK = 1;

    static WithdrawalActivity open(int kind) {
        View tab = mineTab();
        // A dot means the balance has been loaded and formatted, as in 12.50.
        waitFor(() -> text(tab, R.id.tv_money).contains("."));
        tab.findViewById(R.id.rl_withdrawal).performClick();
        WithdrawalActivity a = next(WithdrawalActivity.class);
        // A negative kind leaves the type unchosen, for the missing-type message.
        if (kind >= 0) pick(a, R.id.ll_chose_type, kind);
        return a;
    }

    /** Fills money and name, then the chosen form's fields in screen order. */
    static void fill(WithdrawalActivity a, String money, String... fields) {
        type(a, R.id.et_money, money);
        type(a, R.id.et_name, "张三");
        // Two values fill the Alipay account and its repeat. Any other count is taken as bank
        // name, card and repeat, so it must be exactly three.
        int[] ids = fields.length == 2 ? new int[]{R.id.et_alipay, R.id.et_alipay1} : new int[]{R.id.et_bankname, R.id.et_bankcard, R.id.et_bankcard2};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], fields[i]);
    }

    /** The toast a submit shows (after the server's answer when sent). */
    static String submit(WithdrawalActivity a, boolean sent) {
        // Clears the last toast, so a null result means the submit showed none and an old toast
        // cannot satisfy the wait below.
        ShadowToast.reset();
        a.findViewById(R.id.tv_submit).performClick();
        if (sent) waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void alipayAndBankCardWithdrawalsLowerTheBalanceAndTooMuchIsRefused() {
        Map<String, Object> u = server.store.users.get(logIn("13800000051", "secret1"));
        // 10000 hundredths is the 100.00 the screen shows. Withdrawing 30 leaves 7000 and 50.00
        // then leaves 2000, so the third request for 30 exceeds the 20.00 left.
        u.put("credit3", 10000L);
        WithdrawalActivity a = open(ALIPAY);
        assertEquals("当前可提现金额：¥ 100.00", text(a, R.id.tv_balance));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_alipay).getVisibility());
        // The all-balance button copies the full amount into et_money; fill() then overwrites it
        // with 30.
        a.findViewById(R.id.tv_balance_all).performClick();
        assertEquals("100.00", text(a, R.id.et_money));
        fill(a, "30", "zs@example.com", "zs@example.com");
        assertEquals("提现成功", submit(a, true));
        assertTrue(a.isFinishing());
        assertEquals(7000L, u.get("credit3"));

        WithdrawalActivity b = open(BANK);
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_bankname).getVisibility());
        fill(b, "50.00", "招商银行", "6225880000000000", "6225880000000000");
        assertEquals("提现成功", submit(b, true));
        assertEquals(2000L, u.get("credit3"));

        WithdrawalActivity c = open(ALIPAY);
        fill(c, "30", "zs@example.com", "zs@example.com");
        assertEquals("可提现金额不足，当前可提现20.00元", submit(c, true));
        assertFalse(c.isFinishing());
        assertEquals(2000L, u.get("credit3"));
    }

    @Test
    public void eachFormChecksItsFieldsInOrderBeforeSending() {
        logIn("13800000052", "secret1");
        WithdrawalActivity a = open(-1);
        assertEquals("请选择提现方式", submit(a, false));
        pick(a, R.id.ll_chose_type, ALIPAY);
        checkInOrder(a, new String[]{"请输入金额", "请输入姓名", "请输入支付宝账号", "请重复输入支付宝账号"},
                R.id.et_money, R.id.et_name, R.id.et_alipay, R.id.et_alipay1);
        pick(a, R.id.ll_chose_type, BANK);
        // The money and name from the Alipay round are reset: an empty amount, and a name of one
        // space that must count as empty, since the name message is expected second.
        type(a, R.id.et_money, "");
        type(a, R.id.et_name, " ");
        checkInOrder(a, new String[]{"请输入金额", "请输入姓名", "请输入银行名称", "请输入银行卡号", "请重复输入银行卡号"},
                R.id.et_money, R.id.et_name, R.id.et_bankname, R.id.et_bankcard, R.id.et_bankcard2);
        // Every submit above was stopped on the screen, so the server recorded no withdrawal.
        assertTrue(server.store.withdrawals.isEmpty());
    }

    /** Each submit stops at the first empty field with its message; then that field is filled. */
    static void checkInOrder(WithdrawalActivity a, String[] messages, int... fields) {
        // Message i is expected while fields 0 to i-1 hold x and field i is empty; putting x in
        // field i moves the next submit on to the following field.
        for (int i = 0; i < fields.length; i++) {
            assertEquals(messages[i], submit(a, false));
            type(a, fields[i], "x");
        }
    }

    @Test
    public void serverRefusesMismatchedRepeatAndTooSmallAmounts() {
        Map<String, Object> u = server.store.users.get(logIn("13800000053", "secret1"));
        u.put("credit3", 10000L);
        WithdrawalActivity a = open(BANK);
        // The repeated card number differs in its last digit; the server refuses it, not the
        // screen.
        fill(a, "20", "建设银行", "6217000000000001", "6217000000000002");
        assertEquals("两次输入的银行卡号不一致", submit(a, true));
        fill(a, "9.99", "建设银行", "6217000000000001", "6217000000000001");
        assertEquals("单笔提现金额最小为10.00元", submit(a, true));
        assertEquals(10000L, u.get("credit3"));
    }
}
