/*
 * Checks two things about giving a guide package to friends. A package bought as a gift shows the
 * friend on a free row of their own in the order details. A friend ticked in the recipient picker
 * stays ticked after a search narrows the list. Each test makes fresh users and two-way
 * friendships in the server's store through Shop, logs the buyer in, then drives the screens and
 * polls their asynchronous loads with AppTestSupport.waitFor. The first test places the order
 * straight through ApiClient with the cart's JSON body, then opens the details screen on the
 * returned order id.
 */
package com.albetec.travel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.OrderDetailsActivity;
import com.albetec.travel.activity.SelectDonateFriendActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.net.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Jobs 21 and 22: the friends a guide package is given to, in the cart and in the order's details. */
@RunWith(RobolectricTestRunner.class)
public class GiftRecipientsTest {

    @Before
    public void setUp() {
        // The returned server is discarded; the call only makes sure it is in place before the
        // Shop helpers and the screens reach its store.
        AppTestSupport.server();
    }

    @Test
    public void aPermanentPackageGivenToAFriendShowsHisCopyFreeOnHisOwnRow() throws Exception {
        Store.User buyer = Shop.logInNewUser("送礼人", 0, 0);
        Store.User friend = Shop.newUser("收礼人", 0, 0);
        Shop.befriend(buyer, friend);
        // A system balance of 20 covers the ¥19.90 charged once. countMonney and systemMonney
        // equal one unit price because only the buyer's entry has havaPay true.
        AppTestSupport.server().store().setBalance(buyer.userId, 20, 0);
        // "西湖深度游" for ever (¥19.90), one friend free, as the cart orders it
        ResultJson result = ApiClient.getInstance(RuntimeEnvironment.getApplication()).requestObjectWithParam("api/Order/createOrder",
                "{\"countMonney\":19.9,\"goldBeanPrice\":0,\"systemMonney\":19.9,\"orderParams\":[{\"packageId\":2,\"saleId\":3,"
                        + "\"packageUnitPrice\":19.9,\"users\":[{\"userId\":" + friend.userId + ",\"havaPay\":false},{\"userId\":"
                        + buyer.userId + ",\"havaPay\":true}]}]}", Object.class);
        // The server's message is the assertion text, so a rejected order fails with its reason
        // rather than a bare code mismatch.
        assertEquals(result.getMessage(), 200, result.getCode());

        // The order id arrives as a parsed JSON number (requested as Object.class), so it goes
        // through Number.longValue() before becoming the M_ID extra.
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                        .putExtra("M_ID", ((Number) result.getData()).longValue())).setup().get();
        LinearLayout packages = details.findViewById(R.id.ll_guide_package_list);
        // The details load asynchronously, so the test polls for up to 10 seconds until exactly
        // one package row exists.
        assertTrue(AppTestSupport.waitFor(() -> packages.getChildCount() == 1, 10_000));
        assertEquals("永久/\u00a5 19.90", ((TextView) packages.findViewById(R.id.tv_date_money)).getText().toString());
        // The recipient list sits inside the package row. The order named two users, but only the
        // friend without havaPay is expected here, so the buyer is never listed as a recipient.
        LinearLayout recipients = packages.findViewById(R.id.ll_donate_friend);
        assertEquals(1, recipients.getChildCount());
        assertEquals("收礼人", ((TextView) recipients.findViewById(R.id.tv_donate_friend_name)).getText().toString());
        assertEquals("永久/免费", ((TextView) recipients.findViewById(R.id.tv_donate_money)).getText().toString());
    }

    @Test
    public void aFriendTickedBeforeASearchStaysTicked() {
        Store.User buyer = Shop.logInNewUser("送礼人", 0, 0);
        Shop.befriend(buyer, Shop.newUser("收礼人", 0, 0));
        Shop.befriend(buyer, Shop.newUser("旁人", 0, 0));
        // The "position" extra is 0, the only value this test uses.
        SelectDonateFriendActivity pick = Robolectric.buildActivity(SelectDonateFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectDonateFriendActivity.class).putExtra("position", 0)).setup().get();
        RecyclerView friends = pick.findViewById(R.id.recycler_view);
        // Both friends must be listed before anything is ticked; otherwise the tap could land on
        // an empty list.
        assertTrue(AppTestSupport.waitFor(() -> friends.getChildCount() == 2, 10_000));
        // Row 0 is ticked before the search. The final check expects this ticked friend to be the
        // one the search keeps.
        AppTestSupport.tapRow(friends, 0);
        ((EditText) pick.findViewById(R.id.edit_search)).setText("收礼");
        // The search runs on a tap of the search bar, not on the text change alone.
        pick.findViewById(R.id.ll_search).performClick();
        assertTrue(AppTestSupport.waitFor(() -> friends.getChildCount() == 1, 10_000));
        assertEquals("收礼人", AppTestSupport.text(friends, 0, R.id.tv_username));
        // The row is rebuilt by the search, so the tick must come from the screen's own selection
        // state, not from the old view.
        assertTrue(((CheckBox) friends.getChildAt(0).findViewById(R.id.cb_select_friend)).isChecked());
    }
}
