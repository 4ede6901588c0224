/*
 * Extends the RongIM conversation screen for chat rooms opened from ConversationActivity: each
 * voice, text or image message the user sends there is also sent privately to a list of friends
 * passed in the activity's intent. initFragment reads the conversation type and target id from the
 * URI, loads the friend list and posts a custom notice to the room naming the recipients.
 * onEventMainThread then catches each matching room message and hands it to sendToMorePerson. That
 * method schedules one private send per friend on the shared Handler, and failed sends go through
 * messageCallback, which resends them once.
 */
package com.albetec.travel.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.albetec.travel.R;
import com.albetec.travel.activity.ConversationActivity;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.message.CustomNotificationMessage;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.util.CommonUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomConversationFragment extends ConversationFragment {

    /**
     * Holds the input extension view found in onCreateView; it stays null if that lookup or cast
     * fails, and getmRongExtension returns it as is.
     */
    private RongExtension mRongExtension;
    private Handler mHandler = new Handler();
    private Conversation.ConversationType mConversationType;

    /**
     * Recipients for forwarded messages, read from the INFO_OWNER extra; null outside a chat room
     * opened from ConversationActivity, which disables forwarding.
     */
    private List<MyFriend> myFriends;
    /**
     * Room id taken from the URI's targetId query parameter and compared against each incoming
     * message's target.
     */
    private String mCustomTargetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            mRongExtension = (RongExtension) view.findViewById(R.id
                    .rc_extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    protected void initFragment(Uri uri) {
        super.initFragment(uri);

        try {
            if (uri != null) {

                // The last path segment names the type, so a URI ending in /chatroom becomes
                // CHATROOM; an unknown segment throws and is caught below, leaving the type unset.
                mConversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));

                mCustomTargetId = uri.getQueryParameter("targetId");

            }

            // The friend list must be loaded before sendCustomNotificationMessage runs, because
            // that method reads it to build the notice.
            if (getActivity() instanceof ConversationActivity && mConversationType.equals(Conversation.ConversationType.CHATROOM)) {
                getMessageAdapter().removeAll();
                myFriends = (List<MyFriend>) getActivity().getIntent().getExtras().getSerializable("INFO_OWNER");
                sendCustomNotificationMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RongExtension getmRongExtension() {
        return mRongExtension;
    }

    @Override
    public void onEventMainThread(Message data) {

        // Forwarding needs all three conditions: a chat room, a non-empty friend list, and a
        // message whose target and type match this room.
        if (mConversationType.equals(Conversation.ConversationType.CHATROOM)) {
            if (myFriends != null && myFriends.size() > 0) {
                if (mCustomTargetId.equals(data.getTargetId()) && mConversationType.equals(data.getConversationType()))
                    if (data.getMessageId() > 0 && data.getUId() == null) {
                        sendToMorePerson(myFriends, data);
                    }
            }
        }

        super.onEventMainThread(data);
    }

    private void sendToMorePerson(List<MyFriend> myFriends, final Message message) {

        try {
            boolean isSendSuccess = false;

            // A message already shown in the adapter is skipped, so a repeated event for the same
            // id is not forwarded twice; otherwise only voice, text and image content qualifies.
            if (onResolveAdapter(RongContext.getInstance()).findPosition(message
                    .getMessageId()) >= 0) {
                isSendSuccess = false;
            } else {
                if (message.getContent() instanceof VoiceMessage ||
                        message.getContent() instanceof TextMessage ||
                        message.getContent() instanceof ImageMessage) {
                    isSendSuccess = true;
                }
            }

            if (isSendSuccess) {

                for (int i = 0; i < myFriends.size(); i++) {
                    final MyFriend friend = myFriends.get(i);
                    // Sends are staggered 200 ms apart by list index, so three friends are sent to
                    // at 0, 200 and 400 ms. Each copy wraps the original content in a new PRIVATE
                    // message addressed to the friend's user id.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RongIM.getInstance().sendMessage(
                                    Message.obtain("" + friend.getUserId(), Conversation.ConversationType.PRIVATE, message.getContent()),
                                    "", null, messageCallback);
                        }
                    }, i * 200);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacks(null);
    }

    // 在聊天室中发送通知，列出本次将收到消息的好友
    private void sendCustomNotificationMessage() {

        if (myFriends != null && myFriends.size() != 0) {

            String aPushContent = "本次将给" + myFriends.size() + "人发送消息";

            String pushData = "发送消息的人有：";
            // Builds the name list with the separator only between names: friends A, B and C give
            // A、B、C, alongside a count of 3 in the push content.
            for (int i = 0; i < myFriends.size(); i++) {
                if (i == 0)
                    pushData += myFriends.get(0).getNickName();
                else
                    pushData += "、" + myFriends.get(i).getNickName();
            }

            //构建自定义消息
            CustomNotificationMessage customNotificationMessage = CustomNotificationMessage.obtain("" + ZHYApplication.getCurrentUser().getUserId(), aPushContent, pushData, pushData);

            // The notice goes to the room itself, not to the friends; its callback ignores every
            // outcome, so a failed notice is not retried.
            RongIM.getInstance().sendMessage(
                    Message.obtain(mCustomTargetId, Conversation.ConversationType.CHATROOM, customNotificationMessage),
                    "",null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    /**
     * Shared by every forwarded send; only failures are acted on, while attach and success are
     * ignored.
     */
    IRongCallback.ISendMessageCallback messageCallback = new IRongCallback.ISendMessageCallback() {
        @Override
        public void onAttached(Message message) {
        }

        @Override
        public void onSuccess(Message message) {
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            try {


                // The retry rebuilds a PRIVATE message to the same target with the same content
                // and passes no callback, so a second failure is not retried again.
                Log.d("发送消息", "错误码：" + errorCode + "  messageid：" + message.getTargetId() + "  时间：" + CommonUtils.formatDateTime(new Date()));

                // 发送失败时重试一次
                RongIM.getInstance().sendMessage(
                        Message.obtain("" + message.getTargetId(), Conversation.ConversationType.PRIVATE, message.getContent()),
                        "", null, (IRongCallback.ISendMessageCallback) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
