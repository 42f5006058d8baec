/*
 * Builds and drives a horizontal card of recommended friends, which a fragment embeds through
 * getRootView. Construction inflates the card and creates a ContactInvitePresenter with this card
 * as its view. loadFriends asks that presenter for recommendations, turns the returned filter
 * items into entities and passes them to updateList, which creates the adapter on first use and
 * fires FriendListCallback. Adapter changes schedule a delayed synthetic scroll so the visible
 * range is reported to FriendExposeTracker. clearAndHide and release end the presenter's work, and
 * most FriendView callbacks are empty.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.adapter2.MusicZoneKnowFriendAdapter;
import com.zaltatro.android.musiccircle.bean.MusicZoneKnowFriendEntity;
import com.zaltatro.android.musiccircle.event.DynamicNotifyEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.invite.InviteContract;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.userCenter.invite.contact.ContactInvitePresenter;
import com.zaltatro.android.userCenter.invite.contact.FriendExposeTracker;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.msgcenter.entity.RecommendFriendInfo;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.SpaceItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class FriendRecommendCard implements InviteContract.FriendView {
    private ContactInvitePresenter contactManager;
    private View headerView;
    private TextView titleView;
    private RelativeLayout ruleEntry;

    private VHRecRecyclerView recyclerView;
    private MusicZoneKnowFriendAdapter adapter;
    private RecyclerView.AdapterDataObserver adapterObserver;
    /**
     * Created once and reused, so a later removeCallbacks can find the pending post by identity.
     */
    private Runnable scrollResetTask;
    private Context context;
    private DelegateFragment fragment;
    private View rootView;
    private FriendListCallback callback;
    private View addFriendEntry;
    private FriendExposeTracker friendPresenter;
    private String tabName;
    /**
     * Ensures the show report is sent at most once per card instance, even across reloads and
     * clearAndHide.
     */
    private boolean hasReportedShow = false;

    public interface FriendListCallback {
        void onHasData();

        void onReset();

        void onEmpty();
    }

    public FriendRecommendCard(Context context, ViewGroup root, String tabName, DelegateFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.tabName = tabName;
        // initView runs before the presenter exists, and it already needs fragment for the item
        // spacing.
        initView(context, root);
        contactManager = new ContactInvitePresenter(fragment, "我的-关注tab");
        // Hands this card to the presenter as the view whose callbacks it invokes.
        contactManager.applyFilter(this);
    }

    private void initView(Context context, ViewGroup root) {
        // Inflated without a parent, so the layout's root params are dropped and the host supplies
        // its own when it adds getRootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.asy, null);
        headerView = rootView.findViewById(R.id.c6p);
        titleView = (TextView) rootView.findViewById(R.id.i5_);
        ruleEntry = (RelativeLayout) rootView.findViewById(R.id.i59);
        titleView.getPaint().setFakeBoldText(true);
        // ruleClickListener and scrollListener are field initializers, which run before the
        // constructor body, so they are already set when initView uses them.
        ruleEntry.setOnClickListener(ruleClickListener);
        this.recyclerView = (VHRecRecyclerView) rootView.findViewById(R.id.i5c);
        if (recyclerView != null) {
            recyclerView.addItemDecoration(createItemDecoration());
        }
        recyclerView.addOnScrollListener(scrollListener);
        this.rootView.setBackgroundColor(Color.TRANSPARENT);
        addFriendEntry = rootView.findViewById(R.id.i5a);
        addFriendEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().
                            track(v);
                } catch (Throwable throwable) {
                    
                }
                handleClick(v);
            }

            public void handleClick(View view) {
                if (fragment != null) {
                    fragment.startFragment(AddFriendFragment.class, null, true);
                }
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FRIEND_RECOMMEND_MORE_CLICK)
                        .setFo("我的-动态tab")
                        .setSvar1("好友推荐栏-更多")
                );
            }
        });
    }

    /**
     * Built lazily on the first exposure pass and then reused.
     */
    private FriendExposeTracker getFriendPresenter() {
        if (friendPresenter == null) {
            friendPresenter = new FriendExposeTracker("我的-关注tab", fragment);
        }
        return friendPresenter;
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        // Converts 4.5dp with the fragment's context, so fragment must be non-null when the card
        // is constructed.
        int offset = DisplayUtil.dp2px(fragment.getContext(), 4.5f);
        SpaceItemDecoration decoration = new SpaceItemDecoration(offset, offset, 0, 0);
        decoration.setFirstItemLeft(0);
        return decoration;
    }

    public void loadFriends(final boolean pullDown) {
        if (contactManager != null) {
            // The first callback receives the result, cast to MsgFilterConfig, and the second
            // receives a Throwable. The numeric arguments are passed through as they are.
            contactManager.loadRecommendFriendsAsync(2, 1, new Action1() {
                @Override
                public void call(Object o) {
                    onFriendsLoaded((MsgFilterConfig) o);
                }

                public void onFriendsLoaded(MsgFilterConfig filterConfig) {
                    final ArrayList<MusicZoneKnowFriendEntity> list = new ArrayList<>();
                    if (filterConfig != null) {
                        final ArrayList<MsgFilterConfig.MsgFilterItem> items = filterConfig.getItems();
                        if (items != null) {
                            // pos counts only the kept items that have info. For example, items of
                            // types [1, 3, 3 with no info, 3] give the first type-3 item pos 0 and
                            // the last pos 1, while the middle one keeps a new entity's default.
                            int pos = 0;
                            for (MsgFilterConfig.MsgFilterItem item : items) {
                                // 过滤掉这两类item
                                MusicZoneKnowFriendEntity entity = new MusicZoneKnowFriendEntity();
                                final int type = item.getType();
                                // Types 1 and 2 are dropped before any field is copied.
                                if (type == 1) continue;
                                if (type == 2) continue;
                                entity.setItemType(type);
                                RecommendFriendInfo info = item.getNext();
                                if (info != null) {
                                    // Copies fields by a fixed pairing whose source names differ
                                    // from the target names, so keep the pairs together when
                                    // either class changes.
                                    entity.setPic(info.getMessage());
                                    entity.setReason(info.getTag());
                                    entity.setGender(info.getCount());
                                    entity.setUserid(info.getUid());
                                    entity.setName(info.getContent());
                                    entity.setBitype(info.getLink());
                                    entity.setFollowBackStatus(info.getPriority());
                                    entity.setRecommendType(info.getType());
                                    entity.setPos(pos);
                                    pos++;
                                }
                                // An item without info is still added, carrying only its type.
                                list.add(entity);
                            }
                        }
                    }
                    // Always passes hasLoadDb true, so a result replaces the items. An empty
                    // result only reaches callback.onEmpty and leaves the card's visibility as it
                    // is.
                    FriendRecommendCard.this.updateList(true, false, list);

                    // 上报曝光pv
                    if (!list.isEmpty() && !hasReportedShow) {
                        hasReportedShow = true;
                        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.FRIEND_RECOMMEND_SHOW);
                        easyTraceTask.setFo("我的-关注tab");
                        // The report's item can be null, so the value is set only when it exists.
                        if (easyTraceTask.getmItem() != null) {
                            easyTraceTask.getmItem().setValue("我的-关注tab");
                        }
                        StatisticsReporter.report(easyTraceTask);
                    }

                }
            }, new Action1() {
                @Override
                public void call(Object o) {
                    onLoadError((Throwable) o);
                }

                public void onLoadError(Throwable throwable) {
                    // On failure the adapter is left untouched, and only the callback hears that
                    // the list is empty.
                    throwable.printStackTrace();
                    if (callback != null) {
                        callback.onEmpty();
                    }
                }
            });
        }
    }

    public void setHeaderVisible(boolean visible) {
        if (headerView != null) {
            headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On the first call, sets up a horizontal LinearLayoutManager and the adapter. Later calls
     * only re-register the observer.
     */
    public void ensureAdapter() {
        if (adapter == null) {
            adapter = new MusicZoneKnowFriendAdapter(context, contactManager);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(adapter);
        }
        if (adapterObserver == null) {
            adapterObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Only full changes and insertions trigger an exposure pass, not removals or
                    // moves.
                    scheduleScrollReset();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    scheduleScrollReset();
                }
            };
        } else {
            // An existing observer is unregistered first, because registering the same observer
            // twice makes RecyclerView's observable throw IllegalStateException.
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
        adapter.registerAdapterDataObserver(adapterObserver);
    }

    /**
     * Every call posts the same Runnable again with a 200 ms delay, and earlier posts are not
     * removed, so a burst of changes runs several exposure passes.
     */
    public void scheduleScrollReset() {
        if (scrollResetTask == null) {
            scrollResetTask = new Runnable() {
                @Override
                public void run() {
                    // Calls the scroll listener with zero deltas, so the exposure logic reruns
                    // after the delay without a real scroll.
                    FriendRecommendCard.this.scrollListener.onScrolled(FriendRecommendCard.this.recyclerView, 0, 0);
                }
            };
        }
        recyclerView.postDelayed(scrollResetTask, 200L);
    }

    /**
     * With hasLoadDb true, a non-empty list replaces the items and shows the card, and an empty
     * one only fires onEmpty. With it false, a non-empty list is appended. An empty list then
     * clears and hides the card, unless hasNetData is true, in which case nothing happens.
     */
    public void updateList(boolean hasLoadDb, boolean hasNetData, ArrayList<MusicZoneKnowFriendEntity> data) {
        // Must run first, since both branches use adapter, which may not exist yet.
        ensureAdapter();

        if (hasLoadDb) {
            if (data != null && data.size() > 0) {
                adapter.setItems(data);
                if (callback != null) {
                    callback.onHasData();
                }
                if (rootView != null) {
                    rootView.setVisibility(View.VISIBLE);
                }
            } else {
                if (callback != null) {
                    callback.onEmpty();
                }
            }
        } else {
            if (data != null && data.size() > 0) {
                adapter.addItems(data);
                if (callback != null) {
                    callback.onHasData();
                }
            } else {
                if (!hasNetData) {
                    clearAndHide();
                }
            }
        }
    }

    /**
     * Hiding also posts a DynamicNotifyEvent, while showing posts nothing.
     */
    public void setContentVisible(boolean visible) {
        if (rootView != null) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (!visible) {
            EventBus.getDefault().post(new DynamicNotifyEvent());
        }
    }

    /**
     * Unregistering the observer stops further exposure recounts from data changes. The next
     * ensureAdapter call registers a new one. contactManager is released but the reference is kept.
     */
    public void clearAndHide() {
        if (adapter != null) {
            adapter.clearItems();
            if (adapterObserver != null) {
                adapter.unregisterAdapterDataObserver(adapterObserver);
                adapterObserver = null;
            }
        }
        setContentVisible(false);
        if (callback != null) {
            // The callback hears onReset after the card is already hidden.
            callback.onReset();
        }
        if (contactManager != null) {
            contactManager.release();
        }
    }

    private View.OnClickListener ruleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().
                        track(v);
            } catch (Throwable throwable) {
                
            }
            handleRuleClick(v);
        }

        public void handleRuleClick(View view) {
            // The rule page address comes from remote config, and the built-in address below is
            // used when the value is null or empty.
            String url = ConfigManager.getInstance().getValue(AppConstants.RECOMMEND_FRIEND_RULE_URL);
            if (TextUtils.isEmpty(url)) {
                url = "https://activity.example/vo-activity/index.html";
            }
            // 跳转规则界面
            Bundle bundle = new Bundle();
            // These bundle keys are read by the web fragment that receives the bundle. Keep the
            // key strings as they are.
            bundle.putString("web_title", "推荐好友规则");
            bundle.putString("web_url", url);
            bundle.putBoolean("felxo_fragment_has_playing_bar", false);
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (adapter != null && CollectionUtils.isNotEmpty(adapter.getItems())) {
                if (recyclerView.getLayoutManager() != null
                        && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayout = (LinearLayoutManager) recyclerView.getLayoutManager();
                    getFriendPresenter().expose(
                            new int[]{linearLayout.findFirstVisibleItemPosition(), linearLayout.findLastVisibleItemPosition()},
                            adapter.getItems()
                    );
                }
            }
        }
    };

    /**
     * Gives the presenter the fragment it uses to open pages and show UI.
     */
    @Override
    public DelegateFragment getDelegateFragment() {
        return fragment;
    }

    /**
     * The callbacks with empty bodies here and below are accepted from the presenter but ignored
     * by this card.
     */
    @Override
    public void showBottomView() {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void contactsHasNoPeople() {

    }

    @Override
    public void updateFollowStatus(HashMap<Long, KtvOpusMessage> opusMap) {

    }

    @Override
    public void setPresenter(InviteContract.InviteItem itemInfo) {

    }

    @Override
    public void updateContact(LocalContactEntity einfo) {
        // Removes the recommended entry whose user id matches the contact's linked user, if the
        // contact has one.
        if (adapter != null && einfo != null && einfo.getKgUser() != null) {
            adapter.removeItemByUserId(einfo.getKgUser().getUserId());
        }
    }

    @Override
    public void showToast(String msg) {
        if (fragment != null) {
            ToastUtils.show(fragment.getContext(), msg);
        }
    }

    @Override
    public void showRefreshView() {
        if (fragment != null && contactManager != null) {
            contactManager.openFriendSearchPage(fragment, "我的-关注tab");
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * hideEmptyView and refreshList both forward to the presenter's onPermissionDenied when the
     * fragment and presenter exist.
     */
    @Override
    public void hideEmptyView() {
        if (fragment != null && contactManager != null) {
            contactManager.onPermissionDenied();
        }
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void refreshOnLogin() {
        // Clearing also releases the presenter and posts DynamicNotifyEvent through
        // setContentVisible.
        clearAndHide();
    }

    @Override
    public void refreshList() {
        if (fragment != null && contactManager != null) {
            contactManager.onPermissionDenied();
        }
    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void onFollowAllSuccess(int type) {

    }

    @Override
    public void updateRecFriendInfo(MsgFilterConfig res) {

    }

    @Override
    public void showInitLoading() {

    }

    @Override
    public void deleteItem(int adapterPos) {
        if (adapter != null) {
            // Takes an adapter position, whereas deleteItemById matches on user id.
            adapter.removeItem(adapterPos);
        }
    }

    @Override
    public void deleteItemById(long id) {
        if (adapter != null) {
            adapter.removeItemByUserId(id);
        }
    }

    @Override
    public void showContacts(List<LocalContactEntity> data) {
    }

    /** Lets go of the card when its page goes: the contact lookups it started end, and a pending scroll reset is dropped. */
    public void release() {
        if (contactManager != null) {
            contactManager.release();
        }
        // Unlike clearAndHide, this leaves the items, the observer and the visibility as they are.
        if (recyclerView != null && scrollResetTask != null) {
            recyclerView.removeCallbacks(scrollResetTask);
        }
    }

    /**
     * The callback may be null, since every use checks it. Set it before loadFriends to receive
     * the first result.
     */
    public void setCallback(FriendListCallback callback) {
        this.callback = callback;
    }

    public View getRootView() {
        return rootView;
    }
}
