/*
 * Sets up and runs one mini app page from its launch arguments, and drives how the page loads and
 * displays it. readArguments stores the route, keyword and extra path, and chooses a display mode
 * from the game id. It then hands the route to the MiniAppManager singleton, or shows the error
 * path when no route is given. onStateChanged handles each MiniAppState: an exit state shows an
 * error page, and a ready state opens the route whose key equals the current pid. openRoute
 * chooses between a child sub page and a plain page load, based on the app type, and lastRoute
 * stops the same path from opening twice. onResume starts a timer, and onPause uses it to report
 * play, tail and loading durations.
 */
package com.zaltatro.android.app.miniapp.main.page.delegate;

import android.arch.lifecycle.Observer;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.zaltatro.android.app.miniapp.GameState;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.MiniAppSession;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.action.RouteOpenAction;
import com.zaltatro.android.app.miniapp.main.page.PageController;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultFragment;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultController;
import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.android.app.miniapp.main.process.account.GameUserIdMapper;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppErrorCodes;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;

import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理mainPage中路由事件
 */

public final class MiniAppRouteDelegate {

	/**
	 * Host fragment. Its activity supplies the window, the orientation, the support fragment stack
	 * and the status bar; getChildFragmentManager hosts the sub page.
	 */
	private FragmentCompat fragment;
	/**
	 * Set from elapsedRealtime in onResume and subtracted in onPause. It stays 0 until the first
	 * resume.
	 */
	private long startTime = 0L;
	private AppRouteEntity appRoute;
	private String keyword;
	private String extraAppPath;
	private boolean isMiniApp;
	/**
	 * Static, so it is shared by every instance. updateTitle turns the page loading on once and
	 * clears the flag, and onRouteRequested sets it again when a new path arrives.
	 */
	private static boolean needLoading = true;
	private PageController pageView;
	// 展示模式：1 游戏，2 普通，4 全屏游戏
	private int displayMode;
	/**
	 * The route last passed to openRoute, compared by appPath to skip reopening it.
	 * onRouteRequested clears it for a different path. onPause reports game stats only while it is
	 * set.
	 */
	private AppRouteEntity lastRoute;
	private Observer<MiniAppState> stateObserver;
	private AbsPageDelegate pageDelegate;

	public MiniAppRouteDelegate(FragmentCompat fragment, Observer<MiniAppState> stateObserver, PageController pageView, AbsPageDelegate pageDelegate) {
		this.fragment = fragment;
		this.stateObserver = stateObserver;
		this.pageView = pageView;
		this.pageDelegate = pageDelegate;
	}

	/**
	 * Expects a non-null Bundle. Example: with no game route entity, gameId stays 0 and
	 * displayMode becomes 2; with gameId 5, displayMode becomes 1 unless applyWindowFlags raises
	 * it to 4.
	 */
	public void readArguments(Bundle args) {
		appRoute = args.getParcelable("app_route_entity");
		isMiniApp = args.getBoolean("is_mini_app");
		keyword = args.getString("keyword", "");
		GameRouteEntity gameRouteEntity = args.getParcelable("app_game_route_entity");
		int gameId = 0;
		// A missing game route is replaced by an empty entity, so RouteOpenAction below always
		// receives a non-null one.
		if (gameRouteEntity != null) {
			gameId = gameRouteEntity.getGameId();
		} else {
			gameRouteEntity = new GameRouteEntity();
		}
		String extraAppPath = args.getString("extra_app_path");
		// An empty or absent value leaves the field unchanged, which is null on the first call.
		if (!TextUtils.isEmpty(extraAppPath)) {
			this.extraAppPath = Uri.decode(extraAppPath);
		}

		if (gameId > 0) {
			// Mode 1 is set before applyWindowFlags so that the call can overwrite it with 4.
			this.displayMode = 1;
			this.applyWindowFlags(gameId);
		} else {
			this.displayMode = 2;
		}

		if (appRoute != null) {
			// Order: notify the APIs of the pid, load the app, post the open action on the
			// session, then compare the session's game id with the new one.
			MiniAppManager.getInstance().sendToApis(appRoute.getPid());
			if (DebugLog.e) {
				DebugLog.i("kg_miniapp", "MainPage content appRouteEntity: " + appRoute);
			}
			MiniAppManager.getInstance().loadApp(appRoute);
			MiniAppManager.getInstance().getAppSession().postAction(new RouteOpenAction(gameRouteEntity, appRoute));
			this.resetBridgeOnGameChange(gameId);
		} else {
			if (DebugLog.e) {
				DebugLog.i("kg_miniapp", "exitMiniApp");
			}
			// Without a route, the page goes down the launch error path with an empty redirect.
			MiniAppRouteDelegate.this.exitMiniApp();
		}
	}

