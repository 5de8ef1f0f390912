/*
 * Runs the main player screen: it shows what the player reached through BridgeClient is doing and
 * sends the user's play, skip, seek, play-mode, effect and volume actions back to it or to
 * AudioManager. Playback events arrive through PlaybackEventDispatcher, registered in onCreate and
 * removed in onDestroy, and progress arrives through ProgressNotifier, registered in onStart and
 * removed in onStop. Callbacks that touch views post their work to MainHandler's handler first. A
 * four-page ViewPager holds three VisualizerView pages that share one CaptureDispatcher, plus a
 * spinning-disc page, and selecting a page stops every visualizer but the one on that page. Play
 * mode, fade duration and the three effect switches live in SharedPrefsUtil under string keys, and
 * updateControls redraws the icons and badges from those values.
 */
package com.pridalor.music.player.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.base.BaseActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.bean.Songlist;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.dialog.FadeDialog;
import com.pridalor.music.player.offline.dialog.NewPlaylistDialog;
import com.pridalor.music.player.offline.dialog.PlayinglistActivity;
import com.pridalor.music.player.offline.dialog.RatingDialog;
import com.pridalor.music.player.offline.dialog.ResultCallback;
import com.pridalor.music.player.offline.dialog.SonglistDialog;
import com.pridalor.music.player.offline.dialog.TimerDialog;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.player.PlaybackEventDispatcher;
import com.pridalor.music.player.offline.util.AppUtils;
import com.pridalor.music.player.offline.util.DisplayUtil;
import com.pridalor.music.player.offline.util.ImageLoader;
import com.pridalor.music.player.offline.util.MainHandler;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.pridalor.music.player.offline.util.SleepTimer;
import com.pridalor.music.player.offline.util.notifier.DataChangeNotifier;
import com.pridalor.music.player.offline.util.notifier.ProgressNotifier;
import com.pridalor.music.player.offline.util.popup.PlayerSettingsPopup;
import com.pridalor.music.player.offline.view.CircleImageView;
import com.pridalor.music.player.offline.view.TempControlView;
import com.pridalor.music.player.offline.view.visualizer.CaptureDispatcher;
import com.pridalor.music.player.offline.view.visualizer.VisualizerView;
import com.pridalor.music.player.offline.view.visualizer.renderer.BarGraphRenderer;
import com.pridalor.music.player.offline.view.visualizer.renderer.CircleBarRenderer;
import com.pridalor.music.player.offline.view.visualizer.renderer.LineRenderer;
import com.pridalor.music.player.offline.view.visualizer.renderer.WaveRenderer;
import com.dobimobi.offline.music.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces so the activity itself can be handed to ProgressNotifier and
 * PlaybackEventDispatcher; the listener callbacks below are its side of that contract.
 */
public class MainActivity extends BaseActivity implements ProgressNotifier.ProgressListener, PlaybackEventDispatcher.PlaybackListener {

    /**
     * Pager pages in position order: bars visualizer at 0, disc at 1, lines visualizer at 2, wave
     * visualizer at 3. The adapter reads it by position, so onPageSelected's index checks depend
     * on this order. initViews creates the list just before initViewPager fills it.
     */
    private ArrayList<View> pageViews;
    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private TextView currentProgressText;
    private TextView totalLengthText;
    private SeekBar seekBar;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView playingStateIcon;
    private ImageView playStateIcon;
    private ImageView playModeIcon;
    private ImageView pageCoverImage;
    private ImageView blurBackground;
    private LinearLayout pageViewLayout;
    private FrameLayout bannerContainer;

    private ImageView fadeSmallIcon;
    private ImageView timerSmallIcon;
    private ImageView modeSmallIcon;

    private TextView effectOneText;
    private TextView effectTwoText;
    private TextView effectThreeText;

    /**
     * Stays null until refreshPlayState or onMusicChanged supplies a song; while it is null,
     * play/pause, previous, next and favourite show a toast instead of acting.
     */
    private Music currentMusic = null;
    private ArrayList<Music> playlistMusics = null;

    /**
     * One dispatcher is shared by all three visualizer views, so attaching a new Visualizer to it
     * switches the source for every page at once.
     */
    private CaptureDispatcher captureDispatcher = null;
    private FrameLayout plasticDishBody = null;
    private CircleImageView plasticDishCover = null;
    /**
     * Built lazily by getRotateAnimation and reused for every start, which lets the layout
     * listener test hasStarted on the same object that is spinning the disc.
     */
    private RotateAnimation rotateAnimation = null;

    /**
     * Index of the visible pager page, always 0 to 3; the arrow handlers and onPageSelected keep
     * it current, and onStart restores the pager to it.
     */
    private int currentPage = 0;

    private ImageView favoriteIcon;

    private TextView voiceText;
    private TempControlView voiceProgress;

    /**
     * Opens LocalMusicActivity, the same screen onLocalMusic opens.
     */
    public void onPlaylist(View view) {
        startActivity(new Intent(this, LocalMusicActivity.class));
    }

