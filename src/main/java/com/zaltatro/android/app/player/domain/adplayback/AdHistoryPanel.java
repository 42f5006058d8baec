/*
 * Animates a card between the panel's share, more, like and comment controls and an ad strip that
 * holds an image, a text row and a download button. setAdMode picks one of two layouts and
 * recomputes the widths and slide distance that the open and close animations read. showAd and
 * hideAd either jump straight to the end state or run a one-second animator whose update listener
 * moves the views from a single value going 0 to 800. One ObjectAnimator field serves both
 * animations, and showAd, hideAd and reset cancel a running one first. reset makes the card
 * invisible and returns the controls to full opacity.
 */
package com.zaltatro.android.app.player.domain.adplayback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.dynamic.ui.view.DynamicShareRoundImageView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 广告消息盒子
 */

public class AdHistoryPanel {
    // 消息盒子
    private View rootView;

    /**
     * Controls faded or hidden while the ad strip takes over; adCard is found in the container's
     * parent, the others in the container itself.
     */
    private View closeButton, bottomView,
            shareButton, moreButton,
            likeButton, commentButton,
            adCard, adImageFrame;
    /**
     * Strip whose width the animations move between collapsedWidth and expandedWidth, and whose
     * alpha fades in and out together with adImageView.
     */
    private View adContainer;
    private DynamicShareRoundImageView adImageView;
    private TextView adTitleView, adSubtitleView, adActionView;
    private SkinBasicTransIconBtn adDownloadButton;
    private View adTextRow;
    private View adIconView;

    /**
     * All in pixels. collapsedWidth is set once in the constructor (43dp); the other three are
     * recomputed by setAdMode, and widthDelta must stay expandedWidth minus collapsedWidth because
     * the animations size the strip as collapsedWidth + widthDelta * fraction.
     */
    private int expandedWidth;
    private int collapsedWidth;
    private int widthDelta;
    /**
     * Distance the ad mark and subtitle start left of their place when sliding in, and end left of
     * it when sliding out.
     */
    private int slideOffset;

    /**
     * Set false by ad mode and true by normal mode; read only through isExpanded.
     */
    private boolean expanded;

