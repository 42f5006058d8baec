/*
 * Keeps a footer view attached to a ListView or KGRecyclerView while a listen-part preview plays,
 * and takes it off again afterwards. showIfPlaying and posted MusicFeeEvents add it. A hide event
 * removes it at once when the footer is already outside the area above the playing bar. Otherwise
 * it sets footerPending, and a scroll listener removes the footer once scrolling turns idle and
 * the footer has moved out. Callers construct it, pass any ListView scroll listener through
 * setScrollListener, and call release to unregister from EventBus and drop the scroll listener.
 */
package com.zaltatro.framework.musicfees.musicv3;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

/**
 * 试听收费状态信息栏
 *
 */
public class ListenPartFooterDelegate {
	/**
	 * Inflated once in the constructor and reused on each add; isFooterOutsidePlaybar measures
	 * this instance's screen position.
	 */
	private View footerView;
	private View targetView;
	/**
	 * False when there is no fragment, no playing bar or no target view; release, showIfPlaying
	 * and the event handler then do nothing.
	 */
	private boolean enabled;
	private String logTag;
	/**
	 * Set when a hide event comes while the footer is still shown above the bar; the idle-scroll
	 * listeners remove the footer and clear it, and a show event also clears it.
	 */
	private boolean footerPending;
	/**
	 * Once set, a hide event defers removal to the scroll listener instead of removing a
	 * ListView's footer immediately.
	 */
	private boolean hasExternalScrollListener;
	/**
	 * Both are filled lazily on the first position check: 30dp in pixels and the display height.
	 * Their difference is the largest on-screen y the footer top may have and still count as above
	 * the bar.
	 */
	private int playbarHeight;
	private int screenHeight;
	/**
	 * Two-int buffer for getLocationOnScreen, allocated once and reused by later checks.
	 */
	private int[] barLocation;
	/**
	 * Listener the caller supplied; listViewScrollListener forwards every ListView callback to it
	 * first.
	 */
	private AbsListView.OnScrollListener externalScrollListener;

