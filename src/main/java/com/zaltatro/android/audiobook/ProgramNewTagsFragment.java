/*
 * Shows the radio category page, a recycler list of hot and grouped tags loaded from a one-time
 * cached model or from AudioBookApi. A caller hands a model over through the static
 * setPendingModel, and onCreate moves it into the instance and clears the static slot.
 * onActivityCreated, and retry as well, rebuild the failure status helper, show the loading state
 * and start requestTags. The request's result leads to exactly one of the content, empty or
 * failure states, and reportResult closes the APM trace for key "42055" that requestTags started.
 * The background follows the current skin and is set again on every skin change.
 */
package com.zaltatro.android.audiobook;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.BaseLongAudioBarFragment;
import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.ApmReporter;
import com.zaltatro.android.audiobook.helper.AudiobookListBuilder;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.programtag.RecAudioBookAdapter;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.SkinBackgroundDrawables;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadEmptyCommonView;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(value = 436372953)
public class ProgramNewTagsFragment extends BaseLongAudioBarFragment {
    private View backgroundView;
    private View headerView;
    private KGRecyclerView recyclerView;

    private LoadInfo statusHelper = null;
    private View loadingView;
    private KGLoadFailureCommonViewBase failureView;
    private KGLoadEmptyCommonView emptyView;

    private RecAudioBookAdapter adapter;
    private Subscription subscription = null;

    /**
     * These hold the top and bottom grid spacing last passed to a grid item; buildItems overwrites
     * them for each header it makes.
     */
    int itemTopPadding = 0;
    int itemBottomPadding = 0;

