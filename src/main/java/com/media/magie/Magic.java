/*
 * Loads the native library, logging rather than failing if it is absent, and keeps the native
 * handle created for a surface; the handle is 0 until initSurface runs.
 */
package com.media.magie;

import android.util.Log;

public class Magic {

	private long handle = 0;

	static {
		try {
			System.loadLibrary("magie");
		} catch (UnsatisfiedLinkError e) {
			Log.i("Magic", "auto load libmagie failed:" + e.getMessage());
		}
	}

	public void initSurface() {
		handle = nOnSurfaceCreated();
	}

	public long getHandle() {
		return handle;
	}

	public native long nOnSurfaceCreated();
}
