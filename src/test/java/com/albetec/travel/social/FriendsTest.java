/*
 * End-to-end Robolectric tests of friendships. `Social.startAs` signs a seeded user in and returns
 * the main screen, and `Social.Peer` represents another user whose received messages can be
 * checked. `Social.api` calls the server as a given mobile. The first test takes one relationship
 * through agreeing, deleting, a second request that is refused, a search with a new request, and
 * the other side's acceptance. At each step it checks the screens, the server's store, the
 * in-memory friend list and the contact notices. The second test checks the search and request
 * rules of the add-friend screens.
 */
package com.albetec.travel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.AddFriendActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.MyAddressBookActivity;
import com.albetec.travel.activity.NewFriendActivity;
import com.albetec.travel.activity.PersonalDataFriendActivity;
import com.albetec.travel.activity.PersonalDataMyActivity;
import com.albetec.travel.activity.SendValidationMessagesActivity;
import com.albetec.travel.fragment.MessageFragment;
import com.albetec.travel.fragment.QuanZiFragment;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.local.CurrentFriends;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.rong.imkit.model.UIConversation;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * JUnit makes a fresh test instance for each test method, so this helper is never shared
     * between tests.
     */
    private final Social social = new Social();

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void requestsAreAnsweredFriendsListedDeletedAndAdded() {
        // The other party, identified by mobile, whose incoming messages `notice()` inspects.
        Social.Peer laoBei = new Social.Peer("13800000003");
        // The server id of the signed-in user, used below as the sender of notices and as the
        // target of requests made through the API.
        long me = Social.userId("13800000001");
        MainActivity main = social.startAs("13800000001");
        main.findViewById(R.id.rl_message).performClick();
        MessageFragment messages = AppTestSupport.fragment(main, MessageFragment.class);

        // 老北's waiting request is agreed to; he hears of it and the friend list follows
        messages.getView().findViewById(R.id.ll_new_friend).performClick();
        NewFriendActivity newFriends = AppTestSupport.next(main, NewFriendActivity.class);
        RecyclerView requests = newFriends.findViewById(R.id.recycler_view);
        // Two requests are waiting. The wait also needs the second row's name to be bound, because
        // rows can exist before their text is filled in.
        assertTrue(AppTestSupport.waitFor(() -> requests.getAdapter().getItemCount() == 2 && AppTestSupport.text(requests, 1, R.id.tv_name) != null));
        // The order of the requests is not fixed, so his row is found by name: if row 0 is not 老北,
        // his row is 1.
        int laoBeiRow = "老北".equals(AppTestSupport.text(requests, 0, R.id.tv_name)) ? 0 : 1;
        Social.click(requests, laoBeiRow, R.id.btn_agree);
        // Agreeing goes through a confirmation, which is accepted here.
        AppTestSupport.confirm();
        assertTrue(AppTestSupport.waitFor(() -> "已同意".equals(AppTestSupport.text(requests, laoBeiRow, R.id.tv_result))));
        // The acceptance must reach 老北 as a contact notice from us with the operation
        // "AcceptResponse".
        assertTrue(AppTestSupport.waitFor(() -> notice(laoBei, me, "AcceptResponse")));
        // Agreeing must also put him into the in-memory friend list.
        assertTrue(AppTestSupport.waitFor(() -> isCurrentFriend(laoBei.userId)));

        // the address book → his profile → delete him
        main.findViewById(R.id.rl_quanzi).performClick();
        QuanZiFragment circles = AppTestSupport.fragment(main, QuanZiFragment.class);
        circles.getView().findViewById(R.id.ll_address_book).performClick();
        MyAddressBookActivity book = AppTestSupport.next(main, MyAddressBookActivity.class);
        RecyclerView friends = book.findViewById(R.id.recycler_view);
        // The list must show 老北 in row 0, because the click just below opens row 0.
        assertTrue(AppTestSupport.waitFor(() -> "老北".equals(AppTestSupport.text(friends, 0, R.id.tv_username))
                && "小西".equals(AppTestSupport.text(friends, 1, R.id.tv_username))));
        Social.click(friends, 0, R.id.layout_content);
        PersonalDataFriendActivity profile = AppTestSupport.next(book, PersonalDataFriendActivity.class);
        Button friendButton = profile.findViewById(R.id.btn_add_friend);
        // For a friend the button reads 删除好友, so the profile has loaded once it does.
        assertTrue(AppTestSupport.waitFor(() -> "删除好友".equals(friendButton.getText().toString())));
        friendButton.performClick();
        AppTestSupport.confirm();
        // After deleting, the button switches back to the add label.
        assertTrue(AppTestSupport.waitFor(() -> "添加好友".equals(friendButton.getText().toString())));
        // The server's store no longer holds the friendship.
        assertFalse(Social.friends(me, Long.parseLong(laoBei.userId)));
        // 老北 receives a notice with the operation "DELETE".
        assertTrue(AppTestSupport.waitFor(() -> notice(laoBei, me, "DELETE")));
        // He also leaves the in-memory friend list.
        assertTrue(AppTestSupport.waitFor(() -> !isCurrentFriend(laoBei.userId)));

        // he asks again: the new-friend mark shows; the request is refused
        assertEquals(200, Social.api("13800000003", "api/Friends/addFriends?userId=" + me + "&reason=hello"));
        View mark = messages.getView().findViewById(R.id.tv_new_friend_unread);
        // The unread mark on the already open messages page must appear without reopening the
        // page.
        assertTrue(AppTestSupport.waitFor(() -> mark.getVisibility() == View.VISIBLE));
        messages.getView().findViewById(R.id.ll_new_friend).performClick();
        NewFriendActivity again = AppTestSupport.next(main, NewFriendActivity.class);
        RecyclerView requests2 = again.findViewById(R.id.recycler_view);
        // The only row is the new request, which shows its reason.
        assertTrue(AppTestSupport.waitFor(() -> "hello".equals(AppTestSupport.text(requests2, 0, R.id.tv_content))));
        Social.click(requests2, 0, R.id.btn_refuse);
        AppTestSupport.confirm();
        assertTrue(AppTestSupport.waitFor(() -> "已拒绝".equals(AppTestSupport.text(requests2, 0, R.id.tv_result))));
        again.finish();
        AppTestSupport.returnResult(again, main);
        // Finishing the screen and handing its result back to the main screen clears the mark.
        // This is asserted at once, with no wait.
        assertEquals(View.GONE, mark.getVisibility());

        // then he is found by his mobile and asked in turn
        circles.getView().findViewById(R.id.ll_more_quanzi).performClick();
        // The latest popup window is the menu opened by the click just above.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_add_friend).performClick();
        AddFriendActivity add = AppTestSupport.next(main, AddFriendActivity.class);
        ((EditText) add.findViewById(R.id.edit_search)).setText("13800000003");
        add.findViewById(R.id.tv_search).performClick();
        RecyclerView found = add.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> "老北".equals(AppTestSupport.text(found, 0, R.id.tv_name))));
        AppTestSupport.tapRow(found, 0);
        SendValidationMessagesActivity ask = AppTestSupport.next(add, SendValidationMessagesActivity.class);
        ((EditText) ask.findViewById(R.id.edit_validate)).setText("我是自会导游");
        // `text_right` sends the request with the reason typed above.
        ask.findViewById(R.id.text_right).performClick();
        assertTrue(AppTestSupport.waitFor(ask::isFinishing));
        // Success closes the screen and shows this toast.
        assertEquals("验证消息发送成功", AppTestSupport.toast());
        assertTrue(AppTestSupport.waitFor(() -> notice(laoBei, me, "Request")));

        // he agrees: the notice brings him back into the friend list and his chat onto the friends' page
        long applyId;
        // The store is read under its monitor, like every other store access in these tests. The
        // last entry in `friendApplies` is taken as the request just sent.
        synchronized (Social.store()) {
            applyId = Social.store().friendApplies.get(Social.store().friendApplies.size() - 1).addFriendsId;
        }
        // As 老北, the test answers that request with `type=1`, which is the acceptance this step
        // expects.
        assertEquals(200, Social.api("13800000003", "api/Friends/processAddFriendsApply?applyId=" + applyId + "&type=1"));
        assertTrue(AppTestSupport.waitFor(() -> isCurrentFriend(laoBei.userId)));
        // The first child fragment of the messages page holds the friends' conversations.
        ListView friendChats = messages.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.rc_list);
        // Passes once any conversation in the list targets 老北's id.
        assertTrue(AppTestSupport.waitFor(() -> {
            for (int i = 0; i < friendChats.getAdapter().getCount(); i++) {
                if (laoBei.userId.equals(((UIConversation) friendChats.getAdapter().getItem(i)).getConversationTargetId())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void addingChecksTheMobileTheReasonAndWhoIsAsked() {
        MainActivity main = social.startAs("13800000001");
        main.findViewById(R.id.rl_quanzi).performClick();
        QuanZiFragment circles = AppTestSupport.fragment(main, QuanZiFragment.class);
        circles.getView().findViewById(R.id.ll_more_quanzi).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_add_friend).performClick();
        AddFriendActivity add = AppTestSupport.next(main, AddFriendActivity.class);
        EditText mobile = add.findViewById(R.id.edit_search);
        RecyclerView found = add.findViewById(R.id.recycler_view);

        // Searching with an empty field only shows a toast.
        add.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入手机号", AppTestSupport.toast());
        // A number that matches no user shows the no-data text.
        mobile.setText("13900000000");
        add.findViewById(R.id.tv_search).performClick();
        TextView none = add.findViewById(R.id.tv_no_data);
        assertTrue(AppTestSupport.waitFor(() -> "没有找到该用户".equals(none.getText().toString())));

        // a friend, or oneself, is shown rather than asked
        mobile.setText("13800000002");
        add.findViewById(R.id.tv_search).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "小西".equals(AppTestSupport.text(found, 0, R.id.tv_name))));
        AppTestSupport.tapRow(found, 0);
        // Tapping a friend opens his profile rather than a request.
        AppTestSupport.next(add, PersonalDataFriendActivity.class);
        mobile.setText("13800000001");
        add.findViewById(R.id.tv_search).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "自会导游".equals(AppTestSupport.text(found, 0, R.id.tv_name))));
        AppTestSupport.tapRow(found, 0);
        PersonalDataFriendActivity self = AppTestSupport.next(add, PersonalDataFriendActivity.class);
        // Tapping oneself opens the friend profile, which forwards to the own profile and
        // finishes.
        AppTestSupport.next(self, PersonalDataMyActivity.class);
        assertTrue(self.isFinishing());

        // 老北 has asked already: no reason, then the server's refusal
        mobile.setText("13800000003");
        add.findViewById(R.id.tv_search).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "老北".equals(AppTestSupport.text(found, 0, R.id.tv_name))));
        AppTestSupport.tapRow(found, 0);
        SendValidationMessagesActivity ask = AppTestSupport.next(add, SendValidationMessagesActivity.class);
        // An empty reason is stopped on the device with a toast.
        ask.findViewById(R.id.text_right).performClick();
        assertEquals("验证信息不能为空", AppTestSupport.toast());
        ((EditText) ask.findViewById(R.id.edit_validate)).setText("你好");
        ask.findViewById(R.id.text_right).performClick();
        // 老北 already has a request pending to us, so the server refuses and its message is shown.
        assertTrue(AppTestSupport.waitFor(() -> "对方已向你发送好友请求，请在新朋友中处理".equals(AppTestSupport.toast())));
        // On refusal the screen stays open.
        assertFalse(ask.isFinishing());
    }

    private static boolean isCurrentFriend(String userId) {
        List<CurrentFriends> friends = ZHYApplication.getCurrentFriends();
        for (int i = 0; friends != null && i < friends.size(); i++) {
            // `friendId` is compared as text, because the caller passes ids as strings. A null
            // list is treated as holding no friends.
            if (userId.equals("" + friends.get(i).getFriendId())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the server's contact notice of the operation (RC:ContactNtf) reached the peer. */
    private static boolean notice(Social.Peer peer, long from, String operation) {
        // The notice must have the given message type, come from the given sender id as text, and
        // contain the operation as a JSON fragment. For example, "DELETE" becomes the fragment
        // "operation":"DELETE".
        return peer.got("RC:ContactNtf", "" + from, "\"operation\":\"" + operation + "\"");
    }
}
