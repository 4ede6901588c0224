/*
 * Drives the invitation-code screen under Robolectric against the test server. Each test opens the
 * screen, waits for its reward text, types a code read from the server's store and taps submit.
 * The first test follows a good code through the reward dialog to the share screen and back, after
 * which the invitation screen finishes. The second checks that empty, unknown, own and repeated
 * codes give no reward.
 */
package com.albetec.travel.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.InvitationCodeForGoldenBeansActivity;
import com.albetec.travel.activity.ShareActivity;
import com.albetec.travel.shop.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Job 25: an invitation code for change (gold beans). */
@RunWith(RobolectricTestRunner.class)
public class InvitationCodeTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /**
     * Builds and sets up the screen, then blocks for up to 10 s until the reward text has loaded,
     * so no test types a code before the screen has its data.
     */
    private static InvitationCodeForGoldenBeansActivity invitation() {
        InvitationCodeForGoldenBeansActivity screen = Robolectric.buildActivity(InvitationCodeForGoldenBeansActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InvitationCodeForGoldenBeansActivity.class)).setup().get();
        TextView rewards = screen.findViewById(R.id.tv_invite_show);
        assertTrue(AppTestSupport.waitFor(() -> rewards.getText().toString().contains("你可获得20，好友可获得10"), 10_000));
        return screen;
    }

    private static String code(Store.User user) {
        return AppTestSupport.server().store().invitationCode(user);
    }

    @Test
    public void anotherUsersCodeGivesBothChangeThenShares() {
        Store.User inviter = Shop.newUser("邀请人", 0, 0);
        Store.User user = Shop.logInNewUser("新用户", 0, 1);
        InvitationCodeForGoldenBeansActivity screen = invitation();
        ((EditText) screen.findViewById(R.id.edit_invite_code)).setText(code(inviter));
        screen.findViewById(R.id.btn_submit).performClick();
        TextView got = Shop.dialogContent(R.id.tv_get_gold_bean);
        assertEquals("恭喜获得10.0零钱，分享给好友吧", got.getText().toString());
        // The user entering the code gains the 10 that the dialog names, and the inviter gains 20,
        // as the screen's reward text promised.
        assertEquals(11, user.goldBean, 0.001);
        assertEquals(20, inviter.goldBean, 0.001);

        ((View) got.getParent()).findViewById(R.id.tv_share).performClick();
        ShareActivity share = AppTestSupport.next(screen, ShareActivity.class);
        share.finish();
        // Hands the closed share screen's result back to the invitation screen, which must then
        // finish itself.
        AppTestSupport.returnResult(share, screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyWrongOwnAndSecondCodesAreRefused() {
        Store.User inviter = Shop.newUser("又一个邀请人", 0, 0);
        Store.User user = Shop.logInNewUser("再领", 0, 0);
        InvitationCodeForGoldenBeansActivity screen = invitation();
        EditText code = screen.findViewById(R.id.edit_invite_code);
        TextView error = screen.findViewById(R.id.tv_invite_code_error);

        screen.findViewById(R.id.btn_submit).performClick();
        // An empty code must leave the error hidden; the short pass lets any posted work run
        // before the check.
        AppTestSupport.pass(100);
        assertEquals(View.INVISIBLE, error.getVisibility());

        String[][] refused = {{"ZH000000", "邀请码不存在"}, {code(user), "不能使用自己的邀请码"}};
        for (String[] attempt : refused) {
            code.setText(attempt[0]);
            screen.findViewById(R.id.btn_submit).performClick();
            assertTrue(attempt[1], AppTestSupport.waitFor(() -> error.isShown() && attempt[1].equals(error.getText().toString()), 10_000));
        }
        code.setText(code(inviter));
        // Typing a new code hides the error again before anything is submitted.
        assertEquals(View.INVISIBLE, error.getVisibility());
        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppTestSupport.waitFor(() -> user.goldBean == 10, 10_000));
        // A second claim by the same user is refused and leaves the balance at 10.
        screen.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppTestSupport.waitFor(() -> error.isShown() && "您已领取过邀请奖励".equals(error.getText().toString()), 10_000));
        assertEquals(10, user.goldBean, 0.001);
    }
}
