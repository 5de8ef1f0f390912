/*
 * Sends the broadcast that NativeInterAdActivity registers for, so any code can close that
 * activity without holding a reference to it. The action is the package name followed by
 * ".ad.FINISH".
 */
package com.android.sdk.a;

import android.content.Context;
import android.content.Intent;

/**
 * Asks the open native interstitial to close.
 */
public class FinishReceiverHelper {

    static String action(Context context) {
        return context.getPackageName() + ".ad.FINISH";
    }

    public static void sendFinishBroadcast(Context context) {
        context.sendBroadcast(new Intent(action(context)).setPackage(context.getPackageName()));
    }
}
