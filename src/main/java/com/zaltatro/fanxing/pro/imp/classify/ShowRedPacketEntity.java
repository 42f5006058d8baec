package com.zaltatro.fanxing.pro.imp.classify;

import java.io.Serializable;

/**
 * The red packet a room shows on its card: redType 0 a coin packet (luckyCoin 1 for a lucky-coin
 * one), 1 another kind, and the coins (redCoin) it holds.
 */
public class ShowRedPacketEntity implements Serializable {
    public int redType;
    public int luckyCoin;
    public long redCoin;
}
