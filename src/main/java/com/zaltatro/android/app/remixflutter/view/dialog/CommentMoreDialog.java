/*
 * Builds an option sheet for a comment from fixed-height rows: a report row always appears, and a
 * delete row is added only when type is 1. Each row carries an Integer tag. A click is tracked,
 * forwarded as that tag to CommentOptionListener, and always ends by dismissing the dialog.
 */
package com.zaltatro.android.app.remixflutter.view.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 评论操作选项框（举报、删除）
 */
public class CommentMoreDialog extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * 按钮点击监听事件。
     */
    public interface CommentOptionListener {
        /**
         * 按钮点击事件回调
         *
         * @param index 选项序号
         */
        void onSelected(int index);
    }

    private CommentOptionListener listener;

    /**
     * Rows are 48dp high, converted to pixels with dip2px, and stacked in order: report (tag 0),
     * then delete (tag 1).
     */
    public CommentMoreDialog(Context context, int type) {
        super(context);
        FlutterContainerFragment.suspendFlutterCallbacks();
        LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.kd, null);

        LinearLayout reportLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
        ImageView reportIcon = (ImageView) reportLayout.findViewById(com.tencent.talvarix.R.id.icon);
        reportIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fcm));
        TextView reportText = (TextView) reportLayout.findViewById(com.tencent.talvarix.R.id.text);
        reportText.setText("举报");
        reportLayout.setTag(0);
        reportLayout.setOnClickListener(this);
        container.addView(reportLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 48.0F)));

        // Any type other than 1 leaves the sheet with only the report row.
        if (type == 1) {
            LinearLayout deleteLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
            ImageView deleteIcon = (ImageView) deleteLayout.findViewById(com.tencent.talvarix.R.id.icon);
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                    com.zaltatro.common.R.drawable.remix_del_comment));
            TextView deleteText = (TextView) deleteLayout.findViewById(com.tencent.talvarix.R.id.text);
            deleteText.setText("删除");
            deleteLayout.setTag(1);
            deleteLayout.setOnClickListener(this);
            container.addView(deleteLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(context, 48.0F)));
        }

        goneTitleDivider();
        goneBodyDivider();
        goneBottomDivider();
        addBodyView(container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View button = findViewById(R.id.b63);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the Integer tag set in the constructor; a tag other than 0 or 1 sends nothing, and
     * dismiss runs even when no listener is set.
     */
    public void notifySelection(View v) {
        if (listener != null) {
            if (((Integer) v.getTag()).intValue() == 0) {
                listener.onSelected(0);
            }

            if (1 == ((Integer) v.getTag()).intValue()) {
                listener.onSelected(1);
            }
        }
        dismiss();
    }

    /**
     * The listener is read at click time, so it can be set after construction.
     */
    public void setListener(CommentOptionListener async) {
        listener = async;
    }

    /**
     * Tracking errors are swallowed so the selection is still delivered and the dialog still
     * closes.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onClick(v);
        } catch (Throwable unused) {
        }
        notifySelection(v);
    }

}
