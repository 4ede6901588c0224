package com.albetec.travel;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * Users of their own in the server stand-in's data for the tests of mended slips. A user may get
 * an id above 127, where two Longs of equal value are different objects; such users, and what
 * the tests left of them, are taken out again afterwards, so that the ids of later users follow
 * on as before.
 */
public final class FixesSupport {

    private static int made;

    private static final List<Store.User> largeIds = new ArrayList<>();

    private FixesSupport() {
    }

    /** A new user of the server's data, password 123456; largeId gives it an id above 127. */
    public static Store.User newUser(String nickname, boolean largeId) {
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            Store.User user = new Store.User();
            user.userId = Math.max(store.nextUserId(), largeId ? 1000 : 0);
            user.mobile = String.format("1350000%04d", ++made);
            user.password = "123456";
            user.nickname = nickname;
            user.photo = "avatar.png";
            user.ryToken = store.newToken();
            store.users.add(user);
            if (largeId) {
                largeIds.add(user);
            }
            return user;
        }
    }

    /** A new user, logged in as the app's current user. */
    public static Store.User logInNewUser(String nickname, boolean largeId) {
        Store.User user = newUser(nickname, largeId);
        AppTestSupport.logIn(user.mobile, user.password);
        return user;
    }

    /** Makes the two users friends, as an agreed request leaves them. */
    public static void befriend(Store.User a, Store.User b) {
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            server.Records.Friend ab = new server.Records.Friend();
            ab.userId = a.userId;
            ab.friendId = b.userId;
            server.Records.Friend ba = new server.Records.Friend();
            ba.userId = b.userId;
            ba.friendId = a.userId;
            store.friends.add(ab);
            store.friends.add(ba);
        }
    }

    /** Takes the users with large ids out of the server's data, with their friendships, posts, carts and orders. */
    public static void removeLargeIds() {
        Store store = AppTestSupport.server().store();
        synchronized (store) {
            for (Store.User user : largeIds) {
                long id = user.userId;
                store.users.remove(user);
                store.friends.removeIf(friend -> friend.userId == id || friend.friendId == id);
                store.posts.removeIf(post -> post.userId == id);
                store.shoppingCars.removeIf(car -> car.userId == id);
                store.orders.removeIf(order -> order.userId == id);
            }
            largeIds.clear();
        }
    }
}
