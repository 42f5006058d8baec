/*
 * Keeps the lifecycle and saved-state bookkeeping shared by the buy delegates. attach records the
 * host activity and, for a MediaActivity, the current fragment, and setListener supplies the
 * BuyFeeView that subclasses drive. The dialog list and savedState together decide hasTasks.
 * onSaveState stores the fragment as the saved state, and onRestoreState clears it and shows the
 * dialogs again. onDestroy dismisses and empties the dialogs and drops the fragment and the state.
 */
package com.zaltatro.framework.musicfees.ui.dialog2;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.feeswitch.HideDialogUtils;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract.BuyCallback;
import com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract.BuyFeeView;
import com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract.BuyListener;
import com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract.BuyState;

import java.util.ArrayList;
import java.util.List;

/**
 * General task delegate.
 * 
 */
public abstract class MusicFeesDelegate implements BuyCallback, BuyState, BuyListener {
	/**
	 * Dialogs owned by this delegate: they are shown again on restore, and dismissed and then
	 * removed on destroy.
	 */
	protected List<BaseDialog> taskList = new ArrayList<BaseDialog>();
	
	protected final String tag;
	private AbsFrameworkFragment fragment;
	protected AbsFrameworkActivity activity;
	protected BuyFeeView listener;

	/**
	 * The object last passed to saveState, compared by identity in isStateOf; null when nothing is
	 * saved.
	 */
	protected Object savedState = null;

	public MusicFeesDelegate() {
		// Log tag built from the runtime class, so a subclass named X logs as MusicFeesDelegate/X.
		tag = "MusicFeesDelegate/" + getClass().getSimpleName();
	}

	public int getPriority() {
		return 0;
	}
	
	public void onCreate() {
		if (DebugLog.enabled) DebugLog.log(tag, "onCreate");
	}
	
	public void attach(AbsFrameworkActivity activity) {
		this.activity = activity;
		// Only a MediaActivity sets the fragment; for any other activity the fragment keeps its
		// earlier value, which is null before the first attach and after onDestroy.
		if (activity instanceof MediaActivity) {
			fragment = FragmentLauncher.getCurrentFragment();
		}
		if (DebugLog.enabled) DebugLog.log("Task-mgr-state", "valid.contruction:" 
				+ HideDialogUtils.getClassName(fragment) + "/" + HideDialogUtils.getClassName(this.activity));
	}
	
	public AbsFrameworkFragment getFragment() {
		return fragment;
	}

	/** The activity the delegate is attached to (attach). */
	public AbsFrameworkActivity getHostActivity() {
		return activity;
	}

	public List<BaseDialog> getTasks() {
		return taskList;
	}

	public void onSaveState(Object state) {
		// The given state is ignored; the current fragment is what gets saved, so isStateOf later
		// matches that fragment.
		saveFragmentState();
	}

	public void onRestoreState(Object state) {
		// The saved object is forgotten before the dialogs are shown again, so from here hasTasks
		// depends on taskList alone.
		savedState = null;
		if (DebugLog.enabled) DebugLog.log("Task-mgr-state", "valid.onRestoreState:"
				+ HideDialogUtils.getClassName(state) + "/" + taskList.size());
		HideDialogUtils.showDialogs(taskList);
	}

	public void saveState(Object state) {
		this.savedState = state;
		if (DebugLog.enabled) DebugLog.log("Task-mgr-state", "valid.onSaveState:"
				+ HideDialogUtils.getClassName(savedState));
	}

	public void saveFragmentState() {
		saveState(fragment);
	}
	
	public boolean hasTasks() {
		// True while any dialog is held or any state is saved, even when the list is empty.
		return CollectionUtils.isNotEmpty(taskList) || savedState != null;
	}

	public boolean isStateOf(Object state) {
		// Identity comparison; a null argument never matches, even when nothing is saved.
		return state != null && state == savedState;
	}
	
	public void onDestroy() {
		fragment = null;
		HideDialogUtils.dismissDialogs(taskList);
		taskList.clear();
		savedState = null;
		if (DebugLog.enabled) DebugLog.log("Task-mgr-state", "onDestroy");
	}
	
	public void setListener(BuyFeeView listener) {
		this.listener = listener;
	}
}
