/*
 * Queries the full package of a mini app on an io thread and converts it into an AppRouteEntity.
 * On the main thread the route is wrapped in an AppQueryEntity, and the result of
 * AppDownloadHelper.fromQuery is dispatched into the session of the fragment's MiniAppViewModel.
 * Failures, including a null query result, are only printed.
 */
package com.zaltatro.android.app.miniapp.utils;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.Fragment;

import com.zaltatro.android.app.miniapp.MiniAppSession;
import com.zaltatro.android.app.miniapp.MiniAppViewModel;
import com.zaltatro.android.app.miniapp.engine.download.AppDownloadHelper;
import com.zaltatro.android.app.miniapp.engine.download.MiniAppPackageApi;
import com.zaltatro.android.app.miniapp.engine.download.QueryResultEntity;
import com.zaltatro.android.app.miniapp.engine.entity.AppQueryEntity;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.MiniAppRouteUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 获取小程序路由的工具类
 */
public class MiniAppRouteLoader {

    /**
     * launchMode goes into the route unchanged. The fragment must still be attached when the
     * result arrives, because ViewModelProviders.of throws for a detached fragment.
     */
    public static void loadAppRoute(String appId, final int launchMode, final Fragment fragment) {
        // subscribeOn moves the whole upstream to io, so the package query inside map never runs
        // on the main thread.
        rx.Observable.just(appId)
                .map(new Func1<String, AppRouteEntity>() {
                    @Override
                    public AppRouteEntity call(String id) {
                        QueryResultEntity entity = MiniAppPackageApi.queryFullPackage(id);
                        if (entity == null) {
                            // Throwing turns a null query result into an onError call instead of a
                            // null route.
                            throw new IllegalStateException("query fail");
                        }
                        AppRouteEntity appRouteEntity = MiniAppRouteUtils.fromQueryResult(id, launchMode, entity);
                        return appRouteEntity;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AppRouteEntity>() {
                    @Override
                    public void call(AppRouteEntity entity) {
                        onRouteLoaded(entity);
                    }

                    public void onRouteLoaded(AppRouteEntity entity) {
                        // The provider is scoped to this fragment, so the session belongs to the
                        // fragment's own ViewModel.
                        MiniAppViewModel viewModel = ViewModelProviders.of(fragment).get(MiniAppViewModel.class);
                        MiniAppSession session = viewModel.getSession();
                        session.dispatch(AppDownloadHelper.fromQuery(new AppQueryEntity(entity)));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        // Errors only reach the stack trace, and no caller is notified.
                        t.printStackTrace();
                    }
                });
    }
}
