/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.click;

import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Pair;

import com.qq.e.comm.plugin.ssp.AdItem;

import org.json.JSONObject;

/**
 * One click on an ad: the ad, its click data, the clicked view and the confirm policy. It is the
 * Context (the clicked view's) from which the click's activities start.
 */
public class ClickContext extends ContextWrapper {
    public enum ClickMode { NORMAL, ONLY_REPORT, ONLY_ACTION, ONLY_ACTION_WITHOUT_PAGE, ONLY_DOWNLOAD_START }

    /** Whoever asked for the click (the ad view's owner). */
    public interface ClickCallback {
    }

    private final AdItem adItem;
    private final ClickData clickData;
    private final WeakViewHolder<?> viewHolder;
    private final ClickCallback callback;
    private final int confirmPolicy;
    private final ClickMode mode;
    private volatile boolean closed;

    private ClickContext(ClickContextBuilder b) {
        super(b.viewHolder == null ? null : b.viewHolder.getContext());
        adItem = b.adItem;
        clickData = b.clickData;
        viewHolder = b.viewHolder;
        callback = b.callback;
        confirmPolicy = b.confirmPolicy;
        mode = b.mode;
    }

    public WeakViewHolder<?> getViewHolder() {
        return viewHolder;
    }

    public AdItem getAdInfo() {
        return adItem;
    }

    public JSONObject getAdJson() {
        return adItem == null ? null : adItem.getAdJson();
    }

    public String getPosId() {
        return clickData == null ? null : clickData.placementId;
    }

    public ClickData getClickData() {
        return clickData;
    }

    public String getClickUrl() {
        return clickData == null ? null : clickData.clickInfo;
    }

    public ClickCallback getCallback() {
        return callback;
    }

    /** 1: always ask before a download; 0: ask off Wi-Fi; other values: never ask. */
    public int getConfirmPolicy() {
        return confirmPolicy;
    }

    public ClickMode getMode() {
        return mode;
    }

    public AppInfo getAppInfo() {
        return adItem == null ? null : new AppInfo(new Pair<>(adItem.getAppName(), adItem.getPackageName()));
    }

    public AppTarget getAppTarget() {
        return new AppTarget(this, adItem == null ? null : new Pair<>(adItem.getAppName(), adItem.getPackageName()));
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The app that the ad is for: (name, package). */
    public static class AppInfo {
        public final Pair<String, String> packagePair;

        public AppInfo(Pair<String, String> packagePair) {
            this.packagePair = packagePair;
        }
    }

    /** The app that a click opens. */
    public static class AppTarget {
        private final ClickContext context;
        private final Pair<String, String> packagePair;

        AppTarget(ClickContext context, Pair<String, String> packagePair) {
            this.context = context;
            this.packagePair = packagePair;
        }

        public Pair<String, String> getPackagePair() {
            return packagePair;
        }

        /** Starts the app when it is installed. */
        public boolean open() {
            if (packagePair == null || packagePair.second == null || context.getBaseContext() == null) {
                return false;
            }
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagePair.second);
            if (intent == null) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
    }

    /** The click's report data, the link of the app to download and the placement. */
    public static class ClickData {
        final String clickInfo;
        final String downloadUrl;
        final String placementId;

        public ClickData(String clickInfo, String downloadUrl, String placementId) {
            this.clickInfo = clickInfo;
            this.downloadUrl = downloadUrl;
            this.placementId = placementId;
        }

        public String getUrl() {
            return downloadUrl;
        }
    }

    public static class ClickContextBuilder {
        private AdItem adItem;
        private ClickData clickData;
        private WeakViewHolder<?> viewHolder;
        private ClickCallback callback;
        private int confirmPolicy;
        private ClickMode mode = ClickMode.NORMAL;

        public ClickContextBuilder setAdItem(AdItem adItem) {
            this.adItem = adItem;
            return this;
        }

        public ClickContextBuilder setClickData(ClickData clickData) {
            this.clickData = clickData;
            return this;
        }

        public ClickContextBuilder setViewHolder(WeakViewHolder<?> viewHolder) {
            this.viewHolder = viewHolder;
            return this;
        }

        public ClickContextBuilder setCallback(ClickCallback callback) {
            this.callback = callback;
            return this;
        }

        /** The placement's "download_confirm" setting, which is its confirm policy. */
        public ClickContextBuilder setConfirmTimeout(int confirmPolicy) {
            this.confirmPolicy = confirmPolicy;
            return this;
        }

        public ClickContextBuilder setMode(ClickMode mode) {
            this.mode = mode;
            return this;
        }

        public ClickContext build() {
            return new ClickContext(this);
        }
    }
}
