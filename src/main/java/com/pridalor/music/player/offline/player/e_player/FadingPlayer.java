/*
 * An abstract wrapper around one MediaPlayer that loads local files, starts and stops them with a
 * linear volume fade through MainHandler, and reports session id, state strings, progress and the
 * current track to a PlayerListener. load() attaches callbacks and prepares asynchronously; once
 * the file is prepared, startPlayback posts a fade-in that starts the MediaPlayer, plus a progress
 * task that repeats every second. stopPlayback detaches the callbacks and posts a fade-out, which
 * stops the MediaPlayer only if no new start has happened in the meantime. Subclasses decide
 * through onPlaybackEnded what happens when a track completes or fails.
 */
package com.pridalor.music.player.offline.player.e_player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.animation.LinearInterpolator;

import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.util.MainHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public abstract class FadingPlayer {
    /**
     * A logical play flag, separate from mediaPlayer.isPlaying(). startPlayback sets it,
     * stopPlayback clears it, and pausePlayback leaves it alone. The fade callbacks read it to
     * tell whether a later start or stop has replaced them.
     */
    private boolean playing = false;
    protected MediaPlayer mediaPlayer = null;
    /**
     * Length of each fade in milliseconds. At the default of 0, the animators jump straight to
     * their end value.
     */
    protected long fadeDuration = 0;
    protected PlayerListener listener = null;

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public FadingPlayer(){
        initPlayer();
    }
    /**
     * The first call creates the MediaPlayer on the music stream. Later calls stop it (errors
     * ignored), detach the callbacks and reset it to idle so that load can set a new source. The
     * listener then gets the session id, except when this runs from the constructor, where no
     * listener has been set yet.
     */
    public void initPlayer(){
        if(mediaPlayer==null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.reset();
        }
        if(listener!=null) listener.onAudioSessionId(mediaPlayer.getAudioSessionId());
    }

    /**
     * Runs from the prepared callback. The state is reported as playing before the posted fade-in
     * actually starts the MediaPlayer.
     */
    public void startPlayback() throws NullPointerException {
        playing = true;
        MainHandler.getInstance().post(fadeInTask);
        if(listener!=null) listener.onStateChanged("_music_playing_");
        startProgressUpdates();
    }

    /**
     * Expects an idle MediaPlayer, as left by reset(), and a local file path. A runtime exception
     * from setDataSource or prepareAsync, such as IllegalStateException when the player is not
     * idle, calls onPlaybackEnded so that the subclass can move on. A missing file is only
     * printed.
     */
    public void load(String path) throws NullPointerException {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Handled here, so MediaPlayer does not call onCompletion as well and the queue
                // moves on once.
                FadingPlayer.this.onPlaybackEnded(); return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) { FadingPlayer.this.onPlaybackEnded(); }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                startPlayback();
            }
        });
        try {
            FileInputStream fis = new FileInputStream(path);
            // The descriptor is closed whether or not setDataSource and prepareAsync throw.
            try { mediaPlayer.setDataSource(fis.getFD()); mediaPlayer.prepareAsync(); } finally { fis.close(); }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e){
            onPlaybackEnded();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses at once with no fade and leaves playing set, so seekTo still works while paused.
     */
    public void pausePlayback() throws NullPointerException {
        stopProgressUpdates();
        mediaPlayer.pause();
        if(listener!=null) listener.onStateChanged("_music_paused_");
    }

    /**
     * Called on completion, on a MediaPlayer error and on a runtime failure in load.
     */
    protected abstract void onPlaybackEnded();

    /**
     * Callbacks are detached first, so a completion during the fade-out does not reach
     * onPlaybackEnded. The real stop happens when the fade-out ends, and only if playing has not
     * been set again by then.
     */
    public void stopPlayback(boolean reportStopped) throws NullPointerException {
        stopProgressUpdates();
        try {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        playing = false;
        MainHandler.getInstance().post(fadeOutTask);
        // With reportStopped false the player fades out without reporting a stopped state.
        if(reportStopped) if(listener!=null) listener.onStateChanged("_music_stopped_");
    }

    public void seekTo(int position) {
        // Also while paused: playing stays set from start until stop.
        if(mediaPlayer!=null&&playing){
            mediaPlayer.seekTo(position);
        }
    }

    public void reset(){ initPlayer(); }

    /**
     * Returns -1 after release.
     */
    public int getAudioSessionId() {
        if(mediaPlayer!=null){
            return mediaPlayer.getAudioSessionId();
        } else return -1;
    }

    public void release(){
        // The progress updates read mediaPlayer, so they end with it.
        stopProgressUpdates();
        if(mediaPlayer!=null) {
            // Resetting before release leaves the player idle. Nulling the field makes
            // getAudioSessionId return -1 and seekTo do nothing afterwards.
            mediaPlayer.reset(); mediaPlayer.release(); mediaPlayer = null;
        }
    }

    /**
     * FadingPlayer never calls this itself; it only passes the track on to the listener.
     */
    public void notifyMusicChanged(Music music) {
        if(listener!=null) listener.onMusic(music);
    }

    /**
     * Cancels an unfinished earlier fade-in before starting a new one from volume 0.
     */
    private Runnable fadeInTask = new Runnable() {
        @Override
        public void run() {
            if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel(); fadeInAnimator = null;
            }
            fadeIn();
        }
    };

    /**
     * Cancels an unfinished earlier fade-out before starting a new one from volume 1.
     */
    private Runnable fadeOutTask = new Runnable() {
        @Override
        public void run() {
            if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                fadeOutAnimator.cancel(); fadeOutAnimator = null;
            }
            fadeOut();
        }
    };

    private ValueAnimator fadeOutAnimator = null;
    private ValueAnimator fadeInAnimator = null;

    public void setFadeDuration(long fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    /**
     * Lowers the volume from 1 to 0 in a straight line; with fadeDuration 2000, the volume is
     * about 0.5 after one second. If setVolume throws, for example after release, the animation is
     * cancelled. Cancelling still runs onAnimationEnd, whose own try catches any failure there.
     */
    private void fadeOut() {
        fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setDuration(fadeDuration);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animate) {
                float volume = (float) animate.getAnimatedValue();
                try {
                    setVolume(volume, volume);
                } catch (Exception e) { animate.cancel(); }
            }
        });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Skips the stop if startPlayback has set playing again during the fade.
                    if (mediaPlayer.isPlaying() && !playing) mediaPlayer.stop();
                } catch (Exception e) { e.printStackTrace(); }
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        fadeOutAnimator.start();
    }

    /**
     * Raises the volume from 0 to 1 in a straight line. The MediaPlayer is started in
     * onAnimationStart, so it begins at volume 0, and only if no stop has cleared playing before
     * the posted task ran.
     */
    private void fadeIn() {
        fadeInAnimator = ValueAnimator.ofFloat(0, 1);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setDuration(fadeDuration);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animate) {
                float volume = (float) animate.getAnimatedValue();
                try {
                    setVolume(volume, volume);
                } catch (Exception e) { animate.cancel(); }
            }
        });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (playing) mediaPlayer.start();
            }
            @Override
            public void onAnimationEnd(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        fadeInAnimator.start();
    }

    private void setVolume(float left, float right) throws NullPointerException {
        mediaPlayer.setVolume(left, right);
    }

    /**
     * Reports position and duration in milliseconds, then posts itself again one second later, so
     * it repeats until stopProgressUpdates removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if(listener!=null) listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            MainHandler.getInstance().postDelayed(progressUpdater, 1000);
        }
    };

    /**
     * Removing pending runs first means two starts in a row never leave two loops posting
     * themselves.
     */
    private void startProgressUpdates() {
        stopProgressUpdates();
        MainHandler.getInstance().post(progressUpdater);
    }

    private void stopProgressUpdates() {
        MainHandler.getInstance().removeCallbacks(progressUpdater);
    }
}
