package com.android.sdk.a;

import android.app.Activity;

import com.android.client.AdsFacade;

/**
 * Plain activity base of the ad layer: it reports resume and pause to AdsFacade.
 */
public class AbsActivity extends Activity {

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
}
