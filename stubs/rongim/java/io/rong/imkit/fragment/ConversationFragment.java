// Stand-in for RongCloud IMKit 2.x ConversationFragment: the messages of one conversation (its history from the
// relay, then what is sent and received while it is open), a text input with a send button, and the
// RongExtension (R.id.rc_extension) with the plugins of the registered extension modules. The conversation comes
// from initFragment(Uri), by default the host activity's rong://<package>/conversation/<type>?targetId=.. data.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Locale;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment implements RongContext.Observer {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageListAdapter listAdapter;
    private ListView listView;
    private RongExtension extension;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        listView = (ListView) view.findViewById(R.id.rc_list);
        listView.setAdapter(onResolveAdapter(getActivity()));
        extension = (RongExtension) view.findViewById(R.id.rc_extension);
        extension.setFragment(this);
        // In this stub the text box and send button belong to the fragment's own layout, while in
        // IMKit they are part of RongExtension.
        final EditText input = (EditText) view.findViewById(R.id.rc_edit_text);
        view.findViewById(R.id.rc_send_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (targetId == null || text.trim().isEmpty()) {
                    return;
                }
                input.setText("");
                RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)), null, null, null);
            }
        });
        if (conversationType != null) {
            extension.setConversation(conversationType, targetId);
        } else if (getActivity() != null && getActivity().getIntent().getData() != null) {
            initFragment(getActivity().getIntent().getData());
        }
        return view;
    }

    /** uri: rong://<package>/conversation/<type>?targetId=..; a chat room shows no earlier messages. */
    protected void initFragment(Uri uri) {
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        if (extension != null) {
            extension.setConversation(conversationType, targetId);
        }
        RongContext.getInstance().registerObserver(this);
        if (conversationType == Conversation.ConversationType.CHATROOM) {
            return;
        }
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                MessageListAdapter adapter = getMessageAdapter();
                int index = 0;
                for (Message message : messages) {
                    if (adapter.findPosition(message.getMessageId()) < 0) {
                        adapter.add(UIMessage.obtain(message), index++);
                    }
                }
                showLatest();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    public MessageListAdapter getMessageAdapter() {
        return onResolveAdapter(getActivity());
    }

    /** The adapter of this conversation's rows, made on the first call. */
    public MessageListAdapter onResolveAdapter(Context context) {
        if (listAdapter == null) {
            listAdapter = new MessageListAdapter(context);
        }
        return listAdapter;
    }

    /** Every message sent here or received, of any conversation; this one's are added or updated. */
    @Override
    public void onEventMainThread(Message message) {
        if (message.getConversationType() != conversationType || targetId == null || !targetId.equals(message.getTargetId())) {
            return;
        }
        if (getMessageAdapter().findPosition(message.getMessageId()) < 0) {
            getMessageAdapter().add(UIMessage.obtain(message));
        }
        showLatest();
    }

    @Override
    public void onEventMainThread(UserInfo userInfo) {
        getMessageAdapter().notifyDataSetChanged();
    }

    private void showLatest() {
        getMessageAdapter().notifyDataSetChanged();
        if (listView != null) {
            listView.setSelection(getMessageAdapter().getCount() - 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) {
            extension.onActivityPluginResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (extension != null) {
            extension.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RongContext.getInstance().unregisterObserver(this);
    }
}
