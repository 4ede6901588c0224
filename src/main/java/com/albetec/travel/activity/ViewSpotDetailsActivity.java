/*
 * Shows one attraction's image, title and summary, fetched by id from one of two endpoints, and
 * plays its audio guide through a media session service. onCreate reads the intent extras, builds
 * the MediaBrowserCompat and starts the request. When not opened from search, the browser connects
 * at once and takes the head of the session's existing queue. From search, it connects only after
 * the response arrives, then removes the queue's first item and enqueues one built from the loaded
 * attraction. Controller callbacks feed updatePlaybackState, which sets the play/pause icon and
 * starts or stops a Handler loop that redraws the seek bar every 30 ms.
 */
package com.albetec.travel.activity;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.AttractionsResponse;
import com.albetec.travel.model.MyselfAttractionResponse;
import com.albetec.travel.model.PlayListItem;
import com.albetec.travel.music.MusicBrowserService;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.PlayListUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.List;

/**
 * 景点详情
 */
public class ViewSpotDetailsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView playPauseImage;
    private SeekBar playProgress;
    private TextView spotTitleText;
    private ImageView spotImage;
    private TextView summaryText;
    /**
     * Comes from the "M_ID" extra; 0 means the extra was missing, and the activity closes.
     */
    private Long mId;
    /**
     * Chooses between reusing the session's current queue item and building a new one from the
     * fetched data. It also decides whether onDestroy pauses and removes that item.
     */
    private boolean isSearch;
    private LinearLayout musicLayout;

    private MediaBrowserCompat mediaBrowser;
    private MediaControllerCompat mediaController;
    /**
     * Last state passed to updatePlaybackState. refreshProgress reads it on every tick, so it must
     * be set before the first progressMessage is handled; updatePlaybackState assigns it before
     * sending.
     */
    private PlaybackStateCompat playbackState;
    /**
     * The only Message.what that the handler reacts to; it drives the seek-bar refresh loop.
     */
    private final int progressMessage = 0x167;

    /**
     * Chooses the request code (107 or 17), the title, and the queue item type (5 or 4).
     */
    private boolean selfViewPoint = false;

    /**
     * Set true when the user taps play after a stop and the item is re-enqueued. While it is true,
     * a state-12 update with metadata does not send pause. PLAY_COMPLETION sets it back to false.
     */
    private boolean replayPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_spot_details);
        setTitleText("景点详情");

        initViews();
        // Must run before any connect call, because it creates mediaBrowser. It also runs before
        // the early finish below, so onDestroy always has a browser to disconnect.
        onLoadEnd();

        // getLongExtra returns a primitive that is autoboxed, so the null test never fires; the 0
        // default is what catches a missing id.
        mId = getIntent().getLongExtra("M_ID", 0L);
        isSearch = getIntent().getBooleanExtra("isSearch", false);
        selfViewPoint = getIntent().getBooleanExtra("selfViewPoint", false);
        if (mId == null || mId == 0) {
            ToastUtils.showMessage(context, "景区Id参数错误");
            finish();
            return;
        }

        // The non-search path needs only the session's existing queue, so it connects now. The
        // search path connects in showAttraction or showMyselfAttraction once attraction is set,
        // because onConnected builds the queue item from it.
        if (!isSearch) {
            mediaBrowser.connect();
        }

        // Dismissed by the onSuccess error branches, by the show methods, or by onConnected.
        LoadingDialog.showLoading(this);
        if (selfViewPoint) {
            setTitleText("自由景点详情");
            startRequestById(107);
        } else {
            setTitleText("景点详情");
            startRequestById(17);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending progress ticks so refreshProgress is not called after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        // currentDescription is non-null only after onConnected has found or built an item, so
        // this skips teardown when no item was handled.
        if (mediaController != null && currentDescription != null) {
            // In search mode, the item this screen added is paused and taken out of the session
            // queue. In the other mode, the queue is left as it was.
            if (isSearch) {
                mediaController.getTransportControls().pause();
                mediaController.removeQueueItem(currentDescription);
            }
            mediaController.unregisterCallback(controllerCallback);
        }
        mediaBrowser.disconnect();
        if (isSearch) {

        }
    }

    /**
     * Binds to MusicBrowserService and passes the intent extras as root hints. connectionCallback
     * is a field initializer, so it already exists when this runs from onCreate.
     */
    private void onLoadEnd() {
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicBrowserService.class),
                connectionCallback,
                getIntent().getExtras());
    }

    private void initViews() {

        playPauseImage = (ImageView) findViewById(R.id.img_play_pause);
        playProgress = (SeekBar) findViewById(R.id.play_progress);

        spotTitleText = (TextView) findViewById(R.id.text_spot_title);

        spotImage = (ImageView) findViewById(R.id.img_view_spot);
        summaryText = (TextView) findViewById(R.id.text_spot_summary);
        musicLayout = (LinearLayout) findViewById(R.id.ll_music);

        playProgress.setOnSeekBarChangeListener(this);
        playPauseImage.setOnClickListener(this);
        playProgress.setOnSeekBarChangeListener(this);
        // Music controls stay hidden until a response carries a non-empty music URL.
        musicLayout.setVisibility(View.GONE);

    }

    /**
     * Sets the bar max to the track duration and the progress to the extrapolated position:
     * position + speed × (now − last update). For example, position 10000 ms at speed 1.0, updated
     * 2500 ms ago, gives 12500. It requires a controller registered on the activity, which
     * onConnected sets before calling this.
     */
    private void updateProgress() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        MediaMetadataCompat mediaMetadataCompat = mediaController.getMetadata();
        if (mediaMetadataCompat != null) {
            PlaybackStateCompat pbState = this.mediaController.getPlaybackState();
            long maxTime = mediaMetadataCompat.getBundle().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
            // Bar units are the metadata duration in milliseconds, so progress and seekTo values
            // share that unit.
            playProgress.setMax(Integer.valueOf(maxTime + ""));
            long position = pbState.getPosition();
            long updateTime = pbState.getLastPositionUpdateTime();
            long currentTime = SystemClock.elapsedRealtime();

            long timeBetween = (long) (position + (pbState.getPlaybackSpeed() * ((int) (currentTime - updateTime))));
            playProgress.setProgress((int) timeBetween);
        }
    }

    /**
     * Works in two passes. The if-chain first stops the tick loop for playing or paused and
     * handles state 12. The switch then restarts the loop for playing and resets the bar for state
     * 12 or stopped.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {

        playbackState = state;

        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            playPauseImage.setImageResource(R.mipmap.icon_pause);
            handler.removeMessages(progressMessage);
        } else if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
            playPauseImage.setImageResource(R.mipmap.icon_playing);
            handler.removeMessages(progressMessage);
        } else if (state.getState() == 12) { // 12 不是 PlaybackStateCompat 自带的状态

            // State 12, a custom value, resets the bar to 0 with the new duration. It pauses
            // playback unless replayPending, so an item re-added after completion waits at the
            // start until play is tapped.
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
            MediaMetadataCompat mediaMetadata = mediaController.getMetadata();

            if (mediaMetadata != null) {

                if (!replayPending) {
                    this.mediaController.getTransportControls().pause();
                }

                long maxTime = mediaMetadata.getBundle().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
                playProgress.setMax(Integer.valueOf(maxTime + ""));
                playProgress.setSecondaryProgress(0);
                playProgress.setProgress(0);
            }

        }

        playbackState = state;

        // For playing, removing before sending keeps exactly one pending tick, so the 30 ms loop
        // is never doubled.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING: {
                handler.removeMessages(progressMessage);
                handler.sendEmptyMessage(progressMessage);
                playPauseImage.setImageResource(R.mipmap.icon_pause);
                break;
            }
            case 12: {
                MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
                MediaMetadataCompat mediaMetadata = mediaController.getMetadata();
                if (mediaMetadata != null) {
                    long maxTime = mediaMetadata.getBundle().getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
                    playProgress.setMax(Integer.valueOf(maxTime + ""));
                    playProgress.setSecondaryProgress(0);
                    playProgress.setProgress(0);
                }
                playPauseImage.setImageResource(R.mipmap.icon_playing);
                break;
            }
            case PlaybackStateCompat.STATE_STOPPED: {
                playProgress.setSecondaryProgress(0);
                playProgress.setProgress(0);
                // Max 100 is a placeholder until metadata with a real duration arrives.
                playProgress.setMax(100);
                playPauseImage.setImageResource(R.mipmap.icon_playing);
                break;
            }
            case PlaybackStateCompat.STATE_PAUSED: {
                playPauseImage.setImageResource(R.mipmap.icon_playing);
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * onConnected creates the controller from the session token, registers controllerCallback, and
     * attaches the controller to the activity so that getMediaController(this) works elsewhere.
     */
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            try {
                mediaController = new MediaControllerCompat(ViewSpotDetailsActivity.this, mediaBrowser.getSessionToken());
                mediaController.registerCallback(controllerCallback);
                MediaControllerCompat.setMediaController(ViewSpotDetailsActivity.this, mediaController);

                if (!isSearch) {

                    // The first queue item is taken as this screen's track. An empty or null queue
                    // means the item was removed elsewhere, so the activity closes.
                    List<MediaSessionCompat.QueueItem> queueItems = mediaController.getQueue();

                    if (queueItems != null && queueItems.size() > 0) {
                        currentDescription = queueItems.get(0).getDescription();
                        updatePlaybackState(mediaController.getPlaybackState());

                    } else {
                        ToastUtils.showMessage(ViewSpotDetailsActivity.this, "播放景点已被移除。");
                        finish();
                    }
                } else {

                    // Stops playback and removes the current head item. Any exception, such as an
                    // empty or null queue, is printed and ignored so that the new item is still
                    // added.
                    try {
                        mediaController.getTransportControls().stop();
                        MediaDescriptionCompat temp = mediaController.getQueue().get(0).getDescription();
                        mediaController.removeQueueItem(temp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The type is passed to PlayListUtils.createPlayListItem: 5 for self-guided
                    // attractions, 4 otherwise.
                    int type = 4;
                    if (selfViewPoint) {
                        type = 5;
                    }
                    currentDescription = buildQueueItem(type, attraction);
                    if (currentDescription != null) {
                        mediaController.addQueueItem(currentDescription);
                    }
                }

                updateProgress();

                LoadingDialog.dismissLoading(ViewSpotDetailsActivity.this);
            } catch (RemoteException e) {
                LoadingDialog.dismissLoading(ViewSpotDetailsActivity.this);
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectionFailed() {
            super.onConnectionFailed();
        }
    };

    private MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);

            // Success of adding a queue item needs no handling here.
            if (event.equals("ADD_QUEUE_ITEM_SUCCESS")) {


            } else if (event.equals("PLAY_COMPLETION")) { // 单曲循环

                // Re-adding the same description restarts the track. Clearing replayPending lets
                // the following state-12 update send pause.
                if (currentDescription != null) {
                    replayPending = false;
                    mediaController.removeQueueItem(currentDescription);
                    mediaController.addQueueItem(currentDescription);
                }

            }

        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            if (state != null) {
                updatePlaybackState(state);
                Log.v("PlaybackState", state + "");
            }
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);

            if (extras != null) {
                // SECONDARY_PROGRESS is a percentage scaled to the bar max; with max 200000 and
                // 40, the secondary progress is 80000. A missing key reads as 0.
                int secondaryProgress = extras.getInt("SECONDARY_PROGRESS");

                // The guard skips scaling while the bar has no length.
                if (playProgress.getMax() > 0) {
                    int secondaryMax = (int) ((playProgress.getMax() * 1.0f) * secondaryProgress / 100f);
                    playProgress.setSecondaryProgress(secondaryMax);
                }
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onHeadLeftButtonClick(View view) {
        if (mediaController != null) {
            // Repeat mode ALL is set on the session before leaving this screen.
            mediaController.getTransportControls().setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL);
        }
        fileList();
        finish();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the tick loop while dragging so the thumb is not moved under the finger.
        handler.removeMessages(progressMessage);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds because the bar max is the track duration.
        MediaControllerCompat.getMediaController(this).getTransportControls().seekTo(playProgress.getProgress());
    }

    @Override
    public void onClick(View view) {
        // Assumes onConnected has already set mediaController. States other than paused, playing
        // or stopped are ignored.
        if (view.getId() == playPauseImage.getId()) {
            if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                mediaController.getTransportControls().play();
            } else if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                mediaController.getTransportControls().pause();
            } else if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED) {
                if (currentDescription != null) {
                    // Flags the replay so the state-12 update after re-enqueueing does not pause
                    // it.
                    replayPending = true;
                    // 移除后重新加入队列以再次播放
                    mediaController.removeQueueItem(currentDescription);
                    mediaController.addQueueItem(currentDescription);
                }

            }
        }
    }

    /**
     * Moves the thumb only while playing and not pressed, using the same extrapolation as
     * updateProgress. It always schedules the next tick, so the loop ends only when
     * progressMessage is removed.
     */
    private void refreshProgress() {
        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && !playProgress.isPressed()) {

            long position = playbackState.getPosition();
            long updateTime = playbackState.getLastPositionUpdateTime();
            long currentTime = SystemClock.elapsedRealtime();

            if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                int timeToAdd = (int) (currentTime - updateTime);
                position += timeToAdd * playbackState.getPlaybackSpeed();
            }

            playProgress.setProgress((int) position);
        }

        handler.sendEmptyMessageDelayed(progressMessage, 30);
    }

    /**
     * The request code chooses the endpoint, with mId as the query parameter; other codes go to
     * the base class.
     */
    @Override
    public Object parseResponse(int requestCode, String response) throws Exception {
        if (requestCode == 17) {
            return ApiClient.request("api/Attractions/getOneAttraction?attractionId=" + mId, "",
                    AttractionsResponse.class);

        } else if (requestCode == 107) {
            return ApiClient.request("api/MyselfAttraction/getOneMySelfAttraction?myselfAttractionId=" + mId, "",
                    MyselfAttractionResponse.class);
        }
        return super.parseResponse(requestCode, response);
    }

    /**
     * Code 200 fills the views; any other code dismisses the dialog and shows the server message.
     * Any exception, including a failed cast, is printed and the dialog is dismissed.
     */
    @Override
    public void onSuccess(int requestCode, Object response) {
        try {
            if (requestCode == 17) {
                ResultJson resultJson = (ResultJson) response;

                if (resultJson.getCode() == 200) {
                    showAttraction((AttractionsResponse) resultJson.getData());
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (requestCode == 107) {

                ResultJson resultJson = (ResultJson) response;
                if (resultJson.getCode() == 200) {
                    showMyselfAttraction((MyselfAttractionResponse) resultJson.getData());
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.dismissLoading(context);
        }
    }

    /**
     * A null payload shows a toast and ends here. The music row is shown only for a non-empty
     * music URL. In search mode, the response is stored before connecting, because onConnected
     * reads attraction.
     */
    private void showMyselfAttraction(MyselfAttractionResponse myselfAttractionResponse) {
        try {
            if (myselfAttractionResponse == null) {
                LoadingDialog.dismissLoading(context);
                ToastUtils.showMessage(context, "未找到自由景点详情");
                return;
            }

            String image = myselfAttractionResponse.getMyselfImg();
            String spotSummary = myselfAttractionResponse.getDescription();
            GuideHelper.loadImage(image, spotImage, false);

            summaryText.setText(spotSummary);

            spotTitleText.setText(myselfAttractionResponse.getName());

            if (TextUtils.isEmpty(myselfAttractionResponse.getMusicUrl())) {
                musicLayout.setVisibility(View.GONE);
            } else {
                musicLayout.setVisibility(View.VISIBLE);
            }

            if (isSearch) {
                this.attraction = myselfAttractionResponse;
                mediaBrowser.connect();
            }

            LoadingDialog.dismissLoading(context);

        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    /**
     * Mirrors showMyselfAttraction for regular attractions, which use the type-4 queue item.
     */
    private void showAttraction(AttractionsResponse attractionHallsResponse) {
        try {
            if (attractionHallsResponse == null) {
                LoadingDialog.dismissLoading(context);
                ToastUtils.showMessage(context, "未找到景点详情");
                return;
            }

            String image = attractionHallsResponse.getAttractionsImg();
            String spotSummary = attractionHallsResponse.getDiscription();
            GuideHelper.loadImage(image, spotImage, false);

            summaryText.setText(spotSummary);

            spotTitleText.setText(attractionHallsResponse.getName());

            if (TextUtils.isEmpty(attractionHallsResponse.getMusicUrl())) {
                musicLayout.setVisibility(View.GONE);
            } else {
                musicLayout.setVisibility(View.VISIBLE);
            }

            if (isSearch) {
                this.attraction = attractionHallsResponse;
                mediaBrowser.connect();
            }


            LoadingDialog.dismissLoading(context);

        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    /**
     * Set just before connect in search mode and read once in onConnected.
     */
    Object attraction;

    /**
     * The queue item this screen plays. It is used by replay, completion looping and onDestroy.
     */
    MediaDescriptionCompat currentDescription = null;

    /**
     * Marks the item as manual, to be played, with page 1, and stores it in currentDescription. If
     * createPlayListItem returns null, the previous currentDescription, possibly null, is
     * returned.
     */
    private MediaDescriptionCompat buildQueueItem(int type, Object object) {
        PlayListItem playListItem = PlayListUtils.createPlayListItem(context, type, object);
        if (playListItem != null) {
            playListItem.setAuto(false);
            playListItem.setPlay(true);
            playListItem.setPage(1);
            playListItem.setAuto(false);
            currentDescription = PlayListUtils.toMediaDescription(playListItem);
        }
        return currentDescription;
    }


    /**
     * Created during activity construction on the main thread, so ticks run where the views can be
     * touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case progressMessage: {
                    refreshProgress();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };


}
