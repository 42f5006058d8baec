package com.zaltatro.android.skin;

import com.zaltatro.android.skin.entity.ThemeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The themes the skin centre shows, by group, kept while the skin pages are open: one instance for
 * the online themes and one for the local (downloaded) ones. The preview list is every theme of
 * every group, in group order; categories -1 and -3 are the hot and recommended themes.
 */
public class SkinRepository {
    public static final int CATEGORY_HOT = -1;
    public static final int CATEGORY_RECOMMEND = -3;

    private static SkinRepository instance;
    private static SkinRepository localInstance;

    private final HashMap<SkinGroup, ArrayList<ThemeItem>> groupThemes = new HashMap<>();
    private final ArrayList<SkinGroup> groups = new ArrayList<>();
    private final ArrayList<ThemeItem> previewList = new ArrayList<>();

    public static synchronized SkinRepository getInstance() {
        if (instance == null) {
            instance = new SkinRepository();
        }
        return instance;
    }

    public static synchronized SkinRepository getLocalInstance() {
        if (localInstance == null) {
            localInstance = new SkinRepository();
        }
        return localInstance;
    }

    /** Drops both repositories once the skin pages are gone. */
    public static synchronized void release() {
        instance = null;
        localInstance = null;
    }

    public synchronized void setGroups(HashMap<SkinGroup, ArrayList<ThemeItem>> themes) {
        groupThemes.clear();
        if (themes != null) {
            groupThemes.putAll(themes);
        }
    }

    /** Rebuilds the group order and the preview list from the groups last set. */
    public synchronized void refresh() {
        groups.clear();
        groups.addAll(groupThemes.keySet());
        Collections.sort(groups, new Comparator<SkinGroup>() {
            @Override
            public int compare(SkinGroup a, SkinGroup b) {
                return a.getGroupId() < b.getGroupId() ? -1 : (a.getGroupId() == b.getGroupId() ? 0 : 1);
            }
        });
        previewList.clear();
        for (SkinGroup group : groups) {
            ArrayList<ThemeItem> themes = groupThemes.get(group);
            if (themes != null) {
                previewList.addAll(themes);
            }
        }
    }

    public synchronized ArrayList<SkinGroup> getGroups() {
        return new ArrayList<>(groups);
    }

    public synchronized ArrayList<ThemeItem> getThemesByGroup(SkinGroup group) {
        ArrayList<ThemeItem> themes = groupThemes.get(group);
        return themes == null ? new ArrayList<ThemeItem>() : new ArrayList<>(themes);
    }

    public synchronized ArrayList<ThemeItem> getPreviewList() {
        return new ArrayList<>(previewList);
    }

    /** The themes of one category, across all groups, each once. */
    public synchronized ArrayList<ThemeItem> getCategoryThemes(int categoryId) {
        ArrayList<ThemeItem> result = new ArrayList<>();
        for (Map.Entry<SkinGroup, ArrayList<ThemeItem>> e : groupThemes.entrySet()) {
            for (ThemeItem item : e.getValue()) {
                if (item.getCategoryId() == categoryId && !result.contains(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public ArrayList<ThemeItem> getHotThemes() {
        return getCategoryThemes(CATEGORY_HOT);
    }

    public ArrayList<ThemeItem> getRecommendThemes() {
        return getCategoryThemes(CATEGORY_RECOMMEND);
    }
}
