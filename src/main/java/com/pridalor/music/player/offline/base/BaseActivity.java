package com.pridalor.music.player.offline.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.client.c;
import com.pridalor.music.player.offline.util.AppUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses set this to false before onStart to skip the full_ad call.
     */
    public boolean showFullAd = true;

    protected abstract void initViews();

    public void onButtonBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        c.a(this, new c.a());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The full_ad call needs both the AppUtils check and showFullAd to be true.
        if (AppUtils.isActionAllowed()) {
            if (showFullAd) c.b("full_ad");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        c.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        c.e();
    }

    @Override
    protected void onStop() {
        super.onStop();

        c.d();
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        // c gets the result before the superclass dispatches it to fragments.
        c.a(requestCode, result, data);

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
