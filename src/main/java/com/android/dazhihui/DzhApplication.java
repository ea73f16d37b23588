package com.android.dazhihui;

import android.app.Application;
import android.content.Context;

/**
 * The application: the one instance that the code reaches through getInstance, and its context.
 */
public class DzhApplication extends Application {
    private static DzhApplication instance;

    public static DzhApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
