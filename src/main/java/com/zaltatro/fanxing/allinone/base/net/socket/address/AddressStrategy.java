package com.zaltatro.fanxing.allinone.base.net.socket.address;

/**
 * Hands a connection the addresses to try, one after another. When none is left the connection
 * calls exhaust, and the strategy starts over and tells the listener.
 */
public interface AddressStrategy {

    Address next();

    boolean hasNext();

    /**
     * False stops the connection from trying any further address.
     */
    boolean isAvailable();

    void exhaust(OnExhaustedListener listener);

    interface OnExhaustedListener {
        void onExhausted();
    }
}
