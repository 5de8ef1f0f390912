/*
 * Drives the player service the way the screens do, through BridgeClient. Events records every
 * PlaybackEventDispatcher callback in lists, so tests can check the latest value or whether a
 * value ever occurred. setUp only resets the process; each test calls start() itself, after
 * storing any preference the service must read when it connects, such as fade duration, play mode
 * or equalizer data. play() replaces the queue with all songs and idles long enough for progress
 * events. Assertions then read state from BridgeClient, the preferences, the notification manager
 * shadow and the effect singletons.
 */
package com.pridalor.music.player.offline.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.audiofx.BassBoost;

import com.pridalor.music.player.offline.Bridge;
import com.pridalor.music.player.offline.LockScreenActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.equalizer.BassBoostController;
import com.pridalor.music.player.offline.equalizer.VirtualizerManager;
import com.pridalor.music.player.offline.player.notification.MusicNotifier;
import com.pridalor.music.player.offline.host.Fixture;
import com.pridalor.music.player.offline.util.MediaQuery;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.pridalor.music.player.offline.util.SleepTimer;
import com.pridalor.music.player.offline.util.notifier.ProgressNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player as the screens drive it: through BridgeClient, with ERemotePlayerService bound the
 * way BridgeService binds it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * A fresh music folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private BridgeClient client;
    /**
     * JUnit makes a new test instance per test, so these lists start empty each time.
     */
    private final Events events = new Events();
    private ArrayList<Music> songs;

    /**
     * Keeps every state, track, position and session id it receives, in arrival order; key events
     * are ignored.
     */
    static class Events implements PlaybackEventDispatcher.PlaybackListener {
        final List<String> states = new ArrayList<>();
        final List<Music> musics = new ArrayList<>();
        final List<Integer> positions = new ArrayList<>();
        final List<Integer> sessions = new ArrayList<>();

        @Override
        public void onProgress(int position, int duration) {
            positions.add(position);
        }

        @Override
        public void onMusicChanged(Music music) {
            musics.add(music);
        }

        @Override
        public void onPlayStateChanged(String state) {
            states.add(state);
        }

        @Override
        public void onKeyEvent(String key, boolean response) {
        }

        @Override
        public void onAudioSessionIdChanged(int index) {
            sessions.add(index);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Only the reset happens here, so tests such as the play-mode one can store preferences
        // before start() runs.
        Fixture.newProcess();
    }

    /**
     * The listener is registered last, after the player has started; earlier events are not
     * recorded.
     */
    private void start() throws Exception {
        Fixture.startPlayer(Fixture.musicFolder(tmp.getRoot()));
        client = BridgeClient.getInstance();
        songs = MediaQuery.getAllMusic(app);
        PlaybackEventDispatcher.getInstance().addListener(events);
    }

    /**
     * Replaces the whole queue with all songs, plays the given index, and idles 1500 ms so the
     * track is playing and progress has ticked.
     */
    private void play(int index) {
        client.setPlaylist(songs);
        client.playIndex(index);
        Fixture.idle(1500);
    }

    private String current() {
        return client.getCurrentMusic().title;
    }

    @Test
    public void playsFromIndexAndReportsEvents() throws Exception {
        start();
        // The folder yields three songs.
        assertEquals(3, songs.size());

        play(1);

        assertEquals(songs.get(1).title, current());
        assertEquals("_music_playing_", client.getPlayState());
        assertTrue(events.states.contains("_music_playing_"));
        assertEquals(songs.get(1).title, events.musics.get(events.musics.size() - 1).title);
        // The last reported position is above zero once 1.5 s of playback has run.
        assertTrue(events.positions.get(events.positions.size() - 1) > 0);
        // At least one audio session id was reported.
        assertFalse(events.sessions.isEmpty());
    }

    @Test
    public void controlsAndAutoAdvance() throws Exception {
        start();
        play(0);

        // Each toggle flips between paused and playing, and the state changes at once.
        client.togglePlayPause();
        assertEquals("_music_paused_", client.getPlayState());
        client.togglePlayPause();
        assertEquals("_music_playing_", client.getPlayState());

        client.playNext();
        Fixture.idle(500);
        assertEquals(songs.get(1).title, current());
        client.playPrevious();
        Fixture.idle(500);
        assertEquals(songs.get(0).title, current());

        // Seeks to 30 s. After 1.1 s of idle, a progress event reports at least 30000 ms.
        client.seekTo(30000);
        Fixture.idle(1100);
        assertTrue(events.positions.get(events.positions.size() - 1) >= 30000);

        client.stop();
        // Stop takes effect without an idle.
        assertEquals("_music_stopped_", client.getPlayState());

        // In cycle mode the end of the last track goes on with the first.
        play(2);
        // 66000 ms of idle lets the last track end, so in cycle mode the queue wraps back to index
        // 0.
        Fixture.idle(66000);
        assertEquals(songs.get(0).title, current());
    }

    @Test
    public void editsTheQueue() throws Exception {
        start();
        // The queue starts as A B, using songs 0 and 1, with A playing. Insert-next of C gives A C
        // B, appending A gives A C B A, and removing C gives A B A, so index 1 is B again.
        client.setPlaylist(new ArrayList<>(songs.subList(0, 2)));
        client.playIndex(0);
        Fixture.idle(500);

        client.insertMusicNext(songs.get(2));
        assertEquals(songs.get(2).id, client.getPlaylist().get(1).id);
        client.appendMusic(songs.get(0));
        assertEquals(4, client.getPlaylist().size());
        client.removeMusic(songs.get(2));
        assertEquals(songs.get(1).id, client.getPlaylist().get(1).id);

        // Removing a track before the playing one leaves Next on the track after it.
        client.playIndex(1);
        Fixture.idle(500);
        client.removeMusic(songs.get(0));
        client.playNext();
        Fixture.idle(500);
        assertEquals(songs.get(0).title, current());
        // In single mode, Next after the playing last track went replays nothing.
        client.setPlayMode("_music_mode_single_");
        client.removeMusic(songs.get(0));
        client.playNext();
        assertEquals(1, client.getPlaylist().size());

        // Clearing empties the queue and stops playback.
        client.clearPlaylist();
        assertTrue(client.getPlaylist().isEmpty());
        assertEquals("_music_stopped_", client.getPlayState());

        // Adding to an empty queue starts playing it.
        client.appendMusic(songs.get(1));
        Fixture.idle(500);
        assertEquals(songs.get(1).title, current());
    }

    @Test
    public void playModeIsRestoredWhenTheServiceConnects() throws Exception {
        // Stored before start, so the service restores single mode when it connects. Next then
        // stays on index 1.
        SharedPrefsUtil.putValue(app, "_music_mode_", "_music_mode_single_");
        start();
        play(1);

        client.playNext();
        Fixture.idle(500);
        assertEquals(songs.get(1).title, current());

        // Switching to cycle makes Next advance from index 1 to index 2.
        client.setPlayMode("_music_mode_cycle_");
        client.playNext();
        Fixture.idle(500);
        assertEquals(songs.get(2).title, current());
    }

    @Test
    public void fadeDurationReachesBothPlayers() throws Exception {
        SharedPrefsUtil.putValue(app, "_key_music_fade_duration_", 3000);
        start();
        // The players of the service that BridgeClient's bridge belongs to.
        Object service = ReflectionHelpers.getField(ReflectionHelpers.getField(client, "bridge"), "this$0");
        // Each player has a long "fadeDuration". The 3000 stored before start must be in every
        // player.
        Object[] players = ReflectionHelpers.getField(service, "players");
        for (Object player : players) {
            assertEquals(3000L, (long) ReflectionHelpers.getField(player, "fadeDuration"));
        }

        // Setting 0 through the client reaches every player without an idle.
        client.setFadeDuration(0);
        for (Object player : players) {
            assertEquals(0L, (long) ReflectionHelpers.getField(player, "fadeDuration"));
        }
    }

    @Test
    public void sleepTimerTicksThenPauses() throws Exception {
        start();
        play(0);
        // ticks and reset are written from the anonymous listener; reset is a one-element array
        // because captured locals must be effectively final.
        final List<Long> ticks = new ArrayList<>();
        final boolean[] reset = {false};
        ProgressNotifier.getInstance().addListener(new ProgressNotifier.ProgressListener() {
            @Override
            public void onProgress(long progress) {
                ticks.add(progress);
            }

            @Override
            public void onReset() {
                reset[0] = true;
            }
        });

        // A 3000 ms timer with a 3500 ms idle runs out. The ticks count down, onReset fires,
        // playback pauses and the timer's duration returns to 0.
        SleepTimer.getInstance().setDuration(3000);
        SleepTimer.getInstance().start();
        Fixture.idle(3500);

        assertTrue(ticks.size() >= 2);
        assertTrue(ticks.get(0) > ticks.get(1));
        assertTrue(reset[0]);
        assertEquals("_music_paused_", client.getPlayState());
        assertEquals(0, SleepTimer.getInstance().getDuration());
    }

    @Test
    public void notificationButtonsDriveThePlayer() throws Exception {
        start();
        // A refresh before any track leaves the notification to the first one.
        MusicNotifier.getInstance().refresh(app);
        // Runs the queued work from the early refresh before the first track starts.
        Fixture.idle(0);
        play(0);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification id is read from the notifier's private field to look the notification
        // up in the shadow manager.
        int id = ReflectionHelpers.getField(MusicNotifier.getInstance(), "notificationId");
        Notification shown = shadowOf(manager).getNotification(id);
        assertTrue((shown.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
        // The number of RemoteViews actions after the first update, kept for comparison after
        // later updates.
        int actions = actions(shown);

        // The "state" action toggles play and pause, "next" and "left" move forward and back, and
        // "cancel" stops playback and removes the notification.
        app.sendBroadcast(new Intent("com.android.process.player.state"));
        Fixture.idle(0);
        assertEquals("_music_paused_", client.getPlayState());

        app.sendBroadcast(new Intent("com.android.process.player.next"));
        Fixture.idle(500);
        assertEquals(songs.get(1).title, current());

        app.sendBroadcast(new Intent("com.android.process.player.left"));
        Fixture.idle(500);
        assertEquals(songs.get(0).title, current());
        // Each update shows new views, not more and more actions in the first ones.
        assertEquals(actions, actions(shadowOf(manager).getNotification(id)));

        app.sendBroadcast(new Intent("com.android.process.player.cancel"));
        Fixture.idle(500);
        assertEquals("_music_stopped_", client.getPlayState());
        assertNull(shadowOf(manager).getNotification(id));
    }

    /**
     * Counts the actions recorded in the content view's private "mActions" list.
     */
    private static int actions(Notification notification) {
        return ((List<?>) ReflectionHelpers.getField(notification.contentView, "mActions")).size();
    }

    @Test
    public void lockScreenOpensOnlyWhenSwitchedOn() throws Exception {
        start();
        play(0);
        // With the lock-screen preference unset, user-present starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Fixture.idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());

        SharedPrefsUtil.putValue(app, "_key_lock_screen_", true);
        // getNextStartedActivity consumes what it returns, so each pass sees only the activity
        // that its own broadcast started.
        for (String action : new String[]{Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_ON, Intent.ACTION_POWER_CONNECTED}) {
            app.sendBroadcast(new Intent(action));
            Fixture.idle(0);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(action, started);
            assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void soundEffectsSwitchAndFollowNewSessions() throws Exception {
        // Stored strengths are 40 and 30. The effects later report 400 and 300, ten times the
        // stored numbers.
        SharedPrefsUtil.putValue(app, "_key_equalizer_data_",
                "{\"bass_boost\":40,\"virtual\":30,\"brand\":[]}");
        start();
        play(0);

        // A value of 1 enables the effect and stores true under the same key; 0 disables it and
        // stores false.
        client.sendKey("_key_equalizer_SWITCH_B_", 1);
        BassBoost bass = ReflectionHelpers.getField(BassBoostController.getInstance(), "bassBoost");
        assertTrue(bass.getEnabled());
        assertEquals(400, bass.getRoundedStrength());
        assertTrue(SharedPrefsUtil.getBoolean(app, "_key_equalizer_SWITCH_B_", false));

        client.sendKey("_key_equalizer_SWITCH_V_", 1);
        android.media.audiofx.Virtualizer virtualizer = ReflectionHelpers.getField(VirtualizerManager.getInstance(), "virtualizer");
        assertTrue(virtualizer.getEnabled());
        assertEquals(300, virtualizer.getRoundedStrength());

        client.sendKey("_key_equalizer_SWITCH_B_", 0);
        assertFalse(bass.getEnabled());
        assertFalse(SharedPrefsUtil.getBoolean(app, "_key_equalizer_SWITCH_B_", true));

        // A new track gets a new audio session, and the effects are made anew for it.
        client.playNext();
        Fixture.idle(500);
        // Compares object identity: after the new session, the controller holds a different
        // BassBoost.
        assertTrue(bass != ReflectionHelpers.getField(BassBoostController.getInstance(), "bassBoost"));
    }

    @Test
    public void remoteServiceListsTheUpcomingCovers() throws Exception {
        start();
        for (int i = 0; i < songs.size(); i++) {
            // Covers are set on the list before it is passed to the bridge as cover1, cover2 and
            // cover3.
            songs.get(i).pic = "cover" + (i + 1);
        }
        // Builds a separate RemotePlayerService and wraps its binder in the Bridge interface,
        // bypassing BridgeClient.
        Bridge bridge = Bridge.Stub.asInterface(
                Robolectric.buildService(RemotePlayerService.class).create().get().onBind(new Intent()));
        bridge.setPlayList(songs);
        bridge.playIndex(1);
        // Playing index 1 of three, the upcoming covers are the tracks after it, wrapping to the
        // start: cover3, then cover1. The current track is excluded.
        assertEquals(Arrays.asList("cover3", "cover1"), bridge.getUpcomingCovers());
    }
}
