/*
 * Shows a device list in a dialog through a DeviceChooseAdapter that highlights one position, and
 * reports the chosen index when the dialog closes. The constructor needs contentView already
 * inflated by createBodyViews, and titleView comes from createTitleView. A row click stores its
 * position and dismisses. Every call to dismiss passes selectedIndex to the listener, so closing
 * without a click reports the preselected 0.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * 设备选择对话框
 */
public class DeviceChooseDialog extends BaseFragmentDialog implements KGRecyclerView.OnItemClickListener {
    
    private View contentView;
    private KGRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DeviceChooseAdapter adapter;
    private OnItemSelectedListener listener;
    private TextView titleView;
    /**
     * Stays -1 until selectItem runs with a non-null adapter.
     */
    private int selectedIndex = -1;

    /**
     * 选择回调接口
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public DeviceChooseDialog(Context context, DeviceChooseAdapter adapter) {
        super(context);
        
        // contentView is read here, so createBodyViews must already have set it before this line
        // runs.
        recyclerView = (KGRecyclerView) contentView.findViewById(R.id.chm);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        recyclerView.setOnItemClickListener(this);
        
        // Preselects the first row; this is also the index reported if the dialog closes with no
        // click.
        selectItem(0);
        setButtonText("关闭");
        
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // Fits three and a half rows of 53dp; if dip2px returns 106 pixels, the height becomes
        // 371.
        layoutParams.height = (int) (DisplayUtils.dip2px(mContext, 53.0f) * 3.5d);
        contentView.setLayoutParams(layoutParams);
    }

    public void setOnSelectListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        // titleView stays null until createTitleView runs; before that, the title is dropped.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void selectItem(int index) {
        if (adapter != null) {
            // Every row is redrawn so the old highlight clears and the new one shows.
            this.selectedIndex = index;
            adapter.setSelectedPosition(index);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View createTitleView() {
        titleView = new TextView(mContext);
        styleTitleView(titleView);
        return titleView;
    }
    
    private void styleTitleView(TextView textView) {
        textView.setTextSize(17.0f);
        textView.setHeight(DisplayUtils.getDimensionPixelSize(mContext, com.zaltatro.common.R.dimen.dialog8_row_height));
        textView.setGravity(Gravity.CENTER);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
    }

    public void handleItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
        // Only the stored index changes; the adapter highlight is not redrawn because the dialog
        // closes at once.
        if (selectedIndex != position) {
            selectedIndex = position;
        }
        dismiss();
    }

    public void showDialog() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The listener fires after the base dismiss, with the stored index even when no row was
        // clicked.
        super.dismiss();
        if (listener != null) {
            listener.onItemSelected(selectedIndex);
        }
    }

    @Override
    protected View[] createBodyViews() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.c3e, null);
        return new View[]{contentView};
    }

    @Override
    public void onItemClick(KGRecyclerView recyclerView, View view, int position, long id) {
        // Tracking failures of any kind are swallowed so they cannot stop the click from being
        // handled.
        try {
            DataCollector.getInstance().trackItemClick(recyclerView, view, position, id);
        } catch (Throwable th) {
        }
        handleItemClick(recyclerView, view, position, id);
    }

    @Override
    public void show() {
        // The dialog is shown first, then its display is tracked, with failures ignored.
        showDialog();
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable th) {
        }
    }
}
