/*
 * Bottom dialog with three wheel pickers for year, month and day that builds a yyyy-MM-dd birthday
 * string and shows the matching age and star sign in the title's second line. The constructor
 * wires the confirm button to an OnConfirmListener and fills the pickers. setBirthday, or its
 * default fallback, then selects a date. Each picker's select listener updates the year, month and
 * day fields, rebuilds the day list so the day stays valid, and refreshes the age text.
 * getDaysInMonth also stores the month length in maxDay, which the select listeners read, and the
 * age is computed against the string given to setCurrentDate.
 */
package com.zaltatro.android.useraccount.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.common.widget.wheel.PickerView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 用户生日选择dialog
 */
public class BirthdayPickerDialog extends BaseDialog {
    private PickerView yearPicker, monthPicker, dayPicker;
    /**
     * The selected date as numbers, month 1 to 12 and day 1 to the month's length;
     * getBirthdayString formats these.
     */
    int year, month, day;
    /**
     * currentYear is the last year offered, read once when the pickers are built; maxDay is the
     * length of the month last passed to getDaysInMonth.
     */
    int currentYear, maxDay;
    private int yearOffset;
    /**
     * Reference date for the age calculation; it stays null until setCurrentDate is called and is
     * passed to getAge as it is.
     */
    private String currentDate;

    private TextView ageText;

    /**
     * First year in the year picker and the lower bound for the default date.
     */
    public final int minYear = 1895;

    private Button confirmButton;
    private OnConfirmListener listener;

    public BirthdayPickerDialog(Context context) {
        super(context);
        confirmButton = (Button) getLayout().findViewById(R.id.d0n);
        // A press only tracks the click and calls the listener; this handler does not dismiss the
        // dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // 点击统计失败不影响点击处理
                }
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        initPickers(getBodyView());
        setCanceledOnTouchOutside(false);
        setTitleVisible(false);
        disableSkin(R.drawable.aob);
        configWindow(getContext());
        goneBodyDivider();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected View[] createBodyViews() {
        return new View[] {getLayoutInflater().inflate(R.layout.cvb, null)};
    }

    private TextView titleText;

    View titleLayout;

    @Override
    protected View createTitleView() {
        titleLayout = getLayoutInflater().inflate(com.zaltatro.common.R.layout.common_bottom_dialog_title_layout, null);
        TextView titleText1 = (TextView) titleLayout.findViewById(com.zaltatro.common.R.id.common_bottom_dialog_title1);
        titleText1.setText("生日");
        titleText = titleText1;
        // This second title line starts with a hint and is later overwritten by the age text from
        // updateAge.
        ageText = (TextView) titleLayout.findViewById(
                com.zaltatro.common.R.id.common_bottom_dialog_title2);
        ageText.setText("选择出生日期，系统将自动转换为年龄及星座");
        return titleLayout;
    }

    public void updateAge(String birthday) {
        if (ageText != null && birthday != null) {
            // The result is the age, then 岁, two spaces and the constellation of the parsed
            // birthday; both values come from UserAccountUtils.
            String age = UserAccountUtils.getAge(currentDate, birthday) + "岁" + "  "
                    + UserAccountUtils.getConstellation(UserAccountUtils.parseBirthday(birthday), "");
            ageText.setText(age);
        }
    }

    /**
     * Builds labels from 1日 to the month's last day, e.g. 29 entries for February 2024; through
     * getDaysInMonth it also sets maxDay.
     */
    private ArrayList<String> buildDays(int year, int month) {
        ArrayList<String> days = new ArrayList<String>();
        int daysInMonth = getDaysInMonth(year, month);
        for (int i = 1; i <= daysInMonth; i++) {
            days.add(i + "日");
        }
        return days;
    }

