// Stand-in for RongCloud IMKit 2.x RongContext: the kit's Context, and what the kit's screens share: the
// listeners the app set on RongIM, the message templates, the user info cache, and the message events that
// open screens observe. The state is static so that it outlives a second RongIM.init in the same process.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.DefaultMessageItemProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class RongContext extends ContextWrapper {

    /** What an open conversation screen or list hears about, on the main thread. */
    public interface Observer {
        /** A message sent here (first with only its local id, again once the relay took it or failed) or received. */
        void onEventMainThread(Message message);

        void onEventMainThread(UserInfo userInfo);
    }

    private static volatile RongContext instance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService USER_INFO_LOADER = Executors.newSingleThreadExecutor();
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> TEMPLATES = new ConcurrentHashMap<>();
    private static final IContainerItemProvider.MessageProvider DEFAULT_TEMPLATE = new DefaultMessageItemProvider();
    private static final Map<String, UserInfo> USER_INFOS = new ConcurrentHashMap<>();
    private static final Set<String> USER_INFOS_LOADING = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final List<Observer> OBSERVERS = new CopyOnWriteArrayList<>();
    private static volatile RongIM.UserInfoProvider userInfoProvider;
    private static volatile RongIM.ConversationClickListener conversationClickListener;
    private static volatile RongIM.ConversationListBehaviorListener conversationListBehaviorListener;

    static {
        TEMPLATES.put(TextMessage.class, DEFAULT_TEMPLATE);
        TEMPLATES.put(ImageMessage.class, DEFAULT_TEMPLATE);
        TEMPLATES.put(VoiceMessage.class, DEFAULT_TEMPLATE);
        TEMPLATES.put(ContactNotificationMessage.class, DEFAULT_TEMPLATE);
    }

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    public static RongContext getInstance() {
        return instance;
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        IContainerItemProvider.MessageProvider provider = TEMPLATES.get(type);
        return provider != null ? provider : DEFAULT_TEMPLATE;
    }

    static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        TEMPLATES.put(tag.messageContent(), provider);
    }

    public RongIM.ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    static void setConversationClickListener(RongIM.ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    static void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    static void setUserInfoProvider(RongIM.UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    /**
     * The cached user info, or null while it is unknown; then the provider is asked on a worker thread
     * (it may block on the network) and the observers hear of the answer.
     */
    public UserInfo getUserInfoFromCache(final String userId) {
        UserInfo info = userId == null ? null : USER_INFOS.get(userId);
        final RongIM.UserInfoProvider provider = userInfoProvider;
        if (info == null && userId != null && provider != null && USER_INFOS_LOADING.add(userId)) {
            USER_INFO_LOADER.execute(new Runnable() {
                @Override
                public void run() {
                    UserInfo loaded = null;
                    try {
                        loaded = provider.getUserInfo(userId);
                    } finally {
                        USER_INFOS_LOADING.remove(userId);
                    }
                    if (loaded != null) {
                        refreshUserInfoCache(loaded);
                    }
                }
            });
        }
        return info;
    }

    static void refreshUserInfoCache(final UserInfo userInfo) {
        USER_INFOS.put(userInfo.getUserId(), userInfo);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (Observer observer : OBSERVERS) {
                    observer.onEventMainThread(userInfo);
                }
            }
        });
    }

    public void registerObserver(Observer observer) {
        if (!OBSERVERS.contains(observer)) {
            OBSERVERS.add(observer);
        }
    }

    public void unregisterObserver(Observer observer) {
        OBSERVERS.remove(observer);
    }

    /** Called on the main thread. */
    static void post(Message message) {
        for (Observer observer : OBSERVERS) {
            observer.onEventMainThread(message);
        }
    }
}
