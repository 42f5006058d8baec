package com.zaltatro.common.loginreport.collect;

import android.content.Context;

import com.zaltatro.common.datacollect.DataCollector;

/** Hands a finished sign-in (the user and the account name it was made with) to the data collector. */
public class LoginDataCollector {
    public LoginDataCollector(Context context) {
    }

    public void collect(long userId, String account) {
        DataCollector.getInstance().report((int) userId, "account", true);
    }
}
