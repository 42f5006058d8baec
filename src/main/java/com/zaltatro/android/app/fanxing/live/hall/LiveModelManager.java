/*
 * Facade for the live hall list that hands its work to a room store, a pager, a recommend loader
 * and a guide loader, all built in the constructor. The store and pager get this object back, and
 * the guide loader shares the same store. A load starts in setListVisibility or loadRecommendPage,
 * and status updates come back through notifyStateChanged, which passes them to the bound
 * ModelListener and the UI callback. bindRequest must run before any status arrives, because the
 * listener is called without a null check. Rooms are shown two per row, so row counts and row
 * lookups treat the room list as pairs.
 */
package com.zaltatro.android.app.fanxing.live.hall;

import com.zaltatro.android.app.fanxing.entity.LiveHallOfficialRecommendListEntity;
import com.zaltatro.android.app.fanxing.live.hall.state.GuideApi;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveHallState;
import com.zaltatro.android.app.fanxing.live.hall.state.LiveModelApi;
import com.zaltatro.android.app.fanxing.live.hall.state.OfficialRecommendSource;
import com.zaltatro.android.app.fanxing.live.hall.state.RoomPagerApi;
import com.zaltatro.android.app.fanxing.live.pk.PkStateManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.dialog.FxDialogHelper;
import com.zaltatro.common.fxdialog.model.FollowRequestParams;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1003Entity;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;
import com.zaltatro.fanxing.livehall.logic.datahelper.PkStateHelper;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.widget.FanxingStateCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 直播模块的管理类
 */
