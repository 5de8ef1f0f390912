/*
 * Passes a batch of file paths to the platform media scanner one at a time, using a new
 * MediaScannerConnection for each scanFiles call. ScanConnectionClient holds the batch and a
 * cursor. Connecting starts the first scan, each completion forwards to the optional listener and
 * starts the next, and after the last path it disconnects.
 */
package com.pridalor.music.player.offline.util.scan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 媒体扫描，根据路径扫描
 */
public final class MediaScanner {

    private static MediaScanner instance = null;

    private MediaScanner() {

    }

    public static synchronized MediaScanner getInstance() {
        if(instance == null) {
            instance = new MediaScanner();
        }
        return  instance;
    }

    class ScanConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
        MediaScannerConnection              connection;
        final String[]                      paths;
        final String[]                      mimeTypes;
        final MediaScannerConnection.OnScanCompletedListener listener;
        int                                 index;

        ScanConnectionClient(String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener listener) {
            this.paths     = paths;
            this.mimeTypes = mimeTypes;
            this.listener  = listener;
        }

        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if(listener != null) {
                listener.onScanCompleted(path, uri);
            }
            scanNext();
        }

        void scanNext() {
            // A batch of two scans paths[0] and paths[1] and disconnects on the third call. An
            // empty batch disconnects right after connecting.
            if (index >= paths.length) {
                connection.disconnect();
                return;
            }

            // 类型被读取但不传给扫描器
            String type = mimeTypes != null ? mimeTypes[index] : null;
            // A null MIME type lets the scanner infer the type from the file.
            connection.scanFile(paths[index], null);
            index++;
        }
    }

    public void scanFiles(Context context, String[] paths, String[] mimeTypes,
                                     MediaScannerConnection.OnScanCompletedListener listener) {
        ScanConnectionClient client = new ScanConnectionClient(paths, mimeTypes, listener);

        try {
            // The application context keeps the connection from holding an activity. If connect
            // throws, the error is only logged and no callback arrives.
            client.connection = new MediaScannerConnection(context.getApplicationContext(), client);
            client.connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
