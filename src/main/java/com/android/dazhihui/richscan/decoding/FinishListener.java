/*
 * Finishes the given activity from any of its three entry points. A dialog cancel and a button
 * click both go through run, and InactivityTimer schedules it as a task on its executor's thread.
 */
package com.android.dazhihui.richscan.decoding;

import android.app.Activity;
import android.content.DialogInterface;

/** Closes the screen when its dialog is confirmed or cancelled, or when run. */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {
    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    @Override
    public void run() {
        activityToFinish.finish();
    }
}
