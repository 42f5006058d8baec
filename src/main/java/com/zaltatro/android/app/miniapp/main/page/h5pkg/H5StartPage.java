/*
 * Abstract launcher fragment that shows a full-screen FrameLayout and loads a mini-app offline
 * package into a child H5MainPage, which subclasses supply through createWebFragment. On view
 * creation it reads pid, path and type from its arguments. A valid cached route entity of app type
 * 3 is used directly; otherwise, if the network is available and the memory check passes, it
 * deletes the old extract directory and queries the full package on an IO thread. Both paths end
 * in openWebPage, which writes the route entity, path and resolved web_url into this page's own
 * argument bundle and hands that bundle to the child. Key events go to the child once it exists.
 */
package com.zaltatro.android.app.miniapp.main.page.h5pkg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppCache;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppPackageApi;
import com.zaltatro.android.app.miniapp.engine.download.QueryResultEntity;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.MiniAppRouteUtils;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.launcher.Launcher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(338693842)
public abstract class H5StartPage extends DelegateFragment {
    /**
     * Generated per instance and used both as the layout id and as the target of the child
     * fragment replace.
     */
    private int containerId = Launcher.generateViewId();
    private KGFelxoWebFragment webFragment;
    /**
     * Read from the arguments with default 0. Only type 1 changes the path in openWebPage.
     */
    private int pageType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enabled before the subscription below uses bindToLifecycle.
        enableRxLifeDelegate();
        FrameLayout layout = new FrameLayout(container.getContext());
        // -1 is MATCH_PARENT in both directions.
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        layout.setId(containerId);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        final String pid = bundle.getString("pid");
        final String path = bundle.getString("path");
        pageType = bundle.getInt("type", 0);
        // An empty pid is reported, but execution still continues with the cache lookup.
        if (TextUtils.isEmpty(pid)) {
            AppUtils.reportError();
        }
        AppRouteEntity savedData = MiniAppCache.get(pid);
        if (DebugLog.isDebug) {
            DebugLog.log("kg_miniapp", "startH5PkgPage savedData cache: " + savedData);
        }
        // A cached entity of any other app type is dropped and removed from the cache, so it falls
        // through to the network path.
        if (savedData != null && savedData.getAppType() != 3) {
            savedData = null;
            MiniAppCache.remove(pid);
        }
        if (MiniAppCache.isValid(savedData)) {
            openWebPage(savedData, path, false);
        } else if (NetworkUtils.isNetworkAvailable(getContext())) {
            // When the check fails, a toast is shown and nothing loads.
            if (!MiniAppUtil.isMemoryWithinLimit(50)) {
                ToastUtils.show(getContext(), "磁盘空间不足");
                return;
            }
            // Old extracted files are removed before the fresh package is queried.
            FileUtils2.deleteFile(MiniAppUtils.getExtractPath(false, pid));
            // The query runs on the IO scheduler, is bound to this fragment's lifecycle, and
            // delivers its result on the main thread.
            Observable.just(pid)
                    .map(new Func1<String, AppRouteEntity>() {
                        @Override
                        public AppRouteEntity call(String pid) {
                            QueryResultEntity result = MiniAppPackageApi.queryFullPackage(pid);
                            if (result == null) {
                                // A null query result becomes an error, so the error action logs
                                // it and shows a toast, and no page opens.
                                throw new IllegalStateException();
                            }
                            return MiniAppRouteUtils.fromQueryResult(pid, 3, result);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AppRouteEntity>() {
                               @Override
                               public void call(AppRouteEntity entity) {
                                   // update is true here, so a type 1 page gets a current-time
                                   // unzipTime.
                                   openWeb(entity);
                               }

                               void openWeb(AppRouteEntity entity) {
                                   openWebPage(entity, path, true);
                               }
                           },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    logError(throwable);
                                    ToastUtils.show(getContext(), "加载失败，请稍后重试");
                                }

                                void logError(Throwable throwable) {
                                    DebugLog.logThrowable(throwable);
                                }
                            });
        } else {
            ToastUtils.show(getContext(), "网络连接不可用，请检查网络设置");
        }
    }

    /**
     * Example for type 1 with path "p=1": a fresh download gives "p=1&unzipTime=<current ms>",
     * while a cached entity gives "p=1&unzipTime=0". Other types keep the path unchanged.
     */
    private void openWebPage(AppRouteEntity savedData, String path, boolean update) {
        webFragment = createWebFragment();
        if (pageType == 1) {
            if (update) {
                path += "&unzipTime=" + System.currentTimeMillis();
            } else {
                path += "&unzipTime=0";
            }
        }
        // The child receives this same bundle object, so the keys written here are what H5MainPage
        // later reads and changes.
        Bundle data = getArguments();
        data.putParcelable("app_route_entity", savedData);
        data.putString("extra_app_path", path);
        String url = savedData.getRedirectUrl();
        data.putString("web_url", MiniAppUtils.resolveUrl(url, path));
        webFragment.setArguments(data);
        // commitAllowingStateLoss lets the replace go through even if the callback arrives after
        // the activity state was saved.
        getChildFragmentManager().beginTransaction().replace(containerId, webFragment)
                .commitAllowingStateLoss();
    }

    public KGFelxoWebFragment getWebFragment() {
        return webFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Once the child exists it alone decides; before that, the default handling applies.
        if (webFragment != null) {
            return webFragment.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call must return a new H5MainPage, since openWebPage runs once per load.
     */
    protected abstract H5MainPage createWebFragment();
}
