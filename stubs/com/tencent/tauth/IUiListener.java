/* Stand-in for the QQ Connect SDK (com.tencent.tauth), which no package registry serves: QQ is never
 * installed here, so a QQ sign-in always fails. Members are the ones the app calls. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
