/*
 * Handles clicks and state changes from the guest head view of the user center fragment. An avatar
 * click either pushes the avatar to the tab presenter or opens the pendant detail activity with
 * extras taken from the fragment's user data. Cover, follow and medal events report statistics or
 * delegate to the fragment. A pendant click animates the sticky layout up to its top view height,
 * and its listener calls replaceScroller and, two seconds later, restoreScroller. These two share
 * originalScroller, so restore has nothing to put back until replace has run.
 */
package com.zaltatro.android.userCenter.newest;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import com.zaltatro.android.denpant.PendantDetailSetActivity;
import com.zaltatro.android.netmusic.discovery.flow.ui.FlowSpecialWebFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.guesthead.GuestBadgeItem;
import com.zaltatro.android.userCenter.guesthead.GuestHeadDelegate;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.reflect.ReflectionUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.android.albumsquare.square.util.FixedDurationScroller;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.reflect.Field;

class NewestUserCenterMainFragment$24 implements GuestHeadDelegate.HeadCallback {
    final NewestUserCenterMainFragment outer;
    /**
     * The pager's own scroller, captured by the first replaceScroller call and reused by every
     * later restoreScroller; while it is null, restore does nothing.
     */
    Scroller originalScroller;
    /**
     * The most recently installed fixed-duration scroller; each replaceScroller call replaces it
     * with a new instance.
     */
    FixedDurationScroller speedScroller;

    NewestUserCenterMainFragment$24(NewestUserCenterMainFragment fragment) {
        this.outer = fragment;
        this.originalScroller = null;
        this.speedScroller = null;
    }

    @Override
    public void onViewClick(View view) {
        // On the user's own page, a click that has loaded user info and comes from see-or-sing
        // only updates the tab presenter and returns here; every other path ends by launching the
        // pendant detail activity.
        boolean isSelf = this.outer.isSelfPage();
        if (isSelf) {
            if (this.outer.userInfo != null) {
                String avatarUrl = this.outer.getAvatarUrl();
                if (this.outer.isFromSeeOrSing()) {
                    this.outer.tabPresenter.setAvatarUrl(avatarUrl);
                    return;
                }
                this.outer.saveUserCache();
            }
            if (!this.outer.isFromSeeOrSing()) {
                // One second after the click the zone list is reapplied from pendingFollowState;
                // this also happens when userInfo is null.
                view.postDelayed(new NewestUserCenterMainFragment$24$1(this), 1000L);
            }
        }
        Intent intent = new Intent(this.outer.getContext(),
                PendantDetailSetActivity.class);
        String avatarUrl = this.outer.getAvatarUrl();
        // An empty avatar URL falls back to a bundled drawable resource id, so the activity always
        // receives either url or res_id.
        if (!TextUtils.isEmpty(avatarUrl)) {
            intent.putExtra("url", avatarUrl);
        } else {
            intent.putExtra("res_id", R.drawable.e72);
        }
        intent.putExtra("nick_name", this.outer.nickName);
        intent.putExtra("is_self", isSelf);
        // Like data is sent only for users with pendant info, and is_like is true only when the
        // like status equals 1.
        if ((this.outer.userInfo != null)
                && (this.outer.userInfo.hasPendantInfo())) {
            intent.putExtra("to_user_id", this.outer.userId);
            intent.putExtra("like_id", this.outer.userInfo.getLikeId());
            intent.putExtra("like_count", this.outer.userInfo
                    .getPraiseCount());
            intent.putExtra("is_like",
                    this.outer.userInfo.getLikeStatus() == 1);
        }
        // The pendant model is left out for see-or-sing entry, and face_auth_type is added only
        // when the user's type is 2; otherwise the receiver finds that extra missing.
        if (!this.outer.isFromSeeOrSing())
            intent.putExtra("user_avator_denpant_model",
                    this.outer.pendantData);
        if ((this.outer.userInfo != null)
                && (this.outer.userInfo.getFaceAuthType() == 2))
            intent.putExtra("face_auth_type", 2);
        this.outer.startActivity(intent);
    }

