package com.zaltatro.android.mv.control;

import com.zaltatro.android.common.entity.MV;

/** What the MV page asks of its follow and related-MV handling, as the MV changes. */
public interface MvActionListener {
    void bindMv(MV mv);

    void loadRelatedMv();

    void refresh();

    void reset();

    void release();

    /** The page's layout changed (orientation, full screen): the panel lays itself out again. */
    void refreshLayout();
}
