package com.zaltatro.android.skin.entity;

import com.zaltatro.android.skin.model.SkinInfo;
import com.zaltatro.android.skin.widget.ThemeState;

import java.io.Serializable;

/**
 * One theme of the skin centre: where its skin file lies and where it is downloaded from, what
 * kind of theme it is (colour, built-in, custom, online; VIP or music-package paid), and the state
 * its button shows. Pages hand it on in bundles, so it is Serializable.
 */
public class ThemeItem implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private int themeId;
    private String themeName;
    private int themeType;
    private String path;
    private String previewUrl;
    private String downloadUrl;
    private String backupUrl;
    private String md5;
    private long size;
    private String extras;
    private SkinInfo skinInfo;
    /** Integer.MIN_VALUE while the theme belongs to no category. */
    private int categoryId = Integer.MIN_VALUE;
    private int groupId;
    private long ownerId;
    private int order;
    private ThemeState state = ThemeState.DOWNLOAD;
    private ThemeState lastState = ThemeState.DOWNLOAD;
    private boolean colorTheme;
    private boolean customColorTheme;
    private boolean customTheme;
    private boolean builtInTheme;
    private boolean vipTheme;
    private boolean musicPackageTheme;

    public int getThemeId() { return themeId; }
    public void setThemeId(int themeId) { this.themeId = themeId; }
    public String getThemeName() { return themeName; }
    public void setThemeName(String themeName) { this.themeName = themeName; }
    public int getThemeType() { return themeType; }
    public void setThemeType(int themeType) { this.themeType = themeType; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getPreviewUrl() { return previewUrl; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getBackupUrl() { return backupUrl; }
    public void setBackupUrl(String backupUrl) { this.backupUrl = backupUrl; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getExtras() { return extras; }
    public void setExtras(String extras) { this.extras = extras; }
    public SkinInfo getSkinInfo() { return skinInfo; }
    public void setSkinInfo(SkinInfo skinInfo) { this.skinInfo = skinInfo; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public int getGroupId() { return groupId; }
    public void setGroupId(int groupId) { this.groupId = groupId; }
    public long getOwnerId() { return ownerId; }
    public void setOwnerId(long ownerId) { this.ownerId = ownerId; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public ThemeState getState() { return state; }
    public void setState(ThemeState state) { this.state = state; }
    public ThemeState getLastState() { return lastState; }
    public void setLastState(ThemeState lastState) { this.lastState = lastState; }
    public boolean isColorTheme() { return colorTheme; }
    public void setColorTheme(boolean colorTheme) { this.colorTheme = colorTheme; }
    public boolean isCustomColorTheme() { return customColorTheme; }
    public void setCustomColorTheme(boolean customColorTheme) { this.customColorTheme = customColorTheme; }
    public boolean isCustomTheme() { return customTheme; }
    public void setCustomTheme(boolean customTheme) { this.customTheme = customTheme; }
    public boolean isBuiltInTheme() { return builtInTheme; }
    public void setBuiltInTheme(boolean builtInTheme) { this.builtInTheme = builtInTheme; }
    public boolean isVipTheme() { return vipTheme; }
    public void setVipTheme(boolean vipTheme) { this.vipTheme = vipTheme; }
    public boolean isMusicPackageTheme() { return musicPackageTheme; }
    public void setMusicPackageTheme(boolean musicPackageTheme) { this.musicPackageTheme = musicPackageTheme; }

    /** A theme that only VIP or music-package holders may use. */
    public boolean isPrivilegeTheme() {
        return vipTheme || musicPackageTheme;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "ThemeItem{id=" + themeId + ", name=" + themeName + ", path=" + path + ", state=" + state
                + ", url=" + downloadUrl + "}";
    }
}
