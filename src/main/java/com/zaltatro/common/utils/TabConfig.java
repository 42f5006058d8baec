/*
 * Builds the home tab list from a config string in which each character is a tab key. ModuleConfig
 * parses a separate string into a set of enabled module keys the same way. loadConfig runs once,
 * guarded by configLoaded, and fills tabList, tabTags, tabTitles and loadedKeys in config order;
 * the TabAccessor getters and getCurrentTabIndex trigger it. It falls back to the default order in
 * tabsByKey when useDefaultConfig is set or parsing throws. getCurrentTabIndex and setCurrentTab
 * translate between list positions and the persisted tab index through indexToKey.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.MiniConfigManager;
import com.zaltatro.common.preferences.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页tab配置
 */
public class TabConfig {

    public static final String TAG = TabConfig.class.getSimpleName();
    public static boolean useDefaultConfig = false;
    public static boolean configLoaded = false;
    private static HashSet<String> loadedKeys = new HashSet<>();
    private static List<TabEntry> tabList = new ArrayList<>();
    private static List<String> tabTags = new ArrayList<>();
    private static List<String> tabTitles = new ArrayList<>();
    /**
     * Maps the persisted tab index to a tab key. The indices are not contiguous (0, 1, 3, 7, 8, 6)
     * and match each entry's index field.
     */
    public static HashMap<Integer,String> indexToKey = new HashMap<>();
    /**
     * Insertion order a, b, c, d, e, f is the tab order loadDefaultConfig produces.
     */
    public static LinkedHashMap<String, TabEntry> tabsByKey = new LinkedHashMap<>(); //此顺序排列按默认排列
    static {
        indexToKey.put(0,"a");
        indexToKey.put(1,"b");
        indexToKey.put(3,"c");
        indexToKey.put(7,"d");
        indexToKey.put(8,"e");
        indexToKey.put(6,"f");
        tabsByKey.put("a",createTab("a", 0, "全部", "all_tab_fragment"));
        tabsByKey.put("b",createTab("b", 1, "新歌", "new_song_tab_fragment"));
        tabsByKey.put("c",createTab("c", 3, "直播", "live_tab_fragment"));
        tabsByKey.put("d",createTab("d", 7, "唱片", "album_tab_Fragment"));
        tabsByKey.put("e",createTab("e", 8, "铃声", "ringtone_tab_fragment"));
        tabsByKey.put("f",createTab("f", 6, "短视频", "short_video_tab_Fragment"));
    }

    private static TabEntry createTab(String key, int index, String title, String tag) {
        TabEntry tab = new TabEntry();
        tab.key = key;
        tab.tag = tag;
        tab.title = title;
        tab.index = index;
        // The entries in tabsByKey are shared static objects, so a config parse changes their
        // position field in place.
        tab.position = -1;
        return tab;
    }

    /**
     * 模块配置
     */
    public static class ModuleConfig {

        public static final String TAG = ModuleConfig.class.getSimpleName();

        public static boolean forceDefault = false;
        /**
         * Once set, loadConfig returns at once, so changing forceDefault after the first load has
         * no effect.
         */
        private static boolean initialized = false;
        private static HashSet<String> enabledKeys = new HashSet<>();
        /**
         * Module letters here are a separate namespace from the tab letters in tabsByKey, even
         * though both use "a" onward.
         */
        private static HashMap<String, String> keyToName = new HashMap<>();
        static {
            keyToName.put("a", "newsong");
            keyToName.put("b", "special");
            keyToName.put("c", "video");
            keyToName.put("d", "comment");
            keyToName.put("e", "fx_show");
            keyToName.put("f", "kugroup");
            keyToName.put("g", "short_video");

            keyToName.put("h", "bottom_tag");
            keyToName.put("i", "openapi");
            keyToName.put("j", "hwstore");
            keyToName.put("k", "musicphoto");
            keyToName.put("l", "k_room");
            keyToName.put("m", "friend_sing");
            keyToName.put("o", "music_game");
            keyToName.put("n", "everydayrec");
        }

