package com.android.dazhihui.ui.widget.image;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background load in the way of AsyncTask: doInBackground runs on EXECUTOR, then onPostExecute
 * (or onCancelled once cancelFlag is set) runs on the main thread with its result. The params
 * array is handed on as the caller built it, so a subclass may cast it to String[] and the like.
 */
public abstract class AsyncLoadTask {
	/** Pool the image and advert loads share. */
	public static final Executor EXECUTOR;

	static {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		EXECUTOR = pool;
	}

	private static Handler mainHandler;

	/** Set when the task is cancelled; doInBackground checks it between its steps. */
	protected final AtomicBoolean cancelFlag = new AtomicBoolean(false);
	protected FutureTask<Object> future;

	protected abstract Object doInBackground(Object[] params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled(Object result) {
	}

	public final boolean isCancelled() {
		return cancelFlag.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelFlag.set(true);
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	public final AsyncLoadTask execute(Object... params) {
		return executeOnExecutor(EXECUTOR, params);
	}

	public final AsyncLoadTask executeOnExecutor(Executor executor, final Object... params) {
		onPreExecute();
		future = new FutureTask<Object>(new Callable<Object>() {
			@Override
			public Object call() {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				Object result = null;
				try {
					result = get();
				} catch (InterruptedException | CancellationException e) {
					cancelFlag.set(true);
				} catch (ExecutionException e) {
					// the load failed: it finishes with no result
				}
				deliver(result);
			}
		};
		executor.execute(future);
		return this;
	}

	private void deliver(final Object result) {
		synchronized (AsyncLoadTask.class) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelFlag.get()) {
					onCancelled(result);
				} else {
					onPostExecute(result);
				}
			}
		});
	}
}
