package com.android.dazhihui;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's application for the tests (robolectric.properties names it): it makes the download library's service
 * as it is started; after each test the screens it left
 * open are destroyed, as when the user leaves them, so their polling threads (the order forms' price threads ...)
 * stop instead of touching their views from another thread while later tests run.
 */
public class TestDzhApplication extends DzhApplication implements TestLifecycleApplication {
    private final List<Activity> open = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                open.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                open.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    /** Robolectric makes no service that is started: the download library's service (the update download's) is made here, as Android does. */
    @Override
    public ComponentName startService(Intent service) {
        if (service.getComponent() != null && FileDownloadService.SharedMainProcessService.class.getName().equals(service.getComponent().getClassName())) {
            // the library starts it from its own thread; services are made on the main one
            new Handler(Looper.getMainLooper()).post(() -> Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service)
                    .create().startCommand(0, 1));
        }
        return super.startService(service);
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        for (Activity activity : new ArrayList<>(open)) {
            try {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
            } catch (Throwable ignored) {
                // a screen that can't close cleanly still lets the next test run
            }
        }
        open.clear();
    }
}
