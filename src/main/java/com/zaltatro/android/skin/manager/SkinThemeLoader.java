package com.zaltatro.android.skin.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.android.skin.SkinConfig;
import com.zaltatro.android.skin.SkinGroup;
import com.zaltatro.android.skin.SkinRepository;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.model.SkinInfo;
import com.zaltatro.android.skin.parser.ThemeParser;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the skin in use and turns the theme list answer into the skin centre's groups of themes.
 */
public class SkinThemeLoader {
    private static final SkinThemeLoader INSTANCE = new SkinThemeLoader();

    public static SkinThemeLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The skin in use, its id read from the skin folder (0 for the default skin); with pendingFirst
     * the theme chosen last counts when it waits to be applied.
     */
    public SkinInfo loadSkin(boolean pendingFirst) {
        SkinInfo info = new SkinInfo();
        int pending = SkinManager.getInstance().getPendingSkinId();
        if (pendingFirst && pending > 0) {
            info.skinId = pending;
        } else {
            try {
                info.skinId = Integer.parseInt(SkinManager2.getInstance().getSkinId());
            } catch (NumberFormatException e) {
                info.skinId = 0;
            }
        }
        info.skinName = "";
        return info;
    }

    /**
     * Reads config.themeInfo, {"data":{"groups":[{"id","name","themes":[theme...]}]}} with each
     * theme as ThemeParser reads it plus "owner_id", "built_in" and "replace_id": every theme goes
     * into map by id and into its group's list in groupThemes; the group holding config.skinId is
     * the selected one. renewSystemIds gets the ids of built-in themes that the local repository
     * doesn't hold, replaceMap the themes by the id of the theme they replace. sr is the
     * repository the groups are meant for; its old groups keep their selection when none holds
     * the skin in use.
     */
    public static void fillSkinData(SkinConfig config, SparseArray<ThemeItem> map,
                                    HashMap<SkinGroup, ArrayList<ThemeItem>> groupThemes,
                                    ArrayList<String> renewSystemIds, SparseArray<ThemeItem> replaceMap,
                                    SkinRepository sr) {
        if (config == null || TextUtils.isEmpty(config.themeInfo)) {
            return;
        }
        JSONArray groups;
        try {
            JSONObject data = new JSONObject(config.themeInfo).optJSONObject("data");
            groups = data == null ? null : data.optJSONArray("groups");
        } catch (Exception e) {
            DebugLog.e(e);
            return;
        }
        ArrayList<ThemeItem> local = SkinRepository.getLocalInstance().getPreviewList();
        boolean anySelected = false;
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject groupJson = groups.optJSONObject(i);
            if (groupJson == null) {
                continue;
            }
            SkinGroup group = new SkinGroup(groupJson.optInt("id"), groupJson.optString("name"));
            ArrayList<ThemeItem> themes = new ArrayList<>();
            JSONArray themeArray = groupJson.optJSONArray("themes");
            for (int j = 0; themeArray != null && j < themeArray.length(); j++) {
                JSONObject themeJson = themeArray.optJSONObject(j);
                ThemeItem item = ThemeParser.parse(themeJson);
                if (item == null) {
                    continue;
                }
                item.setGroupId(group.getGroupId());
                item.setOwnerId(themeJson.optLong("owner_id"));
                item.setBuiltInTheme(themeJson.optInt("built_in") == 1);
                item.setOrder(j);
                themes.add(item);
                map.put(item.getThemeId(), item);
                if (item.isBuiltInTheme() && !holds(local, item.getThemeId())) {
                    renewSystemIds.add(String.valueOf(item.getThemeId()));
                }
                int replaceId = themeJson.optInt("replace_id");
                if (replaceId > 0) {
                    replaceMap.put(replaceId, item);
                }
                if (item.getThemeId() == config.skinId) {
                    group.setSelected(true);
                    anySelected = true;
                }
            }
            groupThemes.put(group, themes);
        }
        if (!anySelected && sr != null) {
            for (SkinGroup old : sr.getGroups()) {
                if (old.isSelected()) {
                    for (SkinGroup group : groupThemes.keySet()) {
                        group.setSelected(group.getGroupId() == old.getGroupId());
                    }
                    break;
                }
            }
        }
    }

    private static boolean holds(ArrayList<ThemeItem> themes, int themeId) {
        for (ThemeItem item : themes) {
            if (item.getThemeId() == themeId) {
                return true;
            }
        }
        return false;
    }
}
