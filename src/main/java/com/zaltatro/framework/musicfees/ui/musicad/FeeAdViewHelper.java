package com.zaltatro.framework.musicfees.ui.musicad;

import android.view.View;

import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

/**
 * Stand-in for the fee dialog's ad loader (the ad SDK isn't rebuilt): no ad is loaded into the
 * container, so the callback is never called and the dialog shows its own buttons.
 */
public class FeeAdViewHelper {

    public interface Callback {
        void onAdClick(View view);

        void onAdClose();
    }

    private final FeeViewPageAdapter.PageItem item;
    private Callback callback;
    private View container;
    private KpiEvent statEntity;

    public FeeAdViewHelper(FeeViewPageAdapter.PageItem item, Callback callback) {
        this.item = item;
        this.callback = callback;
    }

    public void attach(View container) {
        this.container = container;
    }

    public void setStatEntity(KpiEvent statEntity) {
        this.statEntity = statEntity;
    }

    public void release() {
        container = null;
        callback = null;
    }
}
