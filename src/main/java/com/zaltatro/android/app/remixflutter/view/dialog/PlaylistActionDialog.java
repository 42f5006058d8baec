/*
 * Builds an option sheet for a playlist with rows for edit (tag 0), add songs (tag 1) and sort
 * (tag 2). A delete row (tag 3) is added only when DebugLog.isDebug() is true. Every row is 48dp
 * high and uses this dialog as its click handler. A click is tracked, its tag is forwarded to
 * PlaylistOptionListener, and the dialog dismisses.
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
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 歌单操作选项框
 */
public class PlaylistActionDialog extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * 按钮点击监听事件。
     */
    public interface PlaylistOptionListener {
        /**
         * 按钮点击事件回调
         *
         * @param index 选项序号
         */
        void onSelected(int index);
    }

    private PlaylistOptionListener listener;

    /**
     * Rows are appended in the order built here, so their top-to-bottom order matches tags 0 to 3.
     */
    public PlaylistActionDialog(Context context) {
        super(context);
        FlutterContainerFragment.suspendFlutterCallbacks();
        LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.kd, null);

        LinearLayout editLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
        ImageView editIcon = (ImageView) editLayout.findViewById(com.tencent.talvarix.R.id.icon);
        editIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fcg));
        TextView editText = (TextView) editLayout.findViewById(com.tencent.talvarix.R.id.text);
        editText.setText("编辑歌单");
        editLayout.setTag(0);
        editLayout.setOnClickListener(this);
        container.addView(editLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 48.0F)));

        LinearLayout addLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
        ImageView addIcon = (ImageView) addLayout.findViewById(com.tencent.talvarix.R.id.icon);
        addIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fco));
        TextView addText = (TextView) addLayout.findViewById(com.tencent.talvarix.R.id.text);
        addText.setText("添加歌曲");
        addLayout.setTag(1);
        addLayout.setOnClickListener(this);
        container.addView(addLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 48.0F)));

        LinearLayout sortLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
        ImageView sortIcon = (ImageView) sortLayout.findViewById(com.tencent.talvarix.R.id.icon);
        sortIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fcr));
        TextView sortText = (TextView) sortLayout.findViewById(com.tencent.talvarix.R.id.text);
        sortText.setText("歌曲排序");
        sortLayout.setTag(2);
        sortLayout.setOnClickListener(this);
        container.addView(sortLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(context, 48.0F)));

        // When isDebug() is false only three rows exist, so the listener can never receive 3.
        if (DebugLog.isDebug()) {
            LinearLayout deleteLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ca0, null);
            ImageView deleteIcon = (ImageView) deleteLayout.findViewById(com.tencent.talvarix.R.id.icon);
            deleteIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.fcr));
            TextView deleteText = (TextView) deleteLayout.findViewById(com.tencent.talvarix.R.id.text);
            deleteText.setText("删除歌单");
            deleteLayout.setTag(3);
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
     * Maps tags 0 to 3 to the same index; any other tag sends nothing, and dismiss runs even with
     * no listener.
     */
    public void notifySelection(View v) {
        if (listener != null) {
            if (((Integer) v.getTag()).intValue() == 0) {
                listener.onSelected(0);
            } else if (1 == ((Integer) v.getTag()).intValue()) {
                listener.onSelected(1);
            } else if (2 == ((Integer) v.getTag()).intValue()) {
                listener.onSelected(2);
            } else if (3 == ((Integer) v.getTag()).intValue()) {
                listener.onSelected(3);
            }
        }
        dismiss();
    }

    /**
     * Read on each click, so setting it after construction still takes effect.
     */
    public void setListener(PlaylistOptionListener async) {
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
