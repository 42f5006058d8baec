/*
 * Binds one row of a game rank list, either the current user's own entry through bindCurUser or a
 * ranked player through bindGameRank. Each bind sets rank text or a rank badge, the segment name
 * and level icon from LevelResourceProvider, the formatted score, and an avatar that opens the
 * user's profile when tapped. Ranked rows also get a gift icon and a follow button. The follow
 * button's FollowClickListener keeps a reference to this holder and, after a successful request,
 * reads its listener field and calls setFollowedState.
 */
package com.zaltatro.android.app.minigame.rank.detail;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.main.page.game.LevelResourceProvider;
import com.zaltatro.android.app.miniapp.utils.UserProfileOpener;
import com.zaltatro.android.app.minigame.api.RankListEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.button.KGCommonButton;

import java.util.Locale;

public class RankListViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatarView;
    private ImageView rankBadge;
    private ImageView levelIcon;
    private TextView segmentText;
    private TextView rankText;
    private TextView nicknameText;
    private TextView scoreText;
    private KGCommonButton followButton;
    private ImageView giftIcon;
    /**
     * Package-visible so FollowResultAction can notify it after a successful follow. It may be
     * null.
     */
    OnFollowListener listener;
    private boolean hasPrize = false;
    private OnPrizeClickListener prizeListener;

    RankListViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.l5g);
        rankBadge = itemView.findViewById(R.id.l5e);
        levelIcon = itemView.findViewById(R.id.l5l);
        segmentText = itemView.findViewById(R.id.l5m);
        rankText = itemView.findViewById(R.id.l5f);
        nicknameText = itemView.findViewById(R.id.l5k);
        scoreText = itemView.findViewById(R.id.l5n);
        followButton = itemView.findViewById(R.id.l5h);
        giftIcon = itemView.findViewById(R.id.l5i);
    }

    void bindCurUser(RankListEntity.DataBean.CurUserInfoBean curUserInfoBean) {
        rankText.setBackgroundResource(0);
        rankText.setTextColor(Color.WHITE);
        int[] source = getSegmentInfo(curUserInfoBean.getSegment());
        // An index of 0 means the current user has no list position, so a fixed label replaces the
        // number.
        if (curUserInfoBean.getIndex() == 0) {
            rankText.setText("未入榜");
        } else {
            rankText.setText(String.valueOf(curUserInfoBean.getIndex()));
        }

        // The segment name and level icon come from source only when the segment is nonzero and
        // score and index are not both 0. For example, segment 3 with score 0 and index 0 still
        // shows the no-segment label and hides the icon. The callers treat source[0] as a string
        // resource id and source[1] as a drawable id.
        if (curUserInfoBean.getSegment() == 0) {
            segmentText.setText("无段位");
            levelIcon.setVisibility(View.GONE);
        } else if (curUserInfoBean.getScore() == 0 && curUserInfoBean.getIndex() == 0) {
            //当前用户未上榜
            segmentText.setText("无段位");
            levelIcon.setVisibility(View.GONE);
        } else {
            segmentText.setText(source[0]);
            levelIcon.setVisibility(View.VISIBLE);
            levelIcon.setImageResource(source[1]);
        }
        nicknameText.setTextColor(Color.WHITE);
        segmentText.setTextColor(Color.WHITE);
        scoreText.setTextColor(Color.WHITE);
        scoreText.setText(formatScore(curUserInfoBean.getScore()));
        Glide.with(itemView.getContext()).load(curUserInfoBean.getHeadimg()).into(avatarView);
        nicknameText.setText(curUserInfoBean.getNickname());
        bindAvatarClick(curUserInfoBean);
        // The current user's row never shows the gift icon.
        if (this.giftIcon != null) {
            giftIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Caps the shown score. Above 99999999 the text is "99999999+" with no suffix, otherwise 1234
     * becomes "1234分". Locale.CHINA keeps the digit format the same on any device locale.
     */
    public static String formatScore(int score) {
        return score > 99999999 ? "99999999+" : String.format(Locale.CHINA, "%d分", score);
    }

    /**
     * The bean is stored in the avatar's tag and read back in the click handler, so the profile
     * opens for whatever bean was last bound to this view. The id is passed to the opener as a
     * decimal string.
     */
    private void bindAvatarClick(RankListEntity.DataBean.CurUserInfoBean bean) {
        avatarView.setTag(bean);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {
                }
                RankListEntity.DataBean.CurUserInfoBean dataBean = (RankListEntity.DataBean.CurUserInfoBean) v.getTag();
                UserProfileOpener.openUserProfile(String.valueOf(dataBean.getKugouid()), dataBean.getNickname(), dataBean.getHeadimg());
            }
        });
    }

    /**
     * index is the zero-based position. Positions 0, 1 and 2 show drawables d5t, d5u and d5v in
     * the badge and hide the rank text. Later positions show item.getIndex() as text, so that
     * number comes from the data and not from the position.
     */
    void bindGameRank(RankListEntity.DataBean.GameRankListBean item, int index) {
        if (index < 3) {
            int resId = 0;
            if (index == 0) {
                resId = R.drawable.d5t;
            } else if (index == 1) {
                resId = R.drawable.d5u;
            } else if (index == 2) {
                resId = R.drawable.d5v;
            }
            rankBadge.setVisibility(View.VISIBLE);
            rankBadge.setImageResource(resId);
            rankText.setVisibility(View.GONE);
        } else {
            rankBadge.setVisibility(View.GONE);
            rankText.setBackgroundResource(0);
            rankText.setText(String.valueOf(item.getIndex()));
            rankText.setVisibility(View.VISIBLE);
        }


        // The icon is hidden first, so a reused row does not keep an earlier icon. It is shown
        // only when isGiftShow is true and the position is below 5, using b9p for position 0 and
        // b9q for positions 1 to 4. For example, position 3 gets b9q and position 6 stays hidden.
        giftIcon.setVisibility(View.GONE);
        if (item.isGiftShow() && this.giftIcon != null) {
            if (index < 5) {
                int resId = index == 0 ? R.drawable.b9p : R.drawable.b9q;
                giftIcon.setImageResource(resId);
                giftIcon.setVisibility(View.VISIBLE);
            } else {
                giftIcon.setVisibility(View.GONE);
            }
            // The click listener is attached whenever isGiftShow is true, even at positions where
            // the icon stays hidden. It does nothing unless setPrizeListener has supplied a
            // listener.
            giftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable th) {
                    }
                    DebugLog.log("click prize");
                    if (prizeListener != null) {
                        prizeListener.onPrizeClick();
                    }
                }
            });
        }
        updateUserInfo(item.getScore(), item.getHeadimg(), item.getSegment(), item.getNickname());
        long kugouId = item.getKugouid();
        avatarView.setTag(item);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable th) {
                }
                RankListEntity.DataBean.GameRankListBean dataBean = (RankListEntity.DataBean.GameRankListBean) v.getTag();
                UserProfileOpener.openUserProfile(String.valueOf(dataBean.getKugouid()), dataBean.getNickname(), dataBean.getHeadimg());
            }
        });
        // Only is_follow equal to 1 counts as followed. Any other value shows the follow button.
        boolean followed = item.getIs_follow() == 1;
        updateFollowButton(followed, kugouId);
    }

    /**
     * The id goes into the tag before either branch because FollowClickListener reads it from
     * there when clicked.
     */
    private void updateFollowButton(boolean followed, long kugouId) {
        followButton.setTag(kugouId);
        // Followed rows get the followed look with no click listener. Other rows get the follow
        // label, the aim background and a new FollowClickListener bound to this holder.
        if (followed) {
            setFollowedState(kugouId == UserPrefs.getValidUserId());
        } else {
            followButton.setText("关注");
            followButton.setBackgroundResource(R.drawable.aim);
            followButton.setTextColor(followButton.getResources().getColor(R.color.da));
            followButton.setOnClickListener(new FollowClickListener(this));
        }
    }

    /**
     * Called at bind time and again from FollowResultAction after a successful follow. It applies
     * style 11 with hint-colored text and removes the click listener, so a followed row cannot
     * send another request. When isSelf is true, because the row's id equals the current user's
     * id, the text is empty.
     */
    final void setFollowedState(boolean isSelf) {
        followButton.setStyle(11);
        followButton.setTextColor(followButton.getResources().getColor(com.zaltatro.common.R.color.v8_edit_text_hint));
        followButton.setText(isSelf ? "" : "已关注");
        followButton.setOnClickListener(null);
    }

    /**
     * Used for ranked rows. Unlike bindCurUser, it always sets the segment name and level icon
     * from LevelResourceProvider, whatever the segment value, and shows a gray placeholder while
     * the avatar loads.
     */
    private void updateUserInfo(int score, String headimg, int segment, String nickname) {
        scoreText.setText(formatScore(score));
        Glide.with(itemView.getContext()).load(headimg).placeholder(com.zaltatro.common.R.drawable.skin_img_navigation_logout_gray_default).into(avatarView);
        int[] source = getSegmentInfo(segment);
        segmentText.setText(source[0]);
        levelIcon.setImageResource(source[1]);
        nicknameText.setText(nickname);
    }

    /**
     * Callers read index 0 as the string resource for the segment name and index 1 as the drawable
     * for the level icon.
     */
    private int[] getSegmentInfo(int segment) {
        return LevelResourceProvider.getLevelResources(segment);
    }

    /**
     * A successful follow updates the row only if a listener was set here first.
     */
    void setFollowListener(OnFollowListener listener) {
        this.listener = listener;
    }

    void setPrizeListener(OnPrizeClickListener prizeListener) {
        this.prizeListener = prizeListener;
    }

    public interface OnPrizeClickListener {
        void onPrizeClick();
    }

    interface OnFollowListener {
        void onFollowChanged(long kugouId, boolean result);
    }

}
