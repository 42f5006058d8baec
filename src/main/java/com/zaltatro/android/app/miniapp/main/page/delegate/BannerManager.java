/*
 * Keeps named BannerView instances in a map and places them in one shared container view. Callers
 * register a banner with addBanner, then showBanner attaches it at a position read from JSON and
 * makes it visible. removeBanner and clearAll detach banners and destroy them. A registered banner
 * reaches the screen only through showBanner.
 */
package com.zaltatro.android.app.miniapp.main.page.delegate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.miniapp.ad.BannerView;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BannerManager {
    /**
     * Keyed by a caller-chosen name; adding under an existing name replaces the earlier banner
     * without destroying it.
     */
    private Map<String, BannerView> banners = new HashMap<>();
    private ViewGroup container;

    BannerManager(ViewGroup container) {
        this.container = container;
    }

    public void addBanner(String name, BannerView banner) {
        this.banners.put(name, banner);
    }

    public BannerView getBanner(String name) {
        return this.banners.get(name);
    }

    public void clearAll() {
        // removeAllViews clears every child of the container, not only the banners tracked in the
        // map.
        this.container.removeAllViews();
        for (BannerView bannerView : this.banners.values()) {
            bannerView.destroy();
        }
        this.banners.clear();
    }

    public void showBanner(JSONObject json, String key) {
        /**
         * 显示banner时，需要增加 x, y 的位置调整
         */
        BannerView banner = getBanner(key);
        if (banner != null) {
            // Only a banner with no parent is positioned; one already attached keeps its old
            // layout params and is just made visible again.
            if (banner.getParent() == null) {
                // 位置调整
                int halfWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext()) / 2;
                // Default x is a quarter of the screen width, e.g. width 1080 gives halfWidth 540
                // and defaultX 540 - 270 = 270.
                int defaultX = halfWidth - halfWidth / 2;
                // json 中不包含 x 坐标时，使用默认位置
                int x = JsonHelper.getJsonInt(json, "x", defaultX);
                int y = JsonHelper.getJsonInt(json, "y", 0);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = x;
                params.topMargin = y;
                // API 19 及以上需要加上状态栏高度
                if (DisplayUtils.getSdkVersion() >= 19) {
                    int statusH = DisplayUtils.getStatusBarHeight();
                    // This replaces the plain y margin set above, e.g. y 100 with a 72 px status
                    // bar gives topMargin 172.
                    params.topMargin = y + statusH;
                }
                container.removeView(banner);
                container.addView(banner, params);
                container.setVisibility(View.VISIBLE);
            }
            //调整完位置 再展示banner
            banner.setVisibility(View.VISIBLE);
        }
    }

    public boolean removeBanner(String key) {
        BannerView banner = this.banners.get(key);
        // Succeeds only if the banner is registered and currently a child of the container; a
        // registered banner that was never shown stays in the map, an error is reported and false
        // is returned.
        if (banner != null && container.indexOfChild(banner) >= 0) {
            this.container.removeView(banner);
            banner.destroy();
            this.banners.remove(key);
            return true;
        }
        AppUtils.reportError();
        return false;
    }


}
