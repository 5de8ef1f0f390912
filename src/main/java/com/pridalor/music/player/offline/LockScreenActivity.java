/*
 * Shows a lock-screen player: a clock refreshed by the system minute tick, the current song's
 * title, artist and artwork, and controls that pass play, pause, skip, seek and play-mode changes
 * to the BridgeClient singleton. onStart reads the current song, play state and stored play mode,
 * then registers with PlaybackEventDispatcher. onStop unregisters, so playback callbacks only
 * reach a started screen, and each callback posts its view updates through MainHandler. A volume
 * receiver is registered while the views are set up and removed in onDestroy, and it keeps the
 * volume bar in step with the music stream. A rightward drag on the window content slides and
 * fades it, and past half the screen width the screen closes.
 */
package com.pridalor.music.player.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalor.music.player.offline.base.BaseActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.player.PlaybackEventDispatcher;
import com.pridalor.music.player.offline.util.AppUtils;
import com.pridalor.music.player.offline.util.DisplayUtil;
import com.pridalor.music.player.offline.util.ImageLoader;
import com.pridalor.music.player.offline.util.MainHandler;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.dobimobi.offline.music.player.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class LockScreenActivity extends BaseActivity implements View.OnTouchListener, PlaybackEventDispatcher.PlaybackListener {

    private ImageView blurBackground;
    private ImageView playStateButton;
    private ImageView playModeButton;
    private ImageView favoriteButton;
    private TextView hourText, dateText;
    /**
     * Created lazily by updateTime and reused for both the hour pattern and the date pattern.
     */
    private SimpleDateFormat dateFormat = null;
    private TextView titleText;
    private TextView subtitleText;
    private TextView currentProgressText;
    private TextView totalLengthText;
    private SeekBar volumeSeekBar;
    private SeekBar progressSeekBar;

    /**
     * X position of the last ACTION_DOWN; onTouch measures each move against it.
     */
    private float touchStartX = 0;

    /**
     * Screen width in pixels, read in onCreate; half of it is the drag distance that closes the
     * screen.
     */
    private int screenWidth = 0;
    /**
     * Set once a drag passes the close threshold, so that releasing the finger no longer snaps the
     * view back.
     */
    private boolean swipingBack = false;

    /**
     * Song shown on screen; it stays null until BridgeClient or onMusicChanged supplies one, and
     * the favorite button only shows a toast while it is null.
     */
    private Music currentMusic = null;

    private ImageView bgImage;

    public void onPrevious(View view) {
        BridgeClient.getInstance().playPrevious();
    }

    public void onNext(View view) {
        BridgeClient.getInstance().playNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_screen);

        initViews();

        // onTouch compares each drag against half of this width.
        screenWidth = DisplayUtil.getScreenWidth(this);

        // The decor view gets touches that child views do not consume, so a drag on empty space
        // moves the whole window content.
        this.getWindow().getDecorView().setOnTouchListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fills the clock at once, because the next ACTION_TIME_TICK only arrives at the next
        // minute change.
        updateTime();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registered here and unregistered in onStop, so the pair must stay in these two
        // callbacks.
        registerReceiver(timeReceiver, filter);

        setupPlayMode();
        // Reads the song and play state directly, because events sent while the screen was stopped
        // were not received.
        refreshPlayerState();

        // Added last, after the views show the current state, so later callbacks update a screen
        // that is already filled.
        PlaybackEventDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(timeReceiver);
        PlaybackEventDispatcher.getInstance().removeListener(this);
    }

    @Override
    protected void initViews() {
        hourText = findViewById(R.id.timeHour);
        dateText = findViewById(R.id.timeDate);
        titleText = findViewById(R.id.title);
        subtitleText = findViewById(R.id.subtitle);
        blurBackground = findViewById(R.id.blurBackground);
        playStateButton = findViewById(R.id.playState);
        playModeButton = findViewById(R.id.playMode);
        favoriteButton = findViewById(R.id.faverite);
        currentProgressText = findViewById(R.id.currentProgress);
        totalLengthText = findViewById(R.id.totalLength);
        progressSeekBar = findViewById(R.id.seekbar);
        bgImage = findViewById(R.id.bgimage);
        volumeSeekBar = findViewById(R.id.voice_seekbar);

        playStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state is not changed here; it follows the
                // onPlayStateChanged callback.
                BridgeClient.getInstance().togglePlayPause();
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets the music stream volume to the bar position as an index, e.g. progress 7
                // sets STREAM_MUSIC to 7. The fromUser flag is not checked, so this also runs when
                // VolumeReceiver moves the bar.
                AudioManager audioManager = (AudioManager) LockScreenActivity.this.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        progress, AudioManager.FLAG_VIBRATE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only seek while something is playing
                if (playStateButton != null && playStateButton.isSelected()) {
                    // The seek position uses the bar's scale, which onProgress sets to the max
                    // reported by the player, so progress and max share one unit.
                    BridgeClient.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });

        // Reached from onCreate through initViews, and paired with the unregister in onDestroy.
        registerVolumeReceiver();
    }

    private void updateTime() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat();
        }

        // "hh" is the 12-hour clock hour, and the pattern has no AM/PM marker.
        dateFormat.applyPattern("hh:mm");
        hourText.setText(dateFormat.format(System.currentTimeMillis()));

        // The same formatter is switched to a month-name date pattern for the second line of the
        // clock.
        dateFormat.applyPattern("MMM dd, yyyy");
        dateText.setText(dateFormat.format(System.currentTimeMillis()));
    }

    /**
     * Registered only between onStart and onStop, where it gets the system's once-a-minute tick.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                updateTime();
            }
        }
    };

    /**
     * Toggles the current song in and out of the songlist with the fixed id used here for
     * favorites, and swaps the icon to match before the store is written.
     */
    public void onFaverite(View view) {
        if (currentMusic != null) {
            if (isFavorite(currentMusic)) {
                favoriteButton.setImageResource(R.mipmap.ic_faverite_normal);
                PlayerDataStore.getInstance().removeMusicFromSonglist(this, "0x0x0x0x0x0x0x0x", currentMusic.id);
            } else {
                favoriteButton.setImageResource(R.mipmap.ic_faverite_pressed);
                PlayerDataStore.getInstance().addMusicToSonglist(this, "0x0x0x0x0x0x0x0x", currentMusic);
            }
        } else {
            Toast.makeText(this, "Please click one song to play", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the whole favorites songlist and compares ids with equals; an empty list returns false
     * without looping.
     */
    private boolean isFavorite(Music music) {
        List<Music> favorites = PlayerDataStore.getInstance().getSonglistMusics(this, "0x0x0x0x0x0x0x0x");
        if (favorites.size() > 0) {
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i).id.equals(music.id)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void setupPlayMode() {
        // Cycle mode is the default when nothing is stored; an unknown stored value leaves the
        // icon as the layout set it, and clicks then do nothing.
        String playMode = SharedPrefsUtil.getString(this, "_music_mode_", "_music_mode_cycle_");
        if (playMode.equals("_music_mode_cycle_")) {
            playModeButton.setImageResource(R.drawable.ic_cycle_drw);
        } else if (playMode.equals("_music_mode_single_")) {
            playModeButton.setImageResource(R.drawable.ic_single_bk);
        } else if (playMode.equals("_music_mode_random_")) {
            playModeButton.setImageResource(R.drawable.ic_random_bk);
        }

        // Cycles the mode: cycle -> random -> single -> cycle
        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored mode again on each click instead of going by the icon, then
                // writes the next mode to preferences and to BridgeClient together so the two
                // agree.
                String playMode = SharedPrefsUtil.getString(LockScreenActivity.this, "_music_mode_", "_music_mode_cycle_");
                if (playMode.equals("_music_mode_cycle_")) {
                    playModeButton.setImageResource(R.drawable.ic_random_bk);
                    SharedPrefsUtil.putValue(LockScreenActivity.this, "_music_mode_", "_music_mode_random_");
                    BridgeClient.getInstance().setPlayMode("_music_mode_random_");
                } else if (playMode.equals("_music_mode_single_")) {
                    playModeButton.setImageResource(R.drawable.ic_cycle_drw);
                    SharedPrefsUtil.putValue(LockScreenActivity.this, "_music_mode_", "_music_mode_cycle_");
                    BridgeClient.getInstance().setPlayMode("_music_mode_cycle_");
                } else if (playMode.equals("_music_mode_random_")) {
                    playModeButton.setImageResource(R.drawable.ic_single_bk);
                    SharedPrefsUtil.putValue(LockScreenActivity.this, "_music_mode_", "_music_mode_single_");
                    BridgeClient.getInstance().setPlayMode("_music_mode_single_");
                }
            }
        });
    }

    private void refreshPlayerState() {
        currentMusic = BridgeClient.getInstance().getCurrentMusic();
        updateMusicInfo();

        // The button's selected flag is this screen's record of "playing", and the progress bar
        // checks it before seeking.
        if (BridgeClient.getInstance().getPlayState().equals("_music_playing_")) {
            playStateButton.setSelected(true);
        } else {
            playStateButton.setSelected(false);
        }
    }

    /**
     * Does nothing when no song is known; the song's picture goes to blurBackground with ic_place
     * as placeholder, and a blurred copy of it goes into bgImage.
     */
    private void updateMusicInfo() throws NullPointerException {
        if (currentMusic != null) {
            titleText.setText(currentMusic.title);
            subtitleText.setText(currentMusic.author);

            ImageLoader.loadImage(blurBackground.getContext(), blurBackground, currentMusic.pic, R.mipmap.ic_place);
            ImageLoader.loadBlurImage(bgImage.getContext(), bgImage, currentMusic.pic);
        }
    }

    // Swiping right past half the screen width closes the lock screen
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture measures from where the finger went down.
                touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Unless the screen is already closing, releasing or cancelling the drag restores
                // full opacity and zero offset.
                if (!swipingBack) {
                    v.setAlpha(1.0f);
                    v.setTranslationX(0.0f);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();

                if (currentX > touchStartX) {
                    // Only rightward drags move the view, and opacity drops by 0.001 per pixel,
                    // e.g. a 300 px drag shifts the view 300 px and sets alpha to 0.7.
                    float deltaX = currentX - touchStartX;
                    v.setTranslationX(deltaX);
                    v.setAlpha(1.0f - deltaX / 1000.0f);

                    // screenWidth / 2 is integer division; with a width of 1080 the drag must go
                    // past 540 px, where alpha is about 0.46.
                    if (deltaX > screenWidth / 2) {
                        swipingBack = true;
                        onBackPressed();
                        // Replaces the default exit animation with a slide to the right, in the
                        // direction of the drag.
                        overridePendingTransition(android.R.anim.slide_in_left,
                                android.R.anim.slide_out_right);
                    } else {
                        swipingBack = false;

                    }
                }
                break;
            default:
                break;

        }

        // The event is never marked consumed, so the view's own touch handling still runs.
        return false;
    }

    @Override
    public void onProgress(final int progress, final int max) {
        // Player callbacks are posted through MainHandler before touching views; max sets the
        // bar's scale, and both times are formatted by AppUtils.formatTime.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {

                if (progressSeekBar != null) {
                    progressSeekBar.setMax(max);
                    progressSeekBar.setProgress(progress);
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

    @Override
    public void onAudioSessionIdChanged(int sessionId) {

    }

    @Override
    public void onPlayStateChanged(final String state) {

        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Any state other than "_music_playing_" shows the button as not playing.
                if (state.equals("_music_playing_")) {
                    if (playStateButton != null) {
                        playStateButton.setSelected(true);
                    }
                } else {
                    if (playStateButton != null) {
                        playStateButton.setSelected(false);
                    }
                }

            }
        });
    }

    @Override
    public void onMusicChanged(final Music music) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The song is stored before the refresh, so a later favorite tap acts on it;
                    // any exception from the view update is printed and dropped.
                    currentMusic = music;
                    updateMusicInfo();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onKeyEvent(String key, boolean enabled) {

    }

    /**
     * Registered once at create and unregistered at destroy.
     */
    private VolumeReceiver volumeReceiver;

    @Override
    protected void onDestroy() {
        // Pairs with the registration made during initViews in onCreate.
        unregisterReceiver(volumeReceiver);
        super.onDestroy();
    }

    private void registerVolumeReceiver() {
        volumeReceiver = new VolumeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The volume-change broadcast action is given by its string name.
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        this.registerReceiver(volumeReceiver, intentFilter);
    }

    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                AudioManager audioManager = (AudioManager) LockScreenActivity.this.getSystemService(Context.AUDIO_SERVICE);

                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
                // Setting the bar calls its change listener, which writes the same value back to
                // the stream.
                volumeSeekBar.setProgress(currentVolume);
            }
        }
    }

}