    /**
     * Example, if dip2px gives 3 px per dp on a 1080 px wide screen: containerWidth is 870, so ad
     * mode gives expandedWidth 762, widthDelta 633 (collapsedWidth 129), margin 54 + 105 = 159 and
     * slideOffset 1080 − 333 − 318 = 429; normal mode gives expandedWidth 1050, widthDelta 921 and
     * slideOffset 717. The animations read these fields on every frame, so a change applies at
     * once.
     */
    public void setAdMode(boolean adMode) {
        if (adMode) {
            expandedWidth = containerWidth - DisplayUtils.dip2px(36f);
            widthDelta = expandedWidth - collapsedWidth;

            // Centres the card over the containerWidth box: half the side gap plus 18dp on each
            // side.
            int margin = DisplayUtils.dip2px(18f) + (KGCommonApplication.getContext().getResources().getDisplayMetrics().widthPixels - containerWidth) / 2;
            slideOffset = KGCommonApplication.getContext().getResources().getDisplayMetrics().widthPixels - DisplayUtils.dip2px(111f) - margin * 2;
            // The cast requires adCard's parent to be a RelativeLayout; clearing the BELOW rule
            // stops the card being placed under another view, so topMargin alone positions it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adCard.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dip2px(5f);
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.addRule(RelativeLayout.BELOW, 0);
            adCard.setLayoutParams(layoutParams);
            adSubtitleView.setTextColor(0xFFFFFFFF);// 文案白色
            adImageView.setRoundPx(DisplayUtils.dip2px(30f));
            adContainer.setBackgroundResource(R.drawable.wm);
            adDownloadButton.setSkinColor(0xff999999);
            adTitleView.setTextColor(0xff999999);
            adActionView.setTextColor(0xff999999);
            adActionView.setBackgroundResource(R.drawable.wj);
            expanded = false;

        } else {
            // Normal mode clears any vertical offset and uses the same full-width formulas as the
            // constructor.
            adCard.setTranslationY(0f);
            expandedWidth = KGCommonApplication.getContext().getResources().getDisplayMetrics().widthPixels - DisplayUtils.dip2px(10f);
            widthDelta = expandedWidth - collapsedWidth;
            slideOffset = KGCommonApplication.getContext().getResources().getDisplayMetrics().widthPixels - DisplayUtils.dip2px(121f);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adCard.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dip2px(11f);
            layoutParams.leftMargin = DisplayUtils.dip2px(5f);
            layoutParams.rightMargin = DisplayUtils.dip2px(5f);
            adCard.setLayoutParams(layoutParams);

            adSubtitleView.setTextColor(0xff000000);// 文案黑色
            adImageView.setRoundPx(DisplayUtils.dip2px(3f));
            adContainer.setBackgroundResource(R.drawable.wl);
            adDownloadButton.setSkinColor(0xff696969);
            adTitleView.setTextColor(0xff888888);
            adActionView.setTextColor(0xff888888);
            adActionView.setBackgroundResource(R.drawable.wi);
            expanded = true;
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Screen width less 70dp; fixed in the constructor and used only by ad mode.
     */
    private int containerWidth;

    /**
     * The card views are looked up in the container's parent, so the container must already be
     * attached when this runs. The initial widths repeat the non-ad formulas of setAdMode;
     * containerWidth is the cover box that ad mode centres the card over, screen width less 35dp
     * on each side.
     */
    public AdHistoryPanel(final View itoryPanelContainer) {
        this.rootView = itoryPanelContainer;//消息盒子
        this.closeButton = itoryPanelContainer.findViewById(R.id.gkx);
        this.bottomView = itoryPanelContainer.findViewById(R.id.gl4);
        this.shareButton = itoryPanelContainer.findViewById(R.id.gkw);
        this.moreButton = itoryPanelContainer.findViewById(R.id.gl5);
        this.likeButton = itoryPanelContainer.findViewById(R.id.gl2);
        this.commentButton = itoryPanelContainer.findViewById(R.id.gl1);
        this.adImageFrame = itoryPanelContainer.findViewById(R.id.gky);
        View p = (View) rootView.getParent();
        this.adCard = p.findViewById(R.id.lgi);
        this.adContainer = p.findViewById(R.id.gcv);
        this.adImageView = (DynamicShareRoundImageView) p.findViewById(R.id.gcx);
        this.adTextRow = p.findViewById(R.id.gcw);
        this.adIconView = p.findViewById(R.id.gcz);
        this.adTitleView = (TextView) p.findViewById(R.id.gd0);
        this.adSubtitleView = (TextView) p.findViewById(R.id.gcy);
        this.adActionView = (TextView) p.findViewById(R.id.gd1);
        this.adDownloadButton = (SkinBasicTransIconBtn) p.findViewById(R.id.gd2);
        int width = KGCommonApplication.getContext().getResources().getDisplayMetrics().widthPixels - DisplayUtils.dip2px(10f);
        expandedWidth = width;
        collapsedWidth = DisplayUtils.dip2px(43f);
        widthDelta = width - DisplayUtils.dip2px(43f);
        slideOffset = KGCommonApplication.getContext().getResources().getDisplayMetrics().widthPixels - DisplayUtils.dip2px(121f);
        containerWidth = KGCommonApplication.getContext().getResources().getDisplayMetrics().widthPixels - DisplayUtils.dip2px(70f);
    }

    /**
     * On Android, cancel also fires onAnimationEnd, so a cancelled open still runs its end
     * listener and the caller's adapter, and a cancelled close still hides the card and root.
     */
    private ObjectAnimator animator;

    /**
     * First frame of the open animation: collapsed width, transparent strip and image, hidden
     * download button and text row, and the image frame untransformed at full opacity.
     */
    private void resetCardLayout() {
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        layoutParams.width = collapsedWidth;
        adContainer.setLayoutParams(layoutParams);
        PlayerUtils.hideViews(adDownloadButton);
        PlayerUtils.hideViews(adTextRow);
        PlayerUtils.showViews(adCard);
        PlayerUtils.showViews(closeButton);
        adImageFrame.setScaleX(1f);
        adImageFrame.setScaleY(1f);
        adImageFrame.setTranslationX(0f);
        adImageFrame.setTranslationY(0f);
        adImageFrame.setAlpha(1f);
        adImageView.setAlpha(0f);
        adContainer.setAlpha(0f);

    }

    public DynamicShareRoundImageView getAdImageView() {
        return adImageView;
    }

    public TextView getAdTitleView() {
        return adTitleView;
    }

    /** The ad mark that leads the text row; shown only for ads that must carry it. */
    public View getAdMarkView() {
        return adIconView;
    }

    public TextView getAdSubtitleView() {
        return adSubtitleView;
    }

    /**
     * Card made invisible with no vertical offset, image frame untransformed, and every control
     * opaque; strip width and text row are left as they were and set again by the next showAd.
     */
    public void reset() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        PlayerUtils.invisibleViews(adCard);
        PlayerUtils.showViews(closeButton);
        PlayerUtils.showViews(shareButton);
        adCard.setTranslationY(0);
        adImageFrame.setScaleX(1);
        adImageFrame.setScaleY(1);
        adImageFrame.setTranslationX(0f);
        adImageFrame.setTranslationY(0f);
        adImageFrame.setAlpha(1f);
        moreButton.setAlpha(1f);
        likeButton.setAlpha(1f);
        commentButton.setAlpha(1f);
        shareButton.setAlpha(1f);
        bottomView.setAlpha(1f);
    }

    public View getBottomView() {
        return bottomView;
    }

    /**
     * With anim false the end state of the open animation is applied at once, including zero slide
     * for mark and subtitle, and the listener is never attached or called.
     */
    public void showAd(boolean anim, AnimatorListenerAdapter listener) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        PlayerUtils.showViews(rootView);
        if (anim) {
            playOpenAnimation(listener);
        } else {
            PlayerUtils.hideViews(closeButton);
            PlayerUtils.hideViews(shareButton);
            ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
            layoutParams.width = expandedWidth;
            adContainer.setLayoutParams(layoutParams);
            PlayerUtils.showViews(adCard);
            PlayerUtils.showViews(adDownloadButton);
            PlayerUtils.showViews(adTextRow);
            adContainer.setAlpha(1f);
            adImageView.setAlpha(1f);
            adDownloadButton.setAlpha(1f);
            adSubtitleView.setTranslationX(0);
            adIconView.setTranslationX(0f);
        }
    }

