package com.albetec.travel.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albetec.travel.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Text bubble of the chat screens; web links in the text can be tapped.
 */
@ProviderTag(messageContent = TextMessage.class)
public class CustomTextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        text.setMaxWidth((int) (240 * density));
        text.setPadding((int) (10 * density), (int) (8 * density), (int) (10 * density), (int) (8 * density));
        text.setTextSize(16);
        text.setTextColor(context.getResources().getColor(R.color.rongim_text));
        text.setAutoLinkMask(Linkify.WEB_URLS);
        return text;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        TextView text = (TextView) v;
        text.setText(content.getContent());
        text.setBackgroundResource(message.getMessage().getMessageDirection() == Message.MessageDirection.SEND
                ? R.color.rongim_text_bubble_sent : R.color.rongim_text_bubble_received);
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }
}
