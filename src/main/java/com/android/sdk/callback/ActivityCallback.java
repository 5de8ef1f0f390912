/*
 * Lifecycle contract for an object bound to an Activity: attach it, load it and check readiness,
 * show it, and forward pause, resume, destroy and activity results to it.
 */
package com.android.sdk.callback;

import android.app.Activity;
import android.content.Intent;

public interface ActivityCallback {
    public void destroy();

    public void show();

    public void pause();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void attachActivity(Activity activity);

	public boolean load();

	public boolean isReady();

	public void resume();
}
