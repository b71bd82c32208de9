/*
 * Drives a one-screen player with a sleep timer. onCreate applies the saved language, sets up ads
 * and the toolbar, wires the views and binds the MonsterPlayer service, whose reference is set
 * only when the connection arrives. Button taps and the service's listener callbacks both act on
 * that service and restart, pause or resume MyCountDownTimer. The timer counts the chosen length
 * down on the seek bar and chronometer. At zero it pauses the player and marks it finished, so the
 * next Play restarts the track with a full timer. songListNumber, milliSecond and saveProgress
 * carry the current track, full length and remaining time between these paths.
 */
package com.fenrivan.thunderplayer.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenrivan.thunderplayer.CONST;
import com.fenrivan.thunderplayer.CustomInterface;
import com.fenrivan.thunderplayer.R;
import com.fenrivan.thunderplayer.entity.Music;
import com.fenrivan.thunderplayer.service.MonsterPlayer;
import com.fenrivan.thunderplayer.tools.AppSettings;
import com.fenrivan.thunderplayer.tools.Helper;
import com.fenrivan.thunderplayer.ui.adapter.MusicAdapter;
import com.fenrivan.thunderplayer.ui.dialog.DialogSongList;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Bound service instance; null until onServiceConnected runs, and null again after
     * onServiceDisconnected.
     */
    private MonsterPlayer monsterPlayer;
    /**
     * Kept so onDestroy can unbind the same connection that BindService bound.
     */
    private ServiceConnection mConnMonsterPlayer;

    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100;
    private Toolbar toolbar;
    private ImageView toolbar_logo,imgCover,imgCoverBlur;

    private ImageButton btnNext, btnPlay, btnPrevious,btnPause;
    private ListView listItem;

    private TextView txtTotalTimer, txtSongTitle;
    private SeekBar seekBar;
    private Chronometer chronoTimer;
    private MusicAdapter musicAdapter;
    private ArrayList<Music> musicList;
    private AdView mAdView;


    private Animation RightSwipe;

    private AppSettings appSettings;

    private InterstitialAd mInterstitialAd;
    private Handler handler;
    /**
     * Sleep-timer length; the defaults give 30 minutes and are replaced by each time-picker
     * choice.
     */
    private int pHour = 0, pMinute = 30;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    static final int TIME_DIALOG_ID = 0;

    /**
     * Index of the current track. It is used both for prepareMusic and to read the title from
     * CONST.SongList, so it must stay within that list's ten entries.
     */
    int songListNumber = 0;
    /**
     * Full timer length in milliseconds, recomputed by setSeekBar from pHour and pMinute.
     */
    private int milliSecond = 0;
    private boolean timePauseBoolean = false;

    private int duration;
    DialogSongList dialogSongList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 系統語言
        String sDefSystemLanguage = Locale.getDefault().getLanguage();
        // A saved "appLanguages" preference overrides the device language. Resources read after
        // updateConfiguration use that locale, so the layout is inflated after it.
        SharedPreferences settings = getSharedPreferences("AppLanguages", Context.MODE_PRIVATE);
        String lang = settings.getString("appLanguages", sDefSystemLanguage);

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        setContentView(R.layout.activity_main);

        // Initialises the Mobile Ads SDK before the interstitial and banner requests below.
        MobileAds.initialize(this, getResources().getString(R.string.inter_id));

        // run app count
        appSettings = (AppSettings) getApplicationContext();
        // The Application object is cast to AppSettings, so any other application class would fail
        // here. init runs before the stored launch count is read.
        appSettings.init(this);
        appLoginCount = appSettings.getAppLoginCount();
        Log.i("appLoginCount",""+appLoginCount);
        // appLoginCount decides whether this launch shows the interstitial; it is read before the
        // listener below is attached.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter_id));

        AdRequest adRequestInterstitial = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequestInterstitial);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("mInterstitialAd","onAdLoaded");
                // The interstitial shows only when the stored count is 0. Otherwise the count
                // advances and wraps at 5: a stored 4 becomes 5, is reset to 0 and saved, so the
                // following launch shows the ad. This gives at most one shown launch in five.
                if (mInterstitialAd.isLoaded() && appLoginCount == 0) {
                    mInterstitialAd.show();
                } else {
                    appLoginCount++;
                    if(appLoginCount >= 5 ) appLoginCount = 0;
                    appSettings.setAppLoginCount(appLoginCount);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("mInterstitialAd","onAdFailedToLoad");

            }

            @Override
            public void onAdOpened() {
                Log.i("mInterstitialAd","onAdOpened");
                // A shown ad moves the count from 0 to 1 here, so the next four launches skip it.
                // A failed load leaves the count unchanged.
                appLoginCount++;
                if(appLoginCount >= 5 ) appLoginCount = 0;
                appSettings.setAppLoginCount(appLoginCount);
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("mInterstitialAd","onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("mInterstitialAd","onAdClosed");
            }
        });

        //AdView
        mAdView = findViewById(R.id.adView);

        // Banner request, independent of the interstitial; its listener only logs.
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The home-as-up button gets a queue icon; tapping it calls onSupportNavigateUp, which
        // opens the song list.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_queue_music_white_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // initPage must run after setContentView because it looks up views from that layout.
        initPage();

        // Binding is asynchronous, so monsterPlayer is still null when onCreate returns.
        BindService();


        if (savedInstanceState != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 100);
        }
    }

    /**
     * Finds the views and attaches one shared ClickListener that tells the buttons apart by
     * reference. It then shows the full default timer on the seek bar and chronometer.
     */
    private void initPage() {
        RightSwipe = AnimationUtils.loadAnimation(this, R.anim.right_swipe);
        musicList = new ArrayList<>();
        handler = new Handler();
        seekBar = findViewById(R.id.seekBarPlayer);
        chronoTimer = findViewById(R.id.chronoTimer);
        txtTotalTimer = findViewById(R.id.txtTotalTimer);
        txtSongTitle = findViewById(R.id.txtSongTitle);
        imgCover = findViewById(R.id.imgCover);
        imgCoverBlur = findViewById(R.id.imgCoverBlur);
        btnNext = findViewById(R.id.btnNext);
        btnPlay = findViewById(R.id.btnPlay);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnPause = findViewById(R.id.btnPause);
        toolbar_logo = findViewById(R.id.toolbar_logo);
        listItem = findViewById(R.id.listItem);


        ClickListener CListener = new ClickListener();
        btnNext.setOnClickListener(CListener);
        btnPlay.setOnClickListener(CListener);
        btnPrevious.setOnClickListener(CListener);
        btnPause.setOnClickListener(CListener);
        toolbar_logo.setOnClickListener(CListener);

        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        setSeekBar();
    }

    /**
     * Derives the timer length from pHour and pMinute and shows it as a full bar. The default 0 h
     * 30 min gives ((0*60)+30)*60*1000 = 1,800,000 ms, a bar max of 1800 and progress 1800. The
     * largest picker value, 23 h 59 min, gives 86,340,000 ms, which is still within int range. The
     * bar counts whole seconds, matching what onTick sets.
     */
    public void setSeekBar() {

        milliSecond = ((pHour * 60) + pMinute) * 60 * 1000;
        String m_timer = Helper.ParseTimeToString(milliSecond / 1000);
        chronoTimer.setText(m_timer);
        seekBar.setMax(milliSecond / 1000);
        seekBar.setProgress(seekBar.getMax());
    }

    /**
     * Cancels any running countdown and starts a new one for the full milliSecond, ticking every
     * 1000 ms. Track changes that call this therefore reset the timer to its whole length.
     */
    public void TimerStart() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        myCountDownTimer = new MyCountDownTimer(milliSecond, 1000);
        myCountDownTimer.start();
    }

    /**
     * Cancels without clearing saveProgress, so TimerResume can continue from the last tick.
     */
    public void TimerPause() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    /**
     * Resumes from the last remaining time stored by onTick or by onTimeSet. If saveProgress is
     * still 0, the timer finishes at once and onFinish pauses the player. A running timer is
     * cancelled first, as in TimerStart.
     */
    public void TimerResume() {
        TimerPause();
        Log.i("progressTime", "" + saveProgress);
        myCountDownTimer = new MyCountDownTimer(saveProgress, 1000);
        myCountDownTimer.start();
    }

    /**
     * Prepares songListNumber on the service, switches to the pause button and restarts the timer
     * at full length.
     */
    private void playMusic() {
        MusicPlayer(songListNumber);

        btnPlay.setVisibility(View.INVISIBLE);
        btnPause.setVisibility(View.VISIBLE);

        TimerStart();
    }

    /**
     * showDialog calls onCreateDialog only the first time for an id and reuses that dialog
     * afterwards.
     */
    private void timePicker() {
        showDialog(TIME_DIALOG_ID);
    }

    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    pHour = hourOfDay;
                    pMinute = minute;
                    // 0:00 is rejected with a toast, but pHour and pMinute already hold 0 at that
                    // point. milliSecond and any running timer keep the previous length because
                    // setSeekBar is not called.
                    if (pHour == 0 && pMinute == 0) {
                        Toast.makeText(MainActivity.this, "Time Error", Toast.LENGTH_LONG).show();
                    } else {
                        Log.i("timeDatePick", pHour + "  " + pMinute);

                        setSeekBar();
                        // While playing, the timer restarts at the new length. When paused,
                        // saveProgress takes the whole new length, so the next Play resumes from
                        // it; for example, 1 h 0 min gives 3,600,000 ms.
                        if (monsterPlayer.isPlaying()) {
                            TimerStart();
                        } else {
                            saveProgress = milliSecond;
                        }


                    }
                    Toast.makeText(MainActivity.this, pHour + "  " + pMinute, Toast.LENGTH_LONG);
                }
            };

    /**
     * Builds a 24-hour time picker seeded with the current pHour and pMinute; any other id yields
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case TIME_DIALOG_ID:
                dialog = new TimePickerDialog(this,
                        android.R.style.Theme_Holo_Dialog, mTimeSetListener,
                        pHour, pMinute, true);
                dialog.setTitle(getResources().getString(R.string.timer));
                break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == btnNext) {
                // Next and previous act only when the player reports a track index of 0 or more.
                // Each restarts the timer at full length and retitles the toolbar from the track
                // the service moved to.
                if (monsterPlayer.getTrack() >= 0) {
                    monsterPlayer.nextMusic();
                    btnPlay.setVisibility(View.INVISIBLE);
                    btnPause.setVisibility(View.VISIBLE);
                    TimerStart();
                    songListNumber = monsterPlayer.getTrack();
                    getSupportActionBar().setTitle(CONST.SongList.get(songListNumber));
                }
            } else if (v == btnPlay) {
                // getFinish is true once the sleep timer has run out (set in onFinish). Play then
                // starts songListNumber from the beginning with a full timer instead of resuming.
                if (monsterPlayer.getTrack() >= 0 && !monsterPlayer.getFinish()) {
                    TimerResume();
                    monsterPlayer.start();
                    btnPlay.setVisibility(View.INVISIBLE);
                    btnPause.setVisibility(View.VISIBLE);
                } else {
                    playMusic();
                }

            } else if (v == btnPrevious) {
                if (monsterPlayer.getTrack() >= 0) {
                    monsterPlayer.pvsMusic();
                    btnPlay.setVisibility(View.INVISIBLE);
                    btnPause.setVisibility(View.VISIBLE);
                    TimerStart();
                    songListNumber = monsterPlayer.getTrack();
                    getSupportActionBar().setTitle(CONST.SongList.get(songListNumber));
                }


            } else if (v == btnPause) {
                // Cancelling the timer first keeps saveProgress at the last tick, which Play later
                // resumes from.
                TimerPause();
                monsterPlayer.pause();
                btnPlay.setVisibility(View.VISIBLE);
                btnPause.setVisibility(View.INVISIBLE);
            } else if (v == toolbar_logo) {

                // The toolbar logo opens the sleep-timer picker.
                timePicker();
            }

        }
    }

    // Service
    private void BindService() {
        // Calling startService as well as bindService keeps the service running after this
        // activity unbinds, since a started service lives until it is stopped.
        Intent intentMonsterPlayer = new Intent(this, MonsterPlayer.class);
        startService(intentMonsterPlayer);

        mConnMonsterPlayer = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The binder is cast to MonsterPlayer.PlayBinder to reach the service. The
                // listener lets service-side play, pause and next events update this screen.
                monsterPlayer = ((MonsterPlayer.PlayBinder) iBinder).getService();
                monsterPlayer.setOnMonsterPlayerListener(new ServicePlayListener());

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                monsterPlayer = null;
            }
        };
        bindService(intentMonsterPlayer, mConnMonsterPlayer, Context.BIND_AUTO_CREATE);
    }


    /**
     * Receives events raised by the service and mirrors the matching button handlers on this
     * screen.
     */
    private class ServicePlayListener implements CustomInterface.MonsterPlayerListener {


        @Override
        public void OnMediaPlayerPlay() {
            // Same decision as the Play button: resume the timer and player, unless no track is
            // ready or the sleep timer has finished. In that case songListNumber is started again
            // from the beginning.
            if (monsterPlayer.getTrack() >= 0 && !monsterPlayer.getFinish()) {
                TimerResume();
                monsterPlayer.start();
                btnPlay.setVisibility(View.INVISIBLE);
                btnPause.setVisibility(View.VISIBLE);
            } else {
                Log.i("testing", "1");
                playMusic();
            }
        }

        @Override
        public void OnMediaPlayerPause() {
            // Only the timer and the buttons change here; this method does not call pause on the
            // player.
            TimerPause();
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.INVISIBLE);
        }

        @Override
        public void OnMediaPlayerNextSong() {
            // A track change from the service restarts the timer at full length and takes the
            // service's new index for the title.
            TimerStart();
            songListNumber = monsterPlayer.getTrack();
            getSupportActionBar().setTitle(CONST.SongList.get(songListNumber));
        }
    }

    /**
     * Syncs songListNumber and the title with the service's track, then restarts the timer.
     */
    private void reloadMusicPlayer() {
        songListNumber = monsterPlayer.getTrack();
        getSupportActionBar().setTitle(CONST.SongList.get(songListNumber));

        TimerStart();

    }

    /**
     * The title is set before preparing, so trackIndex must be a valid CONST.SongList index, or
     * get throws before the service is touched.
     */
    private void MusicPlayer(int trackIndex) {
        // prepare player
        getSupportActionBar().setTitle(CONST.SongList.get(trackIndex));

        monsterPlayer.prepareMusic(trackIndex);

        btnPlay.setVisibility(View.INVISIBLE);
        btnPause.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the playlist through Helper and shows it in listItem. Both callers reach this only
     * after read-storage permission is granted.
     */
    public void initMusicList() {

        musicList = Helper.getPlayList(this);
        musicAdapter = new MusicAdapter(this, musicList);
        listItem.setAdapter(musicAdapter);
        musicAdapter.notifyDataSetChanged();

    }

    public void permissionReadStorage() {

        // When granted, the list loads at once; otherwise the result arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            initMusicList();
        }

    }


    /**
     * Explains why storage access is needed. ALLOW asks again with the same request code, so the
     * result returns to onRequestPermissionsResult; DONT ALLOW only closes the dialog.
     */
    public void showAlert() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage("App needs permission external storage to read song.");
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "DONT ALLOW",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "ALLOW",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                });

        // Button colours are set in onShow because AlertDialog creates its buttons only when
        // shown, so getButton returns null before that.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#CC000000"));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#CC000000"));
            }
        });

        alertDialog.show();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("permission", "" + requestCode);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty grantResults means the request was interrupted, and it is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initMusicList();

                } else {

                    // permission is denied, you can ask for permission again, if you want
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // The rationale check returns false once the user has chosen not to be
                        // asked again. In that case no alert appears and the list is not loaded.
                        showAlert();
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.action_add) {

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Set by the first back press and cleared 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A second back press within two seconds finishes the activity; the first only shows a
        // toast and sets the flag.
        if (doubleBackToExitPressedOnce) {

            finish();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    ///===============================timer======================================
    private int progress = 0;
    /**
     * Milliseconds left at the last tick, or the full length set by onTimeSet while paused;
     * TimerResume restarts from it.
     */
    private long saveProgress = 0;
    /**
     * The single live countdown. TimerStart and TimerResume cancel it before replacing it, so two
     * timers do not run at once.
     */
    MyCountDownTimer myCountDownTimer;

    /**
     * timer計時器
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps milliseconds for resuming and shows whole seconds: 65,400 ms left gives
            // progress 65 on the bar and chronometer text for 65 seconds.
            saveProgress = millisUntilFinished;
            progress = (int) (millisUntilFinished / 1000);
            String m_timer = Helper.ParseTimeToString(progress);
            seekBar.setProgress(progress);
            chronoTimer.setText(m_timer);
        }

        @Override
        public void onFinish() {
            // At zero the player is paused and flagged finished. The next Play, from the button or
            // the service, then prepares the track again with a full timer instead of resuming.
            seekBar.setProgress(0);
            String m_timer = Helper.ParseTimeToString(0);
            chronoTimer.setText(m_timer);
            monsterPlayer.pause();
            monsterPlayer.setFinish(true);
            btnPlay.setVisibility(View.VISIBLE);
            btnPause.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops onTick and onFinish from touching this activity's views
        // or the service after destruction.
        TimerPause();
        // Only a connected player is told to drop its notification. The binding made in onCreate
        // is released either way.
        if (monsterPlayer != null) {
            monsterPlayer.destroyNotification();
        }
        unbindService(mConnMonsterPlayer);

        // cancelAll removes every notification this app has posted.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();


    }

    //===============================dialog=====================================
    @Override
    public boolean onSupportNavigateUp() {

        // The up button opens a new song-list dialog. A pick becomes songListNumber and plays from
        // the start with a full timer, and returning true marks the navigation as handled.
        dialogSongList = new DialogSongList(this);

        dialogSongList.setListener(new DialogSongList.SongListener() {
            @Override
            public void selectedSong(int song) {

                Log.i("song", "" + song);
                songListNumber = song;
                playMusic();
                dialogSongList.dismiss();
            }
        });
        dialogSongList.show();

        return true;
    }

    /**
     * Launch counter read from AppSettings in onCreate; 0 means this launch may show the
     * interstitial.
     */
    private int appLoginCount = 0;

    private String mLanguageCode = "en";


}
