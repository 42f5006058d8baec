/*
 * Builds an option sheet for a post. A delete row tagged 0 is always present, and when
 * showAllOption is set a visibility row is inserted above it. That row's tag depends on isPublic,
 * so the listener receives 0, 1 or 2 for the clicked row. Each click is tracked and the dialog
 * then dismisses, whether or not a listener is set.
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
 * 动态操作类型选择
 */
public class DynamicActionDialog extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * 按钮点击监听事件。
     */
    public interface DynamicOptionListener {
        /**
         * 按钮点击事件回调
         *
         * @param index 选项序号
         */
        void onSelected(int index);
    }

    private DynamicOptionListener listener;

    /**
     * Rows are 48dp high; delete is added first so the optional row can be placed in front of it.
     */
    public DynamicActionDialog(Context context, boolean showAllOption, boolean isPublic) {
        super(context);
        FlutterContainerFragment.suspendFlutterCallbacks();
        LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.kd, null);

        LinearLayout deleteLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
        ImageView deleteIcon = (ImageView) deleteLayout.findViewById(com.tencent.talvarix.R.id.icon);
        deleteIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fcr));
        TextView deleteText = (TextView) deleteLayout.findViewById(com.tencent.talvarix.R.id.text);
        deleteText.setText("删除动态");
        deleteLayout.setTag(0);
        deleteLayout.setOnClickListener(this);
        container.addView(deleteLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 48.0F)));

        // The row goes in at index 0, above delete. With isPublic false it reads 仅自己可见 and carries
        // tag 1; with isPublic true it reads 公开动态 and carries tag 2. So one dialog can report at
        // most one of 1 or 2.
        if (showAllOption) {
            LinearLayout visibilityLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
            ImageView visibilityIcon = (ImageView) visibilityLayout.findViewById(com.tencent.talvarix.R.id.icon);
            TextView visibilityText = (TextView) visibilityLayout.findViewById(com.tencent.talvarix.R.id.text);
            if (!isPublic) {
                visibilityText.setText("仅自己可见");
                visibilityIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fcq));
                visibilityLayout.setTag(1);
            } else {
                visibilityText.setText("公开动态");
                visibilityIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fcp));
                visibilityLayout.setTag(2);
            }
            visibilityLayout.setOnClickListener(this);
            container.addView(visibilityLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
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
     * Forwards the clicked row's tag unchanged and ignores other tags; dismiss runs whether or not
     * a listener is set.
     */
    public void notifySelection(View v) {
        if (listener != null) {
            if (((Integer) v.getTag()).intValue() == 0) {
                listener.onSelected(0);
            } else if (1 == ((Integer) v.getTag()).intValue()) {
                listener.onSelected(1);
            } else if (2 == ((Integer) v.getTag()).intValue()) {
                listener.onSelected(2);
            }
        }
        dismiss();
    }

    /**
     * Read on each click, so it may be assigned after construction.
     */
    public void setListener(DynamicOptionListener async) {
        listener = async;
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onClick(v);
        } catch (Throwable unused) {
        }
        notifySelection(v);
    }

}
