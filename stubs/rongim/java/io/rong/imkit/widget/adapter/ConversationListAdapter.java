// Stand-in for RongCloud IMKit 2.x ConversationListAdapter: one row per conversation with the other side's name,
// the summary of the latest message and its time.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UIConversation> items = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void add(UIConversation conversation) {
        items.add(conversation);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows here have no portrait and no unread count, both of which IMKit's conversation rows
     * show.
     */
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, parent, false);
        UIConversation item = items.get(position);
        boolean oneToOne = item.getConversationType() == Conversation.ConversationType.PRIVATE
                || item.getConversationType() == Conversation.ConversationType.SYSTEM;
        UserInfo info = oneToOne ? RongContext.getInstance().getUserInfoFromCache(item.getConversationTargetId()) : null;
        ((TextView) view.findViewById(R.id.rc_conversation_title)).setText(
                info != null && info.getName() != null ? info.getName() : item.getConversationTargetId());
        ((TextView) view.findViewById(R.id.rc_conversation_content)).setText(item.getMessageContent() == null ? ""
                : RongContext.getInstance().getMessageTemplate(item.getMessageContent().getClass()).getContentSummary(item.getMessageContent()));
        ((TextView) view.findViewById(R.id.rc_conversation_time)).setText(
                DateFormat.format("MM-dd HH:mm", item.getUIConversationTime()));
        return view;
    }
}
