/*
 * Loads the plugin module, or checks for it and downloads it when it cannot be loaded yet, and
 * then passes the stored share parameters to a QueryRequest taken from the plugin. prepareDetect
 * and loadOrDownloadPlugin both write the same static fields, and later asynchronous callbacks
 * read them, so a second call before a callback fires replaces the values that callback uses.
 * loadOrDownloadPlugin leads either to loadPluginAsync, which acts only if setFragmentShow(true)
 * was called first, or to a check callback that starts startDownload. Failures along these paths
 * end in sendStatusBroadcast, whose status depends on the stored pluginType.
 */
package com.zaltatro.android.ksplugin;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.zaltatro.android.common.utils.QueryRequest;
import com.zaltatro.android.support.plugin.PluginManager;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.router.MainTaskRunner;
import com.zaltatro.framework.router.service.PluginServiceRegistry;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import net.wequick.small.a.e_2;
import net.wequick.small.a.k;
import net.wequick.small.g_2;
import net.wequick.small.h;

public class PluginUtil {
	/**
	 * Shared state written by prepareDetect and loadOrDownloadPlugin and read later by the load
	 * callback and sendStatusBroadcast.
	 */
	private static String pluginName;
	private static int pluginType;
	private static String pluginSource;
	private static String pluginChannel;
	private static boolean fragmentShow;
	private static Activity hostActivity;

	/**
	 * Set only through setDetector and read by startDetectWithPlugin; startDetect asks the
	 * registry instead.
	 */
	private static QueryRequest detector;

	public static boolean isLoadable() {
		return PluginManager.canLoadPlugin(g_2.ANDROIDMODULEKS);
	}

	public static void downloadPlugin(e_2.a_2 cb) {
		PluginManager.getInstance().download(g_2.ANDROIDMODULEKS, cb);
	}

	/**
	 * Stores the parameters for later callbacks, then shares them at once through the detector
	 * injected by setDetector.
	 */
	public static void prepareDetect(FragmentActivity activity,String name, int type, String source, String channel) {

		pluginName = name;
		pluginType = type;
		pluginSource = source;
		pluginChannel = channel;
		hostActivity = activity;

		startDetectWithPlugin(pluginName, pluginType, pluginSource, pluginChannel, hostActivity);

	}

