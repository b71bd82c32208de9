/*
 * Every test class here uses launch to bring up MainActivity with a running MonsterPlayer bound to
 * it. launch resets stored settings and fixes every track's length. It then creates and starts the
 * service, routes bindService to its binder, builds the activity and drains the main looper. The
 * start test also renders the launched screen to a PNG.
 */
package com.fenrivan.thunderplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrivan.thunderplayer.activity.MainActivity;
import com.fenrivan.thunderplayer.service.MonsterPlayer;
import com.fenrivan.thunderplayer.tools.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would and shows its main screen: run with `mvn -B test -Dtest=StartApp`.
 * Robolectric leaves part of the host's work undone; launch() does that part and no more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** Each bundled track plays for this long. */
    public static final int TRACK_MS = 600_000;
    /**
     * Replaced on each launch; tests read it after launch returns.
     */
    public static MonsterPlayer player;

    public static ActivityController<MainActivity> launch() {
        // A new process holds no preferences yet.
        ReflectionHelpers.setStaticField(AppSettings.class, "settings", null);
        // The media decoder: every bundled track lasts TRACK_MS.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // MainActivity starts and binds the service; Robolectric records both and runs neither.
        player = Robolectric.buildService(MonsterPlayer.class).create().startCommand(0, 1).get();
        Application app = RuntimeEnvironment.getApplication();
        // This must be set before the activity is built, so the bind made during setup is answered
        // with this player's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MonsterPlayer.class), player.onBind(null));
        // setup runs create, start and resume and makes the activity visible, so views and the
        // bound service are ready.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what startup posted, such as the ad loads and their onAdLoaded callbacks, before
        // any test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("timer: " + ((TextView) activity.findViewById(R.id.chronoTimer)).getText());
        System.out.println("visible: " + (activity.findViewById(R.id.btnPlay).getVisibility() == View.VISIBLE ? "Play" : "Pause"));
        View root = activity.getWindow().getDecorView().getRootView();
        // NATIVE graphics mode lets draw produce real pixels at the laid-out size of the decor
        // view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
