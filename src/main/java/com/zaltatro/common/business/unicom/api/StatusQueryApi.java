package com.zaltatro.common.business.unicom.api;

/*
 * Carrier stand-in: the operator's monthly data plan service (order, trial, status, SMS codes) is a
 * billing service that isn't rebuilt. No request reaches it: every call answers with an empty
 * result, which the plan page reads as "no answer", so no plan is ever ordered or opened here.
 */
import com.zaltatro.common.business.unicom.entity.UnicomStatusInfo;

public class StatusQueryApi {
    public UnicomStatusInfo query(String phoneNumber) {
        return new UnicomStatusInfo();
    }
}
