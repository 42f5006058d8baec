/*
 * Adds an inflated title bar to BaseFragmentDialog and lets subclasses supply a single body view
 * through createBodyView. createBodyViews wraps that view in a one-element array.
 */
package com.zaltatro.ktv.android.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

public class TitleBarDialog extends BaseFragmentDialog {

    private TextView titleText;

    public TitleBarDialog(Context context) {
        super(context);
    }

    @Override
    protected View[] createBodyViews() {
        View contentView = createBodyView(LayoutInflater.from(getContext()));
        // A subclass that does not override createBodyView produces null here, not an empty array.
        return contentView == null ? null : new View[]{contentView};
    }

    @Override
    protected View createTitleView() {
        // The layout is inflated with no parent, so its root layout params come from the base
        // dialog.
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.ktv_common_dialog8_title_bar, null);
        // titleText is set only once createTitleView has run.
        titleText = (TextView) titleView.findViewById(R.id.common_dialog_title_text);
        return titleView;
    }

    /**
     * 得到内容视图，由子类实现
     *
     * @return 返回子类实现的一个视图作为dialog的主体
     */
    protected View createBodyView(LayoutInflater layoutInflater) {
        return null;
    }

}
