package com.pridalor.music.player.offline.player.e_player;

import com.pridalor.music.player.offline.bean.Music;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Player Queue play music between player one and player two
 */
public final class PlayQueue {

    // 1 = playerOne is active, 2 = playerTwo is active
    private int activePlayer = 1;
    /**
     * -1 means no track has been picked through the queue yet, or since it was cleared. Single mode
     * does nothing until playAt or a cycle or random step sets an index.
     */
    private int index = -1;

    /**
     * setPlaylist copies entries into this list and getPlaylist hands out a copy, as a queue read
     * across processes would be, so a caller's changes to it leave the queue as it is.
     */
    private ArrayList<Music> playlist = new ArrayList<>();

    private FadingPlayer playerOne = null;
    private FadingPlayer playerTwo = null;

    /**
     * Compared with equals against three fixed strings. Any other value makes playNext and
     * playPrevious do nothing, and null throws there.
     */
    private String playMode = "_music_mode_cycle_";
    private Music current = null;

    private Random random = new Random();

    /**
     * set two players
     */
    public void setPlayers(FadingPlayer[] players) {
        playerOne = players[0];
        playerTwo = players[1];
    }

    public void setPlaylist(ArrayList<Music> playlist) {
        // Null or empty input leaves the current queue and index as they were.
        if (playlist == null) return;
        if (playlist.size() == 0) return;
        /**
         * copy
         */
        this.playlist.clear();
        this.playlist.addAll(playlist);
    }

    public ArrayList<Music> getPlaylist() {
        return this.playlist == null ? null : new ArrayList<>(this.playlist);
    }

    public void setPlayMode(String mode) {
        this.playMode = mode;
    }

    public void pause() {
        if (activePlayer == 1) {
            if (playerOne != null)
                playerOne.pausePlayback();
        } else if (activePlayer == 2) {
            if (playerTwo != null)
                playerTwo.pausePlayback();
        }
    }

    /**
     * Alternates players. From activePlayer 1: stop playerOne, then reset, load and notify
     * playerTwo, then set activePlayer to 2. The flip happens even when the incoming player is
     * null. The index is not touched here.
     */
    public void play(Music music) {

        this.current = music;

        if (activePlayer == 1) {

            if (playerOne != null)
                playerOne.stopPlayback(false);

            if (playerTwo != null) {
                /**
                 * the playerTwo is active after playerOne stop playback
                 */
                this.resetPlayer(playerTwo);
                playerTwo.load(music.url);
                playerTwo.notifyMusicChanged(music);
            }
            activePlayer = 2;

        } else if (activePlayer == 2) {

            if (playerTwo != null)
                playerTwo.stopPlayback(false);

            if (playerOne != null) {
                /**
                 * the playerOne is active after playerTwo stop playback
                 */
                this.resetPlayer(playerOne);
                playerOne.load(music.url);
                playerOne.notifyMusicChanged(music);
            }
            activePlayer = 1;
        }

    }

    public void playAt(int index) {
        if (playlist == null) return;
        if (playlist.size() == 0) return;
        // An out-of-range index is ignored and the current index is kept.
        if (index < 0) return;
        if (index >= playlist.size()) return;
        this.index = index;
        play(playlist.get(this.index));
    }

    public void playNext() {

        if (playlist == null) return;
        if (playlist.size() == 0) return;

        if (playMode.equals("_music_mode_cycle_")) {

            // Wraps at the end. With 3 tracks, index 2 goes to 3 and then to 0. From -1 the first
            // step lands on 0.
            index ++;

            if (index >= playlist.size()) {
                index = 0;
            }

            play(playlist.get(index));

        } else if (playMode.equals("_music_mode_single_")) {

            // Replays the same index. With -1, or an index the list no longer reaches, there is
            // nothing to replay.
            if (index != -1 && index < playlist.size()) {
                play(playlist.get(index));
            }

        } else if (playMode.equals("_music_mode_random_")) {

            // Any index from 0 to size-1, so the same track can come up again.
            index = random.nextInt(playlist.size());
            play(playlist.get(index));
        }

    }

