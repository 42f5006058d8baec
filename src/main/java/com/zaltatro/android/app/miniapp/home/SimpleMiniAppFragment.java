/*
 * Shows a list of mini apps with loading, empty and failure states, reports page views and item
 * exposures, and opens an item when tapped. onViewCreated creates the presenter and then builds
 * the views, shows the loading state, and asks the presenter for recommend data and, for logged-in
 * users only, the seed. Results come back through onDataLoaded, onLoadFinished, updateSelectedIds
 * and setupCreateTitle. Exposure reports are deduplicated by item id in reportedIds for the life
 * of the fragment. ToggleItem events received through EventBus between onCreate and onDestroy add
 * or remove ids in the adapter's selected set.
 */
package com.zaltatro.android.app.miniapp.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.home.entity.SimpleItemEntity;
import com.zaltatro.android.app.miniapp.home.model.ToggleItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 小程序列表（精简版）
 */
@FragmentId(id = 400915373)
public class SimpleMiniAppFragment extends DelegateFragment implements View.OnClickListener {

    private SimpleMiniAppPresenter presenter;
    private KGLoadFailureCommonView1 failureView;
    /**
     * Assigned in setupEmptyView and used without null checks by showLoading, hideLoading,
     * showEmpty and showContent.
     */
    private View loadingView, emptyView, rootView;
    private KGRecyclerView recyclerView;
    private SimpleMiniAppAdapter adapter;
    private LoadInfo loadingHelper;
    private View headerView, createEntry;
    /**
     * Holds ids already sent as exposures; each check is a linear search of this list, and the
     * list is cleared in onDestroy.
     */
    private List<String> reportedIds = new ArrayList<>();
    private String fromSource = "";
    /**
     * Becomes true after the first layout pass in which reportVisibleItems reports; after that,
     * layout passes no longer trigger exposure reports.
     */
    private boolean needCurPlaying = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister in onDestroy; while registered, onEventMainThread receives
        // ToggleItem events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        this.refreshBackground();
    }

    /**
     * Only light and default skins get the fixed background, and the title bar is recolored only
     * for the default skin; other skins keep whatever the layout and skin set. The null check
     * makes the call a no-op before setupViews has assigned rootView.
     */
    public void refreshBackground() {
        if (rootView != null) {
            if (SkinUtils.isLightSkin() || SkinUtils.isDefaultSkin()) {
                rootView.setBackgroundColor(Color.parseColor("#FAFAFA"));
                if (SkinUtils.isDefaultSkin()) {
                    getTitleDelegate().setTitleBarBackgroundColor(Color.parseColor("#FAFAFA"));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        reportedIds.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bwx, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter must exist before setupViews, which requests data from it and gives the
        // adapter a CollectSource that reads presenter.getRecentIds() at call time.
        presenter = new SimpleMiniAppPresenter(this);

        setupViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reading arguments in onAttach means fromSource is set before setupViews reports the page
        // view. With no arguments or no "from" key it stays empty.
        readArguments();
    }

    private void readArguments() {
        if (getArguments() != null) {
            fromSource = getArguments().getString("from", "");
        }
    }

    private void setupViews() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("小程序");
        getTitleDelegate().setRightIconVisible(false);

        rootView = findViewById(R.id.ks8);
        adapter = new SimpleMiniAppAdapter(getContext(), new SimpleMiniAppAdapter.CollectSource() {
            @Override
            public HashSet<String> getCollectIds() {
                return presenter.getRecentIds();
            }
        });
        recyclerView = (KGRecyclerView) findViewById(R.id.ks9);
        recyclerView.setLayoutManager(new KGLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);
        // Idle-scroll exposure reporting is registered only on SDK 23 and above. On older
        // versions, exposures come only from the layout listener below, until it first succeeds.
        if (Build.VERSION.SDK_INT >= 23) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            reportVisibleItems();
                            break;
                    }
                }
            });
        }
        // Each layout pass calls reportVisibleItems until it returns true, for example once items
        // are laid out after data arrives; later passes skip it.
        new ViewTreeObserverRegister().observe(recyclerView,
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!needCurPlaying) {
                            needCurPlaying = reportVisibleItems();
                        }
                    }
                });
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
                // Collector failures are swallowed so that the click is still handled.
                try {
                    DataCollector.getInstance().onItemClick(parent, view, position, id);
                } catch (Throwable t) {
                }

                if (DebugLog.isDebug) {
                    DebugLog.debug("SimpleMiniAppFragment", "onItemClick position = " + position);
                }
                ArrayList<SimpleItemEntity> list = adapter.getItems();
                // The click position is range-checked and used as a list index, while the
                // refreshed adapter row is position + 1, the same one-row offset
                // reportVisibleItems assumes. is_new is cleared and the row redrawn before the app
                // is opened.
                if (0 <= position && position < list.size()) {
                    SimpleItemEntity item = list.get(position);
                    if (item.is_new == 1) {
                        item.is_new = 0;
                        adapter.notifyItemChanged(position + 1);
                    }
                    MiniAppLauncher.openLocalApp(SimpleMiniAppFragment.this,
                            false, item.id, "", 0, "0");
                }
            }
        });

        this.refreshBackground();

        // setupEmptyView must run before showLoading, which uses the loadingView, loadingHelper
        // and emptyView it assigns. The seed request is made only for logged-in users, while
        // recommend data is always requested.
        setupEmptyView();
        showLoading();
        if (UserPrefs.isLogin()) {
            presenter.requestSeed();
        }
        presenter.requestRecommendData();

        //收集器
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PAGE_VIEW)
                .setFo(fromSource));
    }

    /**
     * 上报可见元素
     *
     * @return 是否已上报可见元素
     */
    private boolean reportVisibleItems() {
        boolean hasVisibleItem = false;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof KGLinearLayoutManager) {
            KGLinearLayoutManager linearLayoutManager = (KGLinearLayoutManager) layoutManager;
            int endIndex = linearLayoutManager.findLastVisibleItemPosition();
            int startIndex = linearLayoutManager.findFirstVisibleItemPosition();
            ArrayList<SimpleItemEntity> list = adapter.getItems();
            // Adapter position p maps to list index p - 1, starting at index 0 when position 0 is
            // the first visible one; nothing is reported when the list is empty or nothing is laid
            // out and the result is -1.
            if (startIndex >= 0 && !list.isEmpty()) {
                try {
                    // Worked example with 5 items: first and last visible positions 2 and 6 clamp
                    // the end to 5, and the loop reports list indices 1 to 4. Positions 0 and 3
                    // give indices 0 to 2, since position 0 maps to no item.
                    if (endIndex >= list.size()) {
                        endIndex = list.size();
                    }
                    for (int i = Math.max(startIndex - 1, 0); i < endIndex; i++) {
                        hasVisibleItem = true;
                        SimpleItemEntity entity = list.get(i);
                        String reportId = entity.id;
                        //当前可见的内容进行上报
                        if (!reportedIds.contains(reportId)) {
                            reportedIds.add(reportId);
                            StatisticsReporter.report(
                                    new EasyTraceTask(EasyTraceKeys.ITEM_EXPOSURE).setIvar1(reportId));
                        }
                    }
                    // Set even when the loop ran zero times, so any non-negative first position
                    // counts as reported; an exception stops the loop and is only printed.
                    hasVisibleItem = true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        return hasVisibleItem;
    }

    /**
     * Binds the loading, failure and empty views and builds loadingHelper around failureView. The
     * failure view is also the retry target handled in handleClick.
     */
    private void setupEmptyView() {
        loadingView = findViewById(R.id.c6p);
        failureView = (KGLoadFailureCommonView1) findViewById(R.id.d5n);
        failureView.setOnClickListener(this);
        loadingHelper = LoadReporter.newBuilder().setFailureView(failureView).build();
        emptyView = findViewById(com.zaltatro.common.R.id.common_empty);
        TextView label = (TextView) emptyView.findViewById(R.id.dhz);
        label.setText("暂无相关内容");
        label.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingHelper.notifyContentShown();
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each state sets loadingView and emptyView together. Only this method calls showLoadFailed on
     * loadingHelper, so onLoadFinished leaves the failure view shown; only showContent calls
     * succeed.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.INVISIBLE);
        loadingHelper.showLoadFailed();
        emptyView.setVisibility(View.INVISIBLE);
    }

    public void showEmpty() {
        loadingView.setVisibility(View.INVISIBLE);
        loadingHelper.notifyContentShown();
        emptyView.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        loadingView.setVisibility(View.INVISIBLE);
        loadingHelper.notifyContentShown();
        loadingHelper.succeed();
        emptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onClick(v);
        } catch (Throwable t) {
        }

        handleClick(v);
    }

    /**
     * Retry through failureView checks the network first and then online mode, showing a toast or
     * the offline dialog and keeping the current state when either check fails. Otherwise it shows
     * loading and requests only recommend data, not the seed. The header entry opens a configured
     * page and falls back to a built-in one when the config value is empty.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.z3:
                finish();
                break;
            case R.id.d5n:
                if (DebugLog.isDebug) {
                    DebugLog.debug("SimpleMiniAppFragment", "点击重试");
                }
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getActivity(), "未找到可用的网络连接");
                    return;
                }
                if (!UserPrefs.isOnline()) {
                    DisplayUtils.showOfflineModeDialog(getActivity());
                    return;
                }
                showLoading();
                presenter.requestRecommendData();
                break;
            case R.id.icy:
                String url = ConfigManager.getInstance().getConfig(AppConstants.MY_PAGE_URL_KEY);
                if (TextUtils.isEmpty(url)) {
                    url = "https://h5.musicapp.example/apps/vo-activity/9041fce0-7e18-11ea-bd83-e73dc97ba287/index.html#/my";
                }
                NavigationUtils.startWebFragment(this, url, "");
                break;
        }
    }

    /**
     * A null or empty result shows the empty state. Otherwise the items are set before
     * requestCollectData is called, and then the content state is shown.
     */
    public void onDataLoaded(final ArrayList<SimpleItemEntity> result) {
        if (result != null && result.size() > 0) {
            adapter.setItems(result);

            presenter.requestCollectData();

            showContent();
        } else {
            showEmpty();
        }
    }

    /**
     * Shows the failure state through hideLoading.
     */
    public void onLoadFinished() {
        hideLoading();
    }

    /**
     * Adds the bold right-side text action, which opens the configured publisher page or a
     * built-in fallback, and adds the header entry built by ensureCreateHeader.
     */
    public void setupCreateTitle() {
        getTitleDelegate().setRightTextVisible(true);
        getTitleDelegate().setRightText("创建");
        getTitleDelegate().getRightTextView().setTypeface(Typeface.DEFAULT_BOLD,Typeface.BOLD);
        getTitleDelegate().setOnRightTextClickListener(clickListener);
        addCreateHeader();
    }

    private TitleDelegate.OnRightTextClickListener clickListener = new TitleDelegate.OnRightTextClickListener() {
        @Override
        public void onRightTextClick(View view) {
            String url = ConfigManager.getInstance().getConfig(AppConstants.PUBLISHER_URL_KEY);
            if (TextUtils.isEmpty(url)) {
                url = "https://h5.musicapp.example/apps/vo-activity/9041fce0-7e18-11ea-bd83-e73dc97ba287/index.html#/publisher";
            }
            NavigationUtils.startWebFragment(SimpleMiniAppFragment.this, url, "");
        }
    };

    /**
     * A null or empty set is ignored, so it never clears a selection already on the adapter.
     */
    public void updateSelectedIds(final HashSet<String> collectIds) {
        if (collectIds != null && collectIds.size() > 0) {
            adapter.setSelectedIds(collectIds);
        }
    }

    private void addCreateHeader() {
        ensureCreateHeader();
        recyclerView.addHeaderView(headerView);
    }

    /**
     * Inflates the header only once and reuses it afterwards. The entry's background is recolored
     * only when it is a GradientDrawable: white for light and default skins, and the skin's
     * BOLD_LINE color otherwise.
     */
    private void ensureCreateHeader() {
        if (headerView == null) {
            headerView = getLayoutInflater(null).inflate(R.layout.bww, (ViewGroup) getView(), false);
            createEntry = headerView.findViewById(R.id.icy);
            createEntry.setOnClickListener(this);
            ((TextView) createEntry.findViewById(R.id.icz)).setText("我创建的小程序");
            createEntry.findViewById(R.id.id2).setVisibility(View.GONE);
            if (createEntry.getBackground() != null && createEntry.getBackground() instanceof GradientDrawable) {
                GradientDrawable backgroundShape = (GradientDrawable) createEntry.getBackground();
                if (SkinUtils.isLightSkin() || SkinUtils.isDefaultSkin()) {
                    backgroundShape.setColor(Color.parseColor("#FFFFFF"));
                } else {
                    backgroundShape.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
                }
            }

        }
    }

    /**
     * Every step runs on the main thread. The lookup finds the first item whose id equals the
     * event's label, adds or removes that id in the adapter's selected set in place, and returns
     * its list index or -1. Only a found index refreshes adapter row index + 1. Any exception in
     * the lookup goes to the empty error action, so nothing is refreshed.
     */
    public void onEventMainThread(final ToggleItem result) {
        if (DebugLog.isDebug) {
            DebugLog.debug("SimpleMiniAppFragment", "AlbumListPauseEvent");
        }
        Observable.just(result).subscribeOn(AndroidSchedulers.mainThread()).map(new Func1<ToggleItem, Integer>() {
            @Override
            public Integer call(ToggleItem item) {
                ArrayList<SimpleItemEntity> list = adapter.getItems();
                for (int i = 0; i < list.size(); i++) {
                    SimpleItemEntity entity = list.get(i);
                    if (entity.id.equals(item.label)) {
                        HashSet<String> set = adapter.getSelectedIds();
                        if (item.selected) {
                            set.add(entity.id);
                        } else {
                            set.remove(entity.id);
                        }
                        return i;
                    }
                }
                return -1;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer index) {
                if (index >= 0) {
                    adapter.notifyItemChanged(index + 1);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
