/*
 * Reports events and screen views to a Google Analytics Tracker built from the configured key, and
 * installs an uncaught-exception handler that sends crashes to that tracker. Without a key no
 * tracker exists, and each method stops after its base class call.
 */
package com.android.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.sdk.base.BaseAnalyser;
import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONObject;

public class GoogleAnalyticsTracker extends BaseAnalyser {

    private Tracker tracker;

    @Override
    public void init(Context context, String platform, JSONObject config) {
        super.init(context, platform, config);

        if (key != null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
            tracker = ga.newTracker(key);
            // Built-in exception reporting stays off; the ExceptionReporter below reports uncaught
            // exceptions instead, with a description holding the thread name and the full stack
            // trace.
            tracker.enableExceptionReporting(false);
            tracker.enableAutoActivityTracking(true);

            // 记录未捕捉的异常（默认未开启记录异常信息，需要手动开启）
            ExceptionReporter reporter = new ExceptionReporter(
                    tracker,
                    Thread.getDefaultUncaughtExceptionHandler(),
                    context);
            // The reporter wraps the handler that was the default before it, and ExceptionReporter
            // passes each exception on to that handler after sending the hit, so earlier crash
            // handling still runs.
            reporter.setExceptionParser(new ExceptionParser() {
                @Override
                public String getDescription(String threadName, Throwable throwable) {
                    return "Thread: " + threadName + "\nstack: " + Log.getStackTraceString(throwable);
                }
            });

            // Make reporter the new default exception handler.
            Thread.setDefaultUncaughtExceptionHandler(reporter);
        }
    }

    @Override
    public void logEvent(String eventName) {
        super.logEvent(eventName);

        if (tracker == null) {
            return;
        }
        try {
            HitBuilders.EventBuilder eventBuilder =
                    new HitBuilders.EventBuilder();
            // The event name becomes the category; this form sends no action, label or value.
            eventBuilder.setCategory(eventName);
            tracker.send(eventBuilder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String eventName, String paramName, String value, long num) {
        super.logEvent(eventName, paramName, value, num);

        if (tracker == null) {
            return;
        }
        try {
            HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
            eventBuilder.setCategory(eventName);
            // Empty strings and non-positive numbers are left out: ("buy", "item", "gold", 0)
            // sends category buy, action item, label gold and no value.
            if (paramName != null && paramName.length() > 0) {
                eventBuilder.setAction(paramName);
            }
            if (value != null && value.length() > 0) {
                eventBuilder.setLabel(value);
            }
            if (num > 0) {
                eventBuilder.setValue(num);
            }
            tracker.send(eventBuilder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);

        if (tracker == null) {
            return;
        }
        try {
            HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
            // The screen name stays set on the tracker, so later event hits also carry the name of
            // the last resumed activity.
            tracker.setScreenName(activity.getClass().getCanonicalName());
            tracker.send(screenViewBuilder.build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
