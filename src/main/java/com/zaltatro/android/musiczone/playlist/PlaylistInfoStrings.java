/*
 * Holds prefix, suffix and default value strings, each starting empty.
 */
package com.zaltatro.android.musiczone.playlist;

public class PlaylistInfoStrings {

	private String prefix = "";
	private String suffix = "";
	private String defaultValue = "";
}
