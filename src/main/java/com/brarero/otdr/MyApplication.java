package com.brarero.otdr;

import android.app.Application;
import android.content.Context;

/** Keeps the application context for the getInstance() singletons (preferences, toasts). */
public class MyApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
