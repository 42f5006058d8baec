/*
 * Hosts a mini-app offline package inside a web fragment, passing lifecycle callbacks and state
 * changes to a MiniAppRouteDelegate and to a per-app H5PageLifeListener found by pid and path. It
 * skips the base class's first web load, so content only arrives through loadPage, loadUrl2 or
 * reloadWithUrl. An offline-package update event and the web view's page-finished callback each
 * set one flag and then call isInMediaActivity. That method sends the JavaScript update notice
 * only once both flags are set, whichever comes first. A reload event replaces this fragment with
 * a new H5MainPage built from the same argument bundle.
 */
package com.zaltatro.android.app.miniapp.main.page.h5pkg;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.util.H5MainPageLifeManager;
import com.zaltatro.android.app.flexowebview.util.H5PageLifeListener;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.engine.interfaces.IBridge;
import com.zaltatro.android.app.miniapp.main.page.PageController;
import com.zaltatro.android.app.miniapp.main.page.PageHost;
import com.zaltatro.android.app.miniapp.main.page.PageNavigator;
import com.zaltatro.android.app.miniapp.main.page.PageSettings;
import com.zaltatro.android.app.miniapp.main.page.delegate.MiniAppRouteDelegate;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;

@FragmentId(314227975)
public class H5MainPage extends KGFelxoWebFragment implements Observer, PageNavigator, PageController, PageHost {
    /**
     * Set by the page-finished listener and never cleared here, so after the first load any later
     * update event sends its notice at once.
     */
    private boolean pageFinished = false;
    /**
     * Set by each update event and cleared as soon as the notice is sent, so a repeated
     * page-finished callback does not send it again.
     */
    private boolean updatePending = false;
    /**
     * Built in the field initializer, so the delegate exists before any lifecycle callback. This
     * page fills three of its roles and the fourth is null.
     */
    private MiniAppRouteDelegate pageDelegate = new MiniAppRouteDelegate(this, this, this, null);

