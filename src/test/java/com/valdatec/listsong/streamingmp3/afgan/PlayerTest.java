/*
 * Drives the player screen and PlayerService together through Host.openPlayer over three fixed
 * tracks. After skips, taps, pauses, seeks and a track's end, it checks the shown name, lyrics,
 * data source, notification, seek bar and play icon. Current state is read from PlayerService's
 * static fields (currentSelected, songArray, mediaPlayer), which the screen and the service share.
 * Time passes only when the main looper is idled, so each action is followed by an idle; Host's
 * media info makes every track last 180 s.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Rebuilt before each test. Index 1 has empty lyrics, so it covers the hidden lyrics view, and
     * index 2 puts a dash and spaces in the name.
     */
    private final ArrayList<ItemListTrack> tracks = new ArrayList<>();

    @Before
    public void setUp() {
        tracks.add(new ItemListTrack(3, "Rivers of Home", "http://h/channel/upload/Rivers of Home.mp3", "Water runs"));
        tracks.add(new ItemListTrack(2, "Morning Light", "http://h/channel/upload/Morning Light.mp3", ""));
        tracks.add(new ItemListTrack(1, "Kabul Nights - Live", "http://h/channel/upload/Kabul Nights - Live.mp3", "Stars"));
    }

    /** The intent that a tap on the row at index opens the player with. */
    private Intent row(int index) {
        // The track list goes through this static field, not through the intent, so it is set
        // before each screen is built.
        PreviewActivity.trackListArraySend = tracks;
        return new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("TRACKID", tracks.get(index).getTrackId()).putExtra("SELECT", index)
                .putExtra("LYRICS", tracks.get(index).getTrackLyrics()).putExtra("NOTI", "none");
    }

    private PreviewActivity open(int index) {
        return Host.openPlayer(row(index));
    }

    private static String text(PreviewActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int icon(PreviewActivity player) {
        return shadowOf(((ImageButton) player.findViewById(R.id.playspause)).getDrawable()).getCreatedFromResId();
    }

    private void assertShows(PreviewActivity player, int index) {
        assertEquals(index, PlayerService.currentSelected);
        assertEquals(tracks.get(index).getTrackName(), text(player, R.id.now_playing_text));
        String lyrics = tracks.get(index).getTrackLyrics();
        TextView shown = player.findViewById(R.id.lyricsTxt);
        assertEquals(lyrics.isEmpty() ? View.GONE : View.VISIBLE, shown.getVisibility());
        if (!lyrics.isEmpty()) {
            assertEquals("Lyrics \n" + lyrics, shown.getText().toString());
        }
        // Spaces in the URL must reach the media player as %20: ".../upload/Rivers of Home.mp3"
        // becomes ".../upload/Rivers%20of%20Home.mp3".
        assertEquals(DataSource.toDataSource(tracks.get(index).getTrackUrl().replace(" ", "%20")),
                shadowOf(PlayerService.mediaPlayer).getDataSource());
    }

    /** The foreground notification's view, as the status bar shows it. */
    private static View controls(PlayerService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.player_small_notification, notification.contentView.getLayoutId());
        // Inflates the RemoteViews into a real view tree so that the test can find its texts and
        // click its buttons.
        return notification.contentView.apply(service, new FrameLayout(service));
    }

    private static String notifiedName(PlayerService service) {
        return ((TextView) controls(service).findViewById(R.id.player_song_name)).getText().toString();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Half a second on the looper lets the click's work and the UI updates it posts run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void openingPlaysTheRowWithItsNotification() {
        PreviewActivity player = open(2);
        assertShows(player, 2);
        assertSame(tracks, PlayerService.songArray);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        // The foreground notification names the track being played, not the first track in the
        // list.
        assertEquals("Kabul Nights - Live", notifiedName(player.service));
    }

    @Test
    public void skipsWrapAroundBothWaysWithTheLyrics() {
        PreviewActivity player = open(2);
        // Next from the last index wraps to 0, and previous from 0 wraps back to 2 before going on
        // to 1.
        tap(player.getWindow().getDecorView(), R.id.playerNextBtn);
        assertShows(player, 0);
        assertEquals("Rivers of Home", notifiedName(player.service));
        tap(player.getWindow().getDecorView(), R.id.playerFoewBtn);
        assertShows(player, 2);
        tap(player.getWindow().getDecorView(), R.id.playerFoewBtn);
        assertShows(player, 1);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void openingAnotherRowStopsTheTrackBefore() {
        PreviewActivity first = open(0);
        MediaPlayer before = PlayerService.mediaPlayer;
        // Cleared so that getNextStartedService below returns the start made by the second screen,
        // not the first.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // The first screen stays bound, so the service lives on and gets the second start.
        PreviewActivity second = Robolectric.buildActivity(PreviewActivity.class, row(2)).create().start().resume().get();
        // startId 2, because the same service instance already handled start 1.
        first.service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertShows(second, 2);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        // The first track's player must have left STARTED, so the two tracks do not play at once.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(before).getState());
    }

    @Test
    public void randomSkipsShowTheTrackThatPlays() {
        PreviewActivity player = open(0);
        PlayerService.currentActivity = "main"; // as a start with ACTIVITY "main" leaves it
        // Whatever index each skip picks is read back from the service and must match what the
        // screen shows.
        for (int i = 0; i < 10; i++) {
            tap(player.getWindow().getDecorView(), R.id.playerNextBtn);
            assertShows(player, PlayerService.currentSelected);
        }
    }

    @Test
    public void playPauseTogglesPlaybackAndIcon() {
        PreviewActivity player = open(0);
        // pausse is the icon while playing; playys is the icon while paused.
        assertEquals(R.mipmap.pausse, icon(player));
        // Sixty seconds of playback first, so the pause position is far from zero when resuming is
        // checked against it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        tap(player.getWindow().getDecorView(), R.id.playspause);
        assertFalse(PlayerService.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.playys, icon(player));
        int pausedAt = PlayerService.mediaPlayer.getCurrentPosition();
        tap(player.getWindow().getDecorView(), R.id.playspause);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.pausse, icon(player));
        // The check is >= because the half-second idle after the tap lets playback move on past
        // pausedAt.
        assertTrue(PlayerService.mediaPlayer.getCurrentPosition() >= pausedAt);
    }

    @Test
    public void seekBarFollowsPlaybackAndSeeksOnDrag() {
        PreviewActivity player = open(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // The maximum equals the 180000 ms duration from Host's media info.
        assertEquals(180000, seekBar.getMax());
        assertEquals("01:00", text(player, R.id.currentTime));
        // totalTime shows what is left rather than the length: 01:00 + 01:59 and later 02:31 +
        // 00:28 each come to just under 3:00.
        assertEquals("01:59", text(player, R.id.totalTime));
        // Calls the listener as a user drag (fromUser true) to 150 s; the labels change after the
        // next second of idling.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 150000, true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("02:31", text(player, R.id.currentTime));
        assertEquals("00:28", text(player, R.id.totalTime));
    }

    @Test
    public void finishedTrackGivesWayToTheNext() {
        PreviewActivity player = open(2);
        // 181 s is past the 180 s track, so completion moves playback on, from the last index
        // round to index 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertShows(player, 0);
        assertTrue(PlayerService.mediaPlayer.isPlaying());
    }

    @Test
    public void notificationButtonsActOnTheService() {
        PreviewActivity player = open(0);
        // Previous from index 0 wraps to 2, and the rebuilt notification carries that name.
        tap(controls(player.service), R.id.player_previous);
        assertShows(player, 2);
        assertEquals("Kabul Nights - Live", notifiedName(player.service));
        tap(controls(player.service), R.id.player_next);
        assertShows(player, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        tap(controls(player.service), R.id.player_pause);
        assertFalse(PlayerService.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.playys, icon(player));
        int pausedAt = PlayerService.mediaPlayer.getCurrentPosition();
        // Read again after the pause because the notification is replaced; when paused, it hides
        // pause.
        View controls = controls(player.service);
        assertEquals(View.GONE, controls.findViewById(R.id.player_pause).getVisibility());
        controls.findViewById(R.id.player_play).performClick();
        // idle() runs pending work without advancing time, so the resumed position can equal
        // pausedAt exactly.
        shadowOf(getMainLooper()).idle();
        assertTrue(PlayerService.mediaPlayer.isPlaying());
        assertEquals(pausedAt, PlayerService.mediaPlayer.getCurrentPosition());
        assertEquals(R.mipmap.pausse, icon(player));
    }

    @Test
    public void backOpensTheList() {
        PreviewActivity player = open(0);
        player.onBackPressed();
        // Back leaves the player by starting MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
