/*
 * Scans storage for media files with a MediaFileScanTask and shows the running count, the path
 * being scanned and a rough percentage. A scan starts in onCreate and is stopped in onDestroy. One
 * button switches between stop and start by its tag, which is "on" while a scan runs and "off"
 * otherwise. The task's listener checks storage permissions before starting, resets the counters
 * on start, posts each file update through MainHandler and shows 100% when finished.
 */
package com.pridalor.music.player.offline;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pridalor.music.player.offline.base.BaseActivity;
import com.pridalor.music.player.offline.util.MainHandler;
import com.pridalor.music.player.offline.util.scan.MediaFileScanTask;
import com.pridalor.music.player.offline.util.scan.MediaScanListener;
import com.pridalor.music.player.offline.view.CircleProgress;
import com.dobimobi.offline.music.player.R;

import java.util.concurrent.Executors;

public class RescanActivity extends BaseActivity {

    private CircleProgress circleProgress;
    private TextView scanProgressText;
    private TextView scanPathText;
    private TextView resultNumText;
    private TextView scanStateButton;
    /**
     * The running task; null before the first scan and after stopScan.
     */
    private MediaFileScanTask scanTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rescan);

        initViews();

        startScan();
    }

    @Override
    protected void onDestroy() {
        try{
            // stopScan writes to every view without null checks, so a NullPointerException from it
            // is caught here.
            stopScan();
        }catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        circleProgress = findViewById(R.id.circleProgress);
        scanProgressText = findViewById(R.id.scanProgress);
        scanPathText = findViewById(R.id.scanPath);
        resultNumText = findViewById(R.id.resultNum);

        scanStateButton = findViewById(R.id.scanState);
        // Starts as "off"; the listener's onStart sets it to "on", and onFinished or stopScan set
        // it back.
        scanStateButton.setTag("off");
        scanStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping while a scan runs cancels it and resets the counters; tapping while idle
                // starts a new task.
                if (scanStateButton.getTag().equals("on")) {
                    try{
                        stopScan();
                    }catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }

                } else if (scanStateButton.getTag().equals("off")) {
                    startScan();
                }
            }
        });
    }

    private void startScan() {
        // Each call builds a new task and replaces scanTask, so stopScan cancels only the latest
        // one.
        scanTask = new MediaFileScanTask(new MediaScanListener() {
            @Override
            public boolean canStart() {
                // Both read and write storage permission must be granted; otherwise both are
                // requested with request code 1 and false is returned.
                if (ActivityCompat.checkSelfPermission(RescanActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(RescanActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(RescanActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }

                return false;
            }

            @Override
            public void onStart() {
                scanStateButton.setTag("on");
                scanStateButton.setText(R.string.stop_scan);

                if (scanProgressText != null) {
                    scanProgressText.setText("0%");
                }

                if (circleProgress != null) {
                    circleProgress.setProgress(0);
                }

                if (resultNumText != null) {
                    resultNumText.setText("0");
                }
            }

            @Override
            public void onFileFound(final String path, final int count) {
                try{
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {

                            if (resultNumText != null) {
                                resultNumText.setText(count + "");
                            }

                            if (scanPathText != null) {
                                // The external storage root is replaced by "...", so a path under
                                // it is shown relative to that root.
                                String p = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "...");
                                scanPathText.setText(String.format(getString(R.string.scanning), p));
                            }

                            // Rough progress estimate from the number of files found, capped until the scan finishes
                            int progress = count / 5;
                            // With integer division, 250 files give 50% and 600 files give 120,
                            // which is capped to 99.
                            if (progress > 99) {
                                progress = 99;
                            }

                            if (scanProgressText != null) {
                                scanProgressText.setText(progress + "%");
                            }

                            if (circleProgress != null) {
                                circleProgress.setProgress(progress);
                            }

                        }
                    });
                }catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
                scanStateButton.setText(R.string.start_scan);
                scanStateButton.setTag("off");

                if (scanProgressText != null) {
                    scanProgressText.setText("100%");
                }

                if (circleProgress != null) {
                    circleProgress.setProgress(100);
                }
            }
        });

        // Each scan gets a new cached thread pool.
        scanTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void stopScan() throws NullPointerException{
        if (scanTask != null) {
            // cancel(true) lets the thread running the scan be interrupted.
            scanTask.cancel(true);
        }
        scanTask = null;

        scanProgressText.setText("0%");
        resultNumText.setText("0");
        scanStateButton.setText(R.string.start_scan);
        scanStateButton.setTag("off");
        circleProgress.setProgress(0);
    }

    /**
     * Only hands the result to the superclass; granting permission does not start a scan, so the
     * button has to start one afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
