// Stand-in for the app's API server: one answer, either the JSON envelope the app parses
// ({"code":..,"message":..,"data":..}, dates as yyyy-MM-dd HH:mm:ss) or raw bytes (files, pages).
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class Reply {
    public final int status;
    public final String contentType;
    public final byte[] bytes;

    private Reply(int status, String contentType, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public static Reply ok(Object data) {
        return envelope(200, "成功", data);
    }

    // any code but 200: the app shows the message
    public static Reply fail(int code, String message) {
        return envelope(code, message, null);
    }

    public static Reply fail(String message) {
        return fail(400, message);
    }

    public static Reply envelope(int code, String message, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        if (data != null) {
            json.add("data", Store.GSON.toJsonTree(data));
        }
        return raw(200, "application/json;charset=UTF-8", Store.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    // HTTP 404 with the envelope of code 404
    public static Reply notFound() {
        Reply envelope = fail(404, "No message available");
        return raw(404, envelope.contentType, envelope.bytes);
    }

    public static Reply html(String html) {
        return raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply raw(int status, String contentType, byte[] bytes) {
        return new Reply(status, contentType, bytes);
    }
}
