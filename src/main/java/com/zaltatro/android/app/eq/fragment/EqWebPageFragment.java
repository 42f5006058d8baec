package com.zaltatro.android.app.eq.fragment;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/**
 * The web page that the effect panel's banner opens (its "web_url" and "web_title"), as the app's
 * web pages show it, in the effect pages' title colour and without the title menu or the playing bar.
 */
public class EqWebPageFragment extends KGFelxoWebFragment {
}
