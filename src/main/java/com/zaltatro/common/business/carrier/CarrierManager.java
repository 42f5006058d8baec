package com.zaltatro.common.business.carrier;

import com.zaltatro.common.business.base.config.BusinessConfigManager;

/** Which carrier the SIM belongs to: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none. */
public class CarrierManager {

    private static final CarrierManager instance = new CarrierManager();

    public static CarrierManager getInstance() {
        return instance;
    }

    public int getCarrierType() {
        String operator = BusinessConfigManager.getInstance().getSimOperator();
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return 1;
            case "46001":
            case "46006":
            case "46009":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }
}
