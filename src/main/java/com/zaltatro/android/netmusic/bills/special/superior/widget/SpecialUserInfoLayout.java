/*
 * Shows the playlist author's avatar, nickname, verification crown, a follow button and a live
 * badge, and turns taps on them into navigation, follow or unfollow requests and statistics. The
 * host must call setFragment, setSpecialUserInfo and setSourcePath before updateUserInfo or any
 * click. Loading the avatar, the dialogs, tracing and the follow callbacks all read those fields.
 * Every click goes through onClick to handleClick, which reports the tap and then dispatches by
 * view id. The follow button starts hidden: showFollowButton reveals it with a slide and fade, and
 * toggleLive swaps the nickname for the expanding live badge.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FollowHelper;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialTraceReporter;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.PlaylistProvider;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.interpolator.EaseInterpolator2;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.ColorBorderTransformation;

/**
 * 歌单详情页作者信息布局
 */
public class SpecialUserInfoLayout extends LinearLayout implements View.OnClickListener {
    /**
     * 用户头像
     */
    private CircleImageView avatarView;

    /**
     * 用户昵称
     */
    private TextView nickNameView;

    /**
     * 认证图标
     */
    private ImageView crownIcon;

    /**
     * 关注按钮
     */
    private SpecialFollowTextView followButton;

    /**
     * 是否已经显示关注按钮和动画
     */
    private boolean animated;
    /**
     * Host fragment. It is the Glide lifecycle owner and the activity source for the network
     * check, and it is cast to PlaylistProvider and AbsFrameworkFragment for reporting and
     * navigation.
     */
    private DelegateFragment fragment;
    /**
     * Author model shared by the display, navigation and follow code. Most actions return early
     * while it is null.
     */
    private SpecialUserInfo userInfo;
    private AnimatorSet slideAnimatorSet;
    private AnimatorSet followAnimatorSet;

    /**
     * Statistics source path passed in by the host. openUserCenter may rewrite it in place, so
     * later traces see the rewritten value.
     */
    private String sourcePath;

    private View avatarContainer;

    private View infoContainer;
    /**
     * Live room data read when the live badge's click target is tapped. While it is null, that tap
     * does nothing beyond click tracking and reporting.
     */
    private StartStatusEntity startStatus;

    private UserLiveLayout liveLayout;
    /**
     * Set from toggleLive so that a running expansion is not restarted and can be cancelled.
     */
    private AnimatorSet liveAnimatorSet;

    public SpecialUserInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Attaches the inflated children to this layout, so the lookups below resolve inside it.
        // The follow button stays hidden until showFollowButton.
        LayoutInflater.from(getContext()).inflate(R.layout.bbn, this, true);
        avatarView = (CircleImageView) findViewById(R.id.jc4);
        nickNameView = findViewById(R.id.jc6);
        crownIcon = findViewById(R.id.jc5);
        followButton = findViewById(R.id.jc7);
        avatarContainer = findViewById(R.id.jc3);
        infoContainer = findViewById(R.id.jci);
        liveLayout = findViewById(R.id.i86);
        followButton.setVisibility(GONE);

