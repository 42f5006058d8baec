/*
 * Opens an entry described by a JSON string in two asynchronous stages. First the media module is
 * loaded and handed the JSON as an EnterJson protocol object; then the target wrapper manager is
 * fetched and given the raw JSON. A failure at any stage skips the rest and reaches the error
 * action, which broadcasts a request to hide the splash screen.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.EnterProxyProtocol;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.FanxingMediaWrapper;

import rx.functions.Action1;
import rx.functions.Func1;

public class FanxingEnterLauncher {

	public static void launchEnter(final Context context, final String json) {

		FanxingMediaWrapper.loadModule()
				.flatMap(new Func1<IFanxingMediaModule, rx.Observable<?>>() {
					@Override
					public rx.Observable<?> call(IFanxingMediaModule module) {
						return module.handleEnterJson(context, new EnterProxyProtocol.EnterJsonBuilder().build(json));
					}
				}).flatMap(new Func1<Object, rx.Observable<IFanxingTargetWrapperManager>>() {
					@Override
					public rx.Observable<IFanxingTargetWrapperManager> call(Object o) {
						// The first stage's result is ignored; it only has to finish before this
						// step runs.
						return FanxingModule.getInstanceAsynchronous();
					}
				}).subscribe(new Action1<IFanxingTargetWrapperManager>() {
					@Override
					public void call(IFanxingTargetWrapperManager iFanxingTargetWrapperManager) {
						iFanxingTargetWrapperManager.getFanxingTargetWrapper().handleEnterJson(context, json);
					}
				}, new SimpleErrorAction1() {
					@Override
					public void call(Throwable throwable) {
						super.call(throwable);
						BroadcastHelper.sendBroadcast(new Intent("action_media_act_hide_splash_from_other_act"));
					}
				});
	}

}
