package com.zaltatro.android.app.fanxing.banner;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.fanxing.appdownload.AppDownLoadEvent;
import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1002Entity;
import com.zaltatro.fanxing.guidedownload.protocol.GuideDownloadRequest;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;

import de.greenrobot.event.EventBus;

/**
 * The floating bar at the foot of the live tab that invites the user to download the live app
 * (guide entity 1002). It shows on the tab that allows it once the entity has loaded, stands
 * aside while the list scrolls, and goes for good once the download started or the app is
 * installed.
 */
public class DownloadFloatHelper {

    /** Hears when the guide loaded and when the bar shows or hides. */
    public interface DownloadFloatCallback {
        void onEntityLoaded(GuidedDownload1002Entity entity);

        void onFloatShown();

        void onFloatHidden();
    }

    /** A bar is on screen (in any live tab). */
    private static boolean showing;
    /** A bar is on screen with the list at rest, so it covers the foot of the list. */
    private static boolean bannerShowing;

    private DownloadFloatCallback callback;
    private GuidedDownload1002Entity entity;
    private LinearLayout floatView;
    private TextView textView;
    private TextView buttonView;
    private Context context;
    private int barBottomMargin;
    private boolean tabVisible;
    private boolean wanted;
    private boolean scrolling;
    private boolean dismissed;

    public static boolean isShowing() {
        return showing;
    }

    public static boolean isBannerShowing() {
        return bannerShowing;
    }

    public void setCallback(DownloadFloatCallback callback) {
        this.callback = callback;
    }

    /**
     * Puts the (hidden) bar in the anchor's parent, above the playing bar when the page has one,
     * and asks for the guide.
     */
    public void setup(View anchor, boolean hasPlayingBar, boolean fromOut) {
        if (anchor == null || !(anchor.getParent() instanceof ViewGroup)) {
            return;
        }
        context = anchor.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        barBottomMargin = hasPlayingBar ? DeviceUtil.getPlayingBarHeight() : 0;

        floatView = new LinearLayout(context);
        floatView.setOrientation(LinearLayout.HORIZONTAL);
        floatView.setGravity(Gravity.CENTER_VERTICAL);
        floatView.setBackgroundColor(0xE6222222);
        int padding = Math.round(12 * density);
        floatView.setPadding(padding, padding / 2, padding, padding / 2);
        floatView.setVisibility(View.GONE);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        floatView.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        buttonView = new TextView(context);
        buttonView.setTextColor(Color.WHITE);
        buttonView.setBackgroundColor(0xFFFF4B6E);
        buttonView.setPadding(padding, padding / 3, padding, padding / 3);
        buttonView.setText("下载");
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        floatView.addView(buttonView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup parent = (ViewGroup) anchor.getParent();
        parent.addView(floatView, parent.indexOfChild(anchor) + 1, barParams(parent, barBottomMargin));
        loadGuide();
    }

    private ViewGroup.LayoutParams barParams(ViewGroup parent, int bottomMargin) {
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.bottomMargin = bottomMargin;
            return params;
        }
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = bottomMargin;
        return params;
    }

    private void loadGuide() {
        new GuideDownloadRequest(context).requestGuideInfo(1002,
                new DataCallback<GuidedDownload1002Entity>(GuidedDownload1002Entity.class) {
                    @Override
                    public void success(GuidedDownload1002Entity data, long time) {
                        if (data == null || floatView == null) {
                            return;
                        }
                        entity = data;
                        refreshState();
                        if (callback != null) {
                            callback.onEntityLoaded(data);
                        }
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                        // without a guide the bar never shows
                    }
                });
    }

    /** Fills the bar from the guide; an app already installed ends the bar. */
    public void refreshState() {
        if (entity == null || floatView == null) {
            return;
        }
        textView.setText(entity.getMainText());
        if (!TextUtils.isEmpty(entity.getButtonText())) {
            buttonView.setText(entity.getButtonText());
        }
        if (isInstalled(entity.getAppIdentifier())) {
            dismissed = true;
            apply();
        }
    }

    /** Whether the tab shown lets the bar show. */
    public void setTabVisible(boolean visible) {
        tabVisible = visible;
        apply();
    }

    /** Whether the page wants the bar (the page is visible to the user). */
    public void setVisible(boolean visible) {
        wanted = visible;
        apply();
    }

    public void hide() {
        wanted = false;
        apply();
    }

    /** The list scrolls (non-zero state) or came to rest (0). */
    public void onScrollStateChanged(int scrollState) {
        scrolling = scrollState != 0;
        bannerShowing = isFloatViewShowing() && !scrolling;
    }

    /** The fee bar over the playing bar shows (non-zero status) or went; the bar keeps above it. */
    public void onMusicFeeStatus(int feeStatus) {
        if (floatView == null || !(floatView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) floatView.getLayoutParams();
        params.bottomMargin = barBottomMargin + (feeStatus != 0 ? floatView.getHeight() : 0);
        floatView.setLayoutParams(params);
    }

    /** The live app's download started: the bar has done its job. */
    public void onAppDownload(AppDownLoadEvent event) {
        dismissed = true;
        apply();
    }

    public View getFloatView() {
        return floatView;
    }

    public boolean isFloatViewShowing() {
        return floatView != null && floatView.getVisibility() == View.VISIBLE;
    }

    public void release() {
        if (floatView != null && floatView.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        if (isFloatViewShowing()) {
            showing = false;
            bannerShowing = false;
        }
        floatView = null;
        callback = null;
    }

    private void apply() {
        if (floatView == null) {
            return;
        }
        boolean show = wanted && tabVisible && entity != null && !dismissed;
        boolean shown = isFloatViewShowing();
        if (show == shown) {
            return;
        }
        floatView.setVisibility(show ? View.VISIBLE : View.GONE);
        showing = show;
        bannerShowing = show && !scrolling;
        if (callback != null) {
            if (show) {
                callback.onFloatShown();
            } else {
                callback.onFloatHidden();
            }
        }
    }

    private void startDownload() {
        if (entity == null || TextUtils.isEmpty(entity.getDownloadUrl())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getDownloadUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            return;
        }
        EventBus.getDefault().post(new AppDownLoadEvent(true));
    }

    private boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
