/*
 * Keeps at most one pending finish task. Constructing the timer schedules one, each onActivity
 * cancels the pending task and schedules a fresh one, and cancel drops it without scheduling
 * another.
 */
package com.android.dazhihui.richscan.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Closes the scanning screen after five minutes without a decode, to spare the battery. */
public final class InactivityTimer {
    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

    /**
     * The thread is a daemon, so a waiting timer does not keep the process alive.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });
    private final Activity activity;
    private ScheduledFuture<?> inactivityFuture;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /** Something was decoded: the five minutes start again. */
    public void onActivity() {
        cancel();
        inactivityFuture = executor.schedule(new FinishListener(activity), INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    public void cancel() {
        if (inactivityFuture != null) {
            // Passing true interrupts the task if it has already started.
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }
}
