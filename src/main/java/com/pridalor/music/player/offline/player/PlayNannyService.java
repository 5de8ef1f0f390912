/*
 * A bare started service whose binding returns null; RemotePlayerService starts it on creation.
 */
package com.pridalor.music.player.offline.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PlayNannyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
