package com.zaltatro.android.netmusic.discovery.flow.ui;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;

/**
 * The web page of a discovery-flow special (an article, an application form): the web fragment
 * opened on the bundle's "web_url", with "KG_FELXO_WEB_IS_AUTO_WEB_VIEW" as the callers set it.
 */
public class FlowSpecialWebFragment extends KGFelxoWebFragment {
}