    /**
     * Without animation the card and panel root are hidden straight away; with it they are hidden
     * when the close animation ends.
     */
    public void hideAd(boolean anim) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (anim) {
            playCloseAnimation();
        } else {
            PlayerUtils.hideViews(rootView);
            PlayerUtils.hideViews(adCard);
        }
    }

    public View getAdCard() {
        return adCard;
    }

    /**
     * The linear interpolator keeps the 0–800 value proportional to time, 1.25 ms per unit. Below
     * 500 the controls fade and the image frame moves, shrinks and fades onto the ad image;
     * 200–500 fades the strip in; 500–700 widens it; past 600 the text row slides in; past 700 the
     * download button fades in and the width is snapped to expandedWidth.
     */
    private void playOpenAnimation(AnimatorListenerAdapter adapter) {
        // Ratio of ad image to frame size from the last measure, so both views must already be
        // measured; a zero frame size makes the ratio infinite or NaN.
        final float scaleX = (float) adImageView.getMeasuredWidth() / (float) adImageFrame.getMeasuredWidth();
        final float scaleY = (float) adImageView.getMeasuredHeight() / (float) adImageFrame.getMeasuredHeight();
        // Offsets from the ad image to the frame are taken before resetCardLayout changes the
        // layout and frame transforms, and stay fixed for the whole run.
        int a[] = PlayerUtils.getLocationOnScreen(adImageView);
        int b[] = PlayerUtils.getLocationOnScreen(adImageFrame);
        final int dx = b[0] - a[0];
        final int dy = b[1] - a[1];
        resetCardLayout();
        // All view changes come from the update listener below, driven by the value running 0 to
        // 800.
        animator = ObjectAnimator.ofFloat(
                this, "startshowADHistoryAnim", new float[]{0f, 800f}
        );
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                if (val > 700) {
                    PlayerUtils.showViews(adDownloadButton);
                    adDownloadButton.setAlpha((val - 700) / 100);
                    ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                    layoutParams.width = expandedWidth;
                    adContainer.setLayoutParams(layoutParams);
                    adContainer.setAlpha(1f);
                    adImageView.setAlpha(1f);

                }
                if (val > 600) {
                    PlayerUtils.showViews(adTextRow);
                    // Slide fraction: at 600 the offset is −slideOffset, at 700 half that, at 800
                    // zero; slideOffset 429 gives −214.5 at 700.
                    adIconView.setTranslationX(-slideOffset * (1 - ((val - 600) / 200)));
                    adSubtitleView.setTranslationX(-slideOffset * (1 - ((val - 600) / 200)));
                }

                if (val > 500 && val < 700) {
                    ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                    // With collapsedWidth 129 and widthDelta 633, val 600 gives 129 + 633 × 0.5 =
                    // 445.
                    layoutParams.width = (int) (collapsedWidth + widthDelta * ((val - 500) / 200));
                    adContainer.setLayoutParams(layoutParams);
                }
                if (val > 200 && val < 500) {
                    adContainer.setAlpha((val - 200) / 300);
                    adImageView.setAlpha((val - 200) / 300);
                }

                if (val < 500) {// val = [0,500)
                    float v = val / 500;
                    // Controls fade six times faster than v, reaching 0 at v = 1/6 (val ≈ 83) and
                    // clamped there.
                    float alpha = 1f - 6 * v;
                    alpha = alpha <= 0f ? 0f : alpha;
                    moreButton.setAlpha(alpha);
                    likeButton.setAlpha(alpha);
                    commentButton.setAlpha(alpha);
                    bottomView.setAlpha(alpha);
                    shareButton.setAlpha(alpha);

                    // Scaling v by 1.05 brings the frame onto the ad image at v ≈ 0.95 (val ≈
                    // 476), before this range ends; the cap stops it moving further.
                    float dv = v * 1.05f;
                    dv = dv >= 1 ? 1 : dv;

                    adImageFrame.setTranslationX(-dx * dv);
                    adImageFrame.setTranslationY(-dy * dv);

                    // Scale goes from 1 at v = 0 toward the measured ratio at v = 1.
                    adImageFrame.setScaleX(scaleX + (1 - scaleX) * (1 - v));
                    adImageFrame.setScaleY(scaleY + (1 - scaleY) * (1 - v));

                    // Frame alpha falls from 1 at v = 0.5 to 0 at v = 0.8, that is val 250 to 400.
                    if (v > 0.5f) {
                        float vv = 1 - (v - 0.5f) / 0.3f;
                        vv = vv <= 0f ? 0f : vv;
                        adImageFrame.setAlpha(vv);
                    }

                }
            }
        });
        // Runs after a natural end or a cancel; restores alpha of the other controls, while share
        // and close buttons are hidden instead.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PlayerUtils.hideViews(shareButton);
                PlayerUtils.hideViews(closeButton);
                moreButton.setAlpha(1f);
                likeButton.setAlpha(1f);
                commentButton.setAlpha(1f);
                bottomView.setAlpha(1f);
            }
        });
        // The caller's adapter is added after the internal one, so the internal end handling runs
        // first.
        if (adapter != null)
            animator.addListener(adapter);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Start state for closing: full width, opaque strip and image, download button and text row
     * shown, close button hidden.
     */
    private void resetForClose() {
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        layoutParams.width = expandedWidth;
        adContainer.setLayoutParams(layoutParams);
        adImageView.setAlpha(1f);
        adContainer.setAlpha(1f);
        PlayerUtils.showViews(adDownloadButton);
        PlayerUtils.showViews(adTextRow);
        PlayerUtils.hideViews(closeButton);
        adImageView.setAlpha(1f);
        adContainer.setAlpha(1f);
    }

    /**
     * Same 0–800 scale: the download button fades over 0–100; 100–500 slides mark and subtitle out
     * to −slideOffset and narrows the strip from expandedWidth to collapsedWidth; past 500 the
     * text row is hidden and strip and image fade to 0 at 800. The slid-out offset stays until the
     * next open or showAd.
     */
    private void playCloseAnimation() {
        resetForClose();
        animator = ObjectAnimator.ofFloat(
                this, "closeADHistoryAnim", new float[]{0f, 800f}
        );
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();

                if (val < 100) {
                    adDownloadButton.setAlpha(1 - val / 100);
                }
                if (val > 100 && val < 500) {
                    PlayerUtils.hideViews(adDownloadButton);
                    adIconView.setTranslationX(-slideOffset * ((val - 100) / 400));
                    adSubtitleView.setTranslationX(-slideOffset * ((val - 100) / 400));
                    ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                    // At val 300 the fraction is 0.5, so 129 + 633 × 0.5 = 445 with the ad-mode
                    // numbers above.
                    layoutParams.width = (int) (collapsedWidth + widthDelta * (1 - (val - 100) / 400));
                    adContainer.setLayoutParams(layoutParams);

                }
                if (val > 500) {
                    ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
                    // The last frame before 500 can leave the width just above collapsedWidth, so
                    // it is snapped once and later frames skip the layout request.
                    if (layoutParams.width != collapsedWidth) {
                        layoutParams.width = collapsedWidth;
                        adContainer.setLayoutParams(layoutParams);
                    }
                    PlayerUtils.hideViews(adTextRow);
                    adContainer.setAlpha(1 - (val - 500) / 300);
                    adImageView.setAlpha(1 - (val - 500) / 300);
                }
            }
        });
        // Hides card and root on end, cancel included; closing takes no caller listener.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PlayerUtils.hideViews(adCard);
                PlayerUtils.hideViews(rootView);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.start();
    }


}
