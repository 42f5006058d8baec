package com.zaltatro.flow;

/** The SIM in the phone as the carrier plans see it: its operator code and whether it is ready. */
public class SimInfo {

    public final String operator;
    public final boolean ready;

    public SimInfo(String operator, boolean ready) {
        this.operator = operator;
        this.ready = ready;
    }
}
