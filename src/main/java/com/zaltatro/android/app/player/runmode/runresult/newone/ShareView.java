package com.zaltatro.android.app.player.runmode.runresult.newone;

import android.view.ViewGroup;

/** A page of the run share screen: the view that is captured as the shared picture. */
public interface ShareView {
    ViewGroup getCutView();
}
