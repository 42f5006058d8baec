/*
 * Shows a dialog with two linked wheels for picking a birthday option. bindOptions groups a flat
 * list of BirthdayOption by year, fills the year wheel with the group keys, and fills the second
 * wheel with the periodIndex values of the chosen year. The select listeners set up in initPickers
 * keep selectedGroup and selectedOption in step as the user scrolls. The confirm button only fires
 * an argument-less OnConfirmListener, so the caller reads getSelectedOption itself. yearGroups
 * stays null until bindOptions has run.
 */
package com.zaltatro.android.app.remixflutter.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.widget.wheel.PickerView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 生日选择
 */
public class BirthdayPickerDialog extends BaseFragmentDialog {

    View headerView;
    private TextView titleView;
    private TextView subtitleView;
    private PickerView yearPicker;
    private PickerView periodPicker;

    private OnConfirmListener confirmListener;

    /**
     * Field initialisers run after super(context), so getLayout() reads the layout the base dialog
     * built in its constructor, before the constructor body attaches the click handler.
     */
    private Button confirmButton = (Button) getLayout().findViewById(R.id.d0n);

    public BirthdayPickerDialog(Context context) {
        super(context);

        // Each click is first reported to DataCollector, and any Throwable is swallowed so
        // tracking cannot block confirm; the dialog is not dismissed here.
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onConfirmClick(View v) {
                if (null != BirthdayPickerDialog.this.confirmListener) {
                    BirthdayPickerDialog.this.confirmListener.onConfirm();
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable unused) {
                }
                onConfirmClick(v);
            }
        });

        // The pickers are looked up in the body that createBodyViews returned, so that body must
        // exist once super(context) has returned.
        this.initPickers(this.getBodyView());

        setCanceledOnTouchOutside(false);
        setTitleVisible(false);
        disableSkin(R.drawable.aob);
        goneTitleDivider();
        goneBodyDivider();
    }

    /**
     * The listener is read at click time, so it may be set or replaced after construction; with
     * none set, confirm does nothing beyond tracking.
     */
    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected View[] createBodyViews() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View rootView = layoutInflater.inflate(R.layout.c_z, null);
        return new View[]{rootView};
    }

    /** The dialog's own layout; the base dialog builds its frame itself, so nothing inflates it. */
    protected int onCreateLayout() {
        return com.zaltatro.common.R.layout.user_age_dialog_layout;
    }

    @Override
    protected View createTitleView() {
        LayoutInflater layoutInflater = getLayoutInflater();
        this.headerView = layoutInflater.inflate(com.zaltatro.common.R.layout.common_bottom_dialog_title_layout, null);
        TextView title = (TextView) this.headerView.findViewById(com.zaltatro.common.R.id.common_bottom_dialog_title1);
        title.setText("生日");
        this.titleView = title;

        TextView subtitle = (TextView) this.headerView.findViewById(com.zaltatro.common.R.id.common_bottom_dialog_title2);
        subtitle.setText("选择出生日期，系统将自动转换为年龄及星座");
        this.subtitleView = subtitle;
        return this.headerView;
    }

    /**
     * Groups source by year and syncs both wheels. Example: source [A(year 2000, period 1),
     * B(2000, 2), C(2001, 1)] with selectedIndex 1 gives groups {2000:[A,B], 2001:[C]},
     * selectedOption B and selectedGroup 2000. The year wheel then selects 2000 and the period
     * wheel shows [1, 2] with 2 selected. Options keep source order inside a group, and if no
     * position equals selectedIndex the previous selection fields are kept.
     */
    public void bindOptions(List<BirthdayOption> source, int selectedIndex) {
        int index;
        Map yearOptionsMap = (Map)new HashMap();
        for(index = 0; index < source.size(); index++) {
            BirthdayOption day = source.get(index);
            if (yearOptionsMap.containsKey(day.year)) {
                YearGroup group = (YearGroup)yearOptionsMap.get(day.year);
                if (null != group) {
                    group.options.add(day);
                }
            } else {
                YearGroup group = new YearGroup();
                group.options = new ArrayList();
                group.options.add(day);
                group.year = day.year;
                yearOptionsMap.put(day.year, group);
            }

            if (index == selectedIndex) {
                this.selectedOption = day;
                this.selectedGroup = (YearGroup)yearOptionsMap.get(day.year);
            }
        }

        this.yearGroups = yearOptionsMap;
        // The year wheel gets the HashMap's key iteration order, not the order of source.
        ArrayList yearOptions1 = new ArrayList((Collection)yearOptionsMap.keySet());
        this.yearPicker.setData((List)yearOptions1);
        this.yearPicker.setSelected(this.selectedGroup.year);
        // The period wheel is refilled only when a selection exists, listing the periodIndex of
        // every option in the selected year.
        if (null != this.selectedOption && null != this.selectedGroup) {
            ArrayList periodOptions = new ArrayList();
            Iterator iterator = this.selectedGroup.options.iterator();

            while(iterator.hasNext()) {
                BirthdayOption option = (BirthdayOption)iterator.next();
                periodOptions.add(option.periodIndex);
            }
            this.periodPicker.setData((List)periodOptions);
            this.periodPicker.setSelected(this.selectedOption.periodIndex);
        }
    }

    /**
     * Maps a year string to its group; replaced as a whole on each bindOptions and looked up by
     * the year wheel's listener.
     */
    private Map<String, YearGroup> yearGroups;
    /**
     * These hold the current year group and option; bindOptions and both wheel listeners write
     * them, and getSelectedOption reads the option.
     */
    YearGroup selectedGroup;

    BirthdayOption selectedOption;

    private void initPickers(View layout) {
        this.yearPicker = (PickerView) layout.findViewById(R.id.ebv);
        this.periodPicker = (PickerView) layout.findViewById(R.id.lou);

        // Choosing a year swaps in that year's periods and resets selectedOption to the year's
        // first option. A label with no group leaves selectedGroup null and the period wheel
        // unchanged.
        this.yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                YearGroup e = BirthdayPickerDialog.this.yearGroups.get(text);
                BirthdayPickerDialog.this.selectedGroup = e;
                if (null != e) {
                    if (e.options.size() > 0) {
                        ArrayList periodOptions = new ArrayList();
                        Iterator iterator = e.options.iterator();

                        while (iterator.hasNext()) {
                            BirthdayOption option = (BirthdayOption) iterator.next();
                            periodOptions.add(option.periodIndex);
                        }
                        BirthdayPickerDialog.this.periodPicker.setDataAndSelect(periodOptions, 1);
                        BirthdayPickerDialog.this.selectedOption = e.options.get(0);
                        BirthdayPickerDialog.this.periodPicker.setSelected(BirthdayPickerDialog.this.selectedOption.periodIndex);
                    }
                }
            }
        });
        // Matches the chosen label against periodIndex within selectedGroup and keeps the first
        // match; with no match, selectedOption keeps its old value.
        this.periodPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                Iterator iterator = BirthdayPickerDialog.this.selectedGroup.options.iterator();

                while (iterator.hasNext()) {
                    BirthdayOption option = (BirthdayOption) iterator.next();
                    if (option.periodIndex.equals(text)) {
                        BirthdayPickerDialog.this.selectedOption = option;
                        break;
                    }
                }

            }
        });
    }

    public BirthdayOption getSelectedOption() {
        return this.selectedOption;
    }

    public static class BirthdayOption {

        public int index;
        public String year;
        public String periodIndex;
        public String rankId;
        public String publishTime;

        /**
         * Flattens the option into a map; publishTime is stored under the key publishtime, and
         * index is boxed to an Integer.
         */
        public Map<String, Object> toMap() {
            HashMap map = new HashMap();
            map.put("year", this.year);
            map.put("publishtime", this.publishTime);
            map.put("rankId", this.rankId);
            map.put("periodIndex", this.periodIndex);
            map.put("index", this.index);
            return map;
        }
    }

    public static class YearGroup {

        public String year;
        public List<BirthdayOption> options;
    }

    /**
     * Carries no value; the listener reads the choice from getSelectedOption.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