public class LiveModelManager implements LiveModelApi, LiveHallState,
		OfficialRecommendSource, GuideApi, com.zaltatro.android.app.fanxing.live.data.source.LiveDataSource {
	/**
	 * 直播模块的列表数据管理
	 */
	private RoomDataStore roomStore;

	private RoomPagerApi pager;

	/**
	 * 推荐主播数据
	 */
	private OfficialRecommendSource recommendLoader;

	/**
	 * 新手引导数据
	 */
	private GuideApi guideLoader;

	/**
	 * 刷新数据时是否显示loading
	 */
	boolean refreshing;
	
	/**
	 * Told the saved refreshing flag and the new status each time notifyStateChanged runs.
	 */
	public interface ModelListener {
		public void onModelChanged(boolean isPTRRefresh, int status);
	}

	private FanxingStateCallback uiCallback;
	private ModelListener listener;

	/**
	 * @param uiCallback
	 *            状态改变时通过callback通知ui变化
	 */
	public LiveModelManager(boolean isSingleCol,
			PkStateHelper.RoomIdProvider pkStateChangeCallback,
			FanxingStateCallback uiCallback) {
		// The store is created first because the guide loader below receives it.
		this.roomStore = new RoomDataStore(this, isSingleCol);
		this.pager = new RoomPager(this, this, pkStateChangeCallback, 3002);
		this.recommendLoader = new RecommendLoader(this);
		this.guideLoader = new GuideDownloadController(roomStore);
		this.uiCallback = uiCallback;
	}

	/**
	 * 请求自动更新数据
	 * 
	 * @param autoRefresh
	 */
	@Override
	public void setAutoRefresh(boolean autoRefresh) {
		roomStore.setAutoRefresh(autoRefresh);
	}

	@Override
	public MediaRequest getPlayer() {
		return roomStore != null ? roomStore.getMediaRequest() : null;
	}

	@Override
	public int getRoomCount() {
		return (roomStore != null ? roomStore.getRoomCount() : 0);
	}

	@Override
	public int getStatus() {
		return roomStore != null ? roomStore.getStatus() : 0;
	}

	/**
	 * 请求加载数据
	 * 
	 * @param scrolling
	 *            显示"刷新列表数据"的loading动画。
	 * @param action
	 *            是否是下拉刷新
	 */
	@Override
	public void setListVisibility(boolean scrolling, boolean action) {
		if (DebugLog.isDebugEnabled()) {
			DebugLog.debug("LiveModel", "LiveModelManager loadAll isPull:"
					+ action);
		}
		// Saved before the loading check, so even a call that returns early changes the flag later
		// passed to the listener.
		refreshing = scrolling; // 保存刷新状态，监听数据更新时，返回
		
		// Returning here also skips the UI callback, the recommend reset, the guide refresh and
		// the dialog prefetch.
		if(roomStore.isLoading()) {//房间列表正在加载时，不用再执行加载
			return;
		}
		
		// 通知ui显示加载界面
		if(uiCallback != null && !action) {
			// A pull refresh (action true) does not ask the UI to show the loading view.
			uiCallback.onFragmentResume(scrolling, false, null);
		}
		roomStore.load(action);
		recommendLoader.setLoaded(true);
		guideLoader.refreshGuide();

		// The dialog fetch runs on the background executor and only when a valid user is logged
		// in.
		if (UserPrefs.hasValidUser()) {
			BackgroundExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {

					FxDialogHelper
							.getDialog(FollowRequestParams.TYPE_GROUP_TWO_N);
				}
			});

		}
	}

	@Override
	public void setCurrentPage(int page) {
		refreshing = false;
		boolean notifyStateChanged = roomStore.changePage(page);// 页码发生改变，刷新UI
		if (page == 1) {
			// Because of the short-circuit, setLoaded(true) runs only when changePage returned
			// false.
			notifyStateChanged = notifyStateChanged || setLoaded(true);
		}

		if (notifyStateChanged) { // 需要切换ui
			// Even if changePage reports a change, the UI is resumed only for page 1.
			if (uiCallback != null && page == 1) {
				uiCallback.onFragmentResume(false, false, null);
			}
		}
	}

	@Override
	public void clearRooms() {
		if (roomStore != null) {
			roomStore.clear();
		}
	}

	@Override
	public void notifyStateChanged(int status) {
		switch (status) {
		case 1:
		case 8:
		case 13:
			// Statuses 1, 8 and 13 refresh PK state before the listener is told.
			PkStateManager.getInstance().refreshPkState(); //本页展现可以刷新PK状态
			break;
		default:
			break;
		}
		// A NullPointerException is thrown here if bindRequest was never called.
		listener.onModelChanged(refreshing, status);
		// Status 13 refreshes PK state above and also triggers onLeave here.
		if (status == 4 || status == 13) {
			if (uiCallback != null) {
				uiCallback.onLeave();
			}
		}
	}

	@Override
	public int getCurrentPage() {
		// The official block adds one row unless its count is negative.
		int offial = (getOfficialCount() < 0) ? 0 : 1;
		// Rounds up to whole rows, so 5 rooms give (5 + 1) / 2 = 3 rows. With a non-negative
		// official count the result is 4.
		int results = (roomStore.getRooms().size() + 1) / 2;
		return results + offial;
	}

	@Override
	public boolean hasMore() {
		return (roomStore != null ? roomStore.isLoading() : false);
	}

	@Override
	public boolean setLoaded(boolean loading) {
		return recommendLoader.setLoaded(loading);
	}

	@Override
	public int getOfficialCount() {
		return recommendLoader.getOfficialCount();
	}

	@Override
	public LiveHallOfficialRecommendListEntity getOfficialList() {
		return recommendLoader.getOfficialList();
	}

	@Override
	public void onStart() {
	}

	/**
	 * 每行两个房间，返回该行的房间
	 */
	@Override
	public RoomItem[] getRoomsAt(int position) {
		// Row 2 maps to indices 4 and 5. With 5 rooms only index 4 exists, so a one-element array
		// is returned.
		int leftPosition = position * 2;
		int rightPosition = leftPosition + 1;
		RoomItem left = null;
		if (leftPosition < roomStore.getRooms().size()) {
			left = roomStore.getRooms().get(leftPosition);
		}
		RoomItem right = null;
		if (rightPosition < roomStore.getRooms().size()) {
			right = roomStore.getRooms().get(rightPosition);
		}

		if (left == null && right == null) {
			return new RoomItem[0];
		} else if (left != null && right == null) {
			return new RoomItem[] { left };
		} else if (left == null && right != null) {
			return new RoomItem[] { right };
		} else {
			return new RoomItem[] { left, right };
		}
	}

	@Override
	public RoomPagerApi getGuideController() {
		return pager;
	}

	@Override
	public void showMore() {
		if (roomStore != null) {
			roomStore.showMore();
		}
	}

	@Override
	public void refresh() {
		roomStore.refresh();
		pager.refresh();
	}

	@Override
	public List<RoomItem> getRooms() {
		// Callers get a new list, so changing it does not change the store's list. If there is no
		// store, the list is empty.
		List<RoomItem> rooms = new ArrayList<RoomItem>();
		if (roomStore != null) {
			rooms.addAll(roomStore.getRooms());
		}
		return rooms;
	}

	@Override
	public void bindRequest(ModelListener request) {
		this.listener = request;
	}

	@Override
	public ModelListener getRequest() {
		return listener;
	}

	@Override
	public void setLoading(boolean b) {
		if (roomStore != null)
			roomStore.setLoading(b);
	}
	
	@Override
	public List<RoomItem> getFollowedRooms() {
		List<RoomItem> rooms = new ArrayList<RoomItem>();
		if (roomStore != null) {
			rooms.addAll(roomStore.getFollowedRooms());
		}
		return rooms;
	}


	@Override
	public Map getPkNames() {
		return getSortedRoomMap();
	}

	public TreeMap<Integer, String> getSortedRoomMap() {
		// Returns null when there is no store, so getPkNames can return null too.
		return roomStore != null ? roomStore.getSortedRoomMap() : null;
	}

	@Override
	public void refreshGuide() {
		if(guideLoader != null) {
			guideLoader.refreshGuide();
		}
	}

	@Override
	public GuidedDownload1003Entity getGuideEntity() {
		if(guideLoader != null) {
			return guideLoader.getGuideEntity();
		}
		return null;
	}

	@Override
	public String getCityName() {
		return roomStore.getCityName();
	}

	@Override
	public void updatePkStates(Map<Integer, PKStateEntity> map) {
		if (roomStore != null) {
			roomStore.updatePkStates(map);
		}
	}

	@Override
	public String getTipText() {
		if (roomStore != null) {
			return roomStore.getTipText();
		}
		// An empty string stands in for a missing store.
		return "";
	}

	/**
	 * One controller is created with the manager and returned on every call.
	 */
	private final com.zaltatro.android.app.fanxing.live.hall.state.StreamController playController =
			new com.zaltatro.android.app.fanxing.live.hall.state.StreamController();

	@Override
	public com.zaltatro.android.app.fanxing.live.hall.state.StreamController getPlayController() {
		return playController;
	}

	/** The store's tip stands for the empty PK filter too. */
	@Override
	public String getNoPkHint() {
		return getTipText();
	}

	@Override
	public void clearData() {
		clearRooms();
	}

	@Override
	public void loadRecommendPage(int page) {
		if (page == 1) {
			// Page 1 does a full, non-pull load with the loading animation. Later pages append
			// through showMore.
			setListVisibility(true, false);
		} else {
			showMore();
		}
	}

	@Override
	public boolean isLoadingMore() {
		return roomStore != null && roomStore.isLoading();
	}

	@Override
	public int getCount() {
		// The count is the row count from getCurrentPage, including the official row, not the
		// number of rooms.
		return getCurrentPage();
	}

	@Override
	public void bindRequest2(Map<Integer, PKStateEntity> pkStates) {
		// Only forwards to updatePkStates, which does nothing when there is no store.
		updatePkStates(pkStates);
	}

	/** Rooms with an animated cover: room id to its address, in list order. */
	@Override
	public Map<String, String> getGifMap() {
		// LinkedHashMap keeps list order. A repeated room id keeps its first position but takes
		// the last path.
		Map<String, String> gifs = new java.util.LinkedHashMap<String, String>();
		for (RoomItem room : getRooms()) {
			// Null rooms and rooms without an animation path are skipped.
			if (room != null && room.animationPath != null && room.animationPath.length() > 0) {
				gifs.put(String.valueOf(room.roomId), room.animationPath);
			}
		}
		return gifs;
	}
}
