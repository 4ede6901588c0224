/*
 * Drives one MediaPlayer from media-session transport and queue commands, and reports player state
 * and metadata back through the session. Each queue item carries a serialized PlayListItem in its
 * description extras under "PlayListItem". Adding an item checks that its audio can be reached,
 * either as a file in the guide-package folder or through an HTTP probe, and reports
 * ADD_QUEUE_ITEM_SUCCESS or ADD_QUEUE_ITEM_ERROR as session events. Playing an item uses the
 * cached file when it exists and otherwise the description's media URI, prepares the player
 * asynchronously and starts it in onPrepared. QueueManager's current index is the state shared by
 * playback, completion, the skip methods and the metadata built in updatePlaybackState. On
 * completion the finished item is removed and, in repeat-all mode, the item that moved into its
 * slot plays next.
 */
package com.albetec.travel.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.orm.SugarRecord;
import com.albetec.travel.global.AppConstants;
import com.albetec.travel.model.PlayListItem;
import com.albetec.travel.model.WhetherToPlay;
import com.albetec.travel.model.local.PlayHistory;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.util.PlayStateCache;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * playMediaId registers this object as the player's prepared, completion, buffering and error
 * listener before each preparation.
 */
public class MediaSessionCallBack extends MediaSessionCompat.Callback implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener {
    private QueueManager queueManager;
    /**
     * A single player is reused for every item; playMediaId resets it before each new data source.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private MediaSessionCompat mediaSession;
    private int retryCount = 0;
    private Context context;
    /**
     * Only REPEAT_MODE_ALL makes onCompletion advance to another item; in any other mode playback
     * halts after the finished item is removed.
     */
    private int repeatMode = PlaybackStateCompat.REPEAT_MODE_ALL;

    public MediaSessionCallBack(Context context, QueueManager manager, MediaSessionCompat mediaSession) {
        this.queueManager = manager;
        this.mediaSession = mediaSession;
        this.context = context;
        // Publishes the manager's live list so controllers see the queue from the moment the
        // callback is created.
        mediaSession.setQueue(manager.getQueue());
    }

