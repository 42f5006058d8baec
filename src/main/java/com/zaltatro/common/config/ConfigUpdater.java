/*
 * Fetches a newer remote config and writes it into both ConfigManager and MiniConfigManager,
 * reporting each stage through KpiStartupReporter. As an AbstractUpdater, fetchUpdate requests
 * changes from the stored cursor id, saveResult applies the profile list to both managers, and
 * applyUpdate reloads both caches, notifies the playback process over IPC and posts a sticky
 * ConfigUpdatedEvent. retryUpdate runs the request, a save through saveResponse and the same
 * reload again in place, but only when Unicom is available. executeSafe and executeOnLogin switch
 * auto sync on and start runUpdate on a background thread.
 */
package com.zaltatro.common.config;

import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.update.ConfigRequest;
import com.zaltatro.common.config.update.UpdateConfigResponse;
import com.zaltatro.common.datacollect.kpi.KpiStartupReporter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.business.unicom.util.UnicomUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.ipc.client.stat.PlaybackIpcClient;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONObject;

public class ConfigUpdater extends AbstractUpdater {

	private ConfigUpdater() {
	}

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed updater.
	 */
	private static volatile ConfigUpdater instance;

	@Override
	protected File getConfigFile() {
		return ConfigManager.getInstance().getFile();
	}

	@Override
	protected UpdateConfigResponse fetchUpdate() {
		KpiStartupReporter.getInstance().reportConfigSent("begin excute", "", "");
		ConfigRequest request = new ConfigRequest();
		// When no cursor id is stored yet, 0 is sent, so the server is asked for the whole config.
		int cursorId = ConfigManager.getInstance().getConfigInt(ConfigKeys2.CURSOR_ID_KEY, 0);
		UpdateConfigResponse response = request.request(cursorId, true);
		if (DebugLog.enabled) {
			DebugLog.i("KGConfigUpdater", "update:" + response);
		}
		KpiStartupReporter.getInstance().reportConfigSent("finish requestUpdate",
				response == null ? "null" : response.cursorId + "", "");
		return response;
	}

