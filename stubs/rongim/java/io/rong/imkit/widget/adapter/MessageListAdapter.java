// Stand-in for RongCloud IMKit 2.x MessageListAdapter: the rows of a conversation, each drawn by the provider
// registered for its content, at the sender's side (received ones under the sender's name).
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class MessageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UIMessage> items = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIMessage message) {
        items.add(message);
    }

    public void add(UIMessage message, int index) {
        items.add(index, message);
    }

    public void removeAll() {
        items.clear();
        notifyDataSetChanged();
    }

    /** The row of the message with this local id, or -1. */
    public int findPosition(long messageId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMessage().getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getMessage().getMessageId();
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UIMessage item = items.get(position);
        final Message message = item.getMessage();
        final IContainerItemProvider.MessageProvider provider = RongContext.getInstance().getMessageTemplate(item.getContent().getClass());
        Holder holder = convertView == null ? null : (Holder) convertView.getTag();
        if (holder == null || holder.provider != provider) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rc_item_message, parent, false);
            holder = new Holder();
            holder.provider = provider;
            holder.name = (TextView) convertView.findViewById(R.id.rc_title);
            holder.warning = convertView.findViewById(R.id.rc_warning);
            FrameLayout frame = (FrameLayout) convertView.findViewById(R.id.rc_content);
            holder.content = provider.newView(context, frame);
            frame.addView(holder.content);
            convertView.setTag(holder);
        }
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        boolean center = tag != null && tag.centerInHorizontal();
        boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;
        ((LinearLayout) convertView).setGravity(center ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.END : Gravity.START);
        holder.name.setVisibility(center || sent ? View.GONE : View.VISIBLE);
        UserInfo sender = RongContext.getInstance().getUserInfoFromCache(message.getSenderUserId());
        holder.name.setText(sender != null && sender.getName() != null ? sender.getName() : message.getSenderUserId());
        holder.warning.setVisibility(message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        provider.bindView(holder.content, position, item);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                if (listener == null || !listener.onMessageClick(context, v, message)) {
                    provider.onItemClick(v, position, item.getContent(), item);
                }
            }
        });
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                // Without a listener, a long press does nothing in this stub; the real kit then
                // shows its own menu of message actions.
                return listener != null && listener.onMessageLongClick(context, v, message);
            }
        });
        return convertView;
    }

    private static class Holder {
        IContainerItemProvider.MessageProvider provider;
        TextView name;
        View warning;
        View content;
    }
}
