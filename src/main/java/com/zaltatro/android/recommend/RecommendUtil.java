/*
 * Keeps the name of the recommendation entry that started playback, tags songs played from search
 * with it, and keeps a history of search tags. setRecommendSource and clearRecommendSource hold
 * the current source, onPlay copies it into each qualifying song, and getRecommendSource reads it
 * back from a song. saveSearchTag updates a JSON list of at most 20 SourceTag entries in
 * DailyBillsPreference on an IO thread and reports the full list after each write.
 * buildSignedParams produces signed request parameters.
 */
package com.zaltatro.android.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.PerformanceTracer;
import com.zaltatro.android.mymusic.config.MyMusicConfig;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.schedulers.Schedulers;

public class RecommendUtil {

    /**
     * A search-history entry serialised by Gson; two entries are equal when both tag and mix id
     * match, and an entry whose tag is null equals nothing.
     */
    public static final class SourceTag implements PtcBaseEntity {
        public Long getDate() {
            return date;
        }

        public void setDate(Long date) {
            this.date = date;
        }

        public Long date;// 保存日期

        public String tag;// 搜索词

        public long mixID;// 搜索到的歌曲的mixID

        public String name;// 歌曲名称

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public boolean equals(Object other) {
            if (other instanceof SourceTag) {
                if (this.tag != null && other != null) {
                    SourceTag tag2 = (SourceTag) other;
                    return this.tag.equals(tag2.tag) && this.mixID == tag2.mixID;
                }
                return false;
            } else {
                return super.equals(other);
            }
        }

        /**
         * Hashes only the tag, which stays consistent with equals because equal entries share the
         * same tag.
         */
        public int hashCode() {
            String tag = this.tag;
            if (tag != null) {
                return tag.hashCode();
            } else {
                return super.hashCode();
            }
        }
    } // end class SourceTag

    /**
     * A zero-length array used only as the monitor that keeps the load, modify and write of the
     * search history in saveTag from interleaving.
     */
    private static byte[] historyLock = new byte[0];
    /**
     * 是否为从推荐模块过来的播放动作
     * <li/>默认为null, 为null则标明并不是由推荐播放
     * <li/> 若非null，则记录过来的入口来源
     */
    public static String recommendSource;

    /**
     * Reset to false whenever the source is cleared or replaced by a different one.
     */
    public static boolean historyDirty;

    public static boolean isRecommendSource(String pathTag) {
        if (TextUtils.isEmpty(pathTag)) {
            return false;
        }
        // Matches by substring, so any path tag containing one of these three markers counts,
        // wherever it appears.
        if (pathTag.contains("私人FM") || pathTag.contains("/每日歌曲推荐") || pathTag.contains("AI推荐")) {
            return true;
        }
        return false;
    }

    /**
     * 设置推荐播放源，若与上一个播放源不一致，则把historyDirty标记为false
     */
    public static synchronized void setRecommendSource(String source) {
        // source must not be null because equals is called on it; to reset, call
        // clearRecommendSource.
        if (!source.equals(recommendSource)) {
            recommendSource = source;
            historyDirty = false;
        }
    }

    public static synchronized void clearRecommendSource() {
        recommendSource = null;
        historyDirty = false;
    }

    public static void onPlay(KGMusicWrapper[] wrappers) {
        // A cheap unsynchronised check, so a play that is not a recommendation returns before the
        // tracer starts.
        if (recommendSource == null) {
            return;
        }
        PerformanceTracer.getInstance().begin("com.zaltatro.android.recommend.RecommendUtil.onPlay start");
        // Every early return after begin also calls end, keeping the tracer's begin and end
        // paired.
        if (!KGCommonApplication.isForeProcess()) {
            PerformanceTracer.getInstance().end("com.zaltatro.android.recommend.RecommendUtil.onPlay end");
            return;
        }
        // Reading the field once into a local keeps the same value for the whole loop, even if
        // another thread changes it.
        final String source = RecommendUtil.recommendSource;
        if (TextUtils.isEmpty(source)) {
            PerformanceTracer.getInstance().end("com.zaltatro.android.recommend.RecommendUtil.onPlay end");
            return;
        }
        if (wrappers != null && wrappers.length > 0) {
            for (int i = 0; i < wrappers.length; i++) {
                KGMusicWrapper songWrapper = wrappers[i];
                // Only songs whose source tag contains 搜索 and whose source type is neither 1021
                // nor 1023 get a fresh ExtraInfo carrying the source.
                if (songWrapper != null && songWrapper.getSourceTag() != null
                        && songWrapper.getSourceTag().contains("搜索")
                        && songWrapper.getSourceType() != 1021
                        && songWrapper.getSourceType() != 1023) {
                    ExtraInfo extra = new ExtraInfo();
                    extra.recommendSource = source;
                    KGMusic music = songWrapper.getMusic();
                    if (music != null) {
                        music.setExtraInfo(extra);
                    }
                }
            }
        }
        PerformanceTracer.getInstance().end("com.zaltatro.android.recommend.RecommendUtil.onPlay end");
    }

