package com.zaltatro.common.utils;

/** The names of the carrier-plan tips' states that TipStatusHelper keeps. */
public class TipStatus {

    /** The plan tip has been cleared: no plan state asks for one. */
    public static final String TIP_STATUS_CLEAR = "tip_status_clear";
}