        public static void loadConfig() {
            if (initialized)
                return;

            // The flag is set before reading the config, so an empty config leaves enabledKeys
            // empty and is never retried.
            initialized = true;
            enabledKeys.clear();
            if (forceDefault) {
                loadDefaults();
                return;
            }

            String config = MiniConfigManager.getInstance().getConfig(ConfigKeys.HOME_MODULE_CONFIG);
            if (DebugLog.isDebug)
                DebugLog.log(TAG, "config: " + config);
            if (TextUtils.isEmpty(config)) {
                return;
            }

            final int len = config.length();
            int p = 0;
            try {
                while (p < len) {
                    // p is incremented before the second argument is evaluated, so this reads one
                    // character. With config "ab", p=0 gives substring(0,1) = "a", then
                    // substring(1,2) = "b".
                    String key = config.substring(p++, p);

                    if (enabledKeys.contains(key))
                        continue;

                    // Duplicate and unknown letters are dropped, so "aaz" yields {a}.
                    if (!keyToName.containsKey(key))
                        continue;

                    enabledKeys.add(key);
                }
                if (DebugLog.isDebug)
                    DebugLog.log(TAG, "finish config: " + enabledKeys.toString());

            } catch (Exception e) {
                e.printStackTrace();
                // Defaults are added on top of any keys already collected before the exception.
                loadDefaults(); // 出现异常，加载默认配置
                DebugLog.logError(TAG, "setupConfig exception: " + (e == null ? "null" : e.getMessage()));
            }
        }

        public static boolean isEnabled(String key) {
            return enabledKeys.contains(key);
        }

        /**
         * Returns true only if every non-empty key is enabled and the enabled set's size equals
         * the number of arguments, empty ones included. With {a,b} enabled, ("a","b") gives true,
         * but ("a") gives false because 2 != 1.
         */
        public static boolean areAllEnabled(String... keys) {
            if (keys == null || keys.length <= 0)
                return false;

            final int TOTAL_COUNT = keys.length;

            boolean allConfigged = true;
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) continue;

                if (!enabledKeys.contains(key)) {
                    allConfigged = false;
                    break;
                }
            }

