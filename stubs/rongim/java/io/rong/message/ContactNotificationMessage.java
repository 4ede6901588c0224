// Stand-in for RongCloud IMLib 2.x ContactNotificationMessage (object name RC:ContactNtf): the friend-request
// notices that the app's server posts through the IM relay.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:ContactNtf")
public class ContactNotificationMessage extends MessageContent {

    private String operation;
    private String sourceUserId;
    private String targetUserId;
    private String message;
    private String extra;

    /**
     * This stub can only be made by decoding and has no getters for the user ids, unlike IMLib's
     * class, which also has obtain(...) and getSourceUserId()/getTargetUserId().
     */
    public ContactNotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            operation = json.optString("operation");
            sourceUserId = json.optString("sourceUserId");
            targetUserId = json.optString("targetUserId");
            message = json.optString("message");
            extra = json.has("extra") ? json.optString("extra") : null;
        } catch (JSONException e) {
            operation = "";
        }
    }

    /** "Request", "AcceptResponse", "DELETE", ... as the server sets it. */
    public String getOperation() {
        return operation;
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("operation", operation).put("sourceUserId", sourceUserId)
                    .put("targetUserId", targetUserId).put("message", message).putOpt("extra", extra)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
