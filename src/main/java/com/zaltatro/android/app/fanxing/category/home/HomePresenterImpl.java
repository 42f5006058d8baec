/*
 * Drives one home category tab: it loads list items through a HomeListDataManager, passes the
 * result to the view and closes an APM rate report opened by startRateReport. attachView must come
 * first, because it creates the loader and the PK and song controllers that the other methods use.
 * The two controllers fill state into the rooms from getListData and ask the view to redraw.
 * Visibility pauses them, and the enable flags turn their polling on or off. Stream prefetch and
 * reload act on the preload manager for the view's category ids.
 */
package com.zaltatro.android.app.fanxing.category.home;

import android.content.Context;
import android.util.SparseIntArray;

import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.app.fanxing.category.home.HomeContract.HomePresenter;
import com.zaltatro.android.app.fanxing.category.home.HomeContract.HomeView;
import com.zaltatro.android.app.fanxing.live.apm.ApmReporter;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.category.entity.HomeListUiEntity;
import com.zaltatro.fanxing.category.entity.LoadCategoryBO;
import com.zaltatro.fanxing.category.entity.LoadCategoryFailEntity;
import com.zaltatro.fanxing.category.entity.LoadCategorySuccessEntity;
import com.zaltatro.fanxing.category.entity.PkStateModelBO;
import com.zaltatro.fanxing.category.homelist.CategoryDataSource;
import com.zaltatro.fanxing.category.homelist.DefaultPkStateDispatcher;
import com.zaltatro.fanxing.category.homelist.HomeListDataManager;
import com.zaltatro.fanxing.category.homelist.PkStateController;
import com.zaltatro.fanxing.category.homelist.PkStateDispatcher;
import com.zaltatro.fanxing.category.homelist.SongNamePresenter;
import com.zaltatro.fanxing.category.homelist2.HomeListRequest;
import com.zaltatro.fanxing.category.parse.HomeListHelper;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.stat.ApmParams;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 首页 Presenter 实现
 */
public class HomePresenterImpl implements HomePresenter {

    private HomeView view;
    private CategoryDataSource categoryLoader;
    private PkStateDispatcher pkController;
    private PkStateController songController;
    /**
     * Set only by startRateReport; without that call, load results are not reported.
     */
    private ApmReporter statsReporter;

    /**
     * 数据加载回调
     */
    private CategoryDataSource.LoadCallback loadCallback = new CategoryDataSource.LoadCallback() {
        // Results reach the view only while one is attached, and finish the rate report only when
        // startRateReport has created one.
        @Override
        public void onSuccess(List<HomeListUiEntity> model, LoadCategorySuccessEntity addEntity) {
            if (view != null) {
                view.onLoadSucceeded(model, addEntity);
            }
            if (statsReporter != null) {
                statsReporter.setSuccess(true);
                statsReporter.finish();
            }
        }

        @Override
        public void onFailure(LoadCategoryFailEntity errorEntity) {
            if (view != null) {
                view.onLoadFailed(errorEntity);
            }
            // A stop-service failure counts as a success for the rate report. Any other failure
            // records a fixed type and position, plus the entity's error code when the entity is
            // present.
            boolean isStopService = errorEntity != null && errorEntity.isStopService();
            if (statsReporter != null) {
                if (isStopService) {
                    // 停服按成功处理
                    statsReporter.setSuccess(true);
                } else {
                    statsReporter.setSuccess(false);
                    statsReporter.setErrorType("E1");
                    statsReporter.setErrorPosition("01");
                    if (errorEntity != null) {
                        statsReporter.setErrorCode(String.valueOf(errorEntity.getErrorCode()));
                    }
                }
                // Each callback finishes the current report, whichever branch ran.
                statsReporter.finish();
            }
        }
    };

    @Override
    public void attachView(HomeView p1) {
        bindView(p1);
    }

    public void bindView(HomeView viewIn) {
        view = viewIn;
        initControllers();
    }

    /**
     * 初始化控制器
     */
    private void initControllers() {
        // The selection flag and category are copied into the model only at bind time. After that,
        // the controllers learn of changes through updateClassify, setSongEnabled and
        // setVisibleToUser.
        PkStateHelper.RoomIdProvider stateHelper = view.getLoadCallback();
        PkStateModelBO stateModel = new PkStateModelBO();
        stateModel.setFromOut(view.isTabSelected());
        stateModel.setTab(view.getCurrentCategory());
        stateModel.setPkStateTabKey(3);

        categoryLoader = new HomeListDataManager();

        // PK 状态
        pkController = new DefaultPkStateDispatcher(stateModel, stateHelper, new PkStateDispatcher.PkStateCallback() {
            @Override
            public void onUpdated() {
                // pkController is assigned only after the dispatcher's constructor returns, so
                // this check covers an update that arrives before then.
                if (pkController != null) {
                    pkController.fillPkState(HomeListHelper.extractRooms(getListData()));
                }

                if (view != null) {
                    view.onLoadFinished();
                    // Each update ends by requesting PK states again for the view's category ids;
                    // once detachView has cleared the view, no new request is made here.
                    pkController.requestPkStates(view.getCategoryIds());
                }
            }
        });

        // 歌曲信息
        songController = new SongNamePresenter(stateHelper, new PkStateController.PkStateControllerCallback() {
            @Override
            public void onUpdated() {
                // The song controller only fills state and asks for a redraw; unlike the PK
                // callback, it sends no new request here.
                if (songController != null) {
                    songController.fillPkState(HomeListHelper.extractRooms(getListData()));
                }

                if (view != null) {
                    view.onLoadFinished();
                }
            }

            @Override
            public void onReset() {
            }
        });
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        if (pkController != null) {
            // Hidden tabs pause both controllers; the logged category id is 0 when no view or
            // category is set.
            pkController.setPaused(!visibleToUser);
            DebugLog.logForce(DefaultPkStateDispatcher.TAG, "pk visible:" + visibleToUser + " cid:" + getCategoryId());
        }
        if (songController != null) {
            songController.setPaused(!visibleToUser);
            DebugLog.logForce(SongNamePresenter.TAG, "song visible:" + visibleToUser + " cid:" + getCategoryId());
        }
    }

