package com.zaltatro.android.app.player.comment;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/**
 * A comment board's web page (its "web_url"), as the app's web pages show it; the board's code
 * goes along as "cmt_code_generator".
 */
public class CommentWebFragment extends KGFelxoWebFragment {
}
