package com.zaltatro.android.mymusic.widget;

/**
 * The playlist page's header widget. The cloud list page only keeps a field of this type and reads
 * nothing from it, so it holds no members.
 */
public class PlaylistHeaderWidget {
}
