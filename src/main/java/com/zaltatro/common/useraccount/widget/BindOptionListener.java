package com.zaltatro.common.useraccount.widget;

import android.app.Dialog;
import android.view.View;

/** Told which way of binding (phone, WeChat, QQ) the user picked in a bind dialog. */
public interface BindOptionListener {
    void onOptionClick(Dialog dialog, View anchor);
}
