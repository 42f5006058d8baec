/*
 * Shows a list of download choices as a title-less, full-width dialog that closes on an outside
 * touch. setOptions stores (id, text) pairs and rebuilds one 48dp row per pair inside the
 * container found in the base layout; each row is tagged with its index into options. A tap is
 * first passed to DataCollector, then handleOptionClick either runs the DialogCallback, when one
 * is set, or maps the pair's id to an action code for the OptionListener together with the stored
 * position. Either way the dialog then dismisses, so setMode and setPosition must be called before
 * the tap for their values to be reported.
 */
package com.zaltatro.android.download.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.base.BaseDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGPressedTransTextView;

import java.util.List;

public class DownloadOptionDialog extends BaseDialog implements View.OnClickListener {

    protected LinearLayout container;
    /**
     * Each pair holds an option id in first and its row text in second; a row's tag indexes into
     * this list, so rows and entries share one order.
     */
    protected List<Pair<Integer, String>> options;
    /**
     * Left inset of each row's text: 20dp converted to pixels once, at construction.
     */
    protected int padding;
    private OptionListener listener;
    private DialogCallback callback;
    /**
     * Passed unchanged as the pos argument of onOptionSelected; it stays 0 unless setPosition is
     * called.
     */
    private int position;
    /**
     * Only option id 2 reads this: mode 1 reports action 2, and any other mode reports action 1.
     */
    private int mode;


    public DownloadOptionDialog(Context context, OptionListener listener) {
        super(context, R.style.ew);
        setTitleVisible(false);
        this.listener = listener;
        setCanceledOnTouchOutside(true);
        container = (LinearLayout) getLayout().findViewById(com.zaltatro.common.R.id.mian_ly);
        padding = DisplayUtil.dip2px(context, 20.0F);
    }

    /**
     * Leaves listener null, so row taps only dismiss the dialog unless a DialogCallback is set.
     */
    public DownloadOptionDialog(Context context) {
        super(context, R.style.ew);
        setTitleVisible(false);
        setCanceledOnTouchOutside(true);
        container = (LinearLayout) getLayout().findViewById(com.zaltatro.common.R.id.mian_ly);
        padding = DisplayUtil.dip2px(context, 20.0F);
    }

    @Override
    protected void configWindow(Context context) {
        super.configWindow(context);
        Window window = getWindow();
        // This local 40dp inset shadows the 20dp field and pads the decor view on both sides, so
        // the width of -1 (match parent) still leaves a margin; height -2 wraps the content.
        int padding = DisplayUtil.dip2px(context, 40.0F);
        window.getDecorView().setPadding(padding, 0, padding, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = -1;
        params.height = -2;
        window.setAttributes(params);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOptions(List<Pair<Integer, String>> options) {
        // A null or empty list is ignored and the previous rows and options stay; otherwise the
        // list is kept as given and the rows are rebuilt from it.
        if (options == null || options.size() == 0) {
            return;
        }
        this.options = options;
        buildOptions();
    }

    protected void buildOptions() {
        // Clearing first lets setOptions be called again without stacking old rows under the new
        // ones.
        container.removeAllViews();
        for (int i = 0; i < options.size(); i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            container.addView(layout, layoutParams);

            KGPressedTransTextView textView = new KGPressedTransTextView(mContext);


            // Each row is 48dp high; the same params object is passed again to addView below.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-1, DisplayUtil.dip2px(mContext, 48.0F));
            textParams.gravity = Gravity.CENTER_VERTICAL;

            textView.setLayoutParams(textParams);

            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setPadding(padding, 0, 0, 0);
            textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            textView.setText(options.get(i).second);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);

            // getDimension already returns pixels, so the unit is set to PX to keep the size from
            // being scaled a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.el));
            // handleOptionClick reads this index to find the tapped pair.
            textView.setTag(i);
            textView.setOnClickListener(this);
            layout.addView(textView, textParams);

            View line = new View(mContext);
            // A 1px divider follows every row; the last one is left uncolored, so lines only show
            // between items.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, 1);
            layout.addView(line, lineParams);
            if (i != options.size() - 1) {
                line.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.LINE));
            }
        }
    }

    /**
     * Calls the base dismiss directly, because this class's dismiss routes here and calling it
     * again would recurse.
     */
    public void onDismissed() {
        super.dismiss();
        if (DebugLog.isDebug) {
            DebugLog.log("optdlg", "dismiss");
        }
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addOptionRow(DialogOption dialogOption) {

    }

    @Override
    public void dismiss() {
        // A tracking failure is swallowed so the dialog still closes.
        try {
            DataCollector.getInstance().trackDismiss(this);
        } catch (Throwable e) {
        }
        onDismissed();
    }

    @Override
    protected int onCreateLayout() {
        return R.layout.aol;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleOptionClick(v);
    }

    public void handleOptionClick(View v) {
        // A set callback takes over every row: the tapped option is not read and the listener is
        // not called.
        if (callback != null) {
            callback.onAction();
            dismiss();
            return;
        }
        int pos = (Integer) v.getTag();
        int id = options.get(pos).first;

        // Example: with mode 1, tapping the pair whose id is 2 reports action 2; with mode 0 it
        // reports 1. Ids 0 and 3 report themselves, and any other id only dismisses.
        switch (id) {
            case 0:
                if (listener != null) {
                    listener.onOptionSelected(0, position);
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onOptionSelected(mode != 1 ?
                            1 : 2, position);
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onOptionSelected(3, position);
                }
                break;
        }
        dismiss();
    }

    @Override
    protected Bitmap getBackgroundBitmap(Bitmap bmp, int left, int top, int width, int height) {
        // Returns null for a missing or recycled source. An area that overruns the source on an
        // axis is widened to the whole source on that axis; e.g. width 1080, left 100 and width
        // 1000 gives 1100 > 1080, so the clip runs from 0 across all 1080 pixels.
        if (bmp == null || bmp.isRecycled()) return null;
        if (left + width > bmp.getWidth()) {
            left = 0;
            width = bmp.getWidth();
        }
        if (top + height > bmp.getHeight()) {
            top = 0;
            height = bmp.getHeight();
        }
        Bitmap clip = Bitmap.createBitmap(bmp, left, top, width, height);
        // The corners are rounded by the R.dimen.cb dimension, read in pixels.
        return BitmapUtil.roundCorners(clip, mContext.getResources().getDimension(R.dimen.cb));
    }

    public interface OptionListener {

        /**
         * action is 0, 1, 2 or 3 as chosen in handleOptionClick; pos is the value last given to
         * setPosition.
         */
        void onOptionSelected(int action, int pos);

    }

    /**
     * When set, runs for any row tap in place of the listener, before the dialog dismisses.
     */
    public interface DialogCallback {

        void onAction();

    }
}
