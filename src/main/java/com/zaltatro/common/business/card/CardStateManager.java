package com.zaltatro.common.business.card;

import android.app.Activity;

import com.zaltatro.common.kingcard.core.KingCardManager;
import com.zaltatro.common.utils.ToastUtils;

/** The free-traffic card's state: checked when the network changes, and the user told when the carrier took it back. */
public class CardStateManager {

    private static final CardStateManager instance = new CardStateManager();

    public static CardStateManager getInstance() {
        return instance;
    }

    public void checkState() {
        KingCardManager.getInstance().refreshState();
    }

    public void handleDowngrade(Activity activity) {
        checkState();
        if (activity != null && !activity.isFinishing() && !KingCardManager.getInstance().isActive()) {
            ToastUtils.show(activity, "免流量服务已失效，播放将使用手机流量");
        }
    }
}
