/*
 * Dialog offering to buy an MV download. It shows a cover image, a title, an optional description,
 * a price message, and buy and member buttons, with a loading view that can replace the message.
 * bind must run before show, because showing sends a fee report keyed by payInfo.mvHash. Each show
 * registers the dialog with DataCollector and attaches a pre-draw observer that pins the content
 * view's layout size to its measured size; dismiss unregisters the dialog and removes the observer
 * through release. Tracking calls swallow any Throwable, so they never stop the dialog from
 * opening or closing.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.musicfees.mvfee.MvFeeStatistics;
import com.zaltatro.framework.musicfees.mvfee.pay.MvPayInfoEntity;

/**
 * MV下载购买对话框
 */

public class MvDownBuyDialog extends BaseDialog {

    private View contentLayer;
    private ImageView cover;
    private TextView titleText;
    private TextView subtitleText;
    private View secondaryButton;
    private TextView secondaryText;
    private TextView primaryText;
    private View primaryButton;
    private TextView messageText;
    private View loadingView;

    /**
     * Holds the last size written into the layout params; it stays 0 until the first non-zero
     * measure and is used to skip repeated updates.
     */
    private int lastWidth;
    private int lastHeight;

    private ViewTreeObserverRegister layoutObserver;

    /**
     * Returning false cancels the current draw pass, which happens only while the content is
     * measured at zero width or height.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (DebugLog.enabled) {
                DebugLog.log("MvDownBuyDialog", "onPreDraw");
            }
            if (null == contentLayer) {
                if (DebugLog.enabled) {
                    DebugLog.log("MvDownBuyDialog", "mContentLayer == null Or mBackgroundLayer == null");
                }
                return true;
            }
            int width = contentLayer.getMeasuredWidth();
            int height = contentLayer.getMeasuredHeight();
            if (0 == width || 0 == height) {
                if (DebugLog.enabled) {
                    DebugLog.log("MvDownBuyDialog", "width = 0 Or height = 0, return");
                }
                return false;
            }

            // Example: the first pass measures 1080x640, pins the params and caches that size;
            // later passes at 1080x640 return early, and a different size is pinned again.
            if (lastWidth == width && lastHeight == height) {
                if (DebugLog.enabled) {
                    DebugLog.log("MvDownBuyDialog", "no ui change, return.");
                }
                return true;
            }

            ViewGroup.LayoutParams layoutParams = contentLayer.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            contentLayer.setLayoutParams(layoutParams);
            lastWidth = width;
            lastHeight = height;

            return true;
        }
    };

    public void release() {
        // Calls the base dismiss directly, because the overridden dismiss calls release and would
        // otherwise recurse.
        super.dismiss();
        if (null != layoutObserver) {
            layoutObserver.destroy();
        }
    }

    public void setContentVisible(boolean isAvail) {
        if (isAvail) {
            messageText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        } else {
            messageText.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    public MvDownBuyDialog(Context context) {
        super(context, R.style.ew);
        // Inflated without a parent so it can be passed to setContentView below.
        contentLayer = LayoutInflater.from(context).inflate(R.layout.atr, null);

        cover = (ImageView) contentLayer.findViewById(R.id.i62);

        messageText = (TextView) contentLayer.findViewById(R.id.i65);

        titleText = (TextView) contentLayer.findViewById(R.id.i63);

        subtitleText = (TextView) contentLayer.findViewById(R.id.i64);

        secondaryButton = contentLayer.findViewById(R.id.i6a);
        secondaryText = (TextView) contentLayer.findViewById(R.id.i6b);
        primaryText = (TextView) contentLayer.findViewById(R.id.i68);
        primaryButton = contentLayer.findViewById(R.id.i69);
        loadingView = contentLayer.findViewById(R.id.i66);
        // The gt1 and gt5 views both record the click and then close through the overridden
        // dismiss, which also unregisters tracking.
        contentLayer.findViewById(R.id.gt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dismiss();
            }
        });
        // An empty listener makes this view clickable, so it takes taps without doing anything.
        contentLayer.findViewById(R.id.gt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        contentLayer.findViewById(R.id.gt5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                dismiss();
            }
        });
        // Cancelling by an outside touch also ends in the overridden dismiss. The window is sized
        // to full width and wrap height after the content is set.
        setCanceledOnTouchOutside(true);
        setContentView(contentLayer);
        applyWindowLayout();
    }

    @Override
    public void show() {
        showWithReport();
        try {
            DataCollector.getInstance().registerDialog(this);
        } catch (Throwable e) {
        }
    }

    //展示并上报
    public void showWithReport() {
        // A new observer register is made on each show, and release destroys it on dismiss; the
        // report uses fixed codes with -1 as its second argument.
        super.show();
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.observe(contentLayer, preDrawListener);
        MvFeeStatistics.reportMvFee(payInfo.mvHash, -1, 306001, 209501);
    }

    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().unregisterDialog(this);
        } catch (Throwable e) {
        }
        release();
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private MvPayInfoEntity payInfo;

    public void bind(AbsFrameworkFragment context, MvPayInfoEntity payInfo) {
        // The subtitle is only ever made visible here, never hidden, so its initial visibility
        // comes from the layout.
        this.payInfo = payInfo;
        titleText.setText(orEmpty(payInfo.mvTitle));
        if (!TextUtils.isEmpty(payInfo.description)) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(orEmpty(payInfo.description));
        }

        // An empty thumbnail leaves the cover unchanged; otherwise Glide loads it, tied to the
        // fragment's lifecycle, and shows d1n if loading fails.
        if (!TextUtils.isEmpty(payInfo.mvThumbnail)) {
            com.bumptech.glide.Glide.with(context).load(payInfo.mvThumbnail)
                    .error(R.drawable.d1n)
                    .into(cover);
        }
    }

    public void setButtons(String buyPriceDesc, String vipPriceText, View.OnClickListener buyClickListener, View.OnClickListener vipClickListener) {

        // The secondary button is hidden when there is no member text and is not made visible
        // again by this method.
        if (TextUtils.isEmpty(vipPriceText)) {
            secondaryButton.setVisibility(View.GONE);
        }
        primaryText.setText(orEmpty(buyPriceDesc));
        secondaryText.setText(orEmpty(vipPriceText));
        // The buy listener goes on primaryText and on the message, while the member listener goes
        // on primaryButton.
        primaryText.setOnClickListener(buyClickListener);
        primaryButton.setOnClickListener(vipClickListener);

        // Example: a buy text of "3元购买" with a null member text makes the message read "3元购买" and
        // hides the secondary button.
        if (!TextUtils.isEmpty(vipPriceText)) {
            messageText.setText(orEmpty(vipPriceText));
        } else {
            messageText.setText(orEmpty(buyPriceDesc));
        }
        messageText.setOnClickListener(buyClickListener);
    }

    private String orEmpty(String msg) {
        return msg != null ? msg : "";
    }
}
