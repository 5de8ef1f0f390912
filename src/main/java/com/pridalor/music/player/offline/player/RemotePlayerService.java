/*
 * A playback service that keeps a playlist, a current index and a play state, and drives a
 * MusicPlayer through the Bridge binder returned from onBind. Client calls on the binder delegate
 * to the service's methods, and playIndex picks a track and starts it. PlayerStateCallback reports
 * start, pause, stop, completion and error back, updating playState and moving on with playNext
 * after completion or error. Registered IMusicPlayListener callbacks receive state, track and
 * once-a-second progress through the broadcast helpers, which share a lock on the
 * RemoteCallbackList. The player is created by getController only on the first playIndex, so
 * control calls made before that do nothing.
 */
package com.pridalor.music.player.offline.player;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.pridalor.music.player.offline.Bridge;
import com.pridalor.music.player.offline.IMusicPlayListener;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.player.basic.MusicPlayer;
import com.pridalor.music.player.offline.player.basic.PlayerStateCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 远端音乐播放服务
 */
public class RemotePlayerService extends Service {

    /**
     * The binder handed to clients: most methods forward to the service's public methods, while
     * the getters read fields directly.
     */
    private Bridge.Stub binder = new Bridge.Stub() {
        @Override
        public void setPlayList(List<Music> playList) throws RemoteException {
            setPlaylist(playList);
        }

        @Override
        public List<Music> getPlayList() throws RemoteException {
            // Returns the live ArrayList; an in-process caller shares it, while a caller in
            // another process gets a parceled copy.
            return playlist;
        }

        @Override
        public void playIndex(int position) throws RemoteException {
            RemotePlayerService.this.playIndex(position);
        }

        @Override
        public void playPrevious() throws RemoteException {
            RemotePlayerService.this.playPrevious();
        }

        @Override
        public void togglePlayPause() throws RemoteException {
            RemotePlayerService.this.togglePlayPause();
        }

        @Override
        public void seekTo(int position) throws RemoteException {
            // Seeks within the current track.
            RemotePlayerService.this.seekTo(position);
        }

        @Override
        public void stop() throws RemoteException {
            RemotePlayerService.this.stop();
        }

        @Override
        public void playNext() throws RemoteException {
            RemotePlayerService.this.playNext();
        }

        @Override
        public Music getCurrentMusic() throws RemoteException {
            return currentMusic;
        }

        @Override
        public String getPlayState() throws RemoteException {
            return playState;
        }

        @Override
        public void setPlayMode(String mode) throws RemoteException {
            // A null mode keeps the previous one; an unknown string is stored, matches no branch
            // in playNext or playPrevious, and so replays the same index.
            if (null != mode) {
                playMode = mode;
            }
        }

        @Override
        public void removeMusic(Music music) throws RemoteException {
            // Removes the first entry whose id matches.
            RemotePlayerService.this.removeMusic(music);
        }

        @Override
        public void clearPlayList() throws RemoteException {
            clearPlaylist();
        }

        @Override
        public void insertMusicNext(Music music) throws RemoteException {
            // 插入到当前播放位置之后
            try {
                if (playlist.size() > 0) {
                    // With currentIndex -1 the track goes to the front; past the list end it goes
                    // last.
                    playlist.add(Math.min(currentIndex + 1, playlist.size()), music);
                } else {
                    playlist.add(music);
                    // Playback starts only when the list was empty, so inserting never interrupts
                    // the current track.
                    RemotePlayerService.this.playIndex(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void appendMusic(Music music) throws RemoteException {
            // Both branches add the track; only the empty case also starts it at index 0.
            if (playlist.size() > 0) {
                playlist.add(music);
            } else {
                playlist.add(music);
                RemotePlayerService.this.playIndex(0);
            }
        }

        @Override
        public void sendKey(String action, int response) throws RemoteException {

        }

        @Override
        public void appendMusicList(List<Music> list) throws RemoteException {
            // An empty input on an empty playlist still calls playIndex(0), which finds no track
            // and only broadcasts.
            if (playlist.size() > 0) {
                playlist.addAll(list);
            } else {
                playlist.addAll(list);
                RemotePlayerService.this.playIndex(0);
            }
        }

        @Override
        public List<String> getUpcomingCovers() throws RemoteException {
            return RemotePlayerService.this.getUpcomingCovers();
        }

        @Override
        public void setFadeDuration(long time) throws RemoteException {
        }

        @Override
        public int getAudioSessionId() throws RemoteException {
            return RemotePlayerService.this.getAudioSessionId();
        }

        @Override
        public void registerListener(IMusicPlayListener p) throws RemoteException {
            try {
                // RemoteCallbackList keys entries by the callback's binder and drops them when the
                // client process dies.
                listeners.register(p);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void unregisterListener(IMusicPlayListener p) throws RemoteException {
            try {
                listeners.unregister(p);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created by getController on first use and released in onDestroy.
     */
    private MusicPlayer controller = null;

    private ArrayList<Music> playlist = new ArrayList<>();

    /**
     * -1 means no track has been chosen yet; in cycle mode, playNext turns it into 0.
     */
    private int currentIndex = -1;
    private Music currentMusic = null;
    /**
     * Set only by playerListener, to "_music_playing_", "_music_paused_" or "_music_stopped_".
     */
    private String playState = "_music_stopped_";
    private String playMode = "_music_mode_cycle_";
    private Random random = new Random();
    /**
     * Bound to the thread that creates the service, the main thread, which also runs
     * progressTicker.
     */
    private Handler handler = new Handler();
    private android.os.RemoteCallbackList<IMusicPlayListener> listeners = new RemoteCallbackList<>();
    private PlayerStateCallback playerListener = new PlayerStateCallback() {
        @Override
        public void onStarted() {
            playState = "_music_playing_";
            // post rather than postDelayed, so the first progress update goes out right away.
            handler.post(progressTicker);
            broadcastPlayState();
        }

        @Override
        public void onPaused() {
            handler.removeCallbacks(progressTicker);
            playState = "_music_paused_";
            broadcastPlayState();
        }

        @Override
        public void onStopped() {
            handler.removeCallbacks(progressTicker);
            playState = "_music_stopped_";
            broadcastPlayState();
        }

        @Override
        public void onCompleted() {
            handler.removeCallbacks(progressTicker);
            // Completion and error both go through playNext, so single mode replays the track,
            // cycle mode wraps to the start and random mode picks again.
            playNext();
        }

        @Override
        public void onError() {
            handler.removeCallbacks(progressTicker);
            playNext();
        }
    };

    /**
     * A buffer that each getUpcomingCovers call clears and refills, so a list returned earlier
     * changes on the next call.
     */
    private List<String> coverUrls = new ArrayList<>();
    // 每秒广播一次播放进度
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            broadcastProgress();
            // Reschedules itself every 1000 ms until a player callback removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动播放守护服务
        startService(new Intent(this, PlayNannyService.class));
    }

    @Override
    public void onDestroy() {
        // Ends the progress ticker, drops the clients' callbacks and frees the player.
        handler.removeCallbacks(progressTicker);
        listeners.kill();
        if (controller != null) controller.release();
        super.onDestroy();
    }

    public MusicPlayer getController() {
        if (controller == null) {
            controller = new MusicPlayer(playerListener);
        }
        return controller;
    }

    /**
     * 设置播放列表
     */
    public void setPlaylist(List<Music> playList) {
        // Null is ignored; otherwise the contents replace the playlist, while currentIndex and
        // currentMusic keep their values until the next playIndex.
        if (playList == null) {
            return;
        }
        if (playList.size() < 0) {
            return;
        }
        if (this.playlist.size() > 0) {
            this.playlist.clear();
        }
        this.playlist.addAll(playList);
    }

    /**
     * 播放指定位置（0 ... N-1）的音乐，越界时从第一首开始
     */
    public void playIndex(int position) {
        try {
            // Example: with 3 tracks, playIndex(5) fails on get, the catch resets to 0 and plays
            // the first track, and each finally broadcasts, so listeners get onMusicChanged twice;
            // with an empty list nothing plays.
            if (playlist.size() > 0) {
                currentIndex = position;
                currentMusic = playlist.get(position);
                getController().play(this, currentMusic.url);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            currentIndex = 0;
            playIndex(currentIndex);
        } finally {
            // Runs on every call, even when nothing was played; with no current track the clone
            // fails and the exception is printed.
            broadcastCurrentMusic();
        }
    }

    /**
     * 停止
     */
    public void stop() {
        try {
            if (controller != null) {
                controller.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据播放模式寻找上一首
     */
    public void playPrevious() {
        // Cycle mode stops at index 0 instead of wrapping, so from 0 it replays the first track.
        if (playMode.equals("_music_mode_cycle_")) {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = 0;
            }

        } else if (playMode.equals("_music_mode_random_") && playlist.size() > 0) {
            // The size check avoids nextInt(0), which throws; the random pick may land on the
            // current index again.
            currentIndex = random.nextInt(playlist.size());
        } else if (playMode.equals("_music_mode_single_")) {
            // 单曲循环: 保持当前位置
        }

        playIndex(currentIndex);
    }

    /**
     * 根据播放模式寻找下一首
     */
    public void playNext() {
        if (playMode.equals("_music_mode_cycle_")) {
            // Example: with 3 tracks, index 2 becomes 3, which wraps to 0; with an empty list the
            // index becomes 0 and playIndex finds nothing to play.
            currentIndex++;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }

        } else if (playMode.equals("_music_mode_random_") && playlist.size() > 0) {
            currentIndex = random.nextInt(playlist.size());
        } else if (playMode.equals("_music_mode_single_")) {
            // 单曲循环: 保持当前位置
        }

        playIndex(currentIndex);
    }

    /**
     * 根据播放状态暂停或者开始播放
     */
    public void togglePlayPause() {
        if (controller != null) {
            // isPlaying decides the direction, so the same call pauses a playing track and resumes
            // a paused one.
            if (controller.isPlaying()) {
                controller.pause();
            } else {
                controller.start();
            }
        }
    }

    /**
     * 跳转到指定位置播放
     */
    public void seekTo(int pos) {
        if (controller != null) {
            controller.seekTo(pos);
        }
    }

    /**
     * 从播放列表中移除指定的{@link Music}
     */
    public void removeMusic(Music music) {
        if (music == null) {
            return;
        }
        try {
            // An entry before the current one moves currentIndex back with its track.
            int position = 0;
            for (Iterator<Music> it = playlist.iterator(); it.hasNext(); position++) {
                if (it.next().id.equals(music.id)) {
                    it.remove();
                    // Example: with currentIndex 3, removing position 1 makes it 2, still the same
                    // track; removing the current track itself leaves the index pointing at its
                    // successor.
                    if (position < currentIndex) currentIndex--;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空播放列表
     */
    public void clearPlaylist() {
        // Playback stops only if something was removed; currentIndex and currentMusic keep their
        // old values.
        if (playlist.size() > 0) {
            playlist.clear();
            stop();
        }
    }

    /**
     * 获取接下来最多两首歌曲的封面
     */
    public List<String> getUpcomingCovers() {
        // Example: with 5 tracks at index 4 the covers are those of tracks 0 and 1; 2 tracks give
        // one cover, 1 track none, and currentIndex -1 starts at track 0.
        if (coverUrls.size() > 0) {
            coverUrls.clear();
        }
        try {
            if (playlist == null) {
                return null;
            }
            int count = 2;
            if (playlist.size() < 3) {
                // 不足3首时，除当前歌曲外的全部
                count = playlist.size() - 1;
            }
            int next = currentIndex;
            for (int i = 0; i < count; i++) {
                next++;
                if (next >= playlist.size()) {
                    next = 0;
                } else if (next < 0) {
                    next = 0;
                }
                coverUrls.add(playlist.get(next).pic);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return coverUrls;
    }


    private int getAudioSessionId() {
        if (controller != null) {
            return controller.getAudioSessionId();
        } else {
            return -1;
        }
    }

    private void broadcastProgress() {
        try {
            // The lock keeps beginBroadcast and finishBroadcast pairs from overlapping, because
            // RemoteCallbackList throws if a broadcast begins while another is in progress.
            synchronized (listeners) {
                int count = listeners.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        // A RemoteException from one listener is caught per item, so the remaining
                        // listeners still get the update.
                        listeners.getBroadcastItem(i)
                                .onProgressChanged(controller.getCurrentPosition(), controller.getDuration());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                listeners.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastPlayState() {
        try {
            synchronized (listeners) {
                int count = listeners.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        listeners.getBroadcastItem(i).onStatusChanged(playState);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                listeners.finishBroadcast();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前播放音乐改变时广播当前音乐的副本
     */
    private void broadcastCurrentMusic() {
        try {
            // Listeners get a clone rather than the service's own object; a null currentMusic
            // throws here and skips the broadcast.
            Music copy = currentMusic.clone();

            // Locked like the other broadcasts, which may run at the same time on the main thread.
            synchronized (listeners) {
                int count = listeners.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        listeners.getBroadcastItem(i).onMusicChanged(copy);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                listeners.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