    @Override
    public void onAddQueueItem(MediaDescriptionCompat description) {
        try {
            // The queue id is the media id parsed as a long, so a non-numeric id throws
            // NumberFormatException, which the catch below turns into onStop.
            MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(description,
                    Long.valueOf(description.getMediaId()));
            // addItem returns the result of List.add, and duplicate ids are accepted.
            if (this.queueManager.addItem(queueItem)) {
                this.mediaSession.setQueue(this.queueManager.getQueue());
                // Missing extras or a missing PlayListItem throw here and end in onStop.
                PlayListItem item = (PlayListItem) queueItem.getDescription().getExtras().getSerializable("PlayListItem");
                // A fresh bundle that holds only the item becomes the event payload; the error
                // path in ensureAudioQueued adds ERROR and QUEUE_ID to this same bundle.
                Bundle bundle = new Bundle();
                bundle.putSerializable("PlayListItem", item);
                this.ensureAudioQueued(bundle, item.getMusicUrl(),
                        queueItem.getQueueId(), item);
                int queueSize = this.queueManager.getQueue().size();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while adding stops the current playback.
            onStop();
        }
    }

    @Override
    public void onRemoveQueueItem(MediaDescriptionCompat description) {
        try {
            // The media id is parsed as a queue id; the success event is sent only when a matching
            // item was actually removed.
            if (this.queueManager.removeItem(Long.valueOf(description.getMediaId()))) {
                mediaSession.setQueue(queueManager.getQueue());
                mediaSession.sendSessionEvent("REMOVE_QUEUE_ITEM_SUCCESS", new Bundle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        //这个回调函数可以在播放器缓冲时给出百分比
        Bundle bundle = new Bundle();
        // The buffered percent goes out as SECONDARY_PROGRESS and replaces the whole session
        // extras bundle each time.
        bundle.putInt("SECONDARY_PROGRESS", percent);
        mediaSession.setExtras(bundle);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        //播放完毕时激发的回调函数
        int currentIndex = this.queueManager.getCurrentIndex();
        // The item is read before removal, because removing it shifts the current index.
        MediaSessionCompat.QueueItem item = queueManager.getItem(currentIndex);
        // The PlayListItem is kept so the history update below can still run after the item has
        // left the queue.
        PlayListItem playListItem = item != null ? (PlayListItem) item.getDescription().getExtras().getSerializable("PlayListItem") : null;
        // PLAY_COMPLETION is sent before the removal, so listeners still see the finished item in
        // the session queue.
        mediaSession.sendSessionEvent("PLAY_COMPLETION", new Bundle());
        if (item != null) {
            // onRemoveQueueItem republishes the queue and sends REMOVE_QUEUE_ITEM_SUCCESS.
            onRemoveQueueItem(item.getDescription());
        }
        List<MediaSessionCompat.QueueItem> queue = queueManager.getQueue();
        if (queue != null && queue.size() > 0) {
            // Example: in [A,B,C], B finishes at index 1; removal leaves [A,C] with index 0, and
            // the skip plays index 1, which is C. If C then finishes at index 1, the queue becomes
            // [A] with index 0, 1 is not below size 1, and playback wraps to A.
            if (repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL) {
                // The removal stepped currentIndex back, so the +1 in onSkipToNext lands on the
                // item that shifted into the removed slot, and wraps to index 0 when that passes
                // the end.
                onSkipToNext();
            }
        } else {
            // The queue emptied with this completion, so the player is reset and STOPPED is
            // published.
            onStop();
        }
        // Only items of type 4 update the attraction play history.
        if (playListItem != null && playListItem.getType() == 4) {
            PlayHistory playHistory = SugarRecord.findById(PlayHistory.class, playListItem.getAttractionsId());
            // A record is updated only while visited is 0, so only the first completion sets the
            // play date and sends UPDATE_HISTORY_LIST.
            if (playHistory != null && playHistory.getVisited() == 0) {
                playHistory.setId(playListItem.getAttractionsId());
                playHistory.setVisited(1);
                playHistory.setPlayDate(new Date());
                playHistory.save();
                //如果是景点收听更新景点的已播状态。
                BroadcastManager.getInstance(context).sendSignal("UPDATE_HISTORY_LIST");
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion for it.
        Log.v("MediaSessionCallBack", "code:" + i);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onPlayFromMediaId(final String mediaId, Bundle extras) {
        // The media id is treated as a queue id string.
        this.playMediaId(mediaId);
    }

    private void playMediaId(final String mediaId) {
        // A non-numeric mediaId throws NumberFormatException from here and is not caught in this
        // method; an unknown id does nothing.
        MediaSessionCompat.QueueItem queueItem = this.queueManager.findItem(Long.valueOf(mediaId));
        if (queueItem != null) {
            try {
                // resolveLocalFile sets this to null when no cached copy exists; it stays "" only
                // if an exception occurs before that call returns.
                String filePath = "";
                try {
                    final PlayListItem item = (PlayListItem) queueItem.getDescription().getExtras().getSerializable("PlayListItem");
                    final String url = item.getMusicUrl();
                    // Example: ".../audio/123.mp3" gives fileId "123" and suffix "mp3";
                    // File.separator is used as the URL path delimiter.
                    String fileId = url.substring(url.lastIndexOf(File.separator) + 1, url.lastIndexOf("."));
                    String suffix = url.substring(url.lastIndexOf(".") + 1);
                    // The cached copy is looked for at
                    // guidePackagesPath/<guidePackageId>/<fileId>.<suffix>.
                    filePath = resolveLocalFile("" + fileId, suffix, item);
                    try {
                        //导览包音频需向服务器确认是否可播放，可播放时缓存到本地
                        if (item.getGuidePackageId() != null && item.getGuidePackageId() != 0) {
                            final String finalFilePath = filePath;
                            // The network request runs on its own thread, off the caller's thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ApiClient apiClient = ApiClient.getInstance(context);
                                        WhetherToPlay play = (WhetherToPlay) apiClient.requestObjectWithParam("api/GuidePackage/whetherToPlay?packageId=" + item.getGuidePackageId(), "", WhetherToPlay.class).getData();
                                        // The answer is stored per guide package id in
                                        // PlayStateCache.
                                        PlayStateCache.putPlayState(item.getGuidePackageId(), play);
                                        if (play.isPlay()) {
                                            // finalFilePath is null when no cached copy exists,
                                            // and downloadMedia downloads only in that case.
                                            downloadMedia(finalFilePath, url, fileId, suffix, item);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (filePath == null) {
                    // With no cached file, the item is streamed from the URI in its description.
                    filePath = queueItem.getDescription().getMediaUri().toString();
                }
                // setDataSource is valid only in the Idle state, so the player is reset first,
                // even if it is playing another item.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnErrorListener(this);
                // prepareAsync returns at once; playback starts later in onPrepared.
                mediaPlayer.prepareAsync();
                // The current item is set now, so the metadata built in onPrepared already
                // describes the new item.
                this.queueManager.setCurrentItem(queueItem);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void downloadMedia(String filePath, String url, String fileId, String suffix,
                               final PlayListItem item) {
        // A download happens only without a cached path; it writes to the same location
        // resolveLocalFile checks, so later plays of the item use the local file.
        if (TextUtils.isEmpty(filePath)) {
            // The listener only logs; download success or failure is not reported to the session.
            FileDownloader.getImpl().create(url)
                    .setPath(AppConstants.guidePackagesPath + File.separator + item.getGuidePackageId() + File.separator + fileId + "." + suffix).setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    Log.e("FileDownloadListener", "pending");
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    Log.e("FileDownloadListener", "completed");
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {

                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }
            }).start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("MediaSessionCallBack", "pause");
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
            // The published PAUSED state carries the player's current position.
            updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    public void onPlay() {
        super.onPlay();
        Log.v("MediaSessionCallBack", "playing");
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
            // PLAYING is published with the position at start and the current elapsed-realtime
            // timestamp.
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            Log.v("MediaSessionCallBack", "stop:");
            // Controllers see PAUSED and then STOPPED; after reset the player has no data source,
            // so playback resumes only through playMediaId.
            onPause();
            mediaPlayer.reset();
            updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
        }
    }

    @Override
    public void onSeekTo(long pos) {
        Log.v("MediaSessionCallBack", "seekTo:" + pos);
        super.onSeekTo(pos);
        if (mediaPlayer != null) {
            // The position is in milliseconds and is narrowed to int; the published state follows
            // whether the player is currently playing.
            mediaPlayer.seekTo((int) pos);
            updatePlaybackState(mediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
        }
    }

    @Override
    public void onSkipToNext() {
        // Example: with size 3 and current index 2, 3 is not below 3, so playback wraps to item 0.
        // With an empty queue, getItem returns null and nothing plays.
        int currentIndex = this.queueManager.getCurrentIndex() + 1;
        if (currentIndex < queueManager.getQueue().size()) {
            MediaSessionCompat.QueueItem queueItem = queueManager.getItem(currentIndex);
            if (queueItem != null) {
                playMediaId(queueItem.getQueueId() + "");
            }
        } else {
            currentIndex--;
            // The decremented value is the old current index, so the wrap is skipped only when
            // that index was negative.
            if (currentIndex >= 0) {
                MediaSessionCompat.QueueItem queueItem = queueManager.getItem(0);
                if (queueItem != null) {
                    playMediaId(queueItem.getQueueId() + "");
                }
            }
        }
    }

    @Override
    public void onSkipToPrevious() {
        // Example: at index 0 the target is -1, so the else branch wraps to the last item; an
        // index past the end also wraps to the last item.
        int currentIndex = this.queueManager.getCurrentIndex() - 1;
        if (currentIndex >= 0 && currentIndex < queueManager.getQueue().size()) {
            MediaSessionCompat.QueueItem queueItem = queueManager.getItem(currentIndex);
            if (queueItem != null) {
                playMediaId(queueItem.getQueueId() + "");
            }
        } else {
            currentIndex++;
            if (currentIndex >= 0) {
                MediaSessionCompat.QueueItem queueItem = queueManager.getItem(queueManager.getQueue().size() - 1);
                if (queueItem != null) {
                    playMediaId(queueItem.getQueueId() + "");
                }
            } else {
                // Reached only when the current index was -1, which removeItem leaves after the
                // current first item is removed.
                onPause();
            }
        }
    }

    @Override
    public void onSetRepeatMode(int repeatMode) {
        super.onSetRepeatMode(repeatMode);
        // The mode is only stored here; onCompletion reads it.
        this.repeatMode = repeatMode;
    }

    @Override
    public void onSkipToQueueItem(long id) {
        // The id is handed to playMediaId as the queue id string.
        playMediaId(id + "");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Publishes state 12 with the new item's metadata, then onPlay starts the player and
        // publishes PLAYING.
        updatePlaybackState(12);
        this.onPlay();
    }

    private void updatePlaybackState(int state) {
        updatePlaybackState(state, null);
    }

    private void updatePlaybackState(int state, Bundle reasonBundle) {
        // The position stays unknown only when the session or the player is null.
        long currentPosition = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (mediaSession != null && mediaPlayer != null) {
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        Log.v("MediaSessionCallBack", "position:" + currentPosition + ",state:" + state);
        if (mediaPlayer != null) {
            // Metadata is rebuilt for the current item on every state change, so its duration
            // follows the player at that moment.
            MediaSessionCompat.QueueItem queueItem = queueManager.getItem(queueManager.getCurrentIndex());
            if (queueItem != null) {
                // The title and subtitle must be non-null, and the media id must parse as a long;
                // otherwise this throws.
                MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, queueItem.getDescription().getMediaId())
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, queueItem.getDescription().getTitle().toString())
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, queueItem.getDescription().getSubtitle().toString())
                        .putLong(MediaKeys.playingIndex, Long.parseLong(queueItem.getDescription().getMediaId()))
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaPlayer.getDuration())
                        .build();
                Log.v("MediaSessionCallBack", "时长:" + mediaPlayer.getDuration() + ",状态:" + state);
                mediaSession.setMetadata(metadata);
            }
            // Controllers receive an empty extras bundle rather than null whenever a player
            // exists.
            if (reasonBundle == null) {
                reasonBundle = new Bundle();
            }
        }
        // Every update publishes the full action set, playback speed 1.0 and the current
        // elapsed-realtime timestamp, so controllers can project the position while playing.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setExtras(reasonBundle)
                .setState(state, currentPosition, 1.0F, SystemClock.elapsedRealtime())
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_SET_REPEAT_MODE);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

    @Override
    public void onCommand(String command, Bundle extras, ResultReceiver cb) {
        super.onCommand(command, extras, cb);
        // STATE_NONE is the only custom command handled; it resets the player and publishes
        // STATE_NONE.
        if (!TextUtils.isEmpty(command) && "STATE_NONE".equals(command)) {
            if (mediaPlayer != null) {
                Log.v("MediaSessionCallBack", "onCommand:" + command);
                mediaPlayer.reset();
                updatePlaybackState(PlaybackStateCompat.STATE_NONE);
            }
        }
    }

    /**
     * Returns the cached path when that file exists and null otherwise; this is the same layout
     * that downloadMedia writes to.
     */
    private String resolveLocalFile(String fileId, String suffix, PlayListItem item) {
        String filePath = AppConstants.guidePackagesPath + File.separator + item.getGuidePackageId() + File.separator + fileId + "." + suffix;
        File file = new File(filePath);
        if (!file.exists()) {
            filePath = null;
        }
        return filePath;
    }

    /**
     * A cached file reports success at once on the caller's thread; otherwise the URL is probed
     * with a GET on a background thread.
     */
    private void ensureAudioQueued(final Bundle extras, final String url, final Long queueId, final PlayListItem item) {
        String fileId = url.substring(url.lastIndexOf(File.separator) + 1, url.lastIndexOf("."));
        String suffix = url.substring(url.lastIndexOf(".") + 1);
        String filePath = AppConstants.guidePackagesPath + File.separator + item.getGuidePackageId() + File.separator + fileId + "." + suffix;
        File file = new File(filePath);
        if (file.exists()) {
            this.mediaSession.sendSessionEvent("ADD_QUEUE_ITEM_SUCCESS", extras);
        } else {
            // The Handler binds to the calling thread's Looper, so this must be called from a
            // thread that has one; the results are posted back to that thread.
            final Handler handler = new Handler();
            new Thread() {
                @Override
                public void run() {
                    try {
                        URL uri = new URL(url);
                        HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
                        connection.setRequestMethod("GET");
                        // The connect attempt gives up after 10 seconds, and that timeout is
                        // handled by the exception path below.
                        connection.setConnectTimeout(10000);
                        final int code = connection.getResponseCode();
                        if (code == 200 || code == 206) {// 200和206都是访问成功标识
                            //通过handler切换回创建它的线程发送事件
                            handler.post(new Runnable() {
                                public void run() {
                                    mediaSession.sendSessionEvent("ADD_QUEUE_ITEM_SUCCESS", extras);
                                }
                            });
                        } else {
                            // Any other status code produces an error event that carries the code
                            // and the queue id of the item.
                            handler.post(new Runnable() {
                                public void run() {
                                    extras.putString("ERROR", "获取音频文件失败，错误code：" + code);
                                    extras.putLong("QUEUE_ID", queueId);
                                    mediaSession.sendSessionEvent("ADD_QUEUE_ITEM_ERROR", extras);
                                }
                            });
                        }
                    } catch (final Exception e) {//捕获异常
                        // Any exception, such as a malformed URL or a failed connection, produces
                        // an error event with a fixed message and the item's queue id.
                        handler.post(new Runnable() {
                            public void run() {
                                extras.putString("ERROR", "播放音频不存在或已被删除");
                                extras.putLong("QUEUE_ID", queueId);
                                mediaSession.sendSessionEvent("ADD_QUEUE_ITEM_ERROR", extras);
                            }
                        });
                    }
                }
            }.start();
        }
    }
}
