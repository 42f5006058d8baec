package com.zaltatro.framework.musicfees.ui.pay.model;

/**
 * How a purchase of programs ended: status 1 when it went through, and how many programs it
 * bought (those exchanged with tickets included).
 */
public class PriceInfo {
    public int status;
    public int boughtCount;
}