	public ListenPartFooterDelegate(DelegateFragment fragment, View targetView) {
		enabled = (fragment != null) && fragment.hasPlayingBar() && (targetView != null);
		// hashCode tells apart the log lines of several instances.
		logTag = ("PlayListenPartBarDelegate" + hashCode());
		if (enabled) {
			EventBus.getDefault().register(this);
			// Inflated with no parent so a list can attach it as a footer later.
			footerView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.playing_listenpart_bar_list_footer,null);
			this.targetView = targetView;
			// A RecyclerView gets its listener here. A ListView holds only one scroll listener, so
			// its listener is installed in setScrollListener together with the caller's.
			if((targetView instanceof RecyclerView)) {
				((RecyclerView)targetView).addOnScrollListener(recyclerScrollListener);
			}
		}
	}

	/**
	 * Undoes the constructor's registrations. A ListView's listener is cleared outright, which
	 * also drops the caller's listener given through setScrollListener.
	 */
	public void release() {
		if (!this.enabled) {
			return;
		}
		EventBus.getDefault().unregister(this);
		if ((this.targetView != null)) {
			if ((this.targetView instanceof ListView)) {
				((ListView) this.targetView).setOnScrollListener(null);
			} else if ((this.targetView instanceof KGRecyclerView)) {
				((KGRecyclerView) this.targetView).removeOnScrollListener(recyclerScrollListener);
			}
		}
	}

	/**
	 * When disabled, the caller's listener goes straight onto a ListView. When enabled, it is
	 * stored and wrapped by listViewScrollListener so that pending removals still run. Other
	 * target types ignore it here.
	 */
	public void setScrollListener(AbsListView.OnScrollListener listener) {
		if (!this.enabled) {
			if((this.targetView != null) && ((this.targetView instanceof ListView))){
				((ListView) this.targetView).setOnScrollListener(listener);
			}
			return;
		}
		this.hasExternalScrollListener = true;
		this.externalScrollListener = listener;
		if ((this.targetView != null) && ((this.targetView instanceof ListView))) {
			((ListView) this.targetView).setOnScrollListener(this.listViewScrollListener);
		}
	}

	private RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// State 0 is the idle state, so a removal deferred by a hide event runs only after
			// scrolling stops and the footer lies below the bar line or off screen.
			if((newState == 0) && (footerPending)) {
				if (isFooterOutsidePlaybar()) {
					if (DebugLog.isDebug) {
						DebugLog.log(logTag, "onScrollStateChanged can removeListenPartFooterView");
					}
					// Cleared before removal so later idle events skip the position check.
					footerPending = false;
					removeFooterView2();
				}
			}
		}
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	};

	/**
	 * Forwards both callbacks to the caller's listener before its own deferred-removal check,
	 * which follows the same rule as the RecyclerView listener.
	 */
	private AbsListView.OnScrollListener listViewScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (externalScrollListener != null) {
				externalScrollListener.onScrollStateChanged(view, scrollState);
			}
			if ((scrollState == 0) && (footerPending)) {
				if (isFooterOutsidePlaybar()) {
					if (DebugLog.isDebug) {
						DebugLog.log(logTag, "onScrollStateChanged can removeListenPartFooterView");
					}
					footerPending = false;
					removeFooterView2();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			if (externalScrollListener != null) {
				externalScrollListener.onScroll(view, firstVisibleItem,visibleItemCount, totalItemCount);
			}
		}
	};

	public void showIfPlaying() {
		if (!this.enabled) {
			return;
		}
		// The footer is added only if the playback service reports a listen-part playing.
		if (PlaybackServiceUtil.isPlayingListenPart()) {
			addFooterView();
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted MusicFeeEvent. A hide is handled in
	 * order. If the footer is already outside the bar area, it is removed now. If a caller's
	 * scroll listener exists, removal is deferred. A plain ListView has its footer removed now.
	 * Anything else defers until an idle scroll.
	 */
	public void onEventMainThread(MusicFeeEvent event) {
		if (!this.enabled||(targetView == null)) {
			return;
		}
		if (event.isShowListenPart()) {
			// A show cancels any removal still pending from an earlier hide.
			footerPending = false;
			addFooterView();
		} else {
			//没有外部的scrollListener时区分，有ListView时立即删除，有recyclerview，等滑动事件来时再删除
			if(isFooterOutsidePlaybar()) {
				if (DebugLog.isDebug) {
					DebugLog.log(logTag, "isCanHideListenPart can removeListenPartFooterView");
				}
				removeFooterView2();
			}else if(hasExternalScrollListener){
				footerPending = true;
			}else if(targetView instanceof ListView){
				if (DebugLog.isDebug) {
					DebugLog.log(logTag, "ListView can removeListenPartFooterView");
				}
				removeFooterView2();
			}else{
				footerPending = true;
			}
		}
	}

	/**
	 * Looks the footer up by id instead of using the field, so it removes whatever footer with
	 * that id the list holds. A ListView with no adapter or no footers is left alone. It checks no
	 * enabled flag.
	 */
	public void removeFooterView2() {
		if (targetView != null) {
			if ((targetView instanceof ListView)) {
				ListView listView = (ListView) targetView;
				if ((listView.getAdapter() != null) && (listView.getFooterViewsCount() > 0)) {
					View footerView = listView.findViewById(R.id.playing_bar_listenpart_foot);
					if (footerView != null) {
						removeFooterViewSafely((ListView) targetView, footerView);
					}
				}
			} else if ((targetView instanceof KGRecyclerView)) {
				View footerView = ((KGRecyclerView) targetView).findViewInFooterArea(R.id.playing_bar_listenpart_foot);
				if (footerView != null) {
					((KGRecyclerView) targetView).removeFooterView(footerView);
				}
			}
		}
		if (DebugLog.isDebug) {
			DebugLog.log(logTag, "removeListenPartFooterView");
		}
	}

	/**
	 * For a ListView with an adapter, an old footer with the id is removed and the field's view
	 * re-added, so repeated calls do not stack copies. The local footerView shadows the field only
	 * inside the inner block. Footers are added unselectable. Without an adapter, or for a
	 * KGRecyclerView, a footer is added only when none with the id is found.
	 */
	private void addFooterView() {
		if (targetView != null) {
			if ((targetView instanceof ListView)) {
				ListView listView = (ListView) targetView;
				if (listView.getAdapter() != null) {
					if (listView.getFooterViewsCount() > 0) {
						View footerView = listView.findViewById(R.id.playing_bar_listenpart_foot);
						if (footerView != null) {
							removeFooterViewSafely(listView, footerView);
						}
					}
					listView.addFooterView(footerView, null, false);
				}else if(targetView.findViewById(R.id.playing_bar_listenpart_foot) == null){
					listView.addFooterView(footerView, null, false);
				}
			} else if ((targetView instanceof KGRecyclerView)) {
				KGRecyclerView recyclerView = (KGRecyclerView) targetView;
				View view = ((KGRecyclerView) targetView).findViewInFooterArea(R.id.playing_bar_listenpart_foot);
				if (view == null) {
					recyclerView.addFooterView(footerView);
					if(DebugLog.isDebug) {
						DebugLog.log(logTag, "addListenPartFooterView ");
					}
				}else{
					if(DebugLog.isDebug) {
						DebugLog.log(logTag, "addListenPartFooterView already exist footerview");
					}
				}
			}
		}
	}

	/**
	 * Returns true unless the footer has a parent and grandparent, a nonzero screen y, and a y of
	 * at most screenHeight minus 30dp. Example: a 1920 px screen at density 3 gives 1920 − 90 =
	 * 1830, so a footer at y 1500 returns false, while one at y 1900 or y 0 returns true. With no
	 * footer view it returns false.
	 */
	private  boolean isFooterOutsidePlaybar(){
		boolean result = false;
		if(footerView != null) {
			if(barLocation == null){
				barLocation = new int[2];
			}else{
				barLocation[0] = 0;
				barLocation[1] = 0;
			}
			if(playbarHeight == 0){
				playbarHeight = DisplayUtil.dip2px(KGCommonApplication.getContext(), 30f);
				screenHeight = KGCommonApplication.getContext().getResources().getDisplayMetrics().heightPixels;
			}
			footerView.getLocationOnScreen(barLocation);
			if(DebugLog.isDebug) {
				DebugLog.log(logTag, "curPostion:"+barLocation[1]+", playbarHeight:"+(screenHeight - playbarHeight));
			}
			result = !(footerView.getParent() != null && footerView.getParent().getParent() != null
					&& (screenHeight - playbarHeight) >= barLocation[1] && barLocation[1] != 0);
		}
		return result;
	}

	/**
	 * Exceptions from the removal are logged and swallowed, so a failed removal does not stop the
	 * caller.
	 */
	private void removeFooterViewSafely(ListView listView, View footerView) {
		try {
			listView.removeFooterView(footerView);
		} catch (Exception e) {
			DebugLog.printException(e);
		}
	}
}
