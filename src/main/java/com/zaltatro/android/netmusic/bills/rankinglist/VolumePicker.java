package com.zaltatro.android.netmusic.bills.rankinglist;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Map;

/**
 * Picks an issue (volume) of a chart that is published in issues: a wheel of the years and one of
 * that year's issues, with a confirm button. The chart pages read the choice as
 * {year, issue, year index, issue index} and the chosen issue's id.
 */
public class VolumePicker extends Dialog {

    private final ArrayList<String> years = new ArrayList<>();
    private final ArrayList<ArrayList<RankingSongPage.RankingSongItem>> volumes = new ArrayList<>();
    private final NumberPicker yearPicker;
    private final NumberPicker volumePicker;
    private final Button confirmButton;

    public VolumePicker(Context context, RankingSongPage page, int yearIndex, int volumeIndex) {
        super(context);
        if (page != null && page.getYearGroups() != null && page.getYearGroups().getSongsByYear() != null) {
            for (Map.Entry<String, ArrayList<RankingSongPage.RankingSongItem>> entry
                    : page.getYearGroups().getSongsByYear().entrySet()) {
                years.add(entry.getKey());
                volumes.add(entry.getValue() != null ? entry.getValue() : new ArrayList<RankingSongPage.RankingSongItem>());
            }
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        yearPicker = new NumberPicker(context);
        volumePicker = new NumberPicker(context);
        wheels.addView(yearPicker);
        wheels.addView(volumePicker);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        root.addView(confirmButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        if (!years.isEmpty()) {
            yearPicker.setMinValue(0);
            yearPicker.setMaxValue(years.size() - 1);
            yearPicker.setDisplayedValues(years.toArray(new String[0]));
            yearPicker.setValue(clamp(yearIndex, years.size()));
            fillVolumes(yearPicker.getValue(), volumeIndex);
        }
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillVolumes(newVal, 0);
            }
        });
    }

    private static int clamp(int index, int size) {
        return Math.max(0, Math.min(index, size - 1));
    }

    private void fillVolumes(int yearIndex, int volumeIndex) {
        ArrayList<RankingSongPage.RankingSongItem> items = volumes.get(yearIndex);
        String[] labels = new String[Math.max(1, items.size())];
        for (int i = 0; i < items.size(); i++) {
            labels[i] = label(items.get(i));
        }
        if (items.isEmpty()) {
            labels[0] = "";
        }
        volumePicker.setDisplayedValues(null);
        volumePicker.setMinValue(0);
        volumePicker.setMaxValue(labels.length - 1);
        volumePicker.setDisplayedValues(labels);
        volumePicker.setValue(clamp(volumeIndex, labels.length));
    }

    private static String label(RankingSongPage.RankingSongItem item) {
        return item.getDisplayName() != null && !item.getDisplayName().isEmpty() ? item.getDisplayName() : item.getName();
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    /** {year, issue, year index, issue index} of the wheels' choice; empty texts and "0" without issues. */
    public String[] getSelectedValues() {
        if (years.isEmpty()) {
            return new String[]{"", "", "0", "0"};
        }
        int yearIndex = yearPicker.getValue();
        int volumeIndex = volumePicker.getValue();
        ArrayList<RankingSongPage.RankingSongItem> items = volumes.get(yearIndex);
        String volume = volumeIndex < items.size() ? label(items.get(volumeIndex)) : "";
        return new String[]{years.get(yearIndex), volume, String.valueOf(yearIndex), String.valueOf(volumeIndex)};
    }

    public String[] getSelectedVolume() {
        return getSelectedValues();
    }

    /** The id of the issue at the indexes (its name); "" when there is none there. */
    public String buildVolId(int yearIndex, int volumeIndex) {
        if (yearIndex < 0 || yearIndex >= volumes.size()) {
            return "";
        }
        ArrayList<RankingSongPage.RankingSongItem> items = volumes.get(yearIndex);
        if (volumeIndex < 0 || volumeIndex >= items.size()) {
            return "";
        }
        String name = items.get(volumeIndex).getName();
        return name == null ? "" : name;
    }

    public String formatVolId(int yearIndex, int volumeIndex) {
        return buildVolId(yearIndex, volumeIndex);
    }
}
