/*
 * Start and stop hooks with empty bodies, so a subclass overrides only those it needs.
 */
package com.zaltatro.android.qrcodescan.red;

public class ScanCallbackAdapter {
    public void onStart(){};

    public void onStop(){};
}
