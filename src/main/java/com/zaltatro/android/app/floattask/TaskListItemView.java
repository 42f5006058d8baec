/*
 * One row of the floating task list, inflated from a left- or right-edge layout, showing a task's
 * icon and label with close controls and a playing animation. TaskListView builds and binds these
 * rows and wires their listeners.
 */
package com.zaltatro.android.app.floattask;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;

public class TaskListItemView extends RelativeLayout {

    private View edgeBgView;
    private ImageView iconView;
    private TextView labelView;
    private View closeView;
    private TextView closeTextView;
    private TaskIconAnimView iconAnimView;

    /**
     * isLeftLayout picks which of the two row layouts is inflated into this view.
     */
    public TaskListItemView(Context context, boolean isLeftLayout) {
        super(context);
        int layoutRes = isLeftLayout
                ? R.layout.float_task_list_item_layout_left
                : R.layout.float_task_list_item_layout_right;
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        edgeBgView = findViewById(R.id.float_task_edge_bg_view);
        iconView = findViewById(R.id.float_task_item_icon_view);
        closeView = findViewById(R.id.float_task_item_close);
        labelView = findViewById(R.id.float_task_item_label);
        closeTextView = findViewById(R.id.float_task_item_tv_close);
        iconAnimView = findViewById(R.id.float_task_view);
    }

    public void bindItem(String label, Bitmap icon) {
        labelView.setText(label);
        iconView.setImageBitmap(icon);
    }

    /**
     * Unlike bindItem, this also shows the close text, whose clicks go to the close listener.
     */
    public void bindItemWithClose(String label, Bitmap icon, boolean hasClose) {
        labelView.setText(label);
        iconView.setImageBitmap(icon);
        closeTextView.setVisibility(VISIBLE);
    }

    void setCloseBtnVisibility(boolean visible) {
        closeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setIconAnimViewVisibility(boolean visible) {
        iconAnimView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The close view and the close text both trigger the same listener.
     */
    public void setOnCloseItemListener(OnClickListener onClickListener) {
        closeView.setOnClickListener(onClickListener);
        closeTextView.setOnClickListener(onClickListener);
    }

    /**
     * The listener is also set on the label and icon, so taps on either child reach it as well as
     * taps on the row.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        labelView.setOnClickListener(onClickListener);
        iconView.setOnClickListener(onClickListener);
        super.setOnClickListener(onClickListener);
    }
}