	/**
	 * The first matching check wins. The first check sets landscape plus fullscreen and the second
	 * sets fullscreen only. Any exception from the window calls, such as one from a null activity,
	 * is logged, and displayMode stays 4 anyway.
	 */
	private void applyWindowFlags(int gameId) {
		if (MiniAppErrorCodes.isKnownError(gameId)) {
			this.displayMode = 4;
			try {
				this.fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				this.fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} catch (Exception e) {
				DebugLog.printStackTrace(e);
			}

		} else if (MiniAppErrorCodes.isNotModified(gameId)) {
			this.displayMode = 4;
			try {
				this.fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} catch (Exception e) {
				DebugLog.printStackTrace(e);
			}

		}
	}

	/**
	 * Dereferences appRoute, so readArguments must have stored a non-null route first. The loading
	 * view gets the app's icon, name and company.
	 */
	public void updateTitle() {
		final String appName = appRoute.getName();
		final String logoUrl = appRoute.getIcon();

		if (needLoading) {
			if (DebugLog.e)
				DebugLog.i("kg_miniapp", "showLoading");
			pageView.setLoading(true);
			needLoading = false;
		}
		if (this.pageDelegate != null) {
			this.pageDelegate.titleDelegate.showLoading();
			this.pageDelegate.loadingView.setTopIcon(logoUrl);
			this.pageDelegate.loadingView.setTitle(appName);
			this.pageDelegate.loadingView.setProvideName(appRoute.getCompany());
			this.pageDelegate.titleDelegate.hideBackIcon();
			this.pageDelegate.titleDelegate.adjustTitleMargin();

			// 主进程
			if (!KGCommonApplication.isKmaProcess()) {
				this.pageDelegate.titleDelegate.setTitle(appName);
			}
		}

	}

	/**
	 * Resets the JS bridge only when a session and state exist and the state's game id differs
	 * from the incoming one. Example: state 7 and new 0 resets it, while state 7 and new 7 keeps
	 * it.
	 */
	private void resetBridgeOnGameChange(int gameId) {
		MiniAppSession appSession = MiniAppManager.getInstance().getAppSession();
		if (appSession != null) {
			MiniAppState appState = appSession.getState();
			if (appState != null) {
				if (this.pageDelegate != null && appState.getGameId() != gameId) {
					this.pageDelegate.resetJSBridgeState();
				}
			}
		}
	}

	/**
	 * Returns whether the route should be handled. A repeat of lastRoute's path returns false,
	 * unless it is a game route and a GameResultFragment is last in the activity's fragment list.
	 * A new path, or no lastRoute, clears lastRoute so openRoute will not skip it, and also
	 * re-arms needLoading. Every path except a repeated non-game route resets playerExitRoom to
	 * false.
	 */
	public boolean onRouteRequested(AppRouteEntity route) {
		if (lastRoute != null && lastRoute.getAppPath().equals(route.getAppPath())) {
			// 栈顶是游戏结果页时返回true
			if (route.isGame()) {
				List<Fragment> fragments = this.fragment.getActivity().getSupportFragmentManager().getFragments();
				// The last entry of the fragment list is treated as the top of the stack.
				if (fragments != null && fragments.size() > 0 && fragments.get(fragments.size() - 1) instanceof GameResultFragment) {
					GameResultController.getInstance().setPlayerExitRoom(false);
					return true;
				}
				GameResultController.getInstance().setPlayerExitRoom(false);
			}
			return false;
		} else {
			lastRoute = null;
			needLoading = true;
			GameResultController.getInstance().setPlayerExitRoom(false);
			return true;
		}
	}

