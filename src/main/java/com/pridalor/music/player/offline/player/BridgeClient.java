/*
 * A process-wide singleton that forwards playback commands and queries to a Bridge remote
 * interface once one has been set. While no bridge is set, every method does nothing or returns a
 * fallback (null, "_music_stopped_" or -1). Each method also catches RemoteException and prints
 * its stack trace, so callers never see an IPC failure but also cannot tell one apart from an idle
 * player. Nothing takes effect until setBridge has been called. reset drops both the bridge and
 * the singleton, so the next getInstance builds a fresh client with no bridge.
 */
package com.pridalor.music.player.offline.player;

import android.os.RemoteException;

import com.pridalor.music.player.offline.Bridge;
import com.pridalor.music.player.offline.IMusicPlayListener;
import com.pridalor.music.player.offline.bean.Music;

import java.util.List;

public final class BridgeClient {

    /**
     * Created on the first getInstance call and set back to null by reset.
     */
    private static BridgeClient instance;
    /**
     * Null until setBridge is called and again after reset; every forwarding method checks it
     * before calling the remote side.
     */
    private Bridge bridge = null;

    /**
     * Double-checked locking: the outer check skips the lock once the client exists, and the inner
     * check stops two threads that both saw null from each creating a client.
     */
    public static BridgeClient getInstance() {
        if (instance == null) {
            synchronized (BridgeClient.class) {
                if (instance == null) {
                    instance = new BridgeClient();
                }
            }
        }
        return instance;
    }

    private BridgeClient() {
    }

    /**
     * After this runs, both this object and the next getInstance result have no bridge until
     * setBridge is called again.
     */
    public void reset() {
        bridge = null;
        instance = null;
    }

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public void setPlaylist(List<Music> playlist) {
        try {
            if (bridge != null) {
                bridge.setPlayList(playlist);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever list the remote side hands back, or null when there is no bridge or the
     * call fails.
     */
    public List<Music> getPlaylist() {
        try {
            if (bridge != null) {
                return bridge.getPlayList();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The position is passed through unchecked, so any range handling happens on the remote side.
     */
    public void playIndex(int position) {
        try {
            if (bridge != null) {
                bridge.playIndex(position);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void playPrevious() {
        try {
            if (bridge != null) {
                bridge.playPrevious();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void playNext() {
        try {
            if (bridge != null) {
                bridge.playNext();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void togglePlayPause() {
        try {
            if (bridge != null) {
                bridge.togglePlayPause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (bridge != null) {
                bridge.stop();

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void removeMusic(Music music) {
        try {
            if (bridge != null) {
                bridge.removeMusic(music);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void insertMusicNext(Music next) {
        try {
            if (bridge != null) {
                // Inserts the track after the current one, or plays it when the list is empty.
                bridge.insertMusicNext(next);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void appendMusic(Music last) {
        try {
            if (bridge != null) {
                bridge.appendMusic(last);

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置播放模式
     */
    public void setPlayMode(String response) {

        // The mode string is forwarded unchanged; it is not checked against known modes here.
        try {
            if (bridge != null) {
                bridge.setPlayMode(response);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向播放服务发送按键及其数据
     */
    public void sendKey(String action, int response) {

        // The action and its int value reach the remote side unchanged.
        try {
            if (bridge != null) {
                bridge.sendKey(action, response);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The int is widened to the long parameter that the bridge's setFadeDuration takes.
     */
    public void setFadeDuration(int duration) {
        try {
            if (bridge != null) {
                bridge.setFadeDuration(duration);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void seekTo(int position) {
        try {
            if (bridge != null) {
                bridge.seekTo(position);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when the remote side has no current track and when there is no bridge or
     * the call fails.
     */
    public Music getCurrentMusic() {
        try {
            if (bridge != null) {
                return bridge.getCurrentMusic();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Without a bridge, the caller gets the same stopped-state string the player service uses, so
     * the UI shows a stopped player.
     */
    public String getPlayState() {
        try {
            if (bridge != null) {
                return bridge.getPlayState();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "_music_stopped_";
    }

    public void clearPlaylist() {
        try {
            if (bridge != null) {
                bridge.clearPlayList();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 stands for no session, the same value RemotePlayerService returns before its player
     * exists.
     */
    public int getAudioSessionId() {
        try {
            if (bridge != null) {
                return bridge.getAudioSessionId();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Registration only happens on a live bridge: a listener added before setBridge is dropped,
     * not queued.
     */
    public void addListener(IMusicPlayListener listener) {
        try {
            if (bridge != null) {
                bridge.registerListener(listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a bridge, so once reset has cleared it, this call unregisters nothing.
     */
    public void removeListener(IMusicPlayListener listener) {
        try {
            if (bridge != null) {
                bridge.unregisterListener(listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
