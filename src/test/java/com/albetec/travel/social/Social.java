package com.albetec.travel.social;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.StartUpActivity;
import com.albetec.travel.global.ZHYApplication;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.Records;
import server.Store;

/**
 * Steps of the social jobs' tests: the app started from its launcher screen by a user who logged
 * in earlier, the rows of its lists, and other users' own clients of the server and the IM relay.
 */
final class Social {

    private static final Gson GSON = new Gson();

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * The app's start with the user row of an earlier login (the splash connects the IM and opens
     * MainActivity), or with none when mobile is null.
     */
    MainActivity startAs(String mobile) {
        if (mobile == null) {
            ZHYApplication.setCurrentUser(null);
        } else {
            AppTestSupport.logIn(mobile, "123456");
        }
        AppTestSupport.bindMusicService();
        AppTestSupport.grantPermissions();
        try {
            // not the first run of this version: no guide pages
            String version = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
            RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                    .putString("versionname", version).commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        StartUpActivity start = build(StartUpActivity.class, new Intent(RuntimeEnvironment.getApplication(), StartUpActivity.class));
        assertTrue("the splash moves on", AppTestSupport.waitFor(start::isFinishing, 15_000));
        assertTrue(AppTestSupport.isStarting(start, MainActivity.class));
        return build(MainActivity.class, shadowOf(start).getNextStartedActivity());
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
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
    }

    /** A tap on a view of a list row. */
    static void click(RecyclerView list, int row, int viewId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row + " shown", holder);
        assertTrue(holder.itemView.findViewById(viewId).performClick());
    }

    static Store store() {
        return AppTestSupport.server().store();
    }

    static long userId(String mobile) {
        synchronized (store()) {
            return store().userByMobile(mobile).userId;
        }
    }

    static boolean friends(long userId, long friendId) {
        synchronized (store()) {
            for (Records.Friend friend : store().friends) {
                if (friend.userId == userId && friend.friendId == friendId) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A request of another user's own app to the server stand-in; the answer's code. */
    static int api(String mobile, String path) {
        JsonObject login = post("api/user/mobileLogin", "mobile=" + mobile + "&password=123456", null);
        return post(path, "", login.getAsJsonObject("data").get("token").getAsString()).get("code").getAsInt();
    }

    /** POSTs the form to the server stand-in (with the Token header when one is given) and returns its JSON answer. */
    private static JsonObject post(String path, String form, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(AppTestSupport.server().getBaseUrl() + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            if (token != null) {
                connection.setRequestProperty("Token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return GSON.fromJson(new String(body.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another user on the IM relay, through that user's own client. */
    static final class Peer {
        final String userId;
        private final String session;
        private long since;

        Peer(String mobile) {
            String token;
            synchronized (store()) {
                token = store().userByMobile(mobile).ryToken;
            }
            JsonObject connected = post("im/connect", "token=" + encode(token), null);
            userId = connected.get("userId").getAsString();
            session = connected.get("session").getAsString();
            since = connected.get("since").getAsLong();
        }

        void sendText(String type, String targetId, String text) {
            JsonObject content = new JsonObject();
            content.addProperty("content", text);
            JsonObject sent = post("im/send", "session=" + encode(session) + "&type=" + type + "&targetId=" + encode(targetId)
                    + "&objectName=RC:TxtMsg&content=" + encode(content.toString()), null);
            assertTrue("relay took it: " + sent, sent.has("uid"));
        }

        /** The messages that reached this user since the last look: [objectName, senderUserId, targetId, content]. */
        List<String[]> received() {
            JsonArray messages = post("im/messages", "session=" + encode(session) + "&since=" + since, null).getAsJsonArray("messages");
            List<String[]> list = new ArrayList<>();
            for (int i = 0; i < messages.size(); i++) {
                JsonObject m = messages.get(i).getAsJsonObject();
                since = Math.max(since, m.get("id").getAsLong());
                list.add(new String[]{m.get("objectName").getAsString(), m.get("senderUserId").getAsString(),
                        m.get("targetId").getAsString(), m.get("content").getAsString()});
            }
            return list;
        }

        /** Whether a message of the kind from the user, holding the text, reached this user since the last look. */
        boolean got(String objectName, String from, String text) {
            for (String[] m : received()) {
                if (m[0].equals(objectName) && m[1].equals(from) && m[2].equals(userId) && m[3].contains(text)) {
                    return true;
                }
            }
            return false;
        }
    }
}
