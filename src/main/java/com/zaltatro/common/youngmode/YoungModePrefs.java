/*
 * Stores young-mode state in the "youngmode" preference table through BasePreference: the day's
 * play total and its date, the expiry times of the night and time waivers, and the cloud parental
 * password with its overdue fields. Total, day and both waivers are also written to CommonStats
 * under numeric keys. The waiver getters read CommonStats first and fall back to the table. One
 * shared instance is created on first use.
 */
package com.zaltatro.common.youngmode;

import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.common.utils.DateUtils2;

import java.util.Date;

/**
 * 青少年模式配置
 */

public class YoungModePrefs extends BasePreference {

    private static final String YOUNG_MODE_TIME = "young_mode_time_length";//青少年每日当前播放时长

    private static final String YOUNG_MODE_TIME_DAY = "young_mode_time_length_day";//青少年每日当前播放时长记录的某一天

    private static final String YOUNG_MODE_IGNORE_NIGHT = "young_mode_ignore_night";//放弃夜间模式

    private static final String YOUNG_MODE_IGNORE_TIME = "young_mode_ignore_time";//放弃时长限制

    public static final String PARENTAL_PATTERN_PWD_CLOUD = "parental_pattern_pwd_cloud";//家长模式密码(云同步)

    public static final String KEY_CLOUD_PASSWORD_GET_SUCCESS = "key_cloud_password_get_success";//云端是否拿到过
    public static final String KEY_CLOUD_PASSWORD_OVERDUE_REMAIN_TIME = "key_cloud_password_overdue_remain_time";//云端密码过期剩余时间
    public static final String KEY_CLOUD_PASSWORD_OVERDUE_SET_TIME = "key_cloud_password_overdue_set_time";//云端密码过期时间设置时间

    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private static volatile YoungModePrefs instance;

    public static YoungModePrefs getInstance() {
        if (instance == null) {
            synchronized (YoungModePrefs.class) {
                if (instance == null) {
                    instance = new YoungModePrefs("youngmode");
                }
            }
        }

        return instance;
    }

    protected YoungModePrefs(String tableName) {
        super(tableName);
    }

    public long getTimeLength() {
        return readLong(YOUNG_MODE_TIME, 1);
    }

    public String getTimeLengthDay() {
        // With no day stored, this returns today's date, so a first run counts as the same day and
        // does not trigger a reset.
        return readString(YOUNG_MODE_TIME_DAY, DateUtils2.formatDate(new Date(), "yyyy-MM-dd"));
    }

    public void removeCached(String timeStr) {
        // Records timeStr as the counted day, in both the table and CommonStats.
        writeString(YOUNG_MODE_TIME_DAY, timeStr);

        CommonStats.getInstance().putString(154, timeStr);
    }

    public void setTimeLength(long time) {
        writeLong(YOUNG_MODE_TIME, time);

        CommonStats.getInstance().putLong(152, time);
    }

    public void resetTimeLength() {
        writeLong(YOUNG_MODE_TIME, 0);

        CommonStats.getInstance().putLong(152, 0);
    }

    public void resetTimeLengthDay() {
        // An empty day never matches a yyyy-MM-dd date, so a later comparison against today sees a
        // new day.
        writeString(YOUNG_MODE_TIME_DAY, "");

        CommonStats.getInstance().putString(154, "");
    }

    public void resetAll() {
        resetTimeLength();
        resetIgnoreNight();
        resetIgnoreTime();
        resetTimeLengthDay();
    }

    public void setIgnoreTime(long time) {
        CommonStats.getInstance().putLong(153, time);
        writeLong(YOUNG_MODE_IGNORE_TIME, time);
    }

    public long getIgnoreTime() {
        // A zero in CommonStats counts as not cached, so the table value is read and copied there;
        // a stored zero, meaning no waiver, is therefore read from the table on every call.
        long ignoreTime = CommonStats.getInstance().getLong(153, 0);
        if (ignoreTime == 0) {
            long savedTime = readLong(YOUNG_MODE_IGNORE_TIME, 0);
            CommonStats.getInstance().putLong(153, savedTime);
            return savedTime;
        }
        return ignoreTime;
    }

    public void resetIgnoreTime() {
        // Zeroing the cache sends the next getIgnoreTime to the table, where the removed key
        // yields 0.
        removeKey(YOUNG_MODE_IGNORE_TIME);
        CommonStats.getInstance().putLong(153, 0);
    }

    public void setIgnoreNight(long time) {
        CommonStats.getInstance().putLong(151, time);
        writeLong(YOUNG_MODE_IGNORE_NIGHT, time);
    }

    public long getIgnoreNight() {
        // Same read-through as getIgnoreTime, for the night waiver.
        long ignoreNight = CommonStats.getInstance().getLong(151, 0);
        if (ignoreNight == 0) {
            long savedNight = readLong(YOUNG_MODE_IGNORE_NIGHT, 0);
            CommonStats.getInstance().putLong(151, savedNight);
            return savedNight;
        }
        return ignoreNight;
    }

    public void resetIgnoreNight() {
        removeKey(YOUNG_MODE_IGNORE_NIGHT);
        CommonStats.getInstance().putLong(151, 0);
    }

    public float getCloudPasswordOverdueRemainTime() {
        // -2 here and -1 for the set time are what is returned with nothing stored;
        // clearAccountInfo writes the same values to PreferenceManager2.
        return readFloat(KEY_CLOUD_PASSWORD_OVERDUE_REMAIN_TIME, -2);
    }

    public void setCloudPasswordOverdueRemainTime(float time) {
        writeFloat(KEY_CLOUD_PASSWORD_OVERDUE_REMAIN_TIME, time);
    }

    public long getCloudPasswordOverdueSetTime() {
        return readLong(KEY_CLOUD_PASSWORD_OVERDUE_SET_TIME, -1);
    }

    public void setCloudPasswordOverdueSetTime(long time) {
        writeLong(KEY_CLOUD_PASSWORD_OVERDUE_SET_TIME, time);
    }

    public void setParentalPatternPwdCloud(String pwd) {
        writeString(PARENTAL_PATTERN_PWD_CLOUD, pwd);
    }

    public String getParentalPatternPwdCloud() {
        return readString(PARENTAL_PATTERN_PWD_CLOUD, "");
    }

    public void setCloudPasswordGetSuccess(boolean success) {
        writeBoolean(KEY_CLOUD_PASSWORD_GET_SUCCESS, success);
    }
}
