/*
 * Covers the buyer's order history: the list, an order's details, buying it again and deleting it
 * from either screen. Each test logs in a fresh buyer with 30 in system money and places one order
 * with buyPalaceGuide before opening MyOrderActivity. A delete from the details screen finishes
 * that screen; the list reloads only once AppTestSupport.returnResult hands the result back. A
 * delete from a list row empties the list in place, and a details screen opened afterwards on that
 * id shows 订单不存在 and stays open, even when delete is tapped again.
 */
package com.albetec.travel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.MyOrderActivity;
import com.albetec.travel.activity.OrderDetailsActivity;
import com.albetec.travel.activity.ShoppingCartActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.net.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Job 22: my orders - list, details, buy again, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /** An order of "故宫宫殿讲解" (12 months, ¥19.90) paid from the system money, as the cart sends it. */
    private static long buyPalaceGuide(Store.User buyer) throws Exception {
        // Only the buyer is in users, with havaPay true, so the whole ¥19.90 is charged to the
        // system account and goldBeanPrice stays 0.
        ResultJson result = ApiClient.getInstance(RuntimeEnvironment.getApplication()).requestObjectWithParam("api/Order/createOrder",
                "{\"countMonney\":19.9,\"goldBeanPrice\":0,\"systemMonney\":19.9,\"orderParams\":[{\"packageId\":3,"
                        + "\"saleId\":4,\"packageUnitPrice\":19.9,\"users\":[{\"userId\":" + buyer.userId + ",\"havaPay\":true}]}]}",
                Object.class);
        assertEquals(result.getMessage(), 200, result.getCode());
        // Gives the new order's id for tests that reopen the order after deleting it.
        return ((Number) result.getData()).longValue();
    }

    private static MyOrderActivity myOrders() {
        // Builds the screen through setup(), so it is created, started and resumed, and its first
        // load of orders is already under way.
        return Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
    }

    @Test
    public void orderListDetailsBuyAgainAndDelete() throws Exception {
        // 30 in system money covers the 19.90 order with 10.10 left.
        Store.User buyer = Shop.logInNewUser("订单", 30, 0);
        buyPalaceGuide(buyer);

        MyOrderActivity orders = myOrders();
        RecyclerView rows = orders.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() == 1, 10_000));
        assertEquals("¥ 19.90", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_order_money)).getText().toString());
        // Tapping the row is what starts OrderDetailsActivity; AppTestSupport.next builds the
        // screen that was started.
        AppTestSupport.tapRow(rows, 0);
        OrderDetailsActivity details = AppTestSupport.next(orders, OrderDetailsActivity.class);
        LinearLayout payLines = details.findViewById(R.id.ll_pay_type);
        // One pay line is expected because the order used only the system account; gold beans were
        // 0.
        assertTrue(AppTestSupport.waitFor(() -> payLines.getChildCount() == 1, 10_000));
        assertEquals("系统账户：\u00a5 19.90", ((TextView) payLines.getChildAt(0)).getText().toString());
        assertEquals(1, ((LinearLayout) details.findViewById(R.id.ll_guide_package_list)).getChildCount());

        // buy again: the order's package in "buy now"
        details.findViewById(R.id.btn_to_pay).performClick();
        // The buy-again screen is started only after the app's own request returns, so the test
        // polls for a started activity before AppTestSupport.next takes it.
        assertTrue(AppTestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(details).peekNextStartedActivity() != null, 10_000));
        ShoppingCartActivity again = AppTestSupport.next(details, ShoppingCartActivity.class);
        // The new cart's total shows 19.90 without the currency sign, matching the single package
        // of the order.
        assertTrue(AppTestSupport.waitFor(() -> "19.90".equals(((TextView) again.findViewById(R.id.tv_total_value)).getText().toString()), 10_000));

        // delete: the details close and the list reloads without it
        details.findViewById(R.id.btn_delete_order).performClick();
        // Deleting succeeds only when the details screen finishes itself.
        assertTrue(AppTestSupport.waitFor(details::isFinishing, 10_000));
        // The list reloads only when the details' result is delivered back, which returnResult
        // does by hand.
        AppTestSupport.returnResult(details, orders);
        // The recycler view is looked up again on each poll instead of reusing rows, and the
        // adapter count is checked, so an emptied list passes even with no child views.
        assertTrue(AppTestSupport.waitFor(() -> orders.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) orders.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 0, 10_000));
    }

    @Test
    public void aDeletedOrderIsGoneAndARowDeletesItsOrder() throws Exception {
        Store.User buyer = Shop.logInNewUser("删订单", 30, 0);
        long orderId = buyPalaceGuide(buyer);

        MyOrderActivity orders = myOrders();
        RecyclerView rows = orders.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() == 1, 10_000));
        // Deleting from the row's own button, without opening the details.
        rows.getChildAt(0).findViewById(R.id.btn_delete_order).performClick();
        // The adapter count reaches 0 without the screen being reopened, so the row delete updates
        // the list in place.
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 0, 10_000));

        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtra("M_ID", orderId)).setup().get();
        // Opening the details of a deleted order must toast 订单不存在 rather than show stale data.
        assertTrue(AppTestSupport.waitFor(() -> "订单不存在".equals(AppTestSupport.toast()), 10_000));
        // Clears the first toast, so the next wait can only pass on a new one from the delete tap.
        org.robolectric.shadows.ShadowToast.reset();
        details.findViewById(R.id.btn_delete_order).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "订单不存在".equals(AppTestSupport.toast()), 10_000));
        // A failed delete leaves the details screen open, unlike the successful delete above.
        assertFalse(details.isFinishing());
    }
}
