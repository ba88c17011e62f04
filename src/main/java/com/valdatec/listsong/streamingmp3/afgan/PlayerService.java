/*
 * Plays a list of tracks handed in by an Intent through one static MediaPlayer, keeps a foreground
 * notification with previous, play, pause, next and close buttons, and broadcasts which list index
 * is playing. onStartCommand stores the list, the selected index and a source tag in static
 * fields, builds the notification through noti, then creates a player and prepares it
 * asynchronously; each prepared listener starts playback and records the duration. Tracks change
 * in three ways: a bound client calls changeTrack, a finished track reaches onCompletion, or a
 * notification button broadcast reaches playerReceiver. Each of these releases the player and
 * builds a new one rather than reusing it. The source tag "offline" skips URL encoding, and "main"
 * picks the next index at random.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Random;

public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Prefix for the completion action and the notification button actions; ACTION_PLAY_START and
     * ACTION_PLAY_CHANGE are bare strings without it.
     */
    public static final String INTENT_BASE_NAME = "com.valdatec.listsong.streamingmp3.afgan.PlayerService";

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String ACTION_PLAY_START = "PLAY_START";
    /**
     * Sent by changeTrack with SELECT, TRACKID and LYRICS extras.
     */
    public static final String ACTION_PLAY_CHANGE = "PLAY_CHANGE";


    /**
     * <p>Broadcast action sent every time a track has finished playing in this service.<p>
     */
    public static final String ACTION_PLAY_COMPLETED = INTENT_BASE_NAME
            + ".ACTION_PLAY_COMPLETED";
    /**
     * Each notification action is the prefix with a suffix appended directly. playerReceiver
     * matches these exact strings, and setListeners wraps each one in a broadcast PendingIntent.
     */
    public static final String NOTIFY_PAUSE = INTENT_BASE_NAME + "musicplayer.pause";
    public static final String NOTIFY_CLOSE = INTENT_BASE_NAME + "musicplayer.close";
    public static final String NOTIFY_NEXT = INTENT_BASE_NAME + "musicplayer.next";
    public static final String NOTIFY_PREVIOUS = INTENT_BASE_NAME + "musicplayer.previous";
    public static final String NOTIFY_PLAY = INTENT_BASE_NAME + "musicplayer.play";

    /**
     * Returned by onBind so clients can reach the instance through PlayerBinder.getService.
     */
    final IBinder mBinder = new PlayerBinder();
    /**
     * Static so other classes can read playback state. It is null between a release and the next
     * creation, and it is replaced on every track change, so listeners must be attached again each
     * time.
     */
    public static MediaPlayer mediaPlayer = null;
    public static String currentActivity;
    /**
     * Replaced from the SONGS extra on each start command; currentSelected must stay within 0 to
     * size minus 1 because every path indexes it directly.
     */
    public static ArrayList<ItemListTrack> songArray = new ArrayList<>();
    public static int currentSelected;
    public static String track_url_start;
    public static String trackID;
    /**
     * Milliseconds, set only in the prepared callbacks. It is 0 before the first track prepares
     * and holds the previous track's value until the next one prepares.
     */
    public static int duration = 0;
    NotificationCompat.Builder not;
    RemoteViews contentView;

    /**
     * The players built in this class get anonymous prepared listeners, so this method runs only
     * for a player that registers the service itself as its listener.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
        if (mp == mediaPlayer) {
            mediaPlayer.start();
        }
    }

    /**
     * Requires the SONGS and ACTIVITY extras and an in-range SELECTED; a missing extra or a bad
     * index throws here. START_NOT_STICKY keeps the system from restarting the service with a null
     * intent after it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        songArray = (ArrayList<ItemListTrack>) intent.getExtras().getSerializable("SONGS");
        currentSelected = intent.getIntExtra("SELECTED", 0);
        currentActivity = intent.getStringExtra("ACTIVITY");
        // Drops the previous foreground notification before noti posts a new one.
        stopForeground(true);
        // Streamed URLs get spaces encoded, so "a b.mp3" becomes "a%20b.mp3". Offline paths are
        // reassigned raw just below.
        track_url_start = songArray.get(currentSelected).getTrackUrl().replaceAll(" ", "%20");
        if (currentActivity.equals("offline")) {
            track_url_start = songArray.get(currentSelected).getTrackUrl();
        }
        Intent intents = new Intent();
        intents.setAction(ACTION_PLAY_START);
        intents.putExtra("SELECT", currentSelected);
        this.sendBroadcast(intents);
        noti(songArray, currentSelected);
        // Stops and frees any earlier player so two tracks never play at once.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        // A freshly created player is not playing, so this branch is taken.
        if (!mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.setDataSource(track_url_start);
                // prepareAsync returns at once; playback and the duration come later from the
                // prepared callback.
                mediaPlayer.prepareAsync();
                mediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                duration = mp.getDuration();
                            }
                        });
            } catch (Exception e) {

            }
        }

        // The receiver handles all five notification actions; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFY_CLOSE);
        intentFilter.addAction(NOTIFY_NEXT);
        intentFilter.addAction(NOTIFY_PAUSE);
        intentFilter.addAction(NOTIFY_PLAY);
        intentFilter.addAction(NOTIFY_PREVIOUS);
        this.registerReceiver(playerReceiver, intentFilter);
        return Service.START_NOT_STICKY;
    }

    /**
     * Toggles playback at the current position through mPausePlay, then sets PreviewActivity's
     * static button image: "pausse" while playing, "playys" while paused. On Lollipop and later it
     * uses the theme-aware drawable lookup.
     */
    public void pauseTrack() {
        if (PlayerService.mediaPlayer != null) {

            if (mPausePlay(mediaPlayer.getCurrentPosition())) {
                Drawable drawable;
                Resources res = getResources();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = res.getDrawable(R.mipmap.pausse, getApplicationContext().getTheme());
                } else {
                    drawable = res.getDrawable(R.mipmap.pausse);
                }

                if (PreviewActivity.playPauseButton != null)
                    PreviewActivity.playPauseButton.setImageDrawable(drawable);

            } else {
                Drawable drawable;
                Resources res = getResources();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    drawable = res.getDrawable(R.mipmap.playys, getApplicationContext().getTheme());
                } else {
                    drawable = res.getDrawable(R.mipmap.playys);
                }
                if (PreviewActivity.playPauseButton != null)
                    PreviewActivity.playPauseButton.setImageDrawable(drawable);
            }
        }

    }

    /**
     * Uses position as the new index, except for source "main", where a random index from 0 to
     * size minus 1 replaces it and may repeat the current track. It broadcasts the change before
     * the old player is torn down.
     */
    public void changeTrack(int position) {
        currentSelected = position;
        // Every path compares currentActivity directly, so it must be set by onStartCommand before
        // this runs.
        if (currentActivity.equals("main")) {
            currentSelected = new Random().nextInt(songArray.size());
        }
        if (currentActivity.equals("offline")) {
            track_url_start = songArray.get(currentSelected).getTrackUrl();
        } else {
            track_url_start = songArray.get(currentSelected).getTrackUrl().replaceAll(" ", "%20");
        }

        Intent intent = new Intent();
        intent.setAction(ACTION_PLAY_CHANGE);
        intent.putExtra("SELECT", currentSelected);
        intent.putExtra("TRACKID", songArray.get(currentSelected).getTrackId());
        intent.putExtra("LYRICS", songArray.get(currentSelected).getTrackLyrics());
        this.sendBroadcast(intent);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (!mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.setDataSource(track_url_start);
                mediaPlayer.prepareAsync();
                mediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                duration = mp.getDuration();
                            }
                        });
            } catch (Exception e) {

            }
        }
        // not stays null until noti first runs. Reposting under id 5 replaces the existing
        // notification with the new title.
        if (not != null) {
            not.getContentView().setTextViewText(R.id.player_song_name, songArray.get(currentSelected).getTrackName());
            startForeground(5, not.build());
        }

    }

    /**
     * Returns true when playback is running after the call. It seeks before resuming; pauseTrack
     * passes the current position, so playback resumes where it paused.
     */
    public boolean mPausePlay(int seekPosition) {
        boolean isPlaying;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPlaying = false;
        } else {
            mediaPlayer.seekTo(seekPosition);
            mediaPlayer.start();
            isPlaying = true;
        }
        return isPlaying;
    }

    /**
     * Starts playback even if the player was paused.
     */
    public void seekPosition(int position) {
        mediaPlayer.seekTo(position);
        mediaPlayer.start();
    }

    /**
     * Length of the last prepared track in milliseconds, or 0 if none has prepared.
     */
    public int maxDurations() {
        return duration;
    }

    /**
     * Requires a non-null player.
     */
    public int currentPositions() {
        return mediaPlayer.getCurrentPosition();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Advances with wraparound: with 5 tracks, index 4 goes to 0 and index 2 goes to 3. Source
     * "main" overrides this with a random index.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (currentSelected == songArray.size() - 1) {
            currentSelected = 0;
        } else {
            currentSelected = currentSelected + 1;
        }
        if (currentActivity.equals("main")) {
            currentSelected = new Random().nextInt(songArray.size());
        }
        if (currentActivity.equals("offline")) {
            track_url_start = songArray.get(currentSelected).getTrackUrl();
        } else {
            track_url_start = songArray.get(currentSelected).getTrackUrl().replaceAll(" ", "%20");
        }
        // Sends SELECT and TRACKID so listeners can follow the advance; the notification title is
        // not refreshed on this path.
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAY_COMPLETED);
        intent.putExtra("SELECT", currentSelected);
        intent.putExtra("TRACKID", songArray.get(currentSelected).getTrackId());
        this.sendBroadcast(intent);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        // Registering this service again keeps the chain going, so each finished track starts the
        // next one.
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (!mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.setDataSource(track_url_start);
                mediaPlayer.prepareAsync();
                mediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                duration = mp.getDuration();
                            }
                        });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Checks isPlaying before stop, then releases and clears the static reference so later null
     * checks see it is gone.
     */
    private void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }

    /**
     * Frees the player and unregisters the button receiver before the service goes away.
     */
    @Override
    public void onDestroy() {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returned by onBind; getService hands bound clients this running instance.
     */
    public class PlayerBinder extends Binder {
        PlayerService getService() {
            // Return this service instance so bound clients can call its public methods
            return PlayerService.this;
        }
    }

    /**
     * Dispatches notification button clicks. The play and pause branches both need not to be
     * non-null, which noti ensures after a start command.
     */
    public BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // PLAY shows the pause button and hides play, then toggles through pauseTrack, which
            // flips the state whichever button was pressed.
            if (intent.getAction().equals(NOTIFY_PLAY)) {
                not.getContentView().setViewVisibility(R.id.player_pause, View.VISIBLE);
                not.getContentView().setViewVisibility(R.id.player_play, View.GONE);
                pauseTrack();
                not.getContentView().setTextViewText(R.id.player_song_name, songArray.get(currentSelected).getTrackName());
                startForeground(5, not.build());

            } else if (intent.getAction().equals(NOTIFY_PAUSE)) {
                not.getContentView().setViewVisibility(R.id.player_pause, View.GONE);
                not.getContentView().setViewVisibility(R.id.player_play, View.VISIBLE);
                pauseTrack();
                not.getContentView().setTextViewText(R.id.player_song_name, songArray.get(currentSelected).getTrackName());
                startForeground(5, not.build());
            } else if (intent.getAction().equals(NOTIFY_NEXT)) {
                // With 3 tracks, next from index 2 wraps to 0.
                if (currentSelected == songArray.size() - 1) {
                    currentSelected = 0;
                } else {
                    currentSelected++;
                }

                // changeTrack may replace the index with a random one for "main", so the title
                // below reads currentSelected after the call.
                changeTrack(currentSelected);
                not.getContentView().setTextViewText(R.id.player_song_name, songArray.get(currentSelected).getTrackName());
                startForeground(5, not.build());

            } else if (intent.getAction().equals(NOTIFY_CLOSE)) {
                // Ends the whole process at once; Android does not call onDestroy for this, so no
                // player release or receiver unregistration runs here.
                System.exit(0);

            } else if (intent.getAction().equals(NOTIFY_PREVIOUS)) {

                // With 3 tracks, previous from index 0 wraps to 2.
                if (currentSelected == 0) {
                    currentSelected = songArray.size() - 1;
                } else {
                    currentSelected--;
                }

                changeTrack(currentSelected);
                not.getContentView().setTextViewText(R.id.player_song_name, songArray.get(currentSelected).getTrackName());
                startForeground(5, not.build());
            }


        }
    };

    /**
     * Builds the foreground notification for the selected track. Tapping it opens PreviewActivity
     * with SELECT, LYRICS and NOTI extras. Request code 0 with FLAG_UPDATE_CURRENT keeps one
     * PendingIntent and refreshes its extras on each call.
     */
    public void noti(ArrayList<ItemListTrack> songs, int selected) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("SELECT", selected);
        intent.putExtra("LYRICS", songs.get(selected).getTrackLyrics());
        intent.putExtra("NOTI", "notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The custom layout is kept in contentView, and setListeners wires its buttons before the
        // first post.
        contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.player_small_notification);
        not = new NotificationCompat.Builder(this)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(songs.get(selected).getTrackName())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent).setCustomContentView(contentView);
        not.getContentView().setTextViewText(R.id.player_song_name, songs.get(selected).getTrackName());
        setListeners(contentView);
        // Id 5 is used for every post, so later startForeground calls replace this notification
        // rather than adding new ones.
        startForeground(5, not.build());

    }

    /**
     * Binds each button id to a broadcast of its action. All five use request code 0, but their
     * actions differ, so each gets its own PendingIntent.
     */
    public void setListeners(RemoteViews view) {

        try {
            Intent previous = new Intent(NOTIFY_PREVIOUS);
            PendingIntent pendingI = PendingIntent.getBroadcast(getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.player_previous, pendingI);

            Intent close = new Intent(NOTIFY_CLOSE);
            PendingIntent pendingC = PendingIntent.getBroadcast(getApplicationContext(), 0, close, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.player_close, pendingC);

            Intent pause = new Intent(NOTIFY_PAUSE);
            PendingIntent pendingPause = PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.player_pause, pendingPause);

            Intent next = new Intent(NOTIFY_NEXT);
            PendingIntent pendingNext = PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.player_next, pendingNext);


            Intent play = new Intent(NOTIFY_PLAY);
            PendingIntent pendingplay = PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.player_play, pendingplay);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
