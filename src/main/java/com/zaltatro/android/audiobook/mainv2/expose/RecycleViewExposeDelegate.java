package com.zaltatro.android.audiobook.mainv2.expose;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.zaltatro.android.audiobook.mainv2.navigation.ScrollInfo;
import com.zaltatro.android.audiobook.mainv2.base.VisibilityDelegate;
import com.zaltatro.android.netmusic.discovery.exposure.ListExposureHandler;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Turns a RecyclerView's scroll events into exposure messages for the ListExposureHandler held in
 * the inherited presenter field. attachCollector must run first: it stores the handler and the
 * RecyclerView and registers a listener that forwards each event to onScrollStateChanged and
 * onScrolled. onScrolled works out the first visible position, visible count and item count. While
 * the list moves it sends them at once; when the list is idle it sends them after a one-second
 * debounce, or straight away when skipScroll is set. onActivate and the two disposeStaticExpose
 * methods send whole-adapter messages without positions.
 */
public class RecycleViewExposeDelegate extends VisibilityDelegate {

	private RecyclerView recyclerView;
	/**
	 * Set by a caller before jumping to a position; while set, an idle onScrolled sends at once
	 * instead of debouncing, and every scroll-state change resets it to false.
	 */
	private boolean skipScroll = false;


	/**
	 * onActivate reads the stored RecyclerView, so this must run before it; each call registers
	 * the listener again.
	 */
	public void attachCollector(ListExposureHandler presenter, RecyclerView recyclerView){
		this.presenter = presenter;
		recyclerView.addOnScrollListener(scrollListener);
		this.recyclerView = recyclerView;

		logTag = "RecycleViewExposeDelegate."+presenter.getClass().getSimpleName();
		if(DebugLog.enabled){
			DebugLog.d(logTag, "attachCollector");
		}
	}

