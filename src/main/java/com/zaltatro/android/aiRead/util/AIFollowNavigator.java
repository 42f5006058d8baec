/*
 * Opens user-related screens from the read-aloud feature. openGuestProfile packs the guest's id,
 * nickname and avatar into a Bundle, tags the source page and hands it to the user center.
 * openFollowUserList starts the follow-list fragment with fixed flags and the caller's container
 * id, then reports a click statistic.
 */
package com.zaltatro.android.aiRead.util;

import android.os.Bundle;

import com.zaltatro.android.aiRead.usercenter.AIFollowUserListFragment;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class AIFollowNavigator {
    public static void openGuestProfile(DelegateFragment delegateFragment,
                                        long userId,
                                        String userName,
                                        String avatar) {
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putString("guest_nick_name", userName);
        bundle.putString("guest_pic", avatar);
        bundle.putString("user_info_source_page", "AI朗读");
        // The cast requires the passed DelegateFragment to also be an AbsFrameworkFragment;
        // otherwise a ClassCastException is thrown.
        NavigationUtils.openUserCenter((AbsFrameworkFragment) delegateFragment, bundle);
    }

    public static void openFollowUserList(DelegateFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_my_friend", false);
        bundle.putInt("load_type", 0);
        bundle.putInt("source_from", fragment.getContainerId());
        fragment.startFragment(AIFollowUserListFragment.class, bundle);
        // Reported only after startFragment returns, so a failure to start skips the report.
        StatisticsReporter.report(EasyTraceKeys.AI_FOLLOW_LIST_CLICK);
    }
}
