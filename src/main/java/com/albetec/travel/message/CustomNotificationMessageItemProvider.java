package com.albetec.travel.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Shows a CustomNotificationMessage in the middle of the conversation: the headline over the detail.
 */
@ProviderTag(messageContent = CustomNotificationMessage.class, centerInHorizontal = true)
public class CustomNotificationMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomNotificationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        layout.setBackgroundResource(R.color.rongim_notification_background);
        for (int i = 0; i < 2; i++) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(12);
            text.setTextColor(context.getResources().getColor(R.color.rongim_notification_text));
            layout.addView(text);
        }
        return layout;
    }

    @Override
    public void bindView(View v, int position, CustomNotificationMessage content, UIMessage message) {
        ViewGroup layout = (ViewGroup) v;
        ((TextView) layout.getChildAt(0)).setText(content.getTitle());
        ((TextView) layout.getChildAt(1)).setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(CustomNotificationMessage data) {
        return new SpannableString(data.getTitle());
    }

    @Override
    public void onItemClick(View view, int position, CustomNotificationMessage content, UIMessage message) {
    }
}
