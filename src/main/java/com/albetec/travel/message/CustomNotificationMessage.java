package com.albetec.travel.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * Notice posted in a multi-send chat room: who sends (userId), the headline (e.g. "本次将给3人发送消息"),
 * the detail (e.g. "发送消息的人有：A、B、C") and an extra string.
 */
@MessageTag("app:CustomNtfMsg")
public class CustomNotificationMessage extends MessageContent {

    private String userId;
    private String title;
    private String content;
    private String extra;

    private CustomNotificationMessage(String userId, String title, String content, String extra) {
        this.userId = userId;
        this.title = title;
        this.content = content;
        this.extra = extra;
    }

    public CustomNotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            userId = json.optString("userId");
            title = json.optString("title");
            content = json.optString("content");
            extra = json.optString("extra");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static CustomNotificationMessage obtain(String userId, String title, String content, String extra) {
        return new CustomNotificationMessage(userId, title, content, extra);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("userId", userId).put("title", title).put("content", content)
                    .put("extra", extra).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
