package com.zaltatro.android.skin.helper;

import android.content.Context;

import com.zaltatro.android.skin.SkinRepository;
import com.zaltatro.android.skin.download.ThemeDownloader;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.model.DownloadTask2;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ToastUtils;

import java.util.HashMap;

/**
 * What the skin pages ask about themes: whether the user may apply one (a paid theme needs the
 * VIP or music package it is sold with) and which themes lie downloaded on the device.
 */
public class ThemeHelper {
    private Context context;

    public ThemeHelper(Context context) {
        this.context = context;
    }

    /**
     * A free theme may always be applied. A VIP theme needs a signed-in VIP user, a music-package
     * theme a signed-in user whose music package is active; otherwise, when showTip holds, the
     * user is told why.
     */
    public boolean canApply(ThemeItem item, boolean showTip) {
        if (item == null) {
            return false;
        }
        if (!item.isPrivilegeTheme()) {
            return true;
        }
        if (!UserPrefs.isLogin()) {
            tip(showTip, com.zaltatro.android.remix.R.string.h25_skin_need_login);
            return false;
        }
        if (item.isMusicPackageTheme() && !UserPrefs.isMusicPackUser()) {
            tip(showTip, com.zaltatro.android.remix.R.string.h25_skin_need_music_package);
            return false;
        }
        if (item.isVipTheme() && !item.isMusicPackageTheme() && !UserPrefs.isVip()) {
            tip(showTip, com.zaltatro.android.remix.R.string.h25_skin_need_vip);
            return false;
        }
        return true;
    }

    private void tip(boolean show, int resId) {
        if (show && context != null) {
            ToastUtils.show(context, context.getString(resId));
        }
    }

    /**
     * The local (downloaded) themes by theme id; with checkFiles only those whose skin file is
     * still on the device.
     */
    public HashMap<Integer, ThemeItem> getThemeMap(boolean checkFiles) {
        HashMap<Integer, ThemeItem> map = new HashMap<>();
        for (ThemeItem item : SkinRepository.getLocalInstance().getPreviewList()) {
            if (!checkFiles || FileUtils2.exists(item.getPath())) {
                map.put(item.getThemeId(), item);
            }
        }
        return map;
    }

    /**
     * Sets a theme picked from a list, once canApply lets it through: a downloaded theme at once,
     * any other queued on the theme downloader (the list page applies it when it arrives).
     * False when the theme may not be applied or cannot be fetched.
     */
    public boolean applyOrDownload(ThemeItem item) {
        if (!canApply(item, true)) {
            return false;
        }
        if (FileUtils2.exists(item.getPath())) {
            SkinManager.getInstance().applySkin(item.getPath());
            return true;
        }
        if (item.getDownloadUrl() == null || item.getDownloadUrl().length() == 0) {
            return false;
        }
        DownloadTask2 task = new DownloadTask2();
        task.setThemeId(item.getThemeId());
        task.setUrl(item.getDownloadUrl());
        task.setBackupUrl(item.getBackupUrl());
        task.setSkinPath(item.getPath());
        task.setMd5(item.getMd5());
        task.setSize(item.getSize());
        task.setSkinInfo(item.getSkinInfo());
        task.setNeedApply(true);
        ThemeDownloader.getInstance().download(task);
        return true;
    }

    public void release() {
        context = null;
    }
}