	public static void loadOrDownloadPlugin(final FragmentActivity activity,String ks_id,int mStatus, String name, int type, String source, String channel) {

		pluginName = name;
		pluginType = type;
		pluginSource = source;
		pluginChannel = channel;
		hostActivity = activity;

		if (DebugLog.enabled) {
			DebugLog.d("KSPluginUtil", "loadOrDownloadPluginInternal");
		}

		// When loadable, the stored fields go on through loadPluginAsync; otherwise mStatus picks
		// the check: 0 runs checkPlugin on the calling thread, and any other value runs
		// checkPluginUpdate on the background executor, both reporting through createLoadCallback.
		if (isLoadable()) {
			if (DebugLog.enabled) {
				DebugLog.d("KSPluginUtil", "canLoadPlugin");
			}
			loadPluginAsync();
		} else {
			if (mStatus == 0){
				PluginManager.getInstance().checkPlugin(g_2.ANDROIDMODULEKS, createLoadCallback(activity));
			}else{
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						PluginManager.getInstance().checkPluginUpdate(g_2.ANDROIDMODULEKS, createLoadCallback(activity));
					}
				});
			}

		}
	}

	public static void loadPluginAsync() {
		if (DebugLog.enabled) {
			DebugLog.trace("KSPluginUtil", "asynLoadPlugin:mFragmentShow" + fragmentShow);
		}
		// With fragmentShow false the call returns without loading, detecting or broadcasting
		// anything.
		if (fragmentShow) {
			MainTaskRunner.getInstance().loadPlugin(new h.a_2() {

				@Override
				public void a() {
					if (DebugLog.enabled) {
						DebugLog.d("KSPluginUtil", "LoadPlugin onComplete");
					}
					// Reads the static fields at callback time, so it uses whatever the latest
					// prepareDetect or loadOrDownloadPlugin call stored.
					startDetect(pluginName, pluginType, pluginSource, pluginChannel, hostActivity);

				}

				@Override
				public void b() {
					if (DebugLog.enabled) {
						DebugLog.d("KSPluginUtil", "LoadPlugin onFailed");
					}
					sendStatusBroadcast();
				}

			});
		}
	}

	public static k.c_2 createLoadCallback(final FragmentActivity activity) {
		return new k.c_2() {

			@Override
			public void a(long size) {
				// Size is in bytes and divided down to whole megabytes with truncation: 52,428,800
				// bytes gives 50 MB, and 1,572,863 bytes gives 1 MB. The comparison only decides
				// whether a debug message is logged; startDownload runs in either case.
				long freeMB = DisplayUtils.getAvailableSpaceMb();
				long needMB = size / 1048576L;
				if (!(freeMB >= needMB))
					if (DebugLog.enabled) {
						DebugLog.d("KSPluginUtil", "\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u624b\u673a\u7a7a\u95f4");
					}
				startDownload();
			}

			@Override
			public void a(k.d_2 error) {
				if (DebugLog.enabled) {
					if (error != null) {
						DebugLog.d("KSPluginUtil", "onException --- errorMsg:" + error.toString());
					}
					DebugLog.printStack("KSPluginUtil");
				}
				sendStatusBroadcast();
			}

		};
	}

	private static void sendStatusBroadcast() {
		int status;
		// pluginType 0 broadcasts status 0, and any other type, for example 1, broadcasts status
		// 2; the type itself is also sent as KS_TYPE.
		if (pluginType == 0) {
			status = 0;
		} else {
			status = 2;
		}
		BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.ksmodule.status").putExtra("KS_STATUS", status)
				.putExtra("KS_TYPE", pluginType));
	}

	public static void startDownload() {
		if (DebugLog.enabled) {
			DebugLog.d("KSPluginUtil", "download plugin");
		}

		downloadPlugin(new e_2.a_2() {

			@Override
			public void a(KGDownloadJob task) {

				// A null job ends the callback before any event is posted.
				if (task == null) {
					if (DebugLog.enabled) {
						DebugLog.d("KSPluginUtil", "onStart:" + "null");
					}
					return;
				}

				EventBus.getDefault().post(new MiniAppStackManager(0));

				if (DebugLog.enabled) {
					DebugLog.d("KSPluginUtil", "onStart" + task.toString());
				}

			}

			@Override
			public void a(long downloadSize, long fileSize) {
				if (DebugLog.enabled) {
					DebugLog.d("KSPluginUtil", "downloadSize:" + downloadSize + " fileSize:" + fileSize);
				}

			}

			@Override
			public void a() {
				if (DebugLog.enabled) {
					DebugLog.d("KSPluginUtil", "onComplete");
				}

				// Starts preOat(true) before posting the event with value 1, the same value the
				// error callback posts after its broadcast.
				MainTaskRunner.getInstance().preOat(true);
				EventBus.getDefault().post(new MiniAppStackManager(1));
			}

			@Override
			public void a(String reason, int status) {
				if (DebugLog.enabled) {
					DebugLog.d("KSPluginUtil", "error:" + reason + " position:" + status);
				}
				sendStatusBroadcast();
				EventBus.getDefault().post(new MiniAppStackManager(1));
			}

			@Override
			public void b() {
				if (DebugLog.enabled) {
					DebugLog.d("KSPluginUtil", "onStop");
				}
			}

		});
	}

	/**
	 * Returns null when the plugin is not loadable, and also when it is loadable but hasOat is
	 * false, in which case it starts preOat(false) first. The local detector shadows the static
	 * field, so the registry result is not stored in that field.
	 */
	private static QueryRequest obtainDetector() {

		if (isLoadable()) {
			if (DebugLog.enabled) {
				DebugLog.d("KSPluginUtil", "canLoadPlugin");
			}

			if (MainTaskRunner.getInstance().hasOat()) {
				if (DebugLog.enabled) {
					DebugLog.d("KSPluginUtil", "hasOat");
				}
				MainTaskRunner.getInstance().onOatReady();

				// Registers QueryRequest under the plugin module before fetching it; the fetch can
				// still return null, which is logged and returned as is.
				PluginServiceRegistry.getInstance().register(QueryRequest.class, g_2.ANDROIDMODULEKS);
				QueryRequest detector = PluginServiceRegistry.getInstance().get(QueryRequest.class);
				if (detector == null) {
					if (DebugLog.enabled) {
						DebugLog.d("KSPluginUtil", "\u672a\u52a0\u8f7d\u5230\u63d2\u4ef6");
					}
				}

				return detector;
			} else {
				if (DebugLog.enabled) {
					DebugLog.d("KSPluginUtil", "preOatKSPlugin");
				}

				MainTaskRunner.getInstance().preOat(false);
			}
		}
		return null;
	}

	public static void startDetect(String name, int type, String source, String channel, Activity activity) {
		if (DebugLog.enabled) {
			DebugLog.trace("KSPluginUtil", "startDetect");
		}

		// Each call runs obtainDetector again; a null result becomes a status broadcast, not an
		// exception.
		QueryRequest detector = obtainDetector();

		if (detector != null) {
			detector.shareTo(name, type, source, channel, activity);

			StatisticsReporter.onEvent(EasyTraceKeys.KS_PLUGIN_DETECT);
		} else {

			sendStatusBroadcast();
		}
	}

	public static void startDetectWithPlugin(String name, int type, String source, String channel, Activity context) {
		if (DebugLog.enabled) {
			DebugLog.trace("KSPluginUtil", "startDetectWithPlugin");
		}

		QueryRequest detector = PluginUtil.detector;

		// Unlike startDetect, a missing detector returns here with no status broadcast.
		if (detector == null) {
			return;
		}

		if (detector != null) {
			detector.shareTo(name, type, source, channel, context);

			StatisticsReporter.onEvent(EasyTraceKeys.KS_PLUGIN_DETECT);
		} else {

			sendStatusBroadcast();
		}
	}

	public static void setDetector(QueryRequest detector) {
		PluginUtil.detector = detector;
	}
	
	public static void setFragmentShow(boolean fragmentShow){
		PluginUtil.fragmentShow = fragmentShow;
	}

}
