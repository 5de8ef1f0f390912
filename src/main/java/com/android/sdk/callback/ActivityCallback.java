package com.android.sdk.callback;

import android.app.Activity;
import android.content.Intent;

public interface ActivityCallback {
    public void onPause();

    public void onResume();

    public void onDestroy();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void attachActivity(Activity activity);

	public boolean isLoaded();

	public boolean isShowing();

	public void onBackPressed();
}
