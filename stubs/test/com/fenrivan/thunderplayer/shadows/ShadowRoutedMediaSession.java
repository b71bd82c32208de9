// Stand-in for Android's media session service, with ShadowRoutedTransportControls: Robolectric
// routes no controller call to a session, so this records each session's callback by its token.
package com.fenrivan.thunderplayer.shadows;

import android.media.session.MediaSession;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.HashMap;
import java.util.Map;

@Implements(MediaSession.class)
public class ShadowRoutedMediaSession extends ShadowMediaSession {
    static final Map<MediaSession.Token, MediaSession.Callback> callbacks = new HashMap<>();

    @RealObject
    private MediaSession session;

    @Implementation
    protected void setCallback(MediaSession.Callback callback, Handler handler) {
        callbacks.put(session.getSessionToken(), callback);
    }

    @Resetter
    public static void reset() {
        ShadowMediaSession.reset();
        callbacks.clear();
    }
}
