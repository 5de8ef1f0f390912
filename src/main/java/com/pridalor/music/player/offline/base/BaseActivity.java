/*
 * Base activity that passes each lifecycle step and each activity result to AdsFacade. On every
 * start it also asks AdsFacade to load the "full_ad" placement, if AppUtils allows the action and
 * the subclass has not turned this off.
 */
package com.pridalor.music.player.offline.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.client.AdsFacade;
import com.pridalor.music.player.offline.util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * A subclass sets this to false before onStart to skip the full-screen ad load; it is read on
     * every start, not once.
     */
    public boolean showFullAd = true;

    protected abstract void initViews();

    /**
     * Public with a single View parameter, the signature Android requires of an android:onClick
     * handler named in a layout.
     */
    public void onButtonBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so AdsFacade receives an activity that has already been
        // created.
        AdsFacade.onActivityCreate(this, new AdsFacade.SdkOptions());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both conditions are checked on every onStart, so returning to the activity can request
        // the ad again.
        if (AppUtils.isActionAllowed()) {
            if (showFullAd) AdsFacade.loadAd("full_ad");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdsFacade.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        AdsFacade.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        AdsFacade.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        // AdsFacade gets the result before the superclass dispatches it to fragments.
        AdsFacade.onActivityResult(requestCode, result, data);

        super.onActivityResult(requestCode, result, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

}
