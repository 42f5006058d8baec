package com.zaltatro.android.userCenter.newest;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.picture.FullScreenActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The full-screen preview of a user-center background picture that a web page hands over (command 883). */
public class PreViewUserCenterBgPicActivity extends FullScreenActivity {

    /** The page's JSON: the picture's address. */
    public static class JumpBean1 {
        public String url;
    }

    /** Nothing opens without a fragment that is added, or a picture address. */
    public static void start(DelegateFragment fragment, JumpBean1 bean) {
        if (fragment == null || fragment.getActivity() == null || bean == null || TextUtils.isEmpty(bean.url)) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), PreViewUserCenterBgPicActivity.class);
        intent.putExtra("url", bean.url);
        fragment.startActivity(intent);
    }
}
