/*
 * Overlay permission rationale dialog whose views are built in onCreate, so setup happens when the
 * dialog is first created, not in the constructor. A counter in the default SharedPreferences
 * decides whether a "don't remind" row is offered. Each creation raises the counter up to 3, and
 * tapping the row writes -100, which stops all further counting. One onClick serves all three
 * clickable views by dispatching on view id.
 */
package com.zaltatro.android.app.lyrictips.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.permission.guide.PermissionGuide;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog.base.BaseDialog;

public class OverlayPermissionDialog extends BaseDialog implements View.OnClickListener, TipsDialog {
    protected TextView titleText;
    protected TextView primaryText;
    protected TextView secondaryText1;
    protected TextView secondaryText2;
    protected LinearLayout showTipsLayout;
    protected CheckBox noTipsCheckBox;
    protected LinearLayout contentTipsLayout;
    protected View miuiContent;
    protected ImageView closeButton;
    protected Button settingButton;
    private PermissionGuide info;

    /**
     * Assigned in onCreate; shouldShowTips depends on it being set.
     */
    private SharedPreferences preferences;
    private DialogClickListener listener = null;

    public OverlayPermissionDialog(Context context, PermissionGuide info) {
        super(context, R.style.PopDialogTheme);
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overlay_permission_rational_dialog);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        showTipsLayout = (LinearLayout) findViewById(R.id.show_tips_layout);
        noTipsCheckBox = (CheckBox) findViewById(R.id.no_tips_checkbox);
        contentTipsLayout = (LinearLayout) findViewById(R.id.content_tips_ly);
        primaryText = (TextView) findViewById(R.id.content_tips_primary_txt);
        titleText = (TextView) findViewById(R.id.content_tips_title);
        secondaryText1 = (TextView) findViewById(R.id.content_tips_secondary_txt1);
        secondaryText2 = (TextView) findViewById(R.id.content_tips_secondary_txt2);
        miuiContent = findViewById(R.id.lyric_tips_for_miuiv6_content);
        closeButton = (ImageView) findViewById(R.id.dialog_cancel);

        // Tints the close icon with the skin widget color.
        int color = getContext().getResources().getColor(R.color.skin_basic_widget);
        closeButton.setColorFilter(color);
        settingButton = (Button) findViewById(R.id.btn_go_to_setting);
        closeButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        showTipsLayout.setOnClickListener(this);
        secondaryText1.setText(info.getSettingPath());
        secondaryText2.setText(info.getActionTitle());
        // Support hides the step list and shows the alternative block, the same rule
        // LyricTipsDialog uses.
        contentTipsLayout.setVisibility(info.isSupported() ? View.GONE : View.VISIBLE);
        miuiContent.setVisibility(info.isSupported() ? View.VISIBLE : View.GONE);
        // shouldShowTips also increments the stored counter, so every onCreate counts as one
        // check.
        showTipsLayout.setVisibility(shouldShowTips() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {

        // The listener is notified before dismissal, the reverse of the other two dialogs.
        if (v.getId() == R.id.dialog_cancel) {
            if (listener != null) {
                listener.onNegativeClick();
            }
            dismiss();
        } else if (v.getId() == R.id.btn_go_to_setting) {
            if (listener != null) {
                listener.onPositiveClick();
            }
            dismiss();
        } else if (v.getId() == R.id.show_tips_layout) {
            noTipsCheckBox.setChecked(true);
            // -100 lies outside 0..2, so later shouldShowTips calls neither increment it nor
            // return true, because -100 is less than 3.
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit().putInt("permission_check_count", -100).apply();

            dismiss();
        }

    }

    @Override
    public void setOnDialogClickListener(DialogClickListener l) {
        this.listener = l;
    }

    /**
     * Example: with no stored value the counter reads 0; three creations write 1, 2 and 3, and
     * only the third returns true, and only if the show flag is set. After that the counter stays
     * at 3 and the result stays true. The increment happens before the flag check, so the counter
     * advances even when the flag is false.
     */
    private boolean shouldShowTips() {
        int currentCount = preferences.getInt("permission_check_count", 0);
        if (0 <= currentCount && currentCount < 3) {
            currentCount += 1;
            preferences.edit().putInt("permission_check_count", currentCount).apply();
        }

        // The flag is only read here; this class never writes it.
        if (!preferences.getBoolean("permission_check_show", false)) {
            return false;
        }

        return currentCount >= 3;
    }
}
