// Stand-in for the message providers that RongCloud IMKit 2.x registers itself: text, image (the thumbnail),
// voice (its length; the stand-in cannot play it), contact notices, and a plain label for anything else.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class DefaultMessageItemProvider extends IContainerItemProvider.MessageProvider<MessageContent> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return LayoutInflater.from(context).inflate(R.layout.rc_item_default_message, group, false);
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        TextView text = (TextView) v.findViewById(R.id.rc_text);
        ImageView image = (ImageView) v.findViewById(R.id.rc_img);
        Bitmap bitmap = null;
        if (content instanceof ImageMessage) {
            byte[] jpeg = Base64.decode(((ImageMessage) content).getBase64(), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        }
        image.setImageBitmap(bitmap);
        image.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        text.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
        text.setText(getContentSummary(content));
        v.setBackgroundResource(message.getMessage().getMessageDirection() == Message.MessageDirection.SEND
                ? R.color.rc_bubble_sent : R.color.rc_bubble_received);
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        Context context = RongContext.getInstance();
        String summary;
        if (data instanceof TextMessage) {
            summary = ((TextMessage) data).getContent();
        } else if (data instanceof ImageMessage) {
            summary = context.getString(R.string.rc_message_image);
        } else if (data instanceof VoiceMessage) {
            summary = context.getString(R.string.rc_message_voice, ((VoiceMessage) data).getDuration());
        } else if (data instanceof ContactNotificationMessage) {
            summary = ((ContactNotificationMessage) data).getMessage();
        } else {
            summary = context.getString(R.string.rc_message_unknown);
        }
        return new SpannableString(summary != null ? summary : "");
    }

    /**
     * Tapping a message does nothing in this stub; the kit's own image and voice providers open
     * the picture or play the voice.
     */
    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
    }
}
