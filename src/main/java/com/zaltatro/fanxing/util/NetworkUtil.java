package com.zaltatro.fanxing.util;

import android.content.Context;

import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

/** Network checks of the live module, and the short toast its pages show about the network. */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static void showToast(Context context, String text) {
        ToastUtils.show(context, text);
    }
}
