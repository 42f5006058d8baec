package com.zaltatro.framework.musicfees.feesmgr;

import com.zaltatro.framework.musicfees.feesmgr.model.FeeCheckInfo;

import java.util.List;

/** The callbacks of a fee check made through FeesManager.createRequest. */
public class FeeCallbacks {

    /** Receives each song of the check with the right code found for it, in the songs' order. */
    public interface ResultListener {
        void onFeesResolved(List<FeeCheckInfo> list);
    }
}
