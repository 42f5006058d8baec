/*
 * Binds one selectable reason row in a report list, showing the reason's name and its checked
 * state from a ReportDataEntity. Tapping the row gives the entity to AIRadioReportFragment through
 * onReportItemClick; the holder itself never changes the checked state. After that the row shows
 * the new state only when the fragment rebinds it.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.ReportItem;
import com.zaltatro.android.audiobook.aireadradio.AIRadioReportFragment;
import com.zaltatro.android.audiobook.entity.ReportDataEntity;
import com.zaltatro.android.audiobook.programselect.widget.ProgramSelectSwitchIcon;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class ReportItemHolder extends AudioBookBaseViewHolder {

    private View view;
    private Context context;
    private DelegateFragment fragment;

    private TextView nameView;
    private ProgramSelectSwitchIcon checkIcon;
    private ReportItem item;

    public ReportItemHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        this.view = itemView;
        this.fragment = fragment;
        context = view.getContext();

        nameView = (TextView) view.findViewById(R.id.eom);
        checkIcon = (ProgramSelectSwitchIcon) view.findViewById(R.id.eol);
    }

    @Override
    public void bind(RadioItem radioItem, int position) {
        super.bind(radioItem, position);

        item = (ReportItem) radioItem;
        final ReportDataEntity reportData = item.getReportData();
        // When the entity is null, the name and the check icon keep whatever the previous bind of
        // this recycled holder set.
        if (reportData != null) {
            nameView.setText(reportData.getName());

            // The icon's selected state copies isChecked exactly, so a recycled row never shows
            // another row's selection.
            if (reportData.isChecked()) {
                checkIcon.setSelected(true);
            } else {
                checkIcon.setSelected(false);
            }
        }

        // A new listener is set on every bind, and it captures this bind's entity, so a tap always
        // reports the row as currently bound, including a null entity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failure in click collection is caught, so the fragment callback still
                    // runs.
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                // Taps in any other host fragment are recorded but have no other effect.
                if (fragment instanceof AIRadioReportFragment) {
                    ((AIRadioReportFragment) fragment).onReportItemClick(reportData);
                }
            }
        });
    }
}
