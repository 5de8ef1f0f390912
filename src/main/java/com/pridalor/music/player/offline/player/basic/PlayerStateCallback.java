package com.pridalor.music.player.offline.player.basic;

/**
 * What MusicPlayer reports about its MediaPlayer.
 */
public interface PlayerStateCallback {

    void onStarted();

    void onPaused();

    void onStopped();

    void onCompleted();

    void onError();
}
