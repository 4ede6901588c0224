// Stand-in for RongCloud IMLib 2.x RongIMClient: talks JSON to the IM relay of the app's server
// (stubs/server/java/server/ImRelay.java) under <travel.server>/im/, and polls it for new messages while connected.
package io.rong.imlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class RongIMClient {

    private static final String TAG = "RongIMClient";
    private static final long POLL_INTERVAL_MS = 1000;
    private static final Gson GSON = new Gson();
    private static final Map<String, Class<? extends MessageContent>> MESSAGE_TYPES = new ConcurrentHashMap<>();

    private static volatile RongIMClient instance;
    private static volatile OnReceiveMessageListener receiveMessageListener;
    private static volatile ConnectionStatusListener connectionStatusListener;

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(ContactNotificationMessage.class);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // one thread, so requests reach the relay in the order they were made (a join before a send)
    private final ExecutorService requests = Executors.newSingleThreadExecutor();
    /**
     * Message ids come from this in-memory counter, so they start again at 1 after each restart of
     * the process; in the real client a message's id is its row in the local message database and
     * lasts across restarts.
     */
    private final AtomicInteger lastMessageId = new AtomicInteger();
    private final Map<String, Integer> messageIds = new ConcurrentHashMap<>();
    private volatile String session;
    private volatile String currentUserId;

    private RongIMClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (instance != null) {
            instance.session = null;
        }
        instance = new RongIMClient(context);
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        MESSAGE_TYPES.put(tag.value(), type);
    }

    /**
     * Succeeds with the user id the app's server issued this IM token for. A newer connect of the
     * same user, here or elsewhere, ends this session: the poll then reports KICKED_OFFLINE_BY_OTHER_CLIENT.
     */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = instance;
        client.session = null;
        client.requests.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Connected c = GSON.fromJson(client.call("connect", "token=" + encode(token)), Connected.class);
                    client.currentUserId = c.userId;
                    client.session = c.session;
                    client.context.getSharedPreferences("RongIMClient", Context.MODE_PRIVATE).edit()
                            .putString("currentUserId", c.userId).apply();
                    client.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(c.userId);
                            }
                        }
                    });
                    client.status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                    client.startPolling(c.session, c.since);
                } catch (final RelayException e) {
                    client.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback == null) {
                                return;
                            }
                            if ("TOKEN_INCORRECT".equals(e.error)) {
                                callback.onTokenIncorrect();
                            } else {
                                callback.onError(ErrorCode.UNKNOWN);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.w(TAG, "connect failed", e);
                    client.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                            }
                        }
                    });
                }
            }
        });
        return client;
    }

    /** The user of the last successful connect, kept across restarts until logout. */
    public String getCurrentUserId() {
        if (currentUserId == null) {
            currentUserId = context.getSharedPreferences("RongIMClient", Context.MODE_PRIVATE)
                    .getString("currentUserId", null);
        }
        return currentUserId;
    }

    public void logout() {
        session = null;
        currentUserId = null;
        context.getSharedPreferences("RongIMClient", Context.MODE_PRIVATE).edit().remove("currentUserId").apply();
        status(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    public void joinChatRoom(final String chatRoomId, int defMessageCount, final OperationCallback callback) {
        final String s = session;
        requests.execute(new Runnable() {
            @Override
            public void run() {
                ErrorCode error = null;
                try {
                    call("joinChatRoom", "session=" + session(s) + "&roomId=" + encode(chatRoomId));
                } catch (IOException e) {
                    error = errorCode(e);
                }
                final ErrorCode result = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onSuccess();
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        });
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        message.setMessageId(lastMessageId.incrementAndGet());
        message.setSenderUserId(getCurrentUserId());
        message.setSentTime(System.currentTimeMillis());
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        final String s = session;
        final Runnable send = new Runnable() {
            @Override
            public void run() {
                ErrorCode error = null;
                try {
                    MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
                    Sent sent = GSON.fromJson(call("send", "session=" + session(s)
                            + "&type=" + message.getConversationType().name()
                            + "&targetId=" + encode(message.getTargetId())
                            + "&objectName=" + encode(tag.value())
                            + "&content=" + encode(new String(message.getContent().encode(), StandardCharsets.UTF_8))), Sent.class);
                    messageIds.put(sent.uid, message.getMessageId());
                    message.setUId(sent.uid);
                    message.setSentTime(sent.sentTime);
                    message.setSentStatus(Message.SentStatus.SENT);
                } catch (IOException e) {
                    error = errorCode(e);
                    message.setSentStatus(Message.SentStatus.FAILED);
                }
                final ErrorCode result = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onSuccess(message);
                        } else {
                            callback.onError(message, result);
                        }
                    }
                });
            }
        };
        // the app hears of the message (still without its uid) before the relay is asked to take it
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                }
                requests.execute(send);
            }
        });
    }

    /** The latest message of each of the user's conversations of the given types, newest first. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback,
                                    final Conversation.ConversationType... types) {
        final String s = session;
        requests.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Conversations r = GSON.fromJson(call("conversations", "session=" + session(s)), Conversations.class);
                    List<Conversation> list = new ArrayList<>();
                    for (RelayConversation rc : r.conversations) {
                        Message m = toMessage(rc.latestMessage);
                        if (m != null && Arrays.asList(types).contains(m.getConversationType())) {
                            Conversation c = new Conversation();
                            c.setConversationType(m.getConversationType());
                            c.setTargetId(m.getTargetId());
                            c.setLatestMessage(m.getContent());
                            c.setSentTime(m.getSentTime());
                            list.add(c);
                        }
                    }
                    succeed(callback, list);
                } catch (IOException e) {
                    fail(callback, errorCode(e));
                }
            }
        });
    }

    /** All messages of one conversation that the relay holds, oldest first. */
    public void getHistoryMessages(final Conversation.ConversationType type, final String targetId,
                                   final ResultCallback<List<Message>> callback) {
        final String s = session;
        requests.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Messages r = GSON.fromJson(call("messages", "session=" + session(s) + "&since=0&type="
                            + type.name() + "&targetId=" + encode(targetId)), Messages.class);
                    List<Message> list = new ArrayList<>();
                    for (RelayMessage rm : r.messages) {
                        Message m = toMessage(rm);
                        if (m != null) {
                            list.add(m);
                        }
                    }
                    succeed(callback, list);
                } catch (IOException e) {
                    fail(callback, errorCode(e));
                }
            }
        });
    }

    private void startPolling(final String mySession, final long since) {
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                long last = since;
                boolean reachable = true;
                while (mySession.equals(session)) {
                    try {
                        Messages r = GSON.fromJson(call("messages", "session=" + session(mySession) + "&since=" + last), Messages.class);
                        final List<Message> received = new ArrayList<>();
                        for (RelayMessage rm : r.messages) {
                            last = Math.max(last, rm.id);
                            Message m = rm.senderUserId.equals(currentUserId) ? null : toMessage(rm);
                            if (m != null) {
                                received.add(m);
                            }
                        }
                        if (!reachable) {
                            reachable = true;
                            status(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                        }
                        if (!received.isEmpty() && mySession.equals(session)) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    OnReceiveMessageListener listener = receiveMessageListener;
                                    for (int i = 0; i < received.size(); i++) {
                                        if (listener != null) {
                                            listener.onReceived(received.get(i), received.size() - 1 - i);
                                        }
                                    }
                                }
                            });
                        }
                    } catch (RelayException e) {
                        if (mySession.equals(session)) {
                            session = null;
                            status("KICKED".equals(e.error)
                                    ? ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
                                    : ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                        }
                        return;
                    } catch (IOException e) {
                        if (reachable) {
                            reachable = false;
                            status(ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE);
                        }
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "RongIMClient-poll");
        poller.setDaemon(true);
        poller.start();
    }

    private Message toMessage(RelayMessage rm) {
        Class<? extends MessageContent> type = MESSAGE_TYPES.get(rm.objectName);
        // Content whose object name was never registered is dropped here; the real client gives it
        // an UnknownMessage instead.
        if (type == null) {
            return null;
        }
        MessageContent content;
        try {
            content = type.getConstructor(byte[].class).newInstance((Object) rm.content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "cannot decode " + rm.objectName, e);
            return null;
        }
        Conversation.ConversationType conversationType = Conversation.ConversationType.valueOf(rm.type);
        boolean mine = rm.senderUserId.equals(currentUserId);
        boolean oneToOne = conversationType == Conversation.ConversationType.PRIVATE
                || conversationType == Conversation.ConversationType.SYSTEM;
        Message m = Message.obtain(oneToOne && !mine ? rm.senderUserId : rm.targetId, conversationType, content);
        Integer id = messageIds.get(rm.uid);
        if (id == null) {
            id = lastMessageId.incrementAndGet();
            messageIds.put(rm.uid, id);
        }
        m.setMessageId(id);
        m.setUId(rm.uid);
        m.setSenderUserId(rm.senderUserId);
        m.setSentTime(rm.sentTime);
        m.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        m.setSentStatus(Message.SentStatus.SENT);
        return m;
    }

    private void status(final ConnectionStatusListener.ConnectionStatus status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionStatusListener listener = connectionStatusListener;
                if (listener != null) {
                    listener.onChanged(status);
                }
            }
        });
    }

    private <T> void succeed(final ResultCallback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void fail(final ResultCallback<?> callback, final ErrorCode error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(error);
            }
        });
    }

    private static ErrorCode errorCode(IOException e) {
        if (!(e instanceof RelayException)) {
            return ErrorCode.RC_NET_UNAVAILABLE;
        }
        String error = ((RelayException) e).error;
        if ("NOT_IN_CHATROOM".equals(error)) {
            return ErrorCode.NOT_IN_CHATROOM;
        }
        if ("KICKED".equals(error) || "UNKNOWN_SESSION".equals(error)) {
            return ErrorCode.RC_NET_CHANNEL_INVALID;
        }
        return ErrorCode.UNKNOWN;
    }

    private static String session(String session) throws RelayException {
        if (session == null) {
            throw new RelayException("UNKNOWN_SESSION");
        }
        return encode(session);
    }

    /** POSTs the form to the relay and returns its JSON answer; a 4xx answer becomes a RelayException. */
    private String call(String action, String form) throws IOException {
        String base = System.getProperty("travel.server", "http://server.example:80/");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + (base.endsWith("/") ? "" : "/") + "im/" + action).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream os = connection.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (code >= 400 && code < 500) {
                RelayError error = GSON.fromJson(body, RelayError.class);
                throw new RelayException(error == null ? null : error.error);
            }
            if (code != 200) {
                throw new IOException("IM relay answered " + code);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class RelayException extends IOException {
        final String error;

        RelayException(String error) {
            super("IM relay: " + error);
            this.error = error;
        }
    }

    private static class RelayError {
        String error;
    }

    private static class Connected {
        String userId;
        String session;
        long since;
    }

    private static class Sent {
        String uid;
        long sentTime;
    }

    private static class RelayMessage {
        long id;
        String uid;
        String type;
        String senderUserId;
        String targetId;
        String objectName;
        String content;
        long sentTime;
    }

    private static class Messages {
        List<RelayMessage> messages;
    }

    private static class RelayConversation {
        RelayMessage latestMessage;
    }

    private static class Conversations {
        List<RelayConversation> conversations;
    }

    /**
     * Only four codes exist in this stub; the real ErrorCode enum has many more, one for each kind
     * of connection, server and message failure.
     */
    public enum ErrorCode {
        UNKNOWN(-1),
        RC_NET_CHANNEL_INVALID(30001),
        RC_NET_UNAVAILABLE(30002),
        NOT_IN_CHATROOM(23406);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {

        void onChanged(ConnectionStatus status);

        /**
         * This stub never reports CONNECTING, which the real ConnectionStatus also has, with
         * further states besides.
         */
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE("Network is unavailable."),
            CONNECTED("Connect Success."),
            DISCONNECTED("Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT("Login on the other device, and be kicked offline.");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages of the same batch follow this one. */
        boolean onReceived(Message message, int left);
    }
}
