/*
 * A tab screen that lists short vertical video items in several sections through a
 * NavigationMineListAdapter, acting as the CcTabContract view for a CcTabPresenter created with
 * this instance. The lifecycle must run in order: onViewCreated enables the recycler view
 * delegate, onActivityCreated builds and wires the adapter, makes the first data request and
 * registers the login receiver and EventBus, and onDestroyView undoes those registrations. The
 * presenter reports results through the view callbacks, which feed LoadResults into the adapter
 * and rebuild it. Taps on items, hints and menus end up in presenter calls or in playShortVideo,
 * which runs a fee check on the io scheduler and opens the play activity on the main thread.
 * Shared flags such as viewCreated, tabType and nestedScrolling decide when refreshes and exposure
 * reports are allowed.
 */
package com.zaltatro.android.app.navigation.cctab;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.android.app.minelist.ItemHolder;
import com.zaltatro.android.app.minelist.ListState;
import com.zaltatro.android.app.navigation.cctab.stats.CcTabStats;
import com.zaltatro.android.app.navigation.cctab.view.ClickableItemHolder;
import com.zaltatro.android.app.navigation.cctab.view.EmptyHintHolder;
import com.zaltatro.android.app.navigation.cctab.view.LoadMoreHolder;
import com.zaltatro.android.app.navigation.cctab.view.MineListHolder;
import com.zaltatro.android.app.navigation.cctab.view.RetryViewHolder;
import com.zaltatro.android.app.navigation.cctab.view.SvItemHolder;
import com.zaltatro.android.app.navigation.minetab.MineTabBaseFragment;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.SvModeUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.util.ShortVideoUtil;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.model.KtvEvent;
import com.zaltatro.shortvideo.rx.SimpleErrorAction;
import com.zaltatro.shortvideo.util.SvDialogUtil;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * initRecyclerView has to run before initAdapter, because initAdapter returns without building
 * anything when the recycler view delegate, its recycler view or the layout manager is still null.
 */
@FragmentId(value = 493872679)
public class MineCCTabFragment extends MineTabBaseFragment implements CcTabContract.CcTabView {
    /**
     * Created on first use in isNetworkAvailable and reused after that. onDestroyView asks it to
     * dismiss its dialog.
     */
    private NetworkChecker loginChecker;
    /**
     * Set in onCreateView and cleared by dismissDialog, but only once layoutReady is true.
     * refreshIfNeeded reloads only while this is false, so the first load comes from
     * onActivityCreated and not from refreshIfNeeded.
     */
    private boolean viewCreated;
    /**
     * Becomes true the first time setUserVisibleHint receives true and is never reset. initAdapter
     * reads it to give a newly built adapter the right selectable state when the hint arrived
     * before the adapter existed.
     */
    private boolean userVisible;
    /**
     * Set only at the very end of initAdapter. Until then dismissDialog does nothing.
     */
    private boolean layoutReady;
    /**
     * Last tab index received by onTabSelected or onTabChanged. checkExposure compares it with
     * getTabIndex(), and refreshIfNeeded requires it to equal 4, the value getTabType returns.
     */
    private int tabType;
    private NavigationMineListAdapter recommendAdapter;
    private LoginStateReceiver loginReceiver;
    /**
     * Built lazily by showLoading and kept for reuse. onDestroyView dismisses it but keeps the
     * reference.
     */
    private Dialog loadingDialog;
    /**
     * The fee-check and play request currently in flight. playShortVideo unsubscribes the previous
     * one before starting another, and onDestroyView unsubscribes it so no result reaches a
     * destroyed view.
     */
    private Subscription playSubscription;

