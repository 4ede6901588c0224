/*
 * Exercises the wallet screens under Robolectric against the test server. In the first test, a
 * user with 150 system money and 8 gold beans pays a 100 deposit through the app's ApiClient. The
 * test then walks the account screen's wealth tab, the withdrawal screen, the spending and refund
 * record lists and the deposit tab, checking both the labels and the Store.User balance. The
 * second test feeds the withdrawal screen an empty amount, one above the balance and one below the
 * minimum. Screens fill from server answers, so checks that follow one poll with waitFor.
 */
package com.albetec.travel.wallet;

import static com.albetec.travel.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.MyAccountActivity;
import com.albetec.travel.activity.PutForwardActivity;
import com.albetec.travel.activity.RecordActivity;
import com.albetec.travel.activity.RecordDetailsActivity;
import com.albetec.travel.fragment.MyAccountDepositFragment;
import com.albetec.travel.fragment.MyAccountWealthFragment;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.shop.Shop;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Job 24: the wallet - balances, withdrawal, records and their details, deposits and their refund. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        // Called before each test because every screen and the direct API call below use this
        // server.
        AppTestSupport.server();
    }

    private static MyAccountActivity myAccount() {
        // setup() runs create, start and resume, so the tab fragments are attached by the time tab
        // looks them up.
        return Robolectric.buildActivity(MyAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class)).setup().get();
    }

    private static View tab(MyAccountActivity account, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of the requested type. Without one, it
        // fails with an AssertionError naming the type.
        for (Fragment fragment : account.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void balancesWithdrawalRecordsAndDepositRefund() throws Exception {
        // The user starts with 150 system money and 8 gold beans.
        Store.User user = Shop.logInNewUser("钱包", 150, 8);
        // the deposit of a guide package, paid from the system money as PayDepositActivity pays it
        ResultJson deposit = ApiClient.getInstance(RuntimeEnvironment.getApplication()).requestObjectWithParam(
                "api/Deposit/InsertDeposit?systemPrice=100.0&otherPrice=0.0&otherPayType=0&otherOrderNum=", "", Long.class);
        // A non-200 code fails the test with the server's message as the assertion text.
        assertEquals(deposit.getMessage(), 200, deposit.getCode());

        MyAccountActivity account = myAccount();
        View wealth = tab(account, MyAccountWealthFragment.class);
        // 150 − 100 for the deposit leaves 50.00.
        assertTrue(AppTestSupport.waitFor(() -> "50.00".equals(text(wealth, R.id.tv_system_num)), 10_000));
        assertEquals("8.00", text(wealth, R.id.tv_bean_num));

        // withdraw 20
        wealth.findViewById(R.id.btn_get_cash).performClick();
        PutForwardActivity withdraw = AppTestSupport.next(account, PutForwardActivity.class);
        // contains tolerates any text the label puts around the 50 balance.
        assertTrue(AppTestSupport.waitFor(() -> text(withdraw.getWindow().getDecorView(), R.id.text_balance).contains("50.0"), 10_000));
        ((EditText) withdraw.findViewById(R.id.edit_money_number)).setText("20");
        withdraw.findViewById(R.id.btn_sure).performClick();
        assertTrue(AppTestSupport.waitFor(withdraw::isFinishing, 10_000));
        assertEquals("申请成功", AppTestSupport.toast());
        // 50 − 20 = 30 is taken from the system money at once.
        assertEquals(30, user.monney, 0.001);
        // The wealth tab refreshes to the new balance.
        assertTrue(AppTestSupport.waitFor(() -> "30.00".equals(text(wealth, R.id.tv_system_num)), 10_000));

        // spending records: the deposit, with its details
        wealth.findViewById(R.id.ll_cash_pay_record).performClick();
        RecordActivity spending = AppTestSupport.next(account, RecordActivity.class);
        RecyclerView rows = spending.findViewById(R.id.base_list);
        // the empty view alone is one row too: wait for the record's own
        assertTrue(AppTestSupport.waitFor(() -> rows.findViewById(R.id.btn_details) != null, 10_000));
        // Exactly one record is expected: the deposit.
        assertEquals(1, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        rows.findViewById(R.id.btn_details).performClick();
        RecordDetailsActivity details = AppTestSupport.next(spending, RecordDetailsActivity.class);
        // The details screen shows the deposit's 100 and its title.
        assertEquals("100.00", text(details.getWindow().getDecorView(), R.id.tv_cost));
        assertEquals("制作导游包押金", text(details.getWindow().getDecorView(), R.id.tv_record_title));

        // the deposit tab: refund it to the system money
        ((TabLayout) account.findViewById(R.id.tabLayout)).getTabAt(1).select();
        View deposits = tab(account, MyAccountDepositFragment.class);
        RecyclerView paid = deposits.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> paid.getChildCount() == 1, 10_000));
        // The deposit tab's total matches the single 100 deposit.
        assertEquals("100.00", text(deposits, R.id.tv_deposit_num));
        paid.getChildAt(0).findViewById(R.id.btn_return_deposit).performClick();
        // Refunding asks for confirmation first.
        AppTestSupport.confirm();
        assertTrue(AppTestSupport.waitFor(() -> paid.getAdapter().getItemCount() == 0, 10_000));
        assertEquals("押金退还成功！", AppTestSupport.toast());
        // 30 + 100 refunded = 130.
        assertEquals(130, user.monney, 0.001);
        assertTrue(AppTestSupport.waitFor(() -> "130.00".equals(text(wealth, R.id.tv_system_num)), 10_000));

        // Refund records open in the same RecordActivity as the spending records.
        deposits.findViewById(R.id.ll_deposit_back_container).performClick();
        RecordActivity refunds = AppTestSupport.next(account, RecordActivity.class);
        RecyclerView refunded = refunds.findViewById(R.id.base_list);
        // The adapter may not be set yet when polling starts, hence the null check inside the
        // wait.
        assertTrue(AppTestSupport.waitFor(() -> refunded.getAdapter() != null && ((BaseQuickAdapter<?, ?>) refunded.getAdapter()).getData().size() == 1, 10_000));
    }

    @Test
    public void withdrawalsBelowTheMinimumOrAboveTheBalanceAreRefused() {
        // The user starts with 30 system money and no beans.
        Store.User user = Shop.logInNewUser("少提现", 30, 0);
        PutForwardActivity withdraw = Robolectric.buildActivity(PutForwardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PutForwardActivity.class)).setup().get();
        EditText amount = withdraw.findViewById(R.id.edit_money_number);
        assertTrue(AppTestSupport.waitFor(() -> ((TextView) withdraw.findViewById(R.id.text_balance)).getText().toString().contains("30.0"), 10_000));

        // nothing entered: nothing is sent
        withdraw.findViewById(R.id.btn_sure).performClick();
        AppTestSupport.pass(100);
        assertFalse(withdraw.isFinishing());

        // above the balance: the balance is entered instead
        amount.setText("45");
        // 45 exceeds the 30 balance, so the field is rewritten to the balance, formatted as 30.0.
        assertEquals("30.0", amount.getText().toString());

        amount.setText("5");
        withdraw.findViewById(R.id.btn_sure).performClick();
        // 5 is within the balance but below the minimum of 10.
        assertTrue(AppTestSupport.waitFor(() -> "提现金额不能低于10元".equals(AppTestSupport.toast()), 10_000));
        assertFalse(withdraw.isFinishing());
        // Neither refusal touches the balance.
        assertEquals(30, user.monney, 0.001);
    }
}
