package talvarix.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Reports per-plugin stats together with the channel to the server
 * and collects which plugins should be closed.
 */
@SdkMark(code = 58)
public final class ChannelReporter {
	/**
	 * Set before sending and cleared by resetRunning when the report ends or cannot be sent.
	 */
	private volatile static boolean running;

	static {
		SdkLoadIndicator_58.trigger();
		running = false;
	}

	static boolean resetRunning() {
		running = false;
		return false;
	}

	/**
	 * Callback for channel report results.
	 */
	@SdkMark(code = 58)
	public interface ReportCallback {
		/**
		 * Called after channel report completes.
		 *
		 * @param result map of plugin name -> should close
		 * @param success whether the report was successful
		 */
		void onResult(Map<String, Boolean> result, boolean success);
	}

	/**
	 * Reports plugin stats to the server.
	 *
	 * @param stats map of plugin name -> (stat key -> stat value)
	 * @param callback callback for the result
	 * @return true if the report was initiated
	 */
	public static final boolean report(Map<String, Map<String, String>> stats,
									   ReportCallback callback) {
		boolean doReport = true;
		Preferences prefs = ServiceRegistry.get(Preferences.class);
		// When disabled, callback must be non-null, as it is called here without a check.
		if (!prefs.getBoolean(ConfigKeys.Report.ENABLED, true)) {
			// Module disabled
			callback.onResult(null, true);
			return false;
		} else {
			if (!running) {
				// Check rate limit
				long lastReportTime = prefs.getLong("ism_k_l_c_t", 0L);
				long intervalMinutes = 1L; // minutes
				int maxCount = 3;
				// Format is "minutes#count". For example "10#5" allows 5 reports, then blocks
				// until 10 minutes after the last one. A non-numeric part throws
				// NumberFormatException.
				String limitConfig = prefs.getString(ConfigKeys.Report.LIMIT, null);
				if (limitConfig != null) {
					String[] limitParts = limitConfig.split("#");
					// With fewer than two parts, the defaults of 1 minute and 3 reports stay.
					if (limitParts.length > 1) {
						intervalMinutes = Long.parseLong(limitParts[0]);
						maxCount = Integer.parseInt(limitParts[1]);
					}
				}
				int currentCount = prefs.getInt("ism_k_c_c", 0);
				long now = System.currentTimeMillis();
				// The count grows only in the response callback. It is reset here once the
				// interval has passed since the last report.
				if (currentCount >= maxCount) {
					long intervalMs = intervalMinutes * 60L * 1000L;
					if (now - lastReportTime <= intervalMs) {
						doReport = false;
					} else {
						currentCount = 0;
						prefs.putInt("ism_k_c_c", currentCount);
					}
				}
			} else {
				// A report is already in progress
				doReport = false;
			}
			if (!doReport) {
				return false;
			}
			running = true;
			String channel = SdkEnv.getConfigValue("channel");
			int netType = NetInterfaces.isNetworkAvailable(SdkEnv.getAppContext()) ? 1 : 0;
			ServiceRegistry.get(TaskService.class)
					.report(410013, channel + ";" + netType);
			VQuery query = new VQuery();
			query.items = new ArrayList<>();
			// One BusiData of type 1 per plugin, carrying an encoded PluginRule. A null stats
			// entry gives empty conditions.
			for (Iterator iter = stats.keySet().iterator(); iter.hasNext();) {
				String pluginName = (String) iter.next();
				BusiData data = new BusiData();
				data.busiType = 1;
				PluginRule rule = new PluginRule();
				rule.plugin = pluginName;
				rule.conditions = new ArrayList<>();
				Map pluginStats = (Map) stats.get(pluginName);
				if (pluginStats != null) {
					for (Iterator statIter = pluginStats.keySet().iterator(); statIter.hasNext();) {
						String key = (String) statIter.next();
						NameValuePair nvp = new NameValuePair();
						nvp.name = key;
						nvp.value = (String) pluginStats.get(key);
						rule.conditions.add(nvp);
					}
				}
				data.dataContext = ProtoCodec.encode(rule);
				query.items.add(data);
			}

			ConnectionHandler connHandler = ServiceRegistry.get(ConnectionHandler.class);
			// true is returned even when no ConnectionHandler exists and nothing is sent.
			if (connHandler != null) {
				connHandler.send(3452, query, new QueryResponse(), new IntCallback() {
					@Override
					public final void onResult(int seq, int retCode, int flags, ProtoMessage response) {
						boolean success = false;
						try {
							TaskService taskSvc = ServiceRegistry.get(TaskService.class);
							Preferences prefsLocal = ServiceRegistry.get(Preferences.class);

							// The count and last time are updated on every response, including
							// failures.
							int prevCount = prefsLocal.getInt("ism_k_c_c", 0);
							prefsLocal.putInt("ism_k_c_c", prevCount + 1);
							prefsLocal.putLong("ism_k_l_c_t", System.currentTimeMillis());
							Map<String, Boolean> resultMap = new HashMap<>();
							String reportChannel = null;
							if (retCode != 0) { // failed
								reportChannel = SdkEnv.getConfigValue("channel");
								taskSvc.report(410011, reportChannel + ";retCode:" + retCode);
							} else {
								QueryResponse qResp = (QueryResponse) response;
								// Seconds to ms, e.g. 120 s becomes 120000 ms.
								long serverTimeMs = qResp.timeStamp * 1000L; // sec to ms
								long syncTime = prefsLocal.getLong(ConfigKeys.Sync.TIME, 0L);
								// The first server time seen is stored once. syncCCTime is then
								// the ms elapsed since that first sync.
								if (syncTime <= 0) {
									syncTime = serverTimeMs;
									prefsLocal.putLong(ConfigKeys.Sync.TIME, syncTime);
								}
								long syncCCTime = serverTimeMs - syncTime;
								if (qResp.vResult != null) {
									// Plugins are still collected when ret is not SUCCESS; only
									// the success flag differs.
									if (qResp.ret == ResultCode.SUCCESS.code) {
										success = true;
									}
									List results = (List) qResp.vResult;
									for (Iterator iter = results.iterator(); iter.hasNext();) {
										BusiRequest busiReq = (BusiRequest) iter.next();
										PluginInfo pluginInfo = ProtoCodec.decode(busiReq.dataContext, new PluginInfo());
										boolean flag = pluginInfo.closePlugin;
										if (!flag && ChannelReporter.isExceedingThreshold(syncCCTime, pluginInfo.plugin, prefsLocal)) {
											flag = true;
										}
										resultMap.put(pluginInfo.plugin, flag);
									}
									if (!success) {
										reportChannel = SdkEnv.getConfigValue("channel");
										taskSvc.report(410011, reportChannel + ";ret:" + qResp.ret);
									} else {
										reportChannel = SdkEnv.getConfigValue("channel");
										int connState = NetInterfaces.isNetworkAvailable(SdkEnv.getAppContext()) ? 1 : 0;
										taskSvc.report(410014, reportChannel + ";" + connState);
									}
								} else {
									reportChannel = SdkEnv.getConfigValue("channel");
									taskSvc.report(410011, reportChannel + ";empty");
								}
							}
							// On failure the callback gets an empty map, not null.
							if (callback != null) {
								callback.onResult(resultMap, success);
							}
							ChannelReporter.resetRunning();
						} catch (Throwable t) {
							ChannelReporter.resetRunning();
						}
					}
				});
			} else {
				resetRunning();
			}
		}
		return true;
	}

	/**
	 * Checks whether the time since the first stored sync is below the
	 * plugin's configured threshold.
	 *
	 * @param localTime time since the first stored sync
	 * @param pluginName plugin to check
	 * @param prefs preferences
	 * @return true if the plugin should be closed
	 */
	private static boolean isExceedingThreshold(long localTime, String pluginName, Preferences prefs) {
		// THRESHOLDS is a JSON object of plugin name to ms. It returns true while elapsed time is
		// below that value. For example, threshold 86400000 with 3600000 elapsed gives true.
		try {
			String exceedConfig = prefs.getString(ConfigKeys.Report.THRESHOLDS, null);
			if (!TextUtils.isEmpty(exceedConfig)) {
				JSONObject exceedJson = new JSONObject(exceedConfig);
				// A plugin missing from the JSON makes getLong throw, which yields false.
				long threshold = exceedJson.getLong(pluginName);
				if (threshold > 0L && localTime < threshold) {
					return true;
				}
			}
		} catch (Throwable t) {
		}
		return false;
	}
}
