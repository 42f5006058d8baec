/*
 * Shows a single switch that toggles the auto-return-to-desktop preference. The body is built in
 * the constructor, but the switch is bound in onCreate, so its starting state is read from
 * preferences when the dialog is created. Each tap reports a statistics event with the new on/off
 * value and the from and source tags given to the constructor, saves the value, then redraws the
 * switch.
 */
package com.zaltatro.android.audioidentify.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class ShortcutSwitchDialog extends BaseFragmentDialog {
    private View contentView;
    private String sourceTag;
    private String fromTag;

    public ShortcutSwitchDialog(Context context, String fromTag, String sourceTag) {
        super(context);
        this.sourceTag = sourceTag;
        this.fromTag = fromTag;
        contentView = LayoutInflater.from(context).inflate(R.layout.bjb,
                (ViewGroup) getBodyView(), false);
        setBodyView(contentView);
        initTitle();
        initButtons();
        findViewById(R.id.b63).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindSwitch(contentView);
    }

    private void bindSwitch(View contentView) {
        // Between taps the switch view itself holds the current value. Its skin is refreshed after
        // every setChecked so the look matches the state.
        final KGSlideMenuSkinLayout switchLayout = (KGSlideMenuSkinLayout) contentView.findViewById(R.id.jsn);
        switchLayout.setSpecialPagePaletteEnable(true);
        switchLayout.setUseAlphaBg(false);
        switchLayout.setChecked(AudioEffectPreferences.getInstance().isAutoReturnToDesktop());
        switchLayout.updateSkin();
        switchLayout.setOnClickListener(new View.OnClickListener() {
            public void onSwitchClicked(View v) {
                // The new value is the inverse of what the switch shows, so checked becomes false.
                // The report is sent before the preference is written, and its first field carries
                // the open or close label.
                boolean oriValue = switchLayout.isChecked();
                boolean newValue = !oriValue;
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SHORTCUT_SWITCH_CLICK)
                        .setSvar1(newValue ? "打开" : "关闭")
                        .setSvar2(sourceTag)
                        .setFo(fromTag));
                AudioEffectPreferences.getInstance().setAutoReturnToDesktop(newValue);
                switchLayout.setChecked(newValue);
                switchLayout.updateSkin();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collect(view);
                } catch (Throwable e) {}
                onSwitchClicked(view);
            }
        });

    }
}
