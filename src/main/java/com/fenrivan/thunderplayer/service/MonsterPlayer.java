/*
 * Runs music playback as an Android service that plays numbered mp3 files from the app assets and
 * shows its state in a media-style notification. Bound clients get the service instance through
 * PlayBinder and call the load, play, pause, skip and seek methods directly. Notification buttons
 * come back as start commands. onStartCommand passes the Intent action to handleIntent, which
 * forwards it through mController to the MediaSession. The session's SessionCallback then calls
 * the same skip, pause and close methods. Starting, pausing and loading a track rebuild the
 * notification under the single NOTIFICATION_ID, and track changes and session play or pause
 * events notify the registered listener.
 */
package com.fenrivan.thunderplayer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.fenrivan.thunderplayer.CONST;
import com.fenrivan.thunderplayer.CustomInterface;
import com.fenrivan.thunderplayer.R;
import com.fenrivan.thunderplayer.entity.Music;

/**
 * mediaPlayer, the session and the controller exist only after the first onStartCommand, so a
 * client that merely binds must also start the service before calling the playback methods.
 */
public class MonsterPlayer extends Service {

    public static final String ACTION_PLAY = "Action_play";
    public static final String ACTION_PAUSE = "Action_pause";
    public static final String ACTION_REWIND = "Action_rewind";
    public static final String ACTION_FORWARD = "Action_foward";
    public static final String ACTION_STOP = "Action_stop";
    private final int NOTIFICATION_ID = 1002;
    private String music_path;
    /**
     * Index of the loaded track. It stays outside 0..maxTrack-1 until prepareMusic assigns one,
     * and buildNotification uses it to index CONST.SongList.
     */
    private int track = -100;
    /**
     * Number of tracks the skip methods wrap over, so indices run from 0 to 9 and map to the
     * assets 1.mp3 to 10.mp3.
     */
    private int maxTrack = 10;
    private boolean finish = false;
    private Music selectedMusic;
    private MediaPlayer mediaPlayer;
    private MediaSessionManager mManager;
    private MediaSession mSession;
    private MediaController mController;

    //Interface
    private CustomInterface.MonsterPlayerListener mPlayListener;

    //Binder
    private IBinder mBinder = new PlayBinder();

    /**
     * The controller is built from the session's own token, so transport calls made in
     * handleIntent land in SessionCallback. onStartCommand runs this only while mediaPlayer is
     * null.
     */
    private void InitPage() {
        Log.i(getClass().getSimpleName(), "init");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new CompletionListener());

        mManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
        mSession = new MediaSession(getApplicationContext(), "MonsterPlayer session");
        mController = new MediaController(getApplicationContext(), mSession.getSessionToken());