        nickNameView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        // The live layout forwards this listener to its own inner click target, which is why
        // handleClick also handles that target's id.
        liveLayout.setOnUserLiveClickListener(this);
        avatarContainer.setOnClickListener(this);
    }

    /**
     * Runs the animation only once. animated is set only after the width check passes, so a retry
     * posted below can re-enter here.
     */
    private void showWithAnimation() {
        if (animated) {
            return;
        }
        // Space the follow button needs: the pixel width of its label plus 34dp. The 24dp and 15dp
        // margins are added in the check below.
        int followWidth = (int) nickNameView.getPaint().measureText("关注") + DisplayUtils.dpToPx(34.0f);
        int margin1 = DisplayUtils.dpToPx(24.0f);
        int margin2 = DisplayUtils.dpToPx(15.0f);

        // 空间不足时先缩短昵称宽度，布局完成后再重试
        if (followWidth + margin1 + margin2 + nickNameView.getWidth() > getWidth()) {
            // Worked example at 1px per dp: width 300, followWidth 80 and nickname 200 give
            // 80+24+15+200 = 319 > 300. The nickname is then set to 300-80-24-15 = 181, and the
            // recheck gives exactly 300, which is no longer exceeded. Padding is cleared so the
            // row gets its full width.
            setPadding(0, 0, 0, 0);
            nickNameView.setWidth(getWidth() - followWidth - margin1 - margin2);
            // Posting to the nickname's queue defers the retry until the new width has been laid
            // out. Checking at once would read the old width and narrow it again.
            nickNameView.post(new Runnable() {
                @Override
                public void run() {
                    showWithAnimation();
                }
            });
            return;
        }
        animated = true;
        int moveDistancePx = DisplayUtil.dipToPx(getContext(), 15.0f);
        // The info block slides 15dp right over the first 300ms and back over the next 300ms. The
        // second animator's start delay keeps the two from overlapping.
        ObjectAnimator slideTo = ObjectAnimator.ofFloat(infoContainer, "translationX", 0, moveDistancePx);
        slideTo.setDuration(300);
        ObjectAnimator slideFrom = ObjectAnimator.ofFloat(infoContainer, "translationX", moveDistancePx, 0);
        slideFrom.setDuration(300);
        slideFrom.setStartDelay(300);
        slideAnimatorSet = new AnimatorSet();
        slideAnimatorSet.playTogether(slideTo, slideFrom);
        slideAnimatorSet.setInterpolator(new EaseInterpolator2());
        slideAnimatorSet.start();

        // The follow button fades in from 200ms to 500ms. Its translationX animators run from
        // 200ms to 600ms and from 500ms to 900ms. Its alpha was set to 0 in showFollowButton, so
        // it starts invisible.
        ObjectAnimator followAlpha = ObjectAnimator.ofFloat(followButton, "alpha", 0f, 1f);
        ObjectAnimator followSlideTo = ObjectAnimator.ofFloat(followButton, "translationX", 0f, moveDistancePx);
        ObjectAnimator followSlideFrom = ObjectAnimator.ofFloat(followButton, "translationX", moveDistancePx, 0f);

        followAlpha.setDuration(300);
        followAlpha.setStartDelay(200);
        followSlideTo.setStartDelay(200);
        followSlideTo.setDuration(400);
        followSlideFrom.setStartDelay(500);
        followSlideFrom.setDuration(400);
        followAnimatorSet = new AnimatorSet();
        followAnimatorSet.playTogether(followAlpha, followSlideTo, followSlideFrom);
        followAnimatorSet.setInterpolator(new EaseInterpolator2());
        followAnimatorSet.start();
    }

    /**
     * Changes only the button's look. setFollowState also updates the model.
     */
    public void setFollowStatus(boolean isFollowing) {
        if (followButton != null) {
            followButton.setFollowStatus(isFollowing);
        }
    }

    /**
     * Both VISIBLE and INVISIBLE add 15dp of right padding for the button. Going back to GONE
     * leaves the padding as it was.
     */
    public void setFollowBtnVisibility(int visibility) {
        followButton.setVisibility(visibility);
        if (followButton.getVisibility() != GONE) {
            setPadding(0, 0, DisplayUtils.dpToPx(15.0f), 0);
        }
    }

    public void setFragment(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setSpecialUserInfo(SpecialUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * Stores the URL in the model and loads it through Glide bound to the fragment, so setFragment
     * must have been called first. Does nothing while no user info is set.
     */
    public void setUserAvatar(String avatarUrl) {
        if (userInfo != null) {
            userInfo.avatarUrl = avatarUrl;
            com.bumptech.glide.Glide.with(fragment)
                    .load(avatarUrl)
                    .transform(new ColorBorderTransformation(getContext()))
                    .placeholder(R.drawable.e72)
                    .into(avatarView);
        }
    }

    /**
     * Keeps the model's followed flag and the button in step. The follow and unfollow callbacks
     * call this on success.
     */
    public void setFollowState(boolean isFollowing) {
        if (userInfo != null) {
            userInfo.followed = isFollowing;
            followButton.setFollowStatus(isFollowing);
        }
    }

    /**
     * Pushes the current model into the views. The crown shows only for verified users and is
     * hidden otherwise.
     */
    public void updateUserInfo() {
        if (userInfo != null) {
            setUserAvatar(userInfo.avatarUrl);
            nickNameView.setText(userInfo.nickName);
            if (userInfo.isVerified()) {
                crownIcon.setVisibility(VISIBLE);
                crownIcon.setImageResource(com.zaltatro.common.R.drawable.auth_crown_icon_tarento);
            } else {
                crownIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * Acts only when the button is not yet visible, so repeated calls do not restart the
     * animation.
     */
    public void showFollowButton() {
        if (followButton != null && followButton.getVisibility() != VISIBLE) {
            followButton.setVisibility(VISIBLE);
            followButton.setAlpha(0f);
            showWithAnimation();
        }
    }

    /**
     * Ids jc3 to jc6 are the avatar container, avatar, crown and nickname, jc7 is the follow
     * button, and jpy is the live click target inside UserLiveLayout. Every id is reported before
     * dispatch.
     */
    public void handleClick(View v) {
        reportClick(v.getId());
        switch (v.getId()) {
            case R.id.jc3:
            case R.id.jc4:
            case R.id.jc5:
            case R.id.jc6:
                openUserCenter();
                break;
            case R.id.jc7:
                onFollowClick();
                break;
            case R.id.jpy:
                if (startStatus != null) {
                    // Enters the live room using the room and user ids from the start status. It
                    // then sends a separate event carrying the playlist id, the list owner and the
                    // current user id.
                    LiveRoomEnterBuilder.obtain().setRoomIdFromLong(startStatus.roomId).setKugouId(startStatus.kugouId).setSource(Source.KG_SONGSHEET_ONLINE_STAR).ignoreInt(2296).setOutReferer(2296).enter(getContext());
                    UmsAgent.onEventWithThreeParams(getContext(), "hm_songlist_live_click", "", String.valueOf(startStatus.globalCollectionId), String.valueOf(startStatus.listUserId), String.valueOf(UserPrefs.getUserId()));
                }
                break;
        }
    }

    /**
     * Only avatar-area and nickname taps are reported, keyed as avatar or nickname. For any other
     * id the page is blanked and nothing is sent. The fragment must implement PlaylistProvider.
     */
    private void reportClick(int viewId) {
        String actionPage = "访问作者个人空间";
        String actionKey = "";
        switch (viewId) {
            case R.id.jc3:
            case R.id.jc4:
            case R.id.jc5:
                actionKey = "头像";
                break;
            case R.id.jc6:
                actionKey = "昵称";
                break;
            default:
                actionPage = "";
                break;
        }
        if (!TextUtils.isEmpty(actionPage)) {
            SpecialTraceReporter.reportSpecialEvent((PlaylistProvider) fragment, actionPage, actionKey);
        }
    }

    /**
     * Stops without navigating when there is no user info or no network. The bundle carries the
     * author's id, nickname and avatar, the source path and fixed jump codes.
     */
    private void openUserCenter() {
        if (userInfo == null) {
            return;
        }
        if (!NetworkUtils.checkNetwork(fragment.getActivity())) {
            return;
        }
        Bundle data = new Bundle();
        data.putLong("guest_user_id", userInfo.userId);
        data.putString("guest_nick_name", userInfo.nickName);
        data.putString("guest_pic", userInfo.avatarUrl);
        if (fragment instanceof SpecialDetailFragment) {
            //内页把来源路径中的歌单名替换为"歌单"
            String specialName = userInfo.specialName;
            // Example: a source path containing the playlist's own name gets that name replaced by
            // 歌单. The field keeps the new value for later traces.
            if (sourcePath.contains(specialName)) {
                sourcePath = sourcePath.replace(specialName, "歌单");
            }
        }
        data.putString("user_info_source_page", sourcePath);
        data.putInt("extra_ucenter_jump_tab", 1);
        data.putInt("source", 16);
        data.putInt("extra_jump_from", 2);
        NavigationUtils.openUserCenter((AbsFrameworkFragment) fragment, data);
        // Traced only after navigation was requested, so the early returns above record no visit.
        traceUserVisit();
    }

    private void traceUserVisit() {
        if (userInfo == null) {
            return;
        }
        // Records the visit with the source path and the author's id.
        EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceEvent.VISIT_AUTHOR_SPACE);
        task.setSource(sourcePath);
        task.setFt(String.valueOf(userInfo.userId));
        BackgroundServiceUtil.trace(task);
    }

    private void traceFollowClick() {
        if (userInfo == null) {
            return;
        }
        // The follow trace's source is the source path with the author's nickname appended after a
        // slash.
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.FOLLOW_AUTHOR).setSource(sourcePath + "/" + userInfo.nickName).setSvar1(String.valueOf(userInfo.userId)));
    }

    /**
     * When already following, asks for confirmation before unfollowing. Otherwise it follows at
     * once and reports the action before the request completes.
     */
    private void onFollowClick() {
        if (followButton != null) {
            if (followButton.isFollowing()) {
                showUnfollowDialog();
            } else {
                follow();
                SpecialTraceReporter.reportSpecialEvent((PlaylistProvider) fragment, "关注作者", "");
            }
        }
    }

    private MessageDialog unfollowDialog;

    /**
     * The dialog is built once and reused. If it is already showing, it is dismissed first so
     * show() starts afresh. Only the positive button unfollows.
     */
    private void showUnfollowDialog() {
        if (unfollowDialog == null) {
            unfollowDialog = new MessageDialog(getContext());
            unfollowDialog.setCanceledOnTouchOutside(true);
            unfollowDialog.setTitleVisible(false);
            unfollowDialog.setMessage("确定对ta取消关注？");
            unfollowDialog.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onOptionClick(DialogOption option) {

                }

                @Override
                public void onPositiveClick() {
                    unfollow();
                    SpecialTraceReporter.reportSpecialEvent((PlaylistProvider) fragment, "取消关注作者", "");
                }

                @Override
                public void onNegativeClick() {

                }

            });
        } else {
            if (unfollowDialog != null && unfollowDialog.isShowing()) {
                unfollowDialog.dismiss();
            }
        }
        unfollowDialog.show();
    }

    /**
     * Needs a playlist as well as user info, because the success report reads the playlist's
     * global id. On success the model and the button switch to following. A failure leaves both
     * unchanged.
     */
    protected void follow() {
        if (!hasPlaylist()) {
            return;
        }
        traceFollowClick();
        FollowHelper.followUser(fragment, userInfo.userId, 16, new FollowHelper.FollowCallback() {
            @Override
            public void onSuccess(FollowResult2 result, long userId) {
                setFollowState(true);
                String chainStr = "歌单内页";
                StatisticsReporter.report(StatEventFactory.createFollowEvent(chainStr, sourcePath, String.valueOf(userId)).setCustom("special_id", String.valueOf(userInfo.playlist.getGlobalId())));
            }

            @Override
            public void onFailure(long userId) {

            }
        });
    }

    /**
     * Needs only user info, because its success report uses the stored special id rather than the
     * playlist. A failure changes nothing.
     */
    private void unfollow() {
        if (userInfo == null) {
            return;
        }
        FollowHelper.unfollowUser(fragment, userInfo.userId, new FollowHelper.UnfollowCallback() {
            @Override
            public void onSuccess(FollowResult2 result, long userId) {
                setFollowState(false);
                String chainStr = "歌单内页";
                StatisticsReporter.report(StatEventFactory.createUnfollowEvent(chainStr, sourcePath, String.valueOf(userId)).setCustom("special_id", String.valueOf(userInfo.specialId)));
            }

            @Override
            public void onFailure(long userId) {

            }
        });
    }

    /**
     * True only while the button is VISIBLE; INVISIBLE counts as not shown.
     */
    public boolean isFollowShown() {
        return followButton != null && followButton.getVisibility() == VISIBLE;
    }

    private boolean hasPlaylist() {
        return userInfo != null && userInfo.playlist != null;
    }

    public void setStartStatusInfo(StartStatusEntity startStatusInfo) {
        this.startStatus = startStatusInfo;
    }

    /**
     * Acts only while the live layout is not yet visible, so once it is shown, later calls change
     * nothing.
     */
    public void toggleLive(boolean live) {
        if (liveLayout != null && liveLayout.getVisibility() != VISIBLE) {
            // Without animation, the badge is shown straight at full width and the nickname is
            // hidden with its alpha restored. Any set still pending is cancelled.
            if (!live) {
                liveLayout.setUserLiveStatusVisibility(VISIBLE);
                if (nickNameView != null) {
                    nickNameView.setAlpha(1.0f);
                    nickNameView.setVisibility(GONE);
                }
                if (liveAnimatorSet != null) {
                    liveAnimatorSet.cancel();
                }
                return;
            }
            // Avoids starting a second expansion over a running one.
            if (liveAnimatorSet != null && liveAnimatorSet.isRunning()) {
                return;
            }
            AnimatorSet liveAnimSet = liveLayout.createExpandAnimator();
            // With no content view in the live layout there is no animation. Returning here leaves
            // everything hidden as it was.
            if (liveAnimSet == null) {
                return;
            }
            liveLayout.setVisibility(VISIBLE);
            // The nickname fades out over 250ms. On end or cancel it is set back to full alpha and
            // GONE, so it is hidden without staying transparent.
            ObjectAnimator usernameAnim = ObjectAnimator.ofFloat(nickNameView, "alpha", 1.0f, 0.0f);
            usernameAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (nickNameView != null) {
                        nickNameView.setAlpha(1.0f);
                        nickNameView.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            usernameAnim.setDuration(250);
            ObjectAnimator containerAnim = null;
            // The info block is narrowed to the 91dp badge width over 310ms, but only when it is
            // currently wider. Its end and cancel both apply the final width.
            int live_container_width = DisplayUtils.dpToPx(91.0f);
            final int info_container_width = infoContainer.getWidth();
            if (live_container_width < info_container_width) {
                final UserLiveLayout.WidthHolder holder = new UserLiveLayout.WidthHolder();
                holder.setView(infoContainer);
                containerAnim = ObjectAnimator.ofInt(holder, "width", info_container_width, live_container_width);
                containerAnim.setDuration(310);
                containerAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        holder.applyWidth(live_container_width);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            // The badge expansion, the nickname fade and, when present, the width change all start
            // together.
            liveAnimatorSet = new AnimatorSet();
            if (containerAnim != null) {
                liveAnimatorSet.playTogether(liveAnimSet, usernameAnim, containerAnim);
            } else {
                liveAnimatorSet.playTogether(liveAnimSet, usernameAnim);
            }
            liveAnimatorSet.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Click tracking failures are swallowed, so they can never stop the click from being
        // handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * Author data filled in by the host. Its fields are public and read or written directly by the
     * layout.
     */
    public static class SpecialUserInfo {
        public long userId;
        public String avatarUrl;
        public String nickName;
        public String specialId;
        public String specialName;
        public int userType;
        public boolean followed;
        public Playlist playlist;

        public boolean isVerified() {
            return userType == 1;
        }

    }

}
