package com.zaltatro.ktv.delegate;

import android.support.v4.app.FragmentManager;

/**
 * The comment input of an opus as the karaoke module makes it (KtvTarget.getInputFragment): the
 * song it comments on, its hint, how much it dims what lies behind it, and showing it.
 */
public abstract class AbsCommentFragment {

    public abstract void setSongId(int songId);

    public abstract void setHint(String hint);

    public abstract void setDimAmount(float dimAmount);

    public abstract void showInput(FragmentManager fragmentManager);
}
