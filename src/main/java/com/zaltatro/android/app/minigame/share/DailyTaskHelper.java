/*
 * Tracks per-user daily task completion in shared preferences and reports finished tasks to the
 * server through MiniAppApi. fetchDogTask depends on isTaskDoneToday and getTaskDateKey: once a
 * report succeeds it stores the current time under a per-user, per-type key, and later calls on
 * the same day return before any request. The music-picture helpers keep a JSON list of article
 * ids per user, shaped like {"articles":[{"articleId":"a1"}]}. clearMusicPicCache resets that list
 * and a per-user count.
 */
package com.zaltatro.android.app.minigame.share;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.minigame.api.DogTaskInfoEntity;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DailyTaskHelper {
    /**
     * Per-user flag read by fetchDogTask; with no stored value it reads as false and no report is
     * sent.
     */
    private static final String KEY_TAKE_DOG = "KEY_KG_TASK_TAKE_DOG";

    /**
     * Per-user count, only reset to 0 here.
     */
    private static final String KEY_MUSIC_PICTURE_NUM = "KEY_KG_TASK_MUSIC_PIC_NUM";

    private static final String KEY_SONG_LISTEN_DATE = "KEY_KG_TASK_SONG_LISTEN_DATE";

    private static final String KEY_SHARE_MUSIC_DATE = "KEY_KG_TASK_SONG_SHARE_DATE";

    private static final String KEY_SONG_COMMENT_DATE = "KEY_KG_TASK_SONG_COMMENT_DATE";

    private static final String KEY_SEND_MUSIC_PICTURE_DATE = "KEY_KG_TASK_MUSIC_PIC_DATE";

    private static final String KEY_MUSIC_PICTURE_ARTICLE_ID = "KEY_KG_TASK_MUSIC_PIC_ID";


    /**
     * Guards run in order: a valid user, the per-user flag, not already done today, and the config
     * switch equal to 1 (the default). Each early return skips the callback. The request runs on
     * the io scheduler and results arrive on the main thread. The callback may be null and gets
     * true only for errcode 0.
     */
    public static void fetchDogTask(int taskType, ResultCallback callback) {
        if (!UserPrefs.hasValidUser()) return;
        if (!PreferenceUtils.getBoolean(KGCommonApplication.getContext(),
                KEY_TAKE_DOG + UserPrefs
                        .getValidUserId(), false)) return;
        if (isTaskDoneToday(taskType)) return;
        if (ConfigManager.getInstance().getInt(AppConstants.DOG_TASK_SWITCH, 1) != 1) return;
        MiniAppApi.sendDogTaskStatus(taskType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DogTaskInfoEntity>() {
                    @Override
                    public void call(DogTaskInfoEntity taskInfo) {
                        if (callback != null)
                            callback.onResult(taskInfo.getErrcode() == 0);
                        // 70202 is treated like success: the task date is recorded as well
                        if (taskInfo.getErrcode() == 0 || taskInfo.getErrcode() == 70202) {
                            // Storing the time makes isTaskDoneToday true for this type and user,
                            // so repeat calls in the same period stop at the guard.
                            PreferenceUtils.putLong(KGCommonApplication.getContext(),
                                    getTaskDateKey(taskType, UserPrefs
                                            .getValidUserId()),
                                    DateUtils2.currentTimeMillis());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request leaves the stored date alone, so the next call tries
                        // again.
                        DebugLog.logException(throwable);
                        if (callback != null) callback.onResult(false);
                    }
                });
    }

    /**
     * Writes 0 to the count and null to the article list for the current user.
     */
    public static void clearMusicPicCache() {
        PreferenceUtils.putInt(KGCommonApplication.getContext(),
                KEY_MUSIC_PICTURE_NUM + UserPrefs.getValidUserId(), 0);
        PreferenceUtils.putString(KGCommonApplication.getContext(),
                KEY_MUSIC_PICTURE_ARTICLE_ID + UserPrefs.getValidUserId(), null);
    }

    /**
     * Returns true only if the current user's stored list has an entry whose articleId equals the
     * argument; TextUtils.equals also matches two nulls. No stored JSON, no "articles" array or a
     * parse error all give false.
     */
    public static boolean isMusicPicArticleSaved(String articleId) {
        String json = PreferenceUtils.getString(KGCommonApplication.getContext(),
                KEY_MUSIC_PICTURE_ARTICLE_ID + UserPrefs.getValidUserId(), null);
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray array = obj.optJSONArray("articles");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        if (TextUtils.equals(articleId,
                                array.optJSONObject(i).optString("articleId")))
                            return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Appends one entry per call without checking for an existing one, so saving "a1" twice stores
     * it twice. With no stored JSON a new object and array are built; otherwise the stored array
     * is reused.
     */
    public static void saveMusicPicArticle(String articleId) {
        String json = PreferenceUtils.getString(KGCommonApplication.getContext(),
                KEY_MUSIC_PICTURE_ARTICLE_ID + UserPrefs.getValidUserId(), null);
        try {
            JSONObject obj;
            JSONArray array;
            if (json == null) {
                obj = new JSONObject();
                array = new JSONArray();
            } else {
                obj = new JSONObject(json);
                array = obj.optJSONArray("articles");
            }
            JSONObject articleObj = new JSONObject();
            articleObj.put("articleId", articleId);
            array.put(articleObj);
            // Putting the array back is needed for the newly built case; for a stored array it
            // rewrites the same key.
            obj.put("articles", array);
            json = obj.toString();
            PreferenceUtils.putString(KGCommonApplication.getContext(),
                    KEY_MUSIC_PICTURE_ARTICLE_ID + UserPrefs.getValidUserId(), json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With nothing stored, the timestamp defaults to 0. The task counts as done when
     * TimeUtil.daysBetween reports less than one day since the last recorded time.
     */
    public static boolean isTaskDoneToday(int taskType) {
        long lastTimestamp = PreferenceUtils.getLong(KGCommonApplication.getContext(),
                getTaskDateKey(taskType, UserPrefs.getValidUserId()), 0L);
        return TimeUtil.daysBetween(lastTimestamp, DateUtils2.currentTimeMillis()) < 1;
    }

    /**
     * Only types 1, 2, 3 and 5 get their own key, suffixed with the user id; type 2 for user 42
     * becomes KEY_KG_TASK_SONG_SHARE_DATE42. Any other type returns an empty string.
     */
    private static String getTaskDateKey(int taskType, long userId) {
        switch (taskType) {
            case 1:
                return KEY_SONG_LISTEN_DATE + userId;
            case 2:
                return KEY_SHARE_MUSIC_DATE + userId;
            case 3:
                return KEY_SONG_COMMENT_DATE + userId;
            case 5:
                return KEY_SEND_MUSIC_PICTURE_DATE + userId;
            default:
                return "";
        }
    }
}