    /**
     * Handles load-more taps on the three list sections. Types 1, 2 and 3 map to selectAll,
     * updateItems and refreshSelection with true as the first argument; the retry listener in
     * initAdapter calls the same methods with false. The section loading flag and the holder
     * spinner are turned on before the call and off in the callback, whatever the loaded flag
     * says.
     */
    private ItemBinder tabClickListener = new ItemBinder() {
        @Override
        public void bindView(final LoadMoreHolder holder, int type) {
            // Both stats are sent before the connectivity check, so taps made while offline are
            // still counted.
            CcTabStats.reportTabClick(type, 5);
            CcTabStats.reportItemStatus(null, type, 3);

            // When offline, the method shows a toast and returns before touching any loading
            // state, so no spinner is left running.
            if (!NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                ToastUtils.show(KGCommonApplication.getContext(), "未连接到可用的网络连接");
                return;
            }

            // Any type other than 1, 2 or 3 sends no request, and the stats above were already
            // sent.
            switch (type) {
                case 1:
                    recommendAdapter.setMyLoadingVisible(true);
                    holder.setLoading(true);
                    presenter.selectAll(true, new CcTabPresenter.LoadCallback() {
                        @Override
                        public void onLoaded(boolean loaded) {
                            recommendAdapter.setMyLoadingVisible(false);
                            holder.setLoading(false);
                        }
                    });
                    break;
                case 2:
                    recommendAdapter.setLikedLoadingVisible(true);
                    holder.setLoading(true);
                    presenter.updateItems(true, new CcTabPresenter.LoadCallback() {
                        @Override
                        public void onLoaded(boolean loaded) {
                            recommendAdapter.setLikedLoadingVisible(false);
                            holder.setLoading(false);
                        }
                    });
                    break;
                case 3:
                    recommendAdapter.setFollowLoadingVisible(true);
                    holder.setLoading(true);
                    presenter.refreshSelection(true, new CcTabPresenter.LoadCallback() {
                        @Override
                        public void onLoaded(boolean loaded) {
                            recommendAdapter.setFollowLoadingVisible(false);
                            holder.setLoading(false);
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Set to true by onScrollChanged and cleared 50 ms after exposeIfVisible. While it is true,
     * the idle-state scroll listener skips the end-of-list report and the exposure check.
     */
    private boolean nestedScrolling = false;
    /**
     * Written inside the map step on the io scheduler and read by the subscriber on the main
     * thread to build the play bundle. It holds the id of the last item the map step processed.
     */
    private String currentLvId = "";
    /**
     * Built with this fragment as the view during field initialisation, so it exists before any
     * lifecycle callback. No other assignment in this class replaces it.
     */
    private CcTabContract.Presenter presenter = new CcTabPresenter(this);

    /**
     * Setting up ShortVideoSettings with the application context here means it happens before
     * onCreate and before any view exists.
     */
    public MineCCTabFragment() {
        ShortVideoSettings.init(KGCommonApplication.getContext(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts out true, so refreshIfNeeded does nothing until dismissDialog clears it.
        viewCreated = true;
        // Passing false for attachToRoot returns the inflated layout unattached, and the fragment
        // framework adds it to the container.
        return inflater.inflate(R.layout.aqa, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables the recycler view delegate, adds the scroll listener and calls initDelegates.
        // initAdapter later reads the delegate that this sets up.
        initRecyclerView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built before requestData, so presenter results delivered to the view
        // callbacks are not discarded by their early returns on a null adapter.
        initAdapter();

        ShortVideoManager.getInstance().init(KGCommonApplication.getContext());
        // Passing false checks the network first and marks the adapter as errored through
        // notifyEmpty when offline.
        requestData(false);
        // SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing for the keyboard, and
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard hidden when the window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Both registrations are paired with unregistration in onDestroyView, so they are made
        // once per created view.
        registerLoginReceiver();
        EventBus.getDefault().register(this);
    }

    /**
     * Login and logout both trigger the same reload. requestData reads isLogin() when it is
     * called, so the presenter receives the new login state either way.
     */
    private class LoginStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                requestData(false);
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                requestData(false);
            }
        }

    }

    /**
     * The receiver is kept in a field so unregisterLoginReceiver can hand the same instance back
     * to BroadcastHelper.
     */
    private void registerLoginReceiver() {
        loginReceiver = new LoginStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        BroadcastHelper.registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * The null check and the reset to null make a second call do nothing, so the receiver is never
     * unregistered twice.
     */
    private void unregisterLoginReceiver() {
        if (loginReceiver != null) {
            BroadcastHelper.unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread. An enabled event makes the
     * presenter refresh; a disabled event removes the footer section. Both targets are
     * null-checked because initAdapter can return without building the adapter.
     */
    public void onEventMainThread(KtvEvent event) {
        if (event.isEnabled()) {
            if (presenter != null) {
                presenter.refresh();
            }
        } else {
            if (recommendAdapter != null) {
                recommendAdapter.removeFooter();
            }
        }

    }

    /**
     * With showLoading true the presenter is asked to load without checking the network, which is
     * how refreshIfNeeded uses it. With false the network is checked first, and offline the
     * adapter is only marked as errored and the presenter is not called.
     */
    private void requestData(boolean showLoading) {
        if (showLoading) {
            presenter.setLoadingState(isLogin(), showLoading);
        } else {
            if (isNetworkAvailable()) {
                presenter.setLoadingState(isLogin(), showLoading);
            } else {
                notifyEmpty();
            }
        }
    }

    /**
     * Only a user id above zero counts as logged in. Zero and negative ids count as logged out.
     */
    private boolean isLogin() {
        return GlobalUser.getKugouUserId() > 0L;
    }

    private void initAdapter() {
        // If any of these is missing, nothing is wired, layoutReady stays false and
        // onFragmentFirstStart is not called from here.
        if (getRecyclerViewDelegate() == null || getRecyclerView() == null || getLayoutManager2() == null) {
            return;
        }

        // The adapter gets the delegate's item delegate as its menu listener, which ties row menus
        // to onMenuItemClick in initRecyclerView.
        recommendAdapter = new NavigationMineListAdapter(this);
        recommendAdapter.setMenuListener(getRecyclerViewDelegate().getItemDelegate());
        recommendAdapter.setSelectable(userVisible);

        getRecyclerView().setLayoutManager(getLayoutManager2());
        getRecyclerViewDelegate().setAdapter(recommendAdapter);

        recommendAdapter.setRecyclerView(getRecyclerView());
        recommendAdapter.setClickListener(new ItemClickListener());
        recommendAdapter.setItemActionListener(tabClickListener);
        // Hint taps: index 1 asks the presenter to show short video with 28, and indexes 2 and 3
        // start playback of the presenter's items. The tab click stat is sent first, and each case
        // then drops taps that come within 1000 ms of the previous one.
        recommendAdapter.setMoreListener(new EmptyHintHolder.HintClickListener() {
            @Override
            public void onHintClick(int index) {
                CcTabStats.reportTabClick(index, 3);

                switch (index) {
                    case 1:
                        // When a tap is dropped as too fast, the tab click stat above has still
                        // been sent, but the item status stat has not.
                        if (ClickThrottle.isRapidTap(1000)) {
                            return;
                        }
                        CcTabStats.reportItemStatus(null, 1, 6);
                        if (presenter != null) {
                            presenter.showShortVideo(28);
                        }
                        break;
                    case 2:
                        if (ClickThrottle.isRapidTap(1000)) {
                            return;
                        }
                        CcTabStats.reportItemStatus(null, 2, 9);
                        // A null item with first set to true makes playShortVideo take its items
                        // from presenter.getItems() rather than a single item.
                        playShortVideo(null, true);
                        break;
                    case 3:
                        if (ClickThrottle.isRapidTap(1000)) {
                            return;
                        }
                        CcTabStats.reportItemStatus(null, 3, 10);
                        playShortVideo(null, true);
                        break;
                }
            }
        });
        // Retry taps on section headers mirror the load-more handler but pass false to the
        // presenter. Type 4 is the footer section: it only registers a load callback and does not
        // call a section load method.
        recommendAdapter.setHeaderListener(new RetryViewHolder.OnRetryListener() {

            @Override
            public void onRetry(final RetryViewHolder holder, int type) {
                // When offline, the method shows a toast and returns before changing any loading
                // state.
                if (!NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                    ToastUtils.show(KGCommonApplication.getContext(), "未连接到可用的网络连接");
                    return;
                }

                switch (type) {
                    case 1:
                        recommendAdapter.setMyLoadingVisible(true);
                        holder.showLoading(true);
                        presenter.selectAll(false, new CcTabPresenter.LoadCallback() {
                            @Override
                            public void onLoaded(boolean loaded) {
                                recommendAdapter.setMyLoadingVisible(false);
                                holder.showLoading(false);
                            }
                        });
                        break;
                    case 2:
                        recommendAdapter.setLikedLoadingVisible(true);
                        holder.showLoading(true);
                        presenter.updateItems(false, new CcTabPresenter.LoadCallback() {
                            @Override
                            public void onLoaded(boolean loaded) {
                                recommendAdapter.setLikedLoadingVisible(false);
                                holder.showLoading(false);
                            }
                        });
                        break;
                    case 3:
                        recommendAdapter.setFollowLoadingVisible(true);
                        holder.showLoading(true);
                        presenter.refreshSelection(false, new CcTabPresenter.LoadCallback() {
                            @Override
                            public void onLoaded(boolean loaded) {
                                recommendAdapter.setFollowLoadingVisible(false);
                                holder.showLoading(false);
                            }
                        });
                        break;
                    case 4:
                        recommendAdapter.setFooterLoadingVisible(true);
                        holder.showLoading(true);
                        // Only the callback is handed to the presenter here. The footer spinner is
                        // cleared when the presenter calls it.
                        presenter.setLoadCallback(new CcTabPresenter.LoadCallback() {
                            @Override
                            public void onLoaded(boolean loaded) {
                                recommendAdapter.setFooterLoadingVisible(false);
                                holder.showLoading(false);
                            }
                        });
                        break;
                }
            }
        });
        // The adapter position packs a row index together with bit 30, which marks the second item
        // of a paired row. For example, 5 selects the first item of row 5, and 5 | 1 << 30 =
        // 1073741829 selects its second item. A row's data is either a single item or a List of
        // items.
        recommendAdapter.setSelectionListener(new NavigationMineListAdapter.PositionListener() {
            @Override
            public void onPositionSelected(int position) {
                int section = getPosition(position);
                int subPosition = getSubIndex(position);

                ItemHolder item = recommendAdapter.getItem(section);
                // A row that cannot be resolved sends no exposure report.
                if (item == null) {
                    return;
                }
                if (item.data instanceof SvpLvOpus.SvpLvItem) {
                    CcTabStats.reportMenuExpo((SvpLvOpus.SvpLvItem) item.data);
                } else if (item.data instanceof List) {
                    SvpLvOpus.SvpLvItem svItem = null;
                    List lvItems = (List) item.data;
                    // subPosition can only be 0 or exactly 1 << 30, because getSubIndex masks a
                    // single bit. The size checks keep a single-item list from being indexed at 1.
                    if (subPosition == 0 && lvItems.size() > 0) {
                        svItem = (SvpLvOpus.SvpLvItem) lvItems.get(0);
                    } else if (subPosition == 1 << 30 && lvItems.size() > 1) {
                        svItem = (SvpLvOpus.SvpLvItem) lvItems.get(1);
                    }
                    if (svItem != null) {
                        CcTabStats.reportMenuExpo(svItem);
                    }
                }
            }
        });
        // Section clicks go to the presenter by the clicked view id: icl loads items and icm loads
        // more for that ListState. Any other id is ignored.
        recommendAdapter.setItemListener(new MineListHolder.MineItemClickListener() {
            @Override
            public void onItemClick(int sectionId, ListState jumpState) {
                switch (sectionId) {
                    case R.id.icl:
                        if (presenter != null) {
                            presenter.loadItems(jumpState);
                        }
                        break;
                    case R.id.icm:
                        if (presenter != null) {
                            presenter.loadMore(jumpState);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemClick(ListState jumpState) {
                // No scrolling happens here; scrollToTopDelayed only schedules checkExposure for
                // 500 ms later.
                scrollToTopDelayed();
            }
        });

        // The order matters: layoutReady must be true before onFragmentFirstStart runs, because
        // dismissDialog checks that flag.
        layoutReady = true;
        onFragmentFirstStart();
    }

    /**
     * The item listener is passed to enableRecyclerViewDelegate before the null check below. The
     * check only guards the scroll listener and initDelegates.
     */
    private void initRecyclerView() {
        enableRecyclerViewDelegate(new RecyclerViewDelegate.ItemListener() {
            @Override
            public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
                // A child view tagged with an item plays that item directly, which covers either
                // half of a paired row. Otherwise the row's own data is used, and it plays only
                // when that data is a single item; an untagged tap on a List row does nothing.
                Object tag = view.getTag(R.id.c7g);
                if (tag != null && tag instanceof SvpLvOpus.SvpLvItem) {
                    SvpLvOpus.SvpLvItem item = (SvpLvOpus.SvpLvItem) tag;
                    CcTabStats.reportItemClick(item, 1);
                    CcTabStats.reportItemStatus(item, item.lvItemType, 1);
                    playShortVideo(item, false);
                    return;
                }
                ItemHolder holder = recommendAdapter.getItem(position);
                if (holder == null) {
                    return;
                }
                Object data = holder.data;
                if (data instanceof SvpLvOpus.SvpLvItem) {
                    SvpLvOpus.SvpLvItem svItem = (SvpLvOpus.SvpLvItem) data;
                    CcTabStats.reportItemClick(svItem, 1);
                    CcTabStats.reportItemStatus(svItem, svItem.lvItemType, 1);
                    playShortVideo(svItem, false);
                }
            }

            // Decodes the packed position the same way as the selection listener, then acts by
            // menu id. pop_rightmenu_chuan opens the guide dialog, czr removes the item through
            // the presenter, and czz asks for confirmation first. Any other id does nothing.
            @Override
            public void onMenuItemClick(MenuItem menuItem, int position, View view) {
                int section = getPosition(position);
                int subPosition = getSubIndex(position);
                ItemHolder holder = recommendAdapter.getItem(section);
                if (holder == null) {
                    return;
                }
                SvpLvOpus.SvpLvItem svItem = null;
                Object data = holder.data;
                if (data instanceof SvpLvOpus.SvpLvItem) {
                    svItem = (SvpLvOpus.SvpLvItem) data;
                } else if (data instanceof List) {
                    List lvItems = (List) data;
                    if (subPosition == 0 && lvItems.size() > 0) {
                        svItem = (SvpLvOpus.SvpLvItem) lvItems.get(0);
                    } else if (subPosition == 1 << 30 && lvItems.size() > 1) {
                        svItem = (SvpLvOpus.SvpLvItem) lvItems.get(1);
                    }
                }
                if (svItem == null) {
                    return;
                }
                int itemId = menuItem.getItemId();
                // The checks run in order: pop_rightmenu_chuan first, then czr, then czz. The menu
                // stat is sent after the action and carries 2, 1 or 3 respectively.
                if (itemId != com.zaltatro.common.R.id.pop_rightmenu_chuan) {
                    if (itemId != R.id.czr) {
                        if (itemId == R.id.czz && presenter != null) {
                            showDeleteConfirmDialog(svItem);
                            CcTabStats.reportMenuClick(svItem, 3);
                        }
                    } else if (presenter != null) {
                        presenter.removeItem(svItem);
                        CcTabStats.reportMenuClick(svItem, 1);
                    }
                } else {
                    CcTabStats.reportMenuClick(svItem, 2);
                    // The string concatenation turns mixid into text for the dialog call, and 29
                    // is passed along with the song name and hash.
                    ShortVideoUtil.showGuideDialogSimple(getContext(), "openShortVideoLv", "" + svItem.mixid, svItem.songName,
                            svItem.hash, 29);
                }
            }

            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        // Without a delegate, the scroll listener and initDelegates are skipped. The item listener
        // above has already been handed over.
        if (getRecyclerViewDelegate() == null) {
            return;
        }

        getRecyclerViewDelegate().setEnabled(true);
        getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Acts only when scrolling has come to rest outside a nested scroll. At or beyond
                // the bottom it reports end-of-list and checks exposure; for example, a maximum of
                // 1200 with a current offset of 1200 triggers both.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !nestedScrolling) {
                    if (getMaxScrollY() <= getCurrentScrollY()) {
                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.CC_TAB_SCROLL_TO_END));
                        checkExposure();
                    }
                }
            }
        });

        initDelegates();
    }

    /**
     * Returns null until the delegate exists, and most callers check for that.
     */
    @Override
    protected RecyclerView getRecyclerView() {
        return getRecyclerViewDelegate() != null ? getRecyclerViewDelegate().getRecyclerView() : null;
    }

    /**
     * Posts checkExposure onto the recycler view's message queue so it runs on the main thread at
     * least 500 ms later. Nothing is posted while the recycler view is null.
     */
    private void scrollToTopDelayed() {
        final RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkExposure();
            }
        }, 500);
    }

    /**
     * Marks a nested scroll as in progress, which stops the idle scroll listener from reporting
     * until exposeIfVisible clears the flag.
     */
    @Override
    public void onScrollChanged(int w, int h, int oldw) {
        FxLog.debug("chq onNestedScroll");
        nestedScrolling = true;
    }

    @Override
    public void onTouchScroll(MotionEvent e, int w, int h, int oldw) {
        super.onTouchScroll(e, w, h, oldw);
        FxLog.debug("chq onNestedAction");
    }

    /**
     * After the base handling, the nested-scroll flag is cleared 50 ms later, and only when it was
     * set and the recycler view exists.
     */
    @Override
    public void exposeIfVisible(int scrollState, int delay, View container) {
        super.exposeIfVisible(scrollState, delay, container);
        KGRecyclerView recyclerView = (KGRecyclerView) getRecyclerView();
        getMaxScrollY();
        FxLog.debug("chq onNestedRealStop");
        if (recyclerView != null && nestedScrolling) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nestedScrolling = false;
                }
            }, 50);
        }
    }

