/*
 * Builds and shows a confirmation dialog for deleting local songs, listing up to five song names
 * under a title that highlights the song count, plus a checkbox whose state is kept in the public
 * checked field. The constructor builds all content at once, so songs must be set and non-null
 * before anything else runs. Positive and negative clicks are forwarded to the caller's listener,
 * then reported with the source page, fo, collection id, checkbox state and a "sourceType:count"
 * value. Dismissing with the box ticked turns off the preference stored under settingKey, which
 * hides this dialog in future.
 */
package com.zaltatro.android.mymusic.playlist.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.widget.SkinBasicIconCheckbox;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class LocalDeleteDialog extends BaseDialog2 {

    /**
     * Follows the checkbox through its change listener; read when clicks are reported (as "1"/"0")
     * and when dismissing, to decide whether to save the preference.
     */
    public boolean checked;
    private ArrayList<KGMusicForUI> songs;
    /**
     * Passed to AudioEffectPreferences.setShowCloudDeleteLocalDialog when the dialog closes with
     * the box ticked.
     */
    private int settingKey;//设置里的key
    private int sourceType;
    private DialogClickListener listener;

    //埋点用
    private String sourcePage;
    /**
     * These values are read only when show and click report tasks are built, so they must be set
     * before show() or the reports carry nulls.
     */
    private String sourceFo;
    private String collectionId;

    /**
     * Padding and title styling are applied before buildContent, which adds the song list to the
     * body area and configures the buttons.
     */
    public LocalDeleteDialog(Context context, int sourceType, ArrayList<KGMusicForUI> songs,
                             int settingKey, DialogClickListener listener) {
        super(context);
        this.songs = songs;
        this.settingKey = settingKey;//配置
        this.sourceType = sourceType;
        this.listener = listener;
        // Body padding is 16dp left and right, 7dp on top and 20dp at the bottom, converted to
        // pixels for this context.
        int alloff = DisplayUtils.dpToPx(getContext(), 16);
        int tb = DisplayUtils.dpToPx(getContext(), 7);//上间距
        int b = DisplayUtils.dpToPx(getContext(), 20);//下间距
        getBodyArea().setPadding(alloff, tb, alloff, b);
        getTitleView().setTextSize(16);
        getTitleView().setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        buildContent();
        // Touching outside does not close the dialog, so it only closes through a button or
        // dismiss().
        setCanceledOnTouchOutside(false);

    }

    /**
     * The setters return this so they can be chained after the constructor and before show().
     */
    public LocalDeleteDialog setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
        return this;
    }

    public LocalDeleteDialog setSourceFo(String sourceFo) {
        this.sourceFo = sourceFo;
        return this;
    }

    public LocalDeleteDialog setCollectionId(String collectionId) {
        this.collectionId = collectionId;
        return this;
    }

    /**
     * Formats the title resource with lightStr and colors its first occurrence in the headline
     * color; if the formatted text did not contain lightStr, start would be -1 and setSpan would
     * throw.
     */
    public void highlightTitle(String lightStr) {

        String title = getContext().getString(R.string.collect_local_need_delete, lightStr);
        int start = title.indexOf(lightStr);
        final ForegroundColorSpan fcs = new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        SpannableString spannableString = new SpannableString(title);
        spannableString.setSpan(fcs, start, start + lightStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        getTitleView().setText(spannableString);
    }

    /**
     * When show is true the label is prefixed with the 1-based index, e.g. index 3 and name "A -
     * B" gives "3. A - B"; at most two lines are shown, cut with an ellipsis at the end.
     */
    public void addSongLine(LinearLayout container, int index, String name, boolean show) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        textView.setTextSize(14);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        String label = name;
        if (show) {
            label = index + ". " + name;
        }
        textView.setText(label);
        textView.setPadding(0, DisplayUtils.dpToPx(getContext(), 3), 0, 0);
        container.addView(textView);
    }

    /**
     * Adds a summary line from the tips resource, with the total count (passed as text) colored in
     * the headline color.
     */
    public void addMoreLine(LinearLayout container, String count) {
        String title = getContext().getString(R.string.collect_local_need_delete_tips, count);
        TextView moreText = new TextView(getContext());
        moreText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        moreText.setTextSize(14);
        moreText.setMaxLines(2);
        final ForegroundColorSpan fcs = new ForegroundColorSpan(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
        moreText.setPadding(0, DisplayUtils.dpToPx(getContext(), 3), 0, 0);
        SpannableString spannableString = new SpannableString(title);
        int iFrom = title.indexOf(count);
        spannableString.setSpan(fcs, iFrom, iFrom + count.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        moreText.setText(spannableString);
        container.addView(moreText);
    }

    /**
     * Shows at most the first five songs, then a summary line only when there are more than five.
     */
    private void buildContent() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);


        getBodyArea().addView(container);
        int index = 0;
        // index <= 4 caps the list at five rows; with 8 songs, indices 0 to 4 are shown and the
        // loop stops.
        while (index < songs.size() && index <= 4) {
            KGMusicForUI item = songs.get(index);
            String name;
            // Uses "singer - song" only when both parts are non-empty; otherwise it falls back to
            // the display name.
            if (!TextUtils.isEmpty(item.getSingerName()) && !TextUtils.isEmpty(item.getSongName())) {
                name = item.getSingerName() + " - " + item.getSongName();
            } else {
                name = item.getDisplayName();
            }
            // The pre-increment numbers rows from 1, and numbers appear only when more than one
            // song is listed.
            addSongLine(container, ++index, name, songs.size() > 1);
        }
        if (songs.size() > 5) {
            addMoreLine(container, String.valueOf(songs.size()));
        }

        // The checkbox row is inflated without a parent, so its layout params are set here: wrap
        // content, 10dp top margin, vertically centered.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.cloud_delete_loacl_checkbox_view, null);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.topMargin = DisplayUtils.dpToPxNoContext(10);
        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
        rootView.setLayoutParams(layoutParams1);
        SkinBasicIconCheckbox checkBox = rootView.findViewById(R.id.dialog_not_tips_checkbox);
        Drawable checkedDrawable = getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.c6c);
        checkBox.setIcons(getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.c6d), checkedDrawable,
                SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET),
                SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        checkBox.setChecked(false);
        // Change events are first reported to the collector (errors swallowed) and then stored in
        // checked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    DataCollector.getCheckCollector().trackCheckedChange(compoundButton, b);
                } catch (Throwable ignored) {

                }
                applyChecked(compoundButton, b);
            }

            public void applyChecked(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;

                checkBox.setChecked(isChecked);
            }
        });
        // Clicking anywhere on the row toggles the checkbox, which in turn fires the change
        // listener that updates checked.
        rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {

                }
                applyOnClick(v);
            }

            public void applyOnClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        container.addView(rootView);

        // The title highlights the full song count, not the five or fewer rows shown.
        highlightTitle(String.valueOf(songs.size()));
        setButtonMode(2);
        setNegativeHint("取消");
        setPositiveHint("删除");
        // Each button click calls the caller's listener first, if one was given, and then reports
        // a click event.
        setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                if (listener != null) {
                    listener.onPositiveClick();
                }

                EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.DELETE_LOCAL_DIALOG_CLICK);
                easyTraceTask.setFt("\u5220\u9664").setSvar1(sourcePage).setFo(sourceFo).setGlobalCollectionId(collectionId)
                        .setSvar2(checked ? "1" : "0").setIvar1("" + sourceType + ":" + (songs == null ? 0 : songs.size()));
                StatisticsReporter.report(easyTraceTask);
            }

            @Override
            public void onOptionClick(DialogOption option) {
                if (listener != null) {
                    listener.onOptionClick(option);
                }
            }

            @Override
            public void onNegativeClick() {
                if (listener != null) {
                    listener.onNegativeClick();
                }

                EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.DELETE_LOCAL_DIALOG_CLICK);
                easyTraceTask.setFt("\u53d6\u6d88").setSvar1(sourcePage).setFo(sourceFo).setGlobalCollectionId(collectionId)
                        .setSvar2(checked ? "1" : "0").setIvar1("" + sourceType + ":" + (songs == null ? 0 : songs.size()));
                StatisticsReporter.report(easyTraceTask);
            }
        });
    }

    /**
     * Shows the dialog through the base class, then reports a show event with the same source
     * fields as the click reports.
     */
    public void reportShow() {
        super.show();
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.DELETE_LOCAL_DIALOG_SHOW);
        easyTraceTask.setFt("\u4e3b\u6001").setSvar1(sourcePage).setFo(sourceFo).setGlobalCollectionId(collectionId)
                .setIvar1("" + sourceType + ":" + (songs == null ? 0 : songs.size()));
        StatisticsReporter.report(easyTraceTask);
    }

    /**
     * Closes first, then saves false for settingKey only if the box is ticked; an unticked close
     * leaves the preference unchanged.
     */
    public void dismissWithSetting() {
        super.dismiss();
        if (this.checked) {
            AudioEffectPreferences.getInstance().setShowCloudDeleteLocalDialog(settingKey, false);
        }
    }

    /**
     * Every dismiss, including one from a button, is tracked and then goes through
     * dismissWithSetting, so the checkbox choice is saved.
     */
    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().trackDialogDismiss(this);
        } catch (Throwable ignored) {
        }
        dismissWithSetting();
    }

    /**
     * The show event is reported before the collector records the dialog as shown; collector
     * errors are ignored.
     */
    public void show() {
        reportShow();
        try {
            DataCollector.getInstance().trackDialogShow(this);
        } catch (Throwable ignored) {
        }
    }
}
