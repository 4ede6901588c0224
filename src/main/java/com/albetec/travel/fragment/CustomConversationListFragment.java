/*
 * Shows the RongIM conversation list split across two pages: one holds only conversations with the
 * current user's friends and the other holds every remaining conversation. newInstance stores the
 * base URI and page flag, and onCreate turns them into a list URI. shouldFilterConversation drops
 * conversations on the wrong side of the friend split before the base class's own filtering
 * applies. A broadcast registered in onCreateView reloads the list when friends change, and
 * onDestroy unregisters it.
 */
package com.albetec.travel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.model.local.CurrentFriends;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CustomConversationListFragment extends ConversationListFragment {

    private Uri conversationUri;
    private boolean friendPage;
    private ConversationListAdapter listAdapter;

    /**
     * Values go into the fragment arguments, which Android keeps across fragment re-creation, so
     * onCreate reads the URI and flag back from there.
     */
    public static CustomConversationListFragment newInstance(String uri, boolean isFriend) {
        CustomConversationListFragment instance = new CustomConversationListFragment();
        Bundle args = new Bundle();
        args.putString("uri", uri);
        args.putBoolean("friend", isFriend);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Appends the conversationlist path to the given URI and sets the private conversation
            // type's query parameter to false; without arguments the URI stays null.
            conversationUri = Uri.parse(getArguments().getString("uri")).buildUpon().appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                    .build();

            friendPage = getArguments().getBoolean("friend");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initFragment runs before super.onCreateView so the list is set up with the URI built in
        // onCreate.
        initFragment(conversationUri);

        BroadcastManager.getInstance(getContext()).register("SELF_GUIDE_UPDATE_MESSAGE_FRIENDS", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Log.d("更新会话列表", friendPage ? "好友界面" : "非好友界面");
                    initFragment(conversationUri);
                    // listAdapter is set only through setListAdapter; if it is still null here,
                    // the resulting exception is caught and logged.
                    listAdapter.notifyDataSetInvalidated();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initFragment(Uri uri) {
        super.initFragment(uri);

    }

    @Override
    public boolean shouldFilterConversation(Conversation.ConversationType type, String targetId) {
        // With friend ids 5 and 7, the friend page passes target "7" to the base filter and hides
        // "9", while the other page does the reverse. Returning true hides a conversation.
        if ((friendPage && getFriendIds().contains(targetId)) ||
                (!friendPage && !getFriendIds().contains(targetId))) {
            return super.shouldFilterConversation(type, targetId);
        } else {
            return true;
        }
    }

    /**
     * Rebuilt from the application's current friends on every call, with ids turned into strings
     * so they compare with targetId. The list is empty when there are no friends, which puts every
     * conversation on the non-friend page.
     */
    private List<String> getFriendIds() {
        List<String> result = new ArrayList<>();

        List<CurrentFriends> friends = ZHYApplication.getCurrentFriends();
        if (friends != null && friends.size() > 0) {
            for (int i = 0; i < friends.size(); i++) {
                result.add("" + friends.get(i).getFriendId());
            }
        }

        return result;
    }

    public void setListAdapter(ConversationListAdapter adapter) {
        this.listAdapter = adapter;
    }

    public ConversationListAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters by the same name used in onCreateView, so the receiver stops reloading this
        // fragment once it is destroyed.
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_MESSAGE_FRIENDS");
    }
}
