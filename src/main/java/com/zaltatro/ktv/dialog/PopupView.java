/*
 * Declares a popup scoped to one page, shown with a type, status, message and dismiss listener.
 */
package com.zaltatro.ktv.dialog;

import android.content.DialogInterface;

/**
* @title: 页面范围内的弹窗
*/
public interface PopupView {

     void show(int type, int status, String message, DialogInterface.OnDismissListener listener);

     boolean isShowing();

     boolean showFromBottom();

    interface Callback{
    }
}
