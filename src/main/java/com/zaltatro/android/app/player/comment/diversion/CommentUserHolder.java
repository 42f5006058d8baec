/*
 * Drives the commenter info bar of a comment view on top of the CommentBarDelegate base. setupView
 * finds the views and hides the expanded bar. bind fills the bar from a CommentEntity and wires
 * the follow button. updateOffset shows the bar in place of the base's playView once the scroll
 * distance passes 40 dp. Clicks on the avatar or name go to the data collector and the base
 * handler, then open the commenter's user center. Those clicks do nothing before bind runs, and
 * release unregisters the follow manager that bind stored.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentKeyboardDelegate;
import com.zaltatro.android.app.common.comment.CommentLoginHelper;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentAvatarLoader;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentLevelBadge;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CommentUserNameTextView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel2;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.denpant.PendantUtils;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.button.KGCommonButton;

/**
 * 评论人信息栏
 */
public class CommentUserHolder extends CommentBarDelegate {

    private View rootView;
    private KGCircularImageViewWithLabel2 avatarView;
    private CommentUserNameTextView userNameView;
    private TextView infoText;
    private View expandView;
    private View followButton;
    private CommentFollowManager commentCallback;
    private CommentEntity commentEntity;
    /**
     * Receives the distance scrolled past thresholdPx, with expandView as its target.
     */
    private ScrollFadeController offsetHelper = new ScrollFadeController();
    /**
     * 40 dp in pixels, the scroll distance at which the expanded bar appears.
     */
    private final int thresholdPx = DisplayUtils.dipToPx(40.0F);

    public CommentUserHolder(DelegateFragment fragment, CommentKeyboardDelegate panelDelegate) {
        super(fragment, panelDelegate);
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        this.rootView = view;
        expandView = view.findViewById(R.id.gym);
        // Starting hidden makes the first setExpanded(true) perform the swap.
        expandView.setVisibility(View.GONE);
        infoText = view.findViewById(R.id.vj);
        avatarView = view.findViewById(R.id.vh);
        userNameView = view.findViewById(R.id.e7k);
        followButton = view.findViewById(R.id.fme);
        userNameView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        view.findViewById(R.id.fk3).setOnClickListener(this);

        offsetHelper.setFadeThreshold(thresholdPx);
        offsetHelper.setTargetView(expandView);
    }


    // 滑动距离超过阈值时显示信息栏
    public void updateOffset(int offset) {
        // Both scroll directions count: with a threshold of 80 px, an offset of -120 applies 40
        // and expands, while 50 resets alpha and translation to 0 and collapses.
        if (Math.abs(offset) >= thresholdPx) {
            offsetHelper.applyOffset(Math.abs(offset) - thresholdPx);
            setExpanded(true);
        } else {
            offsetHelper.setFadeAlpha(0.0F);
            offsetHelper.setFadeTranslation(0.0F);
            setExpanded(false);
        }
    }

    public void setExpanded(boolean expanded) {
        // Each branch acts only on a real visibility change, so repeated calls with the same value
        // do nothing; expanding also refreshes the follow button.
        if (expanded) {
            if (expandView.getVisibility() == View.GONE) {
                expandView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.GONE);
                registerPlayStateReceiver();
            }
        } else {
            if (expandView.getVisibility() == View.VISIBLE) {
                expandView.setVisibility(View.GONE);
                playView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void registerPlayStateReceiver() {
        // Only a KGCommonButton follow view gets its state set from the bound entity and follow
        // manager; commentEntity is still null before bind.
        if (followButton instanceof KGCommonButton) {
            KGCommonButton btn = (KGCommonButton) followButton;
            CommentUtils.setFollowButtonState(commentEntity, commentCallback, btn);
        }
    }


    public boolean isExpanded() {
        return expandView != null && expandView.getVisibility() == View.VISIBLE;
    }

    public void bind(CommentEntity entity, CommentAdCallback adCallback, final CommentFollowManager followManager) {
        this.commentEntity = entity;
        this.commentCallback = followManager;
        CommentUtils.bindSpecialTags(entity, expandView, userNameView);
        this.userNameView.setText(entity.userName);
        infoText.setText(entity.getSpecialInfoEntity().getDescription());
        CommentAvatarLoader.setAccessibilityLabel(expandView, entity.userName + "-" + entity.getSpecialInfoEntity().getDescription());
        CommentUtils.bindFollowButtonImpl(entity, expandView, fragment.getArguments().getString("cmt_code_generator"), followManager,
                new CommentUtils.FollowClickListener() {
                    @Override
                    public void onFollowClick(View btn, CommentEntity commentEntity) {
                        // Following happens only when checkNeedLogin returns false; otherwise
                        // nothing is followed here.
                        if (!CommentLoginHelper.checkNeedLogin(fragment.getContext(),
                                Integer.valueOf(com.zaltatro.common.R.string.comment_login_before_following), "")) {
                            CommentFollowManager.follow(commentEntity.userId, followManager, fragment.getContext(),
                                    CommentUtils.getModuleTypeId(commentEntity.moduleCode));
                        }
                    }
                }, false, true);
        CommentUtils.setAvatarBorder(avatarView);
        CommentAvatarLoader.loadAvatar(fragment.getContext(), entity.userId, entity.userPic, avatarView);

        // A badge with translucent text is built here and passed to bindUserInfo for the user info
        // row.
        CommentLevelBadge levelBadge = new CommentLevelBadge(null);
        levelBadge.setTranslucentTextColor(true);
        CommentUtils.bindUserInfo(expandView, entity, userNameView, infoText, levelBadge);

        // The label is turned off first, then setSpecialAvatarLabel applies one from the entity's
        // special info at 14 dp.
        avatarView.setIsShowLabel(false);//显示角标 ,默认不显示
        CommentUtils.setSpecialAvatarLabel(avatarView, entity.getSpecialInfoEntity(), DisplayUtil.dipToPx(KGApplication.getContext(), 14.0F));//设置特定的角标
        CommentUtils.loadMostActiveImage(entity, rootView);
        // Clears the base class subtitle for this bar.
        setSubTitle("");
    }

    public void onUserClicked() {
        if (this.commentEntity == null)
            return;
        // The id must be numeric, or parseLong throws NumberFormatException.
        long useId = Long.parseLong(commentEntity.userId);
        // A comment by the logged-in user opens their own center with the comment's pendant; any
        // other id opens that user's center.
        if (UserPrefs.getValidUserId() == useId) {
            PendantUtils.openUserCenter("", PendantUtils.getCommentPendant(commentEntity));
        } else {
            CommentAvatarLoader.openUserCenter(fragment, useId, commentEntity.userName, commentEntity.userPic, commentEntity.getVipType(), commentEntity.getMusicPackageType(), commentEntity);
        }
    }

    public void handleClick(View v) {
        // The base handler sees every click first; only the avatar and name ids then open the user
        // center.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.vh:
            case R.id.e7k:
                onUserClicked();
                break;
        }
    }


    @Override
    public void release() {
        super.release();
        // Unregisters the follow manager given to bind, if bind ran.
        if (commentCallback != null) {
            commentCallback.unregister();
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking failures are swallowed, so a collector error never stops the click from being
        // handled.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }
}
