/*
 * Robolectric tests of another user's profile screen, run against the local server. Users are
 * seeded through `Shop`, and the profile is opened with the "M_ID" extra. Each check polls the UI
 * with `waitFor`, because the screens fill in asynchronously. The tests cover the age shown around
 * a birthday, the redirect for one's own id, the add-friend request page with the server's photo,
 * and friends that survive a restart after the in-memory list is cleared by reflection.
 */
package com.albetec.travel.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.AddFriendActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.PersonalDataFriendActivity;
import com.albetec.travel.activity.PersonalDataMyActivity;
import com.albetec.travel.activity.SendValidationMessagesActivity;
import com.albetec.travel.activity.StartUpActivity;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.shop.Shop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import server.Store;

/** Job 35: a user's profile (age, oneself), asking him as a friend, and the friends kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {

    @Before
    public void setUp() {
        // Runs before every test, and the `Shop` calls and screen loads below rely on it having
        // run.
        AppTestSupport.server();
    }

    /** A profile as the address book, a search or a post opens it. */
    private static PersonalDataFriendActivity profile(long userId) {
        // `setup()` drives the activity through create, start and resume, and the long extra
        // "M_ID" chooses whose profile is shown.
        return Robolectric.buildActivity(PersonalDataFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalDataFriendActivity.class).putExtra("M_ID", userId)).setup().get();
    }

    /** Born the given number of years and days before today, at noon. */
    private static java.util.Date born(int years, int days) {
        Calendar date = Calendar.getInstance();
        // Setting the hour to noon means any date shift of less than twelve hours cannot move the
        // birthday onto another day.
        date.set(Calendar.HOUR_OF_DAY, 12);
        date.add(Calendar.YEAR, -years);
        // Years are subtracted first, then days. So `born(30, 1)` is yesterday thirty years ago,
        // and `born(30, -1)` is tomorrow thirty years ago, since a negative count moves forward.
        date.add(Calendar.DATE, -days);
        return date.getTime();
    }

    @Test
    public void theAgeCountsTheBirthdaysThatHaveCome() {
        Shop.logInNewUser("看资料", 0, 0);
        Store.User older = Shop.newUser("昨天生日", 0, 0);
        // His thirtieth birthday was yesterday, so he has turned 30.
        older.birthdate = born(30, 1);
        Store.User younger = Shop.newUser("明天生日", 0, 0);
        // His thirtieth birthday is tomorrow, so he is still 29.
        younger.birthdate = born(30, -1);

        TextView olderAge = profile(older.userId).findViewById(R.id.tv_friend_age);
        // Empty text means the profile has not loaded yet, so the wait allows up to ten seconds
        // before reading the age.
        assertTrue(AppTestSupport.waitFor(() -> olderAge.getText().length() > 0, 10_000));
        assertEquals("30岁", olderAge.getText().toString());
        TextView youngerAge = profile(younger.userId).findViewById(R.id.tv_friend_age);
        assertTrue(AppTestSupport.waitFor(() -> youngerAge.getText().length() > 0, 10_000));
        assertEquals("29岁", youngerAge.getText().toString());
    }

    @Test
    public void onesOwnProfileIsShownAsMyProfileWhateverTheId() {
        Store.User me = Shop.logInLargeIdUser("大号用户");
        PersonalDataFriendActivity own = profile(me.userId);
        // Opening one's own id finishes the friend profile straight away, and `next` checks that
        // the own-profile screen was started instead.
        assertTrue(own.isFinishing());
        AppTestSupport.next(own, PersonalDataMyActivity.class);
    }

    @Test
    public void askingSomeoneAsAFriendShowsHisPhoto() {
        Shop.logInNewUser("想加好友", 0, 0);
        Store.User other = Shop.newUser("有头像", 0, 0);
        PersonalDataFriendActivity profile = profile(other.userId);
        TextView button = profile.findViewById(R.id.btn_add_friend);
        // Clicking is only done after the button shows the add-friend label, which means the
        // profile has loaded and he is not a friend.
        assertTrue(AppTestSupport.waitFor(() -> "添加好友".contentEquals(button.getText()), 10_000));
        button.performClick();
        SendValidationMessagesActivity ask = AppTestSupport.next(profile, SendValidationMessagesActivity.class);
        assertEquals("有头像", ((TextView) ask.findViewById(R.id.tv_friend_name)).getText().toString());
        // the photo from the server, in place of the stand-in picture of no photo
        ImageView photo = ask.findViewById(R.id.c_img_friend);
        // The bitmap of the no-photo icon is the reference. The wait below passes once the request
        // page shows a bitmap whose pixels differ from it, as `Bitmap.sameAs` compares them.
        Bitmap noPhoto = ((BitmapDrawable) ask.getResources().getDrawable(R.mipmap.iconmenubar_mine_nomal, null)).getBitmap();
        assertTrue(AppTestSupport.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && !((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(noPhoto), 10_000));
    }

    @Test
    public void friendsAreKeptOnTheDeviceForTheNextStart() throws Exception {
        Store.User me = Shop.logInNewUser("老用户", 0, 0);
        Store.User friend = Shop.newUser("老朋友", 0, 0);
        // The friendship is made on the server before the app starts, so the start-up flow has one
        // friend to load.
        Shop.befriend(me, friend);
        // the app starts: the splash connects the chat for the signed-in user and opens the main screen
        AppTestSupport.bindMusicService();
        // Location permission is granted before start-up, so the splash runs with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // not the first run of this version: no guide pages
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("versionname",
                RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName).commit();
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // The splash finishes itself when it is done, and up to fifteen seconds are allowed for
        // that.
        assertTrue(AppTestSupport.waitFor(start::isFinishing, 15_000));
        AppTestSupport.next(start, MainActivity.class);
        // The list in memory must hold exactly the one friend before it is wiped below.
        assertTrue(AppTestSupport.waitFor(() -> ZHYApplication.getCurrentFriends() != null
                && ZHYApplication.getCurrentFriends().size() == 1, 10_000));

        // the app starts again: the friends in memory are gone, the device's database is kept
        ReflectionHelpers.setStaticField(ZHYApplication.class, "currentFriends", null);
        // so a search finds him as a friend, whose profile opens, not the request to add him
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.edit_search)).setText(friend.mobile);
        // The search looks him up by the mobile number typed above.
        add.findViewById(R.id.tv_search).performClick();
        RecyclerView found = add.findViewById(R.id.recycler_view);
        // Exactly one row must appear, the friend himself.
        assertTrue(AppTestSupport.waitFor(() -> found.getChildCount() == 1, 10_000));
        AppTestSupport.tapRow(found, 0);
        // With the in-memory list cleared, the row must still open his profile, carrying his id as
        // "M_ID". The default of 0 means a missing extra fails the comparison.
        assertEquals(friend.userId, AppTestSupport.next(add, PersonalDataFriendActivity.class).getIntent().getLongExtra("M_ID", 0));
    }
}
