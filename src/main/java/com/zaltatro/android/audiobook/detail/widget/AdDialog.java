/*
 * Shows an ad banner in a full-width dialog, using ad data the caller sets with setAdData and an
 * image fetched by loadImage. show routes through showAd, which opens the dialog only while the
 * host activity is not finishing, sets the UserPrefs 10084 flag, reports the show and saves a
 * timed record of the ad off the main thread. dismiss routes through hideAd, which clears the
 * flag, closes the dialog and notifies the AdListener. Image load results and banner clicks also
 * reach the caller through that listener.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.entity.AudioBookAdEntity;
import com.zaltatro.android.audiobook.helper.AudioBookAdUtils;
import com.zaltatro.android.cpm.view.FxCommonCPMBannerImageView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDialog extends BaseDialog {
    /**
     * Read by showAd for the show statistic and the saved record; null is allowed and skips both
     * the record and the ad-specific statistic.
     */
    AudioBookAdEntity.DataBean.AdsBean adData;
    private FxCommonCPMBannerImageView bannerImage;
    private View closeView, contentView;
    private String imageUrl;

    private AdListener listener;

    public interface AdListener {
        void onAdShown();

        void onAdLoaded();

        void onAdDismissed();

        void onAdFailed();
    }

    private Context context;

    /**
     * The window is sized before setContentView, and views are bound here so that loadImage can
     * set the banner before the dialog is first shown.
     */
    public AdDialog(AbsFrameworkFragment context) {
        super(context.getHostContext(), com.zaltatro.android.remix.R.style.hn);
        applyWindowLayout(context.getHostContext());

        this.context = context.getHostContext();
        contentView = View.inflate(this.context, com.zaltatro.android.remix.R.layout.a54, null);
        setContentView(contentView);
        bindViews(contentView);
        setCanceledOnTouchOutside(true);
        // Fires only on cancel (back key or touch outside), not on a dismiss() call, so a closing
        // path reports AD_DIALOG_CLOSE once.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                StatisticsReporter.onEvent(EasyTraceKeys.AD_DIALOG_CLOSE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // bindListeners runs here, on first show, so click handlers are attached only after show()
        // has been called once.
        super.onCreate(bundle);
        setupContent();
        bindListeners();
    }

    private void setupContent() {
    }

    /**
     * Tracking errors are swallowed so that hideAd always runs.
     */
    public void dismiss() {
        try {
            DataCollector.getInstance().trackDialogDismiss(this);
        } catch (Throwable e) {
        }
        hideAd();
    }

    public void show() {
        showAd();
        try {
            DataCollector.getInstance().trackDialogShow(this);
        } catch (Throwable e) {
        }
    }

    /**
     * Nothing happens, not even the statistic, when the host is a finishing Activity; a
     * non-Activity context always proceeds.
     */
    public void showAd() {
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            super.show();
            // Saving the record reads and rewrites the cached JSON, so it runs on the background
            // executor rather than the UI thread.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                public void run() {
                    saveAdRecord(adData);
                }
            });
            UserPrefs.setKey10084Enabled(true);
            StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AD_DIALOG_SHOW);
            AudioBookAdEntity.DataBean.AdsBean adsBean = adData;
            String adContent = "";
            // With no ad data the event's ivar1 is the empty string; otherwise it is the jump
            // parameter built from the ad's id, jump type and unified URL.
            if (adsBean == null) {
                StatisticsReporter.onEventTask(event.setIvar1(adContent));
            } else {
                StatisticsReporter.onEventTask(event.setIvar1(AudioBookAdUtils.resolveJumpParam(adsBean.getId(), adData.getJumpType(), adData.getUnifiedUrl())));
            }
        }
    }

    public void hideAd() {
        if (bannerImage != null) {
            Drawable drawable = bannerImage.getDrawable();
            // Detaching the drawable callback keeps the bitmap drawable from holding the banner
            // view after the dialog closes.
            if (drawable instanceof BitmapDrawable) {
                drawable.setCallback(null);
            }
        }
        // The flag is cleared even when the host is finishing, while the close and onAdDismissed
        // happen only when it is not.
        UserPrefs.setKey10084Enabled(false);
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            // An IllegalArgumentException from the window manager is caught and only logged in
            // debug builds, so the listener is still notified.
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("tarnel", "dialog.dismiss() cast an Exception : " + e.toString());
                }
            }
            AdListener adListener = listener;
            if (adListener != null) {
                adListener.onAdDismissed();
            }
        }
    }

    public void setListener(AdListener listener2) {
        listener = listener2;
    }

    public void setAdData(AudioBookAdEntity.DataBean.AdsBean data) {
        adData = data;
    }

    private void bindListeners() {
        closeView.setOnClickListener(new View.OnClickListener() {
            // Reports AD_DIALOG_CLOSE even when the dialog was not showing.
            public void onDismissClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
                StatisticsReporter.onEvent(EasyTraceKeys.AD_DIALOG_CLOSE);
            }

            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable th) {
                }
                onDismissClick(view);
            }
        });
        bannerImage.setOnClickListener(new View.OnClickListener() {
            // A banner click while showing is passed to the listener as onAdShown and logged as
            // AD_DIALOG_CLICK.
            public void onAdClick(View v) {
                if (isShowing()) {
                    if (listener != null) {
                        listener.onAdShown();
                    }
                    StatisticsReporter.onEvent(EasyTraceKeys.AD_DIALOG_CLICK);
                }
            }

            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable th) {
                }
                onAdClick(view);
            }
        });
        bannerImage.setClickCallback(new FxCommonCPMBannerImageView.ClickCallback() {
            // The banner view's own click callback closes the dialog and logs a close, in addition
            // to the click listener above.
            public void onBannerClick() {
                if (isShowing()) {
                    dismiss();
                }
                StatisticsReporter.onEvent(EasyTraceKeys.AD_DIALOG_CLOSE);
            }
        });
    }

    private void bindViews(View container) {
        bannerImage = (FxCommonCPMBannerImageView) container.findViewById(com.zaltatro.android.remix.R.id.gn9);
        closeView = container.findViewById(com.zaltatro.android.remix.R.id.gn_);
        setCanceledOnTouchOutside(true);
        // Side padding is 7.2% of screen width, e.g. 1080 px gives 77 px, and the touch width
        // grows to 2 × 77 px plus 22 dp so the close icon stays centred in a wider hit area.
        int padding = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.072f);
        closeView.setPadding(padding, 0, padding, DisplayUtils.dpToPx(15.0f));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) closeView.getLayoutParams();
        lp.width = padding * 2 + DisplayUtils.dpToPx(22.0f);
        lp.height = DisplayUtils.dpToPx(37.0f);
        closeView.setLayoutParams(lp);
    }

    /**
     * An empty URL returns without any listener callback. A "/{size}/" segment is collapsed, so
     * ".../{size}/a.jpg" becomes ".../a.jpg". The bitmap is set on the banner and onAdLoaded
     * fires; a null or recycled bitmap, or a failed load, fires onAdFailed.
     */
    public void loadImage(String url) {
        imageUrl = url;
        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.contains("/{size}/")) {
                imageUrl = imageUrl.replace("{size}/", "");
            }
            com.bumptech.glide.Glide.with(getContext()).load(imageUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                public void onResourceReady(Bitmap source, GlideAnimation<? super Bitmap> animation) {
                    if (source == null || source.isRecycled()) {
                        if (listener != null) {
                            listener.onAdFailed();
                        }
                    } else {
                        bannerImage.setImageBitmap(source);
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                    }
                }

                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                }
            });
        }
    }

    /**
     * Called from the constructor; -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The decor gets 6%
     * of screen width on each side, e.g. 64 px at 1080 px, so the dialog spans the width with
     * small margins.
     */
    protected void applyWindowLayout(Context context2) {
        Window window = getWindow();
        if (window != null) {
            int hp = (int) (context2.getResources().getDisplayMetrics().widthPixels * 0.06f);
            window.getDecorView().setPadding(hp, 0, hp, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = -1;
            lp.height = -2;
            window.setAttributes(lp);
        }
    }

    /**
     * Writes the new record first, then keeps older records shown less than 86400000 ms (24 hours)
     * ago whose end_time is still ahead. For example, a record shown 3 hours ago ending tomorrow
     * is kept, while one shown 25 hours ago is dropped. A record without last_show_time throws
     * JSONException, which skips saveBookAd so the cache stays unchanged.
     */
    private void saveAdRecord(AudioBookAdEntity.DataBean.AdsBean adsBean) {
        if (adsBean == null) {
            return;
        }
        BookRecCache mCache = new BookRecCache();
        String bookAd = mCache.getBookAd();
        JSONObject jsonObject = new JSONObject();
        JSONArray dataArray = new JSONArray();
        long now = System.currentTimeMillis();
        try {
            JSONArray jsonArray = TextUtils.isEmpty(bookAd) ? new JSONArray() : new JSONArray(bookAd);
            jsonObject.put("end_time", adsBean.getEnd_time());
            jsonObject.put("last_show_time", now);
            jsonObject.put("ad_id", adsBean.getId());
            dataArray.put(jsonObject);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                long lastShowTime = jsonObj.getLong("last_show_time");
                long endTime = -1;
                // A missing, empty or unparseable end_time leaves endTime at -1, so that record is always dropped.
                String endTimeStr = jsonObj.optString("end_time");
                if (!TextUtils.isEmpty(endTimeStr)) {
                    try {
                        // end_time must match "yyyy-MM-dd HH:mm:ss", read in Locale.CHINA with the
                        // device time zone.
                        endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endTimeStr).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (now - lastShowTime < 86400000 && now < endTime) {
                    dataArray.put(jsonObj);
                }
            }
            mCache.saveBookAd(dataArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
