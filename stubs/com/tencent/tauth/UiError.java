/* Stand-in for the QQ Connect SDK (com.tencent.tauth), which no package registry serves: QQ is never
 * installed here, so a QQ sign-in always fails. Members are the ones the app calls. */
package com.tencent.tauth;

public class UiError {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
