/*
 * Decides from a track's source tag and URL whether audio ads may play for it. matchesSource first
 * maps the tag to a category id through the ordered RULES table, falls back to classifyUrl when no
 * rule matches, and allows ads only when that id is in allowedIds, a set read from server config
 * and rebuilt on the main thread after each FeeConfigChangedEvent. isForbidden separately tests a
 * normalized URL against three of the same rules. allowedIds starts empty, so until loadAllowedIds
 * runs every source is refused.
 */
package com.zaltatro.framework.audioad.filter;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.audioad.AudioAdManager;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigChangedEvent;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

/**
 * 音频广告音源过滤控制.
 * 通过地址字符串识别地址来源，再通过服务端配置过滤音频广告的地址来源
 */
public class AdSourceFilter {
    //单例：
    public AdSourceFilter() {
        // Registering here is what lets onEventMainThread below receive config changes.
        EventBus.getDefault().register(this);
    }

    private static class InstanceHolder {
        private static final AdSourceFilter INSTANCE = new AdSourceFilter();
    }

    public static AdSourceFilter getInstance() {
        return AdSourceFilter.InstanceHolder.INSTANCE;
    }

    //过滤规则：允许播放广告的音源分类id列表，不在此列表中的音源不播放广告
    private HashSet<String> allowedIds = new HashSet<>();

    /**
     * 服务端配置变化回调
     */
    public void onEventMainThread(FeeConfigChangedEvent event) {
        loadAllowedIds();
    }

    //读取服务端配置：音源过滤规则
    public void loadAllowedIds() {
        HashSet<String> ids = new HashSet<>();
        String idStr = FeeConfigManager.getInstance().getValue(FeeConfigKeys.AUDIOAD_SWITCH_SOURCE_CONFIG);

        if (!TextUtils.isEmpty(idStr)) {
            // Each non-empty piece of the config value becomes one allowed id string, later
            // compared with String.valueOf of a category id.
            String[] sources = idStr.split("");
            if (sources.length > 0) {
                for (String id : sources) {
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    }
                }
            }
        }

