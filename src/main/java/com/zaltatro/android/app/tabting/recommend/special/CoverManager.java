package com.zaltatro.android.app.tabting.recommend.special;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.view.Gravity;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.io.File;

/**
 * The daily recommendation card's cover: the built-in default, the cover and video the config
 * names ("listen.daily_cover_url", "listen.daily_cover_video_url", none by default), and the cover
 * shown last time.
 */
public class CoverManager {
    public static final ConfigKey COVER_URL = new ConfigKey("listen.daily_cover_url");
    public static final ConfigKey VIDEO_URL = new ConfigKey("listen.daily_cover_video_url");
    private static final String KEY_LAST_COVER = "daily_rec_last_cover_url";
    private static final CoverManager INSTANCE = new CoverManager();

    public static CoverManager getInstance() {
        return INSTANCE;
    }

    public int getDefaultCover() {
        return com.zaltatro.android.remix.R.drawable.f3c;
    }

    public String getLastCoverUrl() {
        return PreferenceManager2.getInstance().getString(KEY_LAST_COVER, "");
    }

    public String getCoverUrl() {
        return ConfigManager.getInstance().getString(COVER_URL, "");
    }

    public String getVideoUrl() {
        return ConfigManager.getInstance().getString(VIDEO_URL, "");
    }

    public void saveCoverUrl(String url) {
        PreferenceManager2.getInstance().putString(KEY_LAST_COVER, url == null ? "" : url);
    }

    /**
     * The cover as a drawable when it is a file on this device (with the system's play mark in its
     * middle when insertPlayIcon); null for a web address, which the card loads itself.
     */
    public Drawable getCoverDrawable(boolean insertPlayIcon) {
        String url = getCoverUrl();
        String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        if (path == null || !path.startsWith("/") || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        Drawable cover = new BitmapDrawable(KGCommonApplication.getContext().getResources(), bitmap);
        if (!insertPlayIcon) {
            return cover;
        }
        Drawable play = KGCommonApplication.getContext().getResources().getDrawable(android.R.drawable.ic_media_play);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{cover, play});
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            layers.setLayerGravity(1, Gravity.CENTER);
        }
        return layers;
    }
}
