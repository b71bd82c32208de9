/*
 * Robolectric tests that drive MainActivity after StartApp.launch. They click views by id and move
 * the paused main looper's clock with idle, so the countdown, the player and the ad callbacks run
 * without real time passing. Helpers read the timer label, the action-bar title and the track
 * position from StartApp.player, the service instance launch binds. Every test starts from a fresh
 * launch.
 */
package com.fenrivan.thunderplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrivan.thunderplayer.activity.MainActivity;
import com.fenrivan.thunderplayer.service.MonsterPlayer;
import com.fenrivan.thunderplayer.tools.AppSettings;
import com.fenrivan.thunderplayer.ui.dialog.DialogSongList;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Cast to AppSettings in one test, so the application class is AppSettings.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    private void launch() {
        activity = StartApp.launch().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper without moving the clock.
        idle(0);
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs every task due by then. The countdown and track
        // ends depend on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean shows(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.chronoTimer)).getText().toString();
    }

    private CharSequence title() {
        return activity.getSupportActionBar().getTitle();
    }

    private int position() {
        // Milliseconds into the current track.
        return StartApp.player.getMediaPlayerCurrentDuration();
    }

    /**
     * Opens the sleep-timer picker from the toolbar logo, sets hours and minutes, and presses OK.
     * The pick becomes the countdown in seconds, so 1:15 gives 4500.
     */
    private void pickTime(int hour, int minute) {
        click(R.id.toolbar_logo);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void mainScreenOpens() {
        launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(app.getString(R.string.app_name), title());
        assertEquals(R.drawable.ic_queue_music_white_24dp, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        assertSame(toolbar, activity.findViewById(R.id.toolbar_logo).getParent());
        assertTrue(shows(R.id.btnPlay) && shows(R.id.btnNext) && shows(R.id.btnPrevious) && !shows(R.id.btnPause));
        SeekBar bar = activity.findViewById(R.id.seekBarPlayer);
        // The default countdown is 30 minutes, or 1800 s, and the bar counts the seconds left, so
        // a fresh bar is full.
        assertEquals(1800, bar.getMax());
        assertEquals(1800, bar.getProgress());
        assertEquals("30:00", label());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        // The activity both starts and binds MonsterPlayer; launch routed the binding to
        // StartApp.player.
        assertEquals(MonsterPlayer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void savedLanguageOverridesDeviceLanguage() {
        // The stored language is read at startup, so it must be written before launch().
        app.getSharedPreferences("AppLanguages", Context.MODE_PRIVATE).edit().putString("appLanguages", "ja").commit();
        launch();
        assertEquals("ja", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private static boolean opened() {
        // Looks for MainActivity's onAdOpened log under the tag mInterstitialAd.
        return ShadowLog.getLogsForTag("mInterstitialAd").stream().anyMatch(log -> log.msg.equals("onAdOpened"));
    }

    @Test
    public void interstitialAdvancesTheStoredCountAndWraps() {
        AppSettings settings = (AppSettings) app;
        launch();
        // On the first launch the interstitial opens and the stored count goes from 0 to 1. From
        // 4, the next launch opens nothing and wraps the count to 0.
        assertTrue(opened());
        assertEquals(1, settings.getAppLoginCount());
        settings.setAppLoginCount(4);
        ShadowLog.clear();
        launch();
        assertFalse(opened());
        assertEquals(0, settings.getAppLoginCount());
    }

    @Test
    public void songListPlaysThePickedTrack() throws Exception {
        launch();
        click(R.id.btnPlay);
        idle(5000);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation icon is an ImageButton child without an id, so it is found by type.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        DialogSongList dialog = (DialogSongList) ShadowDialog.getLatestDialog();
        // The first child of the content frame is the ListView that DialogSongList set.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(CONST.SongList.get(9), list.getAdapter().getItem(9));
        // Row 3 loads asset 4.mp3. The data source Robolectric records ends with the asset's start
        // offset, which identifies the file.
        list.performItemClick(null, 3, 3);
        idle(0);
        assertEquals(3, StartApp.player.getTrack());
        assertTrue(StartApp.player.isPlaying());
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(StartApp.player, "mediaPlayer");
        String source = ReflectionHelpers.getField(shadowOf(mediaPlayer).getDataSource(), "dataSource");
        assertTrue(source.endsWith(String.valueOf(app.getAssets().openFd("4.mp3").getStartOffset())));
        assertEquals(CONST.SongList.get(3), title());
        assertTrue(shows(R.id.btnPause));
        // Picking a song refills the countdown to 30:00.
        assertEquals("30:00", label());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playStartsResumesAndStartsOverAfterTheTimerRanOut() {
        launch();
        click(R.id.btnPlay);
        // Play with no track chosen starts track 0.
        assertEquals(0, StartApp.player.getTrack());
        assertTrue(StartApp.player.isPlaying());
        assertEquals(CONST.SongList.get(0), title());
        idle(10_000);
        click(R.id.btnPause);
        idle(5000);
        click(R.id.btnPlay);
        assertTrue(StartApp.player.isPlaying());
        // Play after a pause resumes the position: 10 s played and 5 s paused gives about 10 000
        // ms. The label reads 29:50 or 29:49, depending on rounding at resume.
        assertTrue(Math.abs(position() - 10_000) < 100);
        assertTrue(label().matches("29:50|29:49"));
        pickTime(0, 1);
        // A one-minute timer has run out by 61 s. The player stops, getFinish is true and the
        // label shows 00:00.
        idle(61_000);
        assertFalse(StartApp.player.isPlaying());
        assertTrue(StartApp.player.getFinish());
        assertTrue(shows(R.id.btnPlay));
        assertEquals("00:00", label());
        click(R.id.btnPlay);
        // Play after the end starts the track over and refills the countdown to the last pick,
        // 01:00.
        assertTrue(position() < 100);
        assertEquals("01:00", label());
        assertTrue(StartApp.player.isPlaying());
    }

    @Test
    public void pauseStopsPlayerAndCountdown() {
        launch();
        click(R.id.btnPlay);
        idle(3000);
        click(R.id.btnPause);
        idle(5000);
        assertFalse(StartApp.player.isPlaying());
        // 3 s played and then 5 s paused leaves the label at 29:57.
        assertEquals("29:57", label());
        assertTrue(shows(R.id.btnPlay) && !shows(R.id.btnPause));
    }

    @Test
    public void nextAndPreviousMoveOneTrackAndWrap() {
        launch();
        click(R.id.btnNext);
        click(R.id.btnPrevious);
        // Next and Previous before any Play leave the track at -100 and play nothing.
        assertEquals(-100, StartApp.player.getTrack());
        assertFalse(StartApp.player.isPlaying());
        click(R.id.btnPlay);
        idle(4000);
        click(R.id.btnNext);
        assertEquals(1, StartApp.player.getTrack());
        assertEquals(CONST.SongList.get(1), title());
        // Skipping refills the countdown even after 4 s of play.
        assertEquals("30:00", label());
        click(R.id.btnPrevious);
        click(R.id.btnPrevious);
        // From track 1, two Previous taps go to 0 and then wrap to 9, the last of the ten tracks.
        // Next from 9 wraps back to 0.
        assertEquals(9, StartApp.player.getTrack());
        assertEquals(CONST.SongList.get(9), title());
        click(R.id.btnNext);
        assertEquals(0, StartApp.player.getTrack());
        assertTrue(StartApp.player.isPlaying());
    }

    @Test
    public void sleepTimerPickSetsBarAndLabelAndRefusesZero() {
        launch();
        click(R.id.toolbar_logo);
        TimePicker picker = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mTimePicker");
        // The picker is 24-hour and opens at 0 h 30 min.
        assertTrue(picker.is24HourView());
        assertEquals(0, picker.getHour());
        assertEquals(30, picker.getMinute());
        ShadowDialog.getLatestDialog().dismiss();
        pickTime(1, 15);
        SeekBar bar = activity.findViewById(R.id.seekBarPlayer);
        // 1 h 15 min is 4500 s, which sets the bar's max and progress, and the label gains an
        // hours field.
        assertEquals(4500, bar.getMax());
        assertEquals(4500, bar.getProgress());
        assertEquals("01:15:00", label());
        click(R.id.btnPlay);
        idle(2000);
        assertEquals("01:14:58", label());
        // A 0:00 pick is refused with a toast and leaves the running countdown as it was.
        pickTime(0, 0);
        assertEquals("Time Error", ShadowToast.getTextOfLatestToast());
        assertEquals("01:14:58", label());
        // A pick during play restarts the countdown, so one second later the bar reads 1199 of
        // 1200.
        pickTime(0, 20);
        assertEquals("20:00", label());
        idle(1000);
        assertEquals(1199, bar.getProgress());
        click(R.id.btnPause);
        // A pick made while paused shows once Play is pressed.
        pickTime(0, 10);
        click(R.id.btnPlay);
        assertTrue(label().matches("10:00|09:59"));
    }

    @Test
    public void endedTrackPlaysAgain() {
        launch();
        click(R.id.btnNext);
        click(R.id.btnPlay);
        click(R.id.btnNext);
        // Next before Play is ignored, so Play starts track 0 and Next moves to 1. After TRACK_MS
        // plus one second the track has ended and restarted, so the player is still on track 1,
        // near its start.
        idle(StartApp.TRACK_MS + 1000);
        assertEquals(1, StartApp.player.getTrack());
        assertTrue(StartApp.player.isPlaying());
        assertTrue(position() < 2000);
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        ActivityController<MainActivity> controller = StartApp.launch();
        activity = controller.get();
        click(R.id.btnPlay);
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // The first Back only toasts. After 2.1 s that window has closed, so the next Back toasts
        // again, and a Back right after it finishes the activity.
        idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the activity clears the notification and unbinds the one service connection.
        controller.pause().stop().destroy();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