        // The set in use is replaced by reference rather than cleared and refilled, so it is never
        // modified in place.
        allowedIds = ids;
    }

    /**
     * 检测给定的网络音频地址是否符合音源过滤规则
     *
     * @param url 要检测的地址字符串
     * @return true:符合条件可以播放广告，false:不允许播放广告
     */
    public boolean matchesSource(String url, String tag) {
        if (DebugLog.isDebug) DebugLog.info("", "" + tag + "" + url);

        // The tag takes precedence: the URL is classified only when findRuleId returns -1.
        int id = findRuleId(tag);
        if (id == -1) {
            if (DebugLog.isDebug) DebugLog.info("", "");

            id = classifyUrl(url);
        }

        // An id of -1 means the source was not recognised and always refuses ads; any other id,
        // such as 2003, allows them only if the config listed "2003".
        if (DebugLog.isDebug) DebugLog.info("", "" + id);
        if (DebugLog.isDebug) DebugLog.info("", "" + allowedIds.contains(String.valueOf(id)));

        //如果策略中包含于此id相符的子id，允许播放
        return id != -1 && allowedIds.contains(String.valueOf(id));
    }

    /**
     * 是否在禁止名单中
     *
     * @param url
     * @return true：禁止展示广告，false：可以展示广告（默认）
     */
    public boolean isForbidden(String url) {
        // A null or empty URL is never forbidden.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String key = normalizeUrl(url);
        // Only three rules apply here, ids 1, 6 and 5; they are the same objects listed in RULES,
        // so both checks share their patterns.
        return pureMusicRule.matches(key) || videoRule.matches(key) || radioRule.matches(key);
    }

    /**
     * 根据地址字符串识别音源分类id，无法识别时返回-1
     */
    private static int classifyUrl(String url) {
        int id = -1;

        // The checks below run top to bottom and the first that holds sets the id, so their order
        // sets priority when a URL fits more than one; if any call throws, the error is logged and
        // -1 is returned, since no branch has assigned yet.
        try {
            // Null is replaced so the split and contains calls below cannot throw on it.
            url = TextUtils.isEmpty(url) ? "" : url;
            String[] parts = url.split("");
            // copyFrom is the second piece of the split URL, or empty when there is none; only the
            // check for id 7 reads it.
            String copyFrom = parts.length > 1 ? parts[1] : "";
            copyFrom = TextUtils.isEmpty(copyFrom) ? "" : copyFrom;

            if (url.contains("")) {
                id = 10;
            } else if (
                    url.contains("") ||
                            url.contains("") ||
                            url.contains("")) {
                id = 2003;
            } else if (
                    url.contains("") ||
                            url.contains("") ||
                            url.contains("")) {
                id = 2004;
            } else if (
                    url.contains("") ||
                            url.contains("") ||
                            url.contains("")) {
                id = 2005;
            } else if (copyFrom.contains("")) {
                id = 7;
            } else if (
                    url.contains("") ||
                            url.contains("") ||
                            url.contains("") ||
                            url.contains("")) {
                id = 2;
            } else if (url.contains("")) {
                id = 2001;
            } else if (url.endsWith("")) {
                id = 1004;
            } else if (url.endsWith("")) {
                id = 1003;
            } else if (url.endsWith("") ||
                    url.endsWith("")) {
                id = 1006;
            } else if (url.contains("")) {
                id = 14;
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }

        return id;
    }

    /**
     * 只依靠tag标识判断播放来源，未匹配时返回-1
     */
    private static int findRuleId(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return -1;
        }
        String key = normalizeUrl(tag);
        // Rules are scanned in array order and the first match wins, so an earlier rule hides a
        // later one with overlapping patterns; ids 2 and 1005 each appear twice, the second entry
        // adding further patterns for the same id.
        for (Rule rule : RULES) {
            if (rule.matches(key)) {
                return rule.id;
            }
        }
        return -1;
    }

    /**
     * Null or empty input is returned unchanged; otherwise two regex replacements run in sequence,
     * and both findRuleId and isForbidden match rules against this result rather than the raw
     * string.
     */
    private static String normalizeUrl(String linkUrl) {
        if (TextUtils.isEmpty(linkUrl)) {
            return linkUrl;
        }
        String port = linkUrl.replaceAll("", "").replaceAll("", "");
        if (DebugLog.isDebug)
            DebugLog.debug("", "" + linkUrl + "" + port);

        return port;
    }

    /**
     * Static fields initialize in source order, so these three must stay above RULES; placed below
     * it, RULES would hold nulls and findRuleId would throw when it reached them.
     */
    private static final Rule pureMusicRule = Rule.create(1, "");
    private static final Rule radioRule = Rule.create(5, "");
    private static final Rule videoRule = Rule.create(6, "");
    //过滤规则
    private static final Rule[] RULES = {
            Rule.create(9, ""),
            videoRule,
            Rule.create(3, ""),
            pureMusicRule,
            Rule.create(7, ""),
            Rule.create(4, ""),
            Rule.create(15, ""),
            Rule.create(16, ""),
            Rule.create(17, ""),
            Rule.create(2, ""),
            Rule.create(2, ""),
            Rule.create(1004, ""),
            radioRule,
            Rule.create(8, ""),
            Rule.create(14, ""),
            Rule.create(11, ""),
            Rule.create(13, ""),
            Rule.create(12, ""),
            Rule.create(1001, ""),
            Rule.create(1002, ""),
            Rule.create(1003, ""),
            Rule.create(1005, ""),
            Rule.create(1005, ""),
            Rule.create(2001, ""),
            Rule.create(2002, ""),
            Rule.create(2003, ""),
            Rule.create(2006, ""),
            Rule.create(2007, ""),
    };

    /**
     * Pairs a category id with alternative regular expressions; a string belongs to the category
     * if it fully matches any one of them.
     */
    private static class Rule {
        private int id;
        private String[] patterns;

        Rule(int id, String[] patterns) {
            this.id = id;
            this.patterns = patterns;
        }

        public static Rule create(int id, String pattern) {
            // One pattern string is split into the alternatives, which are kept as given and
            // compiled anew by each String.matches call.
            String[] patterns = pattern.split("");
            return new Rule(id, patterns);
        }

        public boolean matches(String string) {
            // With no patterns or an empty input the rule never matches.
            if (patterns != null && !TextUtils.isEmpty(string)) {
                for (String pattern : patterns) {
                    // String.matches needs the whole string to fit the pattern, not just a part of
                    // it.
                    if (string.matches(pattern)) { //符合后停止其他正则匹配
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
