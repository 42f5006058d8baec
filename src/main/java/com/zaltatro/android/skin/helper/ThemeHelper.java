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
            tip(showTip, com.zaltatro.android.remix.R.string.skin_need_login);
            return false;
        }
        if (item.isMusicPackageTheme() && !UserPrefs.isMusicPackUser()) {
            tip(showTip, com.zaltatro.android.remix.R.string.skin_need_music_package);
            return false;
        }
        if (item.isVipTheme() && !item.isMusicPackageTheme() && !UserPrefs.isVip()) {
            tip(showTip, com.zaltatro.android.remix.R.string.skin_need_vip);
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

    /** The picture at the path, or null when there is none or it can't be read. */
    public android.graphics.Bitmap loadBitmap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        try {
            return android.graphics.BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** A theme that the user makes from a picture of their own, under the given name. */
    public ThemeItem createThemeItem(String name) {
        ThemeItem item = new ThemeItem();
        item.setThemeName(name);
        item.setCustomTheme(true);
        return item;
    }

    /**
     * Makes the picture the user's custom skin of the given type: it is kept as the skin file
     * "custom_" + type in the skin folder and applied. The theme, now with its path, or null
     * when the picture could not be kept.
     */
    public ThemeItem applyTheme(Context context, ThemeItem item, android.graphics.Bitmap bitmap, int type) {
        if (item == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        java.io.File dir = new java.io.File(com.zaltatro.common.constant.StoragePaths.v8SkinDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        java.io.File file = new java.io.File(dir,
                com.zaltatro.common.skinpro.util.SkinConstants.CUSTOM_SKIN_PREFIX + type + ".jpg");
        java.io.FileOutputStream out = null;
        try {
            out = new java.io.FileOutputStream(file);
            if (!bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
        } catch (java.io.IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (java.io.IOException ignored) {
                }
            }
        }
        item.setThemeType(type);
        item.setPath(file.getAbsolutePath());
        com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().setSkin(file.getAbsolutePath());
        return item;
    }

    /** The config key of the theme list server's address. */
    private static final com.zaltatro.common.config.ConfigKey THEME_LIST_URL =
            new com.zaltatro.common.config.ConfigKey("skin_theme_list_url");
    private static final String THEME_PREFS = "skin_theme_list";

    /**
     * The theme list answer (JSON text): with savedFirst the copy saved from the last answer when
     * there is one; else, with fromNetwork, asked of the theme list server (one blocking GET, so
     * off the main thread) and saved; the saved copy when the request fails; null when none.
     */
    public String loadTheme(boolean fromNetwork, boolean savedFirst) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(THEME_PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString("answer", null);
        if ((savedFirst && saved != null) || !fromNetwork) {
            return saved;
        }
        String url = com.zaltatro.common.network.NetworkUtils.resolveUrl(THEME_LIST_URL, "http://skin.example/v1/theme/list");
        try {
            okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute();
            try {
                if (response.isSuccessful() && response.body() != null) {
                    String answer = response.body().string();
                    prefs.edit().putString("answer", answer).apply();
                    return answer;
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            com.zaltatro.common.utils.DebugLog.e(e);
        }
        return saved;
    }
}
