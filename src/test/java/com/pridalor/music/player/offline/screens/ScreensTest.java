/*
 * Opens each player screen with the three-song queue already playing from index 0. Buttons, dials,
 * seek bars, dialogs and popups are driven, and their effect is checked on BridgeClient,
 * SharedPrefsUtil, PlayerDataStore, SleepTimer and the audio effect singletons. drag sends a
 * circular touch gesture to a dial, circleBarColour draws a VisualizerView frame and reads its bar
 * colour, and setTimer runs the timer screen to one choice. Screens are built fresh with
 * Robolectric.buildActivity. Tests idle the fixture clock after actions that reach the player,
 * before reading its state.
 */
package com.pridalor.music.player.offline.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dobimobi.offline.music.player.R;
import com.pridalor.music.player.offline.EqualizerActivity;
import com.pridalor.music.player.offline.FadeActivity;
import com.pridalor.music.player.offline.LockScreenActivity;
import com.pridalor.music.player.offline.MainActivity;
import com.pridalor.music.player.offline.RescanActivity;
import com.pridalor.music.player.offline.TimerActivity;
import com.pridalor.music.player.offline.VisualizerActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.dialog.PlayinglistActivity;
import com.pridalor.music.player.offline.equalizer.BassBoostController;
import com.pridalor.music.player.offline.equalizer.EqualizerController;
import com.pridalor.music.player.offline.host.Fixture;
import com.pridalor.music.player.offline.host.Ui;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.util.MediaQuery;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.pridalor.music.player.offline.util.SleepTimer;
import com.pridalor.music.player.offline.view.TempControlView;
import com.pridalor.music.player.offline.view.vertical.VerticalSeekbar;
import com.pridalor.music.player.offline.view.visualizer.VisualizerView;
import com.pridalor.music.player.offline.view.visualizer.renderer.CircleBarRenderer;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player screens, with a list playing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A fresh music folder for each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ArrayList<Music> songs;

    /**
     * Every test opens its screens with "Morning Light" playing after a 1.5 s idle.
     */
    @Before
    public void setUp() throws Exception {
        Fixture.newProcess();
        Fixture.startPlayer(Fixture.musicFolder(tmp.getRoot()));
        songs = MediaQuery.getAllMusic(app);
        BridgeClient.getInstance().setPlaylist(songs);
        BridgeClient.getInstance().playIndex(0);
        // Gives the first track time to start before any screen is built.
        Fixture.idle(1500);
    }

    /**
     * Each call builds and resumes a new MainActivity and runs pending work; the rating test
     * counts starts by calling this repeatedly.
     */
    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixture.idle(0);
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends DOWN at fromDegrees, a MOVE every 5 degrees up to and including toDegrees, and UP at
     * toDegrees. All events lie on a 20 px circle around the view centre and share one timestamp.
     * From 0 to 90 that makes 19 moves. Since screen y grows downward, rising angles turn
     * clockwise.
     */
    private static void drag(View view, float fromDegrees, float toDegrees) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point(cx, fromDegrees, true), point(cy, fromDegrees, false), 0));
        for (float a = fromDegrees; a <= toDegrees; a += 5) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, point(cx, a, true), point(cy, a, false), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, point(cx, toDegrees, true), point(cy, toDegrees, false), 0));
    }

    /**
     * Gives x as centre + 20·cos or y as centre + 20·sin. For a 100 px view at 90 degrees, x is 50
     * and y is 70.
     */
    private static float point(float centre, float degrees, boolean x) {
        double r = Math.toRadians(degrees);
        return centre + 20 * (float) (x ? Math.cos(r) : Math.sin(r));
    }

    /**
     * The heart's drawable is identified by the resource id it was created from, which the test
     * compares with the mipmap ids.
     */
    private static int heart(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.faverite)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Draws a frame of the view and gives the colour its circle bars took, which must be one.
     */
    private static int circleBarColour(VisualizerView view) {
        // Drawing to a 400 x 400 bitmap runs the view's renderers, setting the bar paint for this
        // frame.
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // Takes the first CircleBarRenderer in the view's renderer set. Saturation and brightness
        // above 0.5 require a vivid colour.
        for (Object renderer : (Set<?>) ReflectionHelpers.getField(view, "renderers")) {
            if (renderer instanceof CircleBarRenderer) {
                int colour = ((Paint) ReflectionHelpers.getField(renderer, "paint")).getColor();
                float[] hsv = new float[3];
                Color.colorToHSV(colour, hsv);
                assertTrue(hsv[1] > 0.5f && hsv[2] > 0.5f);
                return colour;
            }
        }
        throw new AssertionError("no circle bars");
    }

    /**
     * Opens the timer screen, picks the option, types the minutes when given, and confirms.
     */
    private static void setTimer(int option, String minutes) {
        // A new TimerActivity each call. option is the id of the choice to click, minutes are
        // typed only when not null, and onConfirm(null) applies the choice.
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        timer.findViewById(option).performClick();
        if (minutes != null) {
            ((EditText) timer.findViewById(R.id.editText)).setText(minutes);
        }
        timer.onConfirm(null);
    }

    private static void assertColouredFrames(Visualizer visualizer, VisualizerView view) {
        // Two data captures must give two different bar colours, so the colour changes from frame
        // to frame.
        shadowOf(visualizer).triggerDataCapture();
        int first = circleBarColour(view);
        shadowOf(visualizer).triggerDataCapture();
        assertNotEquals(first, circleBarColour(view));
    }

    @Test
    public void playerScreenFollowsAndDrivesThePlayer() {
        MainActivity main = main();
        // The title joins track and artist with "——"; the total length of the first track is 70 s,
        // shown as 01:10.
        assertEquals("Morning Light——Nova", text(main, R.id.title));
        assertEquals("Nova", text(main, R.id.subtitle));
        assertEquals("01:10", text(main, R.id.totalLength));
        // The play button is selected while playing.
        assertTrue(main.findViewById(R.id.playState).isSelected());

        main.findViewById(R.id.playState).performClick();
        Fixture.idle(0);
        assertFalse(main.findViewById(R.id.playState).isSelected());
        main.findViewById(R.id.playState).performClick();
        Fixture.idle(0);

        // The heart follows each track's favourite state.
        main.onFaverite(null);
        assertEquals(1, PlayerDataStore.getInstance().getSonglistMusics(app, "0x0x0x0x0x0x0x0x").size());
        main.onNext(null);
        Fixture.idle(500);
        assertEquals("Night Drive——Nova", text(main, R.id.title));
        // The second track is not a favourite, so the heart shows the normal image; back on the
        // first track, it shows pressed.
        assertEquals(R.mipmap.ic_faverite_normal, heart(main));
        main.onPrevious(null);
        Fixture.idle(500);
        assertEquals("Morning Light——Nova", text(main, R.id.title));
        assertEquals(R.mipmap.ic_faverite_pressed, heart(main));
        main.onFaverite(null);
        assertEquals(0, PlayerDataStore.getInstance().getSonglistMusics(app, "0x0x0x0x0x0x0x0x").size());

        SeekBar seek = main.findViewById(R.id.seekbar);
        // setProgress alone does not seek. The screen's own listener is fetched by reflection and
        // its onStopTrackingTouch called, as a finger lift would.
        seek.setProgress(40000);
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(seek, "mOnSeekBarChangeListener").onStopTrackingTouch(seek);
        Fixture.idle(1100);
        // Zero-padded "mm:ss" strings order like times, so a string comparison checks that the
        // position is at least 40 s.
        assertTrue(text(main, R.id.currentProgress).compareTo("00:40") >= 0);

        // One click stores random mode.
        main.findViewById(R.id.playMode).performClick();
        assertEquals("_music_mode_random_", SharedPrefsUtil.getString(app, "_music_mode_", null));

        // A "Road" list with id "road" is added. It is the last row of the overflow dialog, so
        // tapping count - 1 adds the playing track to it.
        PlayerDataStore.getInstance().insertSonglist(app, "road", "Road");
        main.onOverflow(null);
        RecyclerView lists = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        Fixture.settle();
        Ui.tapRow(lists, Ui.count(lists) - 1);
        assertEquals("Morning Light", PlayerDataStore.getInstance().getSonglistMusics(app, "road").get(0).title);
    }

    @Test
    public void pagesAreFedAndWrap() {
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Four pages.
        assertEquals(4, pager.getAdapter().getCount());

        // Visualizers are kept per audio session id, and the current session must have one.
        Map<Integer, Visualizer> visualizers = ReflectionHelpers.getField(main, "visualizerMap");
        Visualizer visualizer = visualizers.get(BridgeClient.getInstance().getAudioSessionId());
        assertNotNull(visualizer);
        shadowOf(visualizer).triggerDataCapture();
        // Page 0's VisualizerView holds both waveform and fft data after a capture; page 2 is
        // checked for changing bar colours.
        VisualizerView bars = (VisualizerView) ((ArrayList<?>) ReflectionHelpers.getField(main, "pageViews")).get(0);
        assertNotNull(ReflectionHelpers.getField(bars, "waveform"));
        assertNotNull(ReflectionHelpers.getField(bars, "fft"));
        assertColouredFrames(visualizer, (VisualizerView) ((ArrayList<?>) ReflectionHelpers.getField(main, "pageViews")).get(2));

        // Left from page 0 wraps to 3 and right from 3 wraps to 0. Three rights from 0 reach 3
        // without wrapping.
        main.onViewPageLeft(null);
        assertEquals(3, pager.getCurrentItem());
        main.onViewPageRight(null);
        assertEquals(0, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            main.onViewPageRight(null);
        }
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void volumeDialAndEffectChips() {
        MainActivity main = main();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Volume is set to 5 and the volume-changed broadcast sent, so the dial reads 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        Fixture.idle(0);
        TempControlView dial = main.findViewById(R.id.voice_progress);
        assertEquals(5, (int) ReflectionHelpers.getField(dial, "value"));

        // A quarter turn clockwise at 3 degrees a step.
        drag(dial, 0, 90);
        // The level after the drag is above 5, and the label shows "VOL" followed by that level.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        assertEquals("VOL" + audio.getStreamVolume(AudioManager.STREAM_MUSIC), text(main, R.id.voice_text));

        // eff_2 switches bass boost, eff_1 the equalizer and eff_3 the virtualizer, each turning
        // on from its off state.
        main.findViewById(R.id.eff_2).performClick();
        assertTrue(SharedPrefsUtil.getBoolean(app, "_key_equalizer_SWITCH_B_", false));
        assertTrue(((android.media.audiofx.BassBoost) ReflectionHelpers.getField(BassBoostController.getInstance(), "bassBoost")).getEnabled());
        main.findViewById(R.id.eff_1).performClick();
        assertTrue(EqualizerController.getInstance().getEqualizer().getEnabled());
        main.findViewById(R.id.eff_3).performClick();
        assertTrue(SharedPrefsUtil.getBoolean(app, "_key_equalizer_SWITCH_V_", false));
    }

    @Test
    public void playingListPlaysRemovesAndClears() {
        ActivityController<PlayinglistActivity> screen = Robolectric.buildActivity(PlayinglistActivity.class).setup();
        // The title formats now_playing with the queue length, 3.
        assertEquals(String.format(Ui.string(R.string.now_playing), 3), text(screen.get(), R.id.title));
        RecyclerView rows = screen.get().findViewById(R.id.recyclerView);
        // Row 2 is "Paper Wings".
        Ui.tapRow(rows, 2);
        assertEquals("Paper Wings", BridgeClient.getInstance().getCurrentMusic().title);
        // Leaving the screen leaves the queue as it was.
        screen.pause().stop().destroy();
        assertEquals(3, BridgeClient.getInstance().getPlaylist().size());

        // Back from the background, the screen shows the queue again.
        Activity queue = Robolectric.buildActivity(PlayinglistActivity.class).setup().pause().stop().restart().resume().get();
        rows = queue.findViewById(R.id.recyclerView);
        assertEquals(3, Ui.count(rows));
        // The overflow on row 0 removes that track from both the rows and the queue, 3 to 2, and
        // "Night Drive" moves up to row 0.
        Ui.row(rows, 0).findViewById(R.id.overflow).performClick();
        assertEquals(2, Ui.count(rows));
        assertEquals(2, BridgeClient.getInstance().getPlaylist().size());
        // The row that moved up plays itself.
        Ui.tapRow(rows, 0);
        assertEquals("Night Drive", BridgeClient.getInstance().getCurrentMusic().title);

        queue = Robolectric.buildActivity(PlayinglistActivity.class).setup().get();
        // Clearing empties the queue and finishes the screen.
        queue.findViewById(R.id.clearBtn).performClick();
        assertTrue(BridgeClient.getInstance().getPlaylist().isEmpty());
        assertTrue(queue.isFinishing());
    }

    @Test
    public void equalizerScreenChangesAndKeepsTheEffects() {
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        EqualizerActivity eq = controller.get();

        // Turns the equalizer on; the next two clicks store true for bass and virtualizer.
        eq.findViewById(R.id.switchState).performClick();
        assertTrue(EqualizerController.getInstance().getEqualizer().getEnabled());
        eq.findViewById(R.id.switch_bass).performClick();
        eq.findViewById(R.id.switch_vir).performClick();
        assertTrue(SharedPrefsUtil.getBoolean(app, "_key_equalizer_SWITCH_B_", false));
        assertTrue(SharedPrefsUtil.getBoolean(app, "_key_equalizer_SWITCH_V_", false));

        // A 10-degree drag on each dial sets a positive value, shown as that value followed by
        // "%".
        drag(eq.findViewById(R.id.croller), 0, 10);
        int bass = ReflectionHelpers.getField(eq.findViewById(R.id.croller), "value");
        assertTrue(bass > 0);
        assertEquals(bass + "%", text(eq, R.id.progressBassBoot));
        drag(eq.findViewById(R.id.croller1), 0, 10);
        int virtual = ReflectionHelpers.getField(eq.findViewById(R.id.croller1), "value");
        assertEquals(virtual + "%", text(eq, R.id.progressVirtualizer));

        // A touch at the top of the first band's bar raises it to the band's maximum level.
        short[] range = EqualizerController.getInstance().getEqualizer().getBandLevelRange();
        VerticalSeekbar band = eq.findViewById(R.id.vseek_1);
        // Measured and laid out at 80 x 400, so y = 0 in the touch below is the top of the bar.
        band.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        band.layout(0, 0, 80, 400);
        long t = SystemClock.uptimeMillis();
        band.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 0, 0));
        band.draw(new Canvas(Bitmap.createBitmap(80, 400, Bitmap.Config.ARGB_8888)));
        assertEquals(range[1], EqualizerController.getInstance().getEqualizer().getBandLevel((short) 0));

        Spinner presets = eq.findViewById(R.id.spinner);
        assertTrue(presets.getCount() > 0);
        // The last preset is selected, and the idle lets the selection callback reach the
        // equalizer.
        presets.setSelection(presets.getCount() - 1);
        Fixture.idle(0);
        assertEquals(presets.getCount() - 1, EqualizerController.getInstance().getEqualizer().getCurrentPreset());

        // On destroy, the screen stores its JSON with the dial values under "bass_boost" and
        // "virtual".
        controller.pause().stop().destroy();
        String saved = SharedPrefsUtil.getString(app, "_key_equalizer_data_", "");
        assertTrue(saved.contains("\"bass_boost\":" + bass));
        assertTrue(saved.contains("\"virtual\":" + virtual));
    }

    @Test
    public void fadeAndTimerSettingsReachThePlayerAndTheBadges() {
        FadeActivity fade = Robolectric.buildActivity(FadeActivity.class).setup().get();
        // Option 3 gives a 3000 ms fade.
        fade.findViewById(R.id.layoutTimer_3).performClick();
        fade.onConfirm(null);
        assertEquals(3000, SharedPrefsUtil.getInt(app, "_key_music_fade_duration_", 0));
        // The custom option takes the seconds typed, and the screen opened again keeps them.
        for (int pass = 0; pass < 2; pass++) {
            fade = Robolectric.buildActivity(FadeActivity.class).setup().get();
            if (pass == 0) {
                // Only the first pass picks the custom option and types 12 seconds, giving 12000
                // ms. The second pass confirms untouched and must keep it.
                fade.findViewById(R.id.layoutTimer_6).performClick();
                ((EditText) fade.findViewById(R.id.editText)).setText("12");
            }
            fade.onConfirm(null);
            assertEquals(12000, SharedPrefsUtil.getInt(app, "_key_music_fade_duration_", 0));
        }

        // Custom option with no minutes typed.
        setTimer(R.id.tagCustom, null);
        // An empty custom field sets no timer.
        assertEquals(0, SleepTimer.getInstance().getDuration());

        setTimer(R.id.tagCustom, "15");
        // 15 minutes gives 15 × 60 × 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, SleepTimer.getInstance().getDuration());

        MainActivity main = main();
        // With a fade and a timer set, the main screen shows both small badges.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fade_samll).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.timer_samll).getVisibility());

        // The not-open choice clears the timer to 0.
        setTimer(R.id.layoutNotOpen, null);
        assertEquals(0, SleepTimer.getInstance().getDuration());

        // A timer that runs out pauses playback and takes its badge away.
        setTimer(R.id.tagCustom, "1");
        // A one-minute timer is 60000 ms, so 61000 ms of idle passes its end.
        Fixture.idle(61000);
        assertEquals("_music_paused_", BridgeClient.getInstance().getPlayState());
        assertEquals(View.GONE, main.findViewById(R.id.timer_samll).getVisibility());
    }

    @Test
    public void visualizerScreenDrawsBothModes() throws Exception {
        MainActivity main = main();
        main.onVisualizer(null);
        // onVisualizer started VisualizerActivity; follow returns it.
        VisualizerActivity screen = (VisualizerActivity) Ui.follow(main);
        assertEquals("Morning Light", text(screen, R.id.title));

        // The screen's visualizer for the current session, read from its private field.
        Visualizer visualizer = ReflectionHelpers.getField(screen, "currentVisualizer");
        shadowOf(visualizer).triggerDataCapture();
        VisualizerView view = screen.findViewById(R.id.visualizerView);
        assertNotNull(ReflectionHelpers.getField(view, "waveform"));
        assertColouredFrames(visualizer, view);

        // Right switches to the texture view, whose renderer gets waveform and fft data on the
        // next capture.
        screen.onRight(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textureView).getVisibility());
        Object renderer = ReflectionHelpers.getField(screen, "textureRenderer");
        shadowOf(visualizer).triggerDataCapture();
        assertNotNull(ReflectionHelpers.getField(renderer, "waveform"));
        assertNotNull(ReflectionHelpers.getField(renderer, "fft"));

        // Left shows the VisualizerView again and hides the texture view.
        screen.onLeft(null);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.textureView).getVisibility());

        // Closing the screen releases its visualizers, also one of a session gone before.
        screen.onAudioSessionIdChanged(4321);
        Fixture.idle(0);
        // onDestroy is invoked directly; a released Visualizer throws IllegalStateException from
        // getEnabled, which is how the release is seen.
        ReflectionHelpers.callInstanceMethod(screen, "onDestroy");
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
    }

    @Test
    public void lockScreenShowsAndDrivesThePlayer() {
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenActivity lock = controller.get();
        assertEquals("Morning Light", text(lock, R.id.title));
        // The clock shows two-digit hours and minutes.
        assertTrue(text(lock, R.id.timeHour).matches("\\d\\d:\\d\\d"));
        assertTrue(lock.findViewById(R.id.playState).isSelected());

        lock.findViewById(R.id.playState).performClick();
        Fixture.idle(0);
        assertEquals("_music_paused_", BridgeClient.getInstance().getPlayState());
        lock.onNext(null);
        Fixture.idle(500);
        assertEquals("Night Drive", text(lock, R.id.title));
        lock.onPrevious(null);
        Fixture.idle(500);
        assertEquals("Morning Light", text(lock, R.id.title));
        lock.onFaverite(null);
        assertEquals(1, PlayerDataStore.getInstance().getSonglistMusics(app, "0x0x0x0x0x0x0x0x").size());
        lock.findViewById(R.id.playMode).performClick();
        assertEquals("_music_mode_random_", SharedPrefsUtil.getString(app, "_music_mode_", null));

        SeekBar volume = lock.findViewById(R.id.voice_seekbar);
        // The volume bar's maximum matches the music stream's maximum volume.
        assertEquals(app.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());

        View decor = lock.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A horizontal swipe across the window at y 300, from x 10 to 10 px short of the right
        // edge, finishes the screen with no UP event sent.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, decor.getWidth() - 10, 300, 0));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void ratingDialogAndSettingsPopup() throws Exception {
        MainActivity main = main();
        main.onRate(null);
        android.app.Dialog rating = ShadowDialog.getLatestDialog();
        // Tapping the third star selects stars up to the third: star 1 is selected and star 4 is
        // not.
        rating.findViewById(R.id.star_3).performClick();
        assertTrue(rating.findViewById(R.id.star_1).isSelected());
        assertFalse(rating.findViewById(R.id.star_4).isSelected());
        // The negative button closes the dialog.
        rating.findViewById(R.id.negative).performClick();
        assertFalse(rating.isShowing());

        // The settings popup is anchored on the title and fetched from the application shadow.
        main.onPopClick(main.findViewById(R.id.title));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The lock-screen item stores true and selects its switch; the local-music item starts
        // RescanActivity.
        popup.getContentView().findViewById(R.id.lock_scren).performClick();
        assertTrue(SharedPrefsUtil.getBoolean(app, "_key_lock_screen_", false));
        assertTrue(popup.getContentView().findViewById(R.id.switch_lock).isSelected());
        popup.getContentView().findViewById(R.id.local_music).performClick();
        assertEquals(RescanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onPopClick(main.findViewById(R.id.title));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.fade_time).performClick();
        android.app.Dialog fade = ShadowDialog.getLatestDialog();
        // In the fade dialog, the switch is turned on and the bar set to 4, saved as 4 × 1000 =
        // 4000 ms.
        fade.findViewById(R.id.switch_fade).performClick();
        ((SeekBar) fade.findViewById(R.id.seekbar)).setProgress(4);
        fade.findViewById(R.id.ok).performClick();
        assertEquals(4000, SharedPrefsUtil.getInt(app, "_key_music_fade_duration_", 0));

        main.onPopClick(main.findViewById(R.id.title));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sleep_timer).performClick();
        android.app.Dialog timer = ShadowDialog.getLatestDialog();
        // In the timer dialog, 30 on the bar gives 30 × 60 × 1000 = 1800000 ms, and the timer
        // badge appears.
        timer.findViewById(R.id.switch_fade).performClick();
        ((SeekBar) timer.findViewById(R.id.seekbar)).setProgress(30);
        timer.findViewById(R.id.ok).performClick();
        Fixture.idle(0);
        assertEquals(30 * 60 * 1000, SleepTimer.getInstance().getDuration());
        assertEquals(View.VISIBLE, main.findViewById(R.id.timer_samll).getVisibility());
    }

    @Test
    public void ratingShowsOnceOnTheSecondStart() {
        main();
        // No dialog on the first start, the rating dialog on the second, and after the shadow is
        // reset, none on the third.
        assertEquals(null, ShadowDialog.getLatestDialog());
        main();
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.reset();
        main();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
