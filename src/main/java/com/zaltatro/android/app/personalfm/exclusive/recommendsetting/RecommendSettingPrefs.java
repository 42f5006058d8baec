/*
 * Stores and reads per-user recommendation settings: two timestamps and an activation flag. Each
 * value sits under a preference key made of a fixed prefix plus UserPrefs.getValidUserId(), so
 * different users keep separate values. The save methods write System.currentTimeMillis(), and the
 * getters return 0 or false when nothing is stored. The class also maps integer source codes to
 * display labels.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.content.Context;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PreferenceUtils;

public class RecommendSettingPrefs {
    /**
     * When logging is on, the same key is read twice: once for the log and once for the return
     * value.
     */
    public static long getLastOperateDate(Context mContex){
        if (DebugLog.isEnabled()){
            DebugLog.log("PERSONAL_LOCK_TESR","读取操作日期:"+PreferenceUtils.getLong(mContex, "KEY_PERSONALFM_LAST_DATE"+ UserPrefs.getValidUserId(),0L));
        }
        return PreferenceUtils.getLong(mContex, "KEY_PERSONALFM_LAST_DATE"+ UserPrefs.getValidUserId(),0L);
    }
    public static void saveLastOperateDate(Context mContex){
        long time = System.currentTimeMillis();
        if (DebugLog.isEnabled()){
            DebugLog.log("PERSONAL_LOCK_TESR","保存操作日期:"+time);
        }
        PreferenceUtils.putLong(mContex, "KEY_PERSONALFM_LAST_DATE"+ UserPrefs.getValidUserId(),time);
    }

    /**
     * Returns true only while fewer than 30 days (2,592,000,000 ms) have passed since the saved
     * start time. With nothing saved, the default 0 makes the difference far larger, so the result
     * is false. The int product 30*24*3600 fits in an int before the final multiplication by the
     * long 1000L.
     */
    public static boolean isStartDateExpired(Context mContext){
        return System.currentTimeMillis() - getLastStartDate(mContext) < 30 * 24 * 3600 * 1000L;
    }
    public static long getLastStartDate(Context mContex){
        if (DebugLog.isEnabled()){
            DebugLog.log("PERSONAL_LOCK_TESR","读取启动日期:"+PreferenceUtils.getLong(mContex, "KEY_PERSONALFM_LAST_START_DATE"+ UserPrefs.getValidUserId(),0L));
        }
        return PreferenceUtils.getLong(mContex, "KEY_PERSONALFM_LAST_START_DATE"+ UserPrefs.getValidUserId(),0L);
    }


    public static void saveLastStartDate(Context mContex){
        long time = System.currentTimeMillis();
        if (DebugLog.isEnabled()){
            DebugLog.log("PERSONAL_LOCK_TESR","保存启动日期:"+time);
        }
        PreferenceUtils.putLong(mContex, "KEY_PERSONALFM_LAST_START_DATE"+ UserPrefs.getValidUserId(),time);
    }

    public static void saveCustomRecommendActivated(Context mContex,boolean isFlag){
        PreferenceUtils.putBoolean(mContex, "KEY_IS_CUS_RECOMMENT_ACTIVATE"+ UserPrefs.getValidUserId(),isFlag);
        if (DebugLog.isEnabled()){
            DebugLog.log("PERSONAL_LOCK_TESR","保存Flag:"+isFlag);
        }
    }

    public static boolean isCustomRecommendActivated(Context context){
        if (DebugLog.isEnabled()){
            DebugLog.log("PERSONAL_LOCK_TESR","读取Flag:"+PreferenceUtils.getBoolean(context, "KEY_IS_CUS_RECOMMENT_ACTIVATE"+ UserPrefs.getValidUserId(),false));
        }
        return PreferenceUtils.getBoolean(context, "KEY_IS_CUS_RECOMMENT_ACTIVATE"+ UserPrefs.getValidUserId(),false);
    }

    /**
     * Writes the default values instead of removing the keys, and only for the current user id, so
     * other users' keys are left as they were.
     */
    public static void clearRecommendPrefs(Context mContex){
        PreferenceUtils.putLong(mContex, "KEY_PERSONALFM_LAST_START_DATE"+ UserPrefs.getValidUserId(),0L);
        PreferenceUtils.putBoolean(mContex, "KEY_IS_CUS_RECOMMENT_ACTIVATE"+ UserPrefs.getValidUserId(),false);
        PreferenceUtils.putLong(mContex, "KEY_PERSONALFM_LAST_DATE"+ UserPrefs.getValidUserId(),0L);
    }

    /**
     * Codes 2, 4 and 8 each have their own label. Code 1 and every other value, including 0 or
     * combined bits such as 3, get the default label.
     */
    public static String getRecentSourceName(int source){
        switch (source){
            case 2:
                return "最近下载";
            case 4:
                return "最近收藏";
            case 8:
                return "自定义添加";
            case 1:
            default:
                return "最近播放";
        }
    }

    /**
     * Takes the same codes as getRecentSourceName but returns different labels; unlisted values
     * again get the default.
     */
    public static String getPlayModeName(int source){
        switch (source){
            case 4:
                return "收藏";
            case 2:
                return "下载";
            case 8:
                return "自定义";
            case 1:
            default:
                return "完整播放";
        }
    }
}
