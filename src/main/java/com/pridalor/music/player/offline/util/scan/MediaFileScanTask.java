/*
 * Searches external storage on an AsyncTask worker for non-empty audio files, hands each one to
 * MediaScanner for indexing and reports progress to a MediaScanListener. onPreExecute either
 * cancels or reports onStart. doInBackground walks the tree recursively from the storage root, and
 * onPostExecute or onCancelled reports onFinished. scannedCount is shared by the whole recursion,
 * so onFileFound gets a running total, and that callback runs on the worker thread, not the main
 * thread.
 */
package com.pridalor.music.player.offline.util.scan;

import android.os.AsyncTask;
import android.os.Environment;

import com.pridalor.music.player.offline.base.App;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 媒体扫描
 */
public final class MediaFileScanTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        return scanStorage(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onScanFinished(result);
    }

    /**
     * Running count of files handed to the scanner; the first file found is reported with 1.
     */
    private int                 scannedCount = 0;
    private MediaScanListener   listener     = null;

    public MediaFileScanTask(MediaScanListener listener) {
        this.listener = listener;
    }

    /**
     * When canStart() is false, the task is cancelled: onStart and the scan are skipped, and
     * onCancelled reports onFinished.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null && !listener.canStart()) {
            cancel(true);
            return;
        }
        if (listener != null) {
            listener.onStart();
        }
    }

    protected Void scanStorage(Void... params) {
        try {
            // Any exception, including one thrown inside the filter during recursion, ends the
            // whole walk here and is only logged; onFinished still follows.
            scanDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    protected void onScanFinished(Void result) {
        super.onPostExecute(result);

        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so each run reports onFinished
     * once either way.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            listener.onFinished();
        }
    }

    private void scanDirectory(File dir) {
        // Recursion happens inside accept, so subdirectories are walked depth-first while the
        // parent listing is still being filtered, and the array that list returns is discarded.
        if(dir.isDirectory()) {
            // 过滤器只用于遍历，总是返回 false
            dir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // This check runs for each entry so that cancel stops further work. The
                    // remaining entries are still visited but return at once.
                    if (isCancelled()) {
                        return false;
                    }
                    // Skips hidden entries and anything named android in any case, at every depth
                    // and for files too.
                    if (filename.startsWith(".") ||
                        filename.toLowerCase().equals("android") ||
                        filename.toLowerCase().equals(".nomedia")) {
                        return false;
                    }
                    File file = new File(dir.getAbsolutePath(), filename);
                    if (file.isDirectory()) {
                        scanDirectory(file);
                    } else {
                        // A file must match by extension and have a non-zero length. Each hit
                        // opens its own scanner connection, and this loop does not wait for
                        // indexing.
                        if (isAudioFile(file.getAbsolutePath()) && file.length() > 0) {
                            MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{file.getAbsolutePath()}, null, null);
                            ++scannedCount;
                            if (listener != null) {
                                listener.onFileFound(file.getAbsolutePath(), scannedCount);
                            }
                        }
                    }
                    return false;
                }
            });
        } else {
            // Reached only when the starting path is not a directory, and then that path is
            // checked as a single file.
            if(isCancelled()) {
                return;
            }
            if(isAudioFile(dir.getAbsolutePath()) && dir.length() > 0) {
                MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{dir.getAbsolutePath()}, null, null);
                ++scannedCount;
                if(listener != null) {
                    listener.onFileFound(dir.getAbsolutePath(), scannedCount);
                }
            }
        }
    }

    private boolean isAudioFile(String path) {
        try {
            String fileName = path.toLowerCase();
            // Matching is on the lowercased path, so Song.MP3 counts. The catch turns a failure
            // such as a null path into false.
            return fileName.endsWith(".mp3")  ||
                   fileName.endsWith(".wav")  ||
                   fileName.endsWith(".ogg")  ||
                   fileName.endsWith(".aac")  ||
                   fileName.endsWith(".ape")  ||
                   fileName.endsWith(".flac") ||
                   fileName.endsWith(".m4a");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
