/*
 * Handles taps on a guest head's like button by working directly on the fields of the
 * GuestHeadDelegate it was built with. A tap is tracked and then passes three gates in order: a
 * signed-in user, a network connection, and network readiness. The first gate that fails opens
 * login, shows a toast or prompts for the network mode, and stops. When guestInfo is present, it
 * reports a statistics event and queues a LikeClickRunnable on BackgroundExecutor. It then flips
 * the like state and count on guestInfo at once, without waiting for the request, and refreshes
 * the delegate's like views.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.view.View;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

class LikeClickListener implements View.OnClickListener {

    final GuestHeadDelegate delegate;

    LikeClickListener(GuestHeadDelegate delegate)
    {
        this.delegate = delegate;
    }

    public  void  onLikeClicked(View v)
    {
        if (!UserPrefs.hasValidUser()) {
            KGSystemUtil.startLoginFragment(this.delegate.delegateFragment.getContext(), false, "赞");
            return;
        } else if (!DisplayUtils.hasNetwork(this.delegate.delegateFragment.getContext())) {
            this.delegate.delegateFragment.showToast(R.string.b2u);
            return;
        } else if (!UserPrefs.isNetworkReady()) {
            DisplayUtils.promptNetworkMode(this.delegate.delegateFragment.getContext());
            return;
        } else {
            if (this.delegate.guestInfo != null) {
                StringBuilder sb = new StringBuilder();
                // The first label depends on whether the delegate is the host fragment; the second
                // shows the like status from before this tap.
                if (this.delegate.isHostFragment()) {
                    sb.append(this.delegate.context.getString(R.string.amk));
                } else {
                    sb.append(this.delegate.context.getString(R.string.am7));
                }
                String xiName;
                if (this.delegate.guestInfo.getLikeStatus() == 0) {
                    xiName = this.delegate.context.getString(R.string.ah0);
                } else {
                    xiName = this.delegate.context.getString(R.string.age);
                }

                StatisticsReporter.report(new StatisticsEvent(this.delegate.delegateFragment.getContext(), EasyTraceKeys.GUEST_LIKE_CLICK)
                        .setSvar1(sb.toString()).setSvar2(this.delegate.mUserId + "").setIvar1(xiName));

                //设置点赞
                BackgroundExecutor.getInstance().execute(new LikeClickRunnable(this));
                // Count and status flip from the old status: count 8 with status 0 becomes 9 with
                // status 1, and count 9 with status 1 becomes 8 with status 0.
                this.delegate.guestInfo.setLikeCount(this.delegate.guestInfo.getLikeStatus() == 1 ? (this.delegate.guestInfo.getLikeCount() - 1) : (this.delegate.guestInfo.getLikeCount() + 1));

                this.delegate.guestInfo.setLikeStatus(this.delegate.guestInfo.getLikeStatus() == 1 ? 0 : 1);
                // With likes disabled, both like views are hidden instead of refreshed.
                if (this.delegate.guestInfo.isLikeEnabled()) {
                    this.delegate.initLikeCount(this.delegate.guestInfo.getLikeCount());
                    this.delegate.initLikeButtonState(this.delegate.guestInfo.getLikeStatus() == 1 && UserPrefs.hasValidUser() ? true : false);
                } else {
                    this.delegate.likeLayout.setVisibility(View.GONE);
                    this.delegate.likeCountLayout.setVisibility(View.GONE);
                }
                this.delegate.mNewLastLikeNum = this.delegate.guestInfo.getLikeCount();
                // The pressed image and the animation play only when this tap turns the like on.
                if (this.delegate.guestInfo.getLikeStatus() == 1 && this.delegate.likeAnimation != null) {
                    this.delegate.ivLike.setImageResource(com.zaltatro.common.R.drawable.kg_ucenter_like_pressed);
                    this.delegate.likeAnimation.play();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking errors are swallowed so they never block the like.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable thw) {
        }
        onLikeClicked(v);
    }
}
