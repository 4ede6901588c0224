package com.albetec.travel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.ConversationActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.ScenicSpotActivity;
import com.albetec.travel.activity.SearchCompanionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class CompanionsTest {

    private final Social social = new Social();
    private Store.User laoBei;
    private String laoBeiCity;
    private Integer laoBeiFound;

    @Before
    public void setUp() {
        AppTestSupport.server();
        // 老北 is travelling in Hangzhou and lets himself be found
        synchronized (Social.store()) {
            laoBei = Social.store().userByMobile("13800000003");
            laoBeiCity = laoBei.cityName;
            laoBeiFound = laoBei.beFound;
            laoBei.cityName = "杭州市";
            laoBei.beFound = 1;
        }
    }

    @After
    public void tearDown() {
        social.close();
        synchronized (Social.store()) {
            laoBei.cityName = laoBeiCity;
            laoBei.beFound = laoBeiFound;
        }
    }

    @Test
    public void cityCompanionsAreMessagedAtOnceThroughTheChatRoom() {
        Social.Peer xiaoXi = new Social.Peer("13800000002");
        Social.Peer laoBeiPeer = new Social.Peer("13800000003");
        MainActivity main = social.startAs("13800000001");

        main.findViewById(R.id.ll_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.text_find_city_friend).performClick();
        SearchCompanionActivity search = social.open(main, SearchCompanionActivity.class);
        RecyclerView companions = search.findViewById(R.id.recycler_view);
        assertTrue(Social.waitFor(() -> companions.getAdapter().getItemCount() == 2
                && Social.text(companions, 1, R.id.tv_name) != null));

        search.findViewById(R.id.cb_selected_all).performClick();
        search.findViewById(R.id.btn_send_msg).performClick();
        ConversationActivity room = social.open(search, ConversationActivity.class);
        assertEquals("陌生人聊天", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        ListView rows = room.findViewById(R.id.rc_list);
        assertTrue("the room tells whom it reaches", Social.waitFor(() -> rows.getAdapter().getCount() == 1));

        ((EditText) room.findViewById(R.id.rc_edit_text)).setText("一起去西湖吗");
        room.findViewById(R.id.rc_send_toggle).performClick();
        String me = "" + Social.userId("13800000001");
        for (Social.Peer peer : new Social.Peer[]{xiaoXi, laoBeiPeer}) {
            assertTrue(peer.userId + " got it privately", Social.waitFor(() -> peer.got("RC:TxtMsg", me, "一起去西湖吗")));
        }
    }

    @Test
    public void aScenicCompanionIsMessagedPrivately() {
        Social.Peer xiaoXi = new Social.Peer("13800000002");
        MainActivity main = social.startAs("13800000001");
        ScenicSpotActivity palace = social.build(ScenicSpotActivity.class,
                new Intent(main, ScenicSpotActivity.class).putExtra("M_ID", 3L));
        TextView name = palace.findViewById(R.id.tv_scenic_name_cn);
        assertTrue(Social.waitFor(() -> "故宫".equals(name.getText().toString())));
        palace.findViewById(R.id.btn_find_lvyou).performClick();
        SearchCompanionActivity search = social.open(palace, SearchCompanionActivity.class);
        assertEquals("他们也想去：故宫", ((TextView) search.findViewById(R.id.tv_hint)).getText().toString());
        RecyclerView companions = search.findViewById(R.id.recycler_view);
        assertTrue(Social.waitFor(() -> "小西".equals(Social.text(companions, 0, R.id.tv_name))));
        assertEquals(1, companions.getAdapter().getItemCount());
        assertTrue(Social.text(companions, 0, R.id.tv_autograph).endsWith("也想去"));

        Social.click(companions, 0, R.id.cb_selected);
        search.findViewById(R.id.btn_send_msg).performClick();
        ConversationActivity chat = social.open(search, ConversationActivity.class);
        assertEquals("小西", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText("故宫见");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        String me = "" + Social.userId("13800000001");
        assertTrue(Social.waitFor(() -> xiaoXi.got("RC:TxtMsg", me, "故宫见")));
    }

    @Test
    public void searchesNeedACityTheServerKnowsAndSendingNeedsACompanion() {
        // in Shenzhen, which the server has no city for
        System.setProperty("amap.location", "22.547000,114.085947");
        try {
            MainActivity main = social.startAs("13800000001");
            main.findViewById(R.id.ll_more).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.text_find_city_friend).performClick();
            SearchCompanionActivity city = social.open(main, SearchCompanionActivity.class);
            TextView empty = city.findViewById(R.id.tv_no_data);
            assertTrue(Social.waitFor(() -> "获取数据失败".equals(empty.getText().toString())));

            // nobody near: sending has no one to go to
            main.findViewById(R.id.ll_more).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.text_find_around_tourist).performClick();
            SearchCompanionActivity nearby = social.open(main, SearchCompanionActivity.class);
            TextView none = nearby.findViewById(R.id.tv_no_data);
            assertTrue(Social.waitFor(() -> "暂无搜索结果".equals(none.getText().toString())));
            nearby.findViewById(R.id.btn_send_msg).performClick();
            assertEquals("至少选择一个同伴哦", Social.lastToast());
            assertNull(shadowOf(nearby).getNextStartedActivity());
        } finally {
            System.clearProperty("amap.location");
        }
    }
}
