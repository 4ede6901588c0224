/*
 * Exercises the three-step build of a guide package against the app's server. Step one takes a
 * scenic area, its city, a cover and a name; the agreement comes next; the deposit is last, paid
 * from the wallet or partly through WeChat Pay. buildScreen creates the first activity, stepOne or
 * coverAndName fill it, toDeposit clicks through the agreement, and built reads the resulting
 * package back out of the server's store while holding its lock. Each test logs in a new user with
 * a chosen wallet balance. It then checks that balance and the stored package once paying ends.
 */
package com.albetec.travel.create;

import static com.albetec.travel.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.AgreementActivity;
import com.albetec.travel.activity.BuildTravelPackageActivity;
import com.albetec.travel.activity.GuidePackagePaySuccessActivity;
import com.albetec.travel.activity.PayDepositActivity;
import com.albetec.travel.shop.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import server.Records;
import server.Store;

/**
 * Job 27: building a guide package - its details (1/3), the agreement (2/3), the deposit (3/3)
 * from the wallet or through WeChat Pay. The screens show the picked cover (real decoding).
 */
@RunWith(RobolectricTestRunner.class)
public class BuildGuidePackageTest {

    /**
     * Absolute path of a real image file, returned as the image selector's result so the screens
     * decode an actual cover.
     */
    private static final String COVER = new File("stubs/server/media/package.png").getAbsolutePath();

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /**
     * Creates step one through its whole lifecycle (create, start, resume) with an explicit
     * intent, the way the app would open it.
     */
    private static BuildTravelPackageActivity buildScreen() {
        return Robolectric.buildActivity(BuildTravelPackageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BuildTravelPackageActivity.class)).setup().get();
    }

    /** Step one with a scenic area of the server's: typing its whole name picks it, with its city. */
    private static BuildTravelPackageActivity stepOne(String scenic, String name) {
        BuildTravelPackageActivity build = buildScreen();
        ((EditText) build.findViewById(R.id.edit_free_spot_name)).setText(scenic);
        // The typed name is looked up, and a match fills the city field, so "杭州市" appearing there
        // is the sign the area was picked; the scenic name is the failure message.
        assertTrue(scenic, AppTestSupport.waitFor(() -> "杭州市".equals(text(build, R.id.edit_city_name)), 10_000));
        coverAndName(build, name);
        return build;
    }

    private static void coverAndName(BuildTravelPackageActivity build, String name) {
        // Storage is granted before the upload click so the screen finds it allowed and shows its
        // photo dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        build.findViewById(R.id.ll_upload_img).performClick();
        Shop.dialogContent(R.id.text_select_photo).performClick();
        // Choosing the photo option starts the image selector; that intent is answered directly
        // with RESULT_OK and a one-path "select_result" list, as the selector would answer.
        Intent selector = shadowOf(build).getNextStartedActivity();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(COVER);
        shadowOf(build).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        ((EditText) build.findViewById(R.id.edit_travel_package_name)).setText(name);
    }

    /** From step one through the agreement to the deposit. */
    private static PayDepositActivity toDeposit(BuildTravelPackageActivity build) {
        // Next on step one opens the agreement asynchronously, so the test waits for a started
        // intent before taking the activity.
        build.findViewById(R.id.btn_sure_next).performClick();
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(build).peekNextStartedActivity() != null, 10_000));
        AgreementActivity agreement = AppTestSupport.next(build, AgreementActivity.class);
        // The agree button is polled until it is enabled rather than clicked at once.
        assertTrue(AppTestSupport.waitFor(agreement.findViewById(R.id.btn_agreement_agree)::isEnabled, 10_000));
        agreement.findViewById(R.id.btn_agreement_agree).performClick();
        PayDepositActivity deposit = AppTestSupport.next(agreement, PayDepositActivity.class);
        TextView ownPart = deposit.findViewById(R.id.edit_money_number);
        // The own-part amount is filled after the deposit screen loads; an empty field means it
        // has not loaded yet.
        assertTrue(AppTestSupport.waitFor(() -> ownPart.getText().length() > 0, 10_000));
        return deposit;
    }

    /**
     * Returns the first package in the store owned by the user, or null when there is none yet;
     * the list is walked inside the store's lock because the server shares that object.
     */
    private static Store.GuidePackage built(Store.User user) {
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            for (Store.GuidePackage guidePackage : store.guidePackages) {
                if (guidePackage.userId == user.userId) {
                    return guidePackage;
                }
            }
        }
        return null;
    }

    @Test
    public void detailsAgreementAndADepositFromTheWalletBuildThePackage() {
        Store.User user = Shop.logInNewUser("作者", 150, 0);
        BuildTravelPackageActivity build = stepOne("灵隐寺", "灵隐寺讲解");
        PayDepositActivity deposit = toDeposit(build);
        // With 150 in the wallet and a deposit of 100, the wallet covers all of it: own part 100.0
        // and nothing left for another payment.
        assertEquals("100.0", ((TextView) deposit.findViewById(R.id.edit_money_number)).getText().toString());
        assertEquals("0.0", ((TextView) deposit.findViewById(R.id.text_other_pay_money)).getText().toString());
        // all of the deposit from the wallet, which holds more: "全部" stays ticked
        assertTrue(((CheckBox) deposit.findViewById(R.id.check_select_all)).isChecked());
        deposit.findViewById(R.id.btn_sure_next).performClick();
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(deposit).peekNextStartedActivity() != null, 10_000));
        GuidePackagePaySuccessActivity success = AppTestSupport.next(deposit, GuidePackagePaySuccessActivity.class);

        // 150 − 100 leaves 50 in the wallet once the deposit is paid.
        assertEquals(50, user.monney, 0.001);
        Store.GuidePackage made = built(user);
        assertEquals("灵隐寺讲解", made.name);
        // 2 is the store's id of the scenic area picked in step one; a freshly built package is
        // not yet on sale.
        assertEquals(2, made.scenicId);
        assertFalse(made.onSale);

        // "finish" closes the whole chain back to where the build started
        success.findViewById(R.id.btn_pay_success_finish).performClick();
        AppTestSupport.returnResult(success, deposit);
        // Passing the success screen's result back makes the deposit screen finish as well.
        assertTrue(deposit.isFinishing());
    }

    @Test
    public void aDepositThroughWeChatWaitsForItsPaymentAndAShortWalletIsRefused() {
        // The wallet holds only 30, short of the 100 deposit.
        Store.User user = Shop.logInNewUser("微信作者", 30, 0);
        // a scenic area the server doesn't know: it is created in its city first
        BuildTravelPackageActivity build = buildScreen();
        ((EditText) build.findViewById(R.id.edit_free_spot_name)).setText("九溪烟树");
        // The no-result view shows once the lookup found no area with that name.
        assertTrue(AppTestSupport.waitFor(() -> build.findViewById(R.id.no_search_result).isShown(), 10_000));
        coverAndName(build, "九溪慢游");
        build.findViewById(R.id.btn_sure_next).performClick();
        // Next is refused while the scenic area does not exist.
        assertEquals("不存在的景区，请先创建景区", AppTestSupport.toast());
        build.findViewById(R.id.tv_create_scenic).performClick();
        // Creating the area is refused until a city is filled in.
        assertEquals("请选择城市", AppTestSupport.toast());
        ((EditText) build.findViewById(R.id.edit_city_name)).setText("杭州市");
        build.findViewById(R.id.tv_create_scenic).performClick();
        // The creation dialog repeats the typed scenic name for confirmation.
        TextView scenicName = Shop.dialogContent(R.id.tv_name);
        assertEquals("九溪烟树", scenicName.getText().toString());
        Shop.dialogContent(R.id.tv_sure).performClick();
        // After creation the no-result view hides, meaning the new area is now the picked one.
        assertTrue(AppTestSupport.waitFor(() -> !build.findViewById(R.id.no_search_result).isShown(), 10_000));

        PayDepositActivity deposit = toDeposit(build);
        // the wallet's 30 of the 100: the rest has no way to be paid
        assertEquals("70.0", ((TextView) deposit.findViewById(R.id.text_other_pay_money)).getText().toString());
        deposit.findViewById(R.id.btn_sure_next).performClick();
        // With no other way ticked, only the wallet would pay, and 30 < 100 is refused.
        assertEquals("账户金额不足", AppTestSupport.toast());

        // the rest through WeChat Pay: WeChat is not installed here, so nothing comes back
        ((CheckBox) deposit.findViewById(R.id.cb_pay_type_weixin)).setChecked(true);
        deposit.findViewById(R.id.btn_sure_next).performClick();
        Store store = AppTestSupport.server().store();
        // Paying the rest through WeChat first creates a third-party order for the user on the
        // server; it is polled under the store's lock.
        assertTrue(AppTestSupport.waitFor(() -> {
            synchronized (store) {
                return store.otherOrders.stream().anyMatch(order -> order.userId == user.userId);
            }
        }, 10_000));
        AppTestSupport.pass(100);
        // After a short pause the wallet still holds 30: nothing is taken until the third-party
        // payment completes.
        assertEquals(30, user.monney, 0.001);

        // WeChat: cancelled; then "paid" while the server has no payment; then paid
        Shop.weChatAnswers(-2, null);
        // An answer of -2 from WeChat is shown as a cancelled payment.
        assertTrue(AppTestSupport.waitFor(() -> "取消支付".equals(AppTestSupport.toast()), 10_000));
        // The newest third-party order is the one just made; answering success with its prepay id
        // while the server has no payment for it leaves the payment unfinished, so no package
        // exists yet.
        Records.OtherOrder order = store.otherOrders.get(store.otherOrders.size() - 1);
        Shop.weChatAnswers(0, order.prepayId);
        assertTrue(AppTestSupport.waitFor(() -> "第三方支付未完成".equals(AppTestSupport.toast()), 10_000));
        assertEquals(null, built(user));

        // The server now records a WeChat payment for the user and returns its prepay id;
        // answering success with that id completes the build.
        String prepayId = Shop.weChatPaysOnTheServer(user);
        Shop.weChatAnswers(0, prepayId);
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(deposit).peekNextStartedActivity() != null, 10_000));
        AppTestSupport.next(deposit, GuidePackagePaySuccessActivity.class);
        // 30 from the wallet plus 70 through WeChat pay the 100, so the wallet ends at 0.
        assertEquals(0, user.monney, 0.001);
        assertEquals("九溪慢游", built(user).name);
        // The package's scenic id resolves to the area created earlier in this test.
        assertEquals("九溪烟树", AppTestSupport.server().store().scenic(built(user).scenicId).name);
    }

    @Test
    public void theCityListClosesWhenTheCityFieldIsEmptied() {
        Shop.logInNewUser("选城市", 0, 0);
        BuildTravelPackageActivity build = buildScreen();
        EditText city = build.findViewById(R.id.edit_city_name);
        city.setText("杭");
        // One character in the city field opens a popup of cities; it is polled because it shows
        // only after the lookup.
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 10_000));
        android.widget.PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Emptying the field must close that same popup at once, with no waiting.
        city.setText("");
        assertFalse(cities.isShowing());
    }
}
