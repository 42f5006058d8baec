/*
 * Requests dynamic entries from a server, turns them into preference writes and event-bus events,
 * and falls back to a locally saved copy when the request fails. requestEntries builds the list of
 * keys to ask for, then signs and posts the parameters. A successful response is saved as JSON,
 * stored in the static cachedEntity and passed to applyEntries; any other outcome goes through
 * restoreFromCache. applyEntries handles each known key and then, on a background executor, hides
 * every launcher entry whose key was not returned. dynamicEnabled is reread on each request before
 * entries are applied, while activeEntry and cachedEntity are static and shared by all instances.
 */
package com.zaltatro.android.common.dynamicentry;

import android.text.TextUtils;

import retrofit2.http.POST;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.event.LauncherIdsEvent;
import com.zaltatro.android.common.event.PlayFxEvent;
import com.zaltatro.android.common.event.RedPackageEvent;
import com.zaltatro.android.common.entity.DynamicEntryEntity;
import com.zaltatro.android.common.entity.DynamicEntryEntity.DataEntity;
import com.zaltatro.android.common.utils.ApiSigner;
import com.zaltatro.common.ShortcutIdChecker;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.senter.DeviceInfo2;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.launcher.LauncherEntrances;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicEntryProtocol {
    /**
     * Set by applyEntries when the play-fx key arrives while dynamicEnabled holds; nothing here
     * clears it, so it keeps its old value when a later response lacks that key.
     */
    public static DataEntity activeEntry;
    /**
     * Holds the latest successful or restored entity; restoreFromCache reapplies it when nothing
     * is saved, so a failed request reuses the last good result of this process.
     */
    public static DynamicEntryEntity cachedEntity;
    private static String playFxKey = "play_fx_sing";
    /**
     * Reread from config on each request; the play-fx key is only requested and only applied while
     * this is true.
     */
    private boolean dynamicEnabled = true;


    public void requestEntries() {
        // A new client is built on every call, with retrofit2's own Gson converter and the
        // configured URL or the built-in default.
        DynamicEntryApi api = new t
                .a_2()
                .b("dynamic_entry")
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.DYNAMIC_ENTRY_URL,
                        "https://service.example/api/v1/entry/index"))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a()
                .b()
                .a(DynamicEntryApi.class);

        // The config value defaults to 1, so play-fx stays enabled unless config holds another
        // number such as 0.
        dynamicEnabled = ConfigManager.getInstance().getInt(AppConstants.DYNAMIC_ENTRY_PLAY_FX, 1) == 1;
        List<String> entries = new ArrayList<>();

        // Grouped as A || (B && C): a registered red-package shortcut id alone requests
        // "red_package"; otherwise both the shown flag and a non-empty saved target are needed.
        if (ShortcutIdChecker.Registry.getInstance().getIds().contains((long) ShortcutIdChecker.RED_PACKAGE_ID) ||
                PreferenceManager2.getInstance().isRedPackageShown()
                        && !TextUtils.isEmpty(PreferenceManager2.getInstance().getRedPackageTarget())) {
            entries.add("red_package");
        }
        // Play-fx is requested only until the preference marks it enabled, which applyEntries does
        // once the server returns the key.
        if (dynamicEnabled && !PreferenceManager2.getInstance().isPlayFxEntryEnabled()) {
            entries.add(playFxKey);
        }

        // "entry" carries the comma-joined requested keys and is empty when neither key was added.
        final Map<String, String> params = ApiParams.create()
                .putParam("uid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("plat", DisplayUtils.getPlatformName(KGCommonApplication.getContext()))
                .putParam("version", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())))
                .putParam("mid", String.valueOf(DisplayUtils.getMid(KGCommonApplication.getContext())))
                .putParam("imei", String.valueOf(DisplayUtils.getImei(KGCommonApplication.getContext())))
                .putParam("_t", String.valueOf(DisplayUtils.getCurrentTime() / 1000))
                .putAppId(new String[]{"appid"})
                .putParam("uuid", PreferenceManager2.getInstance().getUuid())
                .putParam("entry", joinKeys(entries))
                .putParam("dfid", PreferenceManager2.getInstance().getDfid())
                .putParam("platid", "1")
                .putParam("apiver", String.valueOf(3))
                .putParam("apilevel", String.valueOf(DisplayUtil.getApiLevel()))
                .getParams();

        // ApiSigner.sign receives the same map that is sent as form fields, and its result goes
        // out as the sign query parameter.
        api.fetchEntries(ApiSigner.sign(params, "SIGN_KEY_PLACEHOLDER"), params)
                .a(new c.d_2<DynamicEntryEntity>() {
                    @Override
                    public void a(c.b_2<DynamicEntryEntity> call, final s<DynamicEntryEntity> response) {
                        // A null response, a null d() value or isSuc() being false all take the
                        // same cache path as a network error.
                        if (response != null && response.d() != null && response.d().isSuc()) {
                            // The JSON is saved on a worker thread while applyEntries runs without
                            // waiting, so the saved copy can briefly trail the applied state.
                            ThreadUtils.runOnWorkerThread(new Runnable() {
                                @Override
                                public void run() {
                                    PreferenceManager2.getInstance().putString("user_dynamic_entry_info", response.d().toJSONString());
                                }
                            });
                            cachedEntity = response.d();
                            applyEntries(cachedEntity);
                        } else {
                            restoreFromCache();
                        }
                    }

                    @Override
                    public void a(c.b_2<DynamicEntryEntity> call, Throwable throwable) {
                        // Network errors also apply the cached entries, so entries are still shown
                        // or hidden offline.
                        restoreFromCache();
                    }
                });

        // Traced on every call, independent of how the request ends.
        BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.DYNAMIC_ENTRY_REQUEST));
    }

    /**
     * Joins with commas and drops the trailing one: ["red_package", "play_fx_sing"] gives
     * "red_package,play_fx_sing"; null or empty gives "".
     */
    private String joinKeys(List<String> keys) {
        if (keys != null && !keys.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String key : keys) {
                sb.append(key).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * With no saved string the static cachedEntity is applied unchanged; if it is also null,
     * applyEntries receives null and hides all launcher entries.
     */
    private void restoreFromCache() {
        String entity = PreferenceManager2.getInstance().getString("user_dynamic_entry_info", "");
        if (!TextUtils.isEmpty(entity)) {
            cachedEntity = parseEntity(entity);
        }
        applyEntries(cachedEntity);
    }

    /**
     * Handles each entry by key: play-fx only while dynamicEnabled, red_package,
     * device_fp_collect, or a key listed in ShortcutIdChecker.LAUNCHER_ENTRY_IDS; other keys are
     * ignored. The copied key set starts as every launcher key, and each launcher entry in the
     * response removes its own key. For example, with launcher keys a, b and c and a response
     * holding only a, entries b and c are reset.
     */
    private void applyEntries(DynamicEntryEntity entity) {
        //提前备份保存的状态，记录缓存中，没有新的请求时，删除对应状态
        Set<String> keys = new HashSet<>(ShortcutIdChecker.LAUNCHER_ENTRY_IDS.keySet());
        // A null entity, null data or an empty list skips straight to the reset, which then hides
        // every launcher entry.
        if (entity != null && entity.getData() != null && entity.getData().size() > 0) {
            long launcherId;
            List<DataEntity> data = entity.getData();
            List<Long> longLauncherIds = null;
            for (int i = 0; i < data.size(); i++) {
                String key = data.get(i).getKey();
                // Entries without a key, as parseEntity yields for objects missing "key", are
                // skipped.
                if (!TextUtils.isEmpty(key)) {
                    if (dynamicEnabled && playFxKey.equals(key)) {
                        activeEntry = data.get(i);
                        PreferenceManager2.getInstance().setPlayFxEntryEnabled(true);
                        EventBus.getDefault().post(new PlayFxEvent(1));
                        BackgroundServiceUtil.trace(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.PLAY_FX_ENTRY_SHOW));
                    } else if ("red_package".equals(key)) {
                        DataEntity dataEntity = data.get(i);
                        // An empty target leaves the red-package preferences untouched and posts
                        // no event.
                        if (!TextUtils.isEmpty(dataEntity.getTarget())) {
                            PreferenceManager2.getInstance().setRedPackageTarget(dataEntity.getTarget());
                            PreferenceManager2.getInstance().setRedPackageShown(true);
                            EventBus.getDefault().post(new RedPackageEvent(dataEntity));
                        }
                    } else if ("device_fp_collect".equals(key)) {
                        DeviceInfo2.getInstance().collect();
                    } else if (ShortcutIdChecker.LAUNCHER_ENTRY_IDS.keySet().contains(key)) {
                        // Removed before the id check, so a returned key is never reset even when
                        // a negative id makes the code below skip it.
                        keys.remove(key);
                        DataEntity dataEntity = data.get(i);
                        launcherId = ShortcutIdChecker.LAUNCHER_ENTRY_IDS.get(dataEntity.getKey());
                        if (launcherId < 0) {
                            continue;
                        }
                        // Created lazily so that LauncherIdsEvent is posted only when at least one
                        // launcher entry was added.
                        if (longLauncherIds == null) {
                            longLauncherIds = new ArrayList<Long>();
                        }
                        longLauncherIds.add(launcherId);
                        // Visibility is switched on first and back off when the entry serialises
                        // to an empty string, so an entry without data stays hidden.
                        PreferenceManager2.getInstance().setLauncherEntryVisible(launcherId, true);
                        String icon = DynamicEntryEntity.dataToJSONString(dataEntity);
                        if (!TextUtils.isEmpty(icon)) {
                            PreferenceManager2.getInstance().putLauncherEntryData(launcherId, icon);
                        } else {
                            PreferenceManager2.getInstance().setLauncherEntryVisible(launcherId, false);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.log("DynamicEntryProtocol", "add launcher entrance, key: " + key);
                        }
                        LauncherEntrances.handleExtra(dataEntity.getExtra());
                    }
                }
            }
            // One event carries all added ids in response order; for example, keys mapped to 5 and
            // 7 give a single event with [5, 7].
            if (longLauncherIds != null && longLauncherIds.size() > 0) {
                EventBus.getDefault().post(new LauncherIdsEvent(longLauncherIds));
            }
        }
        // Runs even when no keys remain; for each leftover key with a non-negative id it hides the
        // entry and zeroes its stored long and int values. The set is not changed after this
        // point, so only the task reads it.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (String key : keys) {
                    long launcherId = ShortcutIdChecker.LAUNCHER_ENTRY_IDS.get(key);
                    if (launcherId < 0) {
                        continue;
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.log("DynamicEntryProtocol", "remove launcher entrance, key: " + key);
                    }
                    PreferenceManager2.getInstance().setLauncherEntryVisible(launcherId, false);
                    PreferenceManager2.getInstance().putLauncherEntryLong(launcherId, 0L);
                    PreferenceManager2.getInstance().putLauncherEntryInt(launcherId, 0);
                }
            }
        });
    }

    /**
     * Rebuilds the entity field by field; missing fields take the optInt and optString defaults of
     * 0 and "". When "data" is missing or empty, the entity is returned with no data set. On
     * malformed JSON the partly filled entity is returned rather than null.
     */
    private DynamicEntryEntity parseEntity(String entity) {
        DynamicEntryEntity entry = null;
        try {
            entry = new DynamicEntryEntity();
            JSONObject jsonObject = new JSONObject(entity);
            entry.setStatus(jsonObject.optInt("status"));
            entry.setError(jsonObject.optString("error"));
            entry.setErrorCode(jsonObject.optInt("errorCode"));
            JSONArray arr = jsonObject.optJSONArray("data");
            int length = arr == null ? 0 : arr.length();
            List<DataEntity> dataEntities = new ArrayList<>();
            if (length == 0) {
                return entry;
            }
            for (int i = 0; i < length; i++) {
                JSONObject obj = arr.getJSONObject(i);
                DataEntity data = new DataEntity();
                data.setKey(obj.optString("key"));
                data.setType(obj.optInt("type"));
                data.setTarget(obj.optString("target"));
                data.setExtra(obj.optString("extra"));
                dataEntities.add(data);
            }
            entry.setData(dataEntities);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return entry;
    }

    /**
     * A form-encoded POST: the signature goes in the "sign" query parameter, and every map entry
     * becomes a form field.
     */
    private interface DynamicEntryApi {
        @retrofit2.http.FormUrlEncoded
        @POST
        c.b_2<DynamicEntryEntity> fetchEntries(@retrofit2.http.Query(value = "sign") String singKey, @retrofit2.http.FieldMap Map<String, String> params);
    }
}