    @Override
    public void onChanged(Object o) {
        // The cast assumes the observer is only registered on MiniAppState sources; any other
        // value throws ClassCastException.
        setAppInfo((MiniAppState) o);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the base view is built, so state observation has started and
        // pageFinishedListener is assigned before super.onCreateView runs.
        updateWebViewMargin();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Despite its name, this starts the delegate's state observation and installs the listener
     * that sets pageFinished.
     */
    protected void updateWebViewMargin() {
        pageDelegate.observeState();
        pageFinishedListener = updatePlayingBarState();
    }

    /**
     * Cached lazily by getUploadAudioHelper. getParentUrl returns pid, so it is null until that
     * lookup has found a route entity.
     */
    private String pid;
    private String appPath;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageDelegate.readArguments(getArguments());
        pageDelegate.updateTitle();
        // setLoading leaves the progress view alone while this returns null.
        progressView = getLoadingView();
        H5PageLifeListener life = getUploadAudioHelper();
        if (life != null) {
            life.onPageCreate(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pageDelegate.onResume();
    }

    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        H5PageLifeListener life = getUploadAudioHelper();
        if (life != null) {
            life.onPageResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pageDelegate.onPause();
    }

    public void setAppInfo(MiniAppState appInfo) {
        pageDelegate.onStateChanged(appInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The delegate is released before the life listener is told the page is destroyed.
        pageDelegate.release();
        H5PageLifeListener life = getUploadAudioHelper();
        if (life != null) {
            life.onPageDestroy(this);
        }
    }

    @Override
    public void openPage(int pagePos, Class<? extends FragmentCompat> fragmentClass, Bundle args) {
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void attachFragment(FragmentCompat fragment) {
    }

    @Override
    public void loadPage(String url) {
        loadUrl(url);
    }

    @Override
    public void bindBridge(IBridge bridge) {
    }

    @Override
    protected void onFirstLoadWebView() {
        // Logs instead of loading, so the base class's automatic first load never happens and the
        // page waits for an explicit URL.
        DebugLog.d("kg_miniapp", "离线包模式不加载");
    }

    @Override
    public void setLoading(boolean show) {
        // The progress view is toggled only when initFloatInput returns true, which this class
        // always does. Hiding also dismisses the host activity's progress dialog if one is
        // showing.
        if (progressView != null) {
            if (initFloatInput()) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
        if (!show) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AbsFrameworkActivity) {
                AbsFrameworkActivity act = (AbsFrameworkActivity) activity;
                if (act.isProgressDialogShowing()) {
                    act.dismissProgressDialog();
                }
            }
        }
    }

    private View progressView;

    @Override
    public void setPageSettings(PageSettings listener) {
    }

    @Override
    public void addPageParam(String key, String value) {

    }

    @Override
    public void close() {

    }

    @Override
    public void navigateTo(String params) {
    }

    @Override
    public int getStatusBarActionType() {
        return 3;
    }

    public boolean initFloatInput() {
        return true;
    }

    @Override
    public boolean onBackPressed(boolean isAppKeyEvent) {
        return false;
    }

    /**
     * 小程序离线包更新
     */
    public void onEventMainThread(RouteUpdateEvent event) {
        // Needs non-null arguments. The new entity is stored under the same key
        // getUploadAudioHelper reads, but that lookup only re-reads while pid or appPath is still
        // empty.
        updatePending = true;
        getArguments().putParcelable("app_route_entity", event.entity);
        isInMediaActivity();
    }

    public void onEventMainThread(H5ReloadEvent event) {
        Bundle args = getArguments();
        if (DebugLog.isDebug) DebugLog.log("kg_miniapp", "reload H5: " + args);
        // Both flags go into the same bundle that is reused for the replacement fragment below.
        args.putBoolean("iscontious", true);
        args.putBoolean("viewpager_framework_delegate_open_two_fragment", true);
        replaceFragment(H5MainPage.class, args);
    }

    // Notifies the page only once it has finished loading and an update is pending.
    private void isInMediaActivity() {
        if (DebugLog.isDebug) {
            DebugLog.log("kg_miniapp", String.format("checkCallH5: %s, %s", pageFinished, updatePending));
        }
        // Example: the update arrives first (pending true, finished false), so nothing is sent;
        // then onPageFinished sets finished and this call sends the notice.
        if (updatePending && pageFinished) {
            // Cleared before loading, so each update produces exactly one notice.
            updatePending = false;
            webView.loadUrl(wrapJavascript("javascript:KgWebMobileCall.onOfflinePackageUpdateReady()"));
        }

    }

    /**
     * The returned listener is what ties page completion to the pending-update check.
     */
    private AbsBaseFlexoWebFragment.OnWebViewListener updatePlayingBarState() {
        return new AbsBaseFlexoWebFragment.OnWebViewListener() {
            @Override
            public void onPageFinished() {
                pageFinished = true;
                isInMediaActivity();
            }
        };
    }

    /**
     * 根据url重新加载
     */
    @Override
    public void reloadWithUrl(String url) {
        try {
            // The new bundle holds only web_url, so app_route_entity and extra_app_path are
            // dropped, but the cached pid and appPath fields keep their values. Any exception is
            // printed and swallowed.
            initProxy(mFrameworkActivity);
            Bundle config = new Bundle();
            config.putString("web_url", url);
            setArguments(config);
            onNewBundle(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadUrl2(String url) {
        MiniAppUtils.evaluateScript(webView, url);
    }

    public H5PageLifeListener getUploadAudioHelper() {
        // Arguments are re-read while either cached value is empty. The lookup key joins them,
        // e.g. pid "a1" and path "index" give "a1&path=index". The method returns null when either
        // value is still missing.
        if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(appPath)) {
            AppRouteEntity entity = getArguments().getParcelable("app_route_entity");
            appPath = getArguments().getString("extra_app_path");
            if (entity != null) pid = entity.getPid();
        }
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(appPath)) {
            return H5MainPageLifeManager.getInstance().getCurrLife(String.format("%s&path=%s", pid, appPath));
        }

        return null;
    }

    @Override
    public String getParentUrl() {
        // Returns the mini-app pid rather than a URL.
        return pid;
    }
}
