/*
 * Robolectric tests that edit a new account's profile through the Me tab, the personal-data screen
 * and the data-authority screen. Each check reads the screen and the test server's stored user,
 * and in some cases the app's current user as well. Each test uses its own mobile number so its
 * server records stay separate. Helpers open the personal-data screen once the default nickname
 * has loaded, fill and confirm the one-field text dialog, collect the visible NumberPicker columns
 * of a picker dialog, and turn a column while also firing its change listener.
 */
package com.albetec.travel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.account.AccountSupport;
import com.albetec.travel.activity.DataAuthorityActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.PersonalDataMyActivity;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.util.FormatUtils;
import com.kyleduo.switchbutton.SwitchButton;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import server.Store;

/** Job 41: edit my profile (Me tab, personal data) and its privacy (data authority). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        AppTestSupport.bindMusicService();
        AppTestSupport.grantPermissions();
    }

    /**
     * The default nickname is a fixed prefix plus the last four digits of the 11-digit mobile; for
     * example, 13900000043 gives the prefix followed by 0043. Waiting for it shows the screen has
     * loaded the account.
     */
    private static PersonalDataMyActivity personalData(String mobile) {
        MainActivity main = AccountSupport.meTab(mobile);
        main.findViewById(R.id.btn_personal_data).performClick();
        PersonalDataMyActivity data = AppTestSupport.next(main, PersonalDataMyActivity.class);
        TextView nickname = data.findViewById(R.id.tv_nickname);
        assertTrue(AppTestSupport.waitFor(() -> ("用户" + mobile.substring(7)).equals(nickname.getText().toString()), 10_000));
        return data;
    }

    private static Store.User serverUser(String mobile) {
        // Reads the user straight from the server's store, so assertions see what the app actually
        // sent rather than what it shows.
        return AppTestSupport.server().store().userByMobile(mobile);
    }

    /**
     * Fills the dialog's single text field and taps its confirm button. The dialog itself decides
     * whether empty input is refused.
     */
    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.tv_name)).setText(text);
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    /** The picker's columns that show, left to right. */
    private static List<NumberPicker> wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker && view.getVisibility() == View.VISIBLE) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Turns a picker column to the value, as a user's swipe does. */
    private static void turn(NumberPicker wheel, int value) {
        // The old value is read before setValue because NumberPicker.setValue does not notify its
        // listener. The listener, taken from the shadow, is then called by hand with the old and
        // new values.
        int old = wheel.getValue();
        wheel.setValue(value);
        NumberPicker.OnValueChangeListener listener = ((ShadowNumberPicker) Shadow.extract(wheel)).getOnValueChangeListener();
        if (listener != null) {
            listener.onValueChange(wheel, old, value);
        }
    }

    @Test
    public void editSignatureOnTheMeTab() {
        MainActivity main = AccountSupport.meTab("13900000041");
        main.findViewById(R.id.ll_edit_signature).performClick();
        Dialog dialog = AppTestSupport.dialog();
        // no signature yet: the dialog opens empty, not with the tab's placeholder "暂无签名"
        assertEquals("", ((EditText) dialog.findViewById(R.id.tv_name)).getText().toString());
        // Empty input only toasts; the dialog stays open so the user can type again.
        type(dialog, "");
        assertEquals("请输入新的签名", AppTestSupport.toast());
        assertTrue(dialog.isShowing());

        type(dialog, "去看海");
        TextView signature = main.findViewById(R.id.tv_signature);
        assertTrue(AppTestSupport.waitFor(() -> "去看海".equals(signature.getText().toString()), 10_000));
        // The new signature must be both stored on the server and copied into the app's current
        // user.
        assertEquals("去看海", serverUser("13900000041").selfIntroduce);
        assertEquals("去看海", ZHYApplication.getCurrentUser().getSelfIntroduce());
    }

    @Test
    public void photoAndAlbum() {
        PersonalDataMyActivity data = personalData("13900000042");

        data.findViewById(R.id.img_upload).performClick();
        AppTestSupport.dialog().findViewById(R.id.text_select_photo).performClick();
        AppTestSupport.pickImage(data, AccountSupport.photo("face.jpg"));
        // The server sets the photo once the upload arrives. The app's current user is then
        // expected to carry the same value.
        assertTrue(AppTestSupport.waitFor(() -> serverUser("13900000042").photo != null, 10_000));
        String photo = serverUser("13900000042").photo;
        assertTrue(AppTestSupport.waitFor(() -> photo.equals(ZHYApplication.getCurrentUser().getPhoto()), 5_000));

        // the album: the upload tile adds a photo, a photo's tile deletes it
        LinearLayout album = data.findViewById(R.id.ll_photo);
        // A new account's album holds only the upload tile.
        assertEquals(1, album.getChildCount());
        album.getChildAt(0).performClick();
        AppTestSupport.dialog().findViewById(R.id.text_select_photo).performClick();
        AppTestSupport.pickImage(data, AccountSupport.photo("sea.jpg"));
        assertTrue(AppTestSupport.waitFor(() -> album.getChildCount() == 2, 10_000));
        assertFalse(serverUser("13900000042").myAlbums.isEmpty());

        // After the upload, child 0 is the new photo's tile, so tapping it offers deletion.
        album.getChildAt(0).performClick();
        AppTestSupport.dialog().findViewById(R.id.text_delete).performClick();
        assertTrue(AppTestSupport.waitFor(() -> album.getChildCount() == 1, 10_000));
        // Deleting the only photo leaves the stored album as an empty string, not null.
        assertEquals("", serverUser("13900000042").myAlbums);
    }

    @Test
    public void nicknameHobbiesOccupationCityAndBirthday() {
        PersonalDataMyActivity data = personalData("13900000043");

        data.findViewById(R.id.ll_nickname).performClick();
        // An empty nickname is refused with a toast and the dialog stays open for the next entry.
        type(AppTestSupport.dialog(), "");
        assertEquals("请输入用户新昵称", AppTestSupport.toast());
        type(AppTestSupport.dialog(), "阿海");
        TextView nickname = data.findViewById(R.id.tv_nickname);
        assertTrue(AppTestSupport.waitFor(() -> "阿海".equals(nickname.getText().toString()), 10_000));
        assertEquals("阿海", serverUser("13900000043").nickname);

        String[] hobbies = data.getResources().getStringArray(R.array.sys_hobby);
        data.findViewById(R.id.ll_hobby).performClick();
        Dialog hobbyDialog = AppTestSupport.dialog();
        GridView grid = hobbyDialog.findViewById(R.id.grid_view);
        // Grid positions 0 and 2 select two hobbies. The server keeps them as their names joined
        // by a bare comma in selection order, and two tags appear.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        hobbyDialog.findViewById(R.id.tv_sure).performClick();
        TagFlowLayout tags = data.findViewById(R.id.id_flowlayout);
        assertTrue(AppTestSupport.waitFor(() -> tags.getChildCount() == 2, 10_000));
        assertEquals(hobbies[0] + "," + hobbies[2], serverUser("13900000043").myHobbys);

        String[] occupations = data.getResources().getStringArray(R.array.views_occupations);
        data.findViewById(R.id.ll_occupation).performClick();
        ((ListView) AppTestSupport.dialog().findViewById(R.id.lv_occupation)).performItemClick(null, 1, 1);
        TextView occupation = data.findViewById(R.id.tv_occupation);
        // List position 1 picks the second occupation, which must show on screen and be stored as
        // professional.
        assertTrue(AppTestSupport.waitFor(() -> occupations[1].equals(occupation.getText().toString()), 10_000));
        assertEquals(occupations[1], serverUser("13900000043").professional);

        // city from assets LocList.xml: province 浙江 (4th), city 宁波 (2nd)
        data.findViewById(R.id.ll_city).performClick();
        Dialog cityDialog = AppTestSupport.dialog();
        // Indexes 0 and 1 are the province and city columns, left to right.
        List<NumberPicker> columns = wheels(cityDialog.getWindow().getDecorView(), new ArrayList<>());
        turn(columns.get(0), 3);
        // The city column is looked up again after the province turns rather than reused from the
        // first scan.
        turn(wheels(cityDialog.getWindow().getDecorView(), new ArrayList<>()).get(1), 1);
        cityDialog.findViewById(R.id.tv_finish).performClick();
        TextView city = data.findViewById(R.id.tv_city);
        assertTrue(AppTestSupport.waitFor(() -> "宁波".equals(city.getText().toString()), 10_000));
        assertEquals("宁波", serverUser("13900000043").cityName);

        data.findViewById(R.id.ll_age).performClick();
        Dialog dateDialog = AppTestSupport.dialog();
        List<NumberPicker> date = wheels(dateDialog.getWindow().getDecorView(), new ArrayList<>());
        turn(date.get(0), 1990);
        // The month column is one-based: value 5 ends up stored as Calendar.MAY, which is 4.
        turn(date.get(1), 5);
        // The day is set without firing the listener; the value is read when the dialog finishes.
        date.get(2).setValue(20);
        dateDialog.findViewById(R.id.tv_finish).performClick();
        assertTrue(AppTestSupport.waitFor(() -> serverUser("13900000043").birthdate != null, 10_000));
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(serverUser("13900000043").birthdate);
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, birthday.get(Calendar.MONTH));
        assertEquals(20, birthday.get(Calendar.DAY_OF_MONTH));
        TextView age = data.findViewById(R.id.tv_age);
        // The age shown is FormatUtils.getAge of the stored birthday.
        assertTrue(AppTestSupport.waitFor(() -> FormatUtils.getAge(birthday.getTime()).equals(age.getText().toString()), 5_000));
    }

    @Test
    public void privacySwitchesAndBeingFound() {
        PersonalDataMyActivity data = personalData("13900000044");
        SwitchButton findMe = data.findViewById(R.id.sb_find_me);
        // Being found starts switched on, and one click stores beFound as 0.
        assertTrue(findMe.isChecked());
        findMe.performClick();
        assertTrue(AppTestSupport.waitFor(() -> serverUser("13900000044").beFound == 0, 10_000));

        data.findViewById(R.id.text_right).performClick();
        DataAuthorityActivity authority = AppTestSupport.next(data, DataAuthorityActivity.class);
        SwitchButton city = authority.findViewById(R.id.sb_city);
        // The city switch is checked once the authority screen has loaded the settings.
        assertTrue(AppTestSupport.waitFor(city::isChecked, 10_000));
        city.performClick();
        assertTrue(AppTestSupport.waitFor(() -> serverUser("13900000044").startCity == 0, 10_000));
        // Only the tapped setting changes; startHobby stays 1.
        assertEquals(Integer.valueOf(1), serverUser("13900000044").startHobby);
    }
}
