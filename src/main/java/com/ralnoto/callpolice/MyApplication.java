package com.ralnoto.callpolice;

import android.app.Application;

/**
 * The app's Application; every activity casts getApplication() to it.
 */
public class MyApplication extends Application {
}
