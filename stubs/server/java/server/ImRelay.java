// Stand-in for RongCloud's IM service (the server side of IMLib 2.x): a JSON relay under /im/ that the
// io.rong stand-in in stubs/rongim talks to. Everything is kept in memory.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * Requests (form or query parameters, JSON answers; errors are {"error": NAME} with a 4xx status):
 * <ul>
 * <li>connect: token → userId, session, since (the last message id this user has polled). A new
 * session replaces the user's older one, which gets 401 KICKED from then on.</li>
 * <li>send: session, type, targetId, objectName, content → uid, id, sentTime.</li>
 * <li>messages: session, since[, type, targetId] → messages after since that the user may see;
 * only the unfiltered poll moves the user's since.</li>
 * <li>conversations: session → the latest message of each conversation, newest first.</li>
 * <li>joinChatRoom: session, roomId.</li>
 * </ul>
 */
public final class ImRelay {

    private static final Gson GSON = new Gson();
    private static final Object LOCK = new Object();
    private static final List<Msg> MESSAGES = new ArrayList<>();
    private static final Map<String, String> SESSION_USERS = new HashMap<>();
    private static final Map<String, String> USER_SESSIONS = new HashMap<>();
    private static final Map<String, Long> DELIVERED = new HashMap<>();
    // "CHATROOM:id" or "GROUP:id" -> member user ids
    private static final Map<String, Set<String>> ROOMS = new HashMap<>();
    private static volatile Function<String, String> userIdForImToken;
    private static long lastId;

    private ImRelay() {
    }

    public static void register(HttpServer http, Function<String, String> userIdForImToken) {
        ImRelay.userIdForImToken = userIdForImToken;
        http.createContext("/im/", ImRelay::handle);
    }

    /**
     * Sends as the server would through RongCloud's server API: no session and no chat-room
     * membership needed.
     */
    public static void post(String senderUserId, String conversationType, String targetId, String objectName, String contentJson) {
        String type = conversationType.toUpperCase(Locale.ROOT);
        if (!isRoom(type) && !isPrivate(type)) {
            throw new IllegalArgumentException("conversation type " + conversationType);
        }
        synchronized (LOCK) {
            store(senderUserId, type, targetId, objectName, contentJson);
        }
    }

    static class Msg {
        long id;
        String uid;
        String type;
        String senderUserId;
        String targetId;
        String objectName;
        String content;
        long sentTime;
        transient Set<String> recipients;
    }

    static class Conv {
        String type;
        String targetId;
        Msg latestMessage;
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        try {
            Map<String, String> p = params(exchange);
            String action = exchange.getRequestURI().getPath().substring("/im/".length());
            if (action.equals("connect")) {
                result = connect(p.get("token"));
            } else {
                synchronized (LOCK) {
                    String user = user(p.get("session"));
                    if (action.equals("send")) {
                        result = send(user, p);
                    } else if (action.equals("messages")) {
                        result = messages(user, p);
                    } else if (action.equals("conversations")) {
                        result = conversations(user);
                    } else if (action.equals("joinChatRoom")) {
                        // Joining is permanent in this stub: there is no way to leave a chat room,
                        // so a member keeps receiving its messages for as long as the process
                        // runs, unlike RongCloud's client, which can quit a chat room.
                        room("CHATROOM", required(p, "roomId")).add(user);
                        result = new HashMap<String, Object>();
                    } else {
                        throw new Failure(404, "NOT_FOUND");
                    }
                }
            }
        } catch (Failure f) {
            status = f.status;
            result = Collections.singletonMap("error", f.getMessage());
        }
        byte[] body = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
        exchange.close();
    }

    private static Map<String, Object> connect(String token) throws Failure {
        Function<String, String> lookup = userIdForImToken;
        String userId = token == null || lookup == null ? null : lookup.apply(token);
        if (userId == null) {
            throw new Failure(401, "TOKEN_INCORRECT");
        }
        String session = UUID.randomUUID().toString();
        Map<String, Object> result = new HashMap<>();
        synchronized (LOCK) {
            USER_SESSIONS.put(userId, session);
            SESSION_USERS.put(session, userId);
            result.put("since", DELIVERED.containsKey(userId) ? DELIVERED.get(userId) : 0L);
        }
        result.put("userId", userId);
        result.put("session", session);
        return result;
    }

