/*
 * Hands a DelayedAction to AppUtil.runDelayed after storing the scheduling DelayedTask in it; when
 * the delay ends, run passes that DelayedTask to execute.
 */
package com.android.sdk.util;

import com.android.util.AppUtil;

public class DelayedTask {

    private Runnable pending;

    public void schedule(int milis, DelayedAction action){
        pending = action;
        action.owner = this;

        AppUtil.runDelayed(action, milis);
    }

    public static abstract class DelayedAction implements Runnable {
        DelayedTask owner;

        public abstract void execute(DelayedTask owner);

        @Override
        public void run(){
            execute(owner);
        }
    }
}
