/*
 * Declares an empty type with no fields or behavior.
 */
package com.zaltatro.android.app.player.toppop.state;

public class PlaceholderState {
}
