/*
 * Shows a full-width rating-guide dialog with three option buttons. Each tap is first reported to
 * the data collector, then routed by view id to the matching Callback method, and the dialog is
 * dismissed. The body view is built and its buttons are wired in makeBodyView. show() both
 * displays the dialog and records a show event.
 */
package com.zaltatro.android.app.marketguide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DisplayUtils;

public class MarketGuideDialog extends BaseDialog2 implements View.OnClickListener {

    /**
     * Set only in makeBodyView, and bindButtons reads it, so the buttons can be wired only after
     * inflation.
     */
    private View contentView;
    private Callback callback;

    @Override
    protected View makeBodyView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.xl,
                null);
        bindButtons();
        return contentView;
    }

    private void bindButtons() {
        contentView.findViewById(R.id.g8c).setOnClickListener(this);
        contentView.findViewById(R.id.g8_).setOnClickListener(this);
        contentView.findViewById(R.id.g8a).setOnClickListener(this);
    }

    public void showDialog() {
        super.show();
    }

    protected MarketGuideDialog() {
        super(null);
    }

    @Override
    protected void configWindow(Context context) {
        // The base window setup runs first so these settings override it. Removing the decor
        // padding and setting the width to MATCH_PARENT makes the dialog span the screen width,
        // while its height wraps the content.
        super.configWindow(context);
        Window win = getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
    }

    /**
     * Ignores the skin type argument and builds a bitmap sized to the screen width and height
     * reported by DisplayUtils.
     */
    public Bitmap getFullSkinImg(SkinResourceType skinResourceType) {
        int[] wh = DisplayUtils.getScreenSize(mContext);
        return new BitmapDrawable(BitmapUtils.createColorBitmap(0, wh[0], wh[1]))
                .getBitmap();
    }

    /**
     * The callback is notified when one is set; the dialog is dismissed either way. Ids other than
     * the three options are ignored.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.g8c:
                if (callback != null) callback.onFirstOptionClick();
                dismiss();
                break;
            case R.id.g8_:
                if (callback != null) callback.onSecondOptionClick();
                dismiss();
                break;
            case R.id.g8a:
                if (callback != null) callback.onThirdOptionClick();
                dismiss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Collection failures are swallowed so a reporting error cannot stop the click from being
        // handled.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * One method for each option button, in the order the ids are matched in handleClick.
     */
    public interface Callback {
        void onFirstOptionClick();

        void onSecondOptionClick();

        void onThirdOptionClick();
    }

    @Override
    public void show() {
        // showDialog calls super.show() directly, so it does not re-enter this override. The
        // dialog appears before the show event is collected, and collector errors are ignored.
        showDialog();
        try {
            DataCollector.getInstance().collectShow(this);
        } catch (Throwable e) {
        }
    }
}