            return enabledKeys.size() == TOTAL_COUNT && allConfigged;
        }

        public static boolean matchesName(String key, String name) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name)
                    || !keyToName.containsKey(key))
                return false;

            return TextUtils.equals(keyToName.get(key), name);
        }

        public static boolean isOnlyEnabled(String key) {
            return enabledKeys.size() == 1 && enabledKeys.contains(key);
        }

        public static boolean isNoneEnabled() {
            return !(enabledKeys.size() > 0);
        }

        private static void loadDefaults() {

            // Covers all fifteen letters in keyToName, a through o, so the defaults enable every
            // module.
            String sDefaultConfig = "abcdefghijklmno";
            final int len = sDefaultConfig.length();
            int p = 0;
            while (p < len) {
                String key = sDefaultConfig.substring(p++, p);

                if (enabledKeys.contains(key))
                    continue;

                if (!keyToName.containsKey(key))
                    continue;

                enabledKeys.add(key);
            }
        }

        /**
         * Returns "" rather than null for empty or unknown keys.
         */
        public static String getName(String key) {
            if (TextUtils.isEmpty(key) || !keyToName.containsKey(key))
                return "";

            return keyToName.get(key);
        }
    }


    /**
     * 标签对象
     */
    public static class TabEntry {
        public String key;
        public String tag; // fragment对应的tag
        public String title;
        public int index;
        public int position = -1; // key在配置字符串中的位置
    }

    /**
     * 取数据的入口。保证总是从已加载的数据中读取
     */
    public static class TabAccessor {

        /**
         * Returns the shared static list itself, so changes made by the caller alter the loaded
         * configuration.
         */
        public static List<String> getTabTitles() {
            loadConfig();
            return TabConfig.tabTitles;
        }

        public static String[] getTabTagsArray() {
            loadConfig();
            // Unlike the list getters, this returns a new array copy.
            return TabConfig.tabTags.toArray(new String[] {});
        }

        public static List<String> getTabTags() {
            loadConfig();
            return TabConfig.tabTags;
        }
    }

    /**
     * 加载初始化配置
     */
    public static void loadConfig() {
        synchronized (TabConfig.class) {
            if (configLoaded) {
                return;
            }
            // Set before parsing, so an empty config leaves every list empty without a retry;
            // callers can check isTabListEmpty.
            configLoaded = true;

            // Clearing first keeps a reload from appending to earlier results, and it happens only
            // after configLoaded has been reset to false.
            loadedKeys.clear();
            tabTags.clear();
            tabList.clear();
            tabTitles.clear();
            if (useDefaultConfig) {
                loadDefaultConfig();
                return;
            }
            String config = MiniConfigManager.getInstance().getConfig(ConfigKeys.HOME_TAB_CONFIG);
            if (DebugLog.isDebug)
                DebugLog.log(TAG, "config: " + config);
            if (TextUtils.isEmpty(config)) {
                return;
            }
            // Module config must be loaded before the loop, because whether any module is enabled
            // decides whether tab "a" is skipped.
            ModuleConfig.loadConfig();
            final int len = config.length();
            int p = 0;
            try {
                while (p < len) {
                    String key = config.substring(p++, p);

                    //没有模块配置时跳过a
                    if (ModuleConfig.isNoneEnabled()) {
                        if (TextUtils.equals(key, "a")) {
                            continue;
                        }
                    }

                    if (loadedKeys.contains(key))
                        continue;

                    if (!tabsByKey.containsKey(key))
                        continue;

                    TabEntry tab = tabsByKey.get(key);
                    loadedKeys.add(key);
                    if (tab != null) {
                        // p has already moved past this character, so p - 1 is its index. For
                        // config "cb", c gets 0 and b gets 1.
                        tab.position = p - 1;
                        tabList.add(tab);
                        tabTags.add(tab.tag);
                        //配置只有a时标题显示为“为你推荐更多”，其他为正常标题
                        if (len == 1 && TextUtils.equals("a", tab.key)) {
                            tabTitles.add("为你推荐更多");
                        } else {
                            tabTitles.add(tab.title);
                        }
                    }
                }
                // Covers configs longer than one character that still produce only "a", such as
                // "aa" or "az".
                if (tabList.size() == 1 && loadedKeys.contains("a")) {
                    tabTitles.set(0, "为你推荐更多");
                }
                if (DebugLog.isDebug) {
                    DebugLog.log(TAG, "finish config: " + tabTitles.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadDefaultConfig(); // 出现异常，加载默认配置
                DebugLog.logError(TAG, "setupConfig exception: " + (e == null ? "null" : e.getMessage()));
            }
        }
    }

    public static int getLoadedKeyCount() {
        return loadedKeys.size();
    }

    /**
     * Does not clear the lists or set positions itself, so a direct call outside loadConfig
     * appends to whatever is already loaded.
     */
    public static void loadDefaultConfig() {
        ModuleConfig.loadConfig();
        Iterator<Map.Entry<String, TabEntry>> iter = tabsByKey.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, TabEntry> entry = iter.next();
            // As in the config path, tab "a" is dropped when no module is enabled.
            if(ModuleConfig.isNoneEnabled()) {
                if(TextUtils.equals(entry.getKey(), "a"))
                    continue;
            }
            loadedKeys.add(entry.getKey());
            tabList.add(entry.getValue());
        }
        for (TabEntry tab : tabList) {
            tabTags.add(tab.tag);
            tabTitles.add(tab.title);
        }
    }

    public static boolean isTabListEmpty() {
        return tabList.size() <= 0;
    }

    /**
     * 从本地配置获取当前tab的位置
     */
    public static int getCurrentTabIndex() {
        loadConfig();
        int position = 0;
        // A stored 7 maps to "d". With tabs [b, d] the result is 1. If "d" is not loaded,
        // indexOfKey returns -1. A stored value missing from indexToKey, such as 2, gives a null
        // key and position 0.
        int lastTab = PreferenceStore.getXMainPageRecommendLastTab();
        String key = indexToKey.get(lastTab);
        if(!TextUtils.isEmpty(key))
            position = TabConfig.indexOfKey(key);
        return position;
    }

    /**
     * 保存到本地当前tab位置
     */
    public static void setCurrentTab(int position) {
        // Out-of-range positions resolve to "a" and so store 0. Position 1 of [b, d] gives "d",
        // which is stored as 7.
        String key = TabConfig.keyAt(position);
        int lastTab = 0;
        // The reverse lookup is linear; each key appears only once among the indexToKey values.
        for (Map.Entry<Integer, String> entry : indexToKey.entrySet()) {
            if(TextUtils.equals(entry.getValue(),key)) {
                lastTab = entry.getKey();
                break;
            }
        }
        PreferenceStore.setXMainPageRecommendLastTab(lastTab);
    }

    /**
     * 通过key获取常加载tab中的位置
     */
    public static int indexOfKey(String key) {
        for (int i = 0;i< tabList.size(); i++) {
            if(TextUtils.equals(key, tabList.get(i).key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 通过位置获取对应常加载tab的key
     */
    public static String keyAt(int position) {
        // Falls back to "a" even when "a" is not among the loaded tabs.
        if(position >= 0 && position < tabList.size())
            return tabList.get(position).key;
        else {
            return "a";
        }
    }

    /**
     * 判断key是否常加载
     */
    public static boolean isKeyLoaded(String key) {
        return loadedKeys.contains(key);
    }

    /**
     * Whether the listen tab's recommend area takes the height of the "a" tab's content rather
     * than the whole page: only when "a" is the one tab the config shows.
     */
    public static boolean isDynamicSwipeViewEnabled() {
        return tabList.size() == 1 && loadedKeys.contains("a");
    }
}
