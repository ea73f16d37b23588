package com.android.dazhihui.ui.widget.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A size-bounded cache of one file per key in a folder. An entry is written through an Editor to a
 * temporary file and shows up only after commit(); when the folder grows past maxSize the least
 * recently used entries (by last access) are removed.
 */
public final class DiskLruCache {
	private static final String TMP = ".tmp";

	private final File directory;
	private final long maxSize;
	private boolean closed;

	private DiskLruCache(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	public static DiskLruCache open(File directory, long maxSize) throws IOException {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("can't create " + directory);
		}
		// left-over temporary files of edits never committed
		File[] files = directory.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(TMP)) {
					f.delete();
				}
			}
		}
		DiskLruCache cache = new DiskLruCache(directory, maxSize);
		cache.trimToSize();
		return cache;
	}

	public synchronized boolean isClosed() {
		return closed;
	}

	public synchronized void close() {
		closed = true;
	}

	private void checkNotClosed() throws IOException {
		if (closed) {
			throw new IOException("cache is closed");
		}
	}

	/** The entry's snapshot, or null when there is none; reading it counts as a use. */
	public synchronized Snapshot get(String key) throws IOException {
		checkNotClosed();
		File file = new File(directory, key);
		if (!file.isFile()) {
			return null;
		}
		InputStream in;
		try {
			in = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return new Snapshot(key, new InputStream[]{in});
	}

	/** An editor for the entry, or null while another edit of it is open. */
	public synchronized Editor edit(String key) throws IOException {
		checkNotClosed();
		File tmp = new File(directory, key + TMP);
		if (tmp.exists()) {
			return null;
		}
		return new Editor(key, tmp);
	}

	public synchronized long size() {
		long total = 0;
		File[] files = directory.listFiles();
		if (files != null) {
			for (File f : files) {
				if (!f.getName().endsWith(TMP)) {
					total += f.length();
				}
			}
		}
		return total;
	}

	private synchronized void trimToSize() {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			if (!f.getName().endsWith(TMP)) {
				total += f.length();
			}
		}
		if (total <= maxSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files) {
			if (total <= maxSize) {
				break;
			}
			if (f.getName().endsWith(TMP)) {
				continue;
			}
			total -= f.length();
			f.delete();
		}
	}

	public static final class Snapshot {
		public final String key;
		public final InputStream[] inputs;

		Snapshot(String key, InputStream[] inputs) {
			this.key = key;
			this.inputs = inputs;
		}
	}

	public final class Editor {
		private final String key;
		private final File tmp;
		private boolean done;

		Editor(String key, File tmp) throws IOException {
			this.key = key;
			this.tmp = tmp;
			tmp.createNewFile();
		}

		public OutputStream newOutputStream() throws IOException {
			return new FileOutputStream(tmp);
		}

		public void commit() throws IOException {
			synchronized (DiskLruCache.this) {
				if (done) {
					return;
				}
				done = true;
				File file = new File(directory, key);
				file.delete();
				if (!tmp.renameTo(file)) {
					tmp.delete();
					throw new IOException("can't commit " + key);
				}
				file.setLastModified(System.currentTimeMillis());
				trimToSize();
			}
		}

		public void abort() {
			synchronized (DiskLruCache.this) {
				done = true;
				tmp.delete();
			}
		}
	}
}
