package com.pridalor.music.player.offline.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dobimobi.offline.music.player.R;
import com.pridalor.music.player.offline.LocalMusicActivity;
import com.pridalor.music.player.offline.host.Host;
import com.pridalor.music.player.offline.host.Ui;
import com.pridalor.music.player.offline.player.BridgeClient;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (surefire's name patterns skip it): started by RobolectricLauncher.main(). Opens the
 * manifest's launcher activity over the music folder given as -Dmusic.dir, follows the app from
 * screen to screen as a user would (the splash, the library, a tap on the first song, back to the
 * player) and writes a PNG of each screen to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

    private final File out = new File(System.getProperty("launch.dir", "target/screenshots"));

    @Test
    public void launch() throws Exception {
        File music = new File(System.getProperty("music.dir", ""));
        if (!music.isDirectory()) {
            throw new IllegalArgumentException("give the music folder as -Dmusic.dir=FOLDER");
        }
        Host.createProviders();
        Host.grantPermissions();
        Host.installMediaStore(music);
        Host.bindablePlayer();

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Activity splash = start(new Intent(main).setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        screenshot(splash, "1-splash");

        // The splash opens the library after 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Activity library = start(shadowOf(splash).getNextStartedActivity());
        Host.startRequestedServices();
        RecyclerView songs = library.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0);
        screenshot(library, "2-library");

        // Tapping the first song plays the list from there; back opens the player screen.
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootView).performClick();
        waitFor(() -> BridgeClient.getInstance().getPlayState().equals("_music_playing_"));
        // A few seconds of listening, in which the ad layer loads its banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((LocalMusicActivity) library).onButtonBack(null);
        Activity player = start(shadowOf(library).getNextStartedActivity());
        screenshot(player, "3-player");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Activity activity = Ui.open(intent);
        System.out.println("started " + activity.getClass().getName());
        return activity;
    }

    /**
     * Lets background work finish and its results reach the main thread, for up to 3 s.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        out.mkdirs();
        File file = new File(out, name + ".png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + file.getAbsolutePath());
    }
}
