/*
 * Hosts the media session that controllers connect to. onCreate creates the session, one
 * QueueManager and a MediaSessionCallBack that shares both, then publishes the session token.
 * Every browsing client receives the same root.
 */
package com.albetec.travel.music;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.albetec.travel.util.ToastUtils;

import java.util.List;

public class MusicBrowserService extends MediaBrowserServiceCompat {
    private MediaSessionCompat mediaSession;
    private PlaybackStateCompat.Builder stateBuilder;
    private QueueManager queueManager;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mediaSession = new MediaSessionCompat(this, "MusicBrowserService");
            queueManager = new QueueManager();
            // The queue-commands flag lets addQueueItem and removeQueueItem reach the callback's
            // onAddQueueItem and onRemoveQueueItem.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                    | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
            // This first state offers only play and play/pause; the callback replaces it with its
            // full action set on its first state update.
            stateBuilder = new PlaybackStateCompat.Builder().setActions(
                    PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE);
            mediaSession.setPlaybackState(stateBuilder.build());
            // The callback receives the same session and queue manager that this service holds.
            mediaSession.setCallback(new MediaSessionCallBack(this, queueManager, mediaSession));
            setSessionToken(mediaSession.getSessionToken());
            Log.v("MusicBrowserService", "服务created");
        } catch (Exception e) {
            // If any setup step fails, a toast asks the user to update the phone, and no session
            // token is set.
            ToastUtils.showMessage(this.getApplication(), "手机版本太低，请更新版本后重试。");
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String s, int i, @Nullable Bundle bundle) {
        // The root id is the same for every client, and it carries no extras.
        return new MediaBrowserServiceCompat.BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(@NonNull String s, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
    }
}
