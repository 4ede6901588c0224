package com.albetec.travel.shop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.TravelPackageDetailsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Records;
import server.Store;

/**
 * Helpers of the cart, order, download and wallet tests: users of their own in the server
 * stand-in's data (so that purchases and balances of one test touch no other), a package's
 * details screen, a tap on a list row, the dialog on screen, and a result handed back from a screen started for one.
 */
public final class Shop {

    private static int users;

    private Shop() {
    }

    /** The details screen of a guide package, once its details have arrived. */
    public static TravelPackageDetailsActivity details(long packageId) {
        TravelPackageDetailsActivity details = Robolectric.buildActivity(TravelPackageDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TravelPackageDetailsActivity.class).putExtra("M_ID", packageId))
                .setup().get();
        TextView title = details.findViewById(R.id.text_package_title);
        assertTrue(AppTestSupport.waitFor(() -> title.getText().length() > 0, 10_000));
        return details;
    }

    /** A new user of the server's data with the given balances, password 123456. */
    public static Store.User newUser(String nickname, double systemMonney, double goldBeans) {
        return newUser(nickname, systemMonney, goldBeans, 0);
    }

    /**
     * A new user, logged in, with an id of 1000 or more, where two Longs of equal value are
     * different objects.
     */
    public static Store.User logInLargeIdUser(String nickname) {
        Store.User user = newUser(nickname, 0, 0, 1000);
        AppTestSupport.logIn(user.mobile, user.password);
        return user;
    }

    private static Store.User newUser(String nickname, double systemMonney, double goldBeans, long leastId) {
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            Store.User user = new Store.User();
            user.userId = Math.max(store.nextUserId(), leastId);
            user.mobile = String.format("1370000%04d", ++users);
            user.password = "123456";
            user.nickname = nickname;
            user.photo = "avatar.png";
            user.ryToken = store.newToken();
            store.users.add(user);
            store.setBalance(user.userId, systemMonney, goldBeans);
            return user;
        }
    }

    /** A new user, logged in as the app's current user. */
    public static Store.User logInNewUser(String nickname, double systemMonney, double goldBeans) {
        Store.User user = newUser(nickname, systemMonney, goldBeans);
        AppTestSupport.logIn(user.mobile, user.password);
        return user;
    }

    public static void befriend(Store.User a, Store.User b) {
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            Records.Friend ab = new Records.Friend();
            ab.userId = a.userId;
            ab.friendId = b.userId;
            Records.Friend ba = new Records.Friend();
            ba.userId = b.userId;
            ba.friendId = a.userId;
            store.friends.add(ab);
            store.friends.add(ba);
        }
    }

    public static void setBalance(Store.User user, double systemMonney, double goldBeans) {
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            store.setBalance(user.userId, systemMonney, goldBeans);
        }
    }

    /** Waits for a dialog showing the view of the given id (a dialog of the app's own layout), and gives the view. */
    public static <T extends View> T dialogContent(int id) {
        View[] found = new View[1];
        AppTestSupport.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    found[0] = dialog.findViewById(id);
                }
            }
            return found[0] != null;
        }, 10_000);
        if (found[0] == null) {
            throw new AssertionError("no dialog shows " + id);
        }
        return (T) found[0];
    }

    /**
     * Plays WeChat Pay's part on the server for the user's last WeChat order: its notice that the
     * order is paid. Gives the order's prepay id.
     */
    public static String weChatPaysOnTheServer(Store.User user) {
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            for (int i = store.otherOrders.size() - 1; i >= 0; i--) {
                Records.OtherOrder order = store.otherOrders.get(i);
                if (order.userId == user.userId && order.payType == 2) {
                    order.paid = true;
                    return order.prepayId;
                }
            }
        }
        throw new AssertionError("no WeChat order of " + user.nickname);
    }

    /**
     * Plays WeChat's part on the device: its pay result (errCode 0 paid, -2 cancelled) sent to the
     * app's wxapi.WXPayEntryActivity through the SDK's own message channel, as WeChat sends it.
     */
    public static void weChatAnswers(int errCode, String prepayId) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        android.os.Bundle bundle = new android.os.Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = com.albetec.travel.wxapi.WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        com.tencent.mm.opensdk.channel.MMessageActV2.send(app, args);
        android.content.Intent sent = shadowOf(app).getNextStartedActivity();
        org.robolectric.Robolectric.buildActivity(com.albetec.travel.wxapi.WXPayEntryActivity.class, sent).setup();
    }
}
