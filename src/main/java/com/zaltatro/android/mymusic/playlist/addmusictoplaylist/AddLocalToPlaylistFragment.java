package com.zaltatro.android.mymusic.playlist.addmusictoplaylist;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The page that adds local songs to a playlist. Its adds report success under its tag (the
 * broadcast extra "android.intent.action.cloudmusic.success.tag"), as other pages report under
 * their class name, so the playlist page can tell them apart.
 */
public class AddLocalToPlaylistFragment extends DelegateFragment {
    /** The tag of this page's adds. */
    public static final String a = "AddLocalToPlaylistFragment";
}
