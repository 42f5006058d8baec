/*
 * Shows a two-pane list, with tags in a side list and items in a main list, filled by a loader
 * that subclasses create and that reports back through the ListCallbacks listener methods. Once
 * items and the user map are both loaded, refreshListSelection rebuilds a follow group at the top
 * of both lists from items whose users appear in the map, and it keeps the scroll position and
 * side selection aligned. Touch-driven scrolling of the main list moves the side selection to the
 * tag of the middle visible row, and a side click jumps the main list to that tag. Follow and
 * unfollow requests run on an io thread and update the adapter's user map on the main thread.
 * Login broadcasts reload the data, and logout broadcasts clear the user map.
 */
package com.zaltatro.android.netmusic.discovery.relativelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.bills.special.superior.widget.FollowTextView;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.RelativeListAdapter;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.TagSelectAdapter;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeMasterItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeTagGroup;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTagInfo;
import com.zaltatro.android.netmusic.discovery.relativelist.loader.ListCallbacks;
import com.zaltatro.android.netmusic.discovery.relativelist.loader.RelativeListLoader;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.badge.UnreadEvent;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.IdCountPair;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userCenter.request.UserFollowManager;
import com.zaltatro.common.userCenter.request.UserRelationFetcher;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Subclasses supply the layout, adapter, loader, item click handling and isDataReady. initViews,
 * called from onViewCreated, builds the adapters and views that every loader callback and show
 * method uses.
 */
public abstract class AbsRelativeListFragment extends DelegateFragment implements ListCallbacks.Listener {

