/*
 * Shows a web page whose address comes from "extra_url" in a WebView under a title bar. The share
 * button is hidden, and a tinted close button closes the page through pageController. loadPage
 * loads the page only when the device has network and EnvManager reports online; otherwise it
 * shows a toast or a network error dialog. Once the page loads, its title goes into the title bar.
 * The WebView is resumed and paused together with the fragment.
 */
package com.zaltatro.android.app.miniapp.main.page.outer;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

@FragmentId(id = 314227975)
public class OuterUrlPage extends BaseOuterSubPage {

    private String url;
    private OuterWebView webView;
    private TextView titleView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflating so url is set by the time onViewCreated calls loadPage.
        url = getArguments().getString("extra_url");
        return inflater.inflate(R.layout.bxj, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View titleBar = view.findViewById(R.id.kt0);
        titleView = (TextView) view.findViewById(R.id.kty);
        DisplayUtils.adjustTitleBar(titleBar, getActivity(), titleBar.getParent());

        final View shareBtn = view.findViewById(R.id.ktp);
        // This page offers no sharing, so the share button in the shared title bar layout is
        // hidden.
        shareBtn.setVisibility(View.GONE);

        ImageView closeBtn = (ImageView) view.findViewById(R.id.ktx);
        Bitmap close = BitmapFactory.decodeResource(this.getResources(), R.drawable.fm8);
        closeBtn.setImageBitmap(close);
        final int color = getResources().getColor(R.color.az);
        ColorFilter colorFilter = SkinManager2.createColorFilter(color);
        closeBtn.getDrawable().setColorFilter(colorFilter);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            public void onCloseClick(View v) {
                // With no controller attached the close tap is only tracked and the page stays
                // open.
                if (pageController != null) {
                    pageController.closePage();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // click tracking must not block closing
                }
                onCloseClick(v);
            }
        });

        webView = (OuterWebView) view.findViewById(R.id.kux);
        loadPage();
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each title the page reports replaces the text in the title bar.
                titleView.setText(title);
            }
        });
    }

    /**
     * Picks one of three cases in order. No network shows an error toast, network without an
     * online environment shows a dialog whose dismiss does nothing, and only when both checks pass
     * is the url loaded. It is protected so subclasses can change how loading starts.
     */
    protected void loadPage() {
        if (!DisplayUtils.isNetworkAvailable(getPageContext())) {
            ToastUtils.showError(getPageContext(), getResources().getString(R.string.c2a));
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkErrorDialog(getPageContext(), null, new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the WebView resumes and pauses with the fragment.
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }
}
