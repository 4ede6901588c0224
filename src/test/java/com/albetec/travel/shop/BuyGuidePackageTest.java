/*
 * Drives the app's guide-package purchase screens under Robolectric against the test server that
 * setUp makes available, then checks the server's Store for what was paid and bought. Each test
 * logs in a fresh user with a given system-money and gold-bean balance. It moves from the package
 * details screen through the cart, the friend picker and the pay dialog, picking up each screen
 * the app starts with AppTestSupport.next. Screens fill from server answers, so steps that depend
 * on one poll with waitFor under a ten-second limit before asserting. Balances are read off the
 * Store.User records, which the payments change in place.
 */
package com.albetec.travel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.GoldBeanRechargeActivity;
import com.albetec.travel.activity.MyOrderActivity;
import com.albetec.travel.activity.PaySuccessOrFailActivity;
import com.albetec.travel.activity.SelectDonateFriendActivity;
import com.albetec.travel.activity.ShoppingCartActivity;
import com.albetec.travel.activity.TravelPackageDetailsActivity;
import com.albetec.travel.model.WhetherToPlay;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.view.PayDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import server.Records;
import server.Store;

/** Job 21: buying a guide package (cart, buy now, validity, gift to friends, wallet, result). */
@RunWith(RobolectricTestRunner.class)
public class BuyGuidePackageTest {

    // "西湖深度游" by seed user 2: 3 months ¥9.90 or for ever ¥19.90, one friend free
    private static final long PACKAGE = 2;

    @Before
    public void setUp() {
        // Called before each test because the Shop helpers, the screens and the direct API calls
        // below all talk to this server.
        AppTestSupport.server();
    }

    /**
     * Reads the cart's total label, for example "0.00" with nothing selected or "19.90" with the
     * for-ever validity selected.
     */
    private static String total(ShoppingCartActivity cart) {
        return ((TextView) cart.findViewById(R.id.tv_total_value)).getText().toString();
    }

