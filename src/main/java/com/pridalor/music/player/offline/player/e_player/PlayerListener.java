/*
 * Callbacks through which a player reports its audio session id, playback progress, current item
 * and state strings.
 */
package com.pridalor.music.player.offline.player.e_player;

public interface PlayerListener<K>{
    void onAudioSessionId(int sessionId);
    void onProgress(int currentPosition, int duration);
    void onMusic(K music);
    void onStateChanged(String state);
}
