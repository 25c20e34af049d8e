package com.dalvavik.aptdlearninghub;

import android.app.Application;
import android.util.Log;

/** The app's Application class; holds the lifecycle log helper used by BaseFragment. */
public class APTDApplication extends Application {

    public static final String TAG_FRAGMENT = "FRAGMENT";
    public static final int LOG_INFO = Log.INFO;

    public static void createLog(String tag, int level, String className, String method) {
        Log.println(level, tag, className + ": " + method);
    }
}
