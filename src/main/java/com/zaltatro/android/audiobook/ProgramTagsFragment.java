/*
 * Screen that loads the program tag model and shows it in a ListView, switching between loading
 * and failure states on the way. onViewCreated builds the title bar, list, footer and adapter;
 * onActivityCreated then prepares a load report and calls loadTags. loadTags offers a valid
 * handed-in model ahead of the network request and keeps the first result. Processing runs on an
 * io thread, and results arrive on the main thread, where each load ends in onLoadSucceeded or
 * onLoadFailed. Both of those close the APM record.
 */
package com.zaltatro.android.audiobook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.aiRead.BaseLongAudioBarFragment;
import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.ApmReporter;
import com.zaltatro.android.audiobook.helper.AudiobookListBuilder;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.programtag.ProgramTagsAdapter;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.utils.CollectionUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@FragmentId(id = 263015936)
public class ProgramTagsFragment extends BaseLongAudioBarFragment {

    /**
     * Static handoff: onCreate copies this into model and then clears it, so each value seeds only
     * one fragment instance.
     */
    private static ProgramTagsModel pendingModel;

    /**
     * May be null. When it is valid, loadTags offers it as the cached first result.
     */
    private ProgramTagsModel model;

    private ProgramTagsAdapter adapter;
    private ListView listView;
    private View headerView;
    private LoadInfo loadRequest = null;
    private KGLoadFailureCommonViewBase failureView;
    private View loadingView;
    /**
     * Kept so that onDestroyView can cancel a load that is still in flight.
     */
    private Subscription subscription = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.model = pendingModel;
        pendingModel = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b4r, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("电台分类");
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title scrolls back to the top; the guard avoids selecting a row in
                // an empty list.
                if (listView != null && listView.getCount() > 0) {
                    listView.setSelection(0);
                }
            }
        });

        getTitleDelegate().setOnSearchClickListener(new TitleDelegate.OnSearchClickListener() {
            @Override
            public void onSearchClick(View v) {
                CategoryNavigator.openProgramSearch(ProgramTagsFragment.this);
            }
        });

        headerView = view.findViewById(R.id.dao);
        headerView.setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));

        View headerShader = view.findViewById(R.id.b1d);
        headerShader.setVisibility(View.VISIBLE);

        listView = view.findViewById(R.id.r3);
        enablePlayListenPartBarDelegate(listView);
        setOnScrollListener(null, listView);

        loadingView = view.findViewById(R.id.c6p);
        failureView = view.findViewById(R.id.d5n);
        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failure in click collection is swallowed so the retry logic below still runs.
                try {
                    DataCollector.getInstance().onViewClick(view);
                } catch (Throwable ignored) {
                }
                handleClick(view);
            }

            void handleClick(View view) {
                // The checks run in order: no network shows a toast, offline mode shows the
                // offline dialog, and only otherwise does retry start a new load.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), R.string.c2a);
                } else if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getContext());
                } else {
                    retry();
                }
            }
        });

        // An empty footer of this height leaves blank space below the last row.
        int bottomLen = getContext().getResources().getDimensionPixelSize(R.dimen.at2);
        View footerView = new View(getContext());
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bottomLen));
        listView.addFooterView(footerView);
        ensurePlayListenPartBarFooter(listView);

        // The footers are added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        adapter = new ProgramTagsAdapter(this);
        listView.setAdapter(adapter);

        PlayBarHelper.attach(this, listView);
    }

    protected void buildRequest() {
        loadRequest = LoadReporter.newBuilder().setFailureView(failureView).build();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // buildRequest must come first, because showLoading hands loadRequest to
        // LoadingViewHelper.
        buildRequest();
        showLoading();
        loadTags();
    }

    public void retry() {
        // Without network, retry goes straight to the failure state and keeps the old loadRequest.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            showFailure();
            return;
        }
        buildRequest();
        showLoading();
        loadTags();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(loadRequest, failureView);
        listView.setVisibility(View.GONE);
    }

    public void showFailure() {
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showFailureView(loadRequest, failureView);
        listView.setVisibility(View.GONE);
    }

    public void showList() {
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loadRequest, failureView);
        listView.setVisibility(View.VISIBLE);
        LoadingViewHelper.stopLoading(loadRequest);
    }

    private void loadTags() {
        // Starts the APM record keyed 42055, which reportResult ends. concat subscribes to the
        // network source only after the cache source completes, and first() keeps the first item.
        // So a valid model skips the network request, while with a null model the network response
        // is used. If neither source emits, first() signals an error.
        ApmManager.getInstance().start("42055");

        // combines the passed-in cached model with the network request
        subscription = Observable.concat(
                createCacheObservable(model),
                AudioBookApi.getProgramTags())
                .first()
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return processResponse((c.s<ProgramTagsModel>) o);
                    }

                    // Runs on the io thread, because subscribeOn covers the whole chain and
                    // observeOn comes after map. Cached models skip pruning, and a null model is
                    // replaced by an empty one with status 0. Network stats are attached in every
                    // case, and waitForFragmentFirstStart runs before the model is passed on.
                    public ProgramTagsModel processResponse(c.s<ProgramTagsModel> response) {
                        ProgramTagsModel model = response.d();
                        if (model != null && !model.isCache()) {
                            TagFilterHelper.pruneTags(model);
                        }
                        AudiobookListBuilder.sortTagsAndSons(model);
                        if (model == null) {
                            model = new ProgramTagsModel();
                            model.setStatus(0);
                        }
                        model.netApmData = NetworkUtils.buildResponseStat(response);
                        waitForFragmentFirstStart();
                        return model;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleModel((ProgramTagsModel) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error, including an empty chain, becomes a status-0 model carrying
                        // error stats, so onLoadFailed and reporting run as they would for a bad
                        // response.
                        ProgramTagsModel model = new ProgramTagsModel();
                        model.setStatus(0);
                        model.netApmData = NetworkUtils.buildErrorStat(e);
                        onLoadFailed(model);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    private void handleModel(ProgramTagsModel bean) {
                        // Success needs a non-null model that isSuccess and has at least one tag;
                        // anything else goes to onLoadFailed.
                        boolean isValid = bean != null && bean.isSuccess()
                                && CollectionUtils.isNotEmpty(bean.getTags());
                        if (isValid) {
                            onLoadSucceeded(bean);
                        } else {
                            onLoadFailed(bean);
                        }
                    }
                });
    }

    /**
     * Emits source only when it is non-null and isSuccess, and completes in every case so that
     * concat can move on to the network source.
     */
    public Observable<c.s<ProgramTagsModel>> createCacheObservable(ProgramTagsModel source) {
        return Observable.create(
                new Observable.OnSubscribe<c.s<ProgramTagsModel>>() {
                    @Override
                    public void call(Subscriber<? super c.s<ProgramTagsModel>> subscriber) {
                        ProgramTagsModel cached = source;
                        if (isValidModel(cached)) {
                            // This flags the caller's own model object. reportResult later reads
                            // the flag to tell cached results from network ones.
                            cached.setCache(true);
                            subscriber.onNext(c.s.a(cached));
                        }
                        subscriber.onCompleted();
                    }
                }
        );
    }

    private void onLoadSucceeded(ProgramTagsModel data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        showList();
        reportResult(data);
    }

    private void onLoadFailed(ProgramTagsModel data) {
        // Clears the old rows so a failed retry does not leave stale tags behind the failure view.
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        showFailure();
        reportResult(data);
    }

    private void reportResult(ProgramTagsModel model) {
        // Example: a valid cached model records state 1 and state_2 2, while a failed network
        // response records state 0, sends its network stats, and records state_2 3. end runs on
        // every path.
        if (model != null && model.isSuccess()) {
            ApmManager.getInstance().addParam("42055", "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().addParam("42055", "state", String.valueOf(0));
            if (model != null) {
                ApmReporter.reportPlayStats("42055", model.netApmData);
            }
        }
        if (model != null) {
            ApmManager.getInstance().addParam("42055", "state_2", String.valueOf(model.isCache() ? 2 : 3));
        }
        ApmManager.getInstance().end("42055");
    }

    private boolean isValidModel(ProgramTagsModel model) {
        return model != null && model.isSuccess();
    }

    @Override
    public void onDestroyView() {
        // Cancelled before super, so a late result cannot reach the adapter or views after they
        // are gone.
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
        super.onDestroyView();
    }
}
