/*
 * Registers this Application object as a static singleton, but only outside the process whose name
 * is "com.pridalor.music.player.offline:player". In that process onCreate returns before the field
 * is set. The process name comes from finding this process id in the running-process list.
 */
package com.pridalor.music.player.offline.base;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.sdk.base.BaseApplication;

import java.util.List;

public class App extends BaseApplication {

    /**
     * Stays null in the ":player" process, so getInstance callers there receive null.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // getProcessName returns "" when the list is null or no entry matches, so a failed lookup
        // counts as the main process and sets instance.
        String progress = getProcessName(this);
        if (progress.equals("com.pridalor.music.player.offline:player")) {
            return;
        }

        instance = this;
    }

    private String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return "";
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (!TextUtils.isEmpty(proInfo.processName)) {
                    return proInfo.processName;
                }
            }
        }
        return "";
    }

}
