// Stand-in for RongCloud IMKit 2.x ConversationListFragment: the user's conversations of the types named in the
// URI given to initFragment (rong://<package>/conversationlist?private=false&..., by default the host activity's
// data), newest first, less those shouldFilterConversation drops. A click opens the conversation unless the
// app's ConversationListBehaviorListener takes it.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment implements RongContext.Observer {

    private final List<Conversation.ConversationType> types = new ArrayList<>();
    private ConversationListAdapter adapter;
    private boolean initialized;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
        ListView list = (ListView) view.findViewById(R.id.rc_list);
        list.setEmptyView(view.findViewById(R.id.rc_conversation_list_empty_layout));
        list.setAdapter(adapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                UIConversation item = adapter().getItem(position);
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(getActivity(), row, item)) {
                    String title = ((TextView) row.findViewById(R.id.rc_conversation_title)).getText().toString();
                    RongIM.getInstance().startConversation(getActivity(), item.getConversationType(), item.getConversationTargetId(), title);
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongContext.getInstance().getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(getActivity(), row, adapter().getItem(position));
            }
        });
        if (!initialized && getActivity() != null && getActivity().getIntent().getData() != null) {
            initFragment(getActivity().getIntent().getData());
        }
        return view;
    }

    /** Sets the shown types from the URI's query parameter names and (re)loads the list. */
    protected void initFragment(Uri uri) {
        types.clear();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (uri.getQueryParameter(type.getName()) != null) {
                types.add(type);
            }
        }
        initialized = true;
        RongContext.getInstance().registerObserver(this);
        load();
    }

    /** true drops the conversation from the list. */
    public boolean shouldFilterConversation(Conversation.ConversationType type, String targetId) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (initialized) {
            load();
        }
    }

    /** A message the relay has taken or delivered may change a conversation's latest message. */
    @Override
    public void onEventMainThread(Message message) {
        if (message.getSentStatus() == Message.SentStatus.SENT) {
            load();
        }
    }

    @Override
    public void onEventMainThread(UserInfo userInfo) {
        adapter().notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RongContext.getInstance().unregisterObserver(this);
    }

    private ConversationListAdapter adapter() {
        if (adapter == null) {
            adapter = new ConversationListAdapter(getActivity());
        }
        return adapter;
    }

    private void load() {
        if (types.isEmpty()) {
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (!isAdded()) {
                    return;
                }
                adapter().clear();
                for (Conversation conversation : conversations) {
                    if (!shouldFilterConversation(conversation.getConversationType(), conversation.getTargetId())) {
                        adapter().add(UIConversation.obtain(conversation));
                    }
                }
                adapter().notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, types.toArray(new Conversation.ConversationType[0]));
    }
}
