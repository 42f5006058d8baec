/*
 * Drives two native filters, a general one and a rotate one, both created from one shared native
 * handle. Call init first so both filter handles exist. Then call configureAnimation, which passes
 * the keyframes to native code and also fills the Java arrays that render reads, so it must run
 * before render. Each frame, render picks one native render mode based on the time.
 */
package com.media.magie;

import android.util.Log;

public class MagicMotionFilter {

	private long filterHandle = 0;
	private long rotateFilterHandle = 0;
	private float[] startTimes;
	private float[] durations;
	private int[] types;

	static {
		try {
			System.loadLibrary("magie");
		} catch (UnsatisfiedLinkError e) {
			Log.i("MagicMotionFilter", "auto load libmagie failed:" + e.getMessage());
		}
	}

	public MagicMotionFilter() {

	}

	public void init(long magicHandle) {
		filterHandle = nInitFilter(magicHandle);
		rotateFilterHandle = nInitRotateFilter(magicHandle);
	}

	/**
	 * Only the rotate filter receives the framebuffer object.
	 */
	public void setFbo(int fbo) {
		nSetFbo(rotateFilterHandle, fbo);
	}

	public void render(float time, int input, int width, int height) {

		// A running keyframe of type 3 is drawn by the rotate filter with its local progress
		for (int i = 0; i < startTimes.length; i++) {
			// Both bounds are strict, so a time exactly at a keyframe's start or end counts as
			// outside it. Keyframes that match but are not type 3 are skipped, and the first
			// matching type-3 keyframe wins.
			if (time > startTimes[i] && startTimes[i] + durations[i] > time) {
				if (types[i] == 3) {
					// Example: start 2, duration 4 and time 3 give a ratio of (3 - 2) / 4 = 0.25,
					// which is the progress through the keyframe.
					float ratio = (time - startTimes[i]) / durations[i];
					nRender(1, rotateFilterHandle, ratio, input, width, height);
					return;
				}
			}
		}

		// With no running type-3 keyframe, mode 0 passes the absolute time in the ratio slot to
		// the general filter.
		nRender(0, filterHandle, time, input, width, height);
	}

	public void setOutputSize(int width, int height) {
		nSetOutputSize(filterHandle, rotateFilterHandle, width, height);
	}

	public void configureAnimation(AnimationKeyframe[] keyframes) {
		// The arrays are replaced, not merged, so each call discards the keyframes set by any
		// earlier call.
		types = new int[keyframes.length];
		startTimes = new float[keyframes.length];
		durations = new float[keyframes.length];
		for (int i = 0; i < keyframes.length; i++) {
			types[i] = keyframes[i].type;
			startTimes[i] = keyframes[i].startTime;
			durations[i] = keyframes[i].duration;
		}

		nConfigureAnimation(filterHandle, rotateFilterHandle, types, startTimes, durations);
	}

	public void destroy() {
		nDestroyFilter(filterHandle, rotateFilterHandle);
	}

	private native long nInitFilter(long magicHandle);

	private native long nInitRotateFilter(long magicHandle);

	private native void nDestroyFilter(long filterHandle, long rotateFilterHandle);

	private native void nSetFbo(long rotateFilterHandle, int fbo);

	private native void nConfigureAnimation(long filterHandle, long rotateFilterHandle, int[] types, float[] startTimes, float[] durations);

	private native void nRender(int mode, long filterHandle, float ratio, int inputTex, int targetWidth, int targetHeight);

	private native void nSetOutputSize(long filterHandle, long rotateFilterHandle, int targetWidth, int targetHeight);

}
