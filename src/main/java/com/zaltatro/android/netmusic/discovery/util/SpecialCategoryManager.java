/*
 * Lazily creates one shared instance that holds three things. First, the user's own categories:
 * restored from a preferences JSON string through Gson, or else six default name/id pairs. Second,
 * a fixed recommended list. Third, a cache of MV category data. fetchMvData serves the cache or
 * calls the fetcher off the main thread, and keeps only successful, non-empty responses.
 * pickRandomCategory reads that cache to favour candidates from priority groups. Edits to the user
 * list persist only when saveMyCategories writes it back under the same key that construction
 * reads.
 */
package com.zaltatro.android.netmusic.discovery.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.android.netmusic.discovery.network.MvCategoryFetcher;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class SpecialCategoryManager {
    /**
     * Group ids that pickRandomCategory searches, in this order.
     */
    private final static int[] priorityIds = { 1, 0x5, 0x8, 0x4, 0x2, 0x7 };
    private final static String[] defaultNames = { "古风", "ACG", "电子", "摇滚", "民谣", "轻音乐" };
    /**
     * Paired by index with defaultNames; the loop stops at the shorter of the two arrays.
     */
    private final static int[] defaultIds = { 0x23e, 0x4d, 0x21, 0x1b, 0x53, 0x22 };
    private final static String[] recommendNames = { "推荐", "关注", "精选", "动态主题" };
    private final static int[] recommendIds = { 0x0, -0x1, 0x43c, 0x43d };
    private static volatile SpecialCategoryManager instance;
    private List<SpecialCategoryBean> myCategories;
    private List<SpecialCategoryBean> recommendCategories;
    private MvCategoryData cachedData;

    private SpecialCategoryManager() {
        initMyCategories();
    }

    private void initMyCategories() {
        myCategories = new ArrayList<>();
        initRecommendCategories();
        // myCategories must exist before this call, because loadSavedCategories appends into it;
        // defaults are added only when nothing was restored.
        if (!loadSavedCategories()) {
            for (int i = 0; i < defaultNames.length; i++) {
                if (i >= defaultIds.length) {
                    break;
                }
                myCategories.add(new SpecialCategoryBean(defaultNames[i], defaultIds[i]));
            }
        }
    }

    private void initRecommendCategories() {
        recommendCategories = new ArrayList<>();
        for (int i = 0; i < recommendNames.length; i++) {
            if (i >= recommendIds.length) {
                break;
            }
            recommendCategories.add(new SpecialCategoryBean(recommendNames[i], recommendIds[i]));
        }
    }

    private boolean loadSavedCategories() {
        String savedJson = PreferenceManager2.getInstance()
            .getString("special_my_category_array_sp_key", "");
        if (TextUtils.isEmpty(savedJson)) {
            return false;
        }
        try {
            List savedList =
                    new Gson().fromJson(savedJson, new TypeToken<List<SpecialCategoryBean>>() {}.getType());
            // Any exception here, including addAll on a null Gson result, is caught and falls back
            // to the defaults.
            myCategories.addAll(savedList);
            return true;
        } catch (Exception e) {
            if (DebugLog.enabled) {
                DebugLog.log("lmr", "load local category list fail with " + e.toString());
            }
            return false;
        }
    }

    public static SpecialCategoryManager getInstance() {
        // Double-checked locking; the volatile field makes sure another thread that skips the lock
        // sees a fully built instance.
        if (instance == null) {
            synchronized (SpecialCategoryManager.class) {
                if (instance == null) {
                    instance = new SpecialCategoryManager();
                }
            }
        }
        return instance;
    }

    public static boolean isImEnabled() {
        return ConfigManager.getInstance().getBoolean(ConfigKeys.IM);
    }

    public void setMyCategories(List<SpecialCategoryBean> categories) {
        // Replaces the held list without saving it; saveMyCategories must follow for the change to
        // persist.
        this.myCategories = categories;
    }

    public MvCategoryData getCachedData() {
        return cachedData;
    }

    /** Drops the cached categories, so the next fetchMvData asks the server again. */
    public void clear() {
        cachedData = null;
    }

    public MvCategoryData fetchMvData() {
        // Must run off the main thread, because a cache miss calls the fetcher.
        AppUtils.ensureNotMainThread();

        if (this.cachedData != null) {
            return this.cachedData;
        }

        MvCategoryFetcher fetcher = new MvCategoryFetcher(KGApplication.getContext());
        MvCategoryData result = fetcher.fetch();

        // Only a response with status 1 and at least one category is cached. Any other result,
        // null included, is still returned, but the next call fetches again.
        if (result != null && result.status == 1
                && result.categories != null && !result.categories.isEmpty()) {
            this.cachedData = result;
        }

        return result;
    }

    // Prefers candidates found in the priority categories, otherwise picks any candidate.
    public MvCategoryData.CategoryTag pickRandomCategory(List<MvCategoryData.CategoryTag> candidates) {
        boolean shouldAbort = cachedData == null
                || cachedData.categories == null
                || cachedData.categories.isEmpty()
                || candidates == null
                || candidates.isEmpty();

        if (shouldAbort) {
            return null;
        }

        // If no tag in group 1 is a candidate but group 5 holds two candidates, one of those two
        // is returned and groups 8, 4, 2 and 7 are never checked.
        for (int targetId : priorityIds) {
            List<Object> matched = new ArrayList<>();

            for (MvCategoryData.MvCategory category : cachedData.categories) {
                if (category.id == targetId) {
                    if (category.items != null && !category.items.isEmpty()) {
                        for (MvCategoryData.MvCategory.CategoryGroupItem tag : category.items) {
                            if (candidates.contains(tag)) {
                                matched.add(tag);
                            }
                        }
                    }
                    // Only the first group with this id is examined.
                    break;
                }
            }

            if (!matched.isEmpty()) {
                return (MvCategoryData.CategoryTag) matched.get(new Random().nextInt(matched.size()));
            }
        }

        // Reached when no priority group holds a candidate; each candidate is equally likely.
        return candidates.get(new Random().nextInt(candidates.size()));
    }

    public List<SpecialCategoryBean> getMyCategories() {
        // Returns the held list itself, so callers' edits show up in saveMyCategories.
        return myCategories;
    }

    public List<SpecialCategoryBean> getRecommendCategories() {
        return recommendCategories;
    }

    public void saveMyCategories() {
        // Writes the whole list as JSON under the key that loadSavedCategories reads during
        // construction.
        PreferenceManager2.getInstance()
            .putString("special_my_category_array_sp_key", new Gson().toJson(myCategories));
    }

    public static class SpecialCategoryBean implements PtcBaseEntity {
        public String name;
        public int id;

        public SpecialCategoryBean(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj != null && this.getClass() == obj.getClass()) {
                SpecialCategoryBean that = (SpecialCategoryBean) obj;
                if (this.id != that.id) {
                    return false;
                } else {
                    return TextUtils.equals(this.name, that.name);
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[] { this.name, this.id });
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
