/*
 * Desktop lyric guide dialog on BaseDialog2, whose body comes from makeBodyView and whose views
 * are looked up and configured in the constructor. Depending on the guide's support flag it shows
 * either a step list (setting path and action title) or an alternative content block. Protected
 * hooks let subclasses change the texts and the visibility choice. Both buttons dismiss the
 * dialog, then forward to the listener held by the base class.
 */
package com.zaltatro.android.app.lyrictips.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.permission.guide.PermissionGuide;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseDialog2;

public class LyricTipsDialog extends BaseDialog2 implements TipsDialog {
    protected Context context;
    protected View bodyView;
    protected TextView titleText;
    protected TextView primaryText;
    protected TextView secondaryText1;
    protected TextView secondaryText2;
    protected LinearLayout tipsLayout;
    protected View miuiTipsContent;
    protected ImageView closeButton;
    protected Button settingButton;
    /**
     * Holds the ROM type the factory passes in; nothing in this class reads it.
     */
    protected int tipsType;
    private PermissionGuide info;

    public LyricTipsDialog(Context context, int tipsType, PermissionGuide info) {
        super(context);
        this.context = context;
        this.tipsType = tipsType;
        this.info = info;
        // initViews must run first because initState uses the view fields it assigns.
        initViews();
        initState();
    }

    private void initViews() {
        tipsLayout = (LinearLayout) findViewById(R.id.content_tips_ly);
        primaryText = (TextView) findViewById(R.id.content_tips_primary_txt);
        titleText = (TextView) findViewById(R.id.content_tips_title);
        secondaryText1 = (TextView) findViewById(R.id.content_tips_secondary_txt1);
        secondaryText2 = (TextView) findViewById(R.id.content_tips_secondary_txt2);
        miuiTipsContent = findViewById(R.id.lyric_tips_for_miuiv6_content);
        closeButton = (ImageView) findViewById(R.id.dialog_cancel);
        settingButton = (Button) findViewById(R.id.btn_go_to_setting);
        // A fixed label that replaces whatever text the layout gives the button.
        settingButton.setText("立即设置");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                handleCancelClick(v);
            }

            void handleCancelClick(View v) {
                dismiss();
                // A null listener means the click only dismisses the dialog.
                if (getOnDialogClickListener() != null) {
                    getOnDialogClickListener().onNegativeClick();
                }
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable t) {
                }
                handleSettingClick(v);
            }

            void handleSettingClick(View v) {
                dismiss();
                if (getOnDialogClickListener() != null) {
                    getOnDialogClickListener().onPositiveClick();
                }
            }
        });
    }

    private void initState() {
        // Exactly one of the two blocks is visible: support hides the step list and shows the
        // alternative content.
        tipsLayout.setVisibility(shouldHideTips() ? View.GONE : View.VISIBLE);
        miuiTipsContent.setVisibility(shouldHideTips() ? View.VISIBLE : View.GONE);
        bindTexts();
        setTitleVisible(false);
        setButtonMode(3);
        setmBodyAreaNoPadding();
        setBodyLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called twice in initState, so an override must return the same value on both calls to keep
     * exactly one block visible.
     */
    protected boolean shouldHideTips() {
        return info.isSupported();
    }

    protected String getSecondaryText1() {
        return info.getSettingPath();
    }

    protected String getSecondaryText2() {
        return info.getActionTitle();
    }

    private void bindTexts() {
        // Default primary text from resources; LyricTipsDialogFactory overwrites it afterwards.
        primaryText.setText(context.getResources().getString(R.string.dialog_lyric_tips_second_txt));
        secondaryText1.setText(getSecondaryText1());
        secondaryText2.setText(getSecondaryText2());
    }

    @Override
    protected View makeBodyView() {
        // Inflated with no parent; initState later gives it match-parent width and wrap-content
        // height through setBodyLayoutParams.
        bodyView = LayoutInflater.from(getContext()).inflate(R.layout.lyric_tips_content_layout, null);
        return bodyView;
    }

    /**
     * Safe to call only after construction, because titleText is assigned in initViews.
     */
    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setPrimaryText(String title) {
        primaryText.setText(title);
    }
}
