/*
 * Robolectric tests of the four-step real-name verification flow opened from the Me tab. The main
 * test fills in the name and ID number and supplies both ID card sides, one from the album and one
 * from the app's camera screen. It then supplies both hand-held photos and answers the WeChat
 * binding by calling WXEntryActivity.onResp with a successful SendAuth.Resp. Finally it checks the
 * status screen, the record stored on the test server, and the Me tab's toast. The other tests
 * destroy the main activity before the status reply, and go through the refusals for an empty
 * name, a bad ID number, a missing photo and a missing WeChat binding.
 */
package com.albetec.travel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.account.AccountSupport;
import com.albetec.travel.activity.CustomCameraActivity;
import com.albetec.travel.activity.IdentityAuthenticationFourActivity;
import com.albetec.travel.activity.IdentityAuthenticationOneActivity;
import com.albetec.travel.activity.IdentityAuthenticationThreeActivity;
import com.albetec.travel.activity.IdentityAuthenticationTwoActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 42: real-name verification. The WeChat SDK is real and WeChat is not installed here, so the
 * binding request goes nowhere; to reach submit and status the test answers as WeChat does after
 * the user authorises, with a SendAuth.Resp to WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        AppTestSupport.bindMusicService();
        AppTestSupport.grantPermissions();
    }

    /** Chooses the album in the photo source dialog and goes on from the tips. */
    private static void album(Activity activity, String photo) {
        // Must follow a tap on an image that opened the photo-source dialog; pickImage then
        // delivers the file that AccountSupport.photo returns for the given name.
        AppTestSupport.dialog().findViewById(R.id.text_select_photo).performClick();
        tipsOk();
        AppTestSupport.pickImage(activity, AccountSupport.photo(photo));
    }

    private static void tipsOk() {
        View confirm = AppTestSupport.dialog().findViewById(R.id.tv_photo_tips_confirm);
        // The tips dialog is optional: when the current dialog has no confirm view, the step is
        // skipped, so callers can use this whether or not tips are shown.
        if (confirm != null) {
            confirm.performClick();
        }
    }

    private static IdentityAuthenticationOneActivity stepOne(MainActivity main) {
        main.findViewById(R.id.btn_identity_verification).performClick();
        // The first step starts only after a reply, so the test waits up to 10 seconds for the
        // start before taking the activity.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isStarting(main, IdentityAuthenticationOneActivity.class), 10_000));
        return AppTestSupport.next(main, IdentityAuthenticationOneActivity.class);
    }

    @Test
    public void verifyWithIdPhotosAndWeChatThenSeeTheStatus() {
        MainActivity main = AccountSupport.meTab("13900000051");
        IdentityAuthenticationOneActivity one = stepOne(main);
        ((EditText) one.findViewById(R.id.edit_person_name)).setText("王小二");
        ((EditText) one.findViewById(R.id.edit_person_number)).setText("11010519491231002X");
        // portrait side from the album
        one.findViewById(R.id.img_person_zheng).performClick();
        album(one, "id-front.jpg");
        // national emblem side with the app's camera screen
        one.findViewById(R.id.img_person_bei).performClick();
        AppTestSupport.dialog().findViewById(R.id.text_take_photo).performClick();
        tipsOk();
        // The back side is taken through the app's camera screen, started for a result with type
        // 2.
        ShadowActivity.IntentForResult camera = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(CustomCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(2, camera.intent.getIntExtra("type", 0));
        // Also removes the same start from the plain started-activity queue, so later checks of
        // started activities do not see it.
        shadowOf(one).getNextStartedActivity();
        // Builds the camera screen from that intent to check that it sets up; its picture is not
        // used.
        Robolectric.buildActivity(CustomCameraActivity.class, camera.intent).setup();
        // Robolectric's camera gives no picture: the test returns the one the screen saves
        shadowOf(one).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", AccountSupport.photo("id-back.jpg")));
        View next = one.findViewById(R.id.btn_sure_next);
        // Uploads run in the background; the next button gets the blue background only once both
        // sides are in, which is why the test waits for it.
        assertTrue("both sides uploaded", AppTestSupport.waitFor(() -> AccountSupport.hasBackground(next, R.drawable.bg_btn_blue_eight), 10_000));
        next.performClick();

        // hand-held photos, both sides one after the other from the album
        IdentityAuthenticationTwoActivity two = AppTestSupport.next(one, IdentityAuthenticationTwoActivity.class);
        two.findViewById(R.id.ll_upload_id_card).performClick();
        album(two, "hand-back.jpg");
        // Only the first hand-held pick goes through the source dialog; the second picture is
        // delivered straight to the screen.
        AppTestSupport.pickImage(two, AccountSupport.photo("hand-front.jpg"));
        View twoNext = two.findViewById(R.id.btn_sure_next);
        assertTrue("both sides uploaded", AppTestSupport.waitFor(() -> AccountSupport.hasBackground(twoNext, R.drawable.bg_btn_blue_eight), 10_000));
        twoNext.performClick();

        IdentityAuthenticationThreeActivity three = AppTestSupport.next(two, IdentityAuthenticationThreeActivity.class);
        three.findViewById(R.id.ll_binding_wei_xin).performClick();
        // WeChat answers after the user authorises in it
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        // This code is checked below on the stored record, which ties the binding to the submit.
        auth.code = "wx-auth-0051";
        WXEntryActivity wechat = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        wechat.onResp(auth);
        // WXEntryActivity finishes itself after handling the response.
        assertTrue(wechat.isFinishing());
        TextView bound = three.findViewById(R.id.text_bind_we_chat);
        // The binding result appears on step three within 5 seconds.
        assertTrue(AppTestSupport.waitFor(() -> "绑定成功".equals(bound.getText().toString()), 5_000));
        three.findViewById(R.id.btn_sure_next).performClick();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.isStarting(three, IdentityAuthenticationFourActivity.class), 10_000));

        IdentityAuthenticationFourActivity four = AppTestSupport.next(three, IdentityAuthenticationFourActivity.class);
        TextView status = four.findViewById(R.id.tv_status);
        assertTrue(AppTestSupport.waitFor(() -> "已提交认证资料，正在认证中...".equals(status.getText().toString()), 10_000));
        // The last real-name record in the store is the one this submit created.
        server.Records.RealNameCheck check = AppTestSupport.server().store().realNameChecks
                .get(AppTestSupport.server().store().realNameChecks.size() - 1);
        assertEquals("王小二", check.idCardName);
        // Both the entered name and the WeChat code reached the server.
        assertEquals("wx-auth-0051", check.wechatCode);

        // the Me tab now tells that the check is pending
        main.findViewById(R.id.btn_identity_verification).performClick();
        // Once a check is pending, the Me tab button shows a toast instead of opening step one.
        assertTrue(AppTestSupport.waitFor(() -> "已提交认证资料，正在认证中...".equals(AppTestSupport.toast()), 10_000));
    }

    @Test
    public void leavingBeforeTheStatusArrivesOpensNothing() {
        AccountSupport.newUser("13900000053");
        AppTestSupport.logIn("13900000053", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rl_me).performClick();
        main.findViewById(R.id.btn_identity_verification).performClick();
        // The activity is destroyed right after the tap, before the status reply can arrive.
        controller.pause().stop().destroy();
        // the reply is handled once the loading dialog goes
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.dialog(LoadingDialog.class) == null, 10_000));
        assertFalse(AppTestSupport.started(IdentityAuthenticationOneActivity.class));
    }

    @Test
    public void emptyNameWrongNumberMissingPhotosAndWeChatAbsentAreRefused() {
        MainActivity main = AccountSupport.meTab("13900000052");
        IdentityAuthenticationOneActivity one = stepOne(main);
        // An empty name is refused first, before the number is checked.
        one.findViewById(R.id.btn_sure_next).performClick();
        assertEquals(View.VISIBLE, one.findViewById(R.id.tv_name_error).getVisibility());
        ((EditText) one.findViewById(R.id.edit_person_name)).setText("王小二");
        ((EditText) one.findViewById(R.id.edit_person_number)).setText("110105194912310021");
        one.findViewById(R.id.btn_sure_next).performClick();
        assertEquals(View.VISIBLE, one.findViewById(R.id.tv_number_error).getVisibility());
        ((EditText) one.findViewById(R.id.edit_person_number)).setText("11010519491231002X");
        one.findViewById(R.id.btn_sure_next).performClick();
        assertEquals("请上传身份证国徽面", AppTestSupport.toast());
        // With name and number valid but a photo missing, step two is not started.
        assertEquals("step two not opened", null, shadowOf(one).getNextStartedActivity());

        // step three without WeChat: the binding request goes nowhere and submit is refused
        IdentityAuthenticationThreeActivity three = Robolectric.buildActivity(IdentityAuthenticationThreeActivity.class,
                new Intent().putExtra("certification", new com.albetec.travel.model.local.Certification())).setup().get();
        // WeChat is not installed, so this tap does not bind anything and submit must refuse.
        three.findViewById(R.id.ll_binding_wei_xin).performClick();
        three.findViewById(R.id.btn_sure_next).performClick();
        assertEquals("微信未绑定成功，请先绑定微信！", AppTestSupport.toast());
        // The screen stays open after the refusal.
        assertFalse(three.isFinishing());
    }
}
