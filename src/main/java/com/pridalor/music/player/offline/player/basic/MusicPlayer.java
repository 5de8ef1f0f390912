/*
 * Wraps one lazily created MediaPlayer that plays either a local file or an http(s) stream sent
 * through the shared cache proxy from CacheFactory, and reports errors, start, pause, stop and
 * completion to a PlayerStateCallback. play() reuses the same MediaPlayer by resetting it,
 * attaching fresh listeners, setting the source and preparing asynchronously; playback begins in
 * the prepared callback. release() drops the MediaPlayer, and the next play() creates a new one
 * through reset(). Position, duration, seekTo, pause and stop act only while the player is
 * actually playing; otherwise they return 0 or do nothing.
 */
package com.pridalor.music.player.offline.player.basic;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

public final class MusicPlayer {
    private MediaPlayer mediaPlayer = null;
    /**
     * Public, so it can be replaced or cleared at any time; each place that calls it checks it for
     * null first.
     */
    public PlayerStateCallback listener = null;
    public MusicPlayer(PlayerStateCallback callback) {
        listener = callback;
    }
    /**
     * Creates the MediaPlayer on first use. Otherwise it stops the player if it is playing and
     * resets it to the idle state, which setDataSource needs before a new source can be set.
     */
    public void reset() {
        if(mediaPlayer==null){
            mediaPlayer = new MediaPlayer();
        } else {
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }
    /**
     * The field is nulled after release so that a later reset() builds a new player instead of
     * touching the released one.
     */
    public void release(){
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    //不管最后是播放什么音频都必先调用reset()
    public void play(Context context, String path){
        // A null or empty path is reported as an error and returns before reset(), so whatever is
        // already playing keeps playing.
        if(path==null){
            if(listener!=null) listener.onError();
            return;
        }
        if(path.equals("")){
            if(listener!=null) listener.onError();
            return;
        }
        //能够播放的话，必定是有音频的。
        reset();
        //这个reset()函数并不会将你添加的监听器移除去的，只是把meidaPlayer回到未初始化状态
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(listener!=null) listener.onError();
                // Handled here, so MediaPlayer does not call onCompletion after onError.
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(listener!=null) listener.onCompleted();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if(listener!=null) listener.onStarted();
            }
        });
        try {
            // Lowercasing makes the scheme check ignore case, and "http" also matches "https".
            // Remote paths are played through the proxy URL so the data passes through the cache;
            // any other path is opened as a local file.
            if (path.toLowerCase().startsWith("http")) {
                // 缓存
                mediaPlayer.setDataSource(CacheFactory.getCache(context).getProxyUrl(path));
            } else {
                FileInputStream fis = new FileInputStream(path);
                // The descriptor may be closed once setDataSource has returned or thrown.
                try { mediaPlayer.setDataSource(fis.getFD()); } finally { fis.close(); }
            }
            // Preparation finishes later, and the prepared listener above then starts playback and
            // sends onStarted.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    /**
     * Does not check isPlaying. If the player is in the wrong state, the IllegalStateException is
     * printed and onStarted is skipped, because the throw happens before the callback line.
     */
    public void start(){
        try {
            if(mediaPlayer!=null) {
                mediaPlayer.start();
                if(listener!=null) listener.onStarted();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    public void pause(){
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            if(listener!=null) listener.onPaused();
        }
    }
    public void stop(){
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if(listener!=null) listener.onStopped();
        }
    }
    public void seekTo(int position){
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            mediaPlayer.seekTo(position);
        }
    }
    public boolean isPlaying(){
        if(mediaPlayer!=null){
            return mediaPlayer.isPlaying();
        } else return false;
    }
    /**
     * Returns 0 while paused as well as when no player exists, because the check is isPlaying
     * rather than non-null; getDuration below behaves the same way.
     */
    public int getCurrentPosition(){
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            return mediaPlayer.getCurrentPosition();
        } else return 0;
    }
    public int getDuration(){
        if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
            return mediaPlayer.getDuration();
        } else return 0;
    }
    /**
     * Returns -1 when no MediaPlayer has been created yet or it has been released.
     */
    public int getAudioSessionId(){
        if(mediaPlayer!=null){
            return mediaPlayer.getAudioSessionId();
        } else return -1;
    }
}
