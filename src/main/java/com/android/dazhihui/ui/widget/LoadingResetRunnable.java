package com.android.dazhihui.ui.widget;

/** Posted on a DzhLoading: when it runs, the loading logo goes back to empty. */
final class LoadingResetRunnable implements Runnable {
    private final DzhLoading loading;

    LoadingResetRunnable(DzhLoading loading) {
        this.loading = loading;
    }

    @Override
    public void run() {
        loading.reset();
    }
}