	public void setSkipScroll(boolean skipScroll) {
		this.skipScroll = skipScroll;
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			RecycleViewExposeDelegate.this.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			RecycleViewExposeDelegate.this.onScrolled(recyclerView, dx, dy);
		}
	};

	/**
	 * 激活时对当前适配器发送一次延时曝光
	 */
	@Override
	protected void onActivate() {
		// A null or empty adapter sends nothing; see disposeStaticExposeDelay.
		disposeStaticExposeDelay(recyclerView.getAdapter());
	}

	/**
	 * 立即发送当前适配器的曝光消息
	 * @param adapter
	 */
	public void disposeStaticExpose(final RecyclerView.Adapter adapter){
		// Without a presenter only the log line runs.
		if(presenter!=null){
			presenter.sendRecyclerMessage( adapter);
		}

		if(DebugLog.enabled){
			DebugLog.d(logTag, "disposeStaticRecyclerViewExpose:");
		}
	}


	/**
	 * 适配器有数据时，发送延时曝光消息
	 * @param adapter
	 */
	public void disposeStaticExposeDelay(final RecyclerView.Adapter adapter){
		if(adapter==null || adapter.getItemCount() <= 0){
			return;
		}

		if(presenter!=null){
			presenter.sendRecyclerMessageDelayed(adapter);
		}

		if(DebugLog.enabled){
			DebugLog.d(logTag, "disposeStaticRecyclerViewExposeDelay:");
		}
	}

	public void onScrollStateChanged(RecyclerView rv , int newState){
		RecyclerView.Adapter adapter = rv.getAdapter();
		disposeScrollStateChanged(adapter ,newState);
		skipScroll = false;
	}


	public void onScrolled(RecyclerView rv , int dx, int dy){
		int firstPosition = 0, lastPosition = 0, itemCount = 0, visibleCount = 0;
		// Any other layout manager leaves every value at 0, so the message then carries first
		// position 0 and a visible count of 0.
		if (rv.getLayoutManager() instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rv
					.getLayoutManager();
			int count = layoutManager.getSpanCount();
			int[] arrays = new int[count];
			layoutManager.findFirstVisibleItemPositions(arrays);
			// In a staggered grid, the range runs from the smallest of the first-visible
			// entries to the largest of the last-visible entries.
			int p1 = arrays[0];
			for (int v : arrays) p1 = Math.min(p1, v);
			arrays = new int[count];
			layoutManager.findLastVisibleItemPositions(arrays);
			int p2 = arrays[0];
			for (int v : arrays) p2 = Math.max(p2, v);
			// Example: spans with first-visible entries 4 and 2 and last-visible entries 7 and 9
			// give firstPosition 2, lastPosition 9 and visibleCount 8.
			firstPosition = p1;
			lastPosition = p2;
			visibleCount = p2 - p1 + 1;
			itemCount = layoutManager.getItemCount();
		} else if (rv.getLayoutManager() instanceof LinearLayoutManager) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) rv
					.getLayoutManager();
			int p1 = layoutManager.findFirstVisibleItemPosition();
			int p2 = layoutManager.findLastVisibleItemPosition();
			firstPosition = p1;
			lastPosition = p2;
			// With nothing visible both finds return -1, giving firstPosition -1 and visibleCount
			// 1.
			visibleCount = p2 - p1 + 1;
			itemCount = layoutManager.getItemCount();
		}

		RecyclerView.Adapter adapter = rv.getAdapter();

		// Idle with skipScroll set sends the range right away with scrolling false; idle without
		// it goes through the debounce; any other state sends at once with scrolling true.
		if(rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE ){
			if(!skipScroll){
				//只有在停止的情况下，且非点跳情况，在发送一次消息
				disposeStaticScroll(adapter,  firstPosition, visibleCount , itemCount);
			}else{
				// lastPosition - firstPosition + 1 equals visibleCount in both branches above.
				disposeRecyclerViewScroll(adapter,  firstPosition, lastPosition - firstPosition + 1 , itemCount, false);
			}
		}else{
			//scroll的状态,滑动情况下，处理
			disposeScrolling(adapter,  firstPosition, visibleCount , itemCount);
		}
	}


	private void disposeScrollStateChanged(final RecyclerView.Adapter adapter, int newState){
		if(presenter!=null){
			// The raw state is passed on even when the adapter is null.
			presenter.sendRecyclerScrollState(adapter,  newState);
		}
		if(DebugLog.enabled){
			DebugLog.d(logTag, "disposeRecyclerViewScrollStateChanged:" + newState);
		}
	}

	private void disposeScrolling(final RecyclerView.Adapter adapter, int firstPosition, int visibleCount, int totalCount){
		//scroll的状态,滑动情况下，处理
		disposeRecyclerViewScroll(adapter,  firstPosition, visibleCount, totalCount,true);
	}

	/**
	 * 发送可见范围的曝光消息
	 * @param firstPosition
	 */
	private void disposeRecyclerViewScroll(final RecyclerView.Adapter adapter,  int firstPosition, int visibleCount, int totalCount, boolean scrolling){
		if(presenter!=null){
			// scrolling is true when called from disposeScrolling, which includes the debounced
			// idle path, and false only from the skipScroll path in onScrolled.
			presenter.sendRecyclerExposureIf(adapter, firstPosition, visibleCount, totalCount, scrolling);
		}
		if(DebugLog.enabled){
			DebugLog.d(logTag, "disposeRecyclerViewScroll:" +  firstPosition + "," + visibleCount+","+scrolling);
		}
	}

	/**
	 * 使用延时处理
	 */
	private void disposeStaticScroll(final RecyclerView.Adapter adapter, final int firstPosition, final int visibleCount, final int totalCount){
		// Cancels the previous pending send, so idle events less than one second apart produce
		// only the last one.
		SubscriptionUtils.unsubscribe(new Subscription[]{subscription});
		// delay runs on RxJava's computation scheduler, and observeOn brings the callback back to
		// the main thread.
		subscription = Observable.just(new ScrollInfo(adapter , firstPosition , visibleCount ,  totalCount)).delay(1000, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ScrollInfo>() {
					public void call(ScrollInfo info) {
						disposeScrolling( info.recyclerView ,  info.firstPosition , info.lastPosition , info.itemCount);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// Errors are only printed; no message is sent for that event.
						throwable.printStackTrace();
					}
				});


		if(DebugLog.enabled){
			DebugLog.d(logTag, "disposeStaticRecyclerViewScroll:" +  firstPosition + "/" + visibleCount);
		}
	}

}
