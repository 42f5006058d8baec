/*
 * Declares no fields or methods, so an instance carries nothing beyond its type.
 */
package com.zaltatro.android.musiccircle.event;

public class VoidMarker {
}
