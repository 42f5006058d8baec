package com.zaltatro.android.mv.control;

import android.view.View;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.model.MvFavoriteInfo;

/** The info panel of the MV page: the MV's title and singer, the follow state and the favourites. */
public interface MvControlView {
    void setHeaderView(View header);

    void bindMv(MV mv);

    /** Loads the MV's details again; force also when they were loaded for this MV. */
    void requestDetail(MV mv, boolean force);

    void setFollowed(boolean followed);

    void notifyFavoriteCounter(MvFavoriteInfo.Counter counter);

    void setShowing(boolean showing);

    void setExpanded(boolean expanded);

    void dismissSingerDialog();

    void release();
}
