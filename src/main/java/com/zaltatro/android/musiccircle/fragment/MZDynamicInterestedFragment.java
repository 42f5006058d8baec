package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;

import com.zaltatro.android.msgcenter.MessageCenterFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * The feed's new messages: those of the feed's message hub (tag "musichubmsg"), which the feed's
 * new-message bar counts. Opened from that bar.
 */
public class MZDynamicInterestedFragment extends MessageCenterFragment {

    public static void start(AbsFrameworkFragment host, Bundle bundle) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putString(KEY_MSG_TAG, "musichubmsg");
        host.startFragment(MZDynamicInterestedFragment.class, args);
    }
}
