/*
 * Process-wide singleton that runs a mini-app session inside a host fragment. init takes the
 * session and a state observer from a ViewModel scoped to the fragment, stores the launch
 * arguments parsed from the activity intent, and creates a page manager and an APIs manager for
 * that fragment. onResume, onPause and destroy forward lifecycle to the APIs manager. Page events
 * raised by the APIs are routed to the page manager. Because init replaces both managers each
 * time, the other methods act on whatever the latest init created.
 */
package com.zaltatro.android.app.miniapp;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentCompat;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.args.MiniAppArgsParser;
import com.zaltatro.android.app.miniapp.ad.MiniAppAdManager;
import com.zaltatro.android.app.miniapp.api.ApisManager;
import com.zaltatro.android.app.miniapp.engine.download.AppDownloadHelper;
import com.zaltatro.android.app.miniapp.engine.entity.AppQueryEntity;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.engine.interfaces.OnPageEventListener;
import com.zaltatro.android.app.miniapp.main.MiniAppPageManager;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.common.app.AppLifecycleListener;
import com.zaltatro.common.app.KGCommonApplication;

import org.json.JSONObject;

/**
 * Description 小程序 管理 类
 */
public class MiniAppManager implements AppLifecycleListener {
    /**
     * The field is volatile so that the double-checked locking in getInstance sees a fully built
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile MiniAppManager instance;
    private Context context;
    private MiniAppSession appSession;
    private MiniAppPageManager pageManager;
    private ApisManager apisManager;

    /**
     * pageManager is read when an event arrives, not when this listener is created, so events go
     * to the page manager from the latest init.
     */
    private OnPageEventListener pageEventListener = new OnPageEventListener() {
        @Override
        public boolean onPageEvent(String event, JSONObject params, IJSCallback proxy) {
            return pageManager.handlePageEvent(event, params, proxy);
        }
    };

    public static MiniAppManager getInstance() {
        if (instance == null) {
            synchronized (MiniAppManager.class) {
                if (instance == null) {
                    instance = new MiniAppManager();
                }
            }
        }
        return instance;
    }

    private MiniAppManager() {
    }

    @Override
    public void attach(Context context) {
        this.context = context;
    }

    public MiniAppSession getAppSession() {
        return this.appSession;
    }

    /**
     * 初始化会话数据
     */
    public void init(FragmentCompat hostFragment, Observer<MiniAppState> stateObserver) {
        // The ViewModel is scoped to the host fragment, so the state observer stops receiving
        // updates with that fragment's lifecycle.
        MiniAppViewModel viewModel = ViewModelProviders.of(hostFragment).get(MiniAppViewModel.class);
        viewModel.getStateData().observe(hostFragment, stateObserver);

        appSession = viewModel.getSession();
        // Launch arguments come from the host activity's intent extras.
        Bundle kmaParams = hostFragment.getActivity().getIntent().getExtras();
        MiniAppArgsParser appArgsParser = MiniAppArgsParser.parse(kmaParams);
        appSession.setLaunchArgs(appArgsParser);

        // The ad manager is set up only when running in the kma process.
        if (KGCommonApplication.isKmaProcess()) {
            MiniAppAdManager.init();
        }

        pageManager = new MiniAppPageManager();
        pageManager.bind(hostFragment);

        apisManager = new ApisManager();
        // An APIs manager is always created, but an H5MainPage host skips API registration and the
        // create dispatch.
        if (!(hostFragment instanceof H5MainPage)) {
            apisManager.registerApis(hostFragment.getActivity(), pageEventListener);
            apisManager.dispatchCreate();
        }
    }

    /**
     * True only when a session exists and its current pid is non-empty.
     */
    public boolean hasValidSession() {

        return appSession != null && !TextUtils.isEmpty(appSession.getState().getCurrentPid());
    }

    /**
     * Does nothing before init has created the APIs manager. onPause behaves the same way.
     */
    public void onResume() {
        if (apisManager != null) {
            apisManager.dispatchResume();
        }

    }

    public void onPause() {
        if (apisManager != null) {
            apisManager.dispatchPause();
        }
    }

    @Override
    public void release() {
    }

    /**
     * 小游戏关闭
     */
    public void destroy() {
        // pageManager is null-checked but apisManager is not, so destroy expects init to have run.
        if (pageManager != null)
            pageManager.destroy();
        apisManager.dispatchDestroy();

        // Sends message 88 with is_register set to false.
        Bundle params=new Bundle();
        params.putBoolean("is_register",false);
        KmaMessenger.getInstance().sendMessage(88,params, null);
    }

    /**
     * Requires init to have run, since apisManager is used directly.
     */
    public void sendToApis(String pid) {
        apisManager.setPageId(pid);
    }

    /**
     * 获取api工具
     */
    public ApisManager getApisManager() {
        return apisManager;
    }

    /**
     * 获取页面管理
     */
    public MiniAppPageManager getPageManager() {
        return pageManager;
    }


    /**
     * Wraps the route in a query entity and stores the resulting download task on the session, so
     * init must have set appSession.
     */
    public void loadApp(AppRouteEntity info) {
        AppQueryEntity queryEntity = new AppQueryEntity(info);
        appSession.setDownloadTask(AppDownloadHelper.createTask(queryEntity));
    }
}
