package com.zaltatro.android.mv.list;

import com.zaltatro.android.common.entity.MV;

/** The MV list beside the MV page's player. */
public interface MvListContract {

    /** Keeps the list's rows up to date. */
    interface Presenter {
        /** An MV of the list changed (its hashes or details were filled in). */
        void onMvUpdated(MV mv);
    }
}
