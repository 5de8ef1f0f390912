/*
 * Shows a splash screen that zooms the background image, records one-time day-two and day-seven
 * retention events, and asks for storage and audio permissions before moving on to
 * LocalMusicActivity. The move is a delayed Runnable posted on MainHandler. requestPermissions
 * posts it directly when all three permissions are held; otherwise onRequestPermissionsResult
 * posts it once the dialog answers. onDestroy removes it. Each lifecycle method also forwards its
 * event to the ads SDK.
 */
package com.pridalor.music.player.offline;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.client.AdsFacade;
import com.pridalor.music.player.offline.util.MainHandler;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.dobimobi.offline.music.player.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashActivity extends AppCompatActivity {

    private ImageView background;

    /**
     * Opens the music list and finishes this activity, so Back from the list does not return to
     * the splash. scheduleLaunchList and onDestroy share this one instance so that the pending
     * post can be removed.
     */
    private Runnable launchListRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, LocalMusicActivity.class));
            SplashActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AdsFacade.initializeSdk(this);
        background = findViewById(R.id.background);
        trackDailyRetention();
        try {
            // The zoom is only visual, so any failure is printed and startup carries on to the
            // permission check.
            playBackgroundZoom();
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsFacade.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Left with Back during the delay: the list must not open after all.
        MainHandler.getInstance().removeCallbacks(launchListRunnable);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdsFacade.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdsFacade.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdsFacade.onStop();
    }

    private void requestPermissions() {
        // All three permissions must be granted to skip the dialog. If any one is missing, all
        // three are requested together under request code 1, which onRequestPermissionsResult
        // matches.
        int readPermit = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermit = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int audioPermit = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (readPermit == PackageManager.PERMISSION_GRANTED
                && writePermit == PackageManager.PERMISSION_GRANTED
                && audioPermit == PackageManager.PERMISSION_GRANTED) {
            scheduleLaunchList();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An interrupted request comes back empty and goes on like a denied one.
            if (grantResults.length == 3 || grantResults.length == 0) {
                scheduleLaunchList();
            }
        }
    }

    private void scheduleLaunchList() {
        // Removing first keeps at most one launch pending, so a second call restarts the
        // two-second delay instead of opening the list twice.
        MainHandler.getInstance().removeCallbacks(launchListRunnable);
        MainHandler.getInstance().postDelayed(launchListRunnable, 2000);
    }

    /**
     * The first launch stores its time under openData; later launches compute whole hours since
     * then, truncated. For example, 30 hours lands in the first window and 170 hours in the
     * second. Both bounds are exclusive, so exactly 24 or 48 hours logs nothing. Each event has
     * its own boolean flag, so it is logged at most once while the stored preferences last.
     */
    private void trackDailyRetention() {
        long openTime = SharedPrefsUtil.getLong(this, "openData", 0);
        if (openTime == 0) {
            SharedPrefsUtil.putValue(this, "openData", System.currentTimeMillis());
        } else {
            long interval = System.currentTimeMillis() - openTime;
            int hours = (int)(interval / 1000 / 60 / 60);
            if (hours > 24 && hours < 48) {
                if (!SharedPrefsUtil.getBoolean(this, "secd_daily_user", false)) {
                    FirebaseAnalytics.getInstance(this).logEvent("secd_daily_user", null);
                    SharedPrefsUtil.putValue(this, "secd_daily_user", true);
                }
            } else if (hours > 168 && hours < 192) {
                if (!SharedPrefsUtil.getBoolean(this, "sevd_daily_user", false)) {
                    FirebaseAnalytics.getInstance(this).logEvent("sevd_daily_user", null);
                    SharedPrefsUtil.putValue(this, "sevd_daily_user", true);
                }
            }
        }
    }

    /**
     * Scales the background from 1.0 to 1.3 on both axes together over 2000 ms at constant speed,
     * the same length as the delay before the list opens.
     */
    private void playBackgroundZoom() throws Exception {
        ObjectAnimator zoomX = ObjectAnimator.ofFloat(background, View.SCALE_X, 1.0f, 1.3f);
        ObjectAnimator zoomY = ObjectAnimator.ofFloat(background, View.SCALE_Y, 1.0f, 1.3f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(zoomX).with(zoomY);
        animatorSet.setDuration(2000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }
}
