/*
 * Acts as the single hub between the app and the RongIM chat SDK. init creates one instance, and
 * its constructor registers that instance as the SDK's click, conversation-list, connection,
 * user-info, location, receive-message and group-member listener, and swaps the default input
 * extension for the app's own. Incoming messages pass through onReceived, which turns contact
 * notifications into app broadcasts and then uses the current user's stored SystemSetting to
 * choose between the SDK's own alert and an app vibration. User profiles are fetched from the app
 * server in getUserInfo, whose request result is returned directly. A forced logout runs when
 * another client takes over the session or when a SELF_GUIDE_EXIT broadcast asks for it; it clears
 * stored login data and restarts at LoginActivity.
 */
package com.albetec.travel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.orm.SugarRecord;
import com.albetec.travel.activity.LoginActivity;
import com.albetec.travel.extension.CustomExtensionModule;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.User;
import com.albetec.travel.model.local.SystemSetting;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.util.VibratorUtil;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

public class RongImManager implements RongIM.ConversationClickListener,
        RongIM.ConversationListBehaviorListener, RongIM.GroupInfoProvider,
        RongIM.GroupUserInfoProvider, RongIM.IGroupMembersProvider,
        RongIM.LocationProvider, RongIM.UserInfoProvider,
        RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener {

    /**
     * Assigned in registerListeners; getUserInfo uses it for every profile lookup.
     */
    private ApiClient apiClient;
    /**
     * Set once by init; getInstance returns null until init has run.
     */
    private static RongImManager instance;
    private Context context;
    //震动
    private long[] vibratePattern = {100, 500, 100, 500, 100, 500};

    /**
     * Static, but a new list replaces it each time the constructor runs; addActivity and
     * removeActivity work on whatever list is current.
     */
    private static ArrayList<Activity> activityList;


    /**
     * Registration happens before activityList is created, and it calls RongIM.getInstance(), so
     * the SDK must be usable when init is first called. The stored context is later used for
     * broadcasts, vibration and logout.
     */
    public RongImManager(Context context) {
        this.context = context;
        registerListeners();
        activityList = new ArrayList<>();
    }

    /**
     * Only the first call creates the instance; later calls are ignored, even when they pass a
     * different context.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (RongImManager.class) {
                if (instance == null) {
                    instance = new RongImManager(context);
                }
            }
        }
    }

    public static RongImManager getInstance() {
        return instance;
    }

    /**
     * Besides the SDK hooks, subscribes to the app's SELF_GUIDE_EXIT broadcast so that other
     * screens can trigger a logout through this object.
     */
    private void registerListeners() {
        apiClient = ApiClient.getInstance(context);

        RongIM.setConversationClickListener(this);
        RongIM.setConversationListBehaviorListener(this);
        RongIM.setConnectionStatusListener(this);

        RongIM.setUserInfoProvider(this, true);
        RongIM.setLocationProvider(this);
        registerExtensionModules();
        configureReadReceipts();
        RongIM.getInstance().enableNewComingMessageIcon(true);//显示新消息提醒
        RongIM.getInstance().enableUnreadMessageIcon(true);//显示未读消息数目

        RongIM.getInstance().setGroupMembersProvider(this);

        BroadcastManager.getInstance(context).register("SELF_GUIDE_EXIT",
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            // A null intent counts as a sign-out, so a full logout runs; an intent
                            // without SignOut=true only opens the login screen and keeps the
                            // stored session data.
                            if (intent == null || intent.getBooleanExtra("SignOut", false)) {
                                logout(false);
                            } else {
                                Intent intent1 = new Intent(RongImManager.this.context, LoginActivity.class);
                                // NEW_TASK is required because the activity is started from a
                                // receiver context rather than from an Activity.
                                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

    }

    /**
     * 设置在自己的消息列表中，对方是否阅读的回执
     */
    private void configureReadReceipts() {
        // Read receipts are enabled only for private, group and discussion conversations; other
        // types such as chat rooms are not in the list.
        Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.DISCUSSION,
        };
        RongIM.getInstance().setReadReceiptConversationTypeList(conversationTypes);
    }

    /**
     * 注册扩展增值功能
     */
    private void registerExtensionModules() {
        // The receive-message listener is registered here, so onReceived starts getting calls as
        // part of extension setup.
        RongIM.setOnReceiveMessageListener(this);
        // Swaps the SDK's DefaultExtensionModule for CustomExtensionModule. If the module list is
        // null, or no default module is found, nothing is unregistered and the custom module is
        // not registered either.
        List<IExtensionModule> moudules = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moudules != null) {
            for (IExtensionModule module : moudules) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());
            }
        }
    }


    /**
     * Reports the portrait click as handled only in chat rooms; for every other conversation type,
     * returning false leaves the click to the SDK.
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        return conversationType == Conversation.ConversationType.CHATROOM;
    }

    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {

        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {

        MessageContent content = message.getContent();
        if (content instanceof ImageMessage) {
        }

        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s, Message message) {
        return false;
    }


    /**
     * Fetches the profile from api/user/getUserById and maps its nickname and photo into a
     * UserInfo. An empty id, a non-200 code, a null user or any exception yields null. For
     * example, a user with a nickname and no photo gives UserInfo(userId, nickname, null).
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            try {
                ResultJson resultJson = apiClient.requestObject("api/user/getUserById?userId=" + userId, com.albetec.travel.model.User.class);
                if (resultJson.getCode() == 200) {
                    com.albetec.travel.model.User user = (com.albetec.travel.model.User) resultJson.getData();
                    if (user != null) {
                        // The photo string is parsed into a Uri as-is, with no check that it is a
                        // valid address.
                        if (user.getPhoto() != null) {
                            Uri uri = Uri.parse(user.getPhoto());
                            return new UserInfo(userId, user.getNickname(), uri);
                        }
                        return new UserInfo(userId, user.getNickname(), null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    @Override
    public GroupUserInfo getGroupUserInfo(String s, String s1) {
        return null;
    }

    @Override
    public Group getGroupInfo(String s) {
        return null;
    }

    @Override
    public void onStartLocation(Context context, LocationCallback locationCallback) {

    }

    /**
     * Returning false passes the message on to the SDK's default handling; returning true marks it
     * as handled here. A contact notification first fires a broadcast: DELETE returns at once,
     * while Request and AcceptResponse fall through to the alert settings below.
     */
    @Override
    public boolean onReceived(Message message, int i) {

        MessageContent messageContent = message.getContent();
        if (messageContent instanceof ContactNotificationMessage) {//好友通知消息
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
            if (contactNotificationMessage.getOperation().equals("Request")) {// 对方发来添加好友的请求
                BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_NEW_FRIEND_UNREAD");
            } else if (contactNotificationMessage.getOperation().equals("AcceptResponse")) {//对方接受添加好友的请求
                BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_MY_FRIEND_LIST");
            } else if (contactNotificationMessage.getOperation().equals("DELETE")) {//从通讯录中移除好友
                BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_MY_FRIEND_LIST");
                return true;
            }
        } else if (message.getConversationType().equals(Conversation.ConversationType.SYSTEM)) {

        }

        try {

            com.albetec.travel.model.User currentUser = ZHYApplication.getCurrentUser();
            // With no logged-in user there are no settings to read, so the message is treated as
            // handled and no alert is given.
            if (currentUser == null) {
                return true;
            }
            // The initial 0L is replaced before use, because a null user has already returned
            // above.
            Long currentUserId = 0L;
            if (currentUser != null) {
                currentUserId = currentUser.getUserId();
            }

            // Settings rows are keyed by the user id, so each account on the device keeps its own
            // alert choices.
            SystemSetting systemSetting = SugarRecord.findById(SystemSetting.class, currentUserId);


            if (systemSetting == null) {

                // The first message for a user creates the row with all four constructor values
                // set to 1 and saves it under the user's id, so later lookups find it.
                systemSetting = new SystemSetting(1, 1, 1, 1);

                systemSetting.setId(currentUserId);

                SugarRecord.save(systemSetting);
            }

            // Example: notice=1 with voice=1 returns false before vibration is checked; notice=1,
            // voice=0, shock=1 vibrates and returns true; notice=0 skips both checks and reaches
            // the final true.
            if (systemSetting.getReceiveMsgNotice() == 1) {//接受消息通知
                if (systemSetting.getVoice() == 1) {//接受声音通知
                    return false;
                }
                if (systemSetting.getShock() == 1) {//接受震动通知
                    VibratorUtil.vibrate(context, vibratePattern, -1);
                    return true;

                }
            }

        } catch (Exception e) {
            // Any failure while reading or saving settings falls through to true, so that message
            // gets no alert.
            e.printStackTrace();
        }

        return true;

    }


    /**
     * Returns true, reporting the click as handled, whenever the conversation's latest content is
     * a contact notification, whatever its operation is; all other conversations return false and
     * are left to the SDK.
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        MessageContent messageContent = uiConversation.getMessageContent();

        boolean isNeedPush = false;
        if (messageContent instanceof ContactNotificationMessage) {
            ContactNotificationMessage contactNotificationMessage = (ContactNotificationMessage) messageContent;
            if (contactNotificationMessage.getOperation().equals("AcceptResponse") && contactNotificationMessage.getExtra() != null) {//对方通过对方添加好友的请求
            }
            isNeedPush = true;
        }

        return isNeedPush;
    }

    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        return false;
    }

    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String userId) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
        return false;
    }


    /**
     * Only KICKED_OFFLINE_BY_OTHER_CLIENT acts; every other status change is just logged.
     */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        Log.d("CommAppContext", "ConnectionStatus onChanged = " + connectionStatus.getMessage());
        if (connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
            logout(true);
        }
    }


    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * An activity that was never added is neither finished nor removed; a listed one is finished
     * and then dropped from the list.
     */
    public void removeActivity(Activity activity) {

        if (activityList.contains(activity)) {
            activity.finish();
            activityList.remove(activity);
        }

    }

    /**
     * Both paths blank the login token and id, clear the current user, log out of RongIM and start
     * LoginActivity. Only a voluntary logout (isKicked false) also stores exit=true, and only a
     * kicked one passes kickedByOtherClient.
     */
    private void logout(boolean isKicked) {
        Log.d("CommAppContext", "quit isKicked " + isKicked);

        SharedPreferences.Editor editor = context.getSharedPreferences("config", context.MODE_PRIVATE).edit();

        if (!isKicked) {
            editor.putBoolean("exit", true);
        }
        editor.putString("loginToken", "");
        editor.putString("SELF_GUIDE_LOGIN_ID", "");
        // commit writes synchronously, so the cleared token is stored before the login screen
        // starts.
        editor.commit();

        ZHYApplication.setCurrentUser(null);


        RongIM.getInstance().logout();
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the existing activities, so the user cannot
        // navigate back into the logged-out session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (isKicked) {
            intent.putExtra("kickedByOtherClient", true);
        }
        context.startActivity(intent);


    }


    @Override
    public void getGroupMembers(String s, RongIM.IGroupMemberCallback groupMemberCallback) {

    }
}
