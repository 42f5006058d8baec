/*
 * Abstract MV pay dialog contract: show, dismiss, cancel, visibility, pay info, SQ mode and two
 * button texts, each with its click listener.
 */
package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.framework.musicfees.mvfee.pay.MvPayInfoEntity;

public abstract class MvPayDialogView {

    abstract void show2();

    abstract void dismiss();

    abstract boolean isShowing();

    public abstract void setPayInfo(AbsFrameworkFragment fragment, MvPayInfoEntity statInfo);

    public abstract void setButtons(String leftText, String rigthText, View.OnClickListener onClickListener, View.OnClickListener onClickListener1);

    public abstract void setSq(boolean isSq);

    abstract void cancel();

    /**
     * The context is accepted but not stored here.
     */
    public MvPayDialogView(Context context) {

    }
}
