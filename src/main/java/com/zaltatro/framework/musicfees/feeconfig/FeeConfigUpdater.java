/*
 * Schedules a background download of the fee configuration, at most once per process and, by
 * default, once per day, then validates and stores it. requestUpdate checks isUpdatedToday, sets
 * an in-memory flag and hands off to fetchConfig. fetchConfig waits the given number of seconds,
 * fetches on an IO thread through FeeConfigFetcher and checks any non-empty response with
 * isValidResponse. Only a response that passes and that FeeConfigUtils.saveConfig writes updates
 * the stored last-update time and reaches FeeConfigManager.
 */
package com.zaltatro.framework.musicfees.feeconfig;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FeeConfigUpdater {
    private static volatile FeeConfigUpdater instance;
    /**
     * Set before the fetch starts, not after it succeeds, so a failed download still blocks
     * further attempts in this process. It is not persisted.
     */
    private boolean alreadyUpdated;

    private FeeConfigUpdater() {
    }

    public static FeeConfigUpdater getInstance() {
        if (instance == null) {
            synchronized (FeeConfigUpdater.class) {
                if (instance == null) {
                    instance = new FeeConfigUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when an update must be skipped. The in-process flag wins even when update_freq
     * is on. Next, update_freq lifts the daily limit. Otherwise the result is true only when
     * TimeUtil.daysBetween reports 0 between now and the stored last-update time.
     */
    private boolean isUpdatedToday() {
        int daysBetween;
        if (DebugLog.enabled) {
            daysBetween = TimeUtil.daysBetween(System.currentTimeMillis(), PreferenceManager2.getInstance().getLastUpdateTime());
            boolean isUpdateFreq = ConfigManager.getInstance().isEnabled(ConfigKeys.FEE_CONFIG_UPDATE_FREQ);
            DebugLog.log("FeeConfigUpdater", "alreadyUpdate:" + this.alreadyUpdated + ",daysBetween:" + daysBetween + ",update_freq:" + isUpdateFreq);
        }
        if (this.alreadyUpdated) {
            return true;
        }
        // With update_freq enabled the once-a-day limit does not apply
        if (ConfigManager.getInstance().isEnabled(ConfigKeys.FEE_CONFIG_UPDATE_FREQ)) {
            return false;
        }
        // The stored time is written only after a successful save, so failed fetches do not count
        // toward the daily limit.
        if (TimeUtil.daysBetween(System.currentTimeMillis(), PreferenceManager2.getInstance().getLastUpdateTime()) != 0) {
            return false;
        }
        return true;
    }

    /**
     * timeDelay is in seconds; for example, 5 starts the download five seconds later. The method
     * returns at once because the work runs asynchronously.
     */
    public void requestUpdate(long timeDelay) {
        boolean mainThread = true;
        if (isUpdatedToday()) {
            if (DebugLog.enabled) {
                DebugLog.log("FeeConfigUpdater", "todayAlreadyUpdate true");
            }
            return;
        }
        // Marked before fetching, so repeated calls during the delay do not schedule a second
        // download.
        this.alreadyUpdated = true;
        if (DebugLog.enabled) {
            if (Looper.getMainLooper() != Looper.myLooper()) {
                mainThread = false;
            }
            DebugLog.log("FeeConfigUpdater", "requestUpdataConfig:" + mainThread);
        }
        try {
            // Only errors thrown while setting up the Observable land here. Errors during the
            // fetch go to the subscriber's error action.
            fetchConfig(timeDelay);
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    private void fetchConfig(long timeDelay) {
        //延时加载
        Observable.timer(timeDelay, TimeUnit.SECONDS)
        .observeOn(Schedulers.io())
        .map(new Func1<Long, String>() {
            @Override
            public String call(Long aLong) {
                if (DebugLog.enabled) {
                    boolean mainThread = Looper.getMainLooper() == Looper.myLooper();
                    DebugLog.log("FeeConfigUpdater", "requestUpdataConfig start:" + mainThread);
                }
                // A null result from a failed fetch is caught by the subscriber's empty check.
                return FeeConfigFetcher.fetchConfigString();
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String response) {
                if (DebugLog.enabled) {
                    boolean mainThread = Looper.getMainLooper() == Looper.myLooper();
                    DebugLog.log("FeeConfigUpdater", "requestUpdataConfig response:" + mainThread);
                }
                //校验
                if (!TextUtils.isEmpty(response)) {
                    if (DebugLog.enabled) {
                        DebugLog.log("FeeConfigUpdater", "updata response success");
                    }
                    // Validation, saving and the hand-off to FeeConfigManager all use this
                    // re-decoded copy.
                    String dataStr = toUtf8String(response);
                    if (isValidResponse(dataStr)) {
                        if (FeeConfigUtils.saveConfig(dataStr)) {
                            if (DebugLog.enabled) {
                                DebugLog.log("FeeConfigUpdater", "updata save success");
                            }
                            // Recorded only after the file is written, so a failed save leaves the
                            // daily limit open for a later process.
                            PreferenceManager2.getInstance().setLastUpdateTime(System.currentTimeMillis());
                            FeeConfigManager.getInstance().setNetConfig(dataStr);
                            return;
                        } else if (DebugLog.enabled) {
                            DebugLog.log("FeeConfigUpdater", "updata save fail");
                            return;
                        } else {
                            return;
                        }
                    } else if (DebugLog.enabled) {
                        DebugLog.log("FeeConfigUpdater", "updata response fail data invaild");
                        return;
                    } else {
                        return;
                    }
                } else if (DebugLog.enabled) {
                    DebugLog.log("FeeConfigUpdater", "updata response fail is empty");
                    return;
                }
            }
        }, new Action1<Throwable>() {
            // Errors are only logged. alreadyUpdated stays set, so no retry happens in this
            // process.
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.enabled) {
                    boolean mainThread;
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        mainThread = true;
                    } else {
                        mainThread = false;
                    }
                    DebugLog.logError("FeeConfigUpdater", "requestUpdataConfig main:" + mainThread + ",throwable:" + Log.getStackTraceString(throwable));
                }
            }
        });

    }

    /**
     * Returns the text encoded to UTF-8 and decoded back. Empty input or an exception yields an
     * empty string, which isValidResponse then rejects.
     */
    private String toUtf8String(String str) {
        if (TextUtils.isEmpty(str)) {
            if (DebugLog.enabled) {
                DebugLog.log("FeeConfigUpdater", "toUtf8Bytes is null");
            }
            return "";
        }
        try {
            return new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.log("FeeConfigUpdater", "toUtf8Bytes Exception:" + Log.getStackTraceString(e));
            }
            return "";
        }
    }

    /**
     * Accepts only a JSON object whose status is 1 and whose data field is an object. For example,
     * {"status":1,"data":{}} passes, but {"status":1,"data":[]} fails because optJSONObject
     * returns null for an array. A missing status reads as 0 and fails, and unparseable text
     * throws and yields false.
     */
    private boolean isValidResponse(String vipMusicConfig) {

        if (TextUtils.isEmpty(vipMusicConfig)) {
            if (DebugLog.enabled) {
                DebugLog.log("FeeConfigUpdater", "checkDataVaild is null");
            }
            return false;
        }
        boolean vaild = false;
        try {
            JSONObject jSONObject = new JSONObject(vipMusicConfig);
            if (jSONObject.optInt("status") == 1) {
                if (jSONObject.optJSONObject("data") != null) {
                    vaild = true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.log("FeeConfigUpdater", "checkDataVaild Exception:" + Log.getStackTraceString(e));
            }
        }
        return vaild;
    }


}