	/**
	 * 退出小游戏
	 */
	public void exitMiniApp() {
		showLaunchError("");
	}

	/**
	 * The toast appears only when DebugLog.e is set. The error page is reloaded only for non mini
	 * app launches.
	 */
	public void showLaunchError(String redirect) {
		if (DebugLog.e) {
			ToastUtils.show(this.fragment.getActivity(), "乐听小程序启动失败");
		}
		if (!isMiniApp) {
			showErrorPage(redirect);
		}
	}

	private void showErrorPage(String redirect) {
		// An empty redirect reloads the page with an empty URL, the same call showEmptyError
		// makes.
		pageView.reloadWithUrl(redirect);
	}

	private void showEmptyError() {
		pageView.reloadWithUrl("");
	}

	public void onResume() {
		if (appRoute != null) {
			// App type 3 keeps the status bar mode untouched, both here and in onPause.
			if (appRoute.getAppType() != 3) {
				StatusBarUtils.setLightMode(this.fragment.getActivity().getWindow(), true);
			}
		}
		// displayMode is 0 until readArguments runs, so no title mode is applied before then.
		if (this.displayMode > 0) {
			if (this.pageDelegate != null) {
				this.pageDelegate.titleDelegate.applyTitleMode(this.fragment.getActivity().getWindow(), this.pageDelegate.getContainer(), this.displayMode);
			}
		}
		this.startTime = SystemClock.elapsedRealtime();
		MiniAppManager.getInstance().onResume();
	}

	public void onPause() {
		if (appRoute != null) {
			if (appRoute.getAppType() != 3) {
				StatusBarUtils.setLightMode(this.fragment.getActivity().getWindow(), false);
			}
		}
		// Both durations start from the resume time. tailDuration may shrink below to the time
		// since the loading view disappeared.
		long gameDuration = SystemClock.elapsedRealtime() - this.startTime;
		long tailDuration = SystemClock.elapsedRealtime() - this.startTime;
		long loadingDuration = 0;
		if (this.pageDelegate != null) {
			// While the loading view is visible the method returns here, so no stats are sent and
			// MiniAppManager.onPause is not reached.
			if (((View) this.pageDelegate.loadingView).getVisibility() == View.VISIBLE) {
				return;
			}
			loadingDuration = this.pageDelegate.loadingView.getLoadingTime();
			long loadingGoneTime = this.pageDelegate.loadingView.getLoadingGoneTime();
			if (DebugLog.e) {
				DebugLog.i("kg_miniapp", "finish game, goneTime: " + loadingGoneTime);
			}
			if (loadingGoneTime > 0) {
				// Example: now 50000, startTime 40000 and loadingGoneTime 46000 give gameDuration
				// 10000 and tailDuration min(10000, 4000) = 4000.
				tailDuration = Math.min(tailDuration, SystemClock.elapsedRealtime() - loadingGoneTime);
				this.pageDelegate.loadingView.hideLoading();
			}
		}
		// Reports only when the session state has a positive game id, a route has been opened and
		// its name is non-empty. The three reports share message 40 and differ by their statistics
		// value.
		if (MiniAppManager.getInstance().getAppSession().getState().getGameId() > 0 && lastRoute != null) {
			String gameName = lastRoute.getName();
			if (!TextUtils.isEmpty(gameName)) {
				if (gameDuration > 0) {
					if (DebugLog.e) {
						DebugLog.i("kg_miniapp", String.format("finish game, duration: %s, name: %s", gameDuration, gameName));
					}
					Bundle bundle = new Bundle();
					bundle.putString("spt", String.valueOf(gameDuration));
					bundle.putString("svar1", gameName);
					bundle.putInt("statistics", 1);
					KmaMessenger.getInstance().sendMessage(40, bundle, null);
				}
				if (tailDuration > 0) {
					if (DebugLog.e) {
						DebugLog.i("kg_miniapp", String.format("finish game, duration: %s, name: %s", gameDuration, gameName));
					}
					Bundle bundle = new Bundle();
					bundle.putString("spt", String.valueOf(tailDuration));
					bundle.putString("svar1", gameName);
					bundle.putInt("statistics", 6);
					KmaMessenger.getInstance().sendMessage(40, bundle, null);
				}
				// The loading time is reported only when it lies strictly between 0 and 300000 ms,
				// that is, under five minutes.
				if (loadingDuration > 0 && loadingDuration < 300000) {
					Bundle bundle = new Bundle();
					bundle.putString("spt", String.valueOf(loadingDuration));
					bundle.putString("svar1", "游戏加载和匹配");
					bundle.putInt("statistics", 8);
					KmaMessenger.getInstance().sendMessage(40, bundle, null);
				}

			}

		}

		MiniAppManager.getInstance().onPause();
	}

