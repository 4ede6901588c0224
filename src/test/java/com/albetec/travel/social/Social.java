package com.albetec.travel.social;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.StartUpActivity;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.Records;
import server.Store;

/**
 * Test steps of the social jobs: the app started by a logged-in user, the screens it opens (also
 * through the IM kit's rong:// intents), taps on list rows, a second user on the IM relay, and the
 * server's friend data put back after a test changed it.
 */
final class Social {

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private List<Records.Friend> savedFriends;
    private List<Records.FriendApply> savedApplies;
    private List<Integer> savedStates;
    private List<Records.PostRead> savedReads;

    /**
     * The app's start with a user row kept from an earlier login (the splash connects the IM and
     * opens MainActivity), or with none when mobile is null.
     */
    MainActivity startAs(String mobile) {
        keepFriendData();
        if (mobile == null) {
            ZHYApplication.setCurrentUser(null);
        } else {
            AppTestSupport.logIn(mobile, "123456");
        }
        AppTestSupport.bindMusicService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            String version = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
            RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                    .putString("versionname", version).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StartUpActivity start = build(StartUpActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartUpActivity.class));
        assertTrue("the splash moves on", AppTestSupport.waitFor(start::isFinishing, 15_000));
        return open(start, MainActivity.class);
    }

    /** Builds the activity that the given one started last, resolving an implicit intent (rong://...) as Android would. */
    <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("expected " + type.getSimpleName() + " to start", intent);
        if (intent.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing handles " + intent, info);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return build(type, intent);
    }

    <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Hands the result the activity set on finishing to the one that started it for a result. */
    void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Ends the screens the test opened, so their IM observers and receivers go with them. */
    void close() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        controllers.clear();
        putFriendDataBack();
    }

    /** A tap on a data row of a list, as a user's finger gives it (BRVAH's OnItemClickListener). */
    static void tap(RecyclerView list, int row) {
        // a moment after any earlier tap, which would make this one a double tap
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row + " shown", holder);
        int[] at = new int[2];
        holder.itemView.getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + 2;
        float y = at[1] - listAt[1] + holder.itemView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** A tap on a view of a list row. */
    static void click(RecyclerView list, int row, int viewId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row + " shown", holder);
        assertTrue(holder.itemView.findViewById(viewId).performClick());
    }

    /** The text of a view of a list row, or null while the row isn't shown. */
    static String text(RecyclerView list, int row, int viewId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        if (holder == null) {
            return null;
        }
        View view = holder.itemView.findViewById(viewId);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The text of the app's last toast (util.ToastUtils shows it in a view of its own). */
    static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(com.albetec.travel.R.id.toast_view)).getText().toString();
    }

    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        return AppTestSupport.waitFor(condition, 15_000);
    }

    static Store store() {
        return AppTestSupport.server().store();
    }

    static long userId(String mobile) {
        synchronized (store()) {
            return store().userByMobile(mobile).userId;
        }
    }

    static boolean friends(long a, long b) {
        synchronized (store()) {
            for (Records.Friend friend : store().friends) {
                if (friend.userId == a && friend.friendId == b) {
                    return true;
                }
            }
            return false;
        }
    }

    private void keepFriendData() {
        if (savedFriends != null) {
            return;
        }
        synchronized (store()) {
            savedFriends = new ArrayList<>(store().friends);
            savedApplies = new ArrayList<>(store().friendApplies);
            savedReads = new ArrayList<>(store().postReads);
            savedStates = new ArrayList<>();
            for (Records.FriendApply apply : savedApplies) {
                savedStates.add(apply.state);
            }
        }
    }

    private void putFriendDataBack() {
        if (savedFriends == null) {
            return;
        }
        synchronized (store()) {
            store().friends.clear();
            store().friends.addAll(savedFriends);
            store().friendApplies.clear();
            store().friendApplies.addAll(savedApplies);
            store().postReads.clear();
            store().postReads.addAll(savedReads);
            for (int i = 0; i < savedApplies.size(); i++) {
                savedApplies.get(i).state = savedStates.get(i);
            }
        }
        savedFriends = null;
    }

    /** Confirms the dialog on top. */
    static void confirm() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        assertTrue(dialog.findViewById(com.albetec.travel.R.id.submit).performClick());
    }

    /** A request of another user's own app to the server stand-in: its answer's code and message. */
    static String[] api(String mobile, String path) {
        JsonObject login = post("api/user/mobileLogin?mobile=" + mobile + "&password=123456", null);
        JsonObject answer = post(path, login.getAsJsonObject("data").get("token").getAsString());
        return new String[]{answer.get("code").getAsString(), answer.has("message") && !answer.get("message").isJsonNull()
                ? answer.get("message").getAsString() : null};
    }

    private static JsonObject post(String path, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppTestSupport.server().getBaseUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (token != null) {
                connection.setRequestProperty("Token", token);
            }
            connection.getOutputStream().close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return new Gson().fromJson(new String(body.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another user of the IM relay, talking to it over HTTP as that user's own client would. */
    static final class Peer {
        private static final Gson GSON = new Gson();
        final String userId;
        private final String session;
        private long since;

        Peer(String mobile) {
            String token;
            synchronized (store()) {
                Store.User user = store().userByMobile(mobile);
                token = user.ryToken;
            }
            JsonObject connected = call("connect", "token=" + encode(token));
            userId = connected.get("userId").getAsString();
            session = connected.get("session").getAsString();
            since = connected.get("since").getAsLong();
        }

        void sendText(String type, String targetId, String text) {
            JsonObject content = new JsonObject();
            content.addProperty("content", text);
            call("send", "session=" + encode(session) + "&type=" + type + "&targetId=" + encode(targetId)
                    + "&objectName=RC:TxtMsg&content=" + encode(content.toString()));
        }

        /** The messages that reached this user since the last look: [objectName, senderUserId, targetId, content]. */
        List<String[]> received() {
            JsonArray messages = call("messages", "session=" + encode(session) + "&since=" + since).getAsJsonArray("messages");
            List<String[]> list = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                JsonObject m = messages.get(i).getAsJsonObject();
                since = Math.max(since, m.get("id").getAsLong());
                list.add(new String[]{m.get("objectName").getAsString(), m.get("senderUserId").getAsString(),
                        m.get("targetId").getAsString(), m.get("content").getAsString()});
            }
            return list;
        }

        private static JsonObject call(String action, String form) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(AppTestSupport.server().getBaseUrl() + "im/" + action).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != 200) {
                    throw new AssertionError("IM relay " + action + ": " + connection.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                return GSON.fromJson(new String(body.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String encode(String value) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
