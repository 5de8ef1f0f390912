package com.android.alarm;

import android.app.Activity;

/**
 * Hook for scheduled reminders, called on every activity create and resume. No reminder is
 * configured, so there is nothing to schedule.
 */
public class AlarmManager {

    public static void setup(Activity activity) {
    }
}