    public void playPrevious() {

        if (playlist == null) return;
        if (playlist.size() == 0) return;

        if (playMode.equals("_music_mode_cycle_")) {

            // Clamps instead of wrapping. At index 0 this gives -1, then 0, so the first track
            // replays.
            index --;

            if (index < 0) {
                index = 0;
            }

            play(playlist.get(index));

        } else if (playMode.equals("_music_mode_single_")) {

            if (index != -1 && index < playlist.size()) {
                play(playlist.get(index));
            }

        } else if (playMode.equals("_music_mode_random_")) {

            index = random.nextInt(playlist.size());
            play(playlist.get(index));

        }

    }

    public void resume() {
        if (activePlayer == 1) {
            if (playerOne != null)
                playerOne.startPlayback();
        } else if (activePlayer == 2) {
            if (playerTwo != null)
                playerTwo.startPlayback();
        }
    }

    public void stop() {
        // Acts only on the active player; the other one is left as it is.
        if (activePlayer == 1) {
            if (playerOne != null)
                playerOne.stopPlayback(true);
        } else if (activePlayer == 2) {
            if (playerTwo != null)
                playerTwo.stopPlayback(true);
        }
    }

    public void seekTo(int msec) {
        if (activePlayer == 1) {
            if (playerOne != null)
                playerOne.seekTo(msec);
        } else if (activePlayer == 2) {
            if (playerTwo != null)
                playerTwo.seekTo(msec);
        }
    }

    /**
     * passes the fade duration to both players
     */
    public void setFadeDuration(long fadeDuration) {
        // Both players get the same duration, so whichever becomes active next fades the same way.
        if (playerOne != null)
            playerOne.setFadeDuration(fadeDuration);
        if (playerTwo != null)
            playerTwo.setFadeDuration(fadeDuration);
    }

    public int getAudioSessionId() {
        if (activePlayer == 1) {
            if (playerOne != null)
                return playerOne.getAudioSessionId();
        } else if (activePlayer == 2) {
            if (playerTwo != null)
                return playerTwo.getAudioSessionId();
        }
        // -1 when the active player is not set.
        return -1;
    }

    public Music getCurrentMusic() {
        return current;
    }

    public void release() {
        current = null;
        playlist.clear();
        // After this, playAt, playNext and playPrevious return early because playlist is null.
        playlist = null;
        random = null;
    }

    private void resetPlayer(FadingPlayer player) {
        player.reset();
    }

    public int getCurrentIndex() {
        return index;
    }

    public void removeMusic(Music music){
        if (music == null) return ;
        try {
            // Removes only the first entry whose id matches. A null id in the list throws and is
            // caught below. An entry before the current one moves the index back with its track.
            int position = 0;
            for (Iterator<Music> iterator = playlist.iterator();
                 iterator.hasNext(); position++) {
                if (iterator.next().id.equals(music.id)) {
                    iterator.remove();
                    if (position < index) index--;
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void clearPlaylist(){
        // Stops playback only when there was something to clear.
        if (playlist.size()>0){
            playlist.clear();
            index = -1;
            stop();
        }
    }
    public void addNext(Music music) {
        try {
            if (playlist.size()>0){
                // Inserts right after the current index. With index 2 the new track goes to
                // position 3; with -1 it goes to 0; past the end of the list it goes last.
                playlist.add(Math.min(index+1, playlist.size()),music);
            }else {
                playlist.add(music);
                // The first track added to an empty queue starts at once; index is not set here.
                play(music);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void addMusic(Music music) {
        if (playlist.size()>0){
            playlist.add(music);
        }else {
            playlist.add(music);
            play(music);
        }
    }

    public void addMusicList(List<Music> musics) {
        try {
            if (playlist.size()>0){
                playlist.addAll(musics);
            }else {
                playlist.addAll(musics);
                // An empty or null list throws here and is swallowed silently.
                play(musics.get(0));
            }
        }catch (Exception e){

        }
    }
}
