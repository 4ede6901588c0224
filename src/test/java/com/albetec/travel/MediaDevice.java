package com.albetec.travel;

import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Test support, the media parts of the device that Robolectric lacks or models otherwise.
 * <p>
 * Robolectric has no media session service, so what a MediaController sends (queue
 * commands, transport controls, custom actions) never reaches the MediaSession of its token, and
 * what the session publishes (queue, metadata, extras, events) never reaches the controller's
 * callbacks. These shadows carry both in process, as the system's session service does: the
 * controller's calls go to the session's callback on the callback's handler (for the app, its
 * MediaSessionCallBack behind MediaSessionCompat), the session's changes to every controller of
 * the same token on its callbacks' handlers. Playback state already travels through
 * MediaSessionCompat's own binder.
 * <p>
 * Robolectric's media player ({@link Player}) answers a position and a length as a device's does
 * where its own would differ, and its media store ({@link Pictures}) reads pictures for real.
 * <p>
 * Use with {@code @Config(shadows = {MediaDevice.Session.class, MediaDevice.Controller.class,
 * MediaDevice.Controls.class, MediaDevice.Player.class})}.
 */
public final class MediaDevice {

    /**
     * Copy-on-write lists let the loops below run over a snapshot while a session or controller
     * registers from another thread.
     */
    private static final List<Session> sessions = new CopyOnWriteArrayList<>();
    private static final List<Controller> controllers = new CopyOnWriteArrayList<>();

    private MediaDevice() {
    }

    /** A new process has no sessions or controllers (Robolectric runs no resetter of a test's shadows). */
    static void clear() {
        sessions.clear();
        controllers.clear();
    }

    private static Session sessionOf(MediaController controller) {
        for (Session session : sessions) {
            // Only sessions that set a callback are listed. A controller whose session never did
            // finds none, and its calls are dropped.
            if (session.real.getSessionToken().equals(controller.getSessionToken())) {
                return session;
            }
        }
        return null;
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        MediaSession real;
        private volatile MediaSession.Callback callback;
        private volatile Handler handler;
        private volatile long flags;
        private volatile List<MediaSession.QueueItem> queue;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            // A null handler means the main looper here.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
            // A session is listed once, however often its callback is set. A null callback keeps
            // it listed, and dispatch then skips it.
            if (!sessions.contains(this)) {
                sessions.add(this);
            }
        }

        @Implementation
        protected void setFlags(int flags) {
            this.flags = flags;
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            // The copy keeps later changes to the caller's list out of getQueue and the callbacks.
            // A null queue stays null.
            final List<MediaSession.QueueItem> copy = queue == null ? null : new ArrayList<>(queue);
            this.queue = copy;
            toControllers(callback -> callback.onQueueChanged(copy));
        }

        @Implementation
        protected void setMetadata(final MediaMetadata metadata) {
            // Metadata is stored on the controller before callbacks run, so getMetadata already
            // answers the new value inside onMetadataChanged.
            for (Controller controller : controllers) {
                if (sessionOf(controller.real) == this) {
                    controller.setMetadata(metadata);
                }
            }
            toControllers(callback -> callback.onMetadataChanged(metadata));
        }

        @Implementation
        protected void setExtras(final Bundle extras) {
            toControllers(callback -> callback.onExtrasChanged(extras));
        }

        @Implementation
        protected void sendSessionEvent(final String event, final Bundle extras) {
            toControllers(callback -> callback.onSessionEvent(event, extras));
        }

        void dispatch(final Consumer<MediaSession.Callback> call) {
            // The callback is read once, so replacing it between the check and the post changes
            // nothing. The call runs only when the handler's looper is run, e.g. by waitFor.
            final MediaSession.Callback target = callback;
            if (target != null) {
                handler.post(() -> call.accept(target));
            }
        }

