/*
 * An Android service that wires a Bridge into BridgeClient by binding to ERemotePlayerService. On
 * API 26 and above it also keeps a foreground notification. On connect it registers playListener
 * on the remote side, then pushes the play mode and fade duration saved in SharedPrefsUtil. Remote
 * callbacks arrive through playListener and are passed on to PlaybackEventDispatcher and
 * MusicNotifier. Two receivers react to unlock, screen-on and power-connected broadcasts (to open
 * LockScreenActivity) and to four notification actions, and onDestroy undoes the binding, the
 * listener, the shared client and both receivers.
 */
package com.pridalor.music.player.offline.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.sdk.checkout.R;
import com.pridalor.music.player.offline.Bridge;
import com.pridalor.music.player.offline.IMusicPlayListener;
import com.pridalor.music.player.offline.LockScreenActivity;
import com.pridalor.music.player.offline.MainActivity;
import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.pridalor.music.player.offline.player.e_player.ERemotePlayerService;
import com.pridalor.music.player.offline.player.notification.MusicNotificationReceiver;
import com.pridalor.music.player.offline.player.notification.MusicNotifier;

public class BridgeService extends Service {

    /**
     * These callbacks run when the binding made in bindPlayerService completes or is lost.
     */
    private ServiceConnection bridgeConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns the stub itself when the binder lives in this process and a
            // proxy otherwise; the rest of the app reaches it only through BridgeClient.
            Bridge b = Bridge.Stub.asInterface(service);
            BridgeClient.getInstance().setBridge(b);
            // Goes through BridgeClient, which needs the bridge set on the line above; otherwise
            // the registration would be skipped.
            BridgeClient.getInstance().addListener(playListener);
            try {
                // 读取播放模式
                String mode = SharedPrefsUtil.getString(BridgeService.this, "_music_mode_", "_music_mode_cycle_");
                b.setPlayMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            try {
                // Zero when no fade duration has been saved.
                int fadeDuration = SharedPrefsUtil.getInt(BridgeService.this, "_key_music_fade_duration_", 0);
                b.setFadeDuration(fadeDuration);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops the lost bridge, so later BridgeClient calls become no-ops that return their
            // fallbacks.
            BridgeClient.getInstance().reset();
            BridgeClient.getInstance().removeListener(playListener);
        }
    };

    /**
     * The stub the player side calls back into; when the player runs in another process, these
     * methods run on binder threads rather than the main thread.
     */
    private IMusicPlayListener playListener = new IMusicPlayListener.Stub() {

        @Override
        public void onProgressChanged(int position, int duration) throws RemoteException {
            PlaybackEventDispatcher.getInstance().dispatchProgress(position, duration);
        }

        @Override
        public void onStatusChanged(String state) throws RemoteException {
            PlaybackEventDispatcher.getInstance().dispatchPlayStateChanged(state);
            // The notification is refreshed for every state except stopped, so a stop leaves the
            // notification as it is.
            if (!state.equals("_music_stopped_")) {
                MusicNotifier.getInstance().refresh(App.getInstance());
            }
        }

        @Override
        public void onMusicChanged(Music music) throws RemoteException {
            PlaybackEventDispatcher.getInstance().dispatchMusicChanged(music);
            // A track change shows the notification for the new track, rather than refreshing the
            // existing one.
            MusicNotifier.getInstance().show(App.getInstance(), music);
        }

        @Override
        public void onAudioSessionIdChanged(int sessionId) throws RemoteException {
            PlaybackEventDispatcher.getInstance().dispatchAudioSessionIdChanged(sessionId);
        }

        @Override
        public void onMessage(String key, int data) throws RemoteException {
            Log.e("player", "key=" + key + " data=" + data);
            // The int payload becomes a flag: only 1 means enabled, so data 0 or 2 both dispatch
            // false.
            boolean enabled = data == 1;
            PlaybackEventDispatcher.getInstance().dispatchKeyEvent(key, enabled);
        }
    };

    /**
     * Handles the three actions added in registerUserPresenceReceiver and ignores any others.
     */
    private BroadcastReceiver userPresenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            if (action.equals(Intent.ACTION_USER_PRESENT)
                    || action.equals(Intent.ACTION_SCREEN_ON)
                    || action.equals(Intent.ACTION_POWER_CONNECTED)) {
                try {

                    // 有正在播放的音乐且开启了锁屏界面时显示锁屏页
                    if (BridgeClient.getInstance().getCurrentMusic() != null
                            && SharedPrefsUtil.getBoolean(context, "_key_lock_screen_", false)) {
                        // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not
                        // an Activity.
                        Intent intent = new Intent(context, LockScreenActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                } catch (Exception e) {
                    // The broad catch covers a failed remote lookup or a refused activity start,
                    // so neither one crashes the service inside onReceive.
                    e.printStackTrace();
                }
            }
        }
    };
    private MusicNotificationReceiver notificationReceiver = new MusicNotificationReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // Only API 26 and above creates the channel and calls startForeground; on older versions
        // the service runs with no foreground notification.
        if (Build.VERSION.SDK_INT >= 26) {
            String id = "channel_02";
            String name = "Music";
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            // 前台服务通知，点击进入主界面
            Intent activityIntent = new Intent(this, MainActivity.class).addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 1 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
            // replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(this, id)
                    .setSmallIcon(com.dobimobi.offline.music.player.R.mipmap.ic_music_gray)
                    .setContentTitle(getString(com.android.sdk.checkout.R.string.app_name))
                    .setContentText(getString(com.android.sdk.checkout.R.string.app_name)).setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .build();
            // Notification id 2; the channel it names must already exist, which is why it is
            // created first above.
            startForeground(2, notification);
        }
        // The receivers are registered before binding, so broadcasts can arrive while BridgeClient
        // has no bridge; the presence receiver then sees no current music and does nothing.
        registerUserPresenceReceiver();
        registerNotificationReceiver();
        bindPlayerService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding yields no interface; this service is used as a started service.
        return null;
    }

    @Override
    public void onDestroy() {
        // Unbinding first means no further connection callbacks arrive; the shared client is then
        // unhooked and reset so other code sees no bridge.
        unbindService(bridgeConnection);
        super.onDestroy();
        BridgeClient.getInstance().removeListener(playListener);
        BridgeClient.getInstance().reset();
        // Both receivers were registered in onCreate, so they are unregistered here without
        // checks.
        unregisterReceiver(userPresenceReceiver);
        unregisterReceiver(notificationReceiver);
    }

    /**
     * 绑定音乐播放服务
     */
    private void bindPlayerService() {
        // BIND_AUTO_CREATE creates the player service if needed and keeps it alive while this
        // binding lasts.
        bindService(new Intent(this, ERemotePlayerService.class), bridgeConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * 注册解锁、亮屏、接通电源的广播接收器
     */
    private void registerUserPresenceReceiver() {
        IntentFilter userFilter = new IntentFilter();
        userFilter.addAction(Intent.ACTION_USER_PRESENT);
        userFilter.addAction(Intent.ACTION_SCREEN_ON);
        userFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(userPresenceReceiver, userFilter);
    }

    /**
     * 注册通知栏控制广播接收器
     */
    private void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        // All four notification actions are delivered to MusicNotificationReceiver.
        filter.addAction("com.android.process.player.state");
        filter.addAction("com.android.process.player.next");
        filter.addAction("com.android.process.player.left");
        filter.addAction("com.android.process.player.cancel");
        registerReceiver(notificationReceiver, filter);
    }
}