    private ProgramTagsModel cachedModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the handed-over model and clears the static slot, so a later instance of this
        // fragment does not reuse the same data.
        this.cachedModel = pendingModel;
        pendingModel = null;
    }

    /**
     * A single static slot shared by all instances; it holds only the last model set before the
     * next onCreate.
     */
    private static ProgramTagsModel pendingModel = null;

    public static void setPendingModel(ProgramTagsModel pendingModel) {
        ProgramNewTagsFragment.pendingModel = pendingModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.axu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initNavigationBar();

        initDelegates();
        getTitleDelegate().setTitle("电台分类");
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View clickView) {
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(0); // 返回首部
                }

            }
        });
        getTitleDelegate().setOnRightClickListener(new TitleDelegate.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromToProgram", true);
                bundle.putString("search_entrance", "/发现/电台听书");
                startFragment(SearchMainFragment.class, bundle, true);
            }
        });

        backgroundView = view.findViewById(R.id.yz);
        headerView = view.findViewById(R.id.dao);
        headerView.setBackgroundDrawable(SkinManager2.getInstance().getSkinDrawable(
                SkinResourceType.MAIN));

        view.findViewById(R.id.b1d).setVisibility(View.VISIBLE);

        recyclerView = (KGRecyclerView) view.findViewById(R.id.r3);
        setOnScrollListener(null, recyclerView);

        loadingView = view.findViewById(R.id.c6p);
        failureView = (KGLoadFailureCommonViewBase) view.findViewById(R.id.d5n);
        emptyView = (KGLoadEmptyCommonView) view.findViewById(R.id.a90);


        // Taps always go through onClick, which records the click and then tries a retry.
        failureView.setOnClickListener(new View.OnClickListener() {

            public void onRetryClick(View v) {
                //重试时，先检查网络连接情况
                final boolean isNetworkActive = DisplayUtils.isNetworkAvailable(getContext());
                // When no network is available, the tap does nothing, and the failure view stays
                // up.
                if (isNetworkActive) {
                    retry();
                }
            }

            @Override
            public void onClick(View view) {
                // Any Throwable from click tracking is swallowed, so a tracking failure cannot
                // stop the retry.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                onRetryClick(view);
            }
        });

        recyclerView.setPadding(0, 0, 0, getBottomPadding());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecAudioBookAdapter(this);
        recyclerView.setAdapter(adapter);
        PlayBarHelper.attach(this, recyclerView);
        applySkinBackground();

        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SHOW_PROGRAM_TAGS_PAGE));

    }

    /**
     * Dark skins are checked first. Light skins then try gradient, image, transparent and gray in
     * that order, and any other skin gets a transparent background.
     */
    public void applySkinBackground() {
        if (SkinUtils.isDarkSkin()) {
            backgroundView.setBackgroundDrawable(SkinBackgroundDrawables.getDarkBackground());
        } else {
            if (SkinUtils.isGradientSkin()) {
                backgroundView.setBackgroundDrawable(SkinBackgroundDrawables.getLightBackground());
            } else if (SkinUtils.isImageSkin()) {
                backgroundView.setBackgroundDrawable(getResources().getDrawable(R.drawable.aus));
            } else if (SkinUtils.isTransparentSkin()) {
                backgroundView.setBackgroundColor(Color.TRANSPARENT);
            } else if (SkinUtils.isGraySkin()) {
                backgroundView.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                backgroundView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    private int getBottomPadding() {
        // Status bar height plus 9dp; the dimension resource is a fallback for when that sum is
        // not positive.
        int h = DeviceUtil.getStatusBarHeight() + DisplayUtils.dpToPx(9);
        if (h <= 0) {
            h = getResources().getDimensionPixelSize(R.dimen.eh);
        }
        return h;
    }

    protected void initStatusHelper() {
        // Needs failureView, which onViewCreated sets, so this must run after the views are bound.
        statusHelper = LoadReporter.newBuilder()
                .setFailureView(failureView)
                .build();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        applySkinBackground();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onViewCreated, so the status helper and the views exist
        // before the first loading state and request.
        initStatusHelper();
        showLoading();
        requestTags();
    }

    public void retry() {
        // A retry builds a new status helper rather than reusing the old one, and then runs the
        // same steps as the first load.
        initStatusHelper();
        showLoading();
        requestTags();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(statusHelper, failureView);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public void showFailure() {
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showRetryView(statusHelper, failureView);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(statusHelper, failureView);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        LoadingViewHelper.stopLoading(statusHelper);
    }

    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(statusHelper, failureView);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setText("暂无更多分类");
        LoadingViewHelper.stopLoading(statusHelper);
    }

    private void requestTags() {
        // Starts the APM trace that reportResult adds to and ends, on both the success and the
        // failure path.
        ApmManager.getInstance().start("42055");
        // 先取缓存的数据，没有再请求网络
        subscription = Observable.concat(createCachedObservable(cachedModel), AudioBookApi.fetchProgramTagsResponse())
                .first().map(new Func1<c.s<ProgramTagsModel>, ProgramTagsModel>() {
                    @Override
                    public ProgramTagsModel call(c.s<ProgramTagsModel> response) {
                        ProgramTagsModel data = response.d();
                        // Only freshly fetched data is pruned; cached data is passed through as it
                        // is.
                        if (data != null && !data.isCache()) {
                            TagFilterHelper.pruneTags(data);
                        }
                        AudiobookListBuilder.sortTagsAndSons(data);
                        // A null body is replaced by a status-0 model, so network stats can still
                        // be attached and onNext always gets a non-null object.
                        if (data == null) {
                            data = new ProgramTagsModel();
                            data.setStatus(0);
                        }

                        data.netApmData = NetworkUtils.buildResponseStat(response);
                        waitForFragmentFirstStart();
                        return data;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProgramTagsModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Builds a status-0 model with the error's stats, so the failure path
                        // reports through the same reportResult as a bad response does.
                        ProgramTagsModel model = new ProgramTagsModel();
                        model.setStatus(0);
                        model.netApmData = NetworkUtils.buildErrorStat(e);
                        showError(model);
                    }

                    @Override
                    public void onNext(ProgramTagsModel model) {
                        if (model == null || !model.isSuccess()) {
                            showError(model);
                            return;
                        }
                        // A successful model with no tags shows the empty state rather than the
                        // failure state.
                        if (CollectionUtils.isNotEmpty(model.getTags())) {
                            showTags(model);
                        } else {
                            showEmpty();
                        }
                    }
                });

    }

    public Observable<c.s<ProgramTagsModel>> createCachedObservable(final ProgramTagsModel cacheMode) {
        return Observable.create(new Observable.OnSubscribe<c.s<ProgramTagsModel>>() {
            @Override
            public void call(Subscriber<? super c.s<ProgramTagsModel>> subscriber) {
                // Emits the cached model, marked as cache, only when it is non-null and
                // successful. Otherwise it just completes, which lets concat move on to the
                // network request.
                ProgramTagsModel model = cacheMode;
                if (isSuccessModel(model)) {
                    model.setCache(true);
                    subscriber.onNext(c.s.a(model));
                }
                subscriber.onCompleted();
            }
        });
    }

    private void showTags(ProgramTagsModel model) {
        // Sets the adapter's data before showContent makes the list visible.
        adapter.setData(buildItems(model));
        adapter.notifyDataSetChanged();
        showContent();
        reportResult(model);
    }

    /**
     * 模型转换成UI子项list
     *
     * @param model 应用数据模型
     * @return 转换得到列表
     */
    private List<TypedItem> buildItems(ProgramTagsModel model) {
        if (model == null) {
            return null;
        }
        List<TypedItem> items = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(model.getTags())) {
            // Builds the list in this order: the hot header, one tag list item, then one header
            // for each tag that has child tags.
            GridTagsItem item = new GridTagsItem("热门分类", 1);
            itemTopPadding = 18;
            itemBottomPadding = 6;
            item.setGridSize(itemTopPadding, itemBottomPadding);
            items.add(item);
            items.add(new TagsListItem("", model.getData()));
            GridTagsItem gridTags = new GridTagsItem("所有分类", 2);
            itemTopPadding = 23;
            itemBottomPadding = 0;
            gridTags.setGridSize(itemTopPadding, itemBottomPadding);
            boolean isAllLeaf = true;
            // For example, with tags A (which has children), B (none) and C (which has children),
            // the list becomes hot header, tag list, A, C. The all-categories header is then
            // inserted at index 2, giving hot header, tag list, all header, A, C.
            for (ProgramTagsModel.TagsBean item2 : model.getTags()) {
                if (CollectionUtils.isNotEmpty(item2.getSon())) {
                    items.add(new TagsHeaderItem(item2.getTag_name(), item2.getSon(), item2));
                    isAllLeaf = false;
                }
            }
            // The all-categories header is added only when at least one tag has child tags, so it
            // never sits above an empty section.
            if (!isAllLeaf) {
                items.add(2, gridTags);
            }
        }
        return items;
    }

    private void showError(ProgramTagsModel model) {
        // Clears the adapter so that no stale tags remain behind the failure view.
        adapter.clearData();
        adapter.notifyDataSetChanged();
        showFailure();
        reportResult(model);
    }

    private void reportResult(ProgramTagsModel model) {
        // state is 1 for a successful model and 0 otherwise. On failure, the model's network stats
        // are also reported when a model exists.
        if (model != null && model.isSuccess()) {
            ApmManager.getInstance().addParam("42055",
                    "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().addParam("42055",
                    "state", String.valueOf(0));

            if (model != null) {
                ApmReporter.reportPlayStats("42055", model.netApmData);
            }
        }
        if (model != null) {
            // state_2 tells the data source apart: 2 when the model came from the cached model, 3
            // when it came from the network.
            ApmManager.getInstance().addParam("42055",
                    "state_2", String.valueOf(model.isCache() ? 2 : 3));
        }
        // Ends the trace on every path, including when the model is null.
        ApmManager.getInstance().end("42055");
    }

    private boolean isSuccessModel(ProgramTagsModel model) {
        return model != null && model.isSuccess();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before the views go, so a late result cannot update the destroyed views.
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
        super.onDestroyView();
    }

}
