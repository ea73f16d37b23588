/*
 * Tracks whether the app has any resumed activity and tells registered listeners each time the app
 * moves from background to foreground. The Application delivers lifecycle callbacks once init has
 * registered the single instance. onActivityResumed sets the foreground flag and fires listeners
 * only when it changes from false to true. onActivityStopped clears the flag only if no activity
 * has resumed since the last pause. The paused and foreground flags are the state that ties these
 * callbacks together.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.android.dazhihui.DzhApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "com.android.dazhihui.util.j";
    /**
     * volatile so the double-checked test in getInstance sees a fully built instance.
     */
    private static volatile ActivityLifecycleTracker instance = null;
    public boolean foreground = false;
    private Runnable hideTask;
    /**
     * Copy-on-write, so listeners can be added or removed while onActivityResumed iterates over
     * them.
     */
    public List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by onActivityPaused and cleared by onActivityResumed; onActivityStopped reads it to tell
     * a real move to background from a switch between activities.
     */
    private boolean paused = true;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the tracker.
     */
    private Handler handler = new Handler();

    public interface ForegroundListener {
        void onEnterForeground(Activity activity);
    }

    /**
     * Not synchronized itself; getInstance calls it under the class lock. A repeat call returns
     * the existing instance without registering it again.
     */
    public static ActivityLifecycleTracker init(Application application) {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ActivityLifecycleTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityLifecycleTracker.class) {
                if (instance == null) {
                    instance = init(DzhApplication.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.paused = false;
        // Captured before the flag is set, so listeners fire once per entry to foreground rather
        // than on every resume.
        boolean enteringForeground = !this.foreground;
        this.foreground = true;
        if (this.hideTask != null) {
            this.handler.removeCallbacks(this.hideTask);
        }
        if (enteringForeground) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("went foreground activity=");
            stringBuilder.append(activity.getLocalClassName());
            stringBuilder.append(activity.getComponentName());
            for (ForegroundListener onEnterForeground : this.listeners) {
                // Each listener runs in its own try, so one that throws does not stop the rest.
                try {
                    onEnterForeground.onEnterForeground(activity);
                } catch (Exception e) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("Listener threw exception!:");
                    stringBuilder2.append(e.toString());
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.paused = true;
        if (this.hideTask != null) {
            this.handler.removeCallbacks(this.hideTask);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When switching activities the platform order is pause A, resume B, stop A, so B's resume
        // has cleared paused by the time A stops and foreground stays true. Only a stop with no
        // resume in between marks the app as background.
        if (this.paused) {
            this.foreground = false;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.hideTask != null) {
            this.handler.removeCallbacks(this.hideTask);
        }
    }
}
