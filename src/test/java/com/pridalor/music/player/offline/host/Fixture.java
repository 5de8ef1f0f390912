package com.pridalor.music.player.offline.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.client.AdsFacade;
import com.android.sdk.core.AdController;
import com.android.util.AppUtil;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.player.BridgeService;
import com.pridalor.music.player.offline.player.PlaybackEventDispatcher;
import com.pridalor.music.player.offline.player.notification.MusicNotifier;
import com.pridalor.music.player.offline.util.AppUtils;
import com.pridalor.music.player.offline.util.SleepTimer;
import com.pridalor.music.player.offline.util.notifier.DataChangeNotifier;
import com.pridalor.music.player.offline.util.notifier.ListChangeNotifier;
import com.pridalor.music.player.offline.util.notifier.ProgressNotifier;
import com.pridalor.music.player.offline.util.scan.MediaScanner;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * What every test starts from: a new process (Robolectric keeps the app's static state from one
 * test to the next, a device would not), and on request a music folder with the player running.
 */
public final class Fixture {

    private Fixture() {
    }

    public static void newProcess() throws Exception {
        for (Class<?> singleton : new Class<?>[]{PlaybackEventDispatcher.class, ProgressNotifier.class,
                ListChangeNotifier.class, DataChangeNotifier.class, SleepTimer.class, MusicNotifier.class,
                PlayerDataStore.class, MediaScanner.class, AppUtil.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        BridgeClient.getInstance().reset();
        ReflectionHelpers.setStaticField(AdsFacade.class, "config", null);
        ReflectionHelpers.setStaticField(AdsFacade.class, "adsInitialized", false);
        AdController.getInstance().reset();
        ReflectionHelpers.setStaticField(AppUtils.class, "lastActionTime", 0L);
        ReflectionHelpers.setStaticField(AppUtil.class, "currentActivity", null);
        // Queries the app sends to the io scheduler run at once, so each test sees their results
        // as soon as the main looper has run.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        Host.createProviders();
    }

    /**
     * Nova/Blue Hour: Morning Light 70 s, Night Drive 80 s; Kite/Open Sky: Paper Wings 65 s and a
     * 20 s Jingle, too short to be listed.
     */
    public static File musicFolder(File root) throws IOException {
        Host.writeWav(new File(root, "Nova/Blue Hour/Morning Light.wav"), 70);
        Host.writeWav(new File(root, "Nova/Blue Hour/Night Drive.wav"), 80);
        Host.writeWav(new File(root, "Kite/Open Sky/Paper Wings.wav"), 65);
        Host.writeWav(new File(root, "Kite/Open Sky/Jingle.wav"), 20);
        return root;
    }

    /**
     * The media store over the folder, the permissions granted, and the player service bound
     * through BridgeService as LocalMusicActivity starts it.
     */
    public static void startPlayer(File music) {
        Host.grantPermissions();
        Host.installMediaStore(music);
        Host.bindablePlayer();
        Robolectric.buildService(BridgeService.class).create();
        idle(0);
    }

    /**
     * Runs the main looper's clock forward, letting background work post its results.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Waits for work on the host's own background threads (the media scanner's, AsyncTask's) and
     * runs what it posts.
     */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
