/*
 * Forwards each call to one native text filter, identified by the handle returned from init. The
 * handle is 0 until init runs, and every later call passes it through unchanged. Render takes the
 * current time in milliseconds.
 */
package com.media.magie;

import android.util.Log;

public class MagicTextFilter {

	private long handle = 0;

	static {
		try {
			System.loadLibrary("magie");
		} catch (UnsatisfiedLinkError e) {
			Log.i("MagicTextFilter", "auto load libmagie failed:" + e.getMessage());
		}
	}

	public MagicTextFilter() {

	}

	public void init(long magicHandle) {
		handle = nInitFilter(magicHandle);
	}

	public void render(int targetWidth, int targetHeight, float timeMS) {
		nRender(handle, targetWidth, targetHeight, timeMS);
	}

	public void setOutputSize(int width, int height) {
		nSetOutputSize(handle, width, height);
	}

	/**
	 * The width, height, line count and vertex array go to native code exactly as given.
	 */
	public void updateText(int width, int height, int lineCount, float[] vertices) {
		nUpdateText(handle, width, height, lineCount, vertices);
	}

	public void setAlignment(int alignment, float leading) {
		nSetAlignment(handle, alignment, leading);
	}

	public void destroy() {
		// The handle field keeps its old value after the native filter is destroyed.
		nDestroyFilter(handle);
	}

	private native long nInitFilter(long magicHandle);

	private native void nDestroyFilter(long handle);

	private native void nRender(long handle, int target_width, int target_height, float time_ms);

	private native void nUpdateText(long handle, int width, int height, int line_count, float[] vertices);

	private native void nSetOutputSize(long handle, int width, int height);
	
	private native void nSetAlignment(long handle, int alignment, float leading);
	
}
