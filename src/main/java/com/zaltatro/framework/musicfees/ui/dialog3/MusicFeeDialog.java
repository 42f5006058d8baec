/*
 * Shows a full-width fee prompt dialog whose buttons, ad area and tip texts are wired up in the
 * constructor and then reshaped by the caller through updateTipLayout, updateButtons, setTipText
 * and setButtonText. Every tracked view shares one click listener, which first hands the click to
 * DataCollector and then maps the view id to a FeeDialogListener callback. The code that callback
 * returns is sent through reportClick as a KPI event. A KpiEvent has to be set with setStatEntity
 * before showing, otherwise reportClick sends nothing. show() reports an unsent impression, and
 * dismiss() releases the ad helpers and drops the listener, so callbacks stop reaching the
 * listener after dismissal.
 */
package com.zaltatro.framework.musicfees.ui.dialog3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.view.ViewController;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.network.state.NetworkState;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;
import com.zaltatro.framework.musicfees.ui.musicad.AdBarHelper;
import com.zaltatro.framework.musicfees.ui.musicad.FeeAdViewHelper;
import com.zaltatro.framework.musicfees.ui.musicad.FeeViewPageAdapter;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

/**
 * 计费弹出的对话框.
 */
public class MusicFeeDialog extends BaseFeeDialog {
    /**
     * 对话框中的主按钮
     */
    protected TextView mainButton;
    /**
     * Created as a field initializer, so it already exists when the constructor calls
     * bindListeners.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        // Maps a view id to an action: the bottom bar (ber) runs the primary path, the main button
        // (bex) the secondary, the coin button (beu) the tertiary and the close icon (hk3) the
        // quaternary, while beq and bet close the dialog; ids not listed do nothing.
        public void handleClick(View v) {
            switch (v.getId()) {
                case R.id.ber:
                    onPrimaryClick();
                    break;
                case R.id.beq:
                case R.id.bet:
                    // onClose must run before dismiss(), because dismiss ends in releaseDialog,
                    // which sets listener to null.
                    if (listener != null) {
                        listener.onClose();
                    }
                    dismiss();
                    break;
                case R.id.bex:
                    onSecondaryClick();
                    break;
                case R.id.beu:
                    onTertiaryClick();
                    break;
                // No click report is sent for the extra button.
                case R.id.hk2:
                    if (listener != null) {
                        listener.onExtraClick();
                    }
                    break;
                case R.id.hk3:
                    onQuaternaryClick();
                    break;
            }
        }
        @Override
        public void onClick(View v) {
            // Any Throwable from the data collector is swallowed so the click still reaches
            // handleClick.
            try {
                DataCollector.getInstance().onViewClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    /**
     * 以下是对话框的控件
     */
    private View closeView;//关闭按钮
    private TextView coinButton; //酷币购买

    private TextView extraButton;
    private View bottomPad;
    protected SkinCommonIconText closeButton;
    private View bottomBar;
    private TextView tipTextView;//提示文本
    private TextView subTipView;//副标题文字描述
    private ViewController dialogHelper;

    /**
     * One KPI event is reused for every report; reportClick changes its unsent flag and index
     * before each send.
     */
    private KpiEvent statEntity;

    private FeeDialogListener listener;

    private FeeAdViewHelper adHelper;

