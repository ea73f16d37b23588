/*
 * Ends a pull-to-refresh on a LoadAndRefreshView by animating the header back to its hidden
 * margin. When that finishes, it restores the pull label, stamps lastRefreshTime, resets paging to
 * page 1 and returns the header to state 2.
 */
package com.android.dazhihui.ui.widget;

import com.android.dazhihui.R;

import java.util.Date;

public final class RefreshHeaderResetRunnable implements Runnable {
	final LoadAndRefreshView view;
	final boolean updateTime;

	public RefreshHeaderResetRunnable(LoadAndRefreshView view) {
		this.view = view;
		// The only constructor sets updateTime, so every reset stamps the refresh time.
		updateTime = true;
	}

	public final void run() {
		view.scrollHeaderTo(-view.headerHeight, true, new Runnable() {
			public final void run() {
				view.headerText.setText(R.string.pull_to_refresh_pull_label);
				if (updateTime) {
					view.lastRefreshTime = new Date();
				}
				view.currentPage = 1;
				view.lastPage = false;
				view.headerState = 2;
			}
		});
	}

}
