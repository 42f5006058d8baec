package com.zaltatro.android.mv;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.control.MvActionListener;
import com.zaltatro.android.mv.control.MvControlView;

/**
 * Keeps the MV page's info panel on the MV that plays: a new MV is bound to it and its details
 * loaded; refresh loads them again, reset forgets the MV.
 */
public class MvActionHandler implements MvActionListener {
    private MvControlView controlView;
    private MV mv;

    public MvActionHandler(MvControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public void bindMv(MV mv) {
        this.mv = mv;
        if (controlView != null && mv != null) {
            controlView.bindMv(mv);
        }
    }

    /** A related MV was picked in full screen: its details are loaded for the panel. */
    @Override
    public void loadRelatedMv() {
        if (controlView != null && mv != null) {
            controlView.requestDetail(mv, false);
        }
    }

    @Override
    public void refresh() {
        if (controlView != null && mv != null) {
            controlView.requestDetail(mv, true);
        }
    }

    @Override
    public void reset() {
        mv = null;
        if (controlView != null) {
            controlView.setFollowed(false);
        }
    }

    @Override
    public void refreshLayout() {
        if (controlView != null && mv != null) {
            controlView.bindMv(mv);
        }
    }

    @Override
    public void release() {
        mv = null;
        controlView = null;
    }
}
