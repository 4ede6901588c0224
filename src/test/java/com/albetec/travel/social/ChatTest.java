/*
 * Tests private chat through the Rong IM kit screens. Social.startAs opens the main screen as a
 * seeded mobile number, and a Social.Peer plays the other user at the relay, both sending messages
 * and reporting what it got. Each test walks messages tab, start chat, pick a friend and confirm,
 * then checks what ConversationActivity shows and sends. The tests cover text both ways and a
 * picture from the album, confirm doing nothing with no friend picked, refused permissions, and a
 * friend with no nickname. setUp registers DevicePictures under the "media" authority, so the
 * album's media queries are answered with its pictures.
 */
package com.albetec.travel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.ConversationActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.SelectChatFriendActivity;
import com.albetec.travel.activity.SelectPictureChatActivity;
import com.albetec.travel.fragment.MessageFragment;
import com.albetec.travel.shop.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import io.rong.imkit.RongExtension;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Each test gets a new Social, since JUnit builds a new test instance per test method.
     */
    private final Social social = new Social();

    @Before
    public void setUp() {
        AppTestSupport.server();
        // "media" is the MediaStore authority, so picture queries made by the album screen reach
        // DevicePictures.
        Robolectric.setupContentProvider(DevicePictures.class, "media");
    }

    @Test
    public void friendsChatWithTextAndPicturesThroughTheRelay() {
        // The peer's message is sent before the app starts, so the conversation must load it as an
        // earlier message rather than receive it live.
        Social.Peer xiaoXi = new Social.Peer("13800000002");
        // The user id becomes a string because the peer's send and got calls take the target and
        // sender as strings.
        String me = "" + Social.userId("13800000001");
        xiaoXi.sendText("PRIVATE", me, "在吗");
        MainActivity main = social.startAs("13800000001");

        // messages tab → start a chat → pick the friend
        main.findViewById(R.id.rl_message).performClick();
        MessageFragment messages = AppTestSupport.fragment(main, MessageFragment.class);
        messages.getView().findViewById(R.id.tv_start_chat).performClick();
        SelectChatFriendActivity select = AppTestSupport.next(main, SelectChatFriendActivity.class);
        RecyclerView friends = select.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> "小西".equals(AppTestSupport.text(friends, 0, R.id.tv_username))));
        // A tap on the row content selects the friend; the confirm label then counts it as 确定(1).
        Social.click(friends, 0, R.id.layout_content);
        TextView confirm = select.findViewById(R.id.text_right);
        assertEquals("确定(1)", confirm.getText().toString());
        confirm.performClick();
        ConversationActivity chat = AppTestSupport.next(select, ConversationActivity.class);
        assertEquals("小西", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());

        // the earlier message, then one each way
        ListView rows = chat.findViewById(R.id.rc_list);
        // Polls until the list has rows and the last one shows the earlier text. Checking the
        // count first keeps lastText from asking for row -1.
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter().getCount() > 0 && lastText(rows).equals("在吗")));
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("在的，明天见");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        // The peer must receive it as an RC:TxtMsg from this user, so the text really left through
        // the relay.
        assertTrue(AppTestSupport.waitFor(() -> xiaoXi.got("RC:TxtMsg", me, "在的，明天见")));
        xiaoXi.sendText("PRIVATE", me, "好的");
        assertTrue(AppTestSupport.waitFor(() -> lastText(rows).equals("好的")));

        // a picture from the album
        RongExtension plugins = chat.findViewById(R.id.rc_extension);
        // The extension bar shows exactly two entries; child 0 opens the album and child 1 the
        // camera.
        assertEquals(2, plugins.getChildCount());
        plugins.getChildAt(0).performClick();
        SelectPictureChatActivity album = AppTestSupport.next(chat, SelectPictureChatActivity.class);
        GridView grid = album.findViewById(R.id.rc_gridview);
        // The grid's own adapter builds the item view, so the click selects the first picture as a
        // user's tap would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        album.findViewById(R.id.rc_send).performClick();
        // The album's result reaches the chat only when handed back here; that delivery is what
        // sends the picture.
        AppTestSupport.returnResult(album, chat);
        // An image message has no text, so the peer is checked for RC:ImgMsg with empty content.
        assertTrue(AppTestSupport.waitFor(() -> xiaoXi.got("RC:ImgMsg", me, "")));

        // the camera entry opens the same picker
        plugins.getChildAt(1).performClick();
        AppTestSupport.next(chat, SelectPictureChatActivity.class);
    }

    @Test
    public void aChatNeedsAFriendPickedAndPicturesNeedPermissions() {
        MainActivity main = social.startAs("13800000001");
        main.findViewById(R.id.rl_message).performClick();
        MessageFragment messages = AppTestSupport.fragment(main, MessageFragment.class);
        messages.getView().findViewById(R.id.tv_start_chat).performClick();
        SelectChatFriendActivity select = AppTestSupport.next(main, SelectChatFriendActivity.class);
        RecyclerView friends = select.findViewById(R.id.recycler_view);
        // Waits until row 0 is bound, so the confirm tap below happens with friends shown but none
        // picked.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.text(friends, 0, R.id.tv_username) != null));
        select.findViewById(R.id.text_right).performClick();
        // With no friend picked, confirm starts nothing and the picker stays open.
        assertNull(shadowOf(select).getNextStartedActivity());
        assertFalse(select.isFinishing());

        // storage and camera refused: the album can't open
        Social.click(friends, 0, R.id.layout_content);
        select.findViewById(R.id.text_right).performClick();
        ConversationActivity chat = AppTestSupport.next(select, ConversationActivity.class);
        // Permissions are denied before the album tap, so the chat has to ask for them instead of
        // opening the picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ((RongExtension) chat.findViewById(R.id.rc_extension)).getChildAt(0).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        // Takes the permission screen's intent off the queue, so the later assertNull sees only
        // what the chat starts after the refusal.
        shadowOf(chat).getNextStartedActivity(); // the system's permission screen
        // The result is delivered by hand with one denial per permission, both refused; this must
        // be the chat's own handler, under the request code it used.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(chat).getNextStartedActivity());
        // After the refusal the chat opens no picker but shows an alert dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aFriendWithoutANicknameLeavesTheOtherFriendsInThePicker() {
        // The friend with a null nickname must not stop the picker from listing the named friend
        // 小西 in row 0.
        Shop.befriend(Social.store().userByMobile("13800000001"), Shop.newUser(null, 0, 0));
        MainActivity main = social.startAs("13800000001");
        main.findViewById(R.id.rl_message).performClick();
        AppTestSupport.fragment(main, MessageFragment.class).getView().findViewById(R.id.tv_start_chat).performClick();
        RecyclerView friends = AppTestSupport.next(main, SelectChatFriendActivity.class).findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> "小西".equals(AppTestSupport.text(friends, 0, R.id.tv_username)), 10_000));
    }

    private static String lastText(ListView rows) {
        // Reads the adapter's last item directly, so the answer does not depend on which rows the
        // ListView has laid out.
        int last = rows.getAdapter().getCount() - 1;
        View row = rows.getAdapter().getView(last, null, rows);
        // The message body may be wrapped in layouts; findText searches rc_content for the first
        // TextView inside it.
        TextView text = findText(row.findViewById(R.id.rc_content));
        // An empty string rather than null when no text is found (as for a picture row), so
        // callers can compare with equals.
        return text == null ? "" : text.getText().toString();
    }

    /**
     * Depth-first, pre-order search: the view itself, then each child in order, so the first
     * TextView met wins.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
