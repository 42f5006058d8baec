/*
 * Dialog that guides the user through the system notification settings needed for lock-screen
 * lyrics. The constructor finds the views in the body that makeBodyView inflates, wires the two
 * buttons, and then fills step texts that depend on the device brand and the SDK level. Both
 * buttons dismiss the dialog first and then report to the listener from getOnDialogClickListener:
 * the close button as negative, the confirm button as positive. setNumberLayoutVisible can be
 * called afterwards to show or hide the numbered step rows.
 */
package com.zaltatro.android.desktoplyric;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseDialog2;

public class LockScreenTipsDialog extends BaseDialog2 {

    protected Context context;

    /**
     * Default title used when the constructor gets null; it is put in front of the dialog heading
     * and of each second-step path.
     */
    protected String lyricTitle = "锁屏歌词";

    protected LinearLayout stepsLayout;

    protected TextView bodyTipText;

    protected TextView titleText;

    protected TextView step1Text;

    protected TextView step2Text;

    protected TextView tipsSecondaryText;

    protected View hintView;

    protected ImageView closeButton;

    protected Button confirmButton;

    protected View bodyView;

    public LockScreenTipsDialog(Context arg0, String lyricTitle) {
        super(arg0);
        // The title is stored before setupLayout runs, because fillGuideTexts builds every text
        // from it.
        context = arg0;
        if (lyricTitle != null) {
            this.lyricTitle = lyricTitle;
        }
        // Runs only after super(...) returns, so the body views must exist by then or findViewById
        // yields null and the calls below fail.
        bindViews();
        setupLayout();
    }

    private void bindViews() {
        stepsLayout = findViewById(R.id.a18);
        bodyTipText = findViewById(R.id.a19);
        titleText = findViewById(R.id.kkc);
        step1Text = findViewById(R.id.a1_);
        step2Text = findViewById(R.id.a1a);
        tipsSecondaryText = findViewById(com.zaltatro.common.R.id.content_tips_secondary_txt3);
        hintView = findViewById(R.id.c_o);
        closeButton = findViewById(R.id.a3w);
        confirmButton = findViewById(R.id.kkh);
        confirmButton.setText("立即设置");
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onCloseClick(View v) {
                dismiss();
                if (getOnDialogClickListener() != null) {
                    getOnDialogClickListener().onNegativeClick();
                }
            }

            @Override
            public void onClick(View v) {
                // Tracking errors are swallowed so that a failing collector can never stop the
                // dialog from closing.
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                onCloseClick(v);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onConfirmClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener may safely
                // open another window.
                dismiss();
                if (getOnDialogClickListener() != null) {
                    getOnDialogClickListener().onPositiveClick();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }

                onConfirmClick(v);
            }
        });
    }

    /**
     * 设置布局
     */
    private void setupLayout() {
        stepsLayout.setVisibility(View.VISIBLE);
        // The steps layout is shown and the hint hidden, so only the numbered guide is visible.
        hintView.setVisibility(View.GONE);
        fillGuideTexts();
        setTitleVisible(false);
        setButtonMode(3);
        setmBodyAreaNoPadding();
        setContentLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 按手机品牌，赋对应指引文字
     */
    private void fillGuideTexts() {
        // The title and body tip are set the same way on every device; only the two step paths
        // below differ.
        titleText.setText(lyricTitle + "指引");
        bodyTipText.setText(context.getResources().getString(
                com.zaltatro.common.R.string.dialog_lockscreen_tips_second_txt, lyricTitle));
        // The brand is lowercased and matched by substring, and the first match in this order
        // wins. Each path is joined with ">" to read as a settings route, and a brand that matches
        // no check gets the generic route at the end.
        if (Build.BRAND.toLowerCase().contains("xiaomi")) {
            step1Text.setText("设置" + ">" + "通知管理" + ">" + "星河播放器" + ">" + "允许通知");
            step2Text.setText(lyricTitle + ">" + "允许通知" + ">" + "重要程度" + ">" + "紧急");
        } else if (Build.BRAND.toLowerCase().contains("google")) {
            step1Text.setText("设置" + ">" + "应用和通知" + ">" + "星河播放器" + ">" + "显示通知");
            step2Text.setText(lyricTitle + ">" + "显示通知" + ">" + "在屏幕上弹出打开");
        } else if (Build.BRAND.toLowerCase().contains("huawei") || Build.BRAND.toLowerCase().contains("honor")) {
            step1Text.setText("设置" + ">" + "通知中心" + ">" + "星河播放器" + ">" + "允许通知");
            step2Text.setText(lyricTitle + ">" + "横幅打开");
            // Only this branch fills the secondary tip; on other brands that view keeps its layout
            // text.
            tipsSecondaryText.setText("如未看到横幅打开按钮，请先关闭静默通知");
        } else if (Build.BRAND.toLowerCase().contains("oppo")) {
            step1Text.setText("设置" + ">" + "通知与状态栏" + ">" + "通知管理" + ">" + "星河播放器"
                    + ">" + "允许通知");
            step2Text.setText(lyricTitle + ">" + "横幅打开");
        } else if (Build.BRAND.toLowerCase().contains("vivo")) {
            // On this brand the route also depends on the SDK level: from Q upward the path ends
            // in extra switches, below Q it uses the shorter path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                step1Text.setText("设置" + ">" + "状态栏与通知" + ">" + "管理通知" + ">" + "星河播放器"
                        + ">" + "允许通知、顶部预览，保持打开状态");
                step2Text.setText(lyricTitle + ">" + "允许通知、顶部预览，保持打开状态；" + "重要程度" + ">" + "选择优先显示");
            } else {
                step1Text.setText("设置" + ">" + "状态栏与通知" + ">" + "管理通知" + ">" + "星河播放器"
                        + ">" + "允许通知");
                step2Text.setText(lyricTitle + ">" + "重要程度" + ">" + "紧急");
            }
        } else if (Build.BRAND.toLowerCase().contains("oneplus")) {
            step1Text.setText("设置" + ">" + "应用和通知" + ">" + "星河播放器" + ">" + "通知" + ">>" + "允许通知");
            step2Text.setText(lyricTitle + ">" + "显示通知" + ">" + "行为" + ">" + "发出提示音并在屏幕上弹出通知");
        } else {
            // 其他机型使用通用指引
            step1Text.setText("设置" + ">" + "通知管理" + ">" + "星河播放器" + ">" + "允许通知");
            step2Text.setText(lyricTitle + ">" + "重要程度" + ">" + "紧急");
        }
    }

    /**
     * 创建锁屏提示内容布局
     */
    @Override
    protected View makeBodyView() {
        // Inflated without a parent, so the base dialog decides where the body goes; the reference
        // is kept in bodyView.
        bodyView = LayoutInflater.from(getContext()).inflate(com.zaltatro.common.R.layout.lockscreen_tips_content_layout, null);
        return bodyView;
    }

    /**
     * 显示或隐藏编号步骤布局
     */
    public void setNumberLayoutVisible(boolean show) {
        int visible = show ? View.VISIBLE : View.GONE;
        // The second number row always follows the flag, while the third follows it only for the
        // two brands that also receive the secondary tip.
        findViewById(com.zaltatro.common.R.id.layout_number_2).setVisibility(visible);
        if (Build.BRAND.toLowerCase().contains("huawei")
                || Build.BRAND.toLowerCase().contains("honor")) {
            findViewById(com.zaltatro.common.R.id.layout_number_3).setVisibility(visible);
        }
    }

}
