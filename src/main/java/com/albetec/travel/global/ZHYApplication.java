/*
 * Application class that sets up process-wide services at startup and holds the current user,
 * friend list, location and caches in static fields. onCreate fills the storage paths in
 * AppConstants and configures image loading and downloads. Only in the main process does it start
 * the RongIM chat client and register custom message types. The current user and friends live in
 * memory and are mirrored to Sugar ORM tables, and their getters lazily reload them using RongIM's
 * current user id. connectRongIM logs in to the chat server with the user's token; on success it
 * stores the user, broadcasts profile updates and opens the target activity.
 */
package com.albetec.travel.global;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.amap.api.maps.model.LatLng;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.liulishuo.filedownloader.FileDownloader;
import com.orm.SugarApp;
import com.orm.SugarRecord;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.albetec.travel.RongImManager;
import com.albetec.travel.activity.LoginActivity;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.util.LocalMapLoader;
import com.albetec.travel.util.StorageUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.message.CustomNotificationMessage;
import com.albetec.travel.message.CustomNotificationMessageItemProvider;
import com.albetec.travel.message.CustomTextMessageItemProvider;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.model.User;
import com.albetec.travel.model.local.CurrentFriends;
import com.albetec.travel.view.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.ipc.RongExceptionHandler;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZHYApplication extends SugarApp {

    public static LatLng currentLocation;
    public static User currentUser;
    /**
     * Null until it is loaded by getCurrentFriends or replaced by saveFriendList.
     */
    private static List<CurrentFriends> currentFriends;
    private static LastGuideCache lastGuideCache = new LastGuideCache();
    private static ObjectStore objectStore = new ObjectStore();
    private static ZHYApplication instance;
    public static long cacheTimeout = 10;

    public static LastGuideCache getLastGuideCache() {
        return lastGuideCache;
    }

    public static ObjectStore getObjectStore() {
        return objectStore;
    }

    /**
     * The running application, set in onCreate.
     */
    public static ZHYApplication getInstance() {
        return instance;
    }

    /**
     * These instance methods delegate to the one static LastGuideCache, so every caller sees the
     * same entries.
     */
    public void putLastVisitedGuide(Long scenicId, Long guidePackageId) {
        lastGuideCache.saveGuide(scenicId, guidePackageId);
    }

    public boolean hasLastVisitedGuide(Long scenicId) {
        return lastGuideCache.hasGuide(scenicId);
    }

    public Long getLastVisitedGuide(Long scenicId) {
        return lastGuideCache.getGuidePackageId(scenicId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other startup steps, so getInstance already returns this object while
        // they run.
        instance = this;
        // Both paths are empty strings until these two lines run, so code that builds file paths
        // from them depends on onCreate having finished.
        AppConstants.guidePackagesPath = StorageUtils.getCacheDirectory(this, "guidePackages").getAbsolutePath();
        AppConstants.appPath = StorageUtils.getCacheDirectory(this, "app").getAbsolutePath();
        initImageLoader();
        FileDownloader.setup(this);
        // Remote WebView debugging is turned on only for debuggable builds on API 19 and above,
        // where this call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The application object is created once per process. The chat SDK, QR scanner, map
        // loading and crash handler start only when the process name equals the package name. If
        // getProcessName returns null, the comparison is false and this block is skipped.
        if (getApplicationInfo().packageName.equals(getProcessName(getApplicationContext()))) {

            /**
             * IMKit SDK调用第一步 初始化
             */
            RongIM.init(this);
            RongImManager.init(this);
            //初始化二维码组件
            ZXingLibrary.initDisplayOpinion(this);
            LocalMapLoader.loadAsync(getApplicationContext());
            // Replaces the default handler for uncaught exceptions in every thread of this
            // process.
            Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));
            // A failure to register the custom providers or message type is only printed, so
            // startup continues without them.
            try {
                //自定义融云消息类型
                RongIM.getInstance().registerMessageTemplate(new CustomTextMessageItemProvider());
                RongIM.getInstance().registerMessageTemplate(new CustomNotificationMessageItemProvider());
                RongIM.registerMessageType(CustomNotificationMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the global Universal Image Loader configuration; images cannot be displayed through
     * ImageLoader before init runs. Disk files go to the library's own cache directory, named by
     * the MD5 of their URI.
     */
    private void initImageLoader() {
        File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(this);
        // 创建配置ImageLoader(所有的选项都是可选的,只使用那些你想改变的)
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                // max width, max height，即保存的每个缓存文件的最大长宽
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                // 线程池内加载的数量
                .threadPoolSize(3)
                .threadPriority(3)
                // 当同一个Uri获取不同大小的图片，缓存到内存时，是否只缓存一份。默认会缓存多份
                .tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()
                // 可以通过自己的内存缓存实现
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
                // 内存缓存的最大值
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                // 可以自定义缓存路径
                .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                // 缓存的最大文件总大小
                .diskCacheSize(50 * 1024 * 1024)
                // 缓存的文件数量
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this))
                .defaultDisplayImageOptions(buildImageOptions())
                .writeDebugLogs().build();
        // 全局初始化此配置
        ImageLoader.getInstance().init(config);
    }

    /**
     * Default options for every display call: cache in memory and on disk, apply EXIF orientation,
     * shrink by an integer sample size, and decode as RGB_565, which uses 2 bytes per pixel
     * instead of 4.
     */
    private DisplayImageOptions buildImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;

    }

    /**
     * Returns the cached user, or looks up the User row whose id is RongIM's current user id. The
     * result stays null when no chat user is set or the id is not a number, because errors are
     * caught and printed. A null result is not cached, so the lookup runs again on each call until
     * it finds a user.
     */
    public static User getCurrentUser() {
        if (currentUser == null) {
            try {
                String currentUserId = RongIM.getInstance().getCurrentUserId();
                if (!TextUtils.isEmpty(currentUserId)) {
                    // This finds the row because setCurrentUser saves each user with its id equal
                    // to its user id.
                    currentUser = SugarRecord.findById(User.class, Long.parseLong(currentUserId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentUser;
    }

    public static User getLoginUser() {
        return getCurrentUser();
    }

    public static void setCurrentUser(User currentUser) {
        // Every stored User is deleted first, so at most one user row exists. Passing null clears
        // the user both in memory and in the database.
        SugarRecord.deleteAll(User.class);
        if (currentUser != null) {
            currentUser.setId(currentUser.getUserId());
            currentUser.save();
        }
        ZHYApplication.currentUser = currentUser;

    }

    /**
     * Connects the chat client with the user's token. The callbacks close the loading dialog and
     * then either open targetClass and finish the activity or show a message. With a null user or
     * an empty token, nothing connects and only a message is shown.
     */
    public static void connectRongIM(final Activity activity, final User user, final Class targetClass) {
        if (user != null && !TextUtils.isEmpty(user.getRyToken())) {
            RongIMClient.connect(user.getRyToken(), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    LoadingDialog.dismissLoading(activity);
                    ToastUtils.showMessage(activity, "连接融云服务器失败");
                }

                @Override
                public void onSuccess(String o) {
                    handleConnectSuccess(o);
                }

                // Not an override; onSuccess delegates here. An exception at any step closes the
                // dialog and shows the error instead of navigating.
                public void handleConnectSuccess(String userid) {
                    try {
                        // Replaces any stored user with this one before the broadcasts go out and
                        // the next screen opens.
                        ZHYApplication.setCurrentUser(user);
                        Log.e("connect", "onSuccess userid:" + userid);
                        String name = user.getNickname();
                        // Refreshes the chat SDK's cached name and avatar for this id; an empty
                        // photo becomes a null Uri instead of a parsed empty string.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(userid, name, TextUtils.isEmpty(user.getPhoto()) ? null : Uri.parse(user.getPhoto())));
                        BroadcastManager.getInstance(activity).sendString("SELF_GUIDE_UPDATE_USER_INFO_NICKNAME", user.getNickname());
                        BroadcastManager.getInstance(activity).sendString("SELF_GUIDE_UPDATE_USER_INFO_IMG", user.getPhoto());
                        BroadcastManager.getInstance(activity).sendString("SELF_GUIDE_UPDATE_USER_INFO_AUTOGRAPH", user.getSelfIntroduce());
                        BroadcastManager.getInstance(activity).sendSignal("SELF_GUIDE_UPDATE_USER_FRIENDS_LOCATION");
                        BroadcastManager.getInstance(activity).sendSignal("SELF_GUIDE_UPDATE_MY_FRIEND_LIST");
                        activity.startActivity(new Intent(activity, targetClass));
                        LoadingDialog.dismissLoading(activity);
                        activity.finish();
                    } catch (Exception e) {
                        LoadingDialog.dismissLoading(activity);
                        ToastUtils.showError(activity, e);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LoadingDialog.dismissLoading(activity);
                    try {
                        // Only code 30010 sends the user back to LoginActivity. Every code, 30010
                        // included, is then shown and logged below.
                        if (errorCode.getValue() == 30010) {
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            activity.finish();
                        }
                    } catch (Exception e) {
                    }
                    ToastUtils.showMessage(activity, "onError errorcode:" + errorCode.getValue());
                    Log.e("connect", "onError errorcode:" + errorCode.getValue());
                }
            });
        } else {
            LoadingDialog.dismissLoading(activity);
            ToastUtils.showMessage(activity, "用户或token为空");
        }
    }

    /**
     * Same as connectRongIM.
     */
    public static void startWithUser(Activity activity, User user, Class targetClass) {
        connectRongIM(activity, user, targetClass);
    }

    /**
     * Loads lazily like getCurrentUser, from the friend rows whose USER_ID column matches the chat
     * user id, and retries on the next call while the result is null. Once loaded, the list is not
     * re-read from the database; only saveFriendList replaces it.
     */
    public static List<CurrentFriends> getCurrentFriends() {
        if (currentFriends == null) {
            try {
                String currentUserId = RongIM.getInstance().getCurrentUserId();
                if (!TextUtils.isEmpty(currentUserId)) {
                    currentFriends = SugarRecord.find(CurrentFriends.class, "USER_ID = ?", currentUserId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentFriends;
    }

    /**
     * Replaces the whole friends table: all rows are deleted, then one row per friend is written
     * in a single transaction. A null list or a missing current user leaves the table empty and
     * the cache holding an empty list, not null.
     */
    public static void saveFriendList(List<MyFriend> friendList) {
        SugarRecord.deleteAll(CurrentFriends.class);
        List<CurrentFriends> currentFriendses = new ArrayList<>();
        if (friendList != null && ZHYApplication.getCurrentUser() != null) {
            for (int i = 0; i < friendList.size(); i++) {
                MyFriend myFriend = friendList.get(i);
                CurrentFriends currentFriends = new CurrentFriends();
                currentFriends.setFriendId(myFriend.getUserId());
                currentFriends.setUserId(ZHYApplication.getCurrentUser().getUserId());
                currentFriends.setFriendName(myFriend.getNickName());
                currentFriends.setFriendPhoto(myFriend.getUserPhoto());
                // The row id is the friend's user id, so two entries for the same friend map to
                // one row.
                currentFriends.setId(myFriend.getUserId());
                currentFriendses.add(currentFriends);
            }
        }
        SugarRecord.saveInTx(currentFriendses);
        currentFriends = currentFriendses;
    }

    /**
     * Finds this process's name by matching its pid against the running app processes. It returns
     * null when there is no ActivityManager or no process matches.
     */
    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
            return null;
        List<ActivityManager.RunningAppProcessInfo> procs = am
                .getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iter = procs.iterator();
        while (iter.hasNext()) {
            ActivityManager.RunningAppProcessInfo procInfo = iter.next();
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed as soon as the base context is attached, before onCreate, so
        // classes in secondary dex files can load on devices without native multidex support.
        MultiDex.install(base);
    }
}
