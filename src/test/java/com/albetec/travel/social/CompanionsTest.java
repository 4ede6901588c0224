/*
 * Tests finding travel companions and messaging them. setUp places user 13800000003 in 杭州市 with
 * beFound set to 1, so the Hangzhou search has him as a second companion. Searches run from the
 * main screen's more menu by city or nearby, or from a scenic spot's screen. Each city search
 * first waits in located for the screen's shown city, since the search goes by it. Selecting all
 * and sending opens a 陌生人聊天 room whose text reaches each companion privately. A single scenic
 * companion gets a private chat. A city the server lacks and an empty nearby list end in the error
 * texts and a toast.
 */
package com.albetec.travel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.ConversationActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.ScenicSpotActivity;
import com.albetec.travel.activity.SearchCompanionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CompanionsTest {

    private final Social social = new Social();

    @Before
    public void setUp() {
        // The returned server is discarded; the call only makes sure it and its store exist before
        // the store is changed below.
        AppTestSupport.server();
        // 老北 is travelling in Hangzhou and lets himself be found
        synchronized (Social.store()) {
            Store.User laoBei = Social.store().userByMobile("13800000003");
            laoBei.cityName = "杭州市";
            laoBei.beFound = 1;
        }
    }

    @Test
    public void cityCompanionsAreMessagedAtOnceThroughTheChatRoom() {
        Social.Peer xiaoXi = new Social.Peer("13800000002");
        Social.Peer laoBeiPeer = new Social.Peer("13800000003");
        // The search goes by the city on screen, so the test waits until 杭州 is shown before
        // opening the menu.
        MainActivity main = located(social.startAs("13800000001"), "杭州");

        main.findViewById(R.id.ll_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.text_find_city_friend).performClick();
        SearchCompanionActivity search = AppTestSupport.next(main, SearchCompanionActivity.class);
        RecyclerView companions = search.findViewById(R.id.recycler_view);
        // Both Hangzhou companions must be listed, and row 1 must have a name bound, before
        // select-all is tapped.
        assertTrue(AppTestSupport.waitFor(() -> companions.getAdapter().getItemCount() == 2
                && AppTestSupport.text(companions, 1, R.id.tv_name) != null));

        search.findViewById(R.id.cb_selected_all).performClick();
        search.findViewById(R.id.btn_send_msg).performClick();
        // The room's title 陌生人聊天 shows one room for all the selected companions, not a chat per
        // person.
        ConversationActivity room = AppTestSupport.next(search, ConversationActivity.class);
        assertEquals("陌生人聊天", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        ListView rows = room.findViewById(R.id.rc_list);
        // The room's single item is the note of whom it reaches, there before any text is sent.
        assertTrue("the room tells whom it reaches", AppTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1));

        ((EditText) room.findViewById(R.id.rc_edit_text)).setText("一起去西湖吗");
        room.findViewById(R.id.rc_send_toggle).performClick();
        String me = "" + Social.userId("13800000001");
        // One send in the room must reach every selected companion as a private RC:TxtMsg from
        // this user.
        for (Social.Peer peer : new Social.Peer[]{xiaoXi, laoBeiPeer}) {
            assertTrue(peer.userId + " got it privately", AppTestSupport.waitFor(() -> peer.got("RC:TxtMsg", me, "一起去西湖吗")));
        }
    }

    @Test
    public void aScenicCompanionIsMessagedPrivately() {
        Social.Peer xiaoXi = new Social.Peer("13800000002");
        MainActivity main = social.startAs("13800000001");
        // Opens the screen for spot id 3 directly; the name check below confirms the 故宫 page has
        // loaded before the button is used.
        ScenicSpotActivity palace = Robolectric.buildActivity(ScenicSpotActivity.class,
                new Intent(main, ScenicSpotActivity.class).putExtra("M_ID", 3L)).setup().get();
        TextView name = palace.findViewById(R.id.tv_scenic_name_cn);
        assertTrue(AppTestSupport.waitFor(() -> "故宫".equals(name.getText().toString())));
        palace.findViewById(R.id.btn_find_lvyou).performClick();
        SearchCompanionActivity search = AppTestSupport.next(palace, SearchCompanionActivity.class);
        assertEquals("他们也想去：故宫", AppTestSupport.text(search, R.id.tv_hint));
        RecyclerView companions = search.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> "小西".equals(AppTestSupport.text(companions, 0, R.id.tv_name))));
        // Only one person wants to visit this spot, so the list holds exactly 小西.
        assertEquals(1, companions.getAdapter().getItemCount());
        // The row's line ends in 也想去, tying the companion to the spot.
        assertTrue(AppTestSupport.text(companions, 0, R.id.tv_autograph).endsWith("也想去"));

        // Ticking the row's checkbox makes one companion, so sending opens a private chat titled
        // with that name instead of the room.
        Social.click(companions, 0, R.id.cb_selected);
        search.findViewById(R.id.btn_send_msg).performClick();
        ConversationActivity chat = AppTestSupport.next(search, ConversationActivity.class);
        assertEquals("小西", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("故宫见");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        String me = "" + Social.userId("13800000001");
        assertTrue(AppTestSupport.waitFor(() -> xiaoXi.got("RC:TxtMsg", me, "故宫见")));
    }

    @Test
    public void searchesNeedACityTheServerKnowsAndSendingNeedsACompanion() {
        // in Shenzhen, which the server has no city for
        System.setProperty("amap.location", "22.547000,114.085947");
        MainActivity main = located(social.startAs("13800000001"), "深圳");
        main.findViewById(R.id.ll_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.text_find_city_friend).performClick();
        SearchCompanionActivity city = AppTestSupport.next(main, SearchCompanionActivity.class);
        TextView empty = city.findViewById(R.id.tv_no_data);
        // A city the server has no entry for gives 获取数据失败 instead of an empty list.
        assertTrue(AppTestSupport.waitFor(() -> "获取数据失败".equals(empty.getText().toString())));

        // nobody near: sending has no one to go to
        main.findViewById(R.id.ll_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.text_find_around_tourist).performClick();
        SearchCompanionActivity nearby = AppTestSupport.next(main, SearchCompanionActivity.class);
        TextView none = nearby.findViewById(R.id.tv_no_data);
        // The nearby search finds nobody and shows 暂无搜索结果.
        assertTrue(AppTestSupport.waitFor(() -> "暂无搜索结果".equals(none.getText().toString())));
        nearby.findViewById(R.id.btn_send_msg).performClick();
        // Sending with nothing selected only toasts 至少选择一个同伴哦 and starts no chat.
        assertEquals("至少选择一个同伴哦", AppTestSupport.toast());
        assertNull(shadowOf(nearby).getNextStartedActivity());
    }

    /** The main screen once the device's first fix has placed it in the city (the searches go by it). */
    private static MainActivity located(MainActivity main, String city) {
        TextView shown = main.findViewById(R.id.tv_location_city_name);
        // contentEquals compares the shown CharSequence without converting it, and polls until the
        // first fix's city name appears.
        assertTrue("located in " + city, AppTestSupport.waitFor(() -> city.contentEquals(shown.getText())));
        return main;
    }
}
