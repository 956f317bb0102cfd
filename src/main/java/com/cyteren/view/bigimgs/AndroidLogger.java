/*
 * Implements Logger by passing each level's tag, message and optional throwable straight to the
 * matching android.util.Log method and returning its result. This lets ZoomImageView and
 * ImagePagerActivity log through the interface.
 */
package com.cyteren.view.bigimgs;

import android.util.Log;

/**
 * Logger that writes to android.util.Log.
 */
public class AndroidLogger implements Logger {

	@Override
	public int v(String tag, String content) {
		// The value returned is whatever Log returns, the number of bytes written.
		return Log.v(tag, content);
	}

	@Override
	public int v(String tag, String content, Throwable tr) {
		return Log.v(tag, content, tr);
	}

	@Override
	public int d(String tag, String content) {
		return Log.d(tag, content);
	}

	@Override
	public int d(String tag, String content, Throwable tr) {
		return Log.d(tag, content, tr);
	}

	@Override
	public int i(String tag, String content) {
		return Log.i(tag, content);
	}

	@Override
	public int i(String tag, String content, Throwable tr) {
		return Log.i(tag, content, tr);
	}

	@Override
	public int w(String tag, String content) {
		return Log.w(tag, content);
	}

	@Override
	public int w(String tag, String content, Throwable tr) {
		return Log.w(tag, content, tr);
	}

	@Override
	public int e(String tag, String content) {
		return Log.e(tag, content);
	}

	@Override
	public int e(String tag, String content, Throwable tr) {
		return Log.e(tag, content, tr);
	}
}
