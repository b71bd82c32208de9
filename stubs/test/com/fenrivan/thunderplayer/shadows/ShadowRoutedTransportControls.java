// Stand-in for Android's media session service, with ShadowRoutedMediaSession: a controller's
// play, pause, fastForward, rewind and stop reach the callback of the session whose token it holds.
package com.fenrivan.thunderplayer.shadows;

import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the matching session's callback at once on the calling thread, unlike Android, which
 * delivers transport commands to the callback through the session's handler.
 */
@Implements(MediaController.TransportControls.class)
public class ShadowRoutedTransportControls {
    @RealObject
    private MediaController.TransportControls controls;

    private MediaSession.Callback callback() {
        MediaController controller = ReflectionHelpers.getField(controls, "this$0");
        return ShadowRoutedMediaSession.callbacks.get(controller.getSessionToken());
    }

    @Implementation
    protected void play() {
        callback().onPlay();
    }

    @Implementation
    protected void pause() {
        callback().onPause();
    }

    @Implementation
    protected void fastForward() {
        callback().onFastForward();
    }

    @Implementation
    protected void rewind() {
        callback().onRewind();
    }

    @Implementation
    protected void stop() {
        callback().onStop();
    }
}
