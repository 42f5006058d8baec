/*
 * Loads the data for the mini app home screen and passes results to the fragment on the main
 * thread. Three independent requests use the same RxJava pattern: work on the io scheduler,
 * delivery on the main thread, and a null check on the view before each callback. The
 * recommendation request appends recently used apps missing from the server list and records their
 * ids in recentIds. The collect request turns stored favourites into an id set for the view's
 * selection. The seed request may switch the view's title.
 */
package com.zaltatro.android.app.miniapp.home;

import com.zaltatro.android.app.miniapp.home.entity.HomeRecommendResponse;
import com.zaltatro.android.app.miniapp.home.entity.HomeSendResponse;
import com.zaltatro.android.app.miniapp.home.entity.SimpleItemEntity;
import com.zaltatro.android.app.miniapp.home.protocol.RecommendProtocol;
import com.zaltatro.android.app.miniapp.home.protocol.SeedProtocol;
import com.zaltatro.android.mymusic.playlist.MineMiniAppManager;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SimpleMiniAppPresenter {

    private SimpleMiniAppFragment view;
    /**
     * Only ever added to, by recordRecentIds on the io thread, and returned live by getRecentIds.
     */
    private HashSet<String> recentIds = new HashSet<>();
    public SimpleMiniAppPresenter(SimpleMiniAppFragment view) {
        this.view = view;
    }

    public void requestRecommendData(){
        if(LogUtil.isDebug){
            LogUtil.log("SimpleMiniAppPresenter", "requestRecommendData");
        }
        RecommendProtocol mProtocol = new RecommendProtocol();
        rx.Observable<HomeRecommendResponse> observable = mProtocol.fetchRecommend();
        observable.subscribeOn((Schedulers.io())).map(new Func1<HomeRecommendResponse, ArrayList<SimpleItemEntity>>() {
            @Override
            public ArrayList<SimpleItemEntity> call(HomeRecommendResponse response) {
                if(LogUtil.isDebug){
                    LogUtil.log("SimpleMiniAppPresenter", "response: " + response);
                }
                // Any non-zero status counts as success here; otherwise the map emits null, so the
                // view receives onDataLoaded(null) rather than onLoadFinished.
                if(response != null && response.status != 0 && response.data != null){
                    ArrayList<SimpleItemEntity> recommendList = response.data.lists;
                    // Runs inside map after subscribeOn(io), so reading the stored recent-use data
                    // stays off the main thread.
                    recommendList = mergeRecentUse(recommendList);
                    return recommendList;
                }
                return null;
            }
        }).observeOn((AndroidSchedulers.mainThread())).subscribe(new Action1<ArrayList<SimpleItemEntity>>() {
            @Override
            public void call(ArrayList<SimpleItemEntity> recommendList) {
                if(view != null){
                    view.onDataLoaded(recommendList);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if(LogUtil.isDebug){
                    LogUtil.log("SimpleMiniAppPresenter", "throwable: " + throwable);
                }
                if(view != null){
                    // On errors only onLoadFinished is called and onDataLoaded is skipped.
                    view.onLoadFinished();
                }
            }
        });
    }

    /**
     * Example: recommendations [a, b] and recent use [b, c] give [a, b, c], with c added as a
     * non-new entity. If no recent data is stored, the input comes back unchanged, null included.
     * A null input with recent data yields a new list holding just the recents.
     */
    private ArrayList<SimpleItemEntity> mergeRecentUse(ArrayList<SimpleItemEntity> list){
        if(LogUtil.isDebug){
            LogUtil.log("SimpleMiniAppPresenter", "getRecentUseData: " + list);
        }
        List<MineMiniAppManager.MineMiniDataBean> list2 = MineMiniAppUtils.getInstance().loadRecentUseData();
        if(list2 != null) {
            // Records every recent id, including ones already in the recommendations.
            recordRecentIds(list2);
            HashSet<String> recommendHistory = new HashSet<>();
            if(list != null) {
                for (SimpleItemEntity item : list) {
                    recommendHistory.add(item.id);
                }
            }else {
                list = new ArrayList<>();
            }
            // only add those not in recommendation
            for(MineMiniAppManager.MineMiniDataBean item : list2){
                if(!recommendHistory.contains(item.id)){
                    SimpleItemEntity entity = new SimpleItemEntity();
                    entity.id = item.id;
                    entity.name = item.name;
                    entity.desc = item.desc;
                    entity.icon = item.icon;
                    // Zero keeps the adapter from ever showing the "new" badge on appended
                    // recent-use rows.
                    entity.is_new = 0;
                    list.add(entity);
                }
            }
        }
        return list;
    }

    private void recordRecentIds(List<MineMiniAppManager.MineMiniDataBean> list2) {
        for(MineMiniAppManager.MineMiniDataBean bean : list2){
            recentIds.add(bean.id);
        }
    }
    public HashSet<String> getRecentIds(){
        return recentIds;
    }

    public void requestCollectData() {
        if(LogUtil.isDebug){
            LogUtil.log("SimpleMiniAppPresenter", "requestCollectData");
        }
        // The null item only starts the chain, so the stored favourites are read on the io thread.
        rx.Observable.just((Object) null).subscribeOn((Schedulers.io())).map(new Func1<Object, HashSet<String>>() {
            @Override
            public HashSet<String> call(Object o) {
                List<MineMiniAppManager.MineMiniDataBean> list = MineMiniAppUtils.getInstance().loadCollectData();
                // use id set
                HashSet<String> collectIds = new HashSet<>();
                // A null or empty store still yields an empty set, so the view always receives a
                // non-null set.
                if(list != null && list.size() > 0){
                    for (MineMiniAppManager.MineMiniDataBean bean : list) {
                        collectIds.add(bean.id);
                    }
                }
                return collectIds;
            }
        }).observeOn((AndroidSchedulers.mainThread())).subscribe(new Action1<HashSet<String>>() {
            @Override
            public void call(HashSet<String> selectedIds) {
                if (view != null){
                    view.updateSelectedIds(selectedIds);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

    }

    public void requestSeed() {
        if(LogUtil.isDebug){
            LogUtil.log("SimpleMiniAppPresenter", "requestSeed");
        }
        SeedProtocol mProtocol = new SeedProtocol();
        rx.Observable<HomeSendResponse> observable = mProtocol.fetchSeed();
        observable.subscribeOn((Schedulers.io())).observeOn((AndroidSchedulers.mainThread())).subscribe(new Action1<HomeSendResponse>() {
            @Override
            public void call(HomeSendResponse response) {
                // Unlike the recommendation check, this one requires status to equal 1 exactly,
                // and seed must also be 1.
                if(response != null && response.status == 1
                        && response.data != null && response.data.seed == 1){
                    // set seed title
                    if(LogUtil.isDebug){
                        LogUtil.log("SimpleMiniAppPresenter", "is seed user");
                    }
                    if(view != null){
                        view.setupCreateTitle();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if(LogUtil.isDebug){
                    LogUtil.log("SimpleMiniAppPresenter", "throwable: " + throwable);
                }
            }
        });
    }
}
