package com.albetec.travel.map;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric has no media session service, so a MediaController learns nothing of its session:
 * no flags or queue, and its commands, transport controls and the session's events go nowhere.
 * These shadows join a controller to the session of its token in this process, as the service
 * would (for a test's {@code @Config(shadows = ...)}): the controller reads the session's flags,
 * queue and metadata, its commands and transport controls reach the session's callback, and the
 * session's events, queue, metadata, extras and state reach the controllers' callbacks, each
 * posted to the main looper.
 */
public final class MediaBridge {

    private MediaBridge() {
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {

        private static final Map<MediaSession.Token, Session> BY_TOKEN = new IdentityHashMap<>();

        @RealObject
        private MediaSession session;
        private int flags;
        private MediaSession.Callback callback;
        private Handler handler;
        private List<MediaSession.QueueItem> queue;
        private MediaMetadata metadata;
        private final List<Controller> controllers = new ArrayList<>();

        @Implementation
        @Override
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            BY_TOKEN.put(session.getSessionToken(), this);
        }

        @Resetter
        public static void reset() {
            ShadowMediaSession.reset();
            BY_TOKEN.clear();
        }

        @Implementation
        protected void setFlags(int flags) {
            this.flags = flags;
        }

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
        }

        @Implementation
        protected void setQueue(final List<MediaSession.QueueItem> queue) {
            this.queue = queue == null ? null : new ArrayList<>(queue);
            toControllers(callback -> callback.onQueueChanged(queue));
        }

        @Implementation
        protected void setMetadata(final MediaMetadata metadata) {
            this.metadata = metadata;
            for (Controller controller : controllers) {
                controller.setMetadata(metadata);
            }
            toControllers(callback -> callback.onMetadataChanged(metadata));
        }

        @Implementation
        protected void setPlaybackState(final PlaybackState state) {
            for (Controller controller : controllers) {
                controller.setPlaybackState(state);
            }
            toControllers(callback -> callback.onPlaybackStateChanged(state));
        }

        @Implementation
        protected void setExtras(final Bundle extras) {
            toControllers(callback -> callback.onExtrasChanged(extras));
        }

        @Implementation
        protected void sendSessionEvent(final String event, final Bundle extras) {
            toControllers(callback -> callback.onSessionEvent(event, extras));
        }

        private interface ControllerCall {
            void on(MediaController.Callback callback);
        }

        private void toControllers(final ControllerCall call) {
            for (Controller controller : new ArrayList<>(controllers)) {
                for (final MediaController.Callback callback : new ArrayList<>(controller.getCallbacks())) {
                    main().post(() -> call.on(callback));
                }
            }
        }

        interface SessionCall {
            void on(MediaSession.Callback callback);
        }

        void toSession(final SessionCall call) {
            (handler != null ? handler : main()).post(() -> {
                if (callback != null) {
                    call.on(callback);
                }
            });
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {

        private Session session;

        @Implementation
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            session = Session.BY_TOKEN.get(token);
            if (session != null) {
                session.controllers.add(this);
                if (session.metadata != null) {
                    setMetadata(session.metadata);
                }
            }
        }

        @Implementation
        protected long getFlags() {
            return session == null ? 0 : session.flags;
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            return session == null || session.queue == null ? null : new ArrayList<>(session.queue);
        }

        @Implementation
        protected void sendCommand(final String command, final Bundle args, final ResultReceiver cb) {
            if (session != null) {
                session.toSession(callback -> callback.onCommand(command, args, cb));
            }
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport {

        @RealObject
        private MediaController.TransportControls controls;

        private void call(Session.SessionCall call) {
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            Session session = ((Controller) Shadow.extract(controller)).session;
            if (session != null) {
                session.toSession(call);
            }
        }

        @Implementation
        protected void play() {
            call(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            call(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            call(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(final long position) {
            call(callback -> callback.onSeekTo(position));
        }

        @Implementation
        protected void skipToNext() {
            call(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            call(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void skipToQueueItem(final long id) {
            call(callback -> callback.onSkipToQueueItem(id));
        }

        @Implementation
        protected void playFromMediaId(final String mediaId, final Bundle extras) {
            call(callback -> callback.onPlayFromMediaId(mediaId, extras));
        }

        @Implementation
        protected void sendCustomAction(final String action, final Bundle args) {
            call(callback -> callback.onCustomAction(action, args));
        }
    }
}
