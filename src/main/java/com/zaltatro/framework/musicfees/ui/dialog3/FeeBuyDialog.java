/*
 * Shows a fee prompt with a content or tip text, confirm, cancel and price buttons, a forward icon
 * and close controls, and turns taps into KPI reports. Callers set texts, pick modes with
 * applyTextStyle and applyButtonVisibility, supply a KpiEvent and a FeeDialogCallback, then show
 * the dialog. Showing submits the event with -1, and each option tap asks the callback for an
 * index and submits the same event again with it. Close taps notify the callback before
 * dismissing. Dismissing clears the callback, so any later tap reports nothing.
 */
package com.zaltatro.framework.musicfees.ui.dialog3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.network.status.NetworkStatus;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;
import com.zaltatro.framework.musicfees.ui.musicad.FeeViewPageAdapter;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

public class FeeBuyDialog extends BaseFeeDialog {

    protected TextView confirmText;
    private TextView cancelText;
    private TextView priceText;
    /**
     * Source of option indexes and close notifications. dismissDialog sets it to null, after which
     * every handler that reads it does nothing.
     */
    private FeeDialogCallback callback;

    public void setCallback(FeeDialogCallback callback) {
        this.callback = callback;
    }

    private KpiEvent statEntity;
    private int state = 1;
    private int payType;

    public KpiEvent getStatEntity() {
        return statEntity;
    }

