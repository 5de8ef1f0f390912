package com.android.sdk.base;

import android.app.Application;

/**
 * The application class that apps using this ad layer extend.
 */
public class BaseApplication extends Application {
}
