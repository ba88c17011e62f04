/*
 * Plays a track list and shows its controls, reading the list from the static trackListArraySend
 * at the index held in selected. onCreate reads the index and lyrics from the launching intent and
 * builds the views. Unless the activity is being recreated or was opened from the notification, it
 * restarts PlayerService with the whole list, and in every case it binds to that service. Once the
 * binding connects, a Runnable reposts itself to refresh the seek bar and time labels from the
 * service. Broadcasts registered in onResume update the title and lyrics when the service changes
 * or finishes a track.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Timer;

public class PreviewActivity extends Activity {
    public static ImageButton playPauseButton;
    /**
     * Shared track list that onCreate indexes right away, so it must be assigned before this
     * activity starts; RecyclerViewAdapter sets it just before startActivity.
     */
    public static ArrayList<ItemListTrack> trackListArraySend;
    /**
     * Bundle key under which onSaveInstanceState stores the selected index.
     */
    public static String RESTORE_CURRENT_TRACK = "restore_current_track";
    public static ItemListTrack item;
    private static final long UPDATE_INTERVAL = 1000;
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    String activity;
    int trackId;
    String names;
    /**
     * True from onServiceConnected until onServiceDisconnected or onDestroy; the seek bar loop and
     * pauseTrack do nothing while it is false.
     */
    boolean bounded;
    /**
     * Last playback position polled by the seek bar loop, passed to the service when play/pause is
     * toggled.
     */
    int position;
    /**
     * Index into trackListArraySend of the current track, changed by the previous/next buttons and
     * by service broadcasts.
     */
    int selected;
    String files;
    Drawable drawable;
    String lyrics;
    TextView currentTime;
    TextView totalTime;
    PlayerService service;
    private SeekBar seekBar;
    AdView adView;
    Context context;
    String imagez;
    int mDuration;
    TextView titleMusic;
    DatabaseHandler db;
    String url_clear;
    ImageView next;
    ProgressBar progressBar;
    ImageView previous;
    ImageView coverArtisiImage;
    TextView lt;
    SharedPreferences sPref;
    String mediaUrl, urls;
    InterstitialAd mInterstitialAd2;

    /**
     * Registered in onResume for the three PlayerService actions and unregistered in onDestroy.
     */
    public BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == PlayerService.ACTION_PLAY_COMPLETED) {
                // A missing SELECT extra falls back to index 0.
                selected = intent.getIntExtra("SELECT", 0);
                trackId = intent.getIntExtra("TRACKID", 0);

                // The title is set before the try block, so a failure while reading lyrics cannot
                // leave the old title showing.
                titleMusic.setText(trackListArraySend.get(selected).getTrackName());

                // Null lyrics make equals throw inside the try; the exception is swallowed, and
                // the lyrics view keeps its previous text and visibility.
                try {
                    lyrics = trackListArraySend.get(selected).getTrackLyrics();

                    if (!lyrics.equals("")) {
                        lt.setText("Lyrics \n" + lyrics);
                        lt.setVisibility(TextView.VISIBLE);
                        lt.setMovementMethod(new ScrollingMovementMethod());
                    } else {
                        lt.setVisibility(TextView.GONE);
                    }
                } catch (Exception e) {
                }
            }
            // Handles a track change the same way as a completed track, but sets the title after
            // the lyrics.
            if (intent.getAction() == PlayerService.ACTION_PLAY_CHANGE) {

                selected = intent.getIntExtra("SELECT", 0);
                trackId = intent.getIntExtra("TRACKID", 0);
                try {
                    lyrics = trackListArraySend.get(selected).getTrackLyrics();
                    if (!lyrics.equals("")) {
                        lt.setText("Lyrics \n" + lyrics);
                        lt.setVisibility(TextView.VISIBLE);
                        lt.setMovementMethod(new ScrollingMovementMethod());
                    } else {
                        lt.setVisibility(TextView.GONE);
                    }
                } catch (Exception e) {

                }
                titleMusic.setText(trackListArraySend.get(selected).getTrackName());
            }

            // A start broadcast only updates the index; the title and lyrics stay as they are.
            if (intent.getAction() == PlayerService.ACTION_PLAY_START)

            {
                selected = intent.getIntExtra("SELECT", 0);
            }


        }
    };
    Handler handler = new Handler();
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast needs the binder to be PlayerService.PlayerBinder, which gives the running
            // service instance directly.
            PlayerService.PlayerBinder mBinder = (PlayerService.PlayerBinder) binder;
            service = mBinder.getService();
            bounded = true;
            // The refresh loop starts only here, after service points at the bound instance.
            updateSeekbar();


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("DISCONNECT", "DISCONNECTED");
            bounded = false;
        }
    };
    private Timer timer;
    private SharedPreferences preferences;
    /**
     * Reposts itself every 100 ms while bounded; when bounded becomes false, the next run skips
     * the repost and the loop stops.
     */
    private Runnable mUpdateSeekbar = new Runnable() {
        public void run() {

            if (bounded) {
                seekBar.setMax(service.maxDurations());
                position = service.currentPositions();
                seekBar.setProgress(position);
                currentTime.setText(getTimeString(service.currentPositions()));
                // remaining time
                totalTime.setText(getTimeString(service.maxDurations() - service.currentPositions()));
                handler.postDelayed(mUpdateSeekbar, 100);

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_activity);

        mInterstitialAd2 = new InterstitialAd(this);
        mInterstitialAd2.setAdUnitId(getString(R.string.interstitialid));


        // After the ad closes, a new one is preloaded and playback is toggled, so the tap that
        // showed the ad still has its effect.
        mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial2();

                pauseTrack();
            }


        });

        requestNewInterstitial2();

        db = new DatabaseHandler(this);


        // The intent must carry extras; the adapter passes SELECT, LYRICS and NOTI but no
        // "activity", so this reads null until the reset below.
        activity = getIntent().getExtras().getString("activity");
        selected = getIntent().getExtras().getInt("SELECT");
        lyrics = getIntent().getExtras().getString("LYRICS");


        // A placeholder instance that onServiceConnected replaces with the bound service.
        service = new PlayerService();
        lt = findViewById(R.id.lyricsTxt);
        try {
            if (!lyrics.equals("")) {
                lt.setText("Lyrics \n" + lyrics);
                lt.setVisibility(TextView.VISIBLE);
                lt.setMovementMethod(new ScrollingMovementMethod());
            } else {
                lt.setVisibility(TextView.GONE);
            }

        } catch (Exception e) {

        }


        // An empty value sends makeUI and changeTrack down the non-offline branch and is passed to
        // the service as ACTIVITY.
        activity = "";
        // Requires trackListArraySend to be set and selected to be within its bounds.
        trackId = trackListArraySend.get(selected).getTrackId();
        url_clear = trackListArraySend.get(selected).getTrackUrl();

        makeUI();

        loadBanner();

        // The adapter passes "none" here; noti.equals is called on this value, so the extra must
        // be present.
        String noti = getIntent().getExtras().getString("NOTI");
        // On a fresh launch that did not come from the notification, any running service is
        // stopped and then started with the full list and index. Otherwise the index is taken from
        // what the service is already playing.
        if (savedInstanceState == null && !noti.equals("notification")) {
            try {
                stopService(new Intent(PreviewActivity.this, PlayerService.class));
            } catch (Exception e) {
            }

            Intent i = new Intent(this, PlayerService.class);
            i.putExtra("URL", url_clear);
            i.putExtra("SONGS", trackListArraySend);
            i.putExtra("SELECTED", selected);
            i.putExtra("ACTIVITY", activity);

            startService(i);
            bindService(i, connection, Context.BIND_AUTO_CREATE);
        } else {
            selected = PlayerService.currentSelected;
        }
        // Binds on every path, which gives the single unbindService in onDestroy a matching bind.
        bindService(new Intent(this, PlayerService.class), connection, Context.BIND_AUTO_CREATE);


        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around: with 5 tracks, previous from index 0 goes to 4.
                if (selected == 0) {
                    selected = trackListArraySend.size() - 1;
                } else {
                    selected--;
                }
                changeTrack(selected);
                try {
                    lyrics = trackListArraySend.get(selected).getTrackLyrics();
                    if (!lyrics.equals("")) {
                        lt.setText("Lyrics \n" + lyrics);
                        lt.setVisibility(TextView.VISIBLE);
                        lt.setMovementMethod(new ScrollingMovementMethod());
                    } else {
                        lt.setVisibility(TextView.GONE);
                    }
                } catch (Exception e) {

                }
            }
        });


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps around: with 5 tracks, next from index 4 goes to 0.
                if (selected == trackListArraySend.size() - 1) {
                    selected = 0;
                } else {
                    selected++;
                }
                changeTrack(selected);
                try {
                    lyrics = trackListArraySend.get(selected).getTrackLyrics();
                    if (!lyrics.equals("")) {
                        lt.setText("Lyrics \n" + lyrics);

                        lt.setVisibility(TextView.VISIBLE);
                        lt.setMovementMethod(new ScrollingMovementMethod());
                    } else {
                        lt.setVisibility(TextView.GONE);
                    }
                } catch (Exception e) {

                }

            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // when an interstitial is shown, the track is toggled once it is closed
                if (mInterstitialAd2.isLoaded()) {

                    mInterstitialAd2.show();

                } else {
                    pauseTrack();
                }
            }

        });


        // onProgressChanged seeks only when fromUser is true, so the loop's own setProgress calls
        // do not feed back into the service.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    service.seekPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }


    /**
     * Must run after activity and selected are set. It looks up the views, shows the title and
     * starts with the pause icon, since playback is about to begin.
     */
    public void makeUI() {

        next = findViewById(R.id.playerNextBtn);
        previous = findViewById(R.id.playerFoewBtn);
        totalTime = findViewById(R.id.totalTime);
        currentTime = findViewById(R.id.currentTime);
        seekBar = findViewById(R.id.seekBar);
        coverArtisiImage = findViewById(R.id.coverImage);
        playPauseButton = findViewById(R.id.playspause);
        titleMusic = findViewById(R.id.now_playing_text);

        // Both branches show the same title; the offline branch also clears trackId.
        if (activity.equals("offline")) {
            trackId = 0;
            titleMusic.setText(trackListArraySend.get(selected).getTrackName());
        } else {
            titleMusic.setText(trackListArraySend.get(selected).getTrackName());
        }

        Resources res = getResources();
        // The themed getDrawable overload is available only from API 21, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = res.getDrawable(R.mipmap.pausse, getApplicationContext().getTheme());
        } else {
            drawable = res.getDrawable(R.mipmap.pausse);
        }

        playPauseButton.setImageDrawable(drawable);


    }

    /**
     * Forwards the new index to whatever instance service currently refers to.
     */
    public void changeTrack(int position) {
        if (activity.equals("offline")) {
            service.changeTrack(position);
        } else {
            service.changeTrack(position);
        }
    }

    /**
     * Schedules the first refresh 100 ms from now; the Runnable keeps itself going from there.
     */
    public void updateSeekbar() {
        handler.postDelayed(mUpdateSeekbar, 100);

    }

    /**
     * Formats a duration as mm:ss and drops whole hours. Example: 3725000 ms % 3600000 = 125000,
     * which is 2 minutes and 5 seconds, so "02:05".
     */
    private String getTimeString(long millis) {
        StringBuffer buf = new StringBuffer();

        final long minutes = (millis % (1000 * 60 * 60)) / (1000 * 60);
        final long seconds = ((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
        buf
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));
        return buf.toString();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // onCreate always binds, so this unbinds even before the connection arrives or after a
        // disconnect.
        unbindService(connection);
        // Clearing the flag makes the next refresh run stop rescheduling itself.
        bounded = false;
        unregisterReceiver(playReceiver);
    }

    /**
     * Acts only while bound. The boolean returned by mPausePlay picks the icon: true shows the
     * pause image, false shows the play image.
     */
    public void pauseTrack() {
        if (bounded) {
            if (service.mPausePlay(position)) {
                Resources res = getResources();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = res.getDrawable(R.mipmap.pausse, getApplicationContext().getTheme());
                } else {
                    drawable = res.getDrawable(R.mipmap.pausse);
                }
                playPauseButton.setImageDrawable(drawable);
            } else {
                Resources res = getResources();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = res.getDrawable(R.mipmap.playys, getApplicationContext().getTheme());
                } else {
                    drawable = res.getDrawable(R.mipmap.playys);
                }
                playPauseButton.setImageDrawable(drawable);
            }
        }
    }


    /**
     * Starts MainActivity with a reverse slide and does not call super, so this activity is not
     * finished and stays on the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * The receiver is registered on every resume, and playReceiver refreshes the title and lyrics
     * from broadcasts.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (adView != null) {
            adView.resume();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PlayerService.ACTION_PLAY_COMPLETED);
        intentFilter.addAction(PlayerService.ACTION_PLAY_CHANGE);
        intentFilter.addAction(PlayerService.ACTION_PLAY_START);

        registerReceiver(playReceiver, intentFilter);
    }

    /**
     * On recreation, onCreate takes the index from PlayerService.currentSelected, not from this
     * saved value.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the currently selected track
        savedInstanceState.putInt(RESTORE_CURRENT_TRACK, selected);
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Loads a banner only when Admob is enabled in Config and the banner id resource is non-empty;
     * otherwise adView stays null, which is why the lifecycle methods check it. The view is made
     * visible once an ad loads.
     */
    public void loadBanner() {

        if (Config.Enable_Admob && !getResources().getString(R.string.ad_banner).equals("")) {
            adView = this.findViewById(R.id.adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }

    }

    /**
     * Builds a request tagged with a fixed test device id and loads it into mInterstitialAd2;
     * called at creation and after each ad closes.
     */
    private void requestNewInterstitial2() {

        String deviceId= "B3EEABB8EE11C2BE770B684D95219ECB";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mInterstitialAd2.loadAd(adRequest);
    }

}
