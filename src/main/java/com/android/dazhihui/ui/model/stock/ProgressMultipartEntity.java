/*
 * Multipart request body that reports upload progress. writeTo wraps the target stream in a
 * counter that passes bytes on one at a time and gives the listener the running total after each
 * byte. A single static cancel flag, shared by every instance and thread, stops writing. cancel()
 * sets the flag, and enable() must clear it before the next upload, or all later writes do
 * nothing.
 */
package com.android.dazhihui.ui.model.stock;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 支持进度的multipartentity
 *
 *
 */
public class ProgressMultipartEntity extends MultipartEntity {
	/** 是否取消发送的标志. */
	private static volatile boolean mCancel = false;

	/**
	 * 使能
	 */
	public static void enable() {
		mCancel = false;
	}

	/**
	 * 使取消
	 */
	public static void cancel() {
		mCancel = true;
	}

	public interface ProgressListener {
		/**
		 * 传递
		 *
		 * @param num
		 */
		void transferred(long num);
	}

	/**
	 * 计数输出流
	 */
	public static class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(final byte[] b, final int off, final int len) throws IOException {
			// Once cancelled, the wrapped stream is closed and the call returns normally, so the
			// caller sees no exception.
			if (mCancel) {
				out.close();
				return;
			}
			int endoff = off + len;
			// Writes and counts one byte at a time so the listener fires per byte; a cancel in
			// mid-buffer stops after the bytes already sent.
			for (int j = off; j <= endoff - 1; j++) {
				if (mCancel) {
					return;
				}
				out.write(b, j, 1);
				this.transferred += 1;
				if (this.listener != null) {
					this.listener.transferred(this.transferred);
				}
			}
		}

		@Override
		public void write(final int b) throws IOException {
			if (mCancel) {
				out.close();
				return;
			}
			out.write(b);
			this.transferred++;
			if (this.listener != null) {
				this.listener.transferred(this.transferred);
			}
		}
	}

	private ProgressListener listener;

	public ProgressMultipartEntity() {
		super();
	}

	public ProgressMultipartEntity(final HttpMultipartMode mode) {
		super(mode);
	}

	public ProgressMultipartEntity(final HttpMultipartMode mode, final String boundary,
								   final Charset charset) {
		super(mode, boundary, charset);
	}

	/**
	 * 设置监听器
	 *
	 * @param listener
	 */
	public void setListener(final ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new counter is created for each call, so the total restarts at 0 each time the body is
		// written; a null listener only turns off the callbacks.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

}
