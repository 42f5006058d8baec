/*
 * Warns the user with a toast when the screen goes into the background while it is still meant to
 * be in front. Each onPause schedules a check 500 ms later on the main thread, replacing any
 * pending one. The check is skipped while a login or bind is in progress and otherwise relies on
 * isForeground, which subclasses may narrow. onResume, the destroy callbacks and finish update the
 * flags that the check reads.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HijackingAccountFragment extends CommonBaseAccountFragment {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * The delayed check from the last onPause, kept so that a newer pause can cancel it before
	 * scheduling its own.
	 */
	private rx.Subscription pauseSubscription;
	
	@Override
	public void onPause() {
		super.onPause();
		if(DebugLog.isDebug()) DebugLog.debug("", "onPause-----"+getClass().getSimpleName());
		if(pauseSubscription!=null && !pauseSubscription.isUnsubscribed())
			pauseSubscription.unsubscribe();
		// Checks 500 ms after the pause, on the main thread, so changes made in that window, such
		// as finish or destroy, are seen.
		pauseSubscription = rx.Observable.just(getClass().getSimpleName()).delay(500L, TimeUnit.MILLISECONDS)
		.observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber() {
			@Override
			public void onError(Throwable e) {
				e.printStackTrace();
			}
			@Override
			public void onCompleted() {
			}
			@Override
			public void onNext(Object t) {
				checkHijack((String) t);
			}
			
			public void checkHijack(String className) {
				// No warning while UserLoginManager reports a login running or a bind pending.
				if(UserLoginManager.loginRunning
						|| UserLoginManager.bindPending){
					return;
				}
				
				boolean guideShown = PreferenceStore.isGuideShowing();
				boolean splashShown = PreferenceStore.isSplashShowing();
				if(isForeground() && !guideShown && !splashShown){
					if(DebugLog.isDebug()) DebugLog.debug("", "onPause hijacking-----"+className);
					// hijackToastShown is static, so this guard also covers other instances. The 4
					// s subscription below clears it on either success or error, allowing at most
					// one toast per 4 seconds.
					if(hijackToastShown) return;
            		//防止界面快速切换刷屏
					hijackToastShown = true;
					ToastUtils.show(getContext(), "示例播放器进入后台运行");
					
					rx.Observable.just(getClass().getSimpleName()).delay(4000L, TimeUnit.MILLISECONDS)
					.observeOn(Schedulers.io()).subscribe(new rx.Subscriber<Object>() {
						@Override
						public void onNext(Object t) {
							hijackToastShown = false;
						}
						
						@Override
						public void onError(Throwable e) {
							e.printStackTrace();
							hijackToastShown = false;
						}
						
						@Override
						public void onCompleted() {
						}
					});
				}
			}
		});
	}
	
	/**
	 * True unless blocked or finished; subclasses can add further conditions.
	 */
	protected boolean isForeground() {
		return !hijackBlocked && !isFinished;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(DebugLog.isDebug()) DebugLog.debug("", "onResume-----"+getClass().getSimpleName());
		
		// hijackBlocked is cleared only when no login or bind is in progress. bindPending is
		// cleared after that test, so the first resume after a bind keeps the block and a later
		// one clears it.
		if(!UserLoginManager.loginRunning
				&& !UserLoginManager.bindPending){
			hijackBlocked = false;
		}
		
		if(UserLoginManager.bindPending)
			UserLoginManager.bindPending = false;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(DebugLog.isDebug()) DebugLog.debug("", "onDestroyView-----"+getClass().getSimpleName());
		// Set here, in onDestroy and in finish, so a delayed check arriving afterwards never shows
		// a toast.
		isFinished = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(DebugLog.isDebug()) DebugLog.debug("", "onDestroy-----"+getClass().getSimpleName());
		isFinished = true;
	}
	
	@Override
	public void finish() {
		super.finish();
		isFinished = true;
	}
	
	public static boolean hijackToastShown;
}