    public static void saveSearchTag(final String tag, final long mixID, final String name) {
        // Work moves to an IO scheduler, so the caller never waits for preference I/O; the saved
        // values come from this method's final parameters, not the emitted item.
        rx.Observable.just(tag).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {

            @Override
            public void call(Object o) {
                saveTag((String) o);
            }

            public void saveTag(final String tag2) {
                synchronized (historyLock) {
                    List<SourceTag> oldTags = loadSearchTags();
                    // The new entry's equals matches any stored entry with the same tag and mix
                    // id, which lets the remove below drop the older copy before the entry is
                    // re-added at the front.
                    SourceTag sourceTag = new SourceTag();
                    sourceTag.tag = tag;
                    sourceTag.date = System.currentTimeMillis();
                    sourceTag.mixID = mixID;
                    sourceTag.name = name;
                    // 先移除相同的，然后在增加
                    oldTags.remove(sourceTag);
                    // 把当前的放到0号除
                    oldTags.add(0, sourceTag);
                    // 限制20个记录
                    while (oldTags.size() > 20) {
                        // Trims from the end, so with 20 stored entries and a new distinct one,
                        // the oldest entry, at index 20, is dropped.
                        oldTags.remove(oldTags.size() - 1);
                    }

                    String jsonString = new Gson().toJson(oldTags);
                    if (DebugLog.isDebugMode()) {
                        DebugLog.trace("jiajia-tag", jsonString);
                    }
                    DailyBillsPreference.getInstance().writeString("KEY_SEARCH_TAG_HISTORY_II", jsonString);
                    // The report runs inside the lock after the write, so it sees the list just
                    // saved.
                    reportSearchTags();
                }
            }
        });
    }

    public static void reportSearchTags() {
        List<SourceTag> history = loadSearchTags();
        SearchKeywordReporter reporter = new SearchKeywordReporter();
        reporter.reportSearchKeywords(history);
    }

    public static String getRecommendSource(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        KGMusic music = wrapper.getMusic();
        if (music != null) {
            ExtraInfo extra = music.getTrackerHolder();
            if (extra != null) {
                return extra.recommendSource;
            }
        }
        return null;
    }

    public static List<SourceTag> loadSearchTags() {
        // A missing key returns the empty default; that, or JSON Gson cannot parse, ends as a new
        // empty list rather than null.
        String souce = DailyBillsPreference.getInstance().readString("KEY_SEARCH_TAG_HISTORY_II", "");
        List<SourceTag> list = null;
        try {
            list = new Gson().fromJson(souce, new TypeToken<List<SourceTag>>() {

            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<SourceTag>();
        }
        return list;
    }

    /***
     * 将当前用户对应的记录置为0
     */
    public static void saveSearchTagsToFile() {
        KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext().getFilesDir(),
                MyMusicConfig.FILE_NAME));
        // The counter key is the prefix plus the signed-in user's id, or plus the default user
        // when nobody is signed in.
        store.put(MyMusicConfig.KEY_PREFIX + (UserPrefs.hasValidUser() ? UserPrefs.getValidUserId() : MyMusicConfig.DEFAULT_USER),
                String.valueOf(0));
    }

    public static Map<String, String> buildSignedParams() {
        Map<String, String> map = new HashMap<>();
        Context ctx = KGCommonApplication.getContext();
        map.put("dfid", PreferenceManager2.getInstance().getDfid());
        map.put("appid", Long.toString(DisplayUtils.getAppId()));
        map.put("mid", DisplayUtils.getMid(ctx));
        map.put("uuid", PreferenceManager2.getInstance().getUuid());
        map.put("clientver", String.valueOf(UserAccountUtils.getClientVersion(ctx)));
        // Client time is in whole seconds.
        map.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature is computed over the sorted parameters before it is added, so it does not
        // cover itself.
        String signature = ApiParams.signWithAppSecret(ApiParams.joinSorted(map));
        map.put("signature", signature);
        return map;
    }

}