    public int getState() {
        return state;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * -2 submits nothing. -1 marks the event unsent and submits it without touching its index. Any
     * other value clears that mark, stores the value as the index and submits. The same KpiEvent
     * is changed and resubmitted each time: a show (-1) followed by a coin tap returning 3 submits
     * it twice, the second time with index 3.
     */
    public void reportStat(int result) {
        if (statEntity != null && result != -2) {
            if (result == -1) {
                statEntity.setUnsent(true);
            } else {
                statEntity.setUnsent(false);
                statEntity.setIndex(result);
            }

            KpiReporter.submit(new KpiEntityTask(statEntity));
        }
    }

    private TextView contentText;
    private TextView tipText;


    // 用于修改文本显示
    public void applyTextStyle(int textStyle) {
        if (textStyle == 4) {
            contentText.setMaxLines(1);
            contentText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
        } else if (textStyle == 2) {
            contentText.setMaxLines(3);
            TextStyler.applyDialogTextStyle(contentText);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(14));
            contentText.getLineCount();
            contentText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
        } else if (textStyle == 3) {
            contentText.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            TextStyler.applyDialogTextStyle(tipText);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(14));
            tipText.setTextColor(0xff000000);
        } else {
            contentText.setMaxLines(3);
            contentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            int dp7 = DisplayUtils.dpToPx(7f);
            contentText.setPadding(0, dp7, 0, dp7);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(14));
            contentText.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
        }
    }

    //用于修改按钮显示
    public void applyButtonVisibility(int buttonVisibility) {
        if (buttonVisibility == 2) {
            if (NetworkStatus.isNetworkAvailable()) {
                cancelText.setVisibility(View.VISIBLE);
            }
            priceText.setVisibility(View.GONE);
            bottomPad.setVisibility(View.GONE);
        } else if (buttonVisibility == 1) {
            cancelText.setVisibility(View.GONE);
            priceText.setVisibility(View.VISIBLE);
            bottomPad.setVisibility(View.VISIBLE);
        } else {
            cancelText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            bottomPad.setVisibility(View.VISIBLE);
        }
    }

    public void setPriceText(String price) {
        priceText.setText(price);
    }

    public int getCancelVisibility(){
        return cancelText.getVisibility();
    }


    /**
     * After this call exactly one of the forward icon and bottomPad is visible. Showing the icon
     * attaches the forward drawable on the right, with fixed 13x26 bounds and a fixed normal
     * colour.
     */
    public void setIconVisible(boolean visible) {
        if (visible) {
            forwardIcon.setVisibility(View.VISIBLE);
            Drawable d = getContext().getResources().getDrawable(com.zaltatro.common.R.drawable.comm_main_btn_forward_normal);
            d.setBounds(0, 0, 13, 26);
            forwardIcon.setCompoundDrawables(null, null, d, null);
            forwardIcon.setmNormalColor(Color.parseColor("#ffc19d5d"));
            bottomPad.setVisibility(View.GONE);

        } else {
            forwardIcon.setVisibility(View.GONE);
            bottomPad.setVisibility(View.VISIBLE);
        }
    }

    private View dividerView;
    private View bottomPad;

    public void setStatEntity(KpiEvent statEntity) {
        this.statEntity = statEntity;
    }

    /**
     * initIconView must run before bindClickListeners, because forwardIcon stays null until then
     * and a listener is attached to it. An outside tap closes the dialog without calling
     * callback.onDismiss.
     */
    public FeeBuyDialog(Context context, FeeViewPageAdapter.PageItem pageItem) {
        super(context, R.style.ew);
        setCanceledOnTouchOutside(true);

        adjustWindowSize();

        this.confirmText = (TextView) findViewById(R.id.bex);
        this.cancelText = (TextView) findViewById(R.id.beu);
        this.priceText = (TextView) findViewById(R.id.hk2);
        bottomPad = findViewById(com.zaltatro.common.R.id.kg_music_dialog_bottom_pad);
        this.dividerView = findViewById(R.id.ber);
        this.closeView = findViewById(R.id.beq);

        this.contentText = (TextView) findViewById(R.id.bez);
        this.tipText = (TextView) findViewById(com.zaltatro.common.R.id.kg_music_dialog_tip);
        contentText.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.GONE);
        cancelText.setText(com.zaltatro.common.R.string.kg_music_pkg_download_coin_buy_text_v2);
        initIconView();

        bindClickListeners();
    }

    /**
     * @param pageSchemeIndex 页面中某个子的数据
     * @see FeeViewPageAdapter
     */
    public FeeBuyDialog(Context context, int pageSchemeIndex) {
        this(context, new FeeViewPageAdapter.PageItem(R.drawable.cfw, pageSchemeIndex));
    }


    /**
     * Full screen width, height fitted to the content; skipped when the dialog has no window.
     */
    private void adjustWindowSize() {
        Window currentWindow = getWindow();
        if (currentWindow != null) {
            WindowManager.LayoutParams lp = currentWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            currentWindow.setAttributes(lp);
        }
    }

    protected SkinCommonIconText forwardIcon;
    private View closeView;

    private void initIconView() {
        this.forwardIcon = (SkinCommonIconText) findViewById(R.id.hk3);
    }

    private void bindClickListeners() {
        confirmText.setOnClickListener(clickListener);
        cancelText.setOnClickListener(clickListener);
        priceText.setOnClickListener(clickListener);
        forwardIcon.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        dividerView.setOnClickListener(clickListener);
        findViewById(R.id.bet).setOnClickListener(clickListener);
    }

    public void setContentText(String text) {
        contentValue = text;
        contentText.setText(text);
    }

    private String contentValue;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        // Confirm reports the coin option, cancel the month option, the forward icon the VIP
        // option and the divider the default option, and all four leave the dialog open. bet and
        // the close view call onDismiss, then dismiss.
        public void handleClick(View view) {

            switch (view.getId()) {
                case R.id.bex:
                    onCoinClick();
                    break;

                case R.id.beu:
                    onMonthClick();
                    break;
                case R.id.hk3:
                    onVipClick();
                    break;
                case R.id.ber:
                    onBuyClick();
                    break;
                case R.id.bet:
                case R.id.beq:
                    if (callback != null) {
                        callback.onDismiss();
                    }
                    dismiss();
                    break;
                case R.id.hk2:
                    if (callback != null) {
                        callback.onExtraClick();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Any tracking failure is swallowed, so the tap is still handled.
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.b_2;
    }

    public void setTipText(String text) {
        tipText.setText(text);
    }

    public void setConfirmText(String confirmT) {
        confirmText.setText(confirmT);
    }

    public void setCancelText(String cancelT) {
        cancelText.setText(cancelT);
    }


    @Override
    public void show() {
        // showDialog submits the -1 report before the show is tracked, and a tracking failure
        // cannot undo either.
        showDialog();
        try {
            DataCollector.getInstance().trackDialogShow(this);
        } catch (Throwable e) {
        }
    }

    public void showDialog() {
        super.show();
        reportStat(-1);
    }

    @Override
    public void dismiss() {

        try {
            DataCollector.getInstance().trackDialogDismiss(this);
        } catch (Throwable e) {
        }
        dismissDialog();
    }

    public void dismissDialog() {
        // Cleared before closing, so any later tap on this dialog sends no report and no
        // notification.
        callback = null;
        super.dismiss();
    }

    /**
     * The four option handlers differ only in which callback getter supplies the index. A getter
     * returning -2 suppresses the report, and -1 sends it as unsent.
     */
    private void onBuyClick() {
        if (callback != null) {
            reportStat(callback.getDefaultOption());
        }
    }

    private void onCoinClick() {
        if (callback != null) {
            reportStat(callback.getCoinOption());
        }
    }

    private void onMonthClick() {
        if (callback != null) {
            reportStat(callback.getMonthOption());
        }
    }

    private void onVipClick() {
        if (callback != null) {
            reportStat(callback.getVipOption());
        }
    }

    public interface FeeDialogCallback {
        int getCoinOption();

        int getDefaultOption();

        int getMonthOption();

        int getVipOption();

        int onExtraClick();

        void onDismiss();
    }
}