        mSession.setCallback(new SessionCallback());
    }

    /**
     * Each playback toggle swaps the middle notification button: while playing it offers Pause,
     * and while paused it offers Play.
     */
    public void start() {
        mediaPlayer.start();
        buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
    }

    public void pause() {
        mediaPlayer.pause();
        buildNotification(generateAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY));
    }

    /**
     * After stop the player must be prepared again, as prepareMusic does, before it can start.
     */
    public void stop() {
        mediaPlayer.stop();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public String getAlbumPath() {
        return selectedMusic.getAlbumPath();
    }

    /**
     * @return MediaPlayer是否正在播放
     */
    public boolean isPlaying() {

        return mediaPlayer.isPlaying();
    }

    /**
     * 取得播放中之音樂，僅為顯示
     *
     * @return 音樂名稱
     */
    public String getMusicName() {
        return selectedMusic.getMusicName();
    }

    /**
     * 取得播放中音樂的陣列編號
     *
     * @return MusicTrack
     */
    public int getTrack() {
        return track;
    }

    public boolean getFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /**
     * Both values are in milliseconds, as MediaPlayer reports them.
     */
    public int getMediaPlayerCurrentDuration() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getMediaPlayerDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * 取得正在被選中播放的音樂
     *
     * @return Music類別
     */
    public Music getSelectedMusic() {
        return selectedMusic;
    }

    /**
     * 設定被選中的音樂
     *
     * @param musicinfo
     */
    public void setSelectedMusic(Music musicinfo) {
        this.selectedMusic = musicinfo;
    }

    /**
     * 取得被點選的音樂路徑
     *
     * @return 音樂路徑
     */
    public String getMusic_path() {
        return music_path;
    }

    /**
     * 設定被點選的音樂路徑
     *
     * @param music_path
     */
    public void setMusic_path(String music_path) {
        this.music_path = music_path;
    }

    /**
     * 調整時間
     *
     * @param times
     */
    public void seekTo(int times) {
        mediaPlayer.seekTo(times);
    }

    /**
     * 切整音樂至指定陣列
     *
     * @param music_no
     * @return 是否成功載入並播放
     */
    public boolean prepareMusic(int music_no) {
        boolean flag = true;
        // track is set before loading, so it holds music_no even when loading fails.
        track = music_no;
        try {
            // Asset names are one-based: music_no 0 opens 1.mp3 and music_no 9 opens 10.mp3.
            AssetFileDescriptor afd = getAssets().openFd((music_no + 1) + ".mp3");
            // reset returns the player to idle, so a new data source can be set whatever state the
            // previous track left it in.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepare is synchronous and blocks the calling thread until the track is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            finish = false;
            buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
        } catch (Exception e) {
            // Any failure (a missing asset, bad data or an illegal player state) yields false, and
            // the notification is then not rebuilt.
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 播放指定陣列的音樂並通知監聽者已換歌
     *
     * @param music_no
     * @return 是否成功載入並播放
     */
    public boolean prepareNextMusic(int music_no) {
        // Unlike prepareMusic, this neither updates track nor clears finish, so callers set track
        // first. The listener hears of the change only after a successful start.
        boolean flag = true;
        try {
            AssetFileDescriptor afd = getAssets().openFd((music_no + 1) + ".mp3");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
            buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
            return flag;
        }
        // A listener must be registered before this point, since it is called without a null
        // check.
        mPlayListener.OnMediaPlayerNextSong();

        return flag;
    }

    public void Close() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
        // The empty catch lets Close finish even when the player is in a state where pause throws.
        try {
            if (mediaPlayer != null)
                mediaPlayer.pause();
        } catch (Exception e) {
        }
    }

    /**
     * 播放下一首歌
     */
    public void nextMusic() {
        // Wraps forward: from 9 the index becomes 10, which reaches maxTrack and resets to 0.
        track++;
        if (track >= maxTrack) track = 0;

        prepareNextMusic(track);
    }

    /**
     * 播放上一首歌
     */
    public void pvsMusic() {
        // Wraps backward: from 0 the index becomes -1, then maxTrack (10), then 9, the last track.
        track--;
        if (track < 0) {
            track = maxTrack;
            track--;
        }

        prepareNextMusic(track);
    }

    public void playMusic() {
        mediaPlayer.start();
        buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
    }

    public void pauseMusic() {
        mediaPlayer.pause();
        buildNotification(generateAction(android.R.drawable.ic_media_play, "Play", ACTION_PLAY));
    }

    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                // track is not advanced here, so a finished track is loaded again at the same
                // index. prepareNextMusic also notifies the listener.
                prepareNextMusic(track);
                buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", MonsterPlayer.ACTION_PAUSE));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the transport commands that handleIntent sends through mController. onPause both
     * informs the listener and pauses the player.
     */
    private class SessionCallback extends MediaSession.Callback {
        @Override
        public void onPlay() {
            super.onPlay();
            // Starting playback is left to the listener; nothing here starts mediaPlayer.
            mPlayListener.OnMediaPlayerPlay();
        }

        @Override
        public void onPause() {
            super.onPause();
            mPlayListener.OnMediaPlayerPause();
            pauseMusic();
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
            nextMusic();
            Log.i("MediaPlayer", "Forwards");
            // nextMusic already rebuilds the notification on success, but this rebuild also runs
            // when loading failed.
            buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
        }

        @Override
        public void onRewind() {
            super.onRewind();
            pvsMusic();
            Log.i("MediaPlayer", "Rewind");
            buildNotification(generateAction(android.R.drawable.ic_media_pause, "Pause", ACTION_PAUSE));
        }

        @Override
        public void onStop() {
            super.onStop();
            // Close hides the notification and pauses. The service then stops itself, and
            // onDestroy releases the player and session.
            Close();
            Intent intent = new Intent(getApplicationContext(), MonsterPlayer.class);
            stopService(intent);
        }
    }

    /**
     * Local binder: clients in the same process cast the IBinder from onBind and call getService
     * to use this instance directly.
     */
    public class PlayBinder extends Binder {
        public MonsterPlayer getService() {
            return MonsterPlayer.this;
        }
    }

    public MonsterPlayer() {
    }

    public void handleIntent(String action) {
        // Matching ignores case, and an action that matches none of the five constants does
        // nothing.
        if (action.equalsIgnoreCase(ACTION_PLAY)) {
            mController.getTransportControls().play();
        } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
            mController.getTransportControls().pause();
        } else if (action.equalsIgnoreCase(ACTION_FORWARD)) {
            mController.getTransportControls().fastForward();
        } else if (action.equalsIgnoreCase(ACTION_REWIND)) {
            mController.getTransportControls().rewind();
        } else if (action.equalsIgnoreCase(ACTION_STOP)) {
            mController.getTransportControls().stop();
        }
    }

    private void handleIntent(Intent intent) {
        // Start Intents that carry no action only trigger initialization in onStartCommand.
        if (intent == null || intent.getAction() == null)
            return;

        handleIntent(intent.getAction());
    }

    /*
    * Set Interface
    */
    public void setOnMonsterPlayerListener(CustomInterface.MonsterPlayerListener listener) {
        // A null listener is ignored, so the previous listener stays registered.
        if (listener != null)
            mPlayListener = listener;
    }

    private Notification.Action generateAction(int icon, String title, String intentAction) {
        Intent intent = new Intent(getApplicationContext(), MonsterPlayer.class);
        intent.setAction(intentAction);
        // All actions share request code NOTIFICATION_ID. Their PendingIntents stay distinct
        // because the Intent actions differ. With flags 0, an existing matching PendingIntent is
        // reused.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), NOTIFICATION_ID, intent, 0);
        return new Notification.Action.Builder(icon, title, pendingIntent).build();
    }

    public void destroyNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void buildNotification(Notification.Action action) {
        Notification.MediaStyle style = new Notification.MediaStyle();

        Intent intent = new Intent(getApplicationContext(), MonsterPlayer.class);
        // Dismissing the notification sends ACTION_STOP back to the service, which ends in
        // SessionCallback.onStop.
        intent.setAction(ACTION_STOP);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), NOTIFICATION_ID, intent, 0);

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_play_arrow_white_24dp)
                .setContentTitle(CONST.SongList.get(track))
                .setContentText("")
                .setDeleteIntent(pendingIntent)
                .setStyle(style);

        // Buttons go in the order previous, the caller's play or pause action, then next, so the
        // middle one reflects the current state.
        builder.addAction(generateAction(android.R.drawable.ic_media_previous, "Rewind", ACTION_REWIND));
        builder.addAction(action);
        builder.addAction(generateAction(android.R.drawable.ic_media_next, "Foward", ACTION_FORWARD));
        style.setShowActionsInCompactView(0, 1, 2, 3);

        // Linking the session token lets the system media controls reach SessionCallback.
        style.setMediaSession(mSession.getSessionToken());

        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps a clear-all from removing the notification.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Reusing NOTIFICATION_ID replaces the previous notification instead of adding another.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mediaPlayer == null) {
            InitPage();
        }

        if (mManager != null) {
            handleIntent(intent);
        }

        // START_NOT_STICKY means that if the system kills the service, it is not recreated until
        // it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player and session exist only once InitPage has run.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mSession.release();
        }
    }
}
