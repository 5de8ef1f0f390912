/*
 * Counts down a sleep timer on a Handler and pauses playback through BridgeClient when it runs
 * out. setDuration chooses the length and start begins the countdown. Each tick sends the time
 * left to ProgressNotifier until the end, when onFinish resets the progress and the duration.
 * cancel stops the ticks without calling onFinish.
 */
package com.pridalor.music.player.offline.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.pridalor.music.player.offline.util.notifier.ProgressNotifier;
import com.pridalor.music.player.offline.player.BridgeClient;

public final class SleepTimer {

    private static SleepTimer instance;

    /**
     * Milliseconds. onFinish and cancel set it back to 0, so start must follow a fresh setDuration
     * or it finishes at once.
     */
    private long duration = 0;
    private long endTime;
    private long tickInterval = 1000;
    private boolean cancelled = false;

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    public synchronized final void cancel() {
        duration = 0;
        cancelled = true;
        handler.removeMessages(1);
    }

    public synchronized final SleepTimer start() {
        cancelled = false;
        // A countdown still running is replaced, not run beside the new one.
        handler.removeMessages(1);
        if (duration <= 0) {
            // 倒计时时间小于等于0，直接调用complete函数
            onFinish();
            return this;
        } else {
            endTime = SystemClock.elapsedRealtime() + duration;
            // 向Handler发送计时信息
            handler.sendMessage(handler.obtainMessage(1));
        }
        return this;
    }

    /**
     * Handler() binds to the looper of the thread that first calls getInstance. Ticks run there
     * under the timer's lock, so they cannot interleave with start or cancel.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            synchronized (SleepTimer.this) {
                if (cancelled) {
                    return;
                }
                final long millisLeft = endTime - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    // 倒计时已经结束，则直接调用complete函数
                    onFinish();
                } else {
                    // 获取循环起始时间
                    long lastTickStart = SystemClock.elapsedRealtime();
                    // 自定义回调
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = SystemClock.elapsedRealtime() - lastTickStart;

                    // Worked delays with a 1000 ms interval: 2500 ms left and a 30 ms tick give
                    // 970. With 400 ms left the delay is 370, landing on the end. A 2300 ms tick
                    // gives -1300, which is raised by whole intervals to 700.
                    if (millisLeft < tickInterval) {
                        delay = millisLeft - delay;
                        if (delay < 0)
                            delay = 0;
                    } else {
                        delay = tickInterval - delay;
                        while (delay < 0) {
                            delay += tickInterval;
                        }
                    }
                    // 通知更新
                    ProgressNotifier.getInstance().notifyProgress(millisLeft);
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        };
    };

    public void onFinish() {
        duration = 0;
        ProgressNotifier.getInstance().notifyReset();
        // Playback is toggled only when the play state matches the playing value, so an already
        // paused player stays paused.
        if (BridgeClient.getInstance().getPlayState().equals("_music_playing_")) {
            BridgeClient.getInstance().togglePlayPause();
        }
    }

    public void onTick(long millisUntilFinished) {
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