    public MusicFeeDialog(Context context, FeeViewPageAdapter.PageItem item) {
        super(context, R.style.ew);
        setCanceledOnTouchOutside(true);
        initWindow();
        mainButton = (TextView) findViewById(R.id.bex);
        coinButton = (TextView) findViewById(R.id.beu);
        extraButton = (TextView) findViewById(R.id.hk2);
        bottomPad = findViewById(com.zaltatro.common.R.id.kg_music_dialog_bottom_pad);
        bottomBar = findViewById(R.id.ber);
        closeView = findViewById(R.id.beq);
        tipTextView = (TextView) findViewById(R.id.bez);
        subTipView = (TextView) findViewById(com.zaltatro.common.R.id.kg_music_dialog_tip);
        // Default tip state: main tip shown and sub tip hidden, the same visibility
        // updateTipLayout sets for types other than 3 and 4.
        tipTextView.setVisibility(View.VISIBLE);
        subTipView.setVisibility(View.GONE);

        coinButton.setText(com.zaltatro.common.R.string.kg_music_pkg_download_coin_buy_text_v2);

        // Horizontal padding is the cj dimension in pixels minus 7dp converted to pixels; for
        // example 40px minus 7dp at density 2 (14px) gives 26px on each side.
        int marginDp = getContext().getResources().getDimensionPixelSize(R.dimen.cj);
        int deltaDp = DisplayUtil.dp2px(getContext(), 7f);
        marginDp -= deltaDp;
        View contentRoot = findViewById(R.id.bev);
        contentRoot.setPadding(marginDp, 0, marginDp, 0);

        // initViews must run before bindListeners because it assigns closeButton, which
        // bindListeners attaches the listener to.
        initViews();
        bindListeners();

        //加载广告
        adHelper = new FeeAdViewHelper(item, new FeeAdViewHelper.Callback() {
            @Override
            public void onAdClick(View view) {
                MusicFeeDialog.this.onPrimaryClick();
            }

            @Override
            public void onAdClose() {
            }
        });
        // The ad attaches to the same content root (bev) that received the padding above.
        adHelper.attach(findViewById(R.id.bev));
    }

    /**
     * 设置窗口宽高
     */
    private void initWindow() {
        // Stretches the window to full width and content height; without a window nothing is
        // changed.
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    public void setListener(FeeDialogListener listener) {
        this.listener = listener;
    }

    /**
     * 统计用户点击
     *
     * @param index 点击的类型, -1 标记为未发送, -2 不统计
     */
    public void reportClick( int index) {
        // Index -2 and a missing stat entity both skip reporting. Index -1 still sends, but
        // flagged unsent (showDialog uses this as the impression). Any other value is sent as the
        // click index, e.g. reportClick(3) clears unsent and sets index 3.
        if (statEntity != null  && index != -2) {
            if (index == -1) {
                statEntity.setUnsent(true);
            } else {
                statEntity.setUnsent(false);
                statEntity.setIndex(index);
            }
            KpiReporter.execute(new KpiEntityTask(statEntity));
        }
    }

    /**
     * 根据提示文本类型调整布局
     *
     * @param tipType 提示文本类型
     */
    public void updateTipLayout( int tipType) {
        // The sub tip's top margin is 9dp for every type except 3, where the main tip is hidden
        // and the sub tip moves down to 23dp. Type 4 shows both, with the main tip cut to one
        // line. Type 2 and any unknown type show only the main tip, with up to three lines.
        int tipMargin = DisplayUtil.dp2px(getContext(), 9.0f);
        if (tipType == 4) {
            tipTextView.setMaxLines(1);
            tipTextView.setVisibility(View.VISIBLE);
            subTipView.setVisibility(View.VISIBLE);
        } else if (tipType == 2) {
            tipTextView.setMaxLines(3);
            tipTextView.setVisibility(View.VISIBLE);
            subTipView.setVisibility(View.GONE);
        } else if (tipType == 3) {
            tipTextView.setVisibility(View.GONE);
            subTipView.setVisibility(View.VISIBLE);
            tipMargin = DisplayUtil.dp2px(getContext(), 23.0f);
        } else {
            tipTextView.setMaxLines(3);
            tipTextView.setVisibility(View.VISIBLE);
            subTipView.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subTipView.getLayoutParams();
        lp.topMargin = tipMargin;
        subTipView.setLayoutParams(lp);
    }

    /**
     * 根据按钮类型调整按钮的显示
     *
     * @param type 按钮变更类型
     */
    public void updateButtons( int type) {
        // Type 2 hides the extra button and bottom pad and shows the coin button only while the
        // network is connected; offline, the coin button keeps whatever visibility it had. Type 1
        // swaps in the extra button and places the pad below it. Any other type hides both buttons
        // and places the pad below the main button.
        if (type == 2) {
            if (NetworkState.isConnected()) {
                coinButton.setVisibility(View.VISIBLE);
            }
            extraButton.setVisibility(View.GONE);
            bottomPad.setVisibility(View.GONE);
        } else if (type == 1) {
            coinButton.setVisibility(View.GONE);
            extraButton.setVisibility(View.VISIBLE);
            bottomPad.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomPad.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.hk2);
        } else {
            coinButton.setVisibility(View.GONE);
            extraButton.setVisibility(View.GONE);
            bottomPad.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomPad.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, R.id.bex);
        }
    }