	protected View contentLayout;
	private LoadInfo stateView = null;
	private View emptyView;
	private KGLoadFailureCommonViewBase loadFailureView; // 错误提示
	protected ListView sideListView;
	protected ListView mainListView;
	private RelativeListLoader presenter;
	protected TagSelectAdapter sideAdapter;
	protected RelativeListAdapter mainAdapter;
	private MessageDialog unfollowDialog;
	private SubscriptionManager2 loadingDelegate;
	private Subscription followSubscription;
	private Subscription unfollowSubscription;
	/**
	 * Set by any touch on the main list and cleared by a side-tag click, so onScroll syncs the
	 * side list only for scrolling that follows a touch, not for the jump a side click starts.
	 */
	private boolean isTouching = false;
	/** 主列表顶部插入的关注项数目 */
	protected int insertedCount = 0;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean handleTouch(View v, MotionEvent event) {
			isTouching = true;
			// Returning false leaves the touch to the list's normal scrolling and clicking.
			return false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Tracking errors are swallowed so they can never stop the real handler that follows.
			try {
				DataCollector.getInstance().trackTouch(v, event);
			} catch (Throwable e) {
			}
			return handleTouch(v, event);
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleCount, int totalCount) {
			if (isTouching) {
				// The returned index is only logged; computeCurrentSelection updates the side
				// selection itself as a side effect.
				int selection = computeCurrentSelection(view, firstVisibleItem, visibleCount, totalCount);
				if (DebugLog.isDebug())
					DebugLog.log("AbsRelativeListFragment",
							"firstVisibleItem:" + firstVisibleItem + " visibleItemCount:" + visibleCount
									+ " totalItemCount:" + totalCount + " selection:" + selection);
			}
		}
	};

	private AdapterView.OnItemClickListener sideItemClickListener = new AdapterView.OnItemClickListener() {

		public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object object = view.getTag();
			// Side rows that carry no RelativeTagInfo tag are ignored.
			if (!(object instanceof RelativeTagInfo)) {
				return;
			}
			RelativeTagInfo tagInfo = (RelativeTagInfo) view.getTag();
			// Clearing the flag stops the onScroll that setSelection triggers from reselecting a
			// side tag from the middle row.
			isTouching = false;
			// The follow tag is built with position -1, and its group sits at main row 0. Other tag
			// positions count main rows without the inserted follow rows, so insertedCount is added
			// to them.
			mainListView
					.setSelection(TextUtils.equals(tagInfo.getName(), "关注") ? 0 : tagInfo.getPosition() + insertedCount);
			sideAdapter.setSelectedPosition(position);
			sideAdapter.notifyDataSetChanged();
			// Tag clicks and scroll-driven tag changes both end in this subclass hook.
			onTagClicked(tagInfo.getName());
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			try {
				DataCollector.getInstance().trackItemClick(parent, view, position, id);
			} catch (Throwable e) {
			}
			handleItemClick(parent, view, position, id);
		}
	};

	private AdapterView.OnItemClickListener mainItemClickListener = new AdapterView.OnItemClickListener() {

		public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
			onItemClicked(parent, view, position, id);
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			try {
				DataCollector.getInstance().trackItemClick(parent, view, position, id);
			} catch (Throwable e) {
			}
			handleItemClick(parent, view, position, id);
		}
	};

	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		public void handleRetry(View view) {
			initStateView();
			loadData(true);
		}

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getInstance().trackClick(v);
			} catch (Throwable e) {
			}
			handleRetry(v);
		}
	};

	private View.OnClickListener followClickListener = new View.OnClickListener() {

		public void handleFollowClick(View view) {
			Object object = view.getTag();
			// The tag holds the target user id as a Long, and a null tag or id 0 is ignored.
			if (object == null || (object instanceof Long && (Long) object == 0))
				return;
			if (view instanceof FollowTextView) {
				boolean followed = ((FollowTextView) view).isFollowed();
				if (object instanceof Long) {
					// Unfollow is offered only for a followed user when canUnfollow is true.
					// Otherwise the click sends a follow request, even for a user already shown as
					// followed.
					if (followed && canUnfollow()) {
						confirmUnfollow((Long) object);
					} else {
						addFollow((Long) object);
					}
				}
			}
		}

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getInstance().trackClick(v);
			} catch (Throwable e) {
			}
			handleFollowClick(v);
		}
	};

	/**
	 * Defaults to false. initViews also passes this value to the adapter.
	 */
	protected boolean canUnfollow() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	public abstract int getLayoutId();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The loader is built with this fragment as its listener, so its results arrive in
		// onUsersLoaded, onItemsLoaded and the other callbacks below.
		presenter = createPresenter(this);
		loadingDelegate = SubscriptionManager2.getInstance();
		registerLoginReceiver();
		initViews();
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// These two actions are the ones added to the filter in registerLoginReceiver.
			if ("com.zaltatro.android.user_logout".equals(action)) {
				onUserLogout();
			} else if ("com.zaltatro.android.user_login_success".equals(action)) {
				onUserLoggedIn();
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping pending follow and unfollow requests keeps their main-thread callbacks from
		// touching the adapter after the view is gone.
		RxUtils.unsubscribe(followSubscription, unfollowSubscription);
		unregisterLoginReceiver();
		presenter.cancel();
		loadingDelegate.release();
		if (stateView != null) {
			stateView.cancel();
		}
	}

	@Override
	public void onUsersLoaded(LongSparseArray<RoomUser> followStates) {
		// Replaces the whole user map. The follow group is rebuilt only if items are already
		// present, since it needs both lists.
		mainAdapter.setUserMap(followStates);
		if (mainAdapter.getCount() > 0) {
			mainAdapter.notifyDataSetChanged();
			refreshListSelection();
		}
	}

	@Override
	public void onItemsLoaded(ArrayList<MasterListItem> mainItems, ArrayList<MasterListItem> sideItems) {
		sideAdapter.setItems(sideItems);
		mainAdapter.setItems(mainItems);
		sideAdapter.notifyDataSetChanged();
		mainAdapter.notifyDataSetChanged();
		// An empty item list shows the failure view. Otherwise content is shown and the follow
		// group is rebuilt from the current user map.
		if (mainAdapter.getCount() == 0) {
			showEmpty();
		} else {
			showContent();
			refreshListSelection();
		}
	}

	@Override
	public void onLoadFailed() {
		showEmpty();
	}

	@Override
	public void onLoadStart() {
		// Loading itself is started from loadData; this callback only waits for the fragment's
		// first start.
		waitForFragmentFirstStart();
	}

	@Override
	public void onSkinAllChanged() {
		sideAdapter.refresh();
		mainAdapter.refreshSkin();
		mainAdapter.notifyDataSetChanged();
		sideAdapter.notifyDataSetChanged();
	}

	public void scrollToTop() {
		if (mainListView != null && mainListView.getCount() > 0) {
			mainListView.setSelection(0);
		}
	}

	private void onUserLoggedIn() {
		if (mainAdapter != null) {
			// The adapter gets the new current user id before both users and items are reloaded.
			// Unlike resetPresenter, no earlier load is cancelled.
			mainAdapter.setCurrentId(UserPrefs.getValidUserId());
		}
		if (presenter != null) {
			presenter.loadUsers();
			presenter.loadItems();
		}
	}

	private void onUserLogout() {
		if (DebugLog.isDebug())
			DebugLog.log("AbsRelativeListFragment", "AbsRelativeListFragment" + "onLogout");
		// Items are kept and only the follow state is cleared. With an empty map no item matches,
		// so refreshListSelection drops the follow group and scrolls both lists to the top.
		if (mainAdapter != null && mainAdapter.getCount() > 0) {
			mainAdapter.setCurrentId(0);
			mainAdapter.setUserMap(new LongSparseArray<RoomUser>());
			mainAdapter.notifyDataSetChanged();
			refreshListSelection();
		}
	}

	private void resetPresenter() {
		// Cancelling first stops an older load from reporting after the new one has started.
		presenter.cancel();
		presenter.loadUsers();
		presenter.loadItems();
	}

	protected void onUserEvent(ProgressRecord progressRecord) {
		// Progress 1 adds the user whose id is the record's timestamp, progress 2 removes it, and
		// any other value, including 0, is ignored. The follow group is not rebuilt here.
		int id = progressRecord.getProgress();
		if (mainAdapter != null && id != 0) {
			if (id == 1) {
				RoomUser user = new RoomUser();
				user.setUserIdNum(progressRecord.getTimestamp());
				mainAdapter.addUser(user);
				mainAdapter.notifyDataSetChanged();
			} else if (id == 2) {
				mainAdapter.removeUser(progressRecord.getTimestamp());
				mainAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Strips any old follow header and its rows, collects items whose SpecialMasterInfo timestamp
	 * matches a user id in the map, and inserts a new header with copies of those items at the
	 * top. It then restores the scroll position and side selection, shifted by the rows removed
	 * and inserted.
	 */
	private void refreshListSelection() {
		if (!isDataReady()) {
			return;
		}
		int pos = 0;
		int top = 0;
		// With no laid-out rows, pos and top stay 0, and the restore at the end is skipped.
		if (mainListView != null && mainListView.getChildAt(0) != null) {
			pos = mainListView.getFirstVisiblePosition();
			top = mainListView.getChildAt(0).getTop();
		}

		// Stays true only when neither list began with a follow header. That lets the no-match
		// case return without touching either list's selection.
		boolean lastFollowEmpty = true;
		int removedCount = 0;
		int sideRemoved = 0;
		// Reset each pass, so it counts only the header and rows inserted now.
		insertedCount = 0;
		ArrayList<MasterListItem> sideItems = sideAdapter.getItems();
		ArrayList<MasterListItem> mainItems = mainAdapter.getItems();
		if (sideItems == null || mainItems == null) {
			return;
		}
		// An old follow header is recognised only at index 0 and by its name.
		if (sideItems.size() > 0 && sideItems.get(0) != null && sideItems.get(0).getData() instanceof RelativeTagInfo
				&& TextUtils.equals("关注", ((RelativeTagInfo) sideItems.get(0).getData()).getName())) {
			lastFollowEmpty = false;
			sideItems.remove(0);
			sideRemoved = 1;
		}
		if (mainItems.size() > 0 && mainItems.get(0) != null && mainItems.get(0).getData() instanceof RelativeTagInfo
				&& TextUtils.equals("关注", ((RelativeTagInfo) mainItems.get(0).getData()).getName())) {
			lastFollowEmpty = false;
			mainItems.remove(0);
			removedCount++;
			// Removes the rows after the old header up to the next RelativeTagGroup. For example,
			// a header with three rows gives removedCount 4.
			Iterator<MasterListItem> mainItr = mainItems.iterator();
			while (mainItr.hasNext()) {
				MasterListItem masterListItem = mainItr.next();
				if (masterListItem instanceof RelativeTagGroup) {
					break;
				} else {
					mainItr.remove();
					removedCount++;
				}
			}
		}
		sideAdapter.notifyDataSetChanged();
		mainAdapter.notifyDataSetChanged();
		List<MasterListItem> masterListItems = mainAdapter.getItems();
		LongSparseArray<RoomUser> followStates = mainAdapter.getUserMap();
		if (masterListItems == null || followStates == null) {
			return;
		}
		LongSparseArray<MasterListItem> followItems = new LongSparseArray<MasterListItem>();
		// Items are keyed by SpecialMasterInfo timestamp. LongSparseArray.put replaces on a
		// duplicate key, so the last item with a given timestamp wins.
		for (MasterListItem masterListItem : masterListItems) {
			if (masterListItem instanceof RelativeMasterItem && masterListItem.getData() instanceof SpecialMasterInfo) {
				SpecialMasterInfo specialMasterInfo = (SpecialMasterInfo) masterListItem.getData();
				followItems.put(specialMasterInfo.getTimestamp(), masterListItem);
			}
		}

		List<MasterListItem> newItems = new ArrayList<MasterListItem>();
		int followSize = followStates.size();
		// Follow rows come out in the user map's ascending key order, and users with no matching
		// item are skipped.
		for (int i = 0; i < followSize; i++) {
			RoomUser roomUser = followStates.valueAt(i);
			MasterListItem addItem = followItems.get(roomUser.getUserIdNum());
			if (addItem != null) {
				newItems.add(addItem);
			}
		}
		if (newItems.size() == 0) {
			if (lastFollowEmpty) {
				return;
			}
			// An old follow group existed but nothing matches now, so both lists go back to their
			// first row.
			sideListView.setSelection(0);
			sideAdapter.setSelectedPosition(0);
			mainListView.setSelection(0);
			return;
		}

		RelativeTagGroup relativeTagGroup = new RelativeTagGroup();
		RelativeTagInfo followTag = new RelativeTagInfo();
		followTag.setName("关注");
		// Position -1 never reaches setSelection, because the side click handler sends this tag's
		// name to main row 0.
		followTag.setPosition(-1);
		followTag.setType(0);
		relativeTagGroup.setTagInfo(followTag);
		sideItems.add(0, relativeTagGroup);
		mainItems.add(0, relativeTagGroup);
		insertedCount++;
		// insertedCount becomes 1 for the header plus one per row. Three matched users give 4.
		insertedCount += newItems.size();
		for (int i = 0; i < newItems.size(); i++) {
			RelativeMasterItem relativeMasterItem = new RelativeMasterItem();
			relativeMasterItem.setGroup(relativeTagGroup);
			// Each row is a new RelativeMasterItem that wraps the same data and points at the new
			// header. computeCurrentSelection therefore maps these rows to the follow tag.
			relativeMasterItem.setData(newItems.get(i).getData());
			mainItems.add(i + 1, relativeMasterItem);
		}

		sideAdapter.notifyDataSetChanged();
		mainAdapter.notifyDataSetChanged();
		// A list that was at its very top stays there, so the new header shows first.
		boolean needRefresh = pos == 0 && top == 0;
		if (needRefresh) {
			return;
		}
		// Shifts the restored position past the inserted rows so the same row stays under the same
		// top offset, after taking out the rows of any group that was removed above. For example,
		// pos 10 with no old group and insertedCount 4 becomes position 14.
		mainListView.setSelectionFromTop(pos >= removedCount ? pos - removedCount + insertedCount : pos, top);
		if (sideListView != null) {
			int listViewHeight = sideListView.getHeight();
			int itemHeight = sideListView.getChildAt(0).getHeight();
			// Centers the side row vertically. A 600px list with 60px rows gives a top offset of
			// 270.
			top = (listViewHeight - itemHeight) / 2;
			int followIndex = sideAdapter.getSelectedPosition();
			// Selected 3 with an old header (sideRemoved 1) stays 3; without one it becomes 4.
			followIndex += 1 - sideRemoved;
			// The follow tag now sits at side index 0, so the previously selected tag moved down
			// by one unless a follow tag was already there.
			sideAdapter.setSelectedPosition(sideAdapter.getSelectedPosition() + 1 - sideRemoved);
			sideListView.setSelectionFromTop(followIndex, top);
		}
	}

	private void initViews() {
		emptyView = $(R.id.c6p);
		loadFailureView = (KGLoadFailureCommonViewBase) $(R.id.d5n);
		sideListView = (ListView) $(R.id.h0w);
		mainListView = (ListView) $(R.id.h0x);
		loadFailureView.setOnClickListener(retryClickListener);
		// The state reporter needs loadFailureView, so it is built after the view lookups.
		initStateView();

		sideAdapter = new TagSelectAdapter();
		sideListView.setAdapter(sideAdapter);
		sideListView.setOnItemClickListener(sideItemClickListener);

		mainAdapter = createAdapter();
		mainAdapter.setClickListener(followClickListener);
		mainAdapter.setCanUnfollow(canUnfollow());
		// The adapter's current user id is refreshed again on login and set to 0 on logout.
		mainAdapter.setCurrentId(UserPrefs.getValidUserId());
		mainListView.setAdapter(mainAdapter);
		mainListView.setOnItemClickListener(mainItemClickListener);
		mainListView.setOnScrollListener(scrollListener);
		mainListView.setOnTouchListener(touchListener);

		// updateState shows and hides this layout, so any show method called before initViews
		// would fail on a null view.
		contentLayout = $(com.zaltatro.common.R.id.content_layout);
	}

	private int computeCurrentSelection(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int top = 0;
		View v = view.getChildAt(0);
		if (v != null) {
			top = v.getTop();
		}
		int selection;
		// 如果位置为0 当前选择为0
		if (firstVisibleItem == 0 && top == 0) {
			selection = 0;
		}
		// 如果最后一项不完整 当前选择为最后一项
		else if (firstVisibleItem + visibleItemCount == totalItemCount && top < 0) {
			selection = totalItemCount - 1;
		}
		// 其他情况 当前项为可见项的中间项
		else {
			// For the middle row, 7 visible rows from first row 10 give (int)(3.5 + 0.5) + 10 =
			// 14. Six visible rows give (int)3.5 + 10 = 13.
			selection = (int) (visibleItemCount / 2.0f + 0.5f) + firstVisibleItem;
		}

		if (mainAdapter != null && mainAdapter.getCount() > 0) {
			MasterListItem masterListItem = (MasterListItem) mainAdapter.getItem(selection);
			// A type-0 row is taken as a group row itself. Any other row is cast to
			// RelativeMasterItem and replaced by its group, so rows and their header map to the
			// same side tag.
			if (masterListItem.getType() != 0) {
				masterListItem = ((RelativeMasterItem) masterListItem).getGroup();
			}
			if (masterListItem != null) {
				int listViewHeight = sideListView.getHeight();
				int itemHeight = sideListView.getChildAt(0).getHeight();
				int offset = (listViewHeight - itemHeight) / 2;
				int tagIndex = sideAdapter.indexOfItem(masterListItem);
				// Only a change of tag moves the side list, centers it and fires onTagClicked, so
				// a scroll reports a new tag once, like a click.
				if (tagIndex != sideAdapter.getSelectedPosition()) {
					sideAdapter.setSelectedPosition(tagIndex);
					sideAdapter.notifyDataSetChanged();
					sideListView.setSelectionFromTop(tagIndex, offset);
					RelativeTagInfo tag = sideAdapter.getTagInfo(tagIndex);
					onTagClicked(tag.getName());
				}
				return tagIndex;
			}
		}
		return 0;
	}

	protected void onTagClicked(String name) {

	}

	private boolean checkNetwork(boolean needToast) {
		// A device with no network gets a resource toast. A device with a network that EnvManager
		// reports as offline gets the offline tip instead.
		if (DisplayUtils.isNetworkAvailable(getContext())) {
			if (EnvManager.isOnline()) {
				return true;
			} else {
				if (needToast)
					DisplayUtils.showOfflineTip(getContext());
				return false;
			}
		} else {
			if (needToast)
				showToast(R.string.c2a);
			return false;
		}
	}

	protected void showContent() {
		updateState(true, false, false);
	}

	protected void showEmpty() {
		updateState(false, false, true);
	}

	protected void showLoading() {
		updateState(false, true, false);
	}

	protected abstract boolean isDataReady();

	/**
	 * emptyView is visible only in the loading state. The empty state shows the legacy failure
	 * view, and the content and loading states tell the reporter that content is shown.
	 */
	private void updateState(boolean content, boolean loading, boolean empty) {
		contentLayout.setVisibility(content ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (empty) {
			stateView.showLoadFailedLegacy();
		} else {
			if (content) {
				stateView.succeed();
			}
			stateView.notifyContentShown();
		}
	}

	private void initStateView() {
		// retryClickListener builds a fresh reporter before every retry load.
		stateView = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
	}

	protected void addFollow(final long userId) {
		// Runs in order: action check, network check with toast, then login check. With no valid
		// user the login screen opens, and no request is sent.
		AppUtils.checkBeforeAction();
		if (!checkNetwork(true)) {
			return;
		}
		if (!UserPrefs.hasValidUser()) {
			KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), "关注");
			return;
		}
		if (DebugLog.isDebug())
			DebugLog.log("AbsRelativeListFragment", "addFollow user id:" + userId);
		onBeforeFollow();
		showProgressDialog();
		// Unsubscribing the previous follow request lets only the latest one update the list.
		RxUtils.unsubscribe(followSubscription);
		followSubscription = Observable.just(userId).subscribeOn(Schedulers.io())
				.map(new Func1<Long, FollowResult2>() {
					@Override
					public FollowResult2 call(Long userId) {
						UserFollowManager manager = new UserFollowManager();
						// Runs on an io thread, with getUserId(), which is 0 unless overridden, as
						// the first argument.
						return manager.follow(getUserId(), userId);
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {
					@Override
					public void call(FollowResult2 result) {
						// Error code 31702 is handled the same as success: the user is added to
						// the map and onFollowed runs.
						if (result != null && (result.isSuccess() || result.getErrorCode() == 31702)) {
							RoomUser user = new RoomUser();
							user.setUserIdNum(userId);
							mainAdapter.addUser(user);
							mainAdapter.notifyDataSetChanged();
							showSuccessedToast("关注成功");
							onFollowed(userId);
						} else {
							showFailToast("关注失败");
						}
						// The progress dialog is dismissed on success, on failure, and in the
						// error callback.
						dismissProgressDialog();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						dismissProgressDialog();
						showFailToast("关注失败");
					}
				});
	}

	public abstract RelativeListAdapter createAdapter();

	public abstract RelativeListLoader createPresenter(ListCallbacks.Listener playerCallback);

	public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);

	protected void onBeforeFollow() {
	};

	protected void onFollowed(long userId) {
	};

	protected void onUnfollowed(long userId) {
	}

	private void confirmUnfollow(final long userId) {
		showUnfollowDialog(userId);
	}

	private void showUnfollowDialog(final long userId) {
		// An open dialog is dismissed before being replaced, so at most one is visible.
		if (unfollowDialog != null && unfollowDialog.isShowing()) {
			unfollowDialog.dismiss();
		}
		unfollowDialog = new MessageDialog(getContext());
		unfollowDialog.setTitleVisible(false);
		unfollowDialog.setMessage("确定对ta取消关注？");
		unfollowDialog.setOnDialogClickListener(new DialogClickListener() {

			@Override
			public void onPositiveClick() {
				// Only the positive button sends the unfollow, and the other buttons do nothing.
				unFollow(userId);
			}

			@Override
			public void onNegativeClick() {
			}

			@Override
			public void onOptionClick(DialogOption dialogOption) {

			}
		});
		unfollowDialog.show();
	}

	private void unFollow(final long userId) {
		AppUtils.checkBeforeAction();
		if (!checkNetwork(true)) {
			return;
		}
		// Unlike addFollow, a missing user just returns without opening the login screen.
		if (!UserPrefs.hasValidUser()) {
			return;
		}
		if (DebugLog.isDebug())
			DebugLog.log("AbsRelativeListFragment", "unFollow user id:" + userId);
		showProgressDialog();
		RxUtils.unsubscribe(unfollowSubscription);
		unfollowSubscription = Observable.just(userId).subscribeOn(Schedulers.io())
				.map(new Func1<Long, FollowResult2>() {
					@Override
					public FollowResult2 call(Long aLong) {
						UserRelationFetcher fetcher = new UserRelationFetcher();
						// On success, the events are posted and the stranger record is stored on
						// the io thread, before the main-thread update runs.
						FollowResult2 result = fetcher.fetchUserRelation(getUserId(), aLong);
						if (result != null && result.isSuccess()) {
							EventBus.getDefault().post(new IdCountPair(aLong, 2, 0));
							RelationshipEntity entity = new RelationshipEntity();
							entity.userId = aLong;
							entity.relation = 0;
							StrangerMsgHelper.addStranger(entity);
							EventBus.getDefault().post(new UnreadEvent(true));
						}
						return result;
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FollowResult2>() {

					@Override
					public void call(FollowResult2 result) {
						// As in addFollow, code 31702 counts as success, and the user is removed
						// from the map.
						if (result != null && (result.isSuccess() || result.getErrorCode() == 31702)) {
							mainAdapter.removeUser(userId);
							mainAdapter.notifyDataSetChanged();
							showSuccessedToast("已取消关注");
							onUnfollowed(userId);
						} else {
							showFailToast("取消关注失败");
						}
						dismissProgressDialog();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						dismissProgressDialog();
						showFailToast("取消关注失败");
					}
				});
	}

	protected void loadData(boolean needToast) {
		// When offline, the failure view is shown and the loader is not reset.
		if (checkNetwork(needToast)) {
			showLoading();
			resetPresenter();
		} else {
			showEmpty();
		}
	}

	public int getUserId() {
		// Defaults to 0. It is passed as the first argument of the follow and relation requests.
		return 0;
	}

	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltatro.android.user_login_success");
		filter.addAction("com.zaltatro.android.user_logout");
		// Registered from onViewCreated and unregistered from onDestroyView, so broadcasts arrive
		// only while the view exists.
		BroadcastHelper.registerReceiver(loginReceiver, filter);
	}

	private void unregisterLoginReceiver() {
		BroadcastHelper.unregisterReceiver(loginReceiver);
	}
}
