/*
 * Declares an empty class with no fields or methods.
 */
package com.zaltatro.android.app.player.musicpkg;

public class MusicPkgPlaceholder {
}
