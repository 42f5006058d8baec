/*
 * Base class for one kind of page dialog. It holds the fragment, plus the manager and listener
 * that the manager assigns in addHandler. Subclasses override the lifecycle hooks and the ready,
 * expired and show checks, and the defaults do nothing.
 */
package com.zaltatro.android.audiobook.nav.recmodule.dialogs;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.android.audiobook.nav.recmodule.helper.RecDisplayUtil;

public class NavDialogHandler {

	private NavDialogListener listener;
	protected NavDialogManager manager;
	protected DelegateFragment fragment;
	public void setListener(NavDialogListener listener) {
		this.listener = listener;
	}
	
	public void setManager(NavDialogManager manager) {
		this.manager = manager;
	}
	/**
	 * 通知监听者状态有变化，由其决定是否显示弹窗
	 */
	public void notifyDismissed() {
		// Without a listener the notice is silently dropped, so a handler that isn't added to a
		// manager never triggers a show pass.
		if(listener != null) {
			listener.onDismissed(this);
		}
	}
	public void notifyDialogClosed(BaseDialog dialog) {
		if(listener != null) {
			listener.onDialogClosed(dialog);
		}
		
	}
	
	protected boolean isBlocked() {
		// A handler is blocked when there is no valid user or when the network setting forbids
		// recommendations.
		return !UserPrefs.hasValidUser() || !RecDisplayUtil.canShowOnNetwork();
	}
	
	public NavDialogHandler(DelegateFragment fragment) {
		this.fragment = fragment;
	}
	/*
	 * 数据过期了，不需要再显示了
	 */
	public boolean isExpired() {
		return false;
	}
	public boolean isReadyToShow() {
		// Returning false means a handler that doesn't override this stops the manager's show loop
		// when its tryShow also fails.
		return false;
	}
	public boolean tryShow() {
		return false;
	}
	public void onStart(){};
	public void onShow(){};
	public void release(){};
}
