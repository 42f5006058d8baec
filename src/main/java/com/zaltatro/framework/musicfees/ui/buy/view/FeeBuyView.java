package com.zaltatro.framework.musicfees.ui.buy.view;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract.BuyListener;
import com.zaltatro.framework.musicfees.ui.pay.model.PriceInfo;

/**
 * The view that a program's buy or download flow (LoadProgramModeDelegate) runs in: it holds the
 * fee task, shows messages, hears the result and closes.
 */
public interface FeeBuyView extends BuyListener {
    FeeTask<?> getFeeTask();

    AbsFrameworkActivity getContext();

    Initiator getSource(int type);

    void showToast(String message);

    void onBuyResult(PriceInfo result);

    void finishBuy();

    void close();
}
