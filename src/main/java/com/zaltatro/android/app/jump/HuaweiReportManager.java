/*
 * Reports app-market install attribution once per device. checkAndReport runs only on a matching
 * device brand with no report recorded yet in SettingPreferences. It first calls loadHuaweiInfo,
 * which reads a row from the app market's content provider into the trackId, taskId and enterTime
 * fields. It then sends those fields as a trace event and records in preferences that the report
 * was made. trackId starts as "-1", and it keeps that value when the lookup reads nothing, which
 * suppresses the report.
 */
package com.zaltatro.android.app.jump;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiReportManager {
    public final String TAG = "HuaweiReportManager";
    /**
     * "-1" means nothing was read. checkAndReport compares against this exact value.
     */
    private String trackId = "-1";
    private String taskId;
    private String enterTime;

    private void loadHuaweiInfo() {
        Cursor cursor = null;

        try {
            if (DebugLog.isDebug) {
                DebugLog.d(TAG, "getInfo");
            }

            Uri uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5");
            String packageName = KGApplication.getAppPackageName();
            ContentResolver contentResolver = KGApplication.getContext().getContentResolver();
            // The app's package name is the only selection argument. A null cursor leaves all
            // three fields untouched.
            cursor = contentResolver.query(uri, null, null, new String[]{packageName}, null);

            if (cursor == null) {
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "cursor is null");
                }
                return;
            }

            if (DebugLog.isDebug) {
                DebugLog.d(TAG, "cursor is not null");
            }

            cursor.moveToFirst();

            // Column layout depends on count. With 5 or more columns, the track id is column 4.
            // With 3 or 4 columns, it is column 0. Either way, the enter time is column 1. With 2
            // or fewer columns, nothing is read.
            if (cursor.getColumnCount() > 4) {
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "new version");
                }
                trackId = cursor.getString(4);
                enterTime = cursor.getString(1);
                if (DebugLog.isDebug) {
                    DebugLog.print(TAG, "referrer=" + cursor.getString(0));
                }
                if (DebugLog.isDebug) {
                    DebugLog.print(TAG, "enter appgallery time=" + cursor.getString(1));
                }
                if (DebugLog.isDebug) {
                    DebugLog.print(TAG, "donwload time=" + cursor.getString(2));
                }
                if (DebugLog.isDebug) {
                    DebugLog.print(TAG, "track id=" + cursor.getString(4));
                }
            } else if (cursor.getColumnCount() > 2) {
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "old version");
                }
                trackId = cursor.getString(0);
                enterTime = cursor.getString(1);
                if (DebugLog.isDebug) {
                    DebugLog.print(TAG, "referrer=" + cursor.getString(0));
                }
                if (DebugLog.isDebug) {
                    DebugLog.print(TAG, "enter appgallery time=" + cursor.getString(1));
                }
                if (DebugLog.isDebug) {
                    DebugLog.print(TAG, "donwload time=" + cursor.getString(2));
                }
            } else if (DebugLog.isDebug) {
                DebugLog.d(TAG, "appgallery not support");
            }

            // The track id is parsed as JSON. trackId becomes its "channel" value and taskId its
            // "taskid" value, each "" when absent. If it isn't JSON, the catch keeps the raw
            // string as trackId and leaves taskId null.
            if (!TextUtils.isEmpty(trackId)) {
                try {
                    JSONObject jsonObject = new JSONObject(trackId);
                    trackId = jsonObject.optString("channel");
                    taskId = jsonObject.optString("taskid");
                    if (DebugLog.isDebug) {
                        DebugLog.print(TAG, "json channel id=" + jsonObject.getString("channel"));
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.print(TAG, "json callback=" + jsonObject.get("callback"));
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.print(TAG, "json taskid=" + jsonObject.get("taskid"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.e(e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void checkAndReport() {
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "checkAndReport");
        }
        if (needsReport()) {
            if (DebugLog.isDebug) {
                DebugLog.d(TAG, "need report");
            }
            // Must run before the fields below are read, since it is what fills them.
            loadHuaweiInfo();
            if (DebugLog.isDebug) {
                DebugLog.d(TAG, "mTrackId:" + trackId);
            }
            // Returns without setting the reported flag, so a later call will query again.
            if ("-1".equals(trackId))
                return;

            RemixTraceTask remixTraceTask = new RemixTraceTask(RemixStatEvent.HUAWEI_APP_PAID_CLICK);
            remixTraceTask.svar1 = trackId;
            remixTraceTask.svar2 = taskId;
            remixTraceTask.svar3 = enterTime;

            DataReporter.reportTrace(remixTraceTask);
            // Set only after reportTrace returns, which makes needsReport false from then on.
            SettingPreferences.getInstance().setHasReportHuaweiTrackId(true);
        } else if (DebugLog.isDebug) {
            DebugLog.d(TAG, "no need report");
        }
    }

    private boolean needsReport() {
        final boolean hasReported = SettingPreferences.getInstance().hasReportHuaweiTrackId();
        return isHuaweiBrand() && !hasReported;
    }

    // 是否是华为品牌设备
    private boolean isHuaweiBrand() {
        // Matching is case-insensitive by containment. For example, a brand of "honor" upper-cases
        // to "HONOR" and matches, and a null brand returns false.
        String name = Build.BRAND;
        if (name != null && (name.toUpperCase().contains("HUAWEI") || name.toUpperCase().contains("HONOR"))) {
            return true;
        } else {
            return false;
        }
    }
}
