/*
 * Empty marker type with no fields or state.
 */
package com.zaltatro.android.app.player.shortvideo.event.misc;

public class GuideHiddenEvent {
}
