/*
 * Displays one player's card in a compete match: an avatar, a nickname, a gender marker with its
 * own background view, and a level icon with level text. resetViews puts the card into a
 * placeholder state, with colors chosen by whether the card is the current user's and the level
 * views hidden. setGameUserEntity then fills the card in, and its call to setLevelInfo fades the
 * level views back in because resetViews left them GONE.
 */
package com.zaltatro.android.app.miniapp.main.page.game.compete;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.main.page.game.LevelResourceProvider;
import com.zaltatro.android.app.miniapp.main.page.game.entity.GameUserEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.KGSexImageView;

public class CompeteUserInfoView extends ConstraintLayout {

    private ImageView avatarView;
    private ImageView backgroundView;
    private TextView nicknameView;
    private KGSexImageView sexView;
    private View sexBackgroundView;
    private View containerView;
    private ImageView levelIconView;
    private TextView levelTextView;

    public CompeteUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing true attaches the inflated layout to this view, so every findViewById below
        // searches this card's own children.
        View root = LayoutInflater.from(context).inflate(R.layout.bz9, this, true);

        this.avatarView = root.findViewById(R.id.l2z);
        this.backgroundView = root.findViewById(R.id.l2y);
        this.nicknameView = root.findViewById(R.id.l30);
        this.sexView = root.findViewById(R.id.l32);
        this.sexBackgroundView = root.findViewById(R.id.l31);
        this.containerView = root.findViewById(R.id.l33);
        this.levelIconView = root.findViewById(R.id.l34);
        this.levelTextView = root.findViewById(R.id.l35);
    }

    public void setGameUserEntity(GameUserEntity gameUserEntity) {
        // Glide loads the avatar asynchronously and center-crops it, so the image can appear after
        // this method has returned.
        Glide.with(getContext()).load(gameUserEntity.avatarUrl)
                .centerCrop()
                .into(this.avatarView);
        // Both gender colors are set to white before setSex, so whichever marker is chosen below
        // is drawn in white.
        sexView.setGenderManColor("#ffffff");
        sexView.setGenderWomanColor("#ffffff");
        // The mapping is: sex 1 gives setSex(1) with background aaq, sex 2 gives setSex(0) with
        // background aar, and any other value gives setSex(2) with the background GONE, which also
        // removes it from the layout.
        if (gameUserEntity.sex == 1) {
            sexBackgroundView.setVisibility(VISIBLE);
            sexBackgroundView.setBackgroundResource(R.drawable.aaq);
            sexView.setSex(1);
        } else if (gameUserEntity.sex == 2) {
            sexBackgroundView.setVisibility(VISIBLE);
            sexBackgroundView.setBackgroundResource(R.drawable.aar);
            sexView.setSex(0);
        } else {
            sexView.setSex(2);
            sexBackgroundView.setVisibility(GONE);
        }
        nicknameView.setText(gameUserEntity.nickName);

        // A level of 0 or below leaves the level views exactly as they were, because setLevelInfo
        // ignores such values.
        setLevelInfo(gameUserEntity.getLevel());
    }

    /**
     * 设置段位信息
     */
    public void setLevelInfo(int levelInfo) {
        // Values of 0 or less do nothing. Otherwise the provider's array holds a string resource
        // for the text at index 0 and a drawable for the icon at index 1.
        if (levelInfo > 0) {
            int[] resAry = LevelResourceProvider.getLevelResources(levelInfo);
            levelTextView.setText(resAry[0]);
            levelIconView.setImageResource(resAry[1]);

            // The fade runs only when either view was GONE, as after resetViews; both are then
            // shown together and animated from 0.3 to 1 alpha over 200 ms. If both views are
            // already visible, only the text and icon change.
            if (levelIconView.getVisibility() == View.GONE || levelTextView.getVisibility() == View.GONE) {
                levelIconView.setVisibility(View.VISIBLE);
                levelTextView.setVisibility(View.VISIBLE);

                ValueAnimator fadeIn = ValueAnimator.ofFloat(0.3f, 1).setDuration(200);
                fadeIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        levelIconView.setAlpha(value);
                        levelTextView.setAlpha(value);
                    }
                });
                fadeIn.start();
            }
        }
    }

    /**
     * Builds a rounded rectangle whose corner radius comes from a dimension resource, filled with
     * color xy for the current user and xz otherwise.
     */
    private Drawable createBackground(boolean isCurrentUser) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.ale));
        drawable.setColor(getResources().getColor(isCurrentUser ? R.color.xy : R.color.xz));
        return drawable;
    }

    public void resetViews(boolean isCurrentUser) {
        // The image behind the card uses color y4 for the current user and y5 for the opponent.
        int bgColor = isCurrentUser ? R.color.y4 : R.color.y5;
        backgroundView.setImageDrawable(new ColorDrawable(getResources().getColor(bgColor)));
        containerView.setBackground(createBackground(isCurrentUser));
        // Clearing the nickname makes isNicknameEmpty return true until setGameUserEntity sets a
        // non-empty name.
        nicknameView.setText("");
        sexView.setImageResource(R.drawable.aus);
        avatarView.setImageResource(R.drawable.d4s);
        // Hiding both level views means the next positive setLevelInfo call fades them in.
        levelIconView.setVisibility(GONE);
        levelTextView.setVisibility(GONE);
    }

    public boolean isNicknameEmpty() {
        // TextUtils.isEmpty treats both null and zero-length text as empty.
        return TextUtils.isEmpty(nicknameView.getText());
    }

}
