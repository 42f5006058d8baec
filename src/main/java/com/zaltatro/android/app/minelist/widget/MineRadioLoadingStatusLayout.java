/*
 * Shows one of three states for radio content (loading, empty or error), chosen from a numeric
 * status code. setTitleType stores the code and toggles the three child views of an inflated
 * layout. Clicks on the loading or error view are tracked and then reported to a listener with the
 * view id and the current status.
 */
package com.zaltatro.android.app.minelist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 电台相关的加载状态
 */
public class MineRadioLoadingStatusLayout extends LinearLayout implements View.OnClickListener, SkinAware {

    private View rootView, loadingView, emptyView, errorView;
    private OnStatusClickListener itemClickListener;
    private int statusType;
    private Context context;


    public MineRadioLoadingStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initStatusViews();
    }

    public void setItemClickListener(OnStatusClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTitleType(int type) {
        this.statusType = type;
        updateStatusViews();
    }

    /**
     * Codes 11 and 12 show loading, 14 and 16 show error, and 13 and 15 show empty. Any other code
     * leaves the views as they were.
     */
    private void updateStatusViews() {
        switch (statusType) {
            case 11:
            case 12:
                loadingView.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                break;
            case 14:
            case 16:
                loadingView.setVisibility(GONE);
                emptyView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                break;

            case 13:
            case 15:
                loadingView.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                break;
        }
    }

    private void initStatusViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.awt, null, false);
        addView(rootView);
        loadingView = rootView.findViewById(R.id.ic_);
        emptyView = rootView.findViewById(R.id.ica);
        errorView = rootView.findViewById(R.id.icb);
        // Only the error and loading views get click listeners. The empty view reports no clicks.
        errorView.setOnClickListener(this);
        loadingView.setOnClickListener(this);
    }

    /**
     * The current status goes along with the view id, so the listener can tell which state the
     * click came from.
     */
    public void notifyItemClick(View view) {
        int viewId = view.getId();
        if (itemClickListener != null) {
            itemClickListener.onStatusClick(viewId, statusType);
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are ignored so that the click still reaches the listener.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable throwable) {
        }
        notifyItemClick(v);
    }

    @Override
    public void updateSkin() {
    }

    public interface OnStatusClickListener {
        void onStatusClick(int clickId, int status);
    }

}