	public void observeState() {
		// Registers the host fragment and state observer with the shared manager.
		MiniAppManager.getInstance().init(fragment, stateObserver);
	}

	public void onStateChanged(MiniAppState miniAppState) {
		// An exit state returns early, so neither the loading reset nor the routing below runs for
		// it.
		if (miniAppState != null && miniAppState.isExitApp()) {
			MiniAppUtil.reportPosition("01");
			AppRouteEntity appRouteEntity = miniAppState.getCurrentRoute();
			if (appRouteEntity != null) {
				pageView.setLoading(false);
				// The redirect URL of the current route becomes the error page address.
				showLaunchError(appRouteEntity.getRedirectUrl());
			} else {
				MiniAppRouteDelegate.this.exitMiniApp();
			}
			if (DebugLog.e) {
				DebugLog.i("kg_miniapp", "onChanged exitMiniApp");
			}
			return;
		}
		if (DebugLog.e) {
			DebugLog.i("kg_miniapp", "onChanged: " + miniAppState);
		}

		if (this.pageDelegate != null && this.pageDelegate.loadingView != null)
			this.pageDelegate.loadingView.resetLoading();

		// Routing happens only after both X5 initialization and loading are finished. Otherwise a
		// state that asks for loading turns the spinner on if it is not already running.
		if (miniAppState != null && miniAppState.isInitializedX5() && miniAppState.isLoadFinished()) {
			Set<Map.Entry<String, AppRouteEntity>> entrySet = miniAppState.routeMap.entrySet();
			Iterator<Map.Entry<String, AppRouteEntity>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, AppRouteEntity> next = iterator.next();
				// Opens only the first entry whose key equals the current pid and whose appPath is
				// non-empty. When no entry matches, nothing opens.
				if (next.getKey().equals(miniAppState.getCurrentPid()) && !TextUtils.isEmpty(next.getValue().getAppPath())) {
					openRoute(next.getValue());
					break;
				}
			}
		} else if (miniAppState != null && miniAppState.isShowLoading()) {
			pageView.setLoading(true);
			if (this.pageDelegate != null && !this.pageDelegate.loadingView.isLoading()) {
				this.pageDelegate.loadingView.showLoading();
			}
		}
	}

	private void openRoute(AppRouteEntity route) {
		if (lastRoute != null && lastRoute.getAppPath().equals(route.getAppPath())) {
			return;
		}
		// lastRoute is set before the URL is checked, so a route that fails below is not retried
		// for the same path until onRouteRequested clears it.
		lastRoute = route;
		int appType = route.getAppType();
		switch (appType) {
			case 1:
			case 4:
				// Types 1 and 4 load a local URL. When it is empty, a blank page is shown and the
				// page manager is asked to kill the mini app.
				String url = MiniAppUtils.getLocalUrl(fragment, extraAppPath, route);
				if (TextUtils.isEmpty(url)) {
					MiniAppUtil.reportPosition("02");
					showEmptyError();
					MiniAppManager.getInstance().getPageManager().handlePageEvent("killMiniApp", null, null);
				} else {
					showContent(url);
				}
				break;
			case 2:
				// Type 2 uses the route's appPath directly as the URL, after the game query is
				// added.
				String url2 = route.getAppPath();
				if (TextUtils.isEmpty(url2)) {
					showEmptyError();
				} else {
					url2 = appendGameQuery(url2);
					showContent(url2);
				}

				break;
			case 3:
				String url3 = MiniAppUtils.getLocalUrl(fragment, extraAppPath, route);
				if (!TextUtils.isEmpty(url3) && !"".equals(keyword)) {
					url3 = url3 + "?keyword=" + keyword;
				}
				pageView.setLoading(false);
				// Type 3 is loaded as a plain page. If its URL is empty, the page falls back to
				// the redirect URL of the session's current route, or to a blank page.
				if (TextUtils.isEmpty(url3)) {
					MiniAppSession appSession = MiniAppManager.getInstance().getAppSession();
					if (appSession != null && appSession.getState().getCurrentRoute() != null) {
						showErrorPage(appSession.getState().getCurrentRoute().getRedirectUrl());
					} else {
						showEmptyError();
					}
				} else {
					pageView.loadPage(url3);
				}
				break;
			default:
				showEmptyError();
				break;
		}

	}

	/**
	 * Changes the URL only for a valid session with a positive game id. Invite modes 3 and 4 add
	 * the inviter only, mode 2 adds inviter and acceptor, mode 5 adds the random string, and any
	 * other mode returns the URL unchanged.
	 */
	private String appendGameQuery(String url) {
		if (MiniAppManager.getInstance().hasValidSession() && MiniAppManager.getInstance().getAppSession().getState().getGameId() > 0) {
			GameState gameState = MiniAppManager.getInstance().getAppSession().getState().getGameState();
			switch (gameState.getGameInviteMode()) {
				case 3:
				case 4:
					url = appendInviteParams(true, url, gameState);
					break;
				case 2:
					url = appendInviteParams(false, url, gameState);
					break;
				case 5:
					url = appendUserQuery(url, gameState);
					break;
				default:
					break;
			}
		}
		return url;
	}

	private String appendUserQuery(String url, GameState gameState) {
		try {
			URL urlObj = new URL(url);
			String query = urlObj.getQuery();
			if (TextUtils.isEmpty(query)) {
				query = "?" + gameState.getRandomString();
			} else {
				query = "?" + query + "&" + gameState.getRandomString();
			}
			return new URL(new URL(url), query).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return url;
		}
	}

	/**
	 * Replaces any existing query with inviteUid, then acceptUid unless onlyInviter is true, then
	 * randStr. Example: inviteUid 12 and acceptUid 34 give "?inviteUid=12&acceptUid=34&randStr=…".
	 * Any exception returns the URL unchanged.
	 */
	private String appendInviteParams(boolean onlyInviter, String url, GameState gameState) {
		try {
			int gameId = gameState.getGameId();
			GameResultEntity.UserInfo inviteUser = gameState.getInvitedUserInfo();
			long inviteUid = GameUserIdMapper.decodeAccountId(gameId, inviteUser.getUserId());
			StringBuilder sb = new StringBuilder();
			sb.append("?inviteUid=").append(inviteUid);
			if (!onlyInviter) {
				GameResultEntity.UserInfo acceptUser = gameState.getAcceptUserInfo();
				long acceptUid = GameUserIdMapper.decodeAccountId(gameId, acceptUser.getUserId());
				sb.append("&acceptUid=").append(acceptUid);
			}
			sb.append("&randStr=").append(gameState.getRandomString());

			return new URL(new URL(url), sb.toString()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return url;
		}
	}

	/**
	 * Does nothing without a page delegate. If the loading animation is running, showing the
	 * content waits for the animation's end listener; otherwise it happens at once.
	 */
	private void showContent(String url) {
		if (DebugLog.e) {
			DebugLog.i("kg_miniapp", "showContent fast mode: " + url);
		}
		if (this.pageDelegate != null) {
			this.pageDelegate.showSubPage(this.fragment.getChildFragmentManager(), url);
			pageView.setLoading(false);
			if (this.pageDelegate.loadingView.isLoading()) {
				this.pageDelegate.loadingView.stopLoadingAnimation();
				this.pageDelegate.loadingView.setLoadingAnimEndListener(new Runnable() {
					@Override
					public void run() {
						MiniAppRouteDelegate.this.pageDelegate.showContentView();
					}
				});
			} else {
				this.pageDelegate.showContentView();
			}
		}
	}

	public void release() {
		// Destroys the shared manager, which readArguments, onResume and onPause on any instance
		// also use.
		MiniAppManager.getInstance().destroy();
	}
}
