/*
 * Drives MonsterPlayer, the service StartApp.launch creates and binds into MainActivity, through
 * its notification buttons and its bound-client methods. A notification button tap is replayed by
 * passing the PendingIntent's saved intent to onStartCommand. The main looper is then idled so the
 * activity's views catch up. The notification is looked up by its id, 1002.
 */
package com.fenrivan.thunderplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrivan.thunderplayer.activity.MainActivity;
import com.fenrivan.thunderplayer.service.MonsterPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MonsterPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private MonsterPlayer player;

    @Before
    public void launch() {
        activity = StartApp.launch().get();
        player = StartApp.player;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once the notification has been cancelled.
        return shadowOf(manager).getNotification(1002);
    }

    /** Android delivers a tapped notification button to the service as a start intent. */
    private void tap(PendingIntent button) {
        player.onStartCommand(shadowOf(button).getSavedIntent(), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void notificationButtonsActThroughTheSession() {
        activity.findViewById(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Notification playing = notification();
        assertEquals(CONST.SongList.get(0), playing.extras.getCharSequence(Notification.EXTRA_TITLE));
        // The buttons are Rewind, Pause or Play, and Foward. The middle button's intent changes
        // with the state, so it is read again from the current notification after each change.
        assertEquals("Rewind", playing.actions[0].title);
        assertEquals("Pause", playing.actions[1].title);
        assertEquals("Foward", playing.actions[2].title);
        tap(playing.actions[1].actionIntent);
        assertFalse(player.isPlaying());
        assertTrue(shows(R.id.btnPlay));
        // A pause from the notification also stops the countdown, so after 3 s the label still
        // reads 30:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("30:00", ((TextView) activity.findViewById(R.id.chronoTimer)).getText().toString());
        PendingIntent play = notification().actions[1].actionIntent;
        tap(play);
        // A second Play leaves the player playing, so a repeated Play does not toggle back to
        // pause.
        tap(play);
        assertTrue(player.isPlaying());
        assertTrue(shows(R.id.btnPause));
        activity.findViewById(R.id.btnPause).performClick();
        String left = ((TextView) activity.findViewById(R.id.chronoTimer)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A pause from the activity freezes the label in the same way.
        assertEquals(left, ((TextView) activity.findViewById(R.id.chronoTimer)).getText().toString());
        tap(notification().actions[2].actionIntent);
        assertEquals(1, player.getTrack());
        assertEquals(CONST.SongList.get(1), activity.getSupportActionBar().getTitle());
        assertEquals(CONST.SongList.get(1), notification().extras.getCharSequence(Notification.EXTRA_TITLE));
        tap(notification().actions[0].actionIntent);
        assertEquals(0, player.getTrack());
        assertEquals(CONST.SongList.get(0), activity.getSupportActionBar().getTitle());
        // The delete intent, which Android sends when the notification is swiped away, cancels the
        // notification, stops playback and stops the service.
        tap(notification().deleteIntent);
        assertNull(notification());
        assertFalse(player.isPlaying());
        assertEquals(MonsterPlayer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // onDestroy releases the MediaPlayer, which Robolectric reports as state END.
        player.onDestroy();
        MediaPlayer released = ReflectionHelpers.getField(player, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(released).getState());
    }

    @Test
    public void intentWithNoOrUnknownActionDoesNothing() {
        activity.findViewById(R.id.btnPlay).performClick();
        Notification before = notification();
        // An intent with no action, one with an unknown action and a null intent all leave
        // playback, the track and the notification unchanged.
        player.onStartCommand(new Intent(app, MonsterPlayer.class), 0, 2);
        player.onStartCommand(new Intent("Action_unknown"), 0, 3);
        player.onStartCommand(null, 0, 4);
        assertTrue(player.isPlaying());
        assertEquals(0, player.getTrack());
        assertEquals(before, notification());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void boundClientCallsPlayTheBundledTracks() {
        // prepareMusic loads the given bundled track, starts it at once and returns true.
        assertTrue(player.prepareMusic(4));
        assertEquals(4, player.getTrack());
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        player.seekTo(5000);
        // The seek completes on the looper, so the looper is idled before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, player.getMediaPlayerCurrentDuration());
        player.start();
        assertTrue(player.isPlaying());
        player.nextMusic();
        assertEquals(5, player.getTrack());
        player.pvsMusic();
        assertEquals(4, player.getTrack());
        // Every track's duration comes from the media info StartApp installs.
        assertEquals(StartApp.TRACK_MS, player.getMediaPlayerDuration());
        player.stop();
        assertFalse(player.isPlaying());
        // stop also removes the notification.
        assertNull(notification());
    }
}