    /**
     * The entity is forwarded to the ad helper only while the helper exists; after releaseDialog
     * the helper is null and only this dialog keeps the entity.
     */
    public void setStatEntity(KpiEvent entity) {
        this.statEntity = entity;
        if (null != statEntity) {
            if (adHelper != null) {
                adHelper.setStatEntity(statEntity);
            }
        }
    }

    /**
     * 加载视图
     */
    private void initViews() {
        // Keeps the controller bound to the bottom bar so releaseDialog can release it.
        dialogHelper = AdBarHelper.bind(bottomBar);
        closeButton = (SkinCommonIconText) findViewById(R.id.hk3);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        mainButton.setOnClickListener(clickListener);
        coinButton.setOnClickListener(clickListener);
        extraButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        bottomBar.setOnClickListener(clickListener);
        findViewById(R.id.bet).setOnClickListener(clickListener);
    }

    /**
     * 设置提示文本
     *
     * @param tip 文本
     */
    public void setTipText( String tip) {
        // Stores the text in tipText as well as showing it.
        this.tipText = tip;
        tipTextView.setText(tipText);
    }

    /**
     * 设置按钮文本
     *
     * @param btnText 文本
     */
    public void setButtonText( String btnText) {
        mainButton.setText(btnText);
    }

    /**
     * 显示此对话框
     */
    public void showDialog() {
        // Calls super.show() rather than show(), since show() is overridden to call this method
        // and would recurse.
        super.show();
        // Sends the impression: statEntity is marked unsent and no click index is set.
        reportClick(-1);
    }

    /**
     * 释放
     */
    public void releaseDialog() {
        // Releases the bar controller and the ad helper, clears the listener and closes the
        // dialog; clicks arriving afterwards find no listener and report nothing.
        if (dialogHelper != null) {
            dialogHelper.release();
        }
        if (adHelper != null) {
            adHelper.release();
            adHelper = null;
        }
        this.listener = null;
        super.dismiss();
    }

    private int mode = 1;
    private String tipText;

    /**
     * Each click path asks the listener for its code and reports it; with no listener, nothing is
     * reported.
     */
    private void onPrimaryClick() {
        if (listener != null) {
            int code = listener.primaryCode();
            reportClick(code);
        }
    }

    private void onSecondaryClick() {
        if (listener != null) {
            int code = listener.secondaryCode();
            reportClick(code);
        }
    }

    private void onTertiaryClick() {
        if (listener != null) {
            int code = listener.tertiaryCode();
            reportClick(code);
        }
    }


    private void onQuaternaryClick() {
        if (listener != null) {
            int code = listener.quaternaryCode();
            reportClick(code);
        }
    }

    /**
     * Supplies the report code for each button; a code of -2 makes reportClick skip the report,
     * and -1 sends it as unsent.
     */
    public interface FeeDialogListener {
        /**
         * 点击事件回调, 对应主按钮
         *
         * @return 点击类型
         */
        public int primaryCode();

        /**
         * @return 点击类型
         */
        public int secondaryCode();

        /**
         * @return 点击类型
         */
        public int tertiaryCode();

        /**
         * @return 点击类型
         */
        public int quaternaryCode();

        /**
         * 点击事件回调, 对应额外按钮
         */
        public int onExtraClick();

        public void onClose();
    }

    @Override
    public void dismiss() {
        // Collector errors are swallowed so the dialog is always released.
        try {
            DataCollector.getInstance().onDialogDismiss(this);
        } catch (Throwable e) {
        }
        releaseDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.b_1;
    }

    @Override
    public void show() {
        // showDialog runs first, so the dialog is visible and the impression reported before the
        // collector is told.
        showDialog();
        try {
            DataCollector.getInstance().onDialogShow(this);
        } catch (Throwable t) {

        }
    }
}
