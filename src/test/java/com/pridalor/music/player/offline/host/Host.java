package com.pridalor.music.player.offline.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pridalor.music.player.offline.player.e_player.ERemotePlayerService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, as a device plays it: the media store over a music folder, the media player's
 * knowledge of those files, the permissions a user grants, and the services the app starts or
 * binds.
 */
public final class Host {

    private Host() {
    }

    /**
     * A silent 8 kHz mono 8-bit WAV file of the given length.
     */
    public static File writeWav(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        int samples = 8000 * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples));
            byte[] silence = new byte[samples];
            java.util.Arrays.fill(silence, (byte) 128);
            out.write(silence);
        }
        return file;
    }

    /**
     * Registers the media store over root and tells the media player the duration of each of its
     * files, which the app opens by file descriptor.
     */
    public static void installMediaStore(File root) {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        info.metaData = new Bundle();
        info.metaData.putString("root", root.getAbsolutePath());
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);

        DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "duration"}, null, null, null)) {
            while (cursor.moveToNext()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                        new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0));
            }
        }
    }

    private static String pathOf(FileDescriptor fd) {
        try {
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the content providers that the manifest declares, as the system does before the
     * app's first screen.
     */
    @SuppressWarnings("unchecked")
    public static void createProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /**
     * As a user who taps Allow on every permission dialog.
     */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Creates the player service, so that binding to it hands out its Bridge.
     */
    public static void bindablePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ERemotePlayerService.class);
        ERemotePlayerService service = Robolectric.buildService(ERemotePlayerService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ERemotePlayerService.class), service.onBind(intent));
    }

    /**
     * Creates each service the app asked to start since the last call, as the system would; like
     * the system, it leaves alone a request that names no service of the app.
     */
    @SuppressWarnings("unchecked")
    public static void startRequestedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }
}