    @Override
    public void updateClassify(ClassifyMore model) {
        // A null model leaves both controllers on their current category id.
        if (model == null) {
            return;
        }
        if (pkController != null) {
            pkController.setCid(model.getcId());
        }
        if (songController != null) {
            songController.setCid(model.getcId());
        }
    }

    @Override
    public List<HomeListUiEntity> getListData() {
        // Builds a fresh list on each call, so callers can change it without touching the loader's
        // own list. categoryLoader exists only after attachView, so this must not run before it.
        ArrayList<HomeListUiEntity> temp = new ArrayList<>();
        List<HomeListUiEntity> categories = categoryLoader.getItems();
        if (!CollectionUtils.isEmpty(categories)) {
            temp.addAll(categories);
        }

        // 存在底部栏时追加占位项
        if (!temp.isEmpty() && view != null && view.getListConfig() != null && view.getListConfig().isExistBottomBar()) {
            // The placeholder is added only after real items: 10 items with a bottom bar give 11
            // entries, while no items stay empty.
            HomeListUiEntity extraItem = new HomeListUiEntity();
            extraItem.setUiType("play_bar_empty");
            temp.add(extraItem);
        }
        return temp;
    }

    @Override
    public void refresh() {
        categoryLoader.refresh();
    }

    @Override
    public void loadCategory(Context ctx, LoadCategoryBO bo) {
        // Before attachView there is no loader, and the request is dropped.
        if (categoryLoader != null) {
            HomeListRequest request = new HomeListRequest(ctx, bo);
            categoryLoader.load(request, loadCallback);
        }
    }

    @Override
    public void setSongEnabled(boolean enabled) {
        if (songController != null) {
            // The current category id is pushed before polling starts, so the song controller
            // polls the tab now shown.
            songController.setCid(getCategoryId());
            songController.setPolling(enabled);
        }
        DebugLog.logForce(SongNamePresenter.TAG, "song enable:" + enabled + " cid:" + getCategoryId());
    }

    @Override
    public void setPkEnabled(boolean enabled) {
        if (pkController != null) {
            pkController.setPolling(enabled);
        }
        DebugLog.logForce(DefaultPkStateDispatcher.TAG, "pk enable:" + enabled + " cid:" + getCategoryId());
    }

    @Override
    public void detachView() {
        // Both controllers are refreshed but kept; callbacks that arrive after this see a null
        // view and skip the UI calls.
        if (pkController != null) {
            pkController.refresh();
        }
        if (songController != null) {
            songController.refresh();
        }
        view = null;
    }

    /**
     * Falls back to 0 when no view or category is attached; used for logs and for the song
     * controller's id.
     */
    private int getCategoryId() {
        if (view != null && view.getCurrentCategory() != null) {
            return view.getCurrentCategory().getcId();
        }
        return 0;
    }

    @Override
    public void startRateReport() {
        if (view == null) {
            return;
        }
        // The view's current category must be set here, because it is read without the null check
        // that getCategoryId makes. Each call replaces any earlier reporter.
        int id = view.getCurrentCategory().getcId();
        ApmParams params = new ApmParams(ApmDataEnum.APM_FX_KAN_OTHER_TAB_RATE);
        params.setParam(String.valueOf(id));
        statsReporter = new ApmReporter(params);
        statsReporter.start();
    }

    @Override
    public void prefetchStreams(final Context context) {
        if (view == null) {
            return;
        }
        // ids is final so the media callback can use it later; a null or empty list stops before
        // anything is released.
        final List<Integer> ids = view.getCategoryIds();
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        // Layouts for these ids are released before the new batch is requested; errors from the
        // media call are passed to SimpleErrorAction1.
        if (PreloadManager.getInstance().getStreamRequester() != null) {
            PreloadManager.getInstance().getStreamRequester().releaseLayouts(ids);
        }
        FanxingMediaWrapper.getInstance().execute(new Action1<IFanxingMediaModule>() {
            @Override
            public void call(IFanxingMediaModule iFanxingMedia) {
                prefetchBatch(iFanxingMedia);
            }

            public void prefetchBatch(IFanxingMediaModule iFanxingMedia) {
                iFanxingMedia.getBatchStream(context, 0, ids);
            }
        }, new SimpleErrorAction1());
    }

    @Override
    public void reloadStreams() {
        // Nothing happens without a view or a player control. All rooms are cleared first, then
        // each category id is removed, and the player is reset only when at least one id was
        // given.
        if (view != null && PreloadManager.getInstance().getPlayerControl() != null) {
            PreloadManager.getInstance().getPlayerControl().clearRooms();
            List<Integer> ids = view.getCategoryIds();
            if (!CollectionUtils.isEmpty(ids)) {
                for (int id : ids) {
                    PreloadManager.getInstance().getPlayerControl().removeEntity(id);
                }
                PreloadManager.getInstance().getPlayerControl().resetPlayer();
            }
        }
    }

    @Override
    public SparseIntArray getTabIndexMap() {
        // Like getListData, this needs the loader that attachView creates.
        return categoryLoader.getIndexMap();
    }

}
