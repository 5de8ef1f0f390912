/*
 * Turns the notification's button broadcasts into player commands through BridgeClient: state
 * toggles play and pause, next and left step forward and back, and cancel stops playback and
 * removes the notification.
 */
package com.pridalor.music.player.offline.player.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.player.BridgeClient;

public class MusicNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The four action strings match the intents MusicNotifier builds for its buttons, and an
        // unmatched action does nothing.
        String action = intent.getAction();

        if (action.equals("com.android.process.player.state")) {

            BridgeClient.getInstance().togglePlayPause();

        } else if (action.equals("com.android.process.player.next")) {

            BridgeClient.getInstance().playNext();

        } else if (action.equals("com.android.process.player.cancel")) {
            BridgeClient.getInstance().stop();
            MusicNotifier.getInstance().cancel(App.getInstance());

        }else if(action.equals("com.android.process.player.left")){

            BridgeClient.getInstance().playPrevious();

        }
    }
}
