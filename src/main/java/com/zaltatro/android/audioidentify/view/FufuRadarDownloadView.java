/*
 * Clickable rounded container that launches a companion app when it is installed; otherwise it
 * shows a toast and starts the app's download. Its background is a rounded shape filled with the
 * current skin's widget color at reduced alpha, rebuilt whenever updateSkin is called. Each click
 * is first reported to DataCollector, then handled.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.audioidentify.download.FufuRadarAppDownloader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.ToastUtils;

/**
 * 下载伏波雷达相关
 */
public class FufuRadarDownloadView extends FrameLayout implements View.OnClickListener,
        SkinAware {
    public FufuRadarDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FufuRadarDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.brr, this);
        updateBackground();
        setOnClickListener(this);
    }

    private void updateBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.common_20dp));
        // The skin color gets 0.1 alpha, so the fill is a faint tint that follows the active skin.
        int skinColor = SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)
                , 0.1f);
        gradientDrawable.setColor(skinColor);
        setBackground(gradientDrawable);

    }

    @Override
    public void updateSkin() {
        updateBackground();
    }

    public void handleClick(View view) {


        if (FufuRadarAppDownloader.isAppInstalled()) {
            FufuRadarAppDownloader.getInstance().launchApp();
        } else {
            // The toast appears on every click while the app is missing, even when a download is
            // already running. Only a second download start is skipped.
            ToastUtils.show(getContext(), R.string.a41);
            if (FufuRadarAppDownloader.getInstance().isDownloading()) {
                return;
            }
            FufuRadarAppDownloader.getInstance().startDownload(getContext());
        }
    }

    @Override
    public void onClick(View v) {
        // Throwable is caught and dropped, so a tracking failure cannot stop handleClick from
        // running.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }

        handleClick(v);
    }
}
