package com.zaltatro.android.netmusic.discovery.flow.ui;

import android.os.Bundle;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * The web page of a discovery-flow special (an article, an application form): the web fragment
 * opened on the bundle's "web_url", with "KG_FELXO_WEB_IS_AUTO_WEB_VIEW" as the callers set it.
 */
public class FlowSpecialWebFragment extends KGFelxoWebFragment {

    /** Opens url under title from the page at sourcePath; autoDownload lets its downloads go to the system's downloader. */
    public static void start(AbsFrameworkFragment from, String title, String url, String sourcePath, boolean autoWebView,
                             boolean autoDownload) {
        if (from == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_title", title);
        bundle.putString("web_url", url);
        bundle.putString("source_path", sourcePath);
        bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", autoWebView);
        bundle.putBoolean("web_sys_downloader", autoDownload);
        from.startFragment(FlowSpecialWebFragment.class, bundle);
    }
}