    private static String user(String session) throws Failure {
        String user = session == null ? null : SESSION_USERS.get(session);
        if (user == null) {
            throw new Failure(401, "UNKNOWN_SESSION");
        }
        if (!session.equals(USER_SESSIONS.get(user))) {
            throw new Failure(401, "KICKED");
        }
        return user;
    }

    private static Map<String, Object> send(String user, Map<String, String> p) throws Failure {
        String type = required(p, "type").toUpperCase(Locale.ROOT);
        String targetId = required(p, "targetId");
        if (!isRoom(type) && !isPrivate(type)) {
            throw new Failure(400, "BAD_TYPE");
        }
        if (type.equals("CHATROOM") && !room(type, targetId).contains(user)) {
            throw new Failure(403, "NOT_IN_CHATROOM");
        }
        Msg m = store(user, type, targetId, required(p, "objectName"), required(p, "content"));
        Map<String, Object> result = new HashMap<>();
        result.put("uid", m.uid);
        result.put("id", m.id);
        result.put("sentTime", m.sentTime);
        return result;
    }

    private static Map<String, Object> messages(String user, Map<String, String> p) throws Failure {
        long since = p.containsKey("since") ? parseLong(p.get("since")) : 0;
        String type = p.containsKey("type") ? p.get("type").toUpperCase(Locale.ROOT) : null;
        String targetId = p.get("targetId");
        List<Msg> list = new ArrayList<>();
        for (Msg m : MESSAGES) {
            if (m.id > since && m.recipients.contains(user)
                    && (type == null || (m.type.equals(type) && peer(m, user).equals(targetId)))) {
                list.add(m);
            }
        }
        if (type == null && !list.isEmpty()) {
            long last = list.get(list.size() - 1).id;
            if (!DELIVERED.containsKey(user) || DELIVERED.get(user) < last) {
                DELIVERED.put(user, last);
            }
        }
        return Collections.<String, Object>singletonMap("messages", list);
    }

    private static Map<String, Object> conversations(String user) {
        Map<String, Conv> latest = new LinkedHashMap<>();
        for (int i = MESSAGES.size() - 1; i >= 0; i--) {
            Msg m = MESSAGES.get(i);
            String peer = peer(m, user);
            if (m.recipients.contains(user) && !latest.containsKey(m.type + ":" + peer)) {
                Conv c = new Conv();
                c.type = m.type;
                c.targetId = peer;
                c.latestMessage = m;
                latest.put(m.type + ":" + peer, c);
            }
        }
        return Collections.<String, Object>singletonMap("conversations", new ArrayList<>(latest.values()));
    }

    private static Msg store(String sender, String type, String targetId, String objectName, String content) {
        Msg m = new Msg();
        m.id = ++lastId;
        m.uid = UUID.randomUUID().toString();
        m.type = type;
        m.senderUserId = sender;
        m.targetId = targetId;
        m.objectName = objectName;
        m.content = content;
        m.sentTime = System.currentTimeMillis();
        m.recipients = new HashSet<>();
        m.recipients.add(sender);
        if (isPrivate(type)) {
            m.recipients.add(targetId);
        } else {
            Set<String> members = room(type, targetId);
            // Sending to a GROUP or DISCUSSION target makes the sender a member instead of being
            // refused; RongCloud answers a non-member with a NOT_IN_GROUP or NOT_IN_DISCUSSION
            // error.
            if (!type.equals("CHATROOM")) {
                members.add(sender);
            }
            m.recipients.addAll(members);
        }
        MESSAGES.add(m);
        return m;
    }

    /** The other side of the conversation as the user sees it. */
    private static String peer(Msg m, String user) {
        return isPrivate(m.type) && m.targetId.equals(user) ? m.senderUserId : m.targetId;
    }

    private static boolean isPrivate(String type) {
        return type.equals("PRIVATE") || type.equals("SYSTEM");
    }

    private static boolean isRoom(String type) {
        return type.equals("CHATROOM") || type.equals("GROUP") || type.equals("DISCUSSION");
    }

    private static Set<String> room(String type, String id) {
        Set<String> members = ROOMS.get(type + ":" + id);
        if (members == null) {
            members = new HashSet<>();
            ROOMS.put(type + ":" + id, members);
        }
        return members;
    }

    private static String required(Map<String, String> p, String name) throws Failure {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "MISSING_" + name);
        }
        return value;
    }

    private static long parseLong(String value) throws Failure {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new Failure(400, "BAD_NUMBER");
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String query, Map<String, String> p) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