    public void onEqualizer(View view) {
        startActivity(new Intent(this, EqualizerActivity.class));
    }

    /**
     * Flips the "_key_lock_screen_" preference, which defaults to false, and mirrors the new value
     * onto the clicked view's selected state so the button shows whether the flag is on.
     */
    public void onLockScreen(View view) {
        if (SharedPrefsUtil.getBoolean(this, "_key_lock_screen_", false)) {
            view.setSelected(false);
            SharedPrefsUtil.putValue(this, "_key_lock_screen_", false);
        } else {
            view.setSelected(true);
            SharedPrefsUtil.putValue(this, "_key_lock_screen_", true);
        }
    }

    public void onTimer(View view) {
        startActivity(new Intent(this, TimerActivity.class));
    }

    public void onScan(View view) {
        startActivity(new Intent(this, RescanActivity.class));

    }

    public void onFade(View view) {
        startActivity(new Intent(this, FadeActivity.class));
    }

    public void onRate(View view) {
        RatingDialog dialog = new RatingDialog(this);
        dialog.show();
    }

    /**
     * Opens the songlist picker so the current song can be added to a chosen or newly created
     * songlist.
     */
    public void onOverflow(View view) {
        showPlaylistDialog();
    }

    /**
     * Builds the settings popup anchored on the clicked view. The sleep-timer and fade dialogs
     * call updateControls when they close, because either one can change the SleepTimer duration
     * or the fade preference behind the small badges.
     */
    public void onPopClick(View view) {
        PlayerSettingsPopup popup = new PlayerSettingsPopup();
        popup.build(view.getContext())
                .setListener(new PlayerSettingsPopup.PlayerSettingsListener() {
                    @Override
                    public void onSleepTimer() {
                        TimerDialog timerDialog = new TimerDialog(MainActivity.this);
                        timerDialog.show();
                        timerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                updateControls();
                            }
                        });
                    }

