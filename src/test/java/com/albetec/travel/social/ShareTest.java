/*
 * A Robolectric test of sharing travel achievements through WeChat. It opens the share screen from
 * the own profile, checks the URL loaded in the web view, and fetches that page over HTTP. It then
 * checks that the share buttons start nothing, and that the screen closes only after a successful
 * WeChat response. That response is fed in by building `WXEntryActivity` with the extras WeChat
 * would send.
 */
package com.albetec.travel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.PersonalDataMyActivity;
import com.albetec.travel.activity.ShareActivity;
import com.albetec.travel.fragment.MineFragment;
import com.albetec.travel.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Social social = new Social();

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void achievementsAreSharedThroughWeChat() throws Exception {
        MainActivity main = social.startAs("13800000001");
        main.findViewById(R.id.rl_me).performClick();
        MineFragment mine = AppTestSupport.fragment(main, MineFragment.class);
        mine.getView().findViewById(R.id.btn_personal_data).performClick();
        PersonalDataMyActivity profile = AppTestSupport.next(main, PersonalDataMyActivity.class);
        profile.findViewById(R.id.btn_share_achievement_travel).performClick();
        ShareActivity share = AppTestSupport.next(profile, ShareActivity.class);

        // the preview is the server's share page of the user
        String url = shadowOf((WebView) share.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The preview URL is the server base followed by the share path, the signed-in user's id
        // and `ownApp=true`.
        assertEquals(AppTestSupport.server().getBaseUrl() + "api/Share/shareAchievementTravel?userId="
                + Social.userId("13800000001") + "&ownApp=true", url);
        // The page is fetched directly and must contain the app's name.
        assertTrue(get(url).contains("自会导游"));

        // WeChat isn't installed here: the request doesn't leave and the screen stays
        share.findViewById(R.id.ll_share_wechat).performClick();
        // With WeChat not installed, neither share entry starts an activity or closes the screen.
        share.findViewById(R.id.ll_we_chat_moments).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(share.isFinishing());

        // WeChat's answer that the user cancelled leaves it open; that the share went out closes it
        SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
        // A cancelled share must leave the screen open.
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(cancelled)).setup().get();
        // The entry activity finishes as soon as it has handled the response.
        assertTrue(entry.isFinishing());
        // The condition is never true, so this gives a closing of the share screen 200 ms to
        // happen before checking that it did not.
        AppTestSupport.waitFor(() -> false, 200);
        assertFalse(share.isFinishing());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup();
        // A successful response closes the share screen.
        assertTrue(AppTestSupport.waitFor(share::isFinishing));
    }

    /** The intent with which WeChat hands its answer to the app's WXEntryActivity. */
    private static Intent fromWeChat(BaseResp resp) {
        Bundle extras = new Bundle();
        // The response is written into the extras, which then travel with the intent.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdkVersion = 638058496;
        // The "_mmessage_checksum" extra is filled from the same content, sdkVersion and package
        // that the other extras carry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A status other than 200 fails before the body is read.
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // `read` returns -1 at the end of the stream, which ends the loop. With a non-empty
            // buffer it never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // The body is decoded as UTF-8, so the Chinese text compares correctly.
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
