// Stand-in for the native key library that seals requests to the payment (VIP recharge) server.
// Billing is not rebuilt: there is no key, so sealing refuses and the recharge requests fail,
// leaving the account unpaid.
package com.zaltatro.framework.player;

public class KGKey {

    /** Seals a payment request's parameters for the payment server; refuses, as there is no key. */
    public static String encryptPAY(String plain) {
        throw new IllegalStateException("payment server key library is not part of this build");
    }
}