	@Override
	protected boolean saveResult(int cursorId, JSONObject profileList) {
		boolean isSuccess = false;
		boolean isSuccess_1 = false;
		boolean isSuccess_2 = false;
		// Each apply has its own try block, so an exception from the full config still lets the
		// mini config be written. An exception leaves that flag false.
		try {
			isSuccess_1 = ConfigManager.getInstance().applyConfig(profileList);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		KpiStartupReporter.getInstance().reportConfigSent("saved WholeResult", cursorId + "", isSuccess_1 + "");
		try {
			isSuccess_2 = MiniConfigManager.getInstance().applyConfig(profileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		KpiStartupReporter.getInstance().reportConfigSent("save miniResult", cursorId + "", isSuccess_2 + "");
		// Success needs both writes. For example, if the full apply returns true and the mini
		// apply throws, the result is true && false, which is false.
		isSuccess = isSuccess_1 && isSuccess_2;
		return isSuccess;
	}

	@Override
	protected void applyUpdate(UpdateConfigResponse response) {
		KpiStartupReporter.getInstance().reportConfigSent("update before update cache", response.cursorId + "",
				ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) + "");
		// Both caches are refreshed before UPDATE_STATUS_KEY is read again, so the "after" report
		// and the checks below see the newly saved values, not the ones logged just above.
		ConfigManager.getInstance().refreshCache();
		MiniConfigManager.getInstance().refreshCache();
		KpiStartupReporter.getInstance().reportConfigSent("update after update cache", response.cursorId + "",
				ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) + "");
		// Only status 1 or 0 gets a success or fail report; any other value produces neither.
		if (ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) == 1) {
			KpiStartupReporter.getInstance().reportConfigSent("update success",
					ConfigManager.getInstance().getConfigInt(ConfigKeys2.CURSOR_ID_KEY) + "",
					ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) + "");
		} else if (ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) == 0) {
			KpiStartupReporter.getInstance().reportConfigSent("update fail",
					ConfigManager.getInstance().getConfigInt(ConfigKeys2.CURSOR_ID_KEY) + "",
					ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) + "");
		}
		// The IPC notice and the event are sent whatever the status was. Posting it sticky lets
		// subscribers that register later still receive the last event.
		PlaybackIpcClient.getInstance().notifyConfigUpdated();
		EventBus.getDefault().postSticky(new ConfigUpdatedEvent());
	}

	@Override
	protected int getVersion() {
		return ConfigManager.getInstance().getConfigInt(ConfigKeys2.CURSOR_ID_KEY);
	}

	@Override
	protected String getChannel() {
		return DisplayUtils.getChannel(KGCommonApplication.getContext());
	}

	@Override
	protected void retryUpdate(Exception e) {
		// The first failure is always reported, even when no retry follows.
		KpiStartupReporter.getInstance().reportConfigSent("has exception", Log.getStackTraceString(e), "");

		try {
			// Without Unicom available, this method only reports the exception.
			if (UnicomUtils.isUnicomAvailable()) {
				KpiStartupReporter.getInstance().reportConfigSent("begin excute in exception", "", "");
				ConfigRequest request = new ConfigRequest();
				// Unlike fetchUpdate, the request here passes false as its second argument.
				UpdateConfigResponse response = request
						.request(ConfigManager.getInstance().getConfigInt(ConfigKeys2.CURSOR_ID_KEY, 0), false);

				if (DebugLog.enabled) {
					DebugLog.i("KGConfigUpdater", "update:" + response);
				}

				KpiStartupReporter.getInstance().reportConfigSent("finish requestUpdate in exception",
						response.cursorId + "", "");
				// On a successful save, this repeats the reload, status reports and notifications
				// of applyUpdate. On failure, only a debug line is written.
				if (saveResponse(response.cursorId, response.profileList)) {
					KpiStartupReporter.getInstance().reportConfigSent("update before update cache  in exception",
							response.cursorId + "",
							ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) + "");

					ConfigManager.getInstance().refreshCache();
					MiniConfigManager.getInstance().refreshCache();
					KpiStartupReporter.getInstance().reportConfigSent("update after update cache  in exception",
							response.cursorId + "",
							ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) + "");
					if (ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) == 1) {
						KpiStartupReporter.getInstance().reportConfigSent("update success in exception",
								ConfigManager.getInstance().getConfigInt(ConfigKeys2.CURSOR_ID_KEY) + "",
								ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) + "");
					} else if (ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) == 0) {
						KpiStartupReporter.getInstance().reportConfigSent("update fail in exception",
								ConfigManager.getInstance().getConfigInt(ConfigKeys2.CURSOR_ID_KEY) + "",
								ConfigManager.getInstance().getConfigInt(ConfigKeys.UPDATE_STATUS_KEY) + "");
					}
					PlaybackIpcClient.getInstance().notifyConfigUpdated();
					EventBus.getDefault().postSticky(new ConfigUpdatedEvent());
					if (DebugLog.enabled) {
						DebugLog.i("KGConfigUpdater", "KGConfigUpdater.execute.saveConfig.success");
					}
				} else {
					if (DebugLog.enabled) {
						DebugLog.i("KGConfigUpdater", "KGConfigUpdater.execute.saveConfig.fail");
					}
				}

			}
		} catch (Exception ex) {
			// Any error in the retry is printed and reported under the same "has exception" label,
			// and it is not rethrown.
			ex.printStackTrace();
			KpiStartupReporter.getInstance().reportConfigSent("has exception", Log.getStackTraceString(ex), "");
		}
	}

	public static ConfigUpdater getInstance() {
		if (instance == null) {
			synchronized (ConfigUpdater.class) {
				if (instance == null) {
					instance = new ConfigUpdater();
				}
			}
		}
		return instance;
	}

	/**
	 * This only acts when auto sync is off, and it turns the flag on before scheduling. A first
	 * call sees false, sets true and queues runUpdate; later calls see true and do nothing, since
	 * nothing here resets the flag.
	 */
	public void executeSafe() {
		if (!UserPrefs.isAutoSyncEnabled()) {
			UserPrefs.setAutoSyncEnabled(true);
			BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					if (DebugLog.enabled) {
						DebugLog.i("KGConfigUpdater", "KGConfigUpdater.executeSafe");
					}
					runUpdate();
				}
			});

		}
	}

	/**
	 * This schedules runUpdate every time, even when auto sync is already on, so each login starts
	 * a fetch.
	 */
	public void executeOnLogin() {
		UserPrefs.setAutoSyncEnabled(true);
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (DebugLog.enabled) {
					DebugLog.i("KGConfigUpdater", "KGConfigUpdater.executeOnLogin");
				}
				runUpdate();
			}
		});
	}
}
