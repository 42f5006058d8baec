package com.zaltatro.android.app.flexowebview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;

/**
 * A web page in an activity of its own. It shows the fragment that createFragment makes, with the
 * intent's extras ("web_url", "web_title" and the page options) as its arguments; a subclass may
 * set mUrl and mtitle before onCreate to open another address, and shape the page through the
 * is...Visible hooks.
 */
public class KGFlexoWebActivity extends KGSwipeBackActivity {
    private static final String KEY_URL = "web_url";
    private static final String KEY_TITLE = "web_title";
    private static final String KEY_HAS_TITLE_MENU = "felxo_fragment_has_title_menu";
    private static final String KEY_CONTAINER_ID = "flexo_web_activity_container_id";

    protected String mUrl;
    protected String mtitle;
    private KGFelxoWebFragment2 startFragment;
    private boolean titleBarVisible = true;
    private int containerId;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, containerId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTAINER_ID)
                ? savedInstanceState.getInt(KEY_CONTAINER_ID) : View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        if (!TextUtils.isEmpty(mUrl)) {
            args.putString(KEY_URL, mUrl);
        } else {
            mUrl = args.getString(KEY_URL);
        }
        if (mtitle != null) {
            args.putString(KEY_TITLE, mtitle);
        } else {
            mtitle = args.getString(KEY_TITLE);
        }
        if (!isMenuVisible()) {
            args.putBoolean(KEY_HAS_TITLE_MENU, false);
        }
        titleBarVisible = isTitleBarVisible();
        Object restored = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentById(container.getId());
        if (restored instanceof KGFelxoWebFragment2) {
            startFragment = (KGFelxoWebFragment2) restored;
            return;
        }
        startFragment = createFragment();
        startFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(container.getId(), startFragment).commit();
    }

    /** The page's fragment; a subclass may return its own kind. */
    protected KGFelxoWebFragment2 createFragment() {
        return new KGFelxoWebFragment2();
    }

    public KGFelxoWebFragment2 getStartFragment() {
        return startFragment;
    }

    /** Text of the dialog that asks before leaving the page; none by default. */
    public String getDialogText() {
        return null;
    }

    /** Hears whether the page loaded. */
    protected void onPageLoadResult(boolean success, int errorCode) {
    }

    protected boolean isMenuVisible() {
        return true;
    }

    protected boolean isProgressVisible() {
        return true;
    }

    protected boolean isTitleBarVisible() {
        return true;
    }

    /** Whether the back key first steps back through the page's own history. */
    protected boolean isBackKeyHandled() {
        return false;
    }

    public void loadUrl(String url) {
        if (startFragment != null) {
            startFragment.loadUrl(url);
        }
    }

    public void setTitleBarVisible(boolean visible) {
        titleBarVisible = visible;
    }

    public void showTitleBar() {
        setTitleBarVisible(true);
    }

    public boolean isTitleBarShown() {
        return titleBarVisible;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isBackKeyHandled() && startFragment != null
                && startFragment.goBackInPage()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The page as this activity shows it. Its address is the activity's mUrl, else its own
     * "web_url" argument.
     */
    public static class KGFelxoWebFragment2 extends KGFelxoWebFragment {
        private static final String KEY_WAIT_FOR_FIRST_START = "kg_felxo_web_fragment_is_waitfor_fragmentfirststart";

        /** The kind of page, for the host's statistics; 0 for an ordinary one. */
        public int getPageType() {
            return 0;
        }

        public String getUrl() {
            if (getActivity() instanceof KGFlexoWebActivity) {
                String url = ((KGFlexoWebActivity) getActivity()).mUrl;
                if (!TextUtils.isEmpty(url)) {
                    return url;
                }
            }
            return getArguments() == null ? null : getArguments().getString(KEY_URL);
        }

        /** The page loads without waiting for the fragment's first start. */
        public void setFragmentFirstStartInvoked() {
            if (getArguments() != null) {
                getArguments().putBoolean(KEY_WAIT_FOR_FIRST_START, false);
            }
        }

        /** The address is known now: load it, or let the page load it when its view is made. */
        public void onUrlPrepared() {
            String url = getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (getArguments() != null) {
                getArguments().putString(KEY_URL, url);
            }
            if (getView() != null) {
                loadUrl(url);
            }
        }

        @Override
        protected void onPageFinishedSendApm() {
            super.onPageFinishedSendApm();
            if (getActivity() instanceof KGFlexoWebActivity) {
                ((KGFlexoWebActivity) getActivity()).onPageLoadResult(true, 0);
            }
        }

        @Override
        protected void onReceivedErrorSendApm(int errorCode) {
            super.onReceivedErrorSendApm(errorCode);
            if (getActivity() instanceof KGFlexoWebActivity) {
                ((KGFlexoWebActivity) getActivity()).onPageLoadResult(false, errorCode);
            }
        }

        /** Steps back in the page's history; false when there is nothing to go back to. */
        boolean goBackInPage() {
            android.webkit.WebView webView = getView() == null ? null : findWebView(getView());
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }

        private static android.webkit.WebView findWebView(View view) {
            if (view instanceof android.webkit.WebView) {
                return (android.webkit.WebView) view;
            }
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    android.webkit.WebView found = findWebView(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
