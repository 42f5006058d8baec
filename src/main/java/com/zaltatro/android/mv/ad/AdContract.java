package com.zaltatro.android.mv.ad;

/** The ad before an MV, as the MV page drives it. */
public interface AdContract {

    interface AdPresenter {
        /** Lets go of the page and of any ad request still running. */
        void release();
    }
}
