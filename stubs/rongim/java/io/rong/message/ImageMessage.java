// Stand-in for RongCloud IMLib 2.x ImageMessage (object name RC:ImgMsg, JSON {"content": base64 JPEG thumbnail,
// "imageUri": ...}). There is no file server behind the relay, so the thumbnail is what the other side sees.
package io.rong.message;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {

    private Uri thumUri;
    private Uri localUri;
    private String base64;
    private String imageUri;

    private ImageMessage(Uri thumUri, Uri localUri) {
        this.thumUri = thumUri;
        this.localUri = localUri;
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            base64 = json.optString("content");
            imageUri = json.optString("imageUri");
        } catch (JSONException e) {
            base64 = "";
        }
    }

    /** thumUri: a small JPEG file (file:// Uri) whose bytes travel as the thumbnail. */
    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri, localUri);
    }

    /** The JPEG thumbnail, base64; read from thumUri for a message made here. */
    public String getBase64() {
        if (base64 == null && thumUri != null && thumUri.getPath() != null) {
            try (RandomAccessFile file = new RandomAccessFile(new File(thumUri.getPath()), "r")) {
                byte[] bytes = new byte[(int) file.length()];
                file.readFully(bytes);
                base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
            } catch (IOException e) {
                base64 = "";
            }
        }
        return base64;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("content", getBase64())
                    .put("imageUri", imageUri != null ? imageUri : String.valueOf(localUri))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
