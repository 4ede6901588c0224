/*
 * Hosts the app's five-tab main screen and ties it to a media-browser playback service, AMap
 * location updates and the base activity's numbered request pipeline. A broadcast on
 * SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE becomes request 1006, and parseResponse then edits the
 * service queue. The service answers with session events, metadata and state changes, which the
 * controller callback copies into playListAdapter and the home fragment's player bar. Location
 * fixes update the city label and trigger throttled position uploads. In mode 1, with the auto
 * switch on, they also play the nearest attraction within the ranges loaded by request 134. Most
 * methods read and write homeFragment's public fields and view tags directly, so they need
 * initViewPager to have run, and playback calls need the media browser to be connected.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.orm.SugarRecord;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.adapter.PlayListAdapter;
import com.albetec.travel.adapter.SearchViewPointAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.callback.DataTransformer;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.callback.FragmentAdapterListener;
import com.albetec.travel.callback.HeaderProvider;
import com.albetec.travel.callback.LayoutProvider;
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.callback.SelectionListener;
import com.albetec.travel.callback.StringCallback;
import com.albetec.travel.comparator.DistanceComparator;
import com.albetec.travel.decoration.SpacesItemDecoration;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.fragment.MessageFragment;
import com.albetec.travel.fragment.MineFragment;
import com.albetec.travel.fragment.QuanZiFragment;
import com.albetec.travel.fragment.SystemFragment;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.model.Attractions;
import com.albetec.travel.model.AttractionsResponse;
import com.albetec.travel.model.CircleMessageList;
import com.albetec.travel.model.City;
import com.albetec.travel.model.CityColligate;
import com.albetec.travel.model.CustomLatLng;
import com.albetec.travel.model.GuidePackgeResponse;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.model.NearDataResponse;
import com.albetec.travel.model.PlayListItem;
import com.albetec.travel.model.PostResponse;
import com.albetec.travel.model.ScenicColligate;
import com.albetec.travel.model.ScenicForGuidPackage;
import com.albetec.travel.model.TriggeringRangeResponse;
import com.albetec.travel.model.User;
import com.albetec.travel.model.UserIncomeRankingList;
import com.albetec.travel.model.UserResponse;
import com.albetec.travel.model.WhetherToPlay;
import com.albetec.travel.model.local.HomeMapView;
import com.albetec.travel.model.local.LTrigger;
import com.albetec.travel.model.local.LocalPackage;
import com.albetec.travel.music.MediaKeys;
import com.albetec.travel.music.MusicBrowserService;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.DensityUtils;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.PlayListUtils;
import com.albetec.travel.util.PlayStateCache;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.CustomViewPager;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the callbacks that the base activity and its list screens query by request code. The
 * same number can mean one thing in the list callbacks (createAdapter, getDataClass, getUrl) and
 * another in parseResponse and onSuccess. For example, 22 is a message list in getUrl but a
 * nearby-scenic search in parseResponse. Check both groups before reusing a code.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener,
        FragmentAdapterListener,
        EmptyViewListener,
        HeaderProvider,
        StringCallback,
        LayoutProvider,
        RequestProvider,
        DataTransformer, SelectionListener, EasyPermissions.PermissionCallbacks {

    /**
     * Anchor for the nearby popup; showNearbySearch uses its current height to lift that popup
     * above the bottom area.
     */
    private LinearLayout bottomContainer;

    private LinearLayout bottomBar;

    public RelativeLayout homeTab;

    private ImageView homeIcon;

    private TextView homeText;

    private RelativeLayout messageTab;

    private ImageView messageIcon;

    private TextView messageText;

    private RelativeLayout quanziTab;

    private ImageView quanziIcon;

    private TextView quanziText;

    private RelativeLayout systemTab;

    private ImageView systemIcon;

    private TextView systemText;

    private RelativeLayout meTab;

    private ImageView meIcon;

    private TextView meText;

    /**
     * Tab label colours, read once in onCreate; resetTabIcons paints every label with normalColor
     * and selectTab then gives the chosen one selectedColor.
     */
    private int normalColor;

    private int selectedColor;

    /**
     * Shown only while currentMode is 0 (see onSelected); bindMainViews points userPhotoImage at
     * this same view.
     */
    public CircleImageView userAvatar;

    public CircleImageView userPhotoImage;

    private CustomViewPager viewPager;

    private PopupWindow selectPopup;

    private PopupWindow nearbyPopup;

    private LinearLayout changeCityLayout;

    /**
     * bindMainViews also assigns this one view to cityNameText and cityTitleText, so a change
     * through any of the three names changes the same label.
     */
    public TextView locationCityText;

    public TextView cityNameText;

    public TextView cityTitleText;

    private TextView findCityFriendText;

    private TextView findAroundTouristText;

    private TextView selectFloorText;

    private TextView findAroundScenicText;

    private TextView findAroundViewSpotText;

    private TextView buildFreeScenicText;

    private TextView buildGuidePackageText;

    private TextView shareGuidePackageText;

    private RecyclerView nearbyRecycler;

    private SearchViewPointAdapter nearbyAdapter;

    private EditText nearbySearchEdit;

    /**
     * First pager page; the playback, location and result handlers write its views and fields
     * directly, so it must exist before any of them run.
     */
    private HomeFragment homeFragment;

    private Fragment currentFragment;

    /**
     * The order here is the tab index that onClick passes to setCurrentItem and updateTitleBar: 0
     * home, 1 message, 2 quanzi, 3 system, 4 mine.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Replaced with the package's attraction list on every successful request 24 or 25.
     */
    public List<AttractionsResponse> attractions;


    public AMapLocationClient locationClient = null;

    public AMapLocationClientOption locationOption = null;

    /**
     * Passed to EasyPermissions in onCreate and matched again in onPermissionsGranted and
     * onPermissionsDenied.
     */
    public final int locationRequestCode = 100;//定位的权限请求code

    private final int MSG_UPDATE_PROGRESS = 359;

    private final int secondaryRequestCode = 375;

    /**
     * Play-list id of the item the service reports as current. It comes from onMetadataChanged,
     * goes back to -2 on STATE_STOPPED, and the playlist row click compares against it.
     */
    public Long playingListId = -2L;

    /**
     * Inflated by getHeaderView for list 57 and filled later by showRankingTop3, which does
     * nothing while this is still null.
     */
    View rankingHeaderView;

    /**
     * Mirror of the service queue; it is rebuilt from mediaController.getQueue() after every add
     * or remove event, and it is the source of getPlayingItem for the purchase and auto-play
     * checks.
     */
    public PlayListAdapter playListAdapter;

    /**
     * Ranges loaded by request 134; while null, shouldCheckLocation keeps asking for a new load on
     * every fix.
     */
    private TriggeringRangeResponse triggeringRange;

    /**
     * Each MSG_UPDATE_PROGRESS runs one tick, and the tick itself posts the next one. A single
     * message therefore starts a loop that runs until removeMessages is called.
     */
    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    handleProgressTick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The controller can only be built here, because the session token exists only once the
     * browser has connected to MusicBrowserService.
     */
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            try {
                mediaController = new MediaControllerCompat(
                        MainActivity.this, mediaBrowser.getSessionToken());
                mediaController.registerCallback(controllerCallback);
                // Registering the controller on the activity lets
                // MediaControllerCompat.getMediaController(this) in onResult and
                // updatePlaybackState find it.
                MediaControllerCompat.setMediaController(
                        MainActivity.this, mediaController);
                // Repeat-all makes skipToNext on the last item wrap to the first, as far as the
                // service honours the mode.
                mediaController.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectionFailed() {
            super.onConnectionFailed();
        }
    };

    /**
     * Null until onConnected runs; the broadcast receivers check for null, while the playlist,
     * auto-play and 1006 paths call it directly.
     */
    public MediaControllerCompat mediaController;

    /**
     * Reacts to named session events from the service; each one carries its data in extras, with
     * the affected PlayListItem serialized under "PlayListItem".
     */
    private MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
            if (event.equals("ADD_QUEUE_ITEM_SUCCESS")) {
                List<MediaSessionCompat.QueueItem> items = mediaController.getQueue();
                playListAdapter.setNewData(toPlayListItems(items));
                PlayListItem item = (PlayListItem) extras.getSerializable("PlayListItem");
                // The new item starts either when it asks to play or when it is the only entry, so
                // the first item added to an empty queue always starts.
                if (item.isPlay() || items.size() == 1) {
                    // The queue id to jump to is the item's media id parsed as a long, so media
                    // ids must be numeric strings.
                    mediaController.getTransportControls().skipToQueueItem(Long.parseLong(item.getMediaId()));
                }
                if (item.isShowPop()) {
                    BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_POP_WINDOW_HOME");
                }
            } else if (event.equals("ADD_QUEUE_ITEM_ERROR")) {
                try {
                    String error = extras.getString("ERROR");
                    ToastUtils.showMessage(context, error);
                    // QUEUE_ID defaults to 0 when missing; the loop below removes every queue
                    // entry whose id equals it.
                    Long queueId = extras.getLong("QUEUE_ID", 0L);
                    PlayListItem item = (PlayListItem) extras.getSerializable("PlayListItem");
                    //如果是播放项，则停止播放
                    if (item.isPlay()) {
                        mediaController.getTransportControls().stop();
                    } else {
                        //非播放项，也要找到项将其移除
                        List<MediaSessionCompat.QueueItem> queueItemList = mediaController.getQueue();
                        for (int position = 0; queueItemList != null && position < queueItemList.size(); position++) {
                            if (queueItemList.get(position).getQueueId() == queueId.longValue()) {
                                mediaController.removeQueueItem(queueItemList.get(position).getDescription());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.equals("REMOVE_QUEUE_ITEM_SUCCESS")) {
                //从播放列表中移除某首歌曲成功
                List<MediaSessionCompat.QueueItem> items = mediaController.getQueue();
                playListAdapter.setNewData(toPlayListItems(items));
                // The stop and skip logic runs only once homeFragment has its play popup. For
                // example, removing one of three items leaves two; with no completion pending,
                // playback skips to the next item. If PLAY_COMPLETION came first, nothing is
                // skipped.
                if (homeFragment != null && homeFragment.playPopup != null) {
                    //播放列表为空，则停止播放，弹出框消失
                    if (playListAdapter.getData() == null || playListAdapter.getData().size() == 0) {
                        homeFragment.playPopup.dismiss();
                        mediaController.getTransportControls().stop();
                    } else if (!completionPending) {
                        //否则播放下一曲
                        mediaController.getTransportControls().skipToNext();
                    }
                }
                // a finished item's removal: the service itself has moved on to the next one
                completionPending = false;
            } else if (event.equals("PLAY_COMPLETION")) {
                // Read by the next REMOVE_QUEUE_ITEM_SUCCESS, which clears it again.
                completionPending = true;
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            if (metadata != null) {
                // The service puts the current item's play-list id into the metadata bundle under
                // MediaKeys.playingIndex; the adapter uses it to mark the playing row.
                playingListId = metadata.getBundle()
                        .getLong(MediaKeys.playingIndex);
                // Kept for checkAutoPlayPurchase, which matches its media id against the adapter's
                // playing item.
                currentMetadata = metadata;
                //设置当前的歌曲在列表中的状态
                playListAdapter.setPlayingListId(playingListId);
                playListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            if (state != null) {
                updatePlaybackState(state);
                Log.v("PlaybackState", "" + state);
            }
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);
            if (extras != null) {
                // Buffered percent is scaled into the bar's units, which are milliseconds after a
                // new track. For example, 40 percent of a max of 200000 gives a secondary progress
                // of 80000. The check on max skips the scaling while no duration is known.
                int percent = extras.getInt("SECONDARY_PROGRESS");
                if (homeFragment.progressBar.getMax() > 0) {
                    int seconds = (int) (percent * (homeFragment.progressBar.getMax() * 1.0f) / 100.0f);
                    homeFragment.progressBar.setSecondaryProgress(seconds);
                }
            }
        }
    };

    /**
     * Built in initMediaBrowser, connected in onCreate and disconnected in onDestroy.
     */
    private MediaBrowserCompat mediaBrowser;

    // set by PLAY_COMPLETION, which the service sends just before it drops the finished item
    private boolean completionPending;

    /**
     * Remembered by onItemClick so that onSuccess for 116, 117 and 127 can update or remove that
     * row; lastPosition goes back to -1 once it has been used.
     */
    private BaseQuickAdapter lastAdapter = null;

    private int lastPosition = -1;

    /**
     * Wall-clock time of the last purchase check, so that checkAutoPlayPurchase runs its body at
     * most once per second.
     */
    private long lastProgressTime = 0;

    /**
     * Last state passed to updatePlaybackState; handleProgressTick extrapolates the position from
     * it. The tick loop is started only from STATE_PLAYING, so the field is set before the first
     * tick.
     */
    private PlaybackStateCompat playbackState;

    /**
     * Set while an auto-play check or its request 134 is running, so that another location fix
     * does not start a second one; onFailure, onSuccess and triggerAutoPlay all clear it.
     */
    private boolean autoPlayChecking = false;

    //请求失败
    @Override
    public void onFailure(int requestCode, int statusCode, Object result) {
        super.onFailure(requestCode, statusCode, result);
        if (requestCode == 134) {
            autoPlayChecking = false;
        }
    }

    /**
     * 将播放列表的原始item转换为普通item
     */
    private List<PlayListItem> toPlayListItems(List<MediaSessionCompat.QueueItem> sourceItems) {
        Iterator<MediaSessionCompat.QueueItem> iterator = sourceItems.iterator();
        List<PlayListItem> items = new ArrayList<>();
        while (iterator.hasNext()) {
            try {
                MediaSessionCompat.QueueItem item = iterator.next();
                PlayListItem playListItem = (PlayListItem) item.getDescription().getExtras().getSerializable("PlayListItem");
                playListItem.setQueueId("" + item.getQueueId());
                items.add(playListItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Maps service states onto the home player bar: stop resets it, pause and play swap the button
     * image, and playing restarts the progress loop.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        playbackState = state;
        switch (state.getState()) {
            // After a stop, the labels show placeholders and the bar goes back to 0 of 100 until
            // the next track sets a real duration.
            case PlaybackStateCompat.STATE_STOPPED:
                //播放停止时
                homeFragment.playedTimeText.setText("--:--");
                homeFragment.songTitleText.setText("加载中...");
                homeFragment.progressBar.setSecondaryProgress(0);
                homeFragment.progressBar.setProgress(0);
                homeFragment.progressBar.setMax(100);
                homeFragment.songPlayImage.setImageResource(R.mipmap.pic_playerbar_playing);
                playingListId = -2L;
                playListAdapter.setPlayingListId(Long.valueOf(-1L));
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                //处于暂停状态
                homeFragment.songPlayImage.setImageResource(R.mipmap.pic_playerbar_playing);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                //正在播放
                progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
                progressHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                homeFragment.songPlayImage.setImageResource(R.mipmap.pic_playerbar_pause);
                break;
            case 12:
                //新的音频：更新时长与标题
                MediaMetadataCompat currentPlayingMedia = MediaControllerCompat.getMediaController(this).getMetadata();
                if (currentPlayingMedia != null) {
                    long totalTimeLong = currentPlayingMedia.getBundle()
                            .getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
                    // The duration in milliseconds becomes the bar's max, so progress, secondary
                    // progress and SEEK_PROGRESS all work in milliseconds. For example, 185000 ms
                    // gives max 185000 and a total time of "03:05".
                    homeFragment.progressBar.setMax(Integer.valueOf("" + totalTimeLong));
                    homeFragment.playedTimeText.setText("--:--");
                    homeFragment.progressBar.setSecondaryProgress(0);
                    homeFragment.progressBar.setProgress(0);
                    //时长单位为ms，需要/1000
                    long seconds = totalTimeLong / 1000;
                    String totalTime = DateUtils.formatElapsedTime(seconds);
                    homeFragment.totalTimeText.setText(totalTime);
                    homeFragment.songTitleText.setText(currentPlayingMedia.getDescription().getTitle());
                }
                homeFragment.songPlayImage.setImageResource(R.mipmap.pic_playerbar_playing);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. The service is started and connected first, then location is set up, and
     * the playlist adapter is created before the views. Next come the popups and the pager, which
     * creates homeFragment. onClick(homeTab) runs only after all of these exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        normalColor = getResources().getColor(R.color.select_text_normal);
        selectedColor = getResources().getColor(R.color.select_text_selected);
        //启动音频播放服务
        startService(new Intent(this, MusicBrowserService.class));
        //初始化媒体浏览器
        initMediaBrowser();
        //媒体浏览器连接上播放器
        mediaBrowser.connect();
        //初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
        //设置定位回调监听
        locationClient.setLocationListener(this);
        locationOption = new AMapLocationClientOption();
        //设置定位间隔,单位毫秒
        locationOption.setInterval(10 * 1000);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //请求定位的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (EasyPermissions.hasPermissions(MainActivity.this, "android.permission.ACCESS_FINE_LOCATION")) {
                locationClient.startLocation();
            } else {
                EasyPermissions.requestPermissions(MainActivity.this, "GPS定位权限", locationRequestCode,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION"});
            }
        } else {
            //启动定位
            locationClient.startLocation();
        }
        playListAdapter = new PlayListAdapter(R.layout.item_song, new ArrayList<PlayListItem>(), this);
        playListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                PlayListItem item = (PlayListItem) adapter.getData().get(position);
                // Tapping the play button of the playing row toggles play and pause; on any other
                // row it jumps the service to that row's queue id.
                if (view.getId() == R.id.ll_item_play_pause) {
                    // Matches either the same Long object or an equal value.
                    if (item.getPlayListId() == playingListId || playingListId.equals(item.getPlayListId())) {
                        onResult("PLAY_OR_PAUSE");
                    } else {
                        mediaController.getTransportControls().skipToQueueItem(Long.valueOf(item.getQueueId()));
                    }
                }
            }
        });
        // Popup views must exist before onClick compares view ids with them, and homeFragment must
        // exist before onClick(homeTab) and the receivers below use it.
        bindMainViews();
        initSelectPopup();
        initNearbyPopup();
        initViewPager();
        initSearchEdit();
        //切换到主界面
        onClick(homeTab);
        //注册清除播放列表的广播
        registerClearMusicReceiver();
        //注册地图视图切换的广播
        registerMapViewReceiver();
        //注册（单音乐播放）广播
        registerMusicSingleReceiver();
        //当收到更新我的好友列表的广播时
        BroadcastManager.getInstance(context)
                .register("SELF_GUIDE_UPDATE_MY_FRIEND_LIST",
                        new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // Reloads friends through request 101 when another screen asks,
                                // but only for a logged-in user.
                                loadFriendsIfLoggedIn();
                            }
                        });
        BroadcastManager.getInstance(context)
                .register("SELF_GUIDE_UPDATE_USER_FRIENDS_LOCATION",
                        new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                try {
                                    // Forces the upload path with the last known location and the
                                    // home city label. A missing location or fragment ends in the
                                    // catch, and canUploadLocation can still skip the upload.
                                    uploadCurrentPosition(ZHYApplication.currentLocation.latitude,
                                            ZHYApplication.currentLocation.longitude, homeFragment.cityText.getText().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
        // Initial friend list load; onSuccess for 101 stores it and broadcasts
        // SELF_GUIDE_UPDATE_MESSAGE_FRIENDS.
        loadFriendsIfLoggedIn();
    }

    /**
     * 如果已登录用户则获取好友列表
     */
    private void loadFriendsIfLoggedIn() {
        if (ZHYApplication.getCurrentUser() != null) {
            startRequestById(101);
        }
    }

    /**
     * 接收添加到播放列表中的单个播放项
     */
    private void registerMusicSingleReceiver() {
        BroadcastManager.getInstance(context)
                .register("SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE",
                        new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (intent != null) {
                                    try {
                                        String item = intent.getStringExtra("String");
                                        startRequestByKey(item, 1006);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
    }

    /**
     * 接收切换地图视图的广播
     */
    private void registerMapViewReceiver() {
        BroadcastManager.getInstance(context)
                .register("SELF_GUIDE_UPDATE_HOME_MAP_VIEW",
                        new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                try {
                                    HomeMapView mapView = JsonUtils.fromJson(intent.getStringExtra("String"), HomeMapView.class);
                                    if (mapView != null) {
                                        startPlay(mapView.getType(), mapView.getCityId(),
                                                mapView.getLat(), mapView.getLng(),
                                                mapView.getCityName(), mapView.getGuidePackageId());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * 菜单【清除播放列表】广播
     */
    private void registerClearMusicReceiver() {
        BroadcastManager.getInstance(context)
                .register("SELF_GUIDE_UPDATE_CLEAR_MUSIC_LIST",
                        new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                try {
                                    if (mediaController != null) {
                                        mediaController.getTransportControls().stop();
                                        List<MediaSessionCompat.QueueItem> items = mediaController.getQueue();
                                        if (items != null && items.size() > 0) {
                                            for (int position = 0; position < items.size(); position++) {
                                                MediaDescriptionCompat description
                                                        = items.get(position).getDescription();
                                                mediaController.removeQueueItem(description);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * 初始化搜索框
     */
    private void initSearchEdit() {
        searchEdit.setFocusable(false);
        searchEdit.setOnClickListener(this);
    }

    /**
     * 绑定首页视图
     */
    private void bindMainViews() {
        bottomContainer = (LinearLayout) findViewById(R.id.bottome_container);
        bottomBar = (LinearLayout) findViewById(R.id.main_bottom);
        homeTab = (RelativeLayout) findViewById(R.id.rl_home);
        homeIcon = (ImageView) findViewById(R.id.tab_img_home);
        homeText = (TextView) findViewById(R.id.tab_text_home);
        messageTab = (RelativeLayout) findViewById(R.id.rl_message);
        messageIcon = (ImageView) findViewById(R.id.tab_message_icon);
        messageText = (TextView) findViewById(R.id.tab_text_message);
        quanziTab = (RelativeLayout) findViewById(R.id.rl_quanzi);
        quanziIcon = (ImageView) findViewById(R.id.tab_quanzi_icon);
        quanziText = (TextView) findViewById(R.id.tab_quanzi);
        systemTab = (RelativeLayout) findViewById(R.id.rl_system);
        systemIcon = (ImageView) findViewById(R.id.tab_img_system);
        systemText = (TextView) findViewById(R.id.tab_text_system);
        meTab = (RelativeLayout) findViewById(R.id.rl_me);
        meIcon = (ImageView) findViewById(R.id.tab_img_me);
        meText = (TextView) findViewById(R.id.tab_text_me);
        userAvatar = (CircleImageView) findViewById(R.id.c_img_user);
        userPhotoImage = userAvatar;
        changeCityLayout = (LinearLayout) findViewById(R.id.ll_change_city);
        locationCityText = (TextView) findViewById(R.id.tv_location_city_name);
        cityNameText = locationCityText;
        cityTitleText = locationCityText;
        homeTab.setOnClickListener(this);
        messageTab.setOnClickListener(this);
        quanziTab.setOnClickListener(this);
        systemTab.setOnClickListener(this);
        meTab.setOnClickListener(this);
        // moreLayout and searchEdit are fields of the base class.
        moreLayout.setOnClickListener(this);
        userAvatar.setOnClickListener(this);
        changeCityLayout.setOnClickListener(this);
    }

    /**
     * 选择tab
     */
    private void selectTab(int resId, ImageView imageView, TextView textView) {
        resetTabIcons();
        imageView.setImageResource(resId);
        textView.setTextColor(selectedColor);
    }

    /**
     * 重置所有tab按钮
     */
    private void resetTabIcons() {
        homeIcon.setImageResource(R.mipmap.iconmenubar_guide_nomal);
        homeText.setTextColor(normalColor);
        messageIcon.setImageResource(R.mipmap.iconmenubar_news_nomal);
        messageText.setTextColor(normalColor);
        quanziIcon.setImageResource(R.mipmap.iconmenubar_circle_nomal);
        quanziText.setTextColor(normalColor);
        systemIcon.setImageResource(R.mipmap.iconmenubar_synthesis_nomal);
        systemText.setTextColor(normalColor);
        meIcon.setImageResource(R.mipmap.iconmenubar_mine_nomal);
        meText.setTextColor(normalColor);
    }

    /**
     * Five fixed fragments in tab order. With scrolling turned off, tabs change only through
     * onClick, and an offscreen limit of 5 keeps every page alive. homeFragment's views therefore
     * stay usable while another tab is shown.
     */
    private void initViewPager() {
        viewPager = (CustomViewPager) findViewById(R.id.main_viewpager);
        homeFragment = HomeFragment.newInstance();
        fragments.add(homeFragment);
        fragments.add(MessageFragment.newInstance());
        fragments.add(new QuanZiFragment());
        fragments.add(SystemFragment.newInstance());
        fragments.add(new MineFragment());
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(mAdapter);
        viewPager.setScanScroll(false);
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Mode 0 offers nearby scenics and hides spot search, floors and sharing. Every other mode
     * offers spot search and package sharing. Floor selection appears only when the mode is
     * neither 0 nor 1.
     */
    public void showSelectPopup() {
        if (currentMode == 0) {
            findCityFriendText.setVisibility(View.VISIBLE);
            findAroundTouristText.setVisibility(View.VISIBLE);
            selectFloorText.setVisibility(View.GONE);
            findAroundScenicText.setVisibility(View.VISIBLE);
            findAroundViewSpotText.setVisibility(View.GONE);
            buildFreeScenicText.setVisibility(View.VISIBLE);
            buildGuidePackageText.setVisibility(View.VISIBLE);
            shareGuidePackageText.setVisibility(View.GONE);
        } else {
            findCityFriendText.setVisibility(View.VISIBLE);
            findAroundTouristText.setVisibility(View.VISIBLE);
            if (currentMode == 1) {
                selectFloorText.setVisibility(View.GONE);
            } else {
                selectFloorText.setVisibility(View.VISIBLE);
            }
            findAroundScenicText.setVisibility(View.GONE);
            findAroundViewSpotText.setVisibility(View.VISIBLE);
            buildFreeScenicText.setVisibility(View.VISIBLE);
            buildGuidePackageText.setVisibility(View.VISIBLE);
            shareGuidePackageText.setVisibility(View.VISIBLE);
        }
        if (selectPopup != null) {
            // Dropped below the toolbar, aligned to its end edge.
            PopupWindowCompat.showAsDropDown(selectPopup,
                    getToolbar(), 0, 0, Gravity.END);
        }
    }

    /**
     * Type 0 searches scenics and any other type searches spots. The hint set here is what
     * performSearch later reads to choose the request, so the two strings must stay identical.
     */
    public void showNearbySearch(int type) {
        nearbySearchEdit.setText("");
        nearbyAdapter.setNewData(new ArrayList<NearDataResponse>());
        if (type == 0) {
            nearbySearchEdit.setHint("请输入景区名称");
        } else {
            nearbySearchEdit.setHint("请输入景点名称");
        }
        // The field has just been cleared, so the first search runs with an empty keyword before
        // the user types anything.
        performSearch(nearbySearchEdit.getText().toString());
        if (nearbyPopup != null) {
            // A negative y offset makes the popup open upward. For example, a 150 px bottom
            // container and 328 dp at density 3 (984 px) give an offset of -1134.
            int height = -(bottomContainer.getHeight() + DensityUtils.dipToPx(this, 328.0F));
            PopupWindowCompat.showAsDropDown(nearbyPopup, bottomContainer, 0, height, Gravity.START);
        }
    }

    public void initSelectPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_select, null);
        // Measuring the content here gives it a size before the first show.
        selectPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        selectPopup.getContentView();
        view.measure(measureSpec(selectPopup.getWidth()), measureSpec(selectPopup.getHeight()));
        // Being focusable and touchable outside, with a background set, lets a tap outside the
        // popup close it.
        selectPopup.setOutsideTouchable(true);
        selectPopup.setAnimationStyle(R.style.dialogWindowAnim);
        selectPopup.setFocusable(true);
        selectPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent));
        findCityFriendText = (TextView) view.findViewById(R.id.text_find_city_friend);
        findAroundTouristText = (TextView) view.findViewById(R.id.text_find_around_tourist);
        selectFloorText = (TextView) view.findViewById(R.id.text_select_floor);
        findAroundScenicText = (TextView) view.findViewById(R.id.text_find_around_scenic);
        findAroundViewSpotText = (TextView) view.findViewById(R.id.text_find_around_view_spot);
        buildFreeScenicText = (TextView) view.findViewById(R.id.text_build_free_scenic);
        buildGuidePackageText = (TextView) view.findViewById(R.id.text_build_guide_package);
        shareGuidePackageText = (TextView) view.findViewById(R.id.text_share_package);
        findCityFriendText.setOnClickListener(this);
        findAroundTouristText.setOnClickListener(this);
        selectFloorText.setOnClickListener(this);
        findAroundScenicText.setOnClickListener(this);
        findAroundViewSpotText.setOnClickListener(this);
        buildFreeScenicText.setOnClickListener(this);
        buildGuidePackageText.setOnClickListener(this);
        shareGuidePackageText.setOnClickListener(this);
    }

    /**
     * Holds the search field, result list and close button for nearby search; results arrive
     * through onSuccess for 11, 22 and 135.
     */
    public void initNearbyPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_nearby_spot, null);
        nearbyPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        view.measure(measureSpec(nearbyPopup.getWidth()), measureSpec(nearbyPopup.getHeight()));
        nearbyPopup.setOutsideTouchable(true);
        nearbyPopup.setAnimationStyle(R.style.popup_anim);
        nearbyPopup.setFocusable(true);
        nearbyPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent));
        nearbyRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
        nearbyRecycler.setLayoutManager(new LinearLayoutManager(this));
        nearbySearchEdit = (EditText) view.findViewById(R.id.edit_search);
        nearbyAdapter = new SearchViewPointAdapter(null);
        nearbyRecycler.setAdapter(nearbyAdapter);
        ImageView searchImage = (ImageView) view.findViewById(R.id.img_search);
        LinearLayout close = (LinearLayout) view.findViewById(R.id.ll_close);
        searchImage.setOnClickListener(this);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nearbyPopup != null && nearbyPopup.isShowing()) {
                    nearbyPopup.dismiss();
                }
            }
        });
        // The join button acts on the row's dataType, which onSuccess sets from the request: 0
        // scenic, 1 package attraction, 2 current-floor spot. The locate button only moves the
        // map. The popup closes after either.
        nearbyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    NearDataResponse dataResponse = (NearDataResponse) adapter.getItem(position);
                    if (view.getId() == R.id.btn_join_in) {
                        //选择当前要播放的景点
                        if (dataResponse.getDataType() == 0) {
                            // A scenic is opened in its own screen, not added to the queue.
                            Intent intent = new Intent(context, ScenicSpotActivity.class);
                            intent.putExtra("M_ID", dataResponse.getId());
                            startActivity(intent);
                        } else if (dataResponse.getDataType() == 1) {
                            // Looks for the attraction with the same id among
                            // homeFragment.allAttractions and queues the first match as a manual
                            // play. Play, show-pop and page 0 are set, and the item goes out
                            // through the single-item broadcast.
                            if (homeFragment.allAttractions != null && homeFragment.allAttractions.size() > 0) {
                                for (AttractionsResponse when : homeFragment.allAttractions) {
                                    if (when.getAttractionsId().equals(dataResponse.getId())) {
                                        PlayListItem item = PlayListUtils.createPlayListItem(MainActivity.this, 4, when);
                                        if (item != null) {
                                            item.setAuto(false);
                                            item.setPlay(true);
                                            item.setPage(0);
                                            item.setShowPop(true);
                                            BroadcastManager.getInstance(MainActivity.this).sendString(
                                                    "SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE", JsonUtils.toJson(item));
                                        }
                                        break;
                                    }
                                }
                            }

                        } else if (dataResponse.getDataType() == 2) {
                            // Floor spots are looked up in HomeFragment.currentLegend; a missing
                            // legend or an empty spot list gives a toast instead.
                            if (HomeFragment.currentLegend != null) {
                                List<AttractionsResponse> attractionsResponses = HomeFragment.currentLegend.getAttractionsResponses();
                                if (attractionsResponses != null && attractionsResponses.size() > 0) {
                                    for (AttractionsResponse when : attractionsResponses) {
                                        if (when.getAttractionsId().equals(dataResponse.getId())) {
                                            PlayListItem item = PlayListUtils.createPlayListItem(MainActivity.this, 4, when);
                                            if (item != null) {
                                                item.setAuto(false);
                                                item.setPlay(true);
                                                item.setPage(0);
                                                item.setShowPop(true);
                                                BroadcastManager.getInstance(MainActivity.this).sendString(
                                                        "SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE", JsonUtils.toJson(item));
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    ToastUtils.showMessage(MainActivity.this, "没有可播放的子景点");
                                }

                            } else {
                                ToastUtils.showMessage(MainActivity.this, "没有选中的楼层数据");
                            }
                        }
                    } else if (view.getId() == R.id.btn_gps_position) {
                        //地图定位到当前点
                        homeFragment.animateMapTo(CameraUpdateFactory.newLatLng(new LatLng(
                                Double.parseDouble("" + dataResponse.getLat()),
                                Double.parseDouble("" + dataResponse.getLng()))));
                    }
                    //关闭浮窗
                    if (nearbyPopup != null && nearbyPopup.isShowing()) {
                        nearbyPopup.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * WRAP_CONTENT becomes an UNSPECIFIED spec; any other value, MATCH_PARENT included, becomes an
     * EXACTLY spec built from its size bits.
     */
    private static int measureSpec(int length) {
        int spec;
        if (length == ViewGroup.LayoutParams.WRAP_CONTENT) {
            int measureSpec = View.MeasureSpec.UNSPECIFIED;
            spec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(length), measureSpec);
        } else {
            spec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(length), View.MeasureSpec.EXACTLY);
        }
        return spec;
    }

    /**
     * Tears down what onCreate set up: the media connection, the progress loop, location updates
     * and four of the broadcast registrations.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaBrowser.disconnect();
        progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        locationClient.stopLocation();
        locationClient.onDestroy();
        BroadcastManager.getInstance(context).unregister("SELF_GUIDE_UPDATE_CLEAR_MUSIC_LIST");
        BroadcastManager.getInstance(context).unregister("SELF_GUIDE_UPDATE_HOME_MAP_VIEW");
        BroadcastManager.getInstance(context).unregister("SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE");
        BroadcastManager.getInstance(context).unregister("SELF_GUIDE_UPDATE_USER_FRIENDS_LOCATION");
    }

    /**
     * 初始化媒体浏览器
     */
    private void initMediaBrowser() {
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicBrowserService.class),
                connectionCallback, getIntent().getExtras());
    }

    /**
     * Tabs other than home change nothing unless GuideHelper.isLoggedIn returns true. Each popup
     * entry closes the select popup before it acts.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == homeTab.getId()) {
            selectTab(R.mipmap.iconmenubar_guide_select, homeIcon, homeText);
            viewPager.setCurrentItem(0, false);
            currentFragment = fragments.get(0);
            updateTitleBar(0);
        } else if (v.getId() == messageTab.getId()) {
            if (GuideHelper.isLoggedIn(MainActivity.this)) {
                selectTab(R.mipmap.iconmenubar_news_select, messageIcon, messageText);
                viewPager.setCurrentItem(1, false);
                currentFragment = fragments.get(1);
                updateTitleBar(1);
            }
        } else if (v.getId() == quanziTab.getId()) {
            if (GuideHelper.isLoggedIn(MainActivity.this)) {
                selectTab(R.mipmap.iconmenubar_circle_select, quanziIcon, quanziText);
                viewPager.setCurrentItem(2, false);
                currentFragment = fragments.get(2);
                updateTitleBar(2);
            }
        } else if (v.getId() == systemTab.getId()) {
            if (GuideHelper.isLoggedIn(MainActivity.this)) {
                selectTab(R.mipmap.iconmenubar_synthesis_select, systemIcon, systemText);
                viewPager.setCurrentItem(3, false);
                currentFragment = fragments.get(3);
                updateTitleBar(3);
            }
        } else if (v.getId() == meTab.getId()) {
            if (GuideHelper.isLoggedIn(MainActivity.this)) {
                selectTab(R.mipmap.iconmenubar_mine_select, meIcon, meText);
                viewPager.setCurrentItem(4, false);
                currentFragment = fragments.get(4);
                updateTitleBar(4);
            }
        } else if (v.getId() == moreLayout.getId()) {
            showSelectPopup();
        } else if (v.getId() == findCityFriendText.getId()) {
            dismissSelectPopup();
            if (GuideHelper.isLoggedIn(context)) {
                Intent intent = new Intent(context, SearchCompanionActivity.class);
                intent.putExtra("M_TITLE", findCityFriendText.getText().toString());
                intent.putExtra("PAGE_TYPE", 5);
                intent.putExtra("COLLEAGUE_TOUR_NAME", HomeFragment.cityName);
                startActivity(intent);
            }
        } else if (v.getId() == findAroundTouristText.getId()) {
            dismissSelectPopup();
            if (GuideHelper.isLoggedIn(context)) {
                Intent intent = new Intent(context, SearchCompanionActivity.class);
                intent.putExtra("M_TITLE", findAroundTouristText.getText().toString());
                intent.putExtra("PAGE_TYPE", 6);
                startActivity(intent);
            }
        } else if (v.getId() == selectFloorText.getId()) {
            dismissSelectPopup();
            showFloorSelector();
        } else if (v.getId() == findAroundScenicText.getId()) {
            dismissSelectPopup();
            showNearbySearch(0);
        } else if (v.getId() == findAroundViewSpotText.getId()) {
            dismissSelectPopup();
            showNearbySearch(1);
        } else if (v.getId() == buildFreeScenicText.getId()) {
            dismissSelectPopup();
            if (GuideHelper.isLoggedIn(MainActivity.this, "未登录用户不能创建自由景点，是否前往登录?")) {
                Intent intent = new Intent(MainActivity.this, FreeViewSpotOneActivity.class);
                intent.putExtra("cityId", homeFragment.cityId);
                startActivity(intent);
            }
        } else if (v.getId() == buildGuidePackageText.getId()) {
            dismissSelectPopup();
            if (GuideHelper.isLoggedIn(MainActivity.this, "未登录用户不能创建导游包，是否前往登录?")) {
                Intent intent = new Intent(MainActivity.this, BuildTravelPackageActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == shareGuidePackageText.getId()) {
            try {
                dismissSelectPopup();
                GuidePackgeResponse packgeResponse = null;
                // The tag is the package set by onSuccess for 24 or 25. startPlay clears it to
                // null while a package loads, and in that window the toast "参数错误" is shown
                // instead.
                Object target = homeFragment.guideBagText.getTag();
                if (target != null && target instanceof GuidePackgeResponse) {
                    packgeResponse = (GuidePackgeResponse) target;
                }
                if (packgeResponse == null) {
                    ToastUtils.showMessage(MainActivity.this, "参数错误");
                } else {
                    if (GuideHelper.isLoggedIn(context, "需要登录才能分享哦，是否前往登录？")) {
                        Intent intent = new Intent(context, ShareActivity.class);
                        intent.putExtra("M_ID", packgeResponse.getGuidePackageId());
                        intent.putExtra("M_TYPE", 2);
                        intent.putExtra("M_SHARE_TITLE", "导游包分享-" + packgeResponse.getName());
                        startActivity(intent);
                    }
                }
            } catch (Exception e){
                ToastUtils.showMessage(MainActivity.this, "分享导游包出错");
            }
        } else if (v.getId() == R.id.c_img_user) {
            if(GuideHelper.isLoggedIn(MainActivity.this)){
            }

        } else if(v.getId() == searchEdit.getId()){
            Intent intent = new Intent(context, TravelSearchActivity.class);
            startActivityForResult(intent, 202);
        } else if(v.getId() == R.id.img_search){
            performSearch(nearbySearchEdit.getText().toString());
        } else if(v.getId() == R.id.ll_change_city){
            Intent intent = new Intent(context, CityActivity.class);
            intent.putExtra("cityName", HomeFragment.cityName);
            intent.putExtra("cityId", homeFragment.cityId);
            startActivityForResult(intent, 222);
        }
    }

    /**
     * Floor bounds come from the loaded package in mode 1 and from homeFragment's highest and
     * lowest floors in mode 2; in any other mode nothing opens. The picked floor comes back as
     * result 203.
     */
    public void showFloorSelector() {
        //根据类型显示最大最小楼层
        int maxFloor = 0;
        int minFloor = 0;
        if (currentMode == 1) {
            maxFloor = homeFragment.packageMaxFloor;
            minFloor = homeFragment.packageMinFloor;
        } else if (currentMode == 2) {
            maxFloor = homeFragment.highestFloor;
            minFloor = homeFragment.lowestFloor;
        } else {
            return;
        }
        Intent intent = new Intent(context, SelectFloorActivity.class);
        intent.putExtra("maxFloor", maxFloor);
        intent.putExtra("minFloor", minFloor);
        startActivityForResult(intent, 203);
    }

    private void dismissSelectPopup() {
        if (selectPopup != null) {
            selectPopup.dismiss();
        }
    }

    /**
     * Codes 20 to 25, 50 to 56, 57 and 63 must be kept in step with getDataClass, getUrl and
     * getLayoutManager. Any code not listed gets layout id 0.
     */
    @Override
    public BaseQuickAdapter createAdapter(int requestCode) {
        int layoutId = 0;
        if (requestCode == 20 || requestCode == 21) {
            layoutId = R.layout.item_message_system_lvyou;
        } else if (requestCode == 22
                || requestCode == 23
                || requestCode == 24
                || requestCode == 25) {
            layoutId = R.layout.item_message_normal;
        } else if (requestCode == 50
                || requestCode == 51
                || requestCode == 52
                || requestCode == 53
                || requestCode == 54
                || requestCode == 55
                || requestCode == 56) {
            layoutId = R.layout.item_all_scenic;
        } else if (requestCode == 57) {
            layoutId = R.layout.item_ranking_list;
        } else if (requestCode == 63) {
            layoutId = R.layout.item_all_city;
        }
        return new NormalAdapter(this, requestCode, layoutId);
    }

    /**
     * Stores the adapter and row for the later 116, 117 and 127 results. The PostResponse cast
     * comes first, so an item of another type ends in the catch. Only lists 20 and 21 act.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int requestCode) {
        try {
            lastAdapter = adapter;
            lastPosition = position;
            final PostResponse response = (PostResponse) adapter.getItem(position);
            if (requestCode == 20 || requestCode == 21) {
                if (view.getId() == R.id.ll_details || view.getId() == R.id.ll_comment) {
                    Intent intent = new Intent(context, CirclePostDetailsActivity.class);
                    intent.putExtra("M_ID", response.getPostId());
                    if (view.getId() == R.id.ll_comment) {
                        intent.putExtra("isComment", true);
                    }
                    startActivityForResult(intent, 226);
                } else if (view.getId() == R.id.ll_praise) {
                    GuideHelper.handlePraise(MainActivity.this,
                            response.getHavePraise(), 2,
                            response.getPostId());
                } else if (view.getId() == R.id.tv_delete) {
                    // After the user confirms, a loading dialog shows while request 127 deletes
                    // the post; onSuccess removes the row at lastPosition.
                    showBottomDialog(new ConfirmDialog.OnConfirmResultListener() {
                        @Override
                        public void onResult(Dialog dialog, boolean confirmed) {
                            if (confirmed) {
                                LoadingDialog.showLoading(context);
                                startRequestByKey("" + response.getPostId(), 127);
                            }
                        }
                    }).setCancelVisible(true)
                            .setContent("确认删除这条消息吗？")
                            .show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class getDataClass(int requestCode) {
        Class classType = null;
        if (requestCode == 20 || requestCode == 21) {
            classType = PostResponse.class;
        } else if (requestCode == 22
                || requestCode == 23
                || requestCode == 24
                || requestCode == 25) {
            classType = CircleMessageList.class;
        } else if (requestCode == 50
                || requestCode == 51
                || requestCode == 52
                || requestCode == 53
                || requestCode == 54
                || requestCode == 55
                || requestCode == 56) {
            classType = ScenicColligate.class;
        } else if (requestCode == 57) {
            classType = UserIncomeRankingList.class;
        } else if (requestCode == 63) {
            classType = CityColligate.class;
        }
        return classType;
    }

    /**
     * Every list here allows loading more pages.
     */
    @Override
    public boolean isLoadMoreEnabled(int requestCode) {
        return true;
    }


    /**
     * Message lists 22 to 25 open the circle's dynamic list, titled by code, with 22 falling to
     * the default title. Post lists open the post, city list 63 opens the city and scenic lists 50
     * to 56 open the scenic.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int requestCode) {
        try {
            if (requestCode == 22
                    || requestCode == 23
                    || requestCode == 24
                    || requestCode == 25) {
                CircleMessageList response = (CircleMessageList) adapter.getItem(position);
                String title;
                if (requestCode == 23) {
                    title = "城市消息";
                } else if (requestCode == 24) {
                    title = "景区消息";
                } else if (requestCode == 25) {
                    title = "导游包消息";
                } else {
                    title = "驴友动态列表";
                }
                openDynamicList(response.getCircleId(), title);
            } else if (requestCode == 20 || requestCode == 21) {
                PostResponse response = (PostResponse) adapter.getItem(position);
                Intent intent = new Intent(context, CirclePostDetailsActivity.class);
                intent.putExtra("M_ID", response.getPostId());
                startActivity(intent);
            } else if (requestCode == 63) {
                CityColligate response = (CityColligate) adapter.getItem(position);
                Intent intent = new Intent(context, CityDetailsActivity.class);
                intent.putExtra("M_ID", response.getCityId());
                startActivity(intent);
            } else if (requestCode == 50
                    || requestCode == 51
                    || requestCode == 52
                    || requestCode == 53
                    || requestCode == 54
                    || requestCode == 55
                    || requestCode == 56) {
                ScenicColligate response = (ScenicColligate) adapter.getItem(position);
                Intent intent = new Intent(context, ScenicSpotActivity.class);
                intent.putExtra("M_ID", response.getScenicId());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDynamicList(Long id, String title) {
        Intent intent = new Intent(context, DynamicListActivity.class);
        intent.putExtra("M_ID", id);
        intent.putExtra("M_TITLE", title);
        startActivity(intent);
    }

    /**
     * Only the ranking list 57 gets a header; the view is kept so that transform can fill in the
     * top three later.
     */
    @Override
    public View getHeaderView(int requestCode) {
        View view = null;
        if (requestCode == 57) {
            rankingHeaderView = LayoutInflater.from(context).inflate(R.layout.head_ranking_list, null);
            view = rankingHeaderView;
        }
        return view;
    }

    private void showRankingTop3(List<UserIncomeRankingList> rankingList) {
        try {
            if (rankingHeaderView == null || rankingList == null || rankingList.size() == 0) {
                return;
            }
            int total = rankingList.size();
            // Always fills three slots. Missing ones get a placeholder named "暂无" with a null user
            // id, which shows "¥ 0". For example, a list of two fills first and second, and the
            // third slot shows the placeholder.
            for (int index = 0; index < 3; index++) {
                UserIncomeRankingList ranking = new UserIncomeRankingList();
                ranking.setNickName("暂无");
                if (index < total) {
                    ranking = rankingList.get(index);
                }
                CircleImageView firstImg = (CircleImageView) rankingHeaderView.findViewById(R.id.c_img_user_first);
                CircleImageView secondImg = (CircleImageView) rankingHeaderView.findViewById(R.id.c_img_user_second);
                CircleImageView thirdImg = (CircleImageView) rankingHeaderView.findViewById(R.id.c_img_user_third);
                TextView firstNameText = (TextView) rankingHeaderView.findViewById(R.id.tv_username_first);
                TextView secondNameText = (TextView) rankingHeaderView.findViewById(R.id.tv_username_second);
                TextView thirdNameText = (TextView) rankingHeaderView.findViewById(R.id.tv_username_third);
                TextView firstMoneyText = (TextView) rankingHeaderView.findViewById(R.id.tv_money_first);
                TextView secondMoneyText = (TextView) rankingHeaderView.findViewById(R.id.tv_money_second);
                TextView thirdMoneyText = (TextView) rankingHeaderView.findViewById(R.id.tv_money_third);
                //第一名
                if (index == 0) {
                    GuideHelper.loadImage(ranking.getPhoto(), firstImg, true);
                    firstNameText.setText(ranking.getNickName());
                    firstMoneyText.setText(ranking.getUserId() != null ? getString(R.string.money_unit, "" + ranking.getIncome()) : "¥ 0");
                } else if (index == 1) {
                    //第二名
                    GuideHelper.loadImage(ranking.getPhoto(), secondImg, true);
                    secondNameText.setText(ranking.getNickName());
                    secondMoneyText.setText(ranking.getUserId() != null ? getString(R.string.money_unit, "" + ranking.getIncome()) : "¥ 0");
                } else {
                    GuideHelper.loadImage(ranking.getPhoto(), thirdImg, true);
                    thirdNameText.setText(ranking.getNickName());
                    thirdMoneyText.setText(ranking.getUserId() != null ? getString(R.string.money_unit, "" + ranking.getIncome()) : "¥ 0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getEmptyView(int requestCode) {
        return FormatUtils.createEmptyView(context);
    }

    /**
     * Lists 20 to 25 get their own empty-state text; all other codes keep the base class text.
     */
    @Override
    public void onDataLoaded(View view, int requestCode) {
        TextView textView = (TextView) view.findViewById(R.id.tv_no_data);
        if (requestCode == 20 || requestCode == 21) {
            textView.setText("该圈子还没有发布帖子，快去发布吧");
        } else if (requestCode == 22
                || requestCode == 23
                || requestCode == 24
                || requestCode == 25) {
            textView.setText("暂无消息动态");
        } else {
            super.onDataLoaded(view, requestCode);
        }
    }

    /**
     * 控制播放进度条走动
     */
    private void handleProgressTick() {
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && !homeFragment.progressBar.isPressed()) {
            long currentPosition = playbackState.getPosition();
            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                // The position is extrapolated from the last service report. For example, 10000 ms
                // reported 400 ms ago at speed 1.0 gives 10400.
                long timeDiff = SystemClock.elapsedRealtime()
                        - playbackState.getLastPositionUpdateTime();
                currentPosition = (long) (currentPosition
                        + (int) timeDiff * playbackState.getPlaybackSpeed());
            }
            // For example, 125000 ms shows as "02:05".
            DecimalFormat decimalFormat = new DecimalFormat("00");
            homeFragment.progressBar.setProgress((int) currentPosition);
            homeFragment.playedTimeText.setText(decimalFormat.format(currentPosition / 1000 / 60) + ":" +
                    decimalFormat.format((currentPosition / 1000) % 60));
            try {
                checkAutoPlayPurchase(currentPosition);
            } catch (Exception e) {
                ToastUtils.showError(context, e);
                e.printStackTrace();
            }
        }
        // Posted whatever the state, every 30 ms, so the loop runs while paused too until
        // REMOVE_MSG_REFRESH or onDestroy removes it.
        progressHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 30);
    }

    /**
     * 检查当前播放的导游包是否已购买
     */
    private void checkAutoPlayPurchase(long currentPosition) {
        //每过一秒执行一次检查
        long temp = System.currentTimeMillis();
        // Wall-clock throttle: the rest of the method runs at most once per second, although ticks
        // arrive every 30 ms.
        if ((temp - lastProgressTime) < 1000) {
            return;
        }
        lastProgressTime = temp;
        if (currentMetadata != null) {
            final PlayListItem item;
            String mediaId = currentMetadata.getDescription().getMediaId();
            // The playing item is taken from the adapter only when the service's current media id
            // equals the adapter's playing id.
            if (!TextUtils.isEmpty(mediaId)
                    && mediaId.equals("" + playListAdapter.getPlayingListId())) {
                item = playListAdapter.getPlayingItem();
            } else {
                item = null;
            }
            if (item == null || item.getGuidePackageId() == null
                    || item.getGuidePackageId().longValue() == 0L) {
                return;
            }
            final Long guidePackageId = item.getGuidePackageId();
            WhetherToPlay whetherToPlay = PlayStateCache.getPlayState(item.getGuidePackageId());
            // No cache entry, or an entry that allows playing, means nothing is limited.
            if (whetherToPlay == null || whetherToPlay.isPlay()) {
                return;
            }
            // limitTime is in seconds. For example, a limit of 60 trips once the position passes
            // 60000 ms.
            if (currentPosition > whetherToPlay.getLimitTime() * 1000L) {
                showBottomDialog(new ConfirmDialog.OnConfirmResultListener() {
                    @Override
                    public void onResult(Dialog dialog, boolean confirmed) {
                        if (confirmed) {
                            if (GuideHelper.isLoggedIn(context)) {
                                ArrayList<Long> guidePackageIds = new ArrayList<Long>();
                                guidePackageIds.add(guidePackageId);
                                Intent intent = new Intent(context, ShoppingCartActivity.class);
                                intent.putExtra("M_TYPE", 2);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("M_GUIDE_PACKAGES", guidePackageIds);
                                intent.putExtras(bundle);
                                // The cart is opened with type 2 and a one-element list of package
                                // ids.
                                startActivityForResult(intent, 219);
                            }
                        }
                    }
                }).setCancelVisible(true)
                        .setContent("您还未购买导游包，是否立即购买？")
                        .setSubmitText("立即购买")
                        .show();
                // Removes the playing entry from the queue; it runs on every check past the limit,
                // once per second.
                mediaController.removeQueueItem(currentMetadata.getDescription());
            }
        }
    }

    /**
     * Commands from the player bar and the playlist. PLAY_OR_PAUSE toggles from the controller's
     * current state and only shows a toast when stopped.
     */
    @Override
    public void onResult(String command) {
        if (command.equals("PLAY_OR_PAUSE")) {
            PlaybackStateCompat pbs = MediaControllerCompat.getMediaController(this).getPlaybackState();
            if (pbs.getState() == PlaybackStateCompat.STATE_PLAYING) {
                mediaController.getTransportControls().pause();
            } else if (pbs.getState() == PlaybackStateCompat.STATE_PAUSED) {
                mediaController.getTransportControls().play();
            } else if (pbs.getState() == PlaybackStateCompat.STATE_STOPPED) {
                ToastUtils.showMessage(context, "暂无播放景点");
            }
        } else if (command.equals("NEXT")) {
            mediaController.getTransportControls().skipToNext();
        } else if (command.equals("PREVIOUS")) {
            mediaController.getTransportControls().skipToPrevious();
        } else if (command.equals("REMOVE_MSG_REFRESH")) {
            // Stops the tick loop; the next STATE_PLAYING starts it again.
            progressHandler.removeMessages(MSG_UPDATE_PROGRESS);
        } else if (command.equals("SEEK_PROGRESS")) {
            // The bar's value is already in milliseconds, so it is passed to seekTo unchanged.
            MediaControllerCompat.getMediaController(this).getTransportControls()
                    .seekTo(homeFragment.progressBar.getProgress());
        }
    }

    /**
     * Decides whether to reload the ranges. It returns true once more than checkInterval has
     * passed, and then stamps the time. Within the interval it returns true only while no ranges
     * are loaded, and does not stamp. The first call always returns true because lastCheckTime
     * starts at 0.
     */
    private boolean shouldCheckLocation() {
        long currentCheckTime = System.currentTimeMillis();
        boolean shouldCheck = false;
        if (currentCheckTime - lastCheckTime > checkInterval) {
            lastCheckTime = currentCheckTime;
            shouldCheck = true;
        } else if (triggeringRange == null) {
            shouldCheck = true;
        }
        return shouldCheck;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        try {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                String cityName = aMapLocation.getCity();
                if (!TextUtils.isEmpty(cityName)) {
                    // Drops the "市" suffix so the name matches the home city label, for example
                    // "南京市" becomes "南京".
                    cityName = cityName.replace("市", "");
                }
                // The label and the weather broadcast change only when the city differs from the
                // stored one.
                if (!HomeFragment.cityName.equals(cityName)) {
                    HomeFragment.cityName = cityName;
                    locationCityText.setText(cityName);
                    BroadcastManager.getInstance(context).sendString(
                            "SELF_GUIDE_UPDATE_CITY_WEATHER", cityName);
                }
                // The shared location read by uploads, the nearby search and triggerAutoPlay.
                ZHYApplication.currentLocation = new LatLng(
                        aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // Only the first good fix moves the map; later fixes leave the camera where the
                // user put it.
                if (firstLocation) {
                    //如果是第一次定位则自动移向位置
                    homeFragment.map.animateCamera(CameraUpdateFactory.newLatLng(ZHYApplication.currentLocation));
                    firstLocation = false;
                }
                //上传当前位置
                uploadCurrentPosition(aMapLocation.getLatitude(), aMapLocation.getLongitude(), cityName);
                // Auto guiding runs only in mode 1 with homeFragment's auto switch on. It either
                // reloads the ranges (request 134, whose success runs triggerAutoPlay) or uses the
                // cached ones directly.
                if (getCurrentMode() == 1
                        && homeFragment.autoSwitch.isChecked()
                        && !autoPlayChecking) {
                    autoPlayChecking = true;
                    if (shouldCheckLocation()) {
                        Log.d("自动导游", "获取自动导游范围配置信息");
                        startRequestById(134);
                    } else {
                        triggerAutoPlay();
                    }
                }
                autoPlayChecking = false;
            } else if (CommonUtils.isNetworkAvailable(this)) {
                //定位失败
                homeFragment.showCity(null, "北京");
            }
        } catch (Exception e) {
            autoPlayChecking = false;
            e.printStackTrace();
        }
    }

    private boolean firstLocation = true;

    private long lastCheckTime = 0;
    /**
     * Five minutes, 300000 ms, between reloads of the trigger ranges.
     */
    private long checkInterval = 5 * 60 * 1000;

    //根据触发范围配置自动播放最近的景点
    private void triggerAutoPlay() {
        try {
            Log.d("自动导游", "triggerPlay");
            LatLng myLocation = ZHYApplication.currentLocation;
            if (triggeringRange != null && myLocation != null) {
                // The package is read from the guide-bag label's tag, which onSuccess for 24 or 25
                // sets.
                GuidePackgeResponse response = (GuidePackgeResponse) homeFragment.guideBagText.getTag();
                List<AttractionsResponse> whenList = response.getAttractions();
                List<AttractionsResponse> resultList = new ArrayList<>();
                List<CustomLatLng> singleList = new ArrayList<>();
                for (int index = 0; whenList != null && index < whenList.size(); index++) {
                    AttractionsResponse attractions = whenList.get(index);
                    String locationInMap = attractions.getArea();
                    // LTrigger rows are keyed by attraction id and store the last auto-play date;
                    // a date of today excludes the attraction from both candidate lists.
                    LTrigger trigger = SugarRecord.findById(LTrigger.class, attractions.getAttractionsId());
                    if (trigger != null && trigger.getTriggerDate() != null
                            && CommonUtils.isToday(trigger.getTriggerDate())) {
                        Log.d("自动导游", "今日已播放" + JsonUtils.toJson(attractions));
                    } else {
                        //计算距离
                        if (attractions.getAttractionsLat() != null && attractions.getAttractionsLng() != null) {
                            attractions.setDistance(Math.abs(AMapUtils.calculateLineDistance(
                                    myLocation,
                                    new LatLng(attractions.getAttractionsLat().doubleValue(),
                                            attractions.getAttractionsLng().doubleValue()))));
                        } else {
                            //没经纬度的点排后
                            attractions.setDistance(Float.MAX_VALUE);
                        }
                        resultList.add(attractions);
                        // The area field holds a JSON list of points. Each one gets the owning
                        // attraction and its own distance, so the nearest point can be mapped
                        // back.
                        if (!TextUtils.isEmpty(locationInMap)) {
                            List<CustomLatLng> locationInList = null;
                            try {
                                locationInList = JsonUtils.fromJsonList(locationInMap, CustomLatLng.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (locationInList != null && locationInList.size() > 0) {
                                for (CustomLatLng latLng : locationInList) {
                                    LatLng location = new LatLng(latLng.getLat(), latLng.getLng());
                                    latLng.setResponse(attractions);
                                    latLng.setDistance(Math.abs(AMapUtils.calculateLineDistance(myLocation, location)));
                                }
                                singleList.addAll(locationInList);
                            }
                        }
                    }
                }
                //计算得到最近的两个点
                AttractionsResponse resultMinAttractions = null;
                CustomLatLng resultMinLatLng = null;
                if (resultList != null && resultList.size() > 0) {
                    Collections.sort(resultList, DistanceComparator.getInstance());
                    resultMinAttractions = resultList.get(0);
                }
                if (singleList != null && singleList.size() > 0) {
                    //按距离排序
                    Collections.sort(singleList, DistanceComparator.getInstance());
                    resultMinLatLng = singleList.get(0);
                }
                // The attraction point range is checked first, then the area range. For example,
                // an attraction point 80 m away against a range of 50 falls through; its nearest
                // area point 20 m away against a range of 30 then plays that point's attraction.
                if (resultMinAttractions != null
                        && resultMinAttractions.getDistance().floatValue() <= triggeringRange.getAttractionRange()) {
                    playTriggeredAttraction(resultMinAttractions);
                } else if (resultMinLatLng != null
                        && resultMinLatLng.getDistance().floatValue() <= triggeringRange.getTriggeringRange()) {
                    playTriggeredAttraction(resultMinLatLng.getResponse());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        autoPlayChecking = false;
    }

    /**
     * Queues one attraction as an automatic play, at most once per attraction per day.
     */
    private void playTriggeredAttraction(AttractionsResponse attractions) {
        try {
            Log.d("自动导游", "触发播放" + JsonUtils.toJson(attractions));
            PlayListItem item = PlayListUtils.createPlayListItem(context, 4, attractions);
            MediaMetadataCompat metadata = mediaController.getMetadata();
            if (metadata != null) {
                PlayListItem currentItem = null;
                String mediaId = metadata.getDescription().getMediaId();
                if (!TextUtils.isEmpty(mediaId)
                        && mediaId.equals("" + playListAdapter.getPlayingListId())) {
                    currentItem = playListAdapter.getPlayingItem();
                }
                // Nothing happens when the attraction is already the playing item.
                if (currentItem != null && !TextUtils.isEmpty(currentItem.getMediaId())) {
                    if (item != null && currentItem.getMediaId().equals(item.getMediaId())) {
                        return;
                    }
                }
            }
            if (item != null) {
                LTrigger trigger = SugarRecord.findById(LTrigger.class, item.getAttractionsId());
                // Plays when no LTrigger row exists or its date is not today. A row with a null
                // date blocks it. The date is saved before the broadcast goes out.
                if (trigger == null || (trigger.getTriggerDate() != null && !CommonUtils.isToday(trigger.getTriggerDate()))) {
                    if (trigger == null) {
                        trigger = new LTrigger();
                    }
                    trigger.setId(item.getAttractionsId());
                    trigger.setTriggerDate(new Date());
                    SugarRecord.save(trigger);
                    // Auto items are added without clearing the queue or jumping to them. With
                    // isPlay false, the add event starts one only when it is the sole entry.
                    item.setAuto(true);
                    item.setShowPop(false);
                    item.setPage(0);
                    item.setPlay(false);
                    BroadcastManager.getInstance(context).sendString("SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE",
                            JsonUtils.toJson(item));
                }
            }
        } catch (Exception e) {
            Log.d("自动导游", "触发播放异常");
            e.printStackTrace();
        }
    }

    /**
     * Five minutes, 300000 ms, between position uploads.
     */
    private long lastUploadTime = 0;
    private long uploadInterval = 5 * 60 * 1000;

    /**
     * Returns true at most once per interval, and only when GuideHelper.isDownloadAllowed() holds;
     * the time is stamped only on true.
     */
    private boolean canUploadLocation() {
        if (GuideHelper.isDownloadAllowed()) {
            long currentUploadTime = System.currentTimeMillis();
            if ((currentUploadTime - lastUploadTime) > uploadInterval) {
                lastUploadTime = currentUploadTime;
                return true;
            }
        }
        return false;
    }

    /**
     * 到间隔时间才上传当前位置
     */
    private void uploadCurrentPosition(double lat, double lng, String cityName) {
        try {
            if (CommonUtils.isNetworkAvailable(this)) {
                if (canUploadLocation()) {
                    // The query string is appended to the URL of request 102 in parseResponse,
                    // which also sends it as the body; request 131 then fetches friends' locations
                    // for the map.
                    startRequestByKey("?lat=" + lat + "&lng=" + lng + "&cityName="
                                    + cityName,
                            102);
                    //获取好友当前位置
                    startRequestById(131);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == locationRequestCode) {
            //启动定位
            locationClient.startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == locationRequestCode) {
            ToastUtils.showMessage(MainActivity.this, "授权被拒绝无法开启定位");
            // Without location, the home map falls back to "北京".
            homeFragment.showCity(null, "北京");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Search (202) switches to home and loads the chosen place through startPlay, with 0 used
        // for any missing numbers.
        if (requestCode == 202 && resultCode == 202) {
            if(data != null){
                onClick(homeTab);
                startPlay(data.getIntExtra("type", 0), Long.valueOf(data.getLongExtra("cityId", 0L)),
                        data.getDoubleExtra("lat", 0.0), data.getDoubleExtra("lng", 0.0),
                        data.getStringExtra("cityName"), Long.valueOf(data.getLongExtra("guidePackageId", 0L)));
            }
        } else if(requestCode == 203 && resultCode == 203){
            // Floor (203) redraws the markers for the picked floor in the current mode, defaulting
            // to floor 1.
            if(data != null){
                int currentFloor = data.getIntExtra("FLOOR", 1);
                homeFragment.showFloorMarkers(currentFloor, currentMode);
            }
        } else if(requestCode == 222 && resultCode == 204){
            // City pick (222 with result 204) updates only the label and the weather broadcast;
            // the coordinates and id read here are not used.
            long cityId = data.getLongExtra("cityIdResult", 0L);
            String cityName = data.getStringExtra("cityNameResult");
            double tmpLat = data.getDoubleExtra("lat", 0.0);
            double tmpLng = data.getDoubleExtra("lng", 0.0);
            locationCityText.setText(cityName);
            BroadcastManager.getInstance(context).sendString("SELF_GUIDE_UPDATE_CITY_WEATHER", cityName);
        }
        if (requestCode == 2 && resultCode == RESULT_OK && photoUri != null) {
            // The picture of takePhoto ("拍一拍") goes to the home map's photo recognition, as the
            // pictures of its own camera do.
            homeFragment.onActivityResult(1, resultCode, new Intent().setData(photoUri));
        }

    }

    public void changeCity(int type, Long cityId, double lat, double lng, String cityName, Long guidePackageId) {
        startPlay(type, cityId, lat, lng, cityName, guidePackageId);
    }

    /**
     * Types 1 and 2 switch to city mode and show the named city. Type 3 loads the package by
     * request 24, and success centres on the scenic. Any other type keeps lat and lng as
     * pendingLatLng and loads by request 25, and success zooms there.
     */
    public void startPlay(int type, Long cityId, double lat, double lng, String cityName, Long guidePackageId) {
        try {
            LoadingDialog.showLoading(context);
            if (type == 1 || type == 2) {
                //切换到城市模式
                homeFragment.switchMode(0);
                homeFragment.showCity(null, cityName);
            }
            else if (type == 3) {
                homeFragment.clearMarkers(homeFragment.allAttractions, 3, true);
                homeFragment.scenicText.setText("获取中...");
                // The tags are cleared so that share and search paths cannot use the previous
                // package while the new one loads.
                homeFragment.scenicText.setTag(null);
                homeFragment.guideBagText.setText("获取中...");
                homeFragment.guideBagText.setTag(null);
                startRequestByKey("" + guidePackageId, 24);
            } else {
                pendingLatLng = new LatLng(lat, lng);
                homeFragment.scenicText.setText("获取中...");
                homeFragment.scenicText.setTag(null);
                homeFragment.guideBagText.setText("获取中...");
                homeFragment.guideBagText.setTag(null);
                homeFragment.clearMarkers(homeFragment.allAttractions, 3, true);
                startRequestByKey("" + guidePackageId, 25);
            }
            // Always ends on the home tab, so the map is visible when the result arrives.
            onClick(homeTab);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LatLng pendingLatLng;

    private MediaMetadataCompat currentMetadata;

    /**
     * Position 0 shows search and the menu and hides the city picker. Position 3 shows search and
     * the city picker and hides the menu. Every other position hides the toolbar.
     */
    private void updateTitleBar(int position) {
        try {
            if (position == 0) {
                getToolbar().setVisibility(View.VISIBLE);
                setTitleVisibility(View.GONE);
                setSearchVisibility(View.VISIBLE);
                setMoreLayoutVisibility(View.VISIBLE);
                setMoreImageResource(R.mipmap.icon_menu);
                findViewById(R.id.ll_change_city).setVisibility(View.GONE);
                findViewById(R.id.ll_normal).setVisibility(View.VISIBLE);
            } else if (position == 1) {
                getToolbar().setVisibility(View.GONE);
            } else if (position == 2) {
                getToolbar().setVisibility(View.GONE);
            } else if (position == 3) {
                getToolbar().setVisibility(View.VISIBLE);
                setTitleVisibility(View.GONE);
                setSearchVisibility(View.VISIBLE);
                setMoreLayoutVisibility(View.GONE);
                findViewById(R.id.ll_change_city).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_normal).setVisibility(View.GONE);
            } else {
                getToolbar().setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Steps the home mode back by one. Leaving mode 1 sets both static flags so the next city load
     * comes from the map; leaving mode 2 clears them. Mode 0 ignores the button.
     */
    @Override
    public void onHeadLeftButtonClick(View v) {
        try {
            if (currentMode == 2 && attractions != null) {
                Gson gson = new Gson();
                gson.toJson(attractions);
            }
            if (currentMode > 0) {
                if (currentMode == 1) {
                    isFromPlayList = true;
                    forceCityRefresh = true;
                } else {
                    isFromPlayList = false;
                    forceCityRefresh = false;
                }
                homeFragment.switchMode(currentMode - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int currentMode;

    /**
     * Set together with forceCityRefresh by onHeadLeftButtonClick.
     */
    public static boolean isFromPlayList = false;

    /**
     * Set with isFromPlayList when leaving package mode; HomeFragment reads it to reload the city
     * from the next camera move and clears it.
     */
    public static boolean forceCityRefresh = false;

    /**
     * Stores the mode the home screen reports. Entering mode 0 stops playback, hides the back
     * button and shows the user's avatar, with an empty photo when logged out. Modes 1 and 2 show
     * the back button instead.
     */
    @Override
    public void onSelected(int position) {
        currentMode = position;
        if (position == 0) {
            if (mediaController != null) {
                mediaController.getTransportControls().stop();
            }
            setLeftButtonVisibility(View.GONE);
            userAvatar.setVisibility(View.VISIBLE);
            User user = ZHYApplication.getCurrentUser();
            GuideHelper.loadImage(user == null ? "" : user.getPhoto(), userAvatar, true);
        } else if (position == 1) {
            setLeftButtonVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.GONE);
        } else if (position == 2) {
            setLeftButtonVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * The hint chooses the request: the spot hint gives 11 in mode 1 and 135 in mode 2, and
     * nothing in mode 0; the scenic hint always gives 22.
     */
    private void performSearch(String key){
        if("请输入景点名称".equals(nearbySearchEdit.getHint().toString())){
            if (getCurrentMode() == 1) {
                startRequestByKey(key, 11);
            } else if (getCurrentMode() == 2) {
                //搜索当前楼层的子景点
                startRequestByKey(key, 135);
            }
        } else {
            startRequestByKey(key, 22);
        }
    }

    @Override
    public Object parseResponse(int requestCode, String data) throws Exception {
        // Builds the result of each numbered request from its key string; codes not handled here
        // go to the base class.
        Object object = null;
        if (requestCode == 22 || requestCode == 11) {
            LatLng myLocation = ZHYApplication.currentLocation;
            // The city id comes from the City tag on the home city label and stays 0 without it;
            // spot search uses the package in the guide-bag tag.
            City cityResponse = (City) homeFragment.cityText.getTag();
            Long cityId = 0L;
            if (cityResponse != null) {
                cityId = cityResponse.getCityId().longValue();
            }
            String url = "";
            if (requestCode == 22) {
                url = "api/Scenic/selectNearScenicsByDistance?relationId=" + cityId;
            } else {
                GuidePackgeResponse packgeResponse = (GuidePackgeResponse) homeFragment.guideBagText.getTag();
                url = "api/Attractions/selectNearAttractionsByDistance?relationId="
                        + packgeResponse.getGuidePackageId();
            }
            // Without a location, both coordinates are sent as 0.0; the keyword is URL-encoded as
            // UTF-8.
            url = url + "&myLng=" + (myLocation != null ? myLocation.longitude : 0.0)
                    + "&myLat=" + (myLocation != null ? myLocation.latitude : 0.0)
                    + "&keyWord=" + URLEncoder.encode(data, "UTF-8");
            object = ApiClient.requestList(url, "", NearDataResponse.class);
        } else if(requestCode == 135){
            // Request 135 calls no API: it filters the current floor's spots by name. A match
            // returns code 200; no match returns 400 with a message, which onSuccess shows.
            ResultListJson<NearDataResponse> json = new ResultListJson<>();
            List<NearDataResponse> dataResponses = new ArrayList<>();
            if(HomeFragment.currentLegend != null){
                List<AttractionsResponse> attractionsResponses = HomeFragment.currentLegend.getAttractionsResponses();
                if(attractionsResponses != null && attractionsResponses.size() > 0){
                    for(AttractionsResponse spot : attractionsResponses){
                        if(spot.getName().contains(data)){
                            NearDataResponse near = new NearDataResponse();
                            near.setId(spot.getAttractionsId());
                            near.setDataType(2);
                            near.setDistance(0.0);
                            near.setLat(BigDecimal.ONE);
                            near.setLng(BigDecimal.ONE);
                            near.setName(spot.getName());
                            dataResponses.add(near);
                        }
                    }
                }
            }
            if (dataResponses != null && dataResponses.size() != 0) {
                json.setCode(200);
                json.setData(dataResponses);
            } else {
                json.setCode(400);
                json.setMessage("附近没有子景点数据");
            }
            object = json;
        } else if (requestCode == 24 || requestCode == 25) {
            // Online, the package comes from the API. Offline, it is read from the LocalPackage
            // row whose id is the key, and a missing row gives code 400.
            if (CommonUtils.isNetworkAvailable(this)) {
                object = ApiClient.requestObject("api/GuidePackage/getOneGuidPackage?guidPackageId=" + data,
                        "", GuidePackgeResponse.class);
            } else {
                //无网络时读取本地导游包
                ResultJson<GuidePackgeResponse> json = new ResultJson<>();
                LocalPackage localPackage = SugarRecord.findById(LocalPackage.class, Long.valueOf(Long.parseLong(data)));
                if (localPackage != null) {
                    GuidePackgeResponse response = JsonUtils.fromJson(
                                    localPackage.getGuidePackageJson(), GuidePackgeResponse.class);
                    json.setCode(200);
                    json.setData(response);
                } else {
                    json.setCode(400);
                    json.setMessage("网络不可用");
                }
                object = json;
            }
        } else if (requestCode == 133) {
            object = ApiClient.requestObject("api/GuidePackage/usePackageNum?guidePackageId=" + data,
                    "", Object.class);
        } else if (requestCode == 1006) {
            // The key is a PlayListItem as JSON. An item not yet queued is added, after a manual
            // play first empties the queue and stops. The result is then null, and the add event
            // from the service does the rest.
            PlayListItem item = JsonUtils.fromJson(data, PlayListItem.class);
            object = item;
            //判断播放列表中是否已经包含点
            Long mediaId = item.getPlayListId();
            int mediaType = item.getType();
            List<MediaSessionCompat.QueueItem> items = mediaController.getQueue();
            if (!PlayListUtils.containsPlayListItem(items, mediaId, mediaType)) {
                //非自动播报时先清空播放列表
                if (!item.isAuto()) {
                    for (int index = 0; index < items.size(); index++) {
                        mediaController.removeQueueItem(items.get(index).getDescription());
                    }
                    mediaController.getTransportControls().stop();
                }
                MediaDescriptionCompat description = PlayListUtils.toMediaDescription(item);
                if (description != null) {
                    mediaController.addQueueItem(description);
                }
                object = null;
            } else if (!item.isAuto()) {
                //否则直接播放
                if (playListAdapter.getPlayingListId() == mediaId
                        || mediaId.equals(playListAdapter.getPlayingListId())) {
                    mediaController.getTransportControls().play();
                } else {
                    mediaController.getTransportControls().skipToQueueItem(mediaId);
                }
            }
        } else if (requestCode == 101) {
            object = ApiClient.requestList("api/Friends/getMyFriends", "", MyFriend.class);
        } else if (requestCode == 102) {
            // The key already starts with "?", so it completes the URL.
            object = ApiClient.requestObject("api/user/setUserCurrentPosition" + data, data, Object.class);
        } else if (requestCode == 131) {
            object = ApiClient.requestList("api/Home/getFriendLocation", "", UserResponse.class);
        } else if (requestCode == 134) {
            object = ApiClient.requestObject("api/ParamConfig/getTriggeringRange", "", TriggeringRangeResponse.class);
        } else {
            object = super.parseResponse(requestCode, data);
        }
        return object;
    }

    /**
     * Each branch handles one request code's result and dismisses the loading dialog where the
     * request showed one.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        try {
            if (requestCode == 11
                    || requestCode == 22
                    || requestCode == 135) {
                //周边搜索，获取点位数据
                ResultListJson<NearDataResponse> json = (ResultListJson<NearDataResponse>) result;
                if (json.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    List<NearDataResponse> nearDataResponses = json.getData();
                    // Tags each result with its source (0 from 22, 1 from 11, 2 from 135) for the
                    // join button in initNearbyPopup.
                    for(int index = 0; nearDataResponses != null && index < nearDataResponses.size(); index++){
                        if(requestCode == 22){
                            nearDataResponses.get(index).setDataType(0);
                        } else if(requestCode == 11){
                            nearDataResponses.get(index).setDataType(1);
                        } else {
                            nearDataResponses.get(index).setDataType(2);
                        }
                    }
                    nearbyAdapter.setNewData(nearDataResponses);
                } else {
                    LoadingDialog.dismissLoading(context);
                    nearbyAdapter.setNewData(new ArrayList<NearDataResponse>());
                    ToastUtils.showMessage(context, json.getMessage());
                }
            } else if (requestCode == 24 || requestCode == 25) {
                ResultJson<GuidePackgeResponse> json = (ResultJson<GuidePackgeResponse>) result;
                if (json.getCode() == 200) {
                    final GuidePackgeResponse packgeResponse = json.getData();
                    //保存导游包
                    ZHYApplication.getLastGuideCache().saveLastGuide(packgeResponse.getScenicId(), packgeResponse.getGuidePackageId());
                    //如果是联网状态则提交使用
                    if (CommonUtils.isNetworkAvailable(this)) {
                        startRequestByKey("" + packgeResponse.getGuidePackageId(), 133);
                    }
                    City when = packgeResponse.getCity();
                    //获取景区信息
                    ScenicForGuidPackage scenicForGuidPackage = packgeResponse.getScenic();
                    //添加到播放列表
                    addGuidePackageToPlayList(packgeResponse);
                    homeFragment.scenicText.setText(scenicForGuidPackage.getName());
                    homeFragment.scenicText.setTag(scenicForGuidPackage);
                    homeFragment.guideBagText.setText(packgeResponse.getName());
                    homeFragment.guideBagText.setTag(packgeResponse);
                    // Package floors default to 1 when absent, and the lowest and highest floors
                    // go back to 1.
                    homeFragment.packageMaxFloor = packgeResponse.getMaxFloor() == null ? 1 : packgeResponse.getMaxFloor().intValue();
                    homeFragment.packageMinFloor = packgeResponse.getMinFloor() == null ? 1 : packgeResponse.getMinFloor().intValue();
                    homeFragment.highestFloor = 1;
                    homeFragment.lowestFloor = 1;
                    attractions = packgeResponse.getAttractions();
                    homeFragment.showCity(when, when.getCityName());
                    // The history save runs on its own thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            homeFragment.savePlayHistory(packgeResponse);
                        }
                    }).start();
                    homeFragment.loadScenicRoutes(packgeResponse.getGuidePackageId());
                    List<LatLng> latLngs = new ArrayList<>();
                    // The map fits all attraction points; a package with no attractions keeps the
                    // current view.
                    for (int index = 0; packgeResponse.getAttractions() != null && index < packgeResponse.getAttractions().size(); index++) {
                        Attractions attraction = (Attractions) packgeResponse.getAttractions().get(index);
                        LatLng latLng = new LatLng(Double.parseDouble("" + attraction.getAttractionsLat()),
                                Double.parseDouble("" + attraction.getAttractionsLng()));
                        latLngs.add(latLng);
                    }
                    if (latLngs != null && latLngs.size() > 0) {
                        homeFragment.fitBounds(latLngs);
                    }
                    homeFragment.showMarkers(packgeResponse.getAttractions(), 3, true, false);
                    //切换到导游包模式
                    homeFragment.switchMode(1);
                    // Request 24 centres on the scenic; request 25 zooms to level 16 on the point
                    // stored by startPlay.
                    if (requestCode == 24) {
                        homeFragment.animateMapTo(CameraUpdateFactory.newLatLng(new LatLng(
                                scenicForGuidPackage.getLat().doubleValue(), scenicForGuidPackage.getLng().doubleValue())));
                    } else if (pendingLatLng != null) {
                        //移动到选中点的位置
                        homeFragment.animateMapTo(CameraUpdateFactory.newLatLngZoom(pendingLatLng, 16f));
                    }
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, json.getMessage());
                }
            } else if (requestCode == 1006) {
                // Null means the item was newly added, and the add event handles the popup there;
                // a returned item was already queued.
                if (result != null && result instanceof PlayListItem) {
                    PlayListItem item = (PlayListItem) result;
                    if (item.isShowPop()) {
                        BroadcastManager.getInstance(context).sendSignal(
                                "SELF_GUIDE_UPDATE_POP_WINDOW_HOME");
                    }
                }
            } else if (requestCode == 101) {
                ResultListJson<MyFriend> json = (ResultListJson<MyFriend>) result;
                if (json.getCode() == 200) {
                    ZHYApplication.saveFriendList(json.getData());
                    LoadingDialog.dismissLoading(context);
                    //更新Fragment中的MyFriend列表
                    BroadcastManager.getInstance(this).sendSignal("SELF_GUIDE_UPDATE_MESSAGE_FRIENDS");
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, json.getMessage());
                }
            } else if (requestCode == 102) {
                LoadingDialog.dismissLoading(context);
            } else if (requestCode == 131) {
                ResultListJson<UserResponse> json = (ResultListJson<UserResponse>) result;
                homeFragment.showMarkers(json.getData(), 0, true, false);
            } else if (requestCode == 116 || requestCode == 117) {
                // Counts start from 0 when missing. For example, 4 praises become 5 on 116 with
                // havePraise 1, or 3 on 117 with havePraise 0.
                ResultJson<Object> json = (ResultJson<Object>) result;
                if (json.getCode() == 200) {
                    PostResponse response = (PostResponse) lastAdapter.getItem(lastPosition);
                    int praiseNumber = response.getPraiseNumber() == null ? 0 : response.getPraiseNumber();
                    if (requestCode == 116) {
                        ++praiseNumber;
                        response.setHavePraise(1);
                    } else {
                        --praiseNumber;
                        response.setHavePraise(0);
                    }
                    response.setPraiseNumber(praiseNumber);
                    lastAdapter.setData(lastPosition, response);
                    lastPosition = -1;
                } else {
                    ToastUtils.showMessage(context, json.getMessage());
                }
            } else if (requestCode == 127) {
                ResultJson<Object> json = (ResultJson<Object>) result;
                if (json.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "删除成功");
                    if (lastPosition != -1) {
                        // The row's swipe menu is closed before the row is removed, and only when
                        // lastPosition is still inside the list.
                        if (lastAdapter.getItemCount() > lastPosition) {
                            EasySwipeMenuLayout easySwipeMenuLayout = (EasySwipeMenuLayout) lastAdapter.getViewByPosition(lastPosition, R.id.easy_swipe_layout);
                            easySwipeMenuLayout.resetStatus();
                            lastAdapter.remove(lastPosition);
                            lastAdapter.notifyDataSetChanged();
                            lastPosition = -1;
                        }
                    }
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, json.getMessage());
                }
            } else if (requestCode == 134) {
                // New ranges are stored for later fixes and used at once; a non-200 result just
                // frees the guard.
                ResultJson<TriggeringRangeResponse> json = (ResultJson<TriggeringRangeResponse>) result;
                //加载触发范围成功
                if (json.getCode() == 200) {
                    triggeringRange = json.getData();
                    triggerAutoPlay();
                } else {
                    autoPlayChecking = false;
                }
            }
        } catch (Exception e) {
            ToastUtils.showError(context, e);
            e.printStackTrace();

            // Frees the auto-play guard if handling the ranges threw.
            if (requestCode == 134) {
                autoPlayChecking = false;
            }
        }
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public int getMode() {
        return getCurrentMode();
    }

    /**
     * Another way to queue a package; see addGuidePackageToPlayList.
     */
    public void setGuidePackage(GuidePackgeResponse packgeResponse) {
        addGuidePackageToPlayList(packgeResponse);
    }

    /**
     * "拍一拍" of the home map: the camera's picture comes back to onActivityResult (request 2).
     */
    public void takePhoto() {
        openCamera();
    }

    /**
     * 导游包判断，并添加到播放列表
     */
    public void addGuidePackageToPlayList(GuidePackgeResponse packgeResponse) {
        try {
            PlayListItem item = PlayListUtils.createPlayListItem(context, 3, packgeResponse);
            if (item != null) {
                item.setAuto(false);
                item.setShowPop(false);
                item.setPage(0);
                item.setPlay(true);
                BroadcastManager.getInstance(context).sendString("SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE",
                        JsonUtils.toJson(item));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getUrl(int requestCode) {
        // For example, 20 loads type 5 and 21 type 6. Messages map 23, 24 and 25 to types 1, 2 and
        // 3, and 22 to 7. Scenic codes map to area ids: 50 gives 7, 51 gives 1, 52 gives 4, 53
        // gives 5, 54 gives 3, 55 gives 6 and 56 gives 2.
        String url = "";
        if (requestCode == 20 || requestCode == 21) {
            url = "api/Post/getPostListByType?type="
                    + (requestCode == 20 ? 5 : 6) + "&relation=0";
        } else if (requestCode == 22
                || requestCode == 23
                || requestCode == 24
                || requestCode == 25) {
            int type = 0;
            if (requestCode == 23) {
                type = 1;
            } else if (requestCode == 24) {
                type = 2;
            } else if (requestCode == 25) {
                type = 3;
            } else {
                type = 7;
            }
            url = "api/Message/getCircleMessage?type=" + type;
        } else if (requestCode == 57) {
            url = "api/user/getGrossIncomeRankingList";
        } else if (requestCode == 63) {
            url = "api/City/listColligateCity";
        } else if (requestCode == 50
                || requestCode == 51
                || requestCode == 52
                || requestCode == 53
                || requestCode == 54
                || requestCode == 55
                || requestCode == 56) {
            int areaId = 0;
            if (requestCode == 50) {
                areaId = 7;
            } else if (requestCode == 51) {
                areaId = 1;
            } else if (requestCode == 52) {
                areaId = 4;
            } else if (requestCode == 53) {
                areaId = 5;
            } else if (requestCode == 54) {
                areaId = 3;
            } else if (requestCode == 55) {
                areaId = 6;
            } else {
                areaId = 2;
            }
            url = "api/Scenic/getScenicListByArea?areaId=" + areaId;
        }
        return url;
    }

    @Override
    public String getPostParams(int requestCode) {
        // No list sends a body, and every list uses "post".
        return null;
    }

    @Override
    public String getRequestMethod(int requestCode) {
        return "post";
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager(int requestCode) {
        // Scenic lists use two columns and the city list three; null leaves the choice to the
        // caller.
        if(requestCode == 50
                || requestCode == 51
                || requestCode == 52
                || requestCode == 53
                || requestCode == 54
                || requestCode == 55
                || requestCode == 56){
            return new GridLayoutManager(this, 2);
        } else if(requestCode == 63){
            return new GridLayoutManager(this, 3);
        }
        return null;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration(int requestCode) {
        // Spacing of dp_10 for the three-column city grid only.
        if (requestCode == 63) {
            return new SpacesItemDecoration(
                    (int) getResources().getDimension(R.dimen.dp_10), 3);
        }
        return null;
    }

    /**
     * Passes every list through unchanged; for the ranking list 57, the first three entries also
     * fill the header.
     */
    @Override
    public List transform(List result, int requestCode) {
        int totalSize = result == null ? 0 : result.size();
        if(requestCode == 57){
            List rankingList = new ArrayList();
            for(int index = 0; index < totalSize; index++){
                if(index < 3){
                    rankingList.add(result.get(index));
                }
            }
            showRankingTop3(rankingList);
        }
        return result;
    }

    /**
     * Back sends the task to the background instead of finishing, so playback and location keep
     * running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
