/*
 * Singleton that moves each statistics call off the caller's thread by posting a Runnable to a
 * single InstructionHandler, which then calls the UMS core classes. Label, value-less and callback
 * events all pass through onEventWithCallback to UmsEventSender.send. onPause posts device
 * information until one post gets a successful response.
 */
package com.zaltatro.fanxing.ums;

import android.content.Context;

import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.fanxing.ums.stats.UmsDeviceParams;
import com.zaltatro.fanxing.ums.util.UmsRequester;

import java.util.Map;

/**
 * 统计的具体实现类
 */
public class UmsAgentImpl {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static volatile UmsAgentImpl instance = new UmsAgentImpl();
	private InstructionHandler handler = null;

	private boolean enabled = true;

	/**
	 * 单例模式
	 */
	private UmsAgentImpl(){
		handler = new InstructionHandler("FX.UmsImpl");
	}

	public static UmsAgentImpl getInstance(){
		return instance;
	}

	public void onResume(final Context context){
		handler.post(new Runnable() {
			@Override
			public void run() {
				com.zaltatro.fanxing.ums.core.UmsEventRecorder.recordResume(context);
			}
		});
	}

	public void onEventWithValue(final Context context, final String eventId, final long value){
		handler.post(new Runnable() {
			@Override
			public void run() {
				com.zaltatro.fanxing.ums.core.UmsEventRecorder.recordValueEvent(context, eventId, value);
			}
		});
	}

	public void onPause(final Context context){
		// Once a successful post sets enabled to false, later onPause calls post nothing, though a
		// task already queued still runs.
		if(enabled){
			handler.post(new Runnable() {
				@Override
				public void run() {
					UmsRequester.UmsResponse response = UmsDeviceParams.postDeviceInfo(context);
					if (response != null && response.isSuccess()) {
						enabled = false;
					}
				}
			});
		}
	}

	public void onEventWithLabel(final Context context, final String eventId, final String label){
		onEventWithParams(context, eventId, label, null);
	}

	public void onEventWithParams(final Context context, final String eventId, final String label, final Map<String, String> extraParams){
		onEventWithCallback(context, eventId, label, extraParams, null);
	}

	public void onEventWithCallback(final Context context, final String eventId, final String label, final Map<String, String> extraParams, final UmsRequester.UmsCallback callback){
		// A null context drops the event here, before anything is posted.
		if(context == null){
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				com.zaltatro.fanxing.ums.core.UmsEventSender.send(context, eventId, label, extraParams, callback);
			}
		});
	}

}
