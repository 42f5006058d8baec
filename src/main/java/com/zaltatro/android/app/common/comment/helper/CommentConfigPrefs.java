/*
 * Process-wide singleton over the preference file "CommentConfigPrefs" that keeps comment settings
 * as raw JSON strings under "menu", "share", "leave_config", "config" and "copy", plus a version
 * and a guide flag. The typed getters parse that JSON with Gson when they are called. Config and
 * menu are parsed once and cached in memory, while leave, share and copy are parsed again on every
 * call. getLabel builds fixed label beans in memory without touching storage, and the enabled flag
 * is never written to the file.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.common.comment.entity.CommentConfigEntity.DataBean;
import com.zaltatro.common.preferences.BasePreference;

/**
 * 评论相关的配置
 *
 */
public class CommentConfigPrefs extends BasePreference {
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile CommentConfigPrefs instance;
    
    /**
     * Held only in memory, so it starts as false in each process. It is public, so it can be set
     * without going through setEnabled.
     */
    public boolean enabled = false;


    /**
     * Filled lazily by getConfig. Nothing in this class resets it, so the first parsed value stays
     * for this instance even after setConfigJson. menuCache is dropped only by clearMenuCache.
     */
    private DataBean.ConfigBean configCache = null;
    private DataBean.Menu menuCache = null;



    private CommentConfigPrefs(String fileName) {
        super(fileName);
    }

    /**
     * Double-checked lazy creation: the unlocked check skips synchronization once the instance
     * exists, and the locked check stops two threads from both creating one.
     */
    public static CommentConfigPrefs getInstance() {
        if (instance == null) {
            synchronized (CommentConfigPrefs.class) {
                if (instance == null) {
                    instance = new CommentConfigPrefs("CommentConfigPrefs");
                }
            }
        }
        return instance;
    }

    
    public boolean isEnabled() {
        return enabled;
    }

    /** Whether the comment page still shows its follow guide (until shown once, or a sign-in). */
    public boolean needShowGuide() {
        return readBoolean("need_show_guide", true);
    }

    public void setNeedShowGuide(boolean need) {
        writeBoolean("need_show_guide", need);
    }

    public void onGuideShown() {
        setNeedShowGuide(false);
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public String getVersion() {
        // Returns "1" when no version has been stored.
        return getInstance().readString("ver", "1");
    }

    /**
     * Writes ver under the "ver" key and returns whether the write succeeded. The parsed caches
     * are left as they are.
     */
    public boolean removeCached(String ver) {
        return getInstance().writeString("ver", ver);
    }

    public DataBean.LeaveConfig getLeaveConfig() {
        // A missing or empty stored string returns null without calling Gson. The preference is
        // read twice here, once for the check and once for the parse.
        if (!TextUtils.isEmpty(getLeaveConfigJson())) {
            return new Gson().fromJson(getLeaveConfigJson(), DataBean.LeaveConfig.class);
        }
        return null;
    }

    public DataBean.Share getShareConfig() {
        if (!TextUtils.isEmpty(getShareJson())) {
            return new Gson().fromJson(getShareJson(), DataBean.Share.class);
        }
        return null;
    }

    public DataBean.CopyBean getCopyConfig() {
        if (!TextUtils.isEmpty(getCopyJson())) {
            return new Gson().fromJson(getCopyJson(), DataBean.CopyBean.class);
        }
        return null;
    }

    public DataBean.ConfigBean getConfig() {
        // Parses only when nothing is cached and the JSON is non-empty. While the JSON is empty,
        // this returns null and tries again on the next call.
        if (null == configCache && !TextUtils.isEmpty(getConfigJson())) {
            configCache = new Gson().fromJson(getConfigJson(), DataBean.ConfigBean.class);
        }

        return configCache;
    }

    public DataBean.ConfigBean.LikeBean getLikeConfig() {
        // Called only to fill configCache, and the result is then read from the field.
        getConfig();
        return configCache != null ? configCache.getLike() : null;
    }

    public DataBean.ConfigBean.OpposeBean getOpposeConfig() {
        getConfig();
        return configCache != null ? configCache.getOppose() : null;
    }

    public DataBean.Menu getMenu() {
        if (menuCache == null && !TextUtils.isEmpty(getMenuJson())) {
            menuCache = new Gson().fromJson(getMenuJson(), DataBean.Menu.class);
        }
        return menuCache;
    }

    public void clearMenuCache() {
        menuCache = null;
    }

    /**
     * Builds a new bean on each call for label types 1, 5, 8, 9 and 10, and returns null for any
     * other type. For example, 9 gives "置顶" in colour #e64040, and 3 gives null.
     */
    public DataBean.ConfigBean.LabelBean getLabel(int labelType) {
        DataBean.ConfigBean.LabelBean bean = null;

        if (labelType == 1) {
            bean = new DataBean.ConfigBean.LabelBean();
            bean.setName("精华");
            bean.setAcolor("#fe9909");
            bean.setUrl("http://activity.music.example/pickedCollect/dist/index.html");
            bean.setImage("");
        } else if (labelType == 5) {
            bean = new DataBean.ConfigBean.LabelBean();
            bean.setName("问答");
            bean.setAcolor("#fe9909");
            bean.setUrl("");
            bean.setImage("");
        } else if (labelType == 8) {
            bean = new DataBean.ConfigBean.LabelBean();
            bean.setName("长评");
            bean.setAcolor("#fe9909");
            bean.setUrl("");
            bean.setImage("");
        } else if (labelType == 9) {
            bean = new DataBean.ConfigBean.LabelBean();
            bean.setName("置顶");
            bean.setAcolor("#e64040");
            bean.setUrl("");
            bean.setImage("");
        } else if (labelType == 10) {
            bean = new DataBean.ConfigBean.LabelBean();
            bean.setName("今日首评");
            bean.setAcolor("#b11aff");
            bean.setUrl("https://activity.music.example/simple/edithd_201811281744.html?img=939fc8da4a7a6ba49c613b2af9354590.jpg");
            bean.setImage("");
        }
        return bean;
    }

    /**
     * Defaults to "", which makes getMenu return null instead of parsing.
     */
    public String getMenuJson() {
        return getInstance().readString("menu", "");
    }

    public boolean setMenuJson(String menuJson) {
        return getInstance().writeString("menu", menuJson);
    }

    public String getShareJson() {
        return getInstance().readString("share", "");
    }

    public boolean setShareJson(String shareJson) {
        return getInstance().writeString("share", shareJson);
    }

    public String getLeaveConfigJson() {
        return getInstance().readString("leave_config", "");
    }

    public boolean setLeaveConfigJson(String leaveConfigJson) {
        return getInstance().writeString("leave_config", leaveConfigJson);
    }

    public String getConfigJson() {
        return getInstance().readString("config", "");
    }

    public boolean setConfigJson(String configJson) {
        return getInstance().writeString("config", configJson);
    }

    public String getCopyJson() {
        return getInstance().readString("copy", "");
    }

    public boolean setCopyJson(String copyJson) {
        return getInstance().writeString("copy", copyJson);
    }

    public boolean canUseEmoji() {

        getConfig();

        if (configCache == null) {
            return false;
        }

        // Only a value of exactly 1 enables emoji. Any other value, or no parsed config, gives
        // false.
        return 1 == configCache.getCanUseEmoji() ? true : false;
    }
}
