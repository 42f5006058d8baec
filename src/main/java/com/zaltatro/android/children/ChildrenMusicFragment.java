package com.zaltatro.android.children;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * The children's zone: the web page "web_url" under the title "web_title".
 */
public class ChildrenMusicFragment extends DelegateFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_web, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String title = args.getString("web_title");
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(R.string.screens_children);
        } else {
            getTitleDelegate().setTitle(title);
        }
        String url = args.getString("web_url");
        WebView webView = (WebView) getView().findViewById(R.id.screen_page_web);
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
