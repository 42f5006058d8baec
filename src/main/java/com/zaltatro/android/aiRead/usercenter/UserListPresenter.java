package com.zaltatro.android.aiRead.usercenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The header of an AI user's page: the user's avatar and name, the count of their moments, and
 * the follow button and follow list entry, whose taps go to the page (UserHeaderListener).
 */
public class UserListPresenter implements View.OnClickListener {

    private final UserHeaderListener listener;
    private final DelegateFragment fragment;
    private final View headerView;
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView countView;
    private final TextView followView;
    private final TextView followListView;

    public UserListPresenter(UserHeaderListener listener, DelegateFragment fragment) {
        this.listener = listener;
        this.fragment = fragment;
        headerView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.ai_user_header, null);
        avatarView = (ImageView) headerView.findViewById(R.id.ai_user_avatar);
        nameView = (TextView) headerView.findViewById(R.id.ai_user_name);
        countView = (TextView) headerView.findViewById(R.id.ai_user_count);
        followView = (TextView) headerView.findViewById(R.id.ai_user_follow);
        followListView = (TextView) headerView.findViewById(R.id.ai_user_follow_list);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        followView.setOnClickListener(this);
        followListView.setOnClickListener(this);
        updateCount(0);
        setFollowed(false);
        updateSkin();
    }

    public View getHeaderView() {
        return headerView;
    }

    /** The header's height; before it is laid out, the height it measures to. */
    public int getHeaderHeight() {
        if (headerView.getHeight() > 0) {
            return headerView.getHeight();
        }
        headerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return headerView.getMeasuredHeight();
    }

    public void bindUserInfo(AiUserInfo userInfo) {
        nameView.setText(userInfo.userName);
        if (!TextUtils.isEmpty(userInfo.avatarUrl) && fragment.getContext() != null) {
            Glide.with(fragment.getContext()).load(userInfo.avatarUrl).into(avatarView);
        }
        setFollowed(userInfo.isFollowed);
    }

    /** The count of the user's moments. */
    public void updateCount(int count) {
        countView.setText(headerView.getResources().getString(R.string.ai_user_moments, count));
    }

    public void setFollowed(boolean followed) {
        followView.setText(followed ? R.string.ai_user_followed : R.string.ai_user_follow);
        followView.setSelected(followed);
    }

    public void onFollowSuccess() {
        setFollowed(true);
    }

    public void onUnfollowSuccess() {
        setFollowed(false);
    }

    /** The page scrolled by scrollY: the header fades out as it leaves the screen. */
    public void onScrollChanged(int scrollY) {
        int height = getHeaderHeight();
        float alpha = height <= 0 ? 1f : 1f - Math.min(1f, Math.max(0f, scrollY / (float) height));
        headerView.setAlpha(alpha);
    }

    public void updateSkin() {
        int primary = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        nameView.setTextColor(primary);
        countView.setTextColor(primary);
        followListView.setTextColor(primary);
    }

    @Override
    public void onClick(View v) {
        if (v == followView) {
            listener.onFollowClick();
        } else if (v == followListView) {
            listener.onFollowListClick();
        } else {
            listener.onUserInfoClick();
        }
    }
}
