/*
 * Runnable that makes the given TradeTimingManager send its version request when run.
 */
package com.android.dazhihui.ui.delegate.timing;

public final class VersionRequestTask implements Runnable {
    final TradeTimingManager manager;

    public VersionRequestTask(TradeTimingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.requestVersion();
    }
}