    /**
     * Price trace for this test: 19.90 is paid as all 10 system money plus 9.90 in change, and the
     * friend's copy adds nothing.
     */
    @Test
    public void cartValidityAndGiftPaidFromTheWalletBuyThePackageForBuyerAndFriend() throws Exception {
        // The last two arguments are system money (10) and gold beans (15), as the balances
        // asserted at the end show.
        Store.User buyer = Shop.logInNewUser("买家", 10, 15);
        Store.User friend = Shop.newUser("好友", 0, 0);
        // The friendship is what makes the friend the single row that the donate picker is
        // expected to list.
        Shop.befriend(buyer, friend);

        TravelPackageDetailsActivity details = Shop.details(PACKAGE);
        details.findViewById(R.id.ll_join_car).performClick();
        // Adding to the cart first shows a confirmation; confirming it is what opens the cart
        // screen.
        assertEquals("已将导游包加入购物车", AppTestSupport.confirmation());
        AppTestSupport.confirm();
        ShoppingCartActivity cart = AppTestSupport.next(details, ShoppingCartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.recycler_view);
        // The cart row comes from the server, so the row count stays 0 until its answer arrives.
        assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() == 1, 10_000));
        // A newly added row is unselected, so it adds nothing to the total.
        assertEquals("0.00", total(cart));

        // select it, then choose "for ever" as its validity
        rows.getChildAt(0).findViewById(R.id.cb_shopping_car).performClick();
        // Selecting the row counts its default validity, the 3-month price of 9.90.
        assertEquals("9.90", total(cart));
        rows.getChildAt(0).findViewById(R.id.ll_select_sales_strategy).performClick();
        // The validity picker is a PopupWindow, found through Robolectric's shadow of the
        // application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout validities = popup.getContentView().findViewById(R.id.ll_select_sales_strategy);
        // There is one row per validity. Index 0 is the 3-month price and index 1 the for-ever
        // price, as the totals asserted after each tap confirm.
        assertEquals(2, validities.getChildCount());
        validities.getChildAt(1).performClick();
        assertEquals("19.90", total(cart));
        AppTestSupport.pass(100);

        // give it to a friend (the package gives one friend a free copy)
        rows.getChildAt(0).findViewById(R.id.ll_select_friend).performClick();
        SelectDonateFriendActivity pick = AppTestSupport.next(cart, SelectDonateFriendActivity.class);
        RecyclerView friends = pick.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> friends.getChildCount() == 1, 10_000));
        // Picks the only friend; text_right then confirms the choice.
        AppTestSupport.tapRow(friends, 0);
        pick.findViewById(R.id.text_right).performClick();
        AppTestSupport.returnResult(pick, cart);
        AppTestSupport.pass(100);
        // Naming a friend leaves the total at 19.90 because the gift copy is free.
        assertEquals("19.90", total(cart));

        // a first try in change alone (15 for 19.90) is refused and takes nothing; the user weighs
        // 3 months against for ever again, and the friend's copy is still free in the total
        cart.findViewById(R.id.btn_select_pay_type).performClick();
        PayDialog refused = AppTestSupport.dialog(PayDialog.class);
        // Waits until the dialog enables its confirm button before tapping it.
        assertTrue(AppTestSupport.waitFor(refused.findViewById(R.id.btn_pay_sure)::isEnabled, 10_000));
        ((CheckBox) refused.findViewById(R.id.cb_pay_system_money)).setChecked(false);
        refused.findViewById(R.id.btn_pay_sure).performClick();
        // With system money unchecked, only the 15 in change counts against 19.90, so payment is
        // refused with the recharge prompt.
        assertEquals("零钱不足，请先充值", AppTestSupport.confirmation());
        AppTestSupport.confirm();
        assertFalse(cart.isFinishing());
        // The refusal keeps the cart open and takes no beans.
        assertEquals(15, buyer.goldBean, 0.001);
        rows.getChildAt(0).findViewById(R.id.ll_select_sales_strategy).performClick();
        // validities still refers to the popup content found earlier. Tapping its rows again
        // switches the total between 9.90 and 19.90, as the asserts check.
        validities.getChildAt(0).performClick();
        assertEquals("9.90", total(cart));
        AppTestSupport.pass(100);
        rows.getChildAt(0).findViewById(R.id.ll_select_sales_strategy).performClick();
        validities.getChildAt(1).performClick();
        assertEquals("19.90", total(cart));
        AppTestSupport.pass(100);

        // pay: system money first, the rest in change (gold beans)
        cart.findViewById(R.id.btn_select_pay_type).performClick();
        // This is a new dialog for the real payment; the refused one above is not reused.
        PayDialog pay = AppTestSupport.dialog(PayDialog.class);
        View payButton = pay.findViewById(R.id.btn_pay_sure);
        assertTrue(AppTestSupport.waitFor(payButton::isEnabled, 10_000));
        ((CheckBox) pay.findViewById(R.id.cb_pay_system_money)).setChecked(true);
        // System money is spent first: 19.90 − 10 = 9.90 remains to be paid in change.
        assertEquals("需支付零钱：9.90", ((TextView) pay.findViewById(R.id.tv_pay_gold_bean_need)).getText().toString());
        payButton.performClick();
        // The cart finishes once the payment succeeds, and the result screen it starts reports
        // success.
        assertTrue(AppTestSupport.waitFor(cart::isFinishing, 10_000));
        PaySuccessOrFailActivity result = AppTestSupport.next(cart, PaySuccessOrFailActivity.class);
        assertEquals("支付成功", ((TextView) result.findViewById(R.id.tv_success_fail)).getText().toString());
        result.findViewById(R.id.btn_see_the_order).performClick();
        RecyclerView orders = AppTestSupport.next(result, MyOrderActivity.class).findViewById(R.id.recycler_view);
        // All purchases land in a single order row.
        assertTrue(AppTestSupport.waitFor(() -> orders.getChildCount() == 1, 10_000));
        // the buyer's copy and the friend's free one
        assertEquals("共2件", ((TextView) orders.getChildAt(0).findViewById(R.id.tv_order_count)).getText().toString());

        Store store = AppTestSupport.server().store();
        assertEquals(0, buyer.monney, 0.001);
        // 15 − 9.90 = 5.1 beans remain, and the system money is used up.
        assertEquals(5.1, buyer.goldBean, 0.001);
        assertTrue(store.hasBought(buyer.userId, PACKAGE));
        // The gift is recorded as a purchase for the friend as well.
        assertTrue(store.hasBought(friend.userId, PACKAGE));
        // This is the buyer's order. get() throws if the store holds none, which fails the test.
        Records.Order order = store.orders.stream().filter(o -> o.userId == buyer.userId).findFirst().get();
        assertEquals(19.9, order.countPrice, 0.001);
        // The order's first line names the friend as its only recipient.
        assertEquals(Collections.singletonList(friend.userId), order.lines.get(0).sentUserIds);

        // bought: it plays and downloads without limit
        ApiClient client = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        // Queries the server directly through the app's ApiClient singleton, outside any screen.
        WhetherToPlay play = (WhetherToPlay) client.requestObjectWithParam(
                "api/GuidePackage/whetherToPlay?packageId=" + PACKAGE, "", WhetherToPlay.class).getData();
        assertTrue(play.isPlay());
        // A 200 code means the download request was accepted.
        assertEquals(200, client.requestObjectWithParam(
                "api/GuidePackage/whetherToDownload?packageId=" + PACKAGE, "", Object.class).getCode());
        // and it can't be bought again
        details.findViewById(R.id.ll_immediately_buy).performClick();
        // The refusal is a toast, so the test polls until it shows.
        assertTrue(AppTestSupport.waitFor(() -> "您已购买该导游包".equals(AppTestSupport.toast()), 10_000));
    }

    @Test
    public void buyNowIsRefusedWhileTheWalletFallsShortAndPaidOnceItCovers() {
        // The buyer starts with 0 system money and 5 gold beans, too little for package 3's 19.90
        // that the buy-now total asserts below.
        Store.User buyer = Shop.logInNewUser("零钱少", 0, 5);

        // a free package is not bought
        Shop.details(1).findViewById(R.id.ll_immediately_buy).performClick();
        // Package 1 is free, so buy now only shows this toast and starts nothing.
        assertTrue(AppTestSupport.waitFor(() -> "该导游包免费，可直接下载使用".equals(AppTestSupport.toast()), 10_000));

        // a cart with nothing selected has nothing to pay; a selected row is deleted
        TravelPackageDetailsActivity details = Shop.details(3);
        details.findViewById(R.id.ll_join_car).performClick();
        AppTestSupport.confirm();
        ShoppingCartActivity cart = AppTestSupport.next(details, ShoppingCartActivity.class);
        RecyclerView rows = cart.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() == 1, 10_000));
        cart.findViewById(R.id.btn_select_pay_type).performClick();
        // Paying with no row selected is stopped with this toast before any dialog opens.
        assertEquals("没有可以结算的导游包，请选择需要支付的导游包", AppTestSupport.toast());
        cart.findViewById(R.id.cb_select_all).performClick();
        // Select-all followed by text_right deletes the selected rows, after a confirmation.
        cart.findViewById(R.id.text_right).performClick();
        assertEquals("确认要删除该导游包吗？", AppTestSupport.confirmation());
        AppTestSupport.confirm();
        // The wait reads the adapter's item count, so it ends when the data is gone, whatever
        // views are still laid out.
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 0, 10_000));

        // buy now: ¥19.90 against 5 in change
        details.findViewById(R.id.ll_immediately_buy).performClick();
        // Buy now starts its screen only after a delay, so the test waits for the started intent
        // before building the screen.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(details).peekNextStartedActivity() != null, 10_000));
        ShoppingCartActivity buyNow = AppTestSupport.next(details, ShoppingCartActivity.class);
        // Buy now opens the cart screen holding just this package.
        assertTrue(AppTestSupport.waitFor(() -> "19.90".equals(total(buyNow)), 10_000));
        buyNow.findViewById(R.id.btn_select_pay_type).performClick();
        PayDialog pay = AppTestSupport.dialog(PayDialog.class);
        assertTrue(AppTestSupport.waitFor(pay.findViewById(R.id.btn_pay_sure)::isEnabled, 10_000));
        // The hint is shown while the wallet cannot cover the price.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_pay_hint).getVisibility());
        pay.findViewById(R.id.btn_pay_sure).performClick();
        assertEquals("零钱不足，请先充值", AppTestSupport.confirmation());
        assertFalse(buyNow.isFinishing());
        assertFalse(AppTestSupport.server().store().hasBought(buyer.userId, 3));
        // The failed attempt buys nothing and leaves the 5 beans untouched.
        assertEquals(5, buyer.goldBean, 0.001);

        // recharge: WeChat is not installed here, so nothing is paid
        buyNow.findViewById(R.id.btn_select_pay_type).performClick();
        PayDialog again = AppTestSupport.dialog(PayDialog.class);
        assertTrue(AppTestSupport.waitFor(again.findViewById(R.id.btn_pay_sure)::isEnabled, 10_000));
        again.findViewById(R.id.btn_pay_recharge).performClick();
        // The recharge button leads from the pay dialog to the recharge screen.
        GoldBeanRechargeActivity recharge = AppTestSupport.next(buyNow, GoldBeanRechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.edit_recharge_money)).setText("20");
        recharge.findViewById(R.id.btn_recharge_pay).performClick();
        assertEquals("请先安装微信", AppTestSupport.toast());
        // The recharge stops at the toast, so the balance stays at 5.
        assertEquals(5, buyer.goldBean, 0.001);

        // once the wallet holds enough, the same purchase goes through and the details show it
        Shop.setBalance(buyer, 0, 25);
        // The server balance has just been set to 25 beans. Finishing the recharge screen and
        // handing its result to the cart brings a pay dialog up again, now covered.
        recharge.finish();
        AppTestSupport.returnResult(recharge, buyNow);
        PayDialog third = AppTestSupport.dialog(PayDialog.class);
        assertTrue(AppTestSupport.waitFor(third.findViewById(R.id.btn_pay_sure)::isEnabled, 10_000));
        // The hint is gone because 25 covers 19.90.
        assertEquals(View.GONE, third.findViewById(R.id.tv_pay_hint).getVisibility());
        third.findViewById(R.id.btn_pay_sure).performClick();
        assertTrue(AppTestSupport.waitFor(buyNow::isFinishing, 10_000));
        // 25 − 19.90 = 5.1 beans are left.
        assertEquals(5.1, buyer.goldBean, 0.001);
        AppTestSupport.returnResult(buyNow, details);
        // Returning to the details screen relabels its buy button as bought.
        assertEquals("已购买", ((TextView) details.findViewById(R.id.text_buy)).getText().toString());
    }
}
