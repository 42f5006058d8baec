/*
 * Provides a FrameLayout for ad media that logs its attachment and warns when hardware
 * acceleration is off. When the SDK version code is 11 or 12 and a positive ratio has been set
 * through setRatio, onMeasure rewrites both measure specs to EXACTLY sizes that keep that ratio
 * within the offered space. Otherwise it measures like a plain FrameLayout.
 */
package com.qq.e.tg.nativ;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.status.SDKStatus;
import com.qq.e.comm.util.GDTLogger;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public final class MediaView extends FrameLayout {
    /**
     * Both fields default to zero, which leaves measuring unchanged; only positive values turn on
     * ratio sizing.
     */
    private int ratioWidth;
    private int ratioHeight;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    @Override
    protected final void onAttachedToWindow() {
        GDTLogger.d("onAttachedToWindow");
        super.onAttachedToWindow();
        // isHardwareAccelerated exists from API 11, hence the guard; the check only logs.
        if (Build.VERSION.SDK_INT >= 11 && !isHardwareAccelerated()) {
            GDTLogger.e("Hardware acceleration is off");
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ((SDKStatus.getSDKVersionCode() == 11 || SDKStatus.getSDKVersionCode() == 12) && ratioWidth > 0
                && ratioHeight > 0) {
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Cross-multiplying compares aspect ratios without division; a zero height always
            // falls to the else branch.
            boolean widthSuit =
                    (specWidth * ratioHeight >= ratioWidth * specHeight)
                            && (specHeight != 0);
            if (widthSuit) {
                int imageH = specHeight;
                // With ratio 16:9 and a spec of 1000x400: 9000 >= 6400, so the height stays 400
                // and the width becomes 6400/9 = 711.
                int imageW =
                        (ratioHeight * specWidth > ratioWidth * specHeight) || (specWidth == 0) ? (specHeight * ratioWidth) / ratioHeight
                                : specWidth;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(imageW, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(imageH, MeasureSpec.EXACTLY);
            } else {
                // With ratio 16:9 and a spec of 300x400, the width stays 300 and the height
                // becomes 2700/16 = 168. A spec of 1000x0 gives a height of 562.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
                heightMeasureSpec =
                        MeasureSpec.makeMeasureSpec((specWidth * ratioHeight) / ratioWidth,
                                MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This does not request a layout, so the new ratio applies at the next measure pass.
     */
    public final void setRatio(int ratioWidth, int ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
    }
}
