/*
 * Holds the context, component name and pending intent for remote-control implementations, with
 * do-nothing defaults that subclasses can override: isActive returns true and getSessionToken
 * returns null. The STATE constants are offsets 1 to 6 from STATE_UNKNOWN (0), and STATE_MAX is 7.
 */
package com.zaltatro.framework.player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.HashMap;

public class RemoteControlBase {

	public static int STATE_UNKNOWN = 0;
	public static int STATE_MAX = 7;
	public static int STATE_STOPPED = STATE_UNKNOWN + 1;
	public static int STATE_PLAYING = STATE_UNKNOWN + 2;
	public static int STATE_PAUSED = STATE_UNKNOWN + 3;
	public static int STATE_BUFFERING = STATE_UNKNOWN + 4;
	public static int STATE_ERROR = STATE_UNKNOWN + 5;
	public static int STATE_CONNECTING = STATE_UNKNOWN + 6;
	protected ComponentName componentName = null;
	protected PendingIntent pendingIntent = null;
	protected Context context = null;

	/**
	 * Constructor of <code>RemoteControlBase</code>
	 */

	protected RemoteControlBase(Context context, String tag,
			ComponentName componentName, PendingIntent pendingIntent) {
		this.context = context;
		this.componentName = componentName;
		this.pendingIntent = pendingIntent;
	}

	/**
	 * The default reports active unconditionally.
	 */
	protected boolean isActive() {
		return true;
	}

	protected void dispatchState(int state, long position) {

	}

	/**
	 * Drops both references; the context is kept.
	 */
	protected void clearComponents() {
		componentName = null;
		pendingIntent = null;
	}

	public void updateMetadata(HashMap<Integer, Object> metadata){

	}

    public void release() {
    
    }
    
    public MediaSessionCompat.Token getSessionToken() {
        return null;
    }
    
}
