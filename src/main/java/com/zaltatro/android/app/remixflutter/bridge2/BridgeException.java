/*
 * Extends Error rather than Exception, so catch (Exception) handlers do not intercept it.
 */
package com.zaltatro.android.app.remixflutter.bridge2;

public class BridgeException extends Error {
    public BridgeException(String message) {
        super(message);
    }
}