    /**
     * Fields and pickers are set together; the pickers select by label, so each label must already
     * be in that picker's data, which is why callers set the day list first.
     */
    private void setSelectedDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        yearPicker.setSelected(year + "年");
        monthPicker.setSelected(month + "月");
        dayPicker.setSelected(day + "日");
    }

    private void initPickers(View view) {
        // With 2024 as the current year, the list runs from 1895年 to 2024年, 130 entries.
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        yearOffset = 0;

        ArrayList<String> years = new ArrayList<String>();
        for (int i = minYear; i <= currentYear; i++) {
            years.add(i + "年");
        }

        ArrayList<String> months = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }

        yearPicker = (PickerView) view.findViewById(R.id.ebv);
        monthPicker = (PickerView) view.findViewById(R.id.cdx);
        dayPicker = (PickerView) view.findViewById(R.id.a2f);

        yearPicker.setData(years);
        monthPicker.setData(months);
        // The start state is January 1 of the current year, until setBirthday chooses another
        // date.
        dayPicker.setData(buildDays(currentYear, 1));
        setSelectedDate(currentYear, 1, 1);

        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // A label such as 1990年 becomes 1990; the month and day listeners strip their
                // suffixes the same way.
                String year = text.replace("年", "");
                BirthdayPickerDialog.this.year = Integer.parseInt(year);
                // The day is clamped twice: first to maxDay from the previous day list, then to
                // the size of the new list. Example: 2020-02-29, then year 2019, gives a 28-entry
                // list; 29 - 1 >= 28, so the day becomes 28.
                day = day >= maxDay ? maxDay : day;
                List<String> list = buildDays(BirthdayPickerDialog.this.year, BirthdayPickerDialog.this.month);
                if (day - 1 >= list.size()) {
                    day = list.size();
                }
                dayPicker.setDataAndSelect(list, day);
                dayPicker.setSelected(day + "日");
                updateAge(getBirthdayString());
            }
        });

        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                String month = text.replace("月", "");
                BirthdayPickerDialog.this.month = Integer.parseInt(month);
                day = day >= maxDay ? maxDay : day;
                // Same clamping as the year listener: March 31, then April, gives a 30-entry list
                // and day 30.
                List<String> list = buildDays(BirthdayPickerDialog.this.year, BirthdayPickerDialog.this.month);
                if (day - 1 >= list.size()) {
                    day = list.size();
                }
                dayPicker.setDataAndSelect(list, day);
                dayPicker.setSelected(day + "日");
                updateAge(getBirthdayString());
            }
        });

        dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // Only the day changes, so the day list needs no rebuild.
                String day = text.replace("日", "");
                BirthdayPickerDialog.this.day = Integer.parseInt(day);
                updateAge(getBirthdayString());
            }
        });
    }

    public String getBirthdayString() {
        StringBuilder sb = new StringBuilder();
        // Month and day are padded to two digits, the year is not: year 1990, month 3, day 7 gives
        // 1990-03-07.
        sb.append(year).append("-").append(month < 10 ? ("0" + month) : month)
                .append("-").append(day < 10 ? ("0" + day) : day);
        return sb.toString();
    }

    /** The date chosen, as getBirthdayString gives it. */
    public String getSelectedBirthday() {
        return getBirthdayString();
    }

    /** The confirm button as an option: a press goes to the listener's onOptionClick (with no option object). */
    public void setActionListener(final com.zaltatro.common.dialog8.ActionSheetClickListener actionListener) {
        setListener(actionListener == null ? null : new OnConfirmListener() {
            @Override
            public void onConfirm() {
                actionListener.onOptionClick(null);
            }
        });
    }

    /**
     * Return the number of days in this month.
     */
    private int getDaysInMonth(int year, int month) {

        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        boolean leapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        int daysInMonth;

        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysInMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysInMonth = 30;
                break;
            case 2:
                daysInMonth = (leapYear) ? 29 : 28;
                break;
            // Any month outside 1 to 12 counts as 30 days.
            default:
                daysInMonth = 30;
        }
        // The select listeners depend on this side effect: after each call, maxDay matches the
        // month just computed.
        maxDay = daysInMonth;
        return daysInMonth;
    }

    public void setBirthday(String birthday) {
        // Empty input and 1900-01-01 both get the default date; neither is shown as a real
        // birthday.
        if (TextUtils.isEmpty(birthday)) {
            resetDefaultDate();
        } else if (birthday.equals("1900-01-01")) {
            resetDefaultDate();
        } else {
            String[] dates = birthday.split("-");
            // Without exactly three dash-separated parts, the date falls back to January 1 of
            // currentYear; a non-numeric part makes Integer.valueOf throw NumberFormatException.
            int year = currentYear, month = 1, day = 1;
            if (dates.length == 3) {
                year = Integer.valueOf(dates[0]);
                month = Integer.valueOf(dates[1]);
                day = Integer.valueOf(dates[2]);
            }
            // The day list must match the parsed month before selecting. Unlike resetDefaultDate,
            // this path does not refresh the age text; initPicker does that.
            dayPicker.setData(buildDays(year, month));
            setSelectedDate(year, month, day);
        }
    }

    private void resetDefaultDate() {
        int year = currentYear;
        Calendar mCalendar = Calendar.getInstance();
        // The default is today's month and day, 25 years back, no earlier than minYear, with the
        // day cut to the month's length: on 2024-02-29 it becomes 1999-02-28.
        int offset = 25;
        int defaultMonth = mCalendar.get(Calendar.MONTH) + 1;
        int defaultYear = mCalendar.get(Calendar.YEAR) - offset;
        int defaultDate = mCalendar.get(Calendar.DATE);
        defaultYear = defaultYear >= minYear ? defaultYear : minYear;
        dayPicker.setData(buildDays(defaultYear, defaultMonth));
        defaultDate =
                defaultDate > getDaysInMonth(defaultYear, defaultMonth) ? getDaysInMonth(defaultYear, defaultMonth) : defaultDate;
        setSelectedDate(defaultYear, defaultMonth, defaultDate);
        updateAge(getBirthdayString());
    }

    public void setCurrentDate(String date) {
        this.currentDate = date;
    }

    /**
     * Switches to the settings title, sets an 11dp bottom margin when the params allow margins,
     * and hides the age line; titleText must already exist from createTitleView.
     */
    public void updateTitle() {
        this.titleText.setText("设置我的生日");
        ViewGroup.LayoutParams lp = this.titleText.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = DisplayUtil.dipToPx(getContext(), 11f);
        }
        this.titleText.setLayoutParams(lp);
        this.ageText.setVisibility(View.GONE);
    }

    @Override
    protected int onCreateLayout() {
        return com.zaltatro.common.R.layout.user_age_dialog_layout;
    }

    /** The line under the title (the hint, later the age); empty text hides it. */
    public void setSubTitle(String subTitle) {
        if (ageText != null) {
            ageText.setText(subTitle);
            ageText.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        }
    }

    /** The tip under the title is that same hint line ("选择出生日期…" until set). */
    public void setTips(String tips) {
        setSubTitle(tips);
    }

    /** The pickers are ready on the date set (setBirthday): the line under the title shows its age and sign. */
    public void initPicker() {
        if (ageText != null) {
            ageText.setVisibility(View.VISIBLE);
        }
        updateAge(getBirthdayString());
    }

    /**
     * Called on each confirm press; only one listener is held, and setActionListener replaces it.
     */
    public interface OnConfirmListener {

        void onConfirm();
    }

}
