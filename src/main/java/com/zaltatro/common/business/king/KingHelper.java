package com.zaltatro.common.business.king;

import com.zaltatro.common.business.carrier.CarrierManager;

/** Whether the "king card" free-traffic offer concerns this phone: it is a Unicom plan, so only a Unicom SIM (carrier type 2) sees it. */
public class KingHelper {

    private static final int CARRIER_UNICOM = 2;

    public static boolean isShowKing() {
        return CarrierManager.getInstance().getCarrierType() == CARRIER_UNICOM;
    }
}
