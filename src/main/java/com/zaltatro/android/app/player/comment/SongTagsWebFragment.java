package com.zaltatro.android.app.player.comment;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/**
 * The web page that a comment list's promotion card of the "h5ugc" kind opens (its "web_url"),
 * as the app's web pages show it, without the menu, the title menu or the playing bar.
 */
public class SongTagsWebFragment extends KGFelxoWebFragment {
}