        private void toControllers(Consumer<MediaController.Callback> call) {
            for (Controller controller : controllers) {
                if (sessionOf(controller.real) == this) {
                    // Each callback is posted on its own handler. A callback unregistered before
                    // this receives nothing.
                    for (Map.Entry<MediaController.Callback, Handler> entry : controller.handlers.entrySet()) {
                        entry.getValue().post(() -> call.accept(entry.getKey()));
                    }
                }
            }
        }

        @Resetter
        public static void reset() {
            ShadowMediaSession.reset();
            clear();
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        MediaController real;
        final Map<MediaController.Callback, Handler> handlers = new ConcurrentHashMap<>();

        @Implementation
        @Override
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            super.registerCallback(callback, handler);
            // ConcurrentHashMap takes no null key, so a null callback throws here.
            handlers.put(callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
            // A controller is listed on its first registration only. A controller that never
            // registers still reaches its session, but gets no session changes.
            if (!controllers.contains(this)) {
                controllers.add(this);
            }
        }

        @Implementation
        @Override
        protected void unregisterCallback(MediaController.Callback callback) {
            super.unregisterCallback(callback);
            // The controller stays listed after its last callback is gone; it is just not called
            // any more.
            handlers.remove(callback);
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            Session session = sessionOf(real);
            // Null until the session's first setQueue, and also when no session matches.
            return session == null ? null : session.queue;
        }

        @Implementation
        protected long getFlags() {
            Session session = sessionOf(real);
            return session == null ? 0 : session.flags;
        }

        @Implementation
        protected void sendCommand(final String command, final Bundle args, final ResultReceiver receiver) {
            Session session = sessionOf(real);
            if (session != null) {
                // Without a session the command is dropped, and the receiver never gets an answer.
                session.dispatch(callback -> callback.onCommand(command, args, receiver));
            }
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        MediaController.TransportControls real;

        private void dispatch(Consumer<MediaSession.Callback> call) {
            // this$0 is the outer MediaController that the inner TransportControls instance
            // belongs to.
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            Session session = sessionOf(controller);
            if (session != null) {
                session.dispatch(call);
            }
        }

        @Implementation
        protected void play() {
            dispatch(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            dispatch(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            dispatch(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(final long position) {
            dispatch(callback -> callback.onSeekTo(position));
        }

        @Implementation
        protected void skipToNext() {
            dispatch(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            dispatch(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void skipToQueueItem(final long id) {
            dispatch(callback -> callback.onSkipToQueueItem(id));
        }

        @Implementation
        protected void playFromMediaId(final String mediaId, final Bundle extras) {
            dispatch(callback -> callback.onPlayFromMediaId(mediaId, extras));
        }

        @Implementation
        protected void sendCustomAction(final String action, final Bundle args) {
            dispatch(callback -> callback.onCustomAction(action, args));
        }
    }

    @Implements(android.media.MediaPlayer.class)
    public static class Player extends org.robolectric.shadows.ShadowMediaPlayer {

        // a device's player reports the position it seeks to at once, Robolectric's only once the
        // seek completes
        @Implementation
        @Override
        protected int getCurrentPosition() {
            // getPendingSeek is negative while no seek is pending. For example, seekTo(3000)
            // answers 3000 at once.
            return getPendingSeek() >= 0 ? getPendingSeek() : super.getCurrentPosition();
        }

        // a device's player answers 0 before its first audio; Robolectric's has no length then
        @Implementation
        @Override
        protected int getDuration() {
            return getMediaInfo() == null ? 0 : super.getDuration();
        }
    }

    @Implements(android.provider.MediaStore.Images.Media.class)
    public static class Pictures {

        // as Android reads a picture; Robolectric's answers a blank 100 x 100 one
        @Implementation
        protected static android.graphics.Bitmap getBitmap(android.content.ContentResolver resolver, android.net.Uri uri)
                throws java.io.IOException {
            // The stream is closed even when decoding fails. Data that cannot be decoded gives
            // null rather than a bitmap.
            try (java.io.InputStream in = resolver.openInputStream(uri)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        }
    }
}
