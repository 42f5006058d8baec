/*
 * Base class for a tabbed local-music screen. Subclasses supply the tab titles, child fragment
 * classes, the fragment array and the refresh flags, and onActivityCreated builds these before the
 * swipe adapter is set up. A tab click goes through switchTab, which stores the new index and
 * marks a pending switch. The pending refresh and the title update run later in
 * onPageScrollStateChanged, once the pager reports state 0. A floating tip TextView is added to
 * the WindowManager on demand and removed by a delayed HIDE_TIP message or in onDestroyView. A
 * login/logout receiver lives from onActivityCreated to onDestroyView.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.LocationDelegateManager;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.launcher.BackupRecoveryLauncher;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.SwipeTabViewScrollContainer;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.Lifecycle;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.lang.ref.WeakReference;

/**
 * 本地音乐主页
 */
public abstract class AbsLocalBaseMainFragment<T extends LocalCommonBaseFragment> extends DelegateFragment
		implements DelegateHelper.DelegateListener {
	protected SwipeTabViewScrollContainer tabContainer;

	/**
	 * Set only after addTipView succeeds and cleared on removal or failure, so the next showTip
	 * adds the view to the window again.
	 */
	private boolean tipAttached = false;
	private WindowManager windowManager;
	private UserLoginReceiver loginReceiver;
	protected TipHandler handler;
	protected String[] tabTitles;
	/**
	 * The same value indexes fragments, tabTitles and pendingRefresh, so subclasses must return
	 * arrays at least as long as fragments.
	 */
	public int currentIndex = 0;
	protected Class<T>[] fragmentClasses;
	protected T[] fragments;
	protected TextView tipView;
	/**
	 * Set by switchTab and cleared in onPageScrollStateChanged, which does the deferred work for
	 * the new tab.
	 */
	private boolean pendingSwitch = false;
	/**
	 * One flag per tab. When the flag is true and that tab becomes current, refreshSearch runs
	 * once the scroll ends, and then the flag is cleared.
	 */
	protected boolean[] pendingRefresh;
	protected boolean wrapperMode = false; // 包装模式, 使用父Fragment的标题栏
	private final String logTag = "gehu.localMusic";

	private void createTipView() {
		// Inflated with no parent because the view goes straight into the window manager, not into
		// this fragment's layout.
		tipView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.c5r, null);
		tipView.setVisibility(View.GONE);
	}

	private void addTipView() {
		try {

			// A centered wrap-content overlay that is neither focusable nor touchable, so touches
			// still reach the screen under the tip.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			lp.gravity = Gravity.CENTER;
			if (windowManager == null) {
				windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			}
			windowManager.addView(tipView, lp);
			tipAttached = true;
		} catch (Exception e) {
			DebugLog.printException(e);
			tipView = null;
			tipAttached = false;
		}
	}

	protected void removeTipView() {
		if (windowManager == null) {
			windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		}
		// Removes the view only while it is attached, so a tip that was never added or was already
		// removed is left alone.
		if (tipView != null && tipView.getParent() != null) {
			windowManager.removeViewImmediate(tipView);
		}
		tipAttached = false;
	}

	/**
	 * 关闭当前页的搜索和弹出视图
	 */
	protected void closeCurrentPopups() {
		// A null slot means that tab's fragment could not be created or restored, so there is
		// nothing to close.
		if (fragments[currentIndex] == null) {
			return;
		}
		SearchDelegate search = fragments[currentIndex].createSearchDelegate();
		if (search != null && search.isSearchShowing()) {
			search.closeSearch();
		}

		LocationDelegateManager locationDelegateManager = fragments[currentIndex].getViewDelegate();
		if (locationDelegateManager != null && locationDelegateManager.isShowing()) {
			locationDelegateManager.hide();
		}
	}

	/**
	 * 上报页面可见
	 */
	protected void reportPageVisible(boolean isCheckCurrent) {
		// With isCheckCurrent set, the report is skipped unless this fragment is the host's
		// current one. onResume passes true.
		if (isCheckCurrent && getCurrentFragment() != this) {
			return;
		}
		Lifecycle.getInstance().onPageResume("LocalMusic", EasyTraceEvent.LOCAL_MUSIC_PAGE_SHOW);

	}

	/**
	 * 初始化Swipe页
	 */
	protected void initFragments(Bundle savedInstanceState, boolean isDeferred) {
		SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
		for (int i = 0; i < fragments.length; i++) {
			try {
				// On restore, each child is looked up by its tab title. A child that is not found
				// leaves its slot null and gets no page.
				if (savedInstanceState != null) {
					fragments[i] = (T) getChildFragmentManager().findFragmentByTag(tabTitles[i]);
				} else {
					// A new instance needs a no-arg constructor and shares this fragment's
					// arguments bundle.
					fragments[i] = fragmentClasses[i].newInstance();
					fragments[i].setArguments(getArguments());
				}
				// 避免fragments中有null出现引起异常
				if (fragments[i] != null) {
					if (isFragmentFirstStartInvoked()) {
						fragments[i].setInvokeFragmentFirstStartBySelf();
					}
					// The page key is the index as a string, for example "0" for the first tab.
					adapter.addPage(fragments[i], i + "", tabTitles[i]);
				}
			} catch (java.lang.InstantiationException e) {
				DebugLog.printException(e);
			} catch (IllegalAccessException e) {
				DebugLog.printException(e);
			}
		}
		getSwipeDelegate().getTabView().setWrapWidth(true);
		getSwipeDelegate().setDeferred(isDeferred);
		getSwipeDelegate().setAdapter(adapter);
		// Runs after the adapter is set, so subclasses see the pages that were just added.
		refreshTabs();
	}

	protected void reportPageHidden() {
		Lifecycle.getInstance().onPagePause("LocalMusic");
	}

	private void registerLoginReceiver() {
		loginReceiver = new UserLoginReceiver(this);
		IntentFilter userActionFilter = new IntentFilter();
		userActionFilter.addAction("com.zaltatro.android.user_login_success");
		userActionFilter.addAction("com.zaltatro.android.user_logout");
		// Subclasses can add further actions here. The receiver passes every action other than
		// login success to onUserAction.
		registerActions(userActionFilter);
		BroadcastHelper.registerReceiver(loginReceiver, userActionFilter);
	}

	/**
	 * 注册登录相关的Action
	 */
	protected void registerActions(IntentFilter intentFilter) {
	}

	@Override
	public TitleDelegate getTitleDelegate() {
		// In wrapper mode the parent's title bar is used, so the parent must be a DelegateFragment
		// or the cast throws.
		if (wrapperMode) {
			return ((DelegateFragment) getParentFragment()).getTitleDelegate();
		} else {
			return super.getTitleDelegate();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// A missing key reads as false, which keeps the fragment's own title bar.
			wrapperMode = getArguments().getBoolean("is_wrapper_mode");
		}
		if (DebugLog.isDebug) DebugLog.log(logTag, "onCreate0");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (DebugLog.isDebug) DebugLog.log(logTag, "onActivityCreated0");
		// Order matters: the arrays must exist before initFragments and the title listeners use
		// them. The handler must exist before delayHideTip or onDestroyView uses it.
		tabTitles = createTabTitles();
		fragmentClasses = createFragmentClasses();
		fragments = createFragments();
		pendingRefresh = createPendingRefreshFlags();
		handler = new TipHandler(this);
		enableSwipeDelegate(this);
		initDelegates();
		setExtraTitleDelegate(getTitleDelegate());
		getTitleDelegate().setTitleVisible(false);
		getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {
			@Override
			public void onTitleClick(View v) {
				// A first-type title click closes the current tab's search and popup view, then
				// restores the title.
				closeCurrentPopups();
				getTitleDelegate().resetTitle();
			}
		});
		getTitleDelegate().setOnTitleClickListener2(new TitleDelegate.OnTitleClickListener2() {
			@Override
			public void onTitleClick(View v) {
				// A second-type title click scrolls the current tab's list back to the top.
				if (fragments[currentIndex] != null && fragments[currentIndex].getListView() != null) {
					fragments[currentIndex].getListView().setSelection(0);
				}
			}
		});
		initFragments(savedInstanceState, false);

		getSwipeDelegate().getTabView()
				.setTabIndicatorColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
		// 注册监听器,更新登录和退出时
		registerLoginReceiver();
		// Runs after every page is created, so each non-null child gets onBeforeLoad once.
		notifyFragmentsReady();
	}

	@Override
	public void onBeforeEnterFragmentCallback(boolean first) {
		super.onBeforeEnterFragmentCallback(first);
		// This can be called before onActivityCreated has built the array.
		if (fragments == null) {
			return;
		}
		for (LocalCommonBaseFragment fragment : fragments) {
			if (fragment != null && fragment.isAlive()) {
				fragment.onBeforeEnterFragmentCallback(first);
			}
		}
	}

	protected void notifyFragmentsReady() {
		for (LocalCommonBaseFragment fragment : fragments) {
			if (fragment != null) {
				fragment.onBeforeLoad();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	protected void showTip(String tip) {
		if (tipView == null) {
			createTipView();
		}
		// If adding the view fails, addTipView sets tipView to null, and the null check below then
		// skips setting the text.
		if (!tipAttached) {
			addTipView();
		}
		if (tipView != null) {
			tipView.setText(tip);
			tipView.setVisibility(View.VISIBLE);
		}
	}

	protected void delayHideTip(int time) {
		// Replaces any pending hide, so only the last call counts. Two calls of delayHideTip(2000)
		// hide the tip 2000 ms after the second call.
		handler.removeMessages(TipHandler.HIDE_TIP);
		handler.sendEmptyMessageDelayed(TipHandler.HIDE_TIP, time);
	}

	public void switchTab(int index) {
		// An out-of-range index or the current tab is ignored. prepareTab runs while currentIndex
		// still names the old tab, and popups are closed on the old tab before the index changes.
		if (index < 0 || index >= fragments.length || index == currentIndex) {
			return;
		}
		prepareTab(index);
		closeCurrentPopups();
		currentIndex = index;
		pendingSwitch = true;
	}

	@Override
	public void onTabClicked(int position) {
		try {
			// Any failure in data collection is swallowed, so the tab still switches.
			DataCollector.getInstance().collect(this);
		} catch (Throwable t) {
		}
		switchTab(position);
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The refresh waits until the pager reports state 0 after a switchTab. Plain swipes leave
		// pendingSwitch false and do nothing here.
		if (state == 0 && pendingSwitch) {
			pendingSwitch = false;
			if (pendingRefresh[currentIndex] && fragments[currentIndex] != null
					&& fragments[currentIndex].isAlive()) {
				fragments[currentIndex].refreshSearch();
				pendingRefresh[currentIndex] = false;
			}
			if (getTitleDelegate() != null) {
				getTitleDelegate().updateTitle();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("play_bar_height", DeviceUtil.getPlayBarHeight());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
		if (fragments != null) {
			for (LocalCommonBaseFragment fragment : fragments) {
				if (fragment != null && fragment.isAlive()) {
					fragment.onSkinAllChanged();
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		reportPageVisible(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		reportPageHidden();
	}

	@Override
	public void onFragmentRestart() {
		super.onFragmentRestart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver is unregistered and pending hide messages are dropped before the tip is
		// removed, so no later message touches the removed view.
		BroadcastHelper.unregisterReceiver(loginReceiver);
		handler.removeMessages(TipHandler.HIDE_TIP);
		removeTipView();
	}

	/**
	 * 处理登录相关的动作
	 */
	protected void onUserAction(String action, Intent intent) {
	}

	protected abstract String[] createTabTitles();

	protected abstract Class<T>[] createFragmentClasses();

	protected abstract T[] createFragments();

	protected abstract void prepareTab(int index);

	protected abstract boolean[] createPendingRefreshFlags();

	protected abstract void refreshTabs();

	/**
	 * Holds the fragment weakly, so queued messages do not keep it alive. A message that arrives
	 * after the fragment is gone or no longer alive is dropped.
	 */
	static class TipHandler extends SafeHandler {
		public static final int HIDE_TIP = 1;
		private static final int SHOW_TAB_MORE_TEXT = 2;
		private final WeakReference<AbsLocalBaseMainFragment> fragmentRef;

		public TipHandler(AbsLocalBaseMainFragment instance) {
			fragmentRef = new WeakReference<AbsLocalBaseMainFragment>(instance);
		}

		@Override
		public void handleMessage(Message msg) {
			AbsLocalBaseMainFragment fragment = fragmentRef.get();
			if (fragment == null || !fragment.isAlive()) {
				return;
			}
			switch (msg.what) {
				case HIDE_TIP: {
					if (fragment.tipView == null) {
						break;
					}
					fragment.tipView.setVisibility(View.GONE);
					fragment.removeTipView();
					break;
				}
				case SHOW_TAB_MORE_TEXT: {
					// Scrolls the tab strip to the current pager item with no offset, so that tab
					// is in view.
					if (fragment.tabContainer != null) {
						fragment.tabContainer.scrollToTab(fragment.getSwipeDelegate().getTabView(),
								fragment.getSwipeDelegate().getCurrentItem(), 0.0F, true);
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Holds the fragment weakly and ignores broadcasts once the fragment is gone or no longer
	 * alive.
	 */
	static class UserLoginReceiver extends BroadcastReceiver {
		private WeakReference<AbsLocalBaseMainFragment> fragmentRef;

		public UserLoginReceiver(AbsLocalBaseMainFragment fragment) {
			fragmentRef = new WeakReference<AbsLocalBaseMainFragment>(fragment);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			AbsLocalBaseMainFragment fragment = fragmentRef.get();
			if (fragment == null || !fragment.isAlive()) {
				return;
			}
			String action = intent.getAction();
			if ("com.zaltatro.android.user_login_success".equals(action)) {
				String source = intent.getStringExtra("source");
				// The source extra picks which backup-recovery entry to launch. Any other source
				// launches nothing, but the menu check below still runs.
				if ("backup_recovery_menu".equals(source)) {
					BackupRecoveryLauncher.launch(fragment, "backup_recovery_menu", "本地音乐/右上角更多菜单/恢复助手", 0);
				} else if ("backup_recovery_refresh".equals(source)) {
					BackupRecoveryLauncher.launch(fragment, "backup_recovery_refresh", "本地音乐/空白页恢复助手按钮", 0);
				} else if ("backup_recovery_footer".equals(source)) {
					BackupRecoveryLauncher.launch(fragment, "backup_recovery_footer", "本地音乐/底部/恢复助手按钮", 0);
				}
				boolean isVipLogin = intent.getBooleanExtra("key_login_type", false);
				// The title menu is refreshed when the key_login_type extra is false or missing,
				// and left as it is when the extra is true.
				if (!isVipLogin) {
					if (fragment.getTitleDelegate() != null) {
						fragment.getTitleDelegate().refreshMenu(true);
					}
				}
			} else {
				// Logout and any actions added through registerActions go to onUserAction.
				fragment.onUserAction(action, intent);
			}
		}
	}

}
