package com.zaltatro.fanxing.coin;

/**
 * The signed-in user's live-service coin balance. Stand-in for the live-service server, which this
 * build does not reach: a refresh leaves the kept balance as it is.
 */
public class CoinManager {
    private static final CoinManager INSTANCE = new CoinManager();

    public static CoinManager getInstance() {
        return INSTANCE;
    }

    public void refreshBalance() {
    }
}