    @Override
    public void onCoverClick() {
        // Reports the click before opening background settings, sending one of two fixed labels
        // chosen by isHostReady(), the viewed user's id as text and a fixed area label.
        StatisticsReporter.report(new EasyTraceTask(this.outer.getActivity(),
                EasyTraceEvent.HEADER_BG_CLICK).setSvar1(
                this.outer.isHostReady() ? "客态" : "主态").setSvar2(
                this.outer.userId + "").setFo("空间头部背景图区域"));
        this.outer.openBgSetting();
    }

    @Override
    public boolean onFollowStatusChange(long userId, int followStatus,
                                        int source) {
        // Returns false without calling anything when the fragment has no header delegate;
        // otherwise the delegate's result decides.
        return (this.outer.headerDelegate != null)
                && (this.outer.headerDelegate.doRelationChange(userId,
                followStatus, source));
    }

    // swaps the pager's scroller by reflection so the page switch runs with the given duration
    final void replaceScroller(SwipeViewPage page, int duration) {
        try {
            // Any exception during the field lookup or the assignment is logged and swallowed,
            // which leaves the pager's current scroller in place.
            Field field = ReflectionUtils.findField(page
                    .getClass(), "mScroller");
            field.setAccessible(true);
            // Only the first value read is kept. A later call would otherwise capture the
            // FixedDurationScroller installed earlier, and the real original could not be restored.
            if (this.originalScroller == null) {
                this.originalScroller = ((Scroller) field.get(page));
            }
            // A new scroller with an accelerating interpolator is built on every call, so repeated
            // calls never share timing state.
            this.speedScroller = new FixedDurationScroller(this.outer.getContext(),
                    new AccelerateInterpolator());
            this.speedScroller.setDuration(duration);
            field.set(page, this.speedScroller);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    final void restoreScroller(SwipeViewPage page) {
        // originalScroller is not cleared after a restore, so later restores put back the same
        // instance.
        if (this.originalScroller == null)
            return;
        try {
            Field field = ReflectionUtils.findField(page
                    .getClass(), "mScroller");
            field.setAccessible(true);
            field.set(page, this.originalScroller);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    @Override
    public void onPendantClick() {
        // Animates from the current scroll position to the top view height over 500 ms, for
        // example from 120 to 600 px. If the layout already sits at or past that height, the first
        // frame triggers the page switch.
        int topViewHeight = this.outer.stickyLayout.getTopViewHeight();
        ValueAnimator animator = ValueAnimator.ofInt(new int[]{
                this.outer.stickyLayout.getScrollY(), topViewHeight});
        animator.setDuration(500L);
        animator
                .addUpdateListener(new NewestUserCenterMainFragment$24$2(this, topViewHeight));
        animator.start();
    }

    @Override
    public void onMedalClick(GuestBadgeItem item) {
        // Type 1 requires a connection. With no network a toast is shown. A network that UserPrefs
        // does not report as ready opens network settings. Only when both checks pass is the fee
        // flow dispatched, with fixed arguments.
        if (item.getType() == 1) {
            if (!DisplayUtils.isNetworkAvailable(this.outer.getContext())) {
                ToastUtils.show(this.outer.getActivity(), R.string.c2a);
                return;
            }
            if (!UserPrefs.isNetworkReady()) {
                DisplayUtils.openNetworkSettings(this.outer.getActivity());
                return;
            }
            MusicFeeDispatcher.dispatch(this.outer.getContext(), 1, 0,
                    null, 2029, "");
        } else if (item.getType() == 3) {
            // Type 3 opens pendant settings for the viewed user and records a trace event. Type 5
            // opens the application web page in a web fragment. Any other type is ignored.
            this.outer.guestHeadPopup.openPendantSetting(this.outer.userId,
                    this.outer.userInfo);
            BackgroundServiceUtil.trace(new
                    EasyTraceTask(this.outer.getContext(), EasyTraceEvent.PENDANT_GUIDE));
        } else if (item.getType() == 5) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url",
                    "http://m.musicapp.example/webapp/app/apply.html");
            bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
            FragmentLauncher.launch(FlowSpecialWebFragment.class, bundle);
        }
    }

}
