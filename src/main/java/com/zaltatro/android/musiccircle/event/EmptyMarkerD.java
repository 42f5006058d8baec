package com.zaltatro.android.musiccircle.event;

/**
 * Has no fields; only its type carries meaning to receivers.
 */
public class EmptyMarkerD {
}
