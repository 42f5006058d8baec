/*
 * Runs the page's dialog handlers in a fixed priority order and shows at most one dialog per
 * manager.
 */
package com.zaltatro.android.audiobook.nav.recmodule.dialogs;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 听书频道页弹窗管理器
 *
 * 包括广告、个性推荐、听书券等弹窗
 *
 */
public class NavDialogManager implements NavDialogListener {

	/**
	 * Once true, showDialog ignores further dialogs and the show pass is skipped.
	 */
	private boolean hasShownDialog = false;
	private boolean hostHidden = false;
	private boolean isSingle = false;
	private boolean enabled = true;
	private boolean started = false;


	// 非single模式下共享：是否已显示过弹窗
	private static boolean hasShownAnyDialog;

	private Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			cleanExpired();
		}
	};


	@Override
	public void onDialogClosed(BaseDialog dialog) {
		// Closing any dialog tears down the whole manager, so no further dialogs follow on this
		// page.
		release();
	}

	public void showDialog(BaseDialog dialog) {
		if(dialog != null && !hasShownDialog) {
			dialog.show();
			hasShownDialog = true;
			if(!isSingle){
				// Only non-single managers set the shared flag, which makes later non-single
				// managers start disabled.
				hasShownAnyDialog = true;
			}
		}
	}
	public static void safeRelease(NavDialogManager mgr) {
		if(mgr != null) {
			mgr.release();
		}
	}

	public boolean canUse() {
		return enabled && started;
	}

	public boolean isHostHidden() {
		return hostHidden;
	}

	@Override
	public void onDismissed(NavDialogHandler handler) {
		// A handler's data notice only leads to a show pass when the host is visible, the manager
		// is started and enabled, and nothing has been shown yet.
		if(!hostHidden && canUse() && !hasShownDialog) {
			showDialogs();
		}
	}


	private void showDialogs() {
		for (NavDialogHandler h : handlers) {
			// Handlers go in order. The loop stops at the first one that shows, or at one that
			// isn't ready, meaning still loading and not blocked. With ad, recommendation and
			// coupon handlers, an ad that is still loading holds back a coupon that has already
			// loaded.
			if(h.tryShow() || !h.isReadyToShow()) {
				break;
			}
		}
		scheduleCheck();
	}

	private void scheduleCheck() {
		ThreadUtils.removeFromMainThread(checkTask);
		// Any pending check is removed before the new post, so bursts of calls collapse into a
		// single cleanExpired run.
		ThreadUtils.postToMainThreadDelayed(checkTask, 5L);
	}


	private List<NavDialogHandler> handlers = new ArrayList<>();

	private void cleanExpired() {
		// Expired handlers are collected first and removed after the loop, which avoids changing
		// the list while iterating over it. An empty list then releases the manager.
		List<NavDialogHandler> expired = new ArrayList<>();
		for (NavDialogHandler navDialogHandler : handlers) {
			if(navDialogHandler.isExpired()) {
				navDialogHandler.release();
				expired.add(navDialogHandler);
			}
		}
		if(CollectionUtils.isNotEmpty(expired)) {
			handlers.removeAll(expired);
		}
		if(!CollectionUtils.isNotEmpty(handlers)) {
			release();
		}
	}
	
	public NavDialogManager(DelegateFragment fragment, boolean single) {
		this.isSingle = single;
		if(!single) {
			hasShownDialog = hasShownAnyDialog;
		}
		// A manager created after a dialog has already been shown stays disabled and has no
		// handlers.
		if(hasShownDialog) {
			enabled = false;
		} else {
			addHandler(new AudioBookAdHandler(fragment));
			if (!single) {//整个生命周期只显示一次
				addHandler(new PersonRecDialogHandler(fragment));
			}
			addHandler(new CouponDialogHandler(fragment));
		}
	}
	
	public void addHandler(NavDialogHandler handler) {
		// Duplicates are ignored, based on equals; the handler is wired to this manager as both
		// its listener and its owner.
		if(handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
			handler.setListener(this);
			handler.setManager(this);
		}
	}

	public void onStart() {
		if (DebugLog.enabled) {
			logState("onStart");
		}
		started = true;
		// Started is set before the check, but handlers only start if the manager is enabled;
		// after release, enabled is never set true again.
		if(!canUse()) {
			return;
		}
		for (NavDialogHandler handler : handlers) {
			handler.onStart();
		}
	}
	
	public void onHide() {
		if(DebugLog.enabled) {
			logState("onHide");
		}
		if(hostHidden) {
			return;
		}
		hostHidden = true;
	}
	public void onShow() {
		if(DebugLog.enabled) {
			logState("onShow");
		}
		// This acts only on a hidden-to-visible change. Handlers may start loading here, and a
		// show pass runs at once.
		if(!hostHidden) {
			return;
		}
		hostHidden = false;
		if(!canUse() || hasShownDialog) {
			return;
		}
		for (NavDialogHandler handler : handlers) {
			handler.onShow();
		}
		showDialogs();
	}
	
	
	public void release() {
		hostHidden = false;
		enabled = false;
		started = false;
		// The pending check is cancelled, so cleanExpired can't run on the cleared list.
		ThreadUtils.removeFromMainThread(checkTask);
		for (NavDialogHandler navDialogHandler : handlers) {
			navDialogHandler.release();
		}
		handlers.clear();
		if (DebugLog.enabled) {
			DebugLog.d(getLogTag(), "Mgr.release");
		}
	}

	private void logState(String action) {
		DebugLog.i(getLogTag(), action + ":[isHostHide=" + hostHidden + ","
				+ "canUse=" + canUse() + "," + "hasShowedSomeDialog="
				+ hasShownDialog + "]");
	}

	private String getLogTag() {
		return isSingle ? "NavDialogsMgr.single" : "NavDialogsMgr";
	}
	
}