    /**
     * Sends exposure stats for the rows currently on screen, but only while the fragment is alive
     * and this tab is the selected one. It needs a KGRecyclerView to get at its
     * LinearLayoutManager and returns when that is missing.
     */
    private void checkExposure() {
        if (!isAlive() || getTabIndex() != tabType) {
            return;
        }

        RecyclerView rv = getRecyclerView();
        LinearLayoutManager linearLayoutManager = null;
        if (rv instanceof KGRecyclerView) {
            linearLayoutManager = ((KGRecyclerView) rv).getLinearLayoutManager();
        }
        if (linearLayoutManager == null) {
            return;
        }

        // Both ends of the range are inclusive, so every row from first to last is checked.
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        for (int i = first; i <= last; ++i) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            // A list header reports its display type and subtitle only when its visible flag is
            // set. A clickable row always reports the fixed pair 4 and "3".
            if (holder instanceof MineListHolder) {
                ListState jumpState = ((MineListHolder) holder).item;
                if (jumpState.visible) {
                    CcTabStats.reportTitleShow(jumpState.getDisplayType(), jumpState.subtitle);
                }
            } else if (holder instanceof ClickableItemHolder) {
                CcTabStats.reportTitleShow(4, "3");
            } else if (holder instanceof SvItemHolder) {
                SvItemHolder itemHolder = (SvItemHolder) holder;
                SvpLvOpus.SvpLvItem item = itemHolder.item;
                // An item row counts as shown only when at least two thirds of its rounded layout
                // is visible.
                if (item != null && ViewUtils.isVisibleRatio(itemHolder.roundLayout, 0.6666667f)) {
                    // Exposure is reported only when the presenter exists and isItemMatch returns
                    // false for this id and type. Type 4 items also report a play event with 2.
                    if (!isLvValid(item.getLvId(), item.lvItemType)) {
                        if (item.lvItemType == 4) {
                            CcTabPresenter.reportPlay(item, 2);
                        }
                        CcTabStats.reportItemExpo(item);
                    }
                }
            }
        }

    }

    /**
     * Returns true when the presenter is null, which suppresses the report in checkExposure.
     */
    private boolean isLvValid(String lvId, int type) {
        return presenter == null || presenter.isItemMatch(lvId, type);
    }

    /**
     * The adapter's selectable state follows every change of the hint, while userVisible only ever
     * moves from false to true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (recommendAdapter != null) {
            recommendAdapter.setSelectable(isVisibleToUser);
        }
        if (isVisibleToUser) {
            userVisible = true;
        }
    }

    @Override
    public void hideLoading() {
        if (recommendAdapter != null) {
            recommendAdapter.setLoading(true);
        }
    }

    /**
     * Does nothing until initAdapter has finished. After that it clears viewCreated, which allows
     * refreshIfNeeded to reload.
     */
    @Override
    public void dismissDialog() {
        if (!layoutReady) {
            return;
        }
        if (viewCreated) {
            viewCreated = false;
        }
    }

    /**
     * Marks the adapter as errored; this is what an offline requestData(false) ends in.
     */
    @Override
    public void notifyEmpty() {
        if (recommendAdapter != null) {
            recommendAdapter.setError(true);
        }
    }

    /**
     * Receives the results for all four sections at once. The service error toast appears only
     * when none of the four has data, and the adapter is updated either way.
     */
    @Override
    public void showDeleteDialog(CcTabPresenter.LoadResult myResult,
                                 CcTabPresenter.LoadResult likedResult,
                                 CcTabPresenter.LoadResult followResult,
                                 CcTabPresenter.LoadResult recommendResult,
                                 boolean showMenu) {
        if (recommendAdapter == null) {
            return;
        }

        if (!myResult.hasData && !likedResult.hasData && !followResult.hasData && !recommendResult.hasData) {
            ToastUtils.show(KGCommonApplication.getContext(), "服务异常，请稍后重试");
        }

        // Unless showMenu is set, an exposure check is scheduled after the update.
        recommendAdapter.updateSections(myResult, likedResult, followResult, recommendResult, showMenu);
        if (!showMenu) {
            scrollToTopDelayed();
        }
    }

    /**
     * Handles results for the section that tabClickListener loads with type 1. When showMenu is
     * false, a result with data clears the section's loading flag and sets its count under section
     * id 6, and the adapter is rebuilt whether or not data came back. When showMenu is true, an
     * empty result while the network is up shows an error toast instead.
     */
    @Override
    public void setItemChecked(CcTabPresenter.LoadResult result, boolean showMenu) {
        if (recommendAdapter == null) {
            return;
        }

        recommendAdapter.addMyMvItems(result, showMenu);
        if (!showMenu) {
            if (result.hasData) {
                recommendAdapter.myMvLoading = false;
                recommendAdapter.setSectionCount(result.opus.count, 6);
            }
            recommendAdapter.rebuildData();
        }
        if (showMenu && !result.hasData && isNetworkAvailable()) {
            ToastUtils.show(getContext(), "服务异常，请稍后再试");
        }
    }

    /**
     * Same flow as setItemChecked for the liked section, with its own loading flag and section id
     * 7.
     */
    @Override
    public void setItemFavored(CcTabPresenter.LoadResult result, boolean showMenu) {
        if (recommendAdapter == null) {
            return;
        }

        recommendAdapter.addLikedMvItems(result, showMenu);
        if (!showMenu) {
            if (result.hasData) {
                recommendAdapter.likedMvLoading = false;
                recommendAdapter.setSectionCount(result.opus.count, 7);
            }
            recommendAdapter.rebuildData();
        }
        if (showMenu && !result.hasData && isNetworkAvailable()) {
            ToastUtils.show(getContext(), "服务异常，请稍后再试");
        }
    }

    /**
     * Same flow as setItemChecked for the follow section, with its own loading flag and section id
     * 8.
     */
    @Override
    public void updateItemState(CcTabPresenter.LoadResult result, boolean showMenu) {
        if (recommendAdapter == null) {
            return;
        }

        recommendAdapter.addFollowMvItems(result, showMenu);
        if (!showMenu) {
            if (result.hasData) {
                recommendAdapter.followMvLoading = false;
                recommendAdapter.setSectionCount(result.opus.count, 8);
            }
            recommendAdapter.rebuildData();
        }
        if (showMenu && !result.hasData && isNetworkAvailable()) {
            ToastUtils.show(getContext(), "服务异常，请稍后再试");
        }
    }

    /**
     * Footer results. When data arrives, showFooter is cleared, which also makes hasNewItems
     * return false, and an exposure check is scheduled. An empty result shows an error toast only
     * while the network is up. The footer items are set in both cases.
     */
    @Override
    public void showItemOption(CcTabPresenter.LoadResult result) {
        if (recommendAdapter == null) {
            return;
        }

        if (result.hasData) {
            recommendAdapter.showFooter = false;
            scrollToTopDelayed();
        } else {
            if (isNetworkAvailable()) {
                ToastUtils.show(getContext(), "服务异常，请稍后再试");
            }
        }
        recommendAdapter.setFooterItems(result, true);
    }

    /**
     * Passes the footer result straight to the adapter, or does nothing when the adapter is not
     * built.
     */
    @Override
    public void showItemMenu(CcTabPresenter.LoadResult result) {
        if (recommendAdapter == null) {
            return;
        }
        recommendAdapter.updateFooter(result);
    }

    /**
     * Outcome of deleting an item from the first section. A failure shows a toast only while the
     * network is up and does not touch the list. On success the item with mvId is removed, and
     * only if that removal changed the list is the section reloaded with false.
     */
    @Override
    public void showDialog(boolean delete, String msg, String mvId) {
        if (!delete) {
            if (isNetworkAvailable()) {
                ToastUtils.show(getContext(), "删除竖屏MV失败");
            }
            return;
        }

        if (recommendAdapter == null) {
            return;
        }
        if (recommendAdapter.removeMyItem(mvId) && presenter != null) {
            presenter.selectAll(false, new CcTabPresenter.LoadCallback() {
                @Override
                public void onLoaded(boolean loaded) {
                    // The reload may finish after the fragment is gone, so the loading flag is
                    // cleared only while the fragment is alive and the adapter exists.
                    if (isAlive() && recommendAdapter != null) {
                        recommendAdapter.setMyLoadingVisible(false);
                    }
                }
            });
        }
    }

    /**
     * Outcome of removing an item from the liked section. It follows the same flow as showDialog,
     * using removeLikedItem and updateItems.
     */
    @Override
    public void showToast(boolean delete, String mvId) {
        if (!delete) {
            if (isNetworkAvailable()) {
                ToastUtils.show(getContext(), "取消收藏失败");
            }
            return;
        }

        if (recommendAdapter == null) {
            return;
        }
        if (recommendAdapter.removeLikedItem(mvId) && presenter != null) {
            presenter.updateItems(false, new CcTabPresenter.LoadCallback() {
                @Override
                public void onLoaded(boolean loaded) {
                    if (isAlive() && recommendAdapter != null) {
                        recommendAdapter.setLikedLoadingVisible(false);
                    }
                }
            });
        }
    }

    /**
     * Follows the adapter's showFooter flag, and returns false when no adapter has been built.
     */
    @Override
    public boolean hasNewItems() {
        return recommendAdapter != null && recommendAdapter.showFooter;
    }

    @Override
    public View getScrollableView() {
        return getRecyclerView();
    }

    /**
     * The constant 4 is the same value refreshIfNeeded expects tabType to hold.
     */
    @Override
    protected int getTabType() {
        return 4;
    }

    @Override
    public DelegateFragment getFragment() {
        return this;
    }

    /**
     * Creates the NetworkChecker on first use and then asks it to check the network, passing true.
     */
    private boolean isNetworkAvailable() {
        if (loginChecker == null) {
            loginChecker = new NetworkChecker();
        }
        return loginChecker.checkNetwork(getContext(), true);
    }

    /**
     * Confirmation for hiding the recommended list. The negative button is the closing action
     * here, and the positive button does nothing.
     */
    private void showRecommendDialog() {
        MessageDialog closeDialog = new MessageDialog(getContext());
        closeDialog.setMessage("3天内不再显示推荐竖屏MV，确定关闭吗？");
        closeDialog.setNegativeHint("关闭推荐");
        closeDialog.setPositiveHint("我再想想");
        closeDialog.setButtonTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        closeDialog.setTitleVisible(false);
        closeDialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
                CcTabStats.reportTabClick(4, 5);
                CcTabStats.reportItemStatus(null, 4, 12);

                // The time of closing is stored under a key that ends with the user id, so each
                // account keeps its own close time. The footer is then removed right away.
                SettingPreferences.getInstance().writeLong("key_nav_cc_recommend_list_close_time" +
                        UserPrefs.getValidUserId(), System.currentTimeMillis());
                if (recommendAdapter != null) {
                    recommendAdapter.removeFooter();
                }
            }
        });
        closeDialog.show();
    }

    /**
     * Asks the user to confirm deleting a single item. Type 2 items get the liked-list wording and
     * stat label; every other type gets the works wording. A null item shows no dialog.
     */
    private void showDeleteConfirmDialog(final SvpLvOpus.SvpLvItem item) {
        if (item == null) {
            return;
        }
        final boolean delete = item.lvItemType == 2;
        String name = TextUtils.isEmpty(item.songName) ? "" : item.songName;
        // A null or empty song name becomes an empty string first. A name longer than 10
        // characters gets "..." added after its truncated form, while shorter names are used as
        // they are.
        String title = StringUtils.truncate(name, 10);
        if (name.length() > 10) {
            title = title + "...";
        }

        CcTabStats.reportBatchAction(delete ? "喜欢单个删除" : "作品单个删除");
        String msg = String.format(delete ? "确定要将“%s”这个竖屏MV从喜欢列表中删除？" : "确定要删除“%s”的竖屏MV作品？", title);
        MessageDialog delDialog = new MessageDialog(getContext());
        delDialog.setMessage(msg);
        delDialog.setNegativeHint("取消");
        delDialog.setPositiveHint("确定");
        delDialog.setButtonTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        delDialog.setTitleVisible(true);
        delDialog.setTitle(delete ? "取消喜欢" : "删除作品");
        delDialog.setOnDialogClickListener(new DialogClickListener() {

            // On confirm, type 2 passes the item id to presenter.showMessage and type 1 passes the
            // whole item to presenter.showItem. Other types only send the confirm stat.
            @Override
            public void onPositiveClick() {
                CcTabStats.confirmDelete(item, true);
                if (item.lvItemType == 2) {
                    presenter.showMessage(item.getLvId());
                } else if (item.lvItemType == 1) {
                    presenter.showItem(item);
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }

            @Override
            public void onNegativeClick() {
                CcTabStats.confirmDelete(item, false);
            }
        });
        // Dismissing the dialog without a button sends the same declined stat as the negative
        // button.
        delDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FxLog.debug("chq onCancel");
                CcTabStats.confirmDelete(item, false);
            }
        });

        delDialog.show();
    }

    /**
     * Plays one item, or with a null item and first set to true, the items that
     * presenter.getItems() emits. Any earlier request is unsubscribed first. Each failed check
     * returns before the loading dialog is shown, so no dialog is left open.
     */
    public void playShortVideo(SvpLvOpus.SvpLvItem item, boolean first) {
        if (item == null && !first) {
            return;
        }
        if (playSubscription != null) {
            playSubscription.unsubscribe();
        }
        // Two network checks run in turn: a plain connectivity test with its own toast, then the
        // NetworkChecker.
        if (!DisplayUtil.hasNetwork(KGCommonApplication.getContext())) {
            ToastUtils.show(getContext(), "未找到可用的网络连接");
            return;
        }
        if (!isNetworkAvailable()) {
            return;
        }
        // Playback is refused in the Run background style and on systems where SvModeUtils reports
        // no support, each with its own toast.
        if (PlayerSettings.getCurrentStyle() == PlayStateHolder.BackgroundStyle.Run) {
            ToastUtils.show(getContext(), "该模式暂不支持播放竖屏MV");
            return;
        }
        if (!SvModeUtils.isSupportSvMode()) {
            ToastUtils.show(getContext(), "当前系统暂不支持播放，请升级到高版本系统");
            return;
        }

        // The loading dialog is shown here and hidden in both the success path and the error path
        // of the subscription.
        showLoading(true);
        // The map step runs on the io scheduler because it calls FeeChecker.check. The result is
        // delivered on the main thread, where the play page is started.
        playSubscription = (first && item == null ? presenter.getItems() : Observable.just(item))
                .map(new Func1<SvpLvOpus.SvpLvItem, FeeChecker.FeeCheckResult>() {
                    @Override
                    public FeeChecker.FeeCheckResult call(SvpLvOpus.SvpLvItem item) {
                        // A null item gives a null result, which the subscriber handles as a
                        // failure: it shows the failure toast and hides the dialog.
                        if (item == null) {
                            return null;
                        }

                        // The id is stored before the fee check so the subscriber can put it into
                        // the play bundle.
                        currentLvId = "" + item.getLvId();
                        CcTabPresenter.reportPlay(item, 1);
                        return FeeChecker.check(item.singer, item.songName, item.hash, item.mixid);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FeeChecker.FeeCheckResult>() {
                    @Override
                    public void call(FeeChecker.FeeCheckResult data) {
                        if (data != null && data.isSuccess()) {
                            if (data.canPlay()) {
                                startPlayPage(buildPlayBundle(currentLvId, data.getSong()));
                            } else {
                                ToastUtils.show(KGCommonApplication.getContext(), "因歌曲版权所限，暂无法播放视频");
                            }
                        } else {
                            ToastUtils.show(KGCommonApplication.getContext(), "播放竖屏MV失败");
                        }

                        showLoading(false);
                    }
                }, new SimpleErrorAction() {
                    // Runs the base error handling first, then shows the failure toast and hides
                    // the loading dialog.
                    @Override
                    public void call(Throwable errorMessage) {
                        super.call(errorMessage);
                        ToastUtils.show(KGCommonApplication.getContext(), "播放竖屏MV失败");
                        showLoading(false);
                    }
                });
    }

    /**
     * Besides building the extras, this sets the player's play source to 7 as a side effect,
     * before the page starts.
     */
    private Bundle buildPlayBundle(String mvId, KGSong song) {
        Bundle bundle = new Bundle();
        bundle.putString("vstr_id", mvId);
        bundle.putParcelable("song", song);
        PlayerSettings.setCcPlaySource(7);
        return bundle;
    }

    /**
     * The activity class is looked up by name at run time. A failure to find it, or any exception
     * from starting it, is caught and reported with the playback failure toast.
     */
    private void startPlayPage(Bundle bundle) {
        Context context = getView().getContext();
        try {
            Class cls = Class.forName("com.zaltatro.android.app.MediaActivity");
            Intent intent = new Intent();
            // FLAG_ACTIVITY_CLEAR_TOP means that if the activity is already in the task, the
            // activities above it are finished.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.zaltatro.android.show_playpage");
            intent.setClass(context, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(KGCommonApplication.getContext(), "播放竖屏MV失败");
        }
    }

    /**
     * Showing is skipped when the dialog is already up, so repeated calls do not stack it. Hiding
     * always calls dismiss.
     */
    public void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = SvDialogUtil.createLoadingDialog(getContext());
        }

        if (show) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * refreshIfNeeded runs before the base resume. Edit mode is on only when the inherited
     * offsetTop is 2 and offsetBottom is 0.
     */
    @Override
    public void onFragmentResume() {
        refreshIfNeeded();
        super.onFragmentResume();
        if (presenter != null) {
            // For example, offsets of 2 and 0 turn edit mode on, while 2 and 1 turn it off.
            presenter.setEditMode(offsetTop == 2 && offsetBottom == 0);
        }
    }

    /**
     * Edit mode is always switched off when paused, and only resume, setActive or setOffsets can
     * turn it back on.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        if (presenter != null) {
            presenter.setEditMode(false);
        }
    }

    /**
     * Reloads only for a logged-in user, after dismissDialog has cleared viewCreated, while
     * tabType is 4 and the recycler view exists. The reload passes true, so the network check is
     * skipped, and then an exposure check is scheduled.
     */
    private void refreshIfNeeded() {
        if (!viewCreated && GlobalUser.getKugouUserId() > 0L && 4 == tabType) {
            if (getRecyclerView() == null) {
                return;
            }
            requestData(true);
            scrollToTopDelayed();
        }
    }

    /**
     * Becoming active may trigger a reload, and edit mode is recomputed from the current offsets
     * whether the fragment is active or not.
     */
    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (active) {
            refreshIfNeeded();
        }

        if (presenter != null) {
            presenter.setEditMode(offsetTop == 2 && offsetBottom == 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (presenter != null) {
            presenter.setEditMode(false);
        }
    }

    /**
     * New offsets of 2 and 0 trigger refreshIfNeeded, and edit mode follows the same condition.
     */
    @Override
    public void setOffsets(int offTop, int offBottom) {
        super.setOffsets(offTop, offBottom);
        if (offTop == 2 && offBottom == 0) {
            refreshIfNeeded();
        }

        if (presenter != null) {
            presenter.setEditMode(offTop == 2 && offBottom == 0);
        }
    }

    /**
     * tabType is stored before the comparison, so refreshIfNeeded sees the new value. The state
     * event sends "2" for a logged-in user and "1" otherwise.
     */
    @Override
    public void onTabSelected(int selected, boolean fromUser) {
        super.onTabSelected(selected, fromUser);
        tabType = selected;
        if (selected == getTabIndex()) {
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_mine_cc_tab_state", "", isLogin() ? "2" : "1", "");
            refreshIfNeeded();
        }
    }

    /**
     * Stores the tab as tabType and sends the click event only when the tab is this fragment's own
     * index.
     */
    @Override
    public void onTabChanged(int tab) {
        super.onTabChanged(tab);
        tabType = tab;
        if (tab == getTabIndex()) {
            UmsAgent.onEvent("fx_sv_mine_cc_tab_click");
        }
    }

    /**
     * Releases what onActivityCreated and playShortVideo set up: the checker's dialog, the login
     * receiver, the EventBus registration, the play request and the loading dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (loginChecker != null) {
            loginChecker.dismissDialog();
        }
        unregisterLoginReceiver();
        EventBus.getDefault().unregister(this);
        if (playSubscription != null) {
            playSubscription.unsubscribe();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Click handler for views inside the list. dus reloads after a connectivity check, i98 opens
     * the dialog for hiding recommendations, and i9i sends stats and then refreshes the presenter
     * after a connectivity check.
     */
    private class ItemClickListener implements NavigationMineListAdapter.ViewClickListener {

        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.dus:
                    if (!NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                        ToastUtils.show(KGCommonApplication.getContext(), "未连接到可用的网络连接");
                        return;
                    }
                    requestData(false);
                    break;
                case R.id.i98:
                    showRecommendDialog();
                    break;
                case R.id.i9i:
                    CcTabStats.reportTabClick(4, 3);
                    CcTabStats.reportItemStatus(null, 3, 11);
                    if (!NetworkUtils.isConnected(KGCommonApplication.getContext())) {
                        ToastUtils.show(KGCommonApplication.getContext(), "未连接到可用的网络连接");
                        return;
                    }

                    if (presenter != null) {
                        presenter.refresh();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onViewClick(View view) {
            // Any failure while collecting the click is swallowed, so handleClick still runs.
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable e) {
            }
            handleClick(view);
        }
    }

    // Bit 30 of a list position selects the second item of a paired row.
    public static int getSubIndex(int value) {
        // Returns the masked bit itself, so the result is 0 or 1073741824, never 1. For example,
        // 1073741829 gives 1073741824.
        return value & 1 << 30;
    }

    /**
     * subIndex must be passed as 1 << 30 rather than 1: withSubIndex(5, 1) gives 5, while
     * withSubIndex(5, 1 << 30) gives 1073741829. Only bit 30 of index is cleared, so its other
     * bits, including the sign bit, are kept.
     */
    public static int withSubIndex(int index, int subIndex) {
        return (index & ~(1 << 30)) | (subIndex & 1 << 30);
    }

    /**
     * Clears only bit 30. For example, 1073741829 gives 5, and a value without that bit comes back
     * unchanged.
     */
    public static int getPosition(int index) {
        return index & ~(1 << 30);
    }

}
