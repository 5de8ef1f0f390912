/*
 * An Android service that exposes playback through a Bridge binder and passes playlist and
 * transport commands to a PlayQueue, which drives two FadingPlayer instances. Both players report
 * through one shared PlayerListener. That listener stores the latest state string and sends state,
 * progress, track and audio-session events to remote IMusicPlayListener clients through a
 * RemoteCallbackList. Each new audio session rebuilds the bass boost, equalizer and virtualizer
 * controllers from saved settings, and a broadcast receiver passes equalizer switch changes on to
 * the clients. onCreate builds the players and onDestroy releases them.
 */
package com.pridalor.music.player.offline.player.e_player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.pridalor.music.player.offline.Bridge;
import com.pridalor.music.player.offline.IMusicPlayListener;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.equalizer.BassBoostController;
import com.pridalor.music.player.offline.equalizer.EqualizerConfig;
import com.pridalor.music.player.offline.equalizer.EqualizerController;
import com.pridalor.music.player.offline.equalizer.VirtualizerManager;
import com.pridalor.music.player.offline.util.MainHandler;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.pridalor.music.player.offline.player.PlayNannyService;

import java.util.ArrayList;
import java.util.List;

public class ERemotePlayerService extends Service {

    /**
     * Calls that reach the queue check playerController for null, because releasePlayers sets it
     * to null while clients may still hold this binder.
     */
    private Bridge.Stub binder = new Bridge.Stub() {
        @Override
        public void setPlayList(List<Music> musics) throws RemoteException {
            if (playerController!=null) {
                // The cast requires the list that arrives over the binder to be an ArrayList; any
                // other List type throws ClassCastException here.
                playerController.setPlaylist((ArrayList<Music>) musics);
            }
        }
        @Override
        public List<Music> getPlayList() throws RemoteException {
            // Returns null once the controller has been released.
            if (playerController!=null) return playerController.getPlaylist();
            else return null;
        }
        @Override
        public void playIndex(int index) throws RemoteException {
            if (playerController!=null) playerController.playAt(index);
        }
        @Override
        public void playPrevious() throws RemoteException {
            if (playerController!=null) playerController.playPrevious();
        }
        @Override
        public void playNext() throws RemoteException {
            if (playerController!=null) playerController.playNext();
        }
        //只处理播放和暂停
        @Override
        public void togglePlayPause() throws RemoteException {
            // Decides from the last state the players reported, not by asking the queue. Playing
            // pauses, paused resumes, and stopped plays the current index again through playIndex.
            // A null or unknown state string does nothing.
            if(playbackState!=null) {
                if(playbackState.equals("_music_playing_")){
                    if (playerController!=null) playerController.pause();
                } else if(playbackState.equals("_music_paused_")){
                    if (playerController!=null) playerController.resume();
                } else if(playbackState.equals("_music_stopped_")){
                    if (playerController!=null) playIndex(playerController.getCurrentIndex());
                }
            }
        }
        @Override
        public void seekTo(int position) throws RemoteException {
            if (playerController!=null) playerController.seekTo(position);
        }
        @Override
        public void stop() throws RemoteException {
            if (playerController!=null) playerController.stop();
        }
        @Override
        public Music getCurrentMusic() throws RemoteException {
            // Any exception from the queue is printed and becomes a null result, the same as the
            // released case.
            try {
                if (playerController!=null) return playerController.getCurrentMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        public String getPlayState() throws RemoteException {
            // Reads the field that the shared listener updates; it holds "_music_stopped_" until
            // the first state change.
            return playbackState;
        }
        @Override
        public void setPlayMode(String mode) throws RemoteException {
            if (playerController!=null) playerController.setPlayMode(mode);
        }
        @Override
        public void removeMusic(Music music) throws RemoteException {
            if (playerController!=null) playerController.removeMusic(music);
        }
        @Override
        public void clearPlayList() throws RemoteException {
            if (playerController!=null) playerController.clearPlaylist();
        }
        @Override
        public void insertMusicNext(Music music) throws RemoteException {
            if (playerController!=null) playerController.addNext(music);
        }
        @Override
        public void appendMusic(Music music) throws RemoteException {
            if (playerController!=null) playerController.addMusic(music);
        }
        @Override
        public void appendMusicList(List<Music> musics) throws RemoteException {
            if (playerController!=null) playerController.addMusicList(musics);
        }
        @Override
        public int getAudioSessionId() throws RemoteException {
            // Returns -1 after release, the same value FadingPlayer returns when it has no
            // MediaPlayer.
            if (playerController!=null) return playerController.getAudioSessionId();
            else return -1;
        }
        @Override
        public List<String> getUpcomingCovers() throws RemoteException {
            // Always returns null.
            return null;
        }
        @Override
        public void setFadeDuration(long duration) throws RemoteException {
            if (playerController!=null) playerController.setFadeDuration(duration);
        }
        @Override
        public void sendKey(String key, int value) throws RemoteException {
            // A value of 1 enables and any other value disables. "_key_equalizer_SWITCH_B_"
            // selects bass boost and "_key_equalizer_SWITCH_V_" selects the virtualizer; every
            // other key switches the equalizer. The flag is then saved under the same key. For
            // example, sendKey("_key_equalizer_SWITCH_V_", 0) disables the virtualizer and stores
            // false. A null key throws at equals before anything is saved.
            if(value==1){
                if(key.equals("_key_equalizer_SWITCH_B_")){
                    BassBoostController.getInstance().setEnabled(true);
                } else if(key.equals("_key_equalizer_SWITCH_V_")){
                    VirtualizerManager.getInstance().setEnabled(true);
                } else {
                    EqualizerController.getInstance().setEnabled(true);
                }
                SharedPrefsUtil.putValue(ERemotePlayerService.this, key, true);
            } else {
                if(key.equals("_key_equalizer_SWITCH_B_")){
                    BassBoostController.getInstance().setEnabled(false);
                } else if(key.equals("_key_equalizer_SWITCH_V_")){
                    VirtualizerManager.getInstance().setEnabled(false);
                } else {
                    EqualizerController.getInstance().setEnabled(false);
                }
                SharedPrefsUtil.putValue(ERemotePlayerService.this, key, false);
            }
        }
        @Override
        public void registerListener(IMusicPlayListener listener) throws RemoteException {
            // Null listeners are ignored. RemoteCallbackList also drops a registered client whose
            // process dies.
            if (listener!=null) listeners.register(listener);
        }
        @Override
        public void unregisterListener(IMusicPlayListener listener) throws RemoteException {
            if (listener!=null) listeners.unregister(listener);
        }
    };

    /**
     * Handles only the "com.equalizer.switch" action. It reads the "key" extra and the "data" flag
     * (false if absent) and passes them to remote clients as onMessage(key, 1 or 0).
     */
    private BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("player", "action=" + intent.getAction());
            if(intent.getAction().equals("com.equalizer.switch")) {
                String key = intent.getStringExtra("key");
                boolean enabled = intent.getBooleanExtra("data", false);
                //发送给界面
                broadcastEqualizerSwitch(key, enabled);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) { return binder; }
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.equalizer.switch");
        // Paired with unregisterReceiver, the first step of onDestroy.
        registerReceiver(switchReceiver, filter);
        setupPlayers();
        // Obtains the MainHandler instance, to which the players post their fade and progress
        // tasks.
        MainHandler.getInstance();
        //开启服务
        startService(new Intent(this, PlayNannyService.class));
    }
    @Override
    public void onDestroy() {
        unregisterReceiver(switchReceiver);
        super.onDestroy(); releasePlayers();
    }

    /**
     * Remote clients added through the binder; releasePlayers sets this to null.
     */
    private RemoteCallbackList<IMusicPlayListener> listeners = new RemoteCallbackList<>();
    private FadingPlayer primaryPlayer   = null; private FadingPlayer secondaryPlayer = null;
    private FadingPlayer[] players       = null; private PlayQueue        playerController     = null;
    /**
     * One instance is shared by both players, so events from either player reach clients in the
     * same way.
     */
    private PlayerListener playerListener = new PlayerListener<Music>() {
        @Override
        public void onStateChanged(String state) {
            // Stored before broadcasting, so getPlayState and togglePlayPause see the new state.
            playbackState = state;
            broadcastEvent(0, state, -1, -1, null, -1);
        }
        @Override
        public void onProgress(int currentPosition, int duration) {
            broadcastEvent(1, null, currentPosition, duration, null, -1);
        }
        @Override
        public void onMusic(Music music) {
            broadcastEvent(2, null, -1, -1, music, -1);
        }
        @Override
        public void onAudioSessionId(int sessionId) {
            try {
                // Each new session from either player moves the audio effects onto that session.
                // If setup throws UnsupportedOperationException, it is printed and the session id
                // is still broadcast.
                setupEqualizer(sessionId);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
            broadcastEvent(3, null, -1, -1, null, sessionId);
        }
    };
    /**
     * Both players advance the queue when their track ends or fails. Their constructors run
     * initPlayer before setListener is called, so no session event is sent for the first sessions;
     * the effects are therefore attached here directly to the secondary player's session.
     */
    private void setupPlayers() {
        primaryPlayer = new FadingPlayer() {
            @Override
            protected void onPlaybackEnded() {
                if (playerController!=null) playerController.playNext();
            }
        };
        primaryPlayer.setListener(playerListener);

        secondaryPlayer = new FadingPlayer() {
            @Override
            protected void onPlaybackEnded() {
                if (playerController!=null) playerController.playNext();
            }
        };
        secondaryPlayer.setListener(playerListener);

        try {
            setupEqualizer(secondaryPlayer.getAudioSessionId());
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        // The queue receives the players in this order: primary first, then secondary.
        players = new FadingPlayer[] { primaryPlayer, secondaryPlayer };
        playerController = new PlayQueue();
        playerController.setPlayers(players);
    }
    /**
     * All steps share one try, so an exception partway through skips the releases after it.
     * Listeners are detached before each release so that the players send no further events.
     */
    private void releasePlayers() {
        try {
            primaryPlayer.setListener(null);
            primaryPlayer.release(); primaryPlayer = null;
            secondaryPlayer.setListener(null);
            secondaryPlayer.release(); secondaryPlayer = null;
            playerController.release(); playerController = null;
            listeners = null;
            BassBoostController.getInstance().release();
            EqualizerController.getInstance().release();
            VirtualizerManager.getInstance().release();
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void broadcastEqualizerSwitch(String key, boolean enabled) {
        // Locks the service instance, as the synchronized broadcastEvent does, because
        // RemoteCallbackList allows only one broadcast between beginBroadcast and finishBroadcast
        // at a time.
        synchronized (this) {
            int count = listeners.beginBroadcast();
            for (int i=0; i<count; ++i) {
                try {
                    // Sends 1 for enabled and 0 for disabled, the same encoding that sendKey
                    // reads.
                    listeners.getBroadcastItem(i).onMessage(key, enabled ? 1 : 0);
                } catch (RemoteException e) { e.printStackTrace(); }
            }
            listeners.finishBroadcast();
        }
    }

    /**
     * what selects the callback: 0 onStatusChanged(state), 1 onProgressChanged(para1, para2), 2
     * onMusicChanged(music), 3 onAudioSessionIdChanged(sessionId). Other values send nothing.
     */
    private synchronized void broadcastEvent(int what, String state, int para1, int para2, Music music, int sessionId) {
        // Broadcast items may only be fetched between beginBroadcast and finishBroadcast, and
        // count is the number of clients at that moment.
        int count = listeners.beginBroadcast();
        for (int i=0; i<count; ++i) {
            // A RemoteException from one client is printed, and the loop continues with the other
            // clients.
            try {
                if(what==0) listeners.getBroadcastItem(i).onStatusChanged(state);
                else if(what==1) listeners.getBroadcastItem(i).onProgressChanged(para1, para2);
                else if(what==2) listeners.getBroadcastItem(i).onMusicChanged(music);
                else if(what==3) listeners.getBroadcastItem(i).onAudioSessionIdChanged(sessionId);
            } catch (RemoteException e) { e.printStackTrace(); }
        }
        listeners.finishBroadcast();
    }

    //********************均衡器
    private String playbackState = "_music_stopped_";
    /**
     * Reloads the saved effect settings on each call, then releases all three controllers and
     * recreates them on the given session, so the effects follow whichever session was reported
     * last.
     */
    private void setupEqualizer(int sessionId) throws UnsupportedOperationException {
        if(equalizerEffect==null){
            equalizerEffect = new com.pridalor.music.player.offline.equalizer.EqualizerConfig();
        }
        try {
            // If loading fails, the error is printed and the controllers are built from the config
            // as it stands.
            equalizerEffect.loadFrom(this);
        } catch (Exception e) { e.printStackTrace(); }

        BassBoostController.getInstance().release();
        EqualizerController.getInstance().release();
        VirtualizerManager.getInstance().release();

        BassBoostController.getInstance().init(equalizerEffect, sessionId);
        EqualizerController.getInstance().init(equalizerEffect, sessionId);
        VirtualizerManager.getInstance().init(equalizerEffect, sessionId);

        // One switch, defaulting to on, drives both bass boost and equalizer. The virtualizer is
        // not switched on here.
        boolean enabled = SharedPrefsUtil.getBoolean(this, "_key_equalizer_", true);
        BassBoostController.getInstance().setEnabled(enabled);
        EqualizerController.getInstance().setEnabled(enabled);
    }

    /**
     * Created on the first setupEqualizer call and reused after that.
     */
    private EqualizerConfig equalizerEffect = null;
}