                    @Override
                    public void onFadeTime() {
                        FadeDialog fadeDialog = new FadeDialog(MainActivity.this);
                        fadeDialog.show();
                        fadeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                updateControls();
                            }
                        });
                    }

                    @Override
                    public void onLocalMusic() {
                        startActivity(new Intent(MainActivity.this, RescanActivity.class));
                    }

                    @Override
                    public void onLockScreen() {

                    }
                }).show(view);
    }

    /**
     * Reloads the songlist stored under the fixed id "0x0x0x0x0x0x0x0x" on every call and scans it
     * linearly, matching songs by id with equals. An empty list, or no matching id, gives false.
     */
    private boolean isFavorite(Music music) {
        List<Music> musics = PlayerDataStore.getInstance().getSonglistMusics(this, "0x0x0x0x0x0x0x0x");
        if (musics.size() > 0) {
            for (int i = 0; i < musics.size(); i++) {
                if (musics.get(i).id.equals(music.id)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Toggles the current song's membership in the fixed-id songlist. The heart icon is switched
     * before the store call, using the state read just before the toggle.
     */
    public void onFaverite(View view) {
        if (currentMusic != null) {
            if (isFavorite(currentMusic)) {
                favoriteIcon.setImageResource(R.mipmap.ic_faverite_normal);
                PlayerDataStore.getInstance().removeMusicFromSonglist(this, "0x0x0x0x0x0x0x0x", currentMusic.id);
            } else {
                favoriteIcon.setImageResource(R.mipmap.ic_faverite_pressed);
                PlayerDataStore.getInstance().addMusicToSonglist(this, "0x0x0x0x0x0x0x0x", currentMusic);
            }
        } else {
            Toast.makeText(this, "Please click one song to play", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Skips backwards only once a song is known; otherwise it explains with a toast. The bridge
     * chooses which song plays next.
     */
    public void onPrevious(View view) {
        if (currentMusic == null) {
            Toast.makeText(this, "Please click one song to play", Toast.LENGTH_SHORT).show();
        } else {
            BridgeClient.getInstance().playPrevious();
        }
    }

    /**
     * Same guard as onPrevious; with a song known, the skip forward is left to the bridge.
     */
    public void onNext(View view) {
        if (currentMusic == null) {
            Toast.makeText(this, "Please click one song to play", Toast.LENGTH_SHORT).show();
        } else {
            BridgeClient.getInstance().playNext();
        }

    }

    public void onLocalMusic(View view) {
        startActivity(new Intent(this, LocalMusicActivity.class));
    }

    public void onPlayingList(View view) {
        startActivity(new Intent(this, PlayinglistActivity.class));
    }

    /**
     * Runs on each onCreate. The first run only clears "parse_1" and returns. The next run clears
     * "parse_2" and shows the rating dialog, and later runs do nothing. Both flags default to
     * true, so a fresh install sees the dialog on its second onCreate, not its first.
     */
    private void initFirstRunDialogs() {
        boolean firstRun = SharedPrefsUtil.getBoolean(this, "parse_1", true);
        if (firstRun) {
            SharedPrefsUtil.putValue(this, "parse_1", false);
            return;
        }
        boolean secondRun = SharedPrefsUtil.getBoolean(this, "parse_2", true);
        if (secondRun) {
            SharedPrefsUtil.putValue(this, "parse_2", false);
            new RatingDialog(this).show();
        }

    }

    /**
     * Steps right and wraps: from page 3, currentPage becomes 4 and is reset to 0. Jumping without
     * smooth scroll still fires onPageSelected, which stores the same index again.
     */
    public void onViewPageRight(View view) {
        currentPage++;
        if (currentPage > 3) {
            currentPage = 0;
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPage, false);
        }
    }

    /**
     * Steps left and wraps: from page 0, currentPage becomes -1 and is reset to 3.
     */
    public void onViewPageLeft(View view) {
        currentPage--;
        if (currentPage < 0) {
            currentPage = 3;
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(currentPage, false);
        }
    }

    /**
     * Serves the fixed page views built in initViewPager. The adapter never inflates anything;
     * each page's own View is the key object, so isViewFromObject is a plain identity test.
     */
    class PlaylistPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view back to the container. Because the offscreen limit keeps every
            // page attached, this normally runs once per page.
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Builds the four pages and wires the pager; viewPager and pageViews must already be set,
     * which initViews does first. The visualizer layout is inflated three times and its root is
     * cast to VisualizerView, so each of the three pages is an independent view with its own
     * renderers.
     */
    private void initViewPager() {
        captureDispatcher = new CaptureDispatcher();

        LayoutInflater inflater = LayoutInflater.from(this);
        View cover = inflater.inflate(R.layout.layout_animation_plastic_dish, null);
        View barsPage = inflater.inflate(R.layout.layout_animation_visualizer, null);
        View linesPage = inflater.inflate(R.layout.layout_animation_visualizer, null);
        View wavePage = inflater.inflate(R.layout.layout_animation_visualizer, null);
        pageViews.add(barsPage);
        pageViews.add(cover);
        pageViews.add(linesPage);
        pageViews.add(wavePage);

        plasticDishBody = (FrameLayout) cover.findViewById(R.id.plastic_dish_body);
        plasticDishCover = (CircleImageView) cover.findViewById(R.id.plastic_dish_cover);

        // Restart the spinning disc after a relayout so the rotation keeps going
        plasticDishBody.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // hasStarted is true only once the disc has been spun at least once, and
                // getAnimation is non-null only while the spin has not been cleared by a pause.
                // Both must hold before the same animation object is restarted after a relayout.
                if (rotateAnimation != null && rotateAnimation.hasStarted() && plasticDishBody.getAnimation() != null) {
                    plasticDishBody.clearAnimation();
                    plasticDishBody.startAnimation(rotateAnimation);
                }
            }
        });

        // Each visualizer page gets its own renderer style, then all three register with the
        // shared dispatcher to receive captured audio data.
        final VisualizerView barsVisualizer = (VisualizerView) barsPage;
        styleVisualizerBars(barsVisualizer);
        final VisualizerView linesVisualizer = (VisualizerView) linesPage;
        styleVisualizerLines(linesVisualizer);
        final VisualizerView waveVisualizer = (VisualizerView) wavePage;
        styleVisualizerWave(waveVisualizer);
        barsVisualizer.addCaptureListener(captureDispatcher);
        linesVisualizer.addCaptureListener(captureDispatcher);
        waveVisualizer.addCaptureListener(captureDispatcher);
        // Only the bars view is switched on here, because page 0 is the first page shown; the
        // others are switched by onPageSelected.
        barsVisualizer.setStopped(false);

        // A limit of 4 is at least the three other pages, so every page stays attached and none is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(4);
        PlaylistPagerAdapter plAdapter = new PlaylistPagerAdapter();
        viewPager.setAdapter(plAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the arrow buttons in step with swipes. On page 1, the disc page, all three
                // visualizers are stopped. On each other page, only that page's own visualizer
                // runs.
                currentPage = position;
                try {
                    if (position == 0) {
                        barsVisualizer.setStopped(false);
                        linesVisualizer.setStopped(true);
                        waveVisualizer.setStopped(true);
                    } else if (position == 1) {
                        barsVisualizer.setStopped(true);
                        linesVisualizer.setStopped(true);
                        waveVisualizer.setStopped(true);
                    } else if (position == 2) {
                        barsVisualizer.setStopped(true);
                        linesVisualizer.setStopped(false);
                        waveVisualizer.setStopped(true);
                    } else if (position == 3) {
                        barsVisualizer.setStopped(true);
                        linesVisualizer.setStopped(true);
                        waveVisualizer.setStopped(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Redraws the status widgets from stored settings. An unknown play-mode string leaves both
     * mode icons as they were. The fade preference is divided by 1000 with integer division before
     * the test, so 500 gives 0 and hides the fade badge, while 3000 gives 3 and shows it. The
     * timer badge shows while the SleepTimer duration is above zero, and each effect tag uses the
     * pressed background and colour A1 when its switch is on, otherwise the normal background and
     * A3.
     */
    private void updateControls() {
        String mode = SharedPrefsUtil.getString(this, "_music_mode_", "_music_mode_cycle_");
        if (mode.equals("_music_mode_cycle_")) {
            playModeIcon.setImageResource(R.drawable.ic_cycle_drw);
            modeSmallIcon.setImageResource(R.mipmap.ic_cycle_small);
        } else if (mode.equals("_music_mode_single_")) {
            playModeIcon.setImageResource(R.drawable.ic_single_bk);
            modeSmallIcon.setImageResource(R.mipmap.ic_single_small);
        } else if (mode.equals("_music_mode_random_")) {
            playModeIcon.setImageResource(R.drawable.ic_random_bk);
            modeSmallIcon.setImageResource(R.mipmap.ic_random_small);
        }
        if ((SharedPrefsUtil.getInt(this, "_key_music_fade_duration_", 0) / 1000) == 0) {
            fadeSmallIcon.setVisibility(View.GONE);
        } else {
            fadeSmallIcon.setVisibility(View.VISIBLE);
        }

        if (SleepTimer.getInstance().getDuration() > 0) {
            timerSmallIcon.setVisibility(View.VISIBLE);
        } else {
            timerSmallIcon.setVisibility(View.GONE);
        }

        boolean equalizerOn = SharedPrefsUtil.getBoolean(this, "_key_equalizer_", false);
        boolean bassBoostOn = SharedPrefsUtil.getBoolean(this, "_key_equalizer_SWITCH_B_", false);
        boolean virtualizerOn = SharedPrefsUtil.getBoolean(this, "_key_equalizer_SWITCH_V_", false);
        Log.e("player", bassBoostOn + "-----" + virtualizerOn);
        effectOneText.setBackgroundResource(equalizerOn ? R.drawable.tags_press : R.drawable.tags_normal);
        effectTwoText.setBackgroundResource(bassBoostOn ? R.drawable.tags_press : R.drawable.tags_normal);
        effectThreeText.setBackgroundResource(virtualizerOn ? R.drawable.tags_press : R.drawable.tags_normal);
        effectOneText.setTextColor(equalizerOn ? ContextCompat.getColor(this, R.color.A1) : ContextCompat.getColor(this, R.color.A3));
        effectTwoText.setTextColor(bassBoostOn ? ContextCompat.getColor(this, R.color.A1) : ContextCompat.getColor(this, R.color.A3));
        effectThreeText.setTextColor(virtualizerOn ? ContextCompat.getColor(this, R.color.A1) : ContextCompat.getColor(this, R.color.A3));
    }

    /**
     * Installs the click cycle cycle → random → single → cycle. Each step updates both icons,
     * stores the new mode and tells the bridge. The mode is read from preferences on every click,
     * so a change made elsewhere is picked up on the next click. onStart reinstalls the listener
     * each time; setOnClickListener replaces the previous one.
     */
    private void setupPlayModeListener() {
        playModeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String mode = SharedPrefsUtil.getString(MainActivity.this, "_music_mode_", "_music_mode_cycle_");
                if (mode.equals("_music_mode_cycle_")) {
                    playModeIcon.setImageResource(R.drawable.ic_random_bk);
                    modeSmallIcon.setImageResource(R.mipmap.ic_random_small);
                    SharedPrefsUtil.putValue(MainActivity.this, "_music_mode_", "_music_mode_random_");
                    BridgeClient.getInstance().setPlayMode("_music_mode_random_");
                } else if (mode.equals("_music_mode_single_")) {
                    playModeIcon.setImageResource(R.drawable.ic_cycle_drw);
                    modeSmallIcon.setImageResource(R.mipmap.ic_cycle_small);
                    SharedPrefsUtil.putValue(MainActivity.this, "_music_mode_", "_music_mode_cycle_");
                    BridgeClient.getInstance().setPlayMode("_music_mode_cycle_");
                } else if (mode.equals("_music_mode_random_")) {
                    playModeIcon.setImageResource(R.drawable.ic_single_bk);
                    modeSmallIcon.setImageResource(R.mipmap.ic_single_small);
                    SharedPrefsUtil.putValue(MainActivity.this, "_music_mode_", "_music_mode_single_");
                    BridgeClient.getInstance().setPlayMode("_music_mode_single_");
                }
            }
        });
    }

    /**
     * Pulls the current song and play state from the bridge. While playing, it starts the
     * indicator's frame animation, spins the disc and points the shared dispatcher at the
     * Visualizer for the player's session. Otherwise it stops the frame animation and clears the
     * spin. The indicator drawable must be an AnimationDrawable or the casts fail.
     */
    private void refreshPlayState() {
        currentMusic = BridgeClient.getInstance().getCurrentMusic();
        refreshSongInfo();
        if (BridgeClient.getInstance().getPlayState().equals("_music_playing_")) {
            playStateIcon.setSelected(true);
            ((AnimationDrawable) playingStateIcon.getDrawable()).start();
            try {
                if (plasticDishBody != null) {
                    plasticDishBody.startAnimation(getRotateAnimation());
                }
                // Points the shared renderer at the Visualizer for the player's audio session.
                captureDispatcher.attach(getVisualizer(BridgeClient.getInstance().getAudioSessionId()));
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        } else {
            playStateIcon.setSelected(false);
            ((AnimationDrawable) playingStateIcon.getDrawable()).stop();
            try {
                plasticDishBody.clearAnimation();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no song is known. The title line joins title and author with "——", and the
     * same picture is loaded three ways: as the page cover with a placeholder, as the disc cover,
     * and blurred as the background.
     */
    private void refreshSongInfo() throws NullPointerException {
        if (currentMusic != null) {
            titleText.setText(currentMusic.title + "——" + currentMusic.author);
            subtitleText.setText(currentMusic.author);
            ImageLoader.loadImage(pageCoverImage.getContext(), pageCoverImage, currentMusic.pic, R.mipmap.ic_place);
            ImageLoader.loadTransformedImage(plasticDishCover.getContext(), plasticDishCover, currentMusic.pic);
            ImageLoader.loadBlurImage(blurBackground.getContext(), blurBackground, currentMusic.pic);
            favoriteIcon.setImageResource(isFavorite(currentMusic) ? R.mipmap.ic_faverite_pressed : R.mipmap.ic_faverite_normal);
        }
    }

    @Override
    public void onProgress(final long progress) {
        if (progress == 0) {
            return;
        }
    }

    /**
     * Posts to the main handler before touching views. The maximum is set before the progress
     * because SeekBar clamps progress to the current maximum. With an old maximum of 100 and a new
     * update of 150000 out of 200000, setting progress first would leave the bar at 100.
     */
    @Override
    public void onProgress(final int progress, final int max) {
        MainHandler.getHandler().post(new Runnable() {
            public void run() {
                if (seekBar != null) {
                    seekBar.setMax(max);
                    seekBar.setProgress(progress);
                }
                if (totalLengthText != null) {
                    totalLengthText.setText(AppUtils.formatTime(max));
                }
                if (currentProgressText != null) {
                    currentProgressText.setText(AppUtils.formatTime(progress));
                }
            }
        });
    }

    /**
     * Mirrors a state string from the dispatcher. Only "_music_playing_" counts as playing, and
     * any other value takes the stopped branch. The inner catch around clearAnimation means a
     * missing disc view does not prevent the frame animation and title from being stopped.
     */
    @Override
    public void onPlayStateChanged(final String state) {
        MainHandler.getHandler().post(new Runnable() {
            public void run() {
                try {
                    if (state.equals("_music_playing_")) {
                        if (playStateIcon != null) {
                            playStateIcon.setSelected(true);
                        }
                        ((AnimationDrawable) playingStateIcon.getDrawable()).start();
                        titleText.setSelected(true);
                        if (plasticDishBody != null) {
                            plasticDishBody.startAnimation(getRotateAnimation());
                        }
                    } else {
                        if (playStateIcon != null) {
                            playStateIcon.setSelected(false);
                        }
                        try {
                            plasticDishBody.clearAnimation();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        ((AnimationDrawable) playingStateIcon.getDrawable()).stop();
                        titleText.setSelected(false);

                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the new song on the main thread before refreshing, so currentMusic is only written
     * from posted work or lifecycle calls.
     */
    @Override
    public void onMusicChanged(final Music music) {
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    currentMusic = music;
                    refreshSongInfo();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores every key it receives under the same preference name, then restyles whichever of the
     * three effect tags matches. Keys that match none are stored only.
     */
    @Override
    public void onKeyEvent(final String key, final boolean enabled) {
        MainHandler.getHandler().post(new Runnable() {
            public void run() {
                SharedPrefsUtil.putValue(MainActivity.this, key, enabled);
                Log.e("player", key + "=====" + enabled);
                if (key.equals("_key_equalizer_")) {
                    effectOneText.setBackgroundResource(enabled ? R.drawable.tags_press : R.drawable.tags_normal);
                    effectOneText.setTextColor(enabled ? ContextCompat.getColor(MainActivity.this, R.color.A1) : ContextCompat.getColor(MainActivity.this, R.color.A3));
                } else if (key.equals("_key_equalizer_SWITCH_B_")) {
                    effectTwoText.setBackgroundResource(enabled ? R.drawable.tags_press : R.drawable.tags_normal);
                    effectTwoText.setTextColor(enabled ? ContextCompat.getColor(MainActivity.this, R.color.A1) : ContextCompat.getColor(MainActivity.this, R.color.A3));
                } else if (key.equals("_key_equalizer_SWITCH_V_")) {
                    effectThreeText.setBackgroundResource(enabled ? R.drawable.tags_press : R.drawable.tags_normal);
                    effectThreeText.setTextColor(enabled ? ContextCompat.getColor(MainActivity.this, R.color.A1) : ContextCompat.getColor(MainActivity.this, R.color.A3));
                }
            }
        });
    }

    /**
     * initViews runs before the listener registration so every view the playback callbacks touch
     * exists by the time the first event can arrive. The volume receiver registered here is paired
     * with the unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initListeners();
        initFirstRunDialogs();
        PlaybackEventDispatcher.getInstance().addListener(this);
        registerVolumeReceiver();
    }

    /**
     * Re-reads everything that may have changed while the screen was hidden, re-registers for
     * progress (undone in onStop), shows the banner at once and restores the last page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshPlayState();
        setupPlayModeListener();
        refreshTimerState();
        refreshFadeState();
        scheduleBanner(false);
        ProgressNotifier.getInstance().addListener(this);
        if (BridgeClient.getInstance().getPlayState().equals("_music_playing_")) {
            titleText.setSelected(true);
        } else {
            titleText.setSelected(false);
        }
        viewPager.setCurrentItem(currentPage);
        updateControls();
    }

    /**
     * Besides dropping progress updates, removes any pending banner post so it cannot run while
     * the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ProgressNotifier.getInstance().removeListener(this);
        MainHandler.getHandler().removeCallbacks(bannerRunnable);
    }

    /**
     * Unregisters in the reverse of onCreate's order before super.onDestroy. Releasing each cached
     * Visualizer and clearing the map leaves no entries that refer to released objects.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(volumeReceiver);
        PlaybackEventDispatcher.getInstance().removeListener(this);
        // The visualizers hold native effect resources, so they go with the screen.
        for (Visualizer visualizer : visualizerMap.values()) {
            visualizer.release();
        }
        visualizerMap.clear();
        super.onDestroy();
    }

    /**
     * Fetches the view obtained for "banner" and moves it into bannerContainer. A View can have
     * only one parent and addView throws if it already has one, so any old parent is emptied
     * first. A null banner view or a missing container leaves the screen unchanged.
     */
    private Runnable bannerRunnable = new Runnable() {
        @Override
        public void run() {
            View view = com.android.client.AdsFacade.getBanner("banner");
            if (view != null) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeAllViews();
                }
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(view);
                }
            }
        }
    };

    /**
     * Removes any pending post first, so at most one banner run is queued. With delay set, it runs
     * after 45000 ms, which is 45 seconds; otherwise it is queued to run as soon as the handler
     * gets to it.
     */
    private void scheduleBanner(boolean delay) {
        MainHandler.getHandler().removeCallbacks(bannerRunnable);
        if (delay) {
            MainHandler.getHandler().postDelayed(bannerRunnable, 45000);
        } else {
            MainHandler.getHandler().post(bannerRunnable);
        }
    }

    /**
     * Looks up every view and attaches the click, seek and volume handlers. The order matters:
     * pageViews is created and viewPager is found before initViewPager, which uses both, and
     * updateControls runs last, once all the badges and tags exist.
     */
    @Override
    protected void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        currentProgressText = (TextView) findViewById(R.id.currentProgress);
        totalLengthText = (TextView) findViewById(R.id.totalLength);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        titleText = (TextView) findViewById(R.id.title);
        subtitleText = (TextView) findViewById(R.id.subtitle);
        playingStateIcon = (ImageView) findViewById(R.id.playingState);
        playStateIcon = (ImageView) findViewById(R.id.playState);
        playModeIcon = (ImageView) findViewById(R.id.playMode);
        pageCoverImage = (ImageView) findViewById(R.id.pageCover);
        blurBackground = (ImageView) findViewById(R.id.blurBackground);
        bannerContainer = (FrameLayout) findViewById(R.id.bannerContainer);
        pageViewLayout = (LinearLayout) findViewById(R.id.pageviewlay);

        fadeSmallIcon = (ImageView) findViewById(R.id.fade_samll);
        timerSmallIcon = (ImageView) findViewById(R.id.timer_samll);
        modeSmallIcon = (ImageView) findViewById(R.id.model_small);

        voiceText = (TextView) findViewById(R.id.voice_text);

        effectOneText = (TextView) findViewById(R.id.eff_1);
        effectTwoText = (TextView) findViewById(R.id.eff_2);
        effectThreeText = (TextView) findViewById(R.id.eff_3);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Clicking the pager shows or hides pageViewLayout, toggling on its current visibility.
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageViewLayout.getVisibility() == View.VISIBLE) {
                    pageViewLayout.setVisibility(View.GONE);
                } else {
                    pageViewLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        pageViews = new ArrayList<View>();
        initViewPager();


        // Each effect tag flips its stored switch, restyles itself, saves the new value and sends
        // it to the bridge as 1 for on or 0 for off. The stored value is read on each click, so it
        // also reflects changes made through onKeyEvent.
        effectOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = SharedPrefsUtil.getBoolean(MainActivity.this, "_key_equalizer_", false);
                enabled = !enabled;
                effectOneText.setBackgroundResource(enabled ? R.drawable.tags_press : R.drawable.tags_normal);
                effectOneText.setTextColor(enabled ? ContextCompat.getColor(MainActivity.this, R.color.A1) : ContextCompat.getColor(MainActivity.this, R.color.A3));
                SharedPrefsUtil.putValue(MainActivity.this, "_key_equalizer_", enabled);
                BridgeClient.getInstance().sendKey("_key_equalizer_", enabled ? 1 : 0);
            }
        });
        effectTwoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = SharedPrefsUtil.getBoolean(MainActivity.this, "_key_equalizer_SWITCH_B_", false);
                enabled = !enabled;
                effectTwoText.setBackgroundResource(enabled ? R.drawable.tags_press : R.drawable.tags_normal);
                effectTwoText.setTextColor(enabled ? ContextCompat.getColor(MainActivity.this, R.color.A1) : ContextCompat.getColor(MainActivity.this, R.color.A3));
                SharedPrefsUtil.putValue(MainActivity.this, "_key_equalizer_SWITCH_B_", enabled);
                BridgeClient.getInstance().sendKey("_key_equalizer_SWITCH_B_", enabled ? 1 : 0);
            }
        });
        effectThreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled = SharedPrefsUtil.getBoolean(MainActivity.this, "_key_equalizer_SWITCH_V_", false);
                enabled = !enabled;
                effectThreeText.setBackgroundResource(enabled ? R.drawable.tags_press : R.drawable.tags_normal);
                effectThreeText.setTextColor(enabled ? ContextCompat.getColor(MainActivity.this, R.color.A1) : ContextCompat.getColor(MainActivity.this, R.color.A3));
                SharedPrefsUtil.putValue(MainActivity.this, "_key_equalizer_SWITCH_V_", enabled);
                BridgeClient.getInstance().sendKey("_key_equalizer_SWITCH_V_", enabled ? 1 : 0);
            }
        });
        // The dial's range is set again just below from AudioManager's STREAM_MUSIC maximum and
        // current volume, so it starts where the device volume is.
        voiceProgress = (TempControlView) findViewById(R.id.voice_progress);
        voiceProgress.setAngleRate(3);
        voiceProgress.setProgress(0, 15, 0);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        voiceProgress.setProgress(0, max, current);
        // Dragging the dial writes the value straight to STREAM_MUSIC with FLAG_VIBRATE and shows
        // it as "VOL" plus the number, for example "VOL7". The volume broadcast this triggers
        // updates the dial again through VolumeChangeReceiver.
        voiceProgress.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void onTempChanged(int temp) {
                voiceText.setText("VOL" + temp);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, temp, AudioManager.FLAG_VIBRATE);

            }
        });

        favoriteIcon = (ImageView) findViewById(R.id.faverite);

        // Play/pause is refused with a toast until a song is known; otherwise the bridge decides
        // between play and pause.
        playStateIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentMusic == null) {
                    Toast.makeText(MainActivity.this, "Please click one song to play", Toast.LENGTH_SHORT).show();
                    return;
                }
                BridgeClient.getInstance().togglePlayPause();
            }
        });
        // A seek is sent only when the finger lifts and only while the play icon is selected,
        // meaning playing. Dragging while paused moves the bar without seeking.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playStateIcon != null && playStateIcon.isSelected()) {
                    BridgeClient.getInstance().seekTo(seekBar.getProgress());
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        updateControls();
    }

    private void initListeners() {

    }

    public void onVisualizer(View view) {
        startActivity(new Intent(this, VisualizerActivity.class));
    }

    @Override
    public void onAudioSessionIdChanged(final int sessionId) {
        // Posting keeps every getVisualizer call on the main thread, alongside refreshPlayState,
        // so the plain HashMap is never used from two threads.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // -1 means there is no session, so the renderer keeps its current source.
                if (sessionId != -1 && captureDispatcher != null) {
                    captureDispatcher.attach(getVisualizer(sessionId));
                }
            }
        });
    }

    /**
     * Maps an audio session id to its Visualizer. Entries are only added, never replaced, and all
     * of them are released in onDestroy.
     */
    private Map<Integer, Visualizer> visualizerMap = new HashMap<>();

    // One Visualizer per audio session, created on first use
    private Visualizer getVisualizer(int sessionId) {
        Visualizer visualizer;
        // Repeated requests for one session return the same instance, so re-attaching after a
        // pause or a session event does not create a second Visualizer for that session.
        if (visualizerMap.containsKey(sessionId)) {

            visualizer = visualizerMap.get(sessionId);
        } else {
            visualizer = new Visualizer(sessionId);
            visualizerMap.put(sessionId, visualizer);
        }
        return visualizer;
    }

    /**
     * Converts the SleepTimer duration from milliseconds to whole minutes with integer division;
     * 90000 ms gives 1, and anything under 60000 ms gives 0, which returns early.
     */
    private void refreshTimerState() {
        try {
            int timer = (int) (SleepTimer.getInstance().getDuration() / 60 / 1000);
            if (timer == 0) {
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void refreshFadeState() {
        try {
            int fadeDuration = SharedPrefsUtil.getInt(this, "_key_music_fade_duration_", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picking an existing songlist adds the current song to it and notifies DataChangeNotifier's
     * listeners. Choosing create opens a name dialog instead.
     */
    public void showPlaylistDialog() {
        new SonglistDialog(this)
                .setCallback(new ResultCallback<Songlist>() {
                    @Override
                    public void onSelected(Songlist songlist) {
                        PlayerDataStore.getInstance().addMusicToSonglist(App.getInstance(), songlist.id, currentMusic);
                        Log.e("player", songlist.id);
                        DataChangeNotifier.getInstance().notifyChanged();
                    }

                    @Override
                    public void onCreateRequested() {
                        new NewPlaylistDialog(MainActivity.this)
                                .setCallback(new ResultCallback<String>() {
                                    @Override
                                    public void onSelected(String name) {
                                        // A null or empty name is rejected with the same toast,
                                        // and nothing is stored.
                                        if (name == null) {
                                            showToast(R.string.playlist_not_null);
                                            return;
                                        }
                                        if (name.length() == 0) {
                                            showToast(R.string.playlist_not_null);
                                            return;
                                        }
                                        // The new songlist gets the song playing now.
                                        String songlistId = AppUtils.randomToken();
                                        PlayerDataStore.getInstance()
                                                .insertSonglist(App.getInstance(), songlistId, name);
                                        PlayerDataStore.getInstance().addMusicToSonglist(App.getInstance(), songlistId, currentMusic);
                                        DataChangeNotifier.getInstance().notifyChanged();
                                        DataChangeNotifier.getInstance().notifyChanged();
                                    }

                                    @Override
                                    public void onCreateRequested() {

                                    }
                                }).show();
                    }
                }).show();
    }

    /**
     * Pauses only if currently playing, so the toggle can never start playback here.
     * updateControls then hides the timer badge once the timer's duration is no longer above zero.
     */
    @Override
    public void onReset() {
        if (BridgeClient.getInstance().getPlayState().equals("_music_playing_")) {
            BridgeClient.getInstance().togglePlayPause();
        }
        // The timer has ended, so its badge goes.
        updateControls();
    }

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    VolumeChangeReceiver volumeReceiver = null;

    /**
     * Keeps the dial and label in step with the music stream whenever the volume-changed broadcast
     * arrives, whatever changed the volume. It always re-reads STREAM_MUSIC, whichever stream the
     * broadcast is about.
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                voiceText.setText("VOL" + current);
                voiceProgress.setProgress(0, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), current);
            }
        }
    }

    /**
     * The filter has a single action, the same one onReceive checks before acting.
     */
    private void registerVolumeReceiver() {
        volumeReceiver = new VolumeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
    }


    /**
     * Layers two renderers on one view, a 1 dp line and then circular bars drawn with LIGHTEN
     * blending. The view's tag is set to true here and to false for the other two styles.
     */
    private void styleVisualizerLines(VisualizerView v) {
        try {
            v.setTag(true);
            Paint linePaint = new Paint();
            linePaint.setStrokeWidth(DisplayUtil.dip2px(this, 1));
            linePaint.setAntiAlias(true);
            linePaint.setColor(Color.argb(255, 222, 92, 143));

            LineRenderer lineRenderer = new LineRenderer(linePaint, true);
            v.addRenderer(lineRenderer);

            Paint lineFlashPaint = new Paint();
            lineFlashPaint.setStrokeWidth(DisplayUtil.dip2px(this, 3));
            lineFlashPaint.setAntiAlias(true);
            lineFlashPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            linePaint.setColor(Color.argb(255, 222, 92, 143));

            CircleBarRenderer circleRenderer = new CircleBarRenderer(lineFlashPaint, 32, true);
            v.addRenderer(circleRenderer);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single bar renderer with 20 dp wide strokes; the float array carries the 2 dp and 1 dp
     * values, converted to pixels, straight into BarGraphRenderer.
     */
    private void styleVisualizerBars(VisualizerView v) {
        try {
            v.setTag(false);
            Paint barPaint = new Paint();
            barPaint.setStrokeWidth(DisplayUtil.dip2px(this, 20));
            barPaint.setAntiAlias(true);
            barPaint.setColor(Color.argb(255, 109, 229, 255));

            BarGraphRenderer barRender = new BarGraphRenderer(16, barPaint, false, new float[]{DisplayUtil.dip2px(this, 2), DisplayUtil.dip2px(this, 1)}, 0f);
            v.addRenderer(barRender);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws an outline-only 1 dp wave in the same colour as the bars page.
     */
    private void styleVisualizerWave(VisualizerView v) {
        try {
            v.setTag(false);
            Paint linePaint = new Paint();
            linePaint.setStrokeWidth(DisplayUtil.dip2px(this, 1));
            linePaint.setAntiAlias(true);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.argb(255, 109, 229, 255));

            WaveRenderer lineRenderer = new WaveRenderer(6, linePaint, false);
            v.addRenderer(lineRenderer);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the spin once: a full turn around the view's centre every 5000 ms with a linear
     * interpolator for a steady speed, repeating without end. fillAfter keeps the last drawn angle
     * once the animation ends, and later calls return the same object.
     */
    private RotateAnimation getRotateAnimation() {
        if (rotateAnimation != null) {
            return rotateAnimation;
        }
        rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(5000);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);

        return rotateAnimation;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
