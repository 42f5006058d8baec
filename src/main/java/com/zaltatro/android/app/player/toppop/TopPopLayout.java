/*
 * A RelativeLayout that holds a left panel (title, avatar or full bitmap, badge, close button) and
 * a zhibo bubble that it creates on demand inside bubbleContainer. The showSongPop, showItemPop,
 * showAdPop and showBitmapPop methods resize the panel, bind data, make it appear through
 * animateShowIfNeeded, and then choose a title form based on whether an animation started.
 * showZhiboPop and animateDismissZhibo slide the panel sideways by leftOffset as the bubble
 * appears or goes. One animator field is shared by every animation, and stopAnimation cancels it
 * before a new one starts. currentData records the last bound item and decides which title builder
 * runs.
 */
package com.zaltatro.android.app.player.toppop;

import com.zaltatro.android.app.player.domain.poppanel.PopPanelState;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.player.domain.soclip.SoclipPortraitManager;
import com.zaltatro.android.app.player.domain.ad.model.AdItem;
import com.zaltatro.android.app.player.domain.ad.model.AdRecordHelper.AdRecord;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.toppop.comment_ad.CommentADForPlayPage;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.glide.ColorBorderTransformation;
import com.zaltatro.glide.CornerTransformation;

/**
 * 播放页左上角歌曲简介，直播入口气泡
 */
public class TopPopLayout extends RelativeLayout {

    private final String TAG = "TopPopLayout";
    /**
     * Opaque white in #AARRGGBB form, parsed by Color.parseColor for the span over the substituted
     * text in every title builder.
     */
    private final String highlightColor = "#ffffffff";
    private ViewGroup leftLayout;
    /**
     * Distance the panel slides left while the bubble shows. It is half the width left beside the
     * panel, minus 10 dp, and is recomputed whenever the panel width changes.
     */
    private float leftOffset;
    /**
     * The only animator for panel motion. It is reused by showZhiboPop, animateShowIfNeeded and
     * animateDismissZhibo, so starting one of them cancels another through stopAnimation.
     */
    private ValueAnimator animator;
    private View actionButton;
    private ImageView avatarImage;
    private TextView titleText;
    private View badgeView;
    /**
     * The AdItem, AdRecord or CommentADForPlayPage last bound, or null after resetOnSongSwitch.
     * updateTitle and updateTitleAlternate pick a builder by its runtime type and do nothing for
     * null.
     */
    private Object currentData;
    private RelativeLayout bubbleContainer;
    private ViewGroup contentLayout;
    private PopUiListener uiListener;

    private ViewGroup placeholderLayout;
    /**
     * Either a BubbleLayout or an FxBubbleLayoutNew, chosen by ensureBubbleLayout from the show
     * type. It is null until the first valid showZhiboPop.
     */
    private AbstractBubbleLayout bubbleLayout;
    /**
     * Kept so bindBubbleData can add it again after each room update. It is only attached when the
     * bubble is an FxBubbleLayoutNew.
     */
    private FxBubbleLayoutNew.StateListener fxUiListener;
    private ImageView bitmapImage;

    /**
     * Callbacks for the host. The bubble receives this listener through setUIListener; in this
     * class only dismissZhibo calls it, through onDismissed.
     */
    public interface PopUiListener {
        void onDismissed();

        void onPlayClick();

        void onBubbleClick();

        void onCloseClick();

    }

    public TopPopLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopPopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's views children of this view, which
        // initViews then looks up by id. initViews must run after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.c6p, this, true);
        initViews(context);
    }

    private void initViews(Context context) {
        leftLayout = findViewById(R.id.lhe);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
        // The panel starts at 72% of the screen width. For example, a 1080 px screen gives (int)
        // 777.6 = 777.
        layoutParams.width = ((int) (DisplayUtils.getScreenWidth(getContext()) * 0.72f));
        leftLayout.setLayoutParams(layoutParams);
        // With 777 on 1080 px, (1080 - 777) / 2 is 151 in integer division. If 10 dp is 30 px,
        // leftOffset becomes 121.
        leftOffset = (DisplayUtils.getScreenWidth(getContext()) - layoutParams.width) / 2 - DisplayUtils.dipToPx(10.0f);
        actionButton = findViewById(R.id.fq5);
        avatarImage = findViewById(R.id.fq1);
        titleText = findViewById(R.id.fq4);
        badgeView = findViewById(R.id.fq2);
        bubbleContainer = (RelativeLayout) findViewById(R.id.lhd);
        contentLayout = findViewById(R.id.lhf);
        placeholderLayout = findViewById(R.id.lhg);
        bitmapImage = findViewById(R.id.lhh);
    }

    public void setUiListener(PopUiListener listener) {
        this.uiListener = listener;
    }

    /**
     * Used by showBitmapPop. It fixes the panel at 270 dp, hides the text content and title, and
     * shows the placeholder area that holds bitmapImage. Width and offset change only when the
     * width differs, so a repeat call does not re-layout.
     */
    private void setCompactLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
        if (layoutParams.width != DisplayUtil.dip2px(getContext(), 270.0f)) {
            layoutParams.width = DisplayUtil.dip2px(getContext(), 270.0f);
            leftLayout.setLayoutParams(layoutParams);
            leftOffset = (DisplayUtils.getScreenWidth(getContext()) - layoutParams.width) / 2 - DisplayUtils.dipToPx(10.0f);
        }
        if (contentLayout.getVisibility() == View.VISIBLE) {
            contentLayout.setVisibility(View.GONE);
        }
        if (titleText.getVisibility() == View.VISIBLE) {
            titleText.setVisibility(View.GONE);
        }
        if (placeholderLayout.getVisibility() != View.VISIBLE) {
            placeholderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the song, item and ad pops, and it undoes setCompactLayout. It restores the 72%
     * width and its leftOffset, shows content and title, and hides the placeholder. Visibility is
     * set only when it actually changes.
     */
    private void setWideLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
        if (layoutParams.width != (int) (DisplayUtils.getScreenWidth(getContext()) * 0.72f)) {
            layoutParams.width = ((int) (DisplayUtils.getScreenWidth(getContext()) * 0.72f));
            leftLayout.setLayoutParams(layoutParams);
            leftOffset = (DisplayUtils.getScreenWidth(getContext()) - layoutParams.width) / 2 - DisplayUtils.dipToPx(10.0f);
        }
        if (contentLayout.getVisibility() != View.VISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (titleText.getVisibility() != View.VISIBLE) {
            titleText.setVisibility(View.VISIBLE);
        }
        if (placeholderLayout.getVisibility() == View.VISIBLE) {
            placeholderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requires a non-null, valid result with a non-empty list. Otherwise it only logs a warning,
     * and the bubble and panel stay as they were.
     */
    public void showZhiboPop(final FanxingQueryV3Result result,
                             BubbleLayout.OnBubbleClickListener listener,
                             FxBubbleLayoutNew.StateListener stateListener,
                             OnClickListener onCloseClick) {
        if (result != null && result.isValid() && !result.getList().isEmpty()) {
            // Runs before the hide check below, so a bubble of the correct type exists even when
            // this call then hides it.
            ensureBubbleLayout(result);
            // When the config flag is on and the visible panel is showing an AdItem, the bubble is
            // kept hidden and nothing is bound.
            if (ConfigManager.getInstance().getBoolean(FanxingKeys.zhiboPopHideKey) &&
                    leftLayout.getVisibility() == VISIBLE &&
                    currentData != null && (currentData instanceof AdItem)) {
                bubbleLayout.setVisibility(GONE);
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.logDebug(TAG, "showZhiboPop fanxingQueryV3Result:" + result.toString());
            }
            bindBubbleData(result, listener, stateListener, onCloseClick);
            // There are three cases. The panel is visible and the bubble hidden: slide the panel
            // and animate the bubble in together over 400 ms. Both are hidden: animate the bubble
            // with duration 0. The bubble is already showing: just keep it visible with the new
            // data.
            if (leftLayout.getVisibility() == VISIBLE && bubbleLayout.getVisibility() == GONE) {
                stopAnimation();
                animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(400);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // Pins the final position, so a cancel through stopAnimation, which also
                        // ends the animation, still leaves the panel fully shifted.
                        leftLayout.setTranslationX(-leftOffset);
                    }
                });
                final long duration = animator.getDuration();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    boolean handled = false;

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // From past 200 ms of the 400 ms on, frames write the subtitle form of the
                        // title, so the text changes mid-slide.
                        if (!handled && animation.getCurrentPlayTime() > duration * 0.5f) {
                            updateTitle();
                        }
                        float value = (float) animation.getAnimatedValue();
                        // value runs 0 to 1, so the translation runs 0 to -leftOffset. With
                        // leftOffset 121, value 0.5 gives -60.5.
                        leftLayout.setTranslationX(-leftOffset * value);
                    }
                });
                animator.start();
                // Given the same 400 ms as the panel slide so the bubble and panel move together.
                bubbleLayout.startAnim(400);
            } else if (leftLayout.getVisibility() == GONE && bubbleLayout.getVisibility() == GONE) {
                bubbleLayout.startAnim(0);
            } else {
                bubbleLayout.setVisibility(VISIBLE);
            }
        } else {
            DebugLog.logWarn(TAG, "setZhiboPopData fail,because roomResults empty");
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // While SoclipPortraitManager is ticking, any requested visibility is turned into GONE.
        if (SoclipPortraitManager.getInstance().isTicking()) {
            super.setVisibility(View.GONE);
            return;
        }
        super.setVisibility(visibility);
    }

    /**
     * Makes bubbleLayout match the result's show type. "0" wants a BubbleLayout, and any other
     * value, null included, wants an FxBubbleLayoutNew. A bubble of the other type is removed and
     * replaced, and one of the right type is reused.
     */
    private void ensureBubbleLayout(FanxingQueryV3Result fanxingQueryV3Result){
        if (fanxingQueryV3Result == null || !fanxingQueryV3Result.isValid() || fanxingQueryV3Result.getList().isEmpty() || bubbleContainer == null){
            return;
        }
        // Records the chosen style on every call, even when the existing bubble is kept.
        PopPanelState.setBubbleStyle("0".equals(fanxingQueryV3Result.getShowType()));
        if ("0".equals(fanxingQueryV3Result.getShowType())){
            if (bubbleLayout == null || !(bubbleLayout instanceof BubbleLayout)){
                if (bubbleLayout != null && !(bubbleLayout instanceof BubbleLayout)) {
                    bubbleContainer.removeView(bubbleLayout);
                }
                bubbleLayout = new BubbleLayout(getContext());
                // A new bubble starts GONE, so showZhiboPop's visibility checks treat it as not
                // yet shown.
                bubbleLayout.setVisibility(GONE);
                RelativeLayout.LayoutParams lp_ = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp_.addRule(ALIGN_PARENT_RIGHT);
                lp_.leftMargin = DisplayUtil.dip2px(getContext(), 5.0f);
                // Index 0 puts the bubble first in child order, so the container draws it beneath
                // its other children. The rule ALIGN_PARENT_RIGHT pins it to the right edge.
                bubbleContainer.addView(bubbleLayout,0, lp_);
            }
        }else {

            if (bubbleLayout == null || !(bubbleLayout instanceof FxBubbleLayoutNew)) {
                if (bubbleLayout != null && !(bubbleLayout instanceof FxBubbleLayoutNew)) {
                    bubbleContainer.removeView(bubbleLayout);
                }
                bubbleLayout = new FxBubbleLayoutNew(getContext());
                bubbleLayout.setVisibility(GONE);
                RelativeLayout.LayoutParams lp_ = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp_.addRule(ALIGN_PARENT_RIGHT);
                lp_.leftMargin = DisplayUtil.dip2px(getContext(), 5.0f);
                bubbleContainer.addView(bubbleLayout,0, lp_);
            }
        }
    }

    private void bindBubbleData(FanxingQueryV3Result  fanxingQueryV3Result,
                                BubbleLayout.OnBubbleClickListener onBubbleClickListener,
                                FxBubbleLayoutNew.StateListener stateListener,
                                OnClickListener onCloseClick){
        // Also hands the bubble the current uiListener, so setUiListener must come before
        // showZhiboPop for the bubble to report to it.
        if (bubbleLayout != null){
            bubbleLayout.setOnBubbleClickListener(onBubbleClickListener);
            bubbleLayout.setUIListener(uiListener);
            bubbleLayout.updateRoomResults(fanxingQueryV3Result, fanxingQueryV3Result.getList(), fanxingQueryV3Result.isCacheData);
            bubbleLayout.setOnCloseListener(onCloseClick);
            // The update above drops the bubble's earlier state listeners, so the one passed in and
            // the stored fxUiListener are both added again here. Both calls do nothing unless the
            // bubble is an FxBubbleLayoutNew.
            applyFxUiListener(stateListener);
            applyFxUiListener(fxUiListener);
        }
    }

    /**
     * animateShowIfNeeded returns true when it starts an appear animation. In that case the
     * subtitle form is shown; otherwise the main title is shown.
     */
    public void showSongPop(AdItem adItem, OnClickListener onPlayClick,
                            OnClickListener onCloseClick) {
        setWideLayout();
        bindSongData(adItem, onPlayClick, onCloseClick);
        if (animateShowIfNeeded()) {
            updateTitle();
        } else {
            updateTitleAlternate();
        }
    }

    /**
     * Uses the compact layout, and bindBitmap leaves currentData as it was. The title calls after
     * it act on data from an earlier pop, while titleText stays hidden.
     */
    public void showBitmapPop(Bitmap bitmap,
                              OnClickListener onPlayClick,
                              OnClickListener onCloseClick) {
        setCompactLayout();
        bindBitmap(bitmap, onPlayClick, onCloseClick);
        if (animateShowIfNeeded()) {
            updateTitle();
        } else {
            updateTitleAlternate();
        }
    }

    /**
     * Writes the subtitle form of the title for the current data type. CommentADForPlayPage uses
     * getTitle(false).
     */
    private void updateTitle() {
        if (currentData == null) {
            return;
        }
        if (currentData instanceof AdItem) {
            titleText.setText(buildSongSubtitle(AdItem.class.cast(currentData)));
        } else if (currentData instanceof AdRecord) {
            titleText.setText(buildItemSubtitle(AdRecord.class.cast(currentData)));
        } else if (currentData instanceof CommentADForPlayPage) {
            titleText.setText(buildAdTitle(CommentADForPlayPage.class.cast(currentData), false));
        }
    }

    public void refreshTitle(){
        updateTitleAlternate();
    }

    /**
     * 按主文案刷新标题
     */
    private void updateTitleAlternate() {
        if (currentData == null) {
            return;
        }
        if (currentData instanceof AdItem) {
            titleText.setText(buildSongTitle(AdItem.class.cast(currentData)));
        } else if (currentData instanceof AdRecord) {
            titleText.setText(buildItemTitle(AdRecord.class.cast(currentData)));
        } else if (currentData instanceof CommentADForPlayPage) {
            titleText.setText(buildAdTitle(CommentADForPlayPage.class.cast(currentData), true));
        }
    }

    public boolean isZhiboShowing() {
        // False before any bubble exists.
        return bubbleLayout != null && bubbleLayout.getVisibility() == VISIBLE;
    }

    public boolean isLeftLayoutShowing() {
        return leftLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 500 ms later, if the panel is visible and has a visible child, reports the panel's height
     * plus its top and bottom margins plus this view's top margin to setQueueCount. For example,
     * 60 + 8 + 8 + 20 gives 96. If no child is visible, nothing is reported.
     */
    private void scheduleMarginUpdate() {
        leftLayout.postDelayed(new Runnable() {
            public void run() {
                int isLeftUsing = 0;
                if (leftLayout.getVisibility() == VISIBLE) {
                    int childCount = leftLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        if (leftLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                            isLeftUsing = 1;
                            break;
                        }
                    }
                }
                if (isLeftUsing == 1) {
                    MarginLayoutParams view_params = (MarginLayoutParams) getLayoutParams();
                    MarginLayoutParams left_params = (MarginLayoutParams) leftLayout.getLayoutParams();
                    com.zaltatro.android.app.player.PlayerCountBroadcaster
                            .setQueueCount(left_params.height + left_params.topMargin + left_params.bottomMargin + view_params.topMargin);
                }
            }
        }, 500);
    }

    /**
     * Cancels any running animation first. If the panel is hidden and the bubble exists, the panel
     * fades in while scaling from 0.9 to 1 over 383 ms, and true is returned. Otherwise the panel
     * is only made visible, without animation, and false is returned. A null bubble always takes
     * the false path.
     */
    private boolean animateShowIfNeeded() {
        stopAnimation();
        if (DebugLog.isDebug) {
            DebugLog.logDebug(TAG, "animateShowIfNeed");
        }
        if (bubbleLayout != null && bubbleLayout.getVisibility() == VISIBLE && leftLayout.getVisibility() == GONE) {
            setLeftLayoutVisible(true);
            // The bubble is showing, so the panel appears already shifted by -leftOffset. Alpha 0
            // keeps it unseen during the 500 ms start delay.
            leftLayout.setTranslationX(-leftOffset);
            leftLayout.setAlpha(0);
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(383);
            animator.setStartDelay(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    leftLayout.setScaleX(1.0f);
                    leftLayout.setScaleY(1.0f);
                    // Ending, including through cancel, restores full scale and opacity, so an
                    // interrupted appear does not leave the panel faded.
                    leftLayout.setAlpha(1);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // At value 0.5 the scale is 0.95 and alpha 0.5. At value 1 both reach 1.
                    float scale = 0.9f + 0.1f * value;
                    leftLayout.setScaleX(scale);
                    leftLayout.setScaleY(scale);
                    leftLayout.setAlpha(value);
                }
            });
            animator.start();
            return true;
        } else if (bubbleLayout != null && bubbleLayout.getVisibility() == GONE && leftLayout.getVisibility() == GONE) {
            setLeftLayoutVisible(true);
            // Without a bubble beside it, the panel appears at its unshifted position and starts
            // at once.
            leftLayout.setTranslationX(0);
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(383);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    leftLayout.setScaleX(1.0f);
                    leftLayout.setScaleY(1.0f);
                    leftLayout.setAlpha(1);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float scale = 0.9f + 0.1f * value;
                    leftLayout.setScaleX(scale);
                    leftLayout.setScaleY(scale);
                    leftLayout.setAlpha(value);
                }
            });
            animator.start();
            return true;
        }
        // The panel may already be visible here. Visibility still passes through the player-state
        // gate in setLeftLayoutVisible.
        setLeftLayoutVisible(true);
        return false;
    }

    /**
     * Stores the AdItem for later title updates and shows the badge. A panel click goes to
     * onPlayClick and the action button to onCloseClick.
     */
    private void bindSongData(AdItem adItem, OnClickListener onPlayClick, OnClickListener onCloseClick) {
        currentData = adItem;
        badgeView.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(onPlayClick);
        actionButton.setOnClickListener(onCloseClick);
        // Sets the main title right away. The title call in showSongPop may then replace it with
        // the subtitle form.
        titleText.setText(buildSongTitle(adItem));
        int cornerRadius = DisplayUtil.dip2px(getContext(), 2.0f);
        // Loads the image centre-cropped with 2 dp rounded corners, showing the placeholder
        // drawable until the load finishes.
        com.bumptech.glide.Glide.with(getContext())
                .load(adItem.imageUrl).transform(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext()),
                new CornerTransformation(getContext(), cornerRadius, cornerRadius)
        )
                .placeholder(R.drawable.cr8).into(avatarImage);
    }

    private void bindBitmap(Bitmap bitmap, OnClickListener onPlayClick, OnClickListener onCloseClick) {
        // In compact mode the click target is the bitmap itself, not the panel.
        bitmapImage.setOnClickListener(onPlayClick);
        actionButton.setOnClickListener(onCloseClick);
        bitmapImage.setImageBitmap(bitmap);
    }

    /**
     * Replaces every "{?}" with the replace tag and colours only the first substitution, whose
     * start is the placeholder's index in the original text. For example, "Join {?} now" with tag
     * "LIVE" becomes "Join LIVE now" with span 5..9. A null title becomes "".
     */
    private CharSequence buildAdTitle(CommentADForPlayPage adItem, boolean isAlternate) {
        String title = adItem.getTitle(isAlternate);
        if (title == null) {
            title = "";
        }
        int index = title.indexOf("{?}");
        String str = title.replace("{?}", adItem.getReplaceTag());
        if (index != -1) {
            SpannableString spannableString = new SpannableString(str);
            int highLightColor = Color.parseColor(highlightColor);
            spannableString.setSpan(new ForegroundColorSpan(highLightColor), index,
                                    index + adItem.getReplaceTag().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            // No placeholder was found, so the text has nothing to substitute and is returned as
            // plain text.
            return title;
        }
    }

    /**
     * Same substitution as buildAdTitle, using the record's title and highlight text. A null title
     * yields an empty string.
     */
    private CharSequence buildItemTitle(AdRecord adItem) {
        String title = adItem.getTitle();
        if (title == null) {
            title = "";
        }
        int index = title.indexOf("{?}");
        String str = title.replace("{?}", adItem.getHighlightText());
        if (index != -1) {
            SpannableString spannableString = new SpannableString(str);
            int highLightColor = Color.parseColor(highlightColor);
            spannableString.setSpan(new ForegroundColorSpan(highLightColor), index, index + adItem.getHighlightText().length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            return str;
        }
    }

    /**
     * The subtitle counterpart of buildItemTitle, with the same "{?}" rule.
     */
    private CharSequence buildItemSubtitle(AdRecord adItem) {
        String title = adItem.getSubtitle();
        if (title == null) {
            title = "";
        }
        int index = title.indexOf("{?}");
        String str = title.replace("{?}", adItem.getHighlightText());
        if (index != -1) {
            SpannableString spannableString = new SpannableString(str);
            int highLightColor = Color.parseColor(highlightColor);
            spannableString.setSpan(new ForegroundColorSpan(highLightColor), index, index + adItem.getHighlightText().length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            return str;
        }
    }


    /**
     * Uses the "{$}" placeholder instead. If the title or highlight text is null or empty, it
     * returns fixed fallback text and ignores both fields.
     */
    private CharSequence buildSongTitle(AdItem adItem) {
        if (TextUtils.isEmpty(adItem.title) || TextUtils.isEmpty(adItem.highlightText)) {
            return "我在示例直播开播了，快来看吧！";
        }
        int index = adItem.title.indexOf("{$}");
        String str = adItem.title.replace("{$}", adItem.highlightText);
        if (index != -1) {
            SpannableString spannableString = new SpannableString(str);
            int highLightColor = Color.parseColor(highlightColor);
            // The span length comes from highlightText, so it covers exactly the inserted text.
            // With "{$} is on" and highlight "Band", the span is 0..4.
            spannableString.setSpan(new ForegroundColorSpan(highLightColor), index, index + adItem.highlightText.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            return str;
        }
    }

    /**
     * Same as buildSongTitle but built from the subtitle field, with the same fallback text.
     */
    private CharSequence buildSongSubtitle(AdItem adItem) {
        if (TextUtils.isEmpty(adItem.subtitle) || TextUtils.isEmpty(adItem.highlightText)) {
            return "我在示例直播开播了，快来看吧！";
        }
        int index = adItem.subtitle.indexOf("{$}");
        String str = adItem.subtitle.replace("{$}", adItem.highlightText);
        if (index != -1) {
            SpannableString spannableString = new SpannableString(str);
            int highLightColor = Color.parseColor(highlightColor);
            spannableString.setSpan(new ForegroundColorSpan(highLightColor), index, index + adItem.highlightText.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {
            return str;
        }
    }

    public void showItemPop(AdRecord record, OnClickListener play, OnClickListener close) {
        setWideLayout();
        bindItemData(record, play, close);
        if (animateShowIfNeeded()) {
            updateTitle();
        } else {
            updateTitleAlternate();
        }
    }

    /**
     * Differs from bindSongData in hiding the badge, using the album placeholder, and setting the
     * raw title without highlighting. showItemPop's title call then replaces that raw title.
     */
    private void bindItemData(AdRecord adItem, OnClickListener onPlayClick, OnClickListener onCloseClick) {
        currentData = adItem;
        badgeView.setVisibility(View.GONE);
        leftLayout.setOnClickListener(onPlayClick);
        actionButton.setOnClickListener(onCloseClick);
        titleText.setText(adItem.getTitle());
        int cornerRadius = DisplayUtil.dip2px(getContext(), 2.0f);
        com.bumptech.glide.Glide.with(getContext())
                .load(adItem.getImageUrl()).transform(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext()),
                new CornerTransformation(getContext(), cornerRadius, cornerRadius)
        )
                .placeholder(com.zaltatro.common.R.drawable.play_fee_album_default).into(avatarImage);
    }


    /**
     * Binds inline. The avatar gets a colour border instead of rounded corners, and only the
     * updateTitle or updateTitleAlternate call at the end sets the title.
     */
    public void showAdPop(CommentADForPlayPage adItem, OnClickListener onPlayClick, OnClickListener onCloseClick) {
        setWideLayout();
        currentData = adItem;
        badgeView.setVisibility(View.VISIBLE);
        leftLayout.setOnClickListener(onPlayClick);
        actionButton.setOnClickListener(onCloseClick);
        com.bumptech.glide.Glide.with(getContext())
                .load(adItem.getPicurl())
                .transform(
                        new com.bumptech.glide.load.resource.bitmap.CenterCrop(getContext()),
                        new ColorBorderTransformation(avatarImage.getContext())
                )
                .placeholder(com.zaltatro.common.R.drawable.play_fee_album_default).into(avatarImage);
        if (animateShowIfNeeded()) {
            updateTitle();
        } else {
            updateTitleAlternate();
        }
    }

    /**
     * Clears currentData first so no later title update refills stale text. It then clears the
     * bubble's rooms, cancels the animation, hides the panel, and finally hides the bubble and
     * notifies onDismissed.
     */
    public void resetOnSongSwitch() {
        if (DebugLog.isDebug) {
            DebugLog.logDebug(TAG, "songSwitchReset");
        }
        currentData = null;
        if (bubbleLayout != null) {
            bubbleLayout.resetRoomResult();
        }
        stopAnimation();
        dismissLeftLayout();
        dismissZhibo();
    }


    /**
     * 隐藏直播气泡
     */
    public void dismissZhibo() {
        if (DebugLog.isDebug) {
            DebugLog.logDebug(TAG, "dismissZhibo");
        }
        if (bubbleLayout != null){
            // Hides at once without sliding the panel back. animateDismissZhibo is the path that
            // restores the panel's translation.
            bubbleLayout.setVisibility(GONE);
        }
        if (uiListener != null) {
            // Notifies on every call, even when no bubble exists.
            uiListener.onDismissed();
        }
    }

    public void setFxListEnabled(boolean enable){
        // Only an FxBubbleLayoutNew takes this flag; a BubbleLayout ignores the call.
        if (bubbleLayout != null && bubbleLayout instanceof FxBubbleLayoutNew) {
            ((FxBubbleLayoutNew) bubbleLayout).setReportFinished(enable);
        }
    }

    public View getZhiboLayout() {
        // Null until a valid showZhiboPop has created a bubble.
        return bubbleLayout;
    }

    public Rect getZhiboListRect() {
        // Returns null for a BubbleLayout or when no bubble exists.
        if (bubbleLayout != null && bubbleLayout instanceof FxBubbleLayoutNew) {
            return ((FxBubbleLayoutNew) bubbleLayout).getListArea();
        }
        return null;
    }

    public void applyFxUiListener(FxBubbleLayoutNew.StateListener stateListener){
        // Adds the listener rather than replacing it. Nothing is attached unless the current
        // bubble is an FxBubbleLayoutNew.
        if (bubbleLayout != null && bubbleLayout instanceof FxBubbleLayoutNew) {
            ((FxBubbleLayoutNew) bubbleLayout).addStateListener(stateListener);
        }
    }

    /**
     * Stored so bindBubbleData can add it again on every later room update. It is also applied now
     * in case an FxBubbleLayoutNew already exists.
     */
    public void setFxUiListener(FxBubbleLayoutNew.StateListener stateListener){
        this.fxUiListener = stateListener;
        applyFxUiListener(fxUiListener);
    }
    /**
     * 隐藏左侧布局
     */
    public void dismissLeftLayout() {
        if (DebugLog.isDebug) {
            DebugLog.logDebug(TAG, "dismissLeftLayout");
        }
        setLeftLayoutVisible(false);
    }

    public View getLeftLayout() {
        return leftLayout;
    }

    /**
     * The request to show is turned into hide unless blurLevel is 2, the playback queue is
     * non-empty and playback is not paused.
     */
    public void setLeftLayoutVisible(boolean visible) {
        if (PlayerSettings.blurLevel != 2 ||
                PlaybackServiceUtil.getQueueSize() == 0 || PlaybackServiceUtil.isPaused()) {
            visible = false;
        }
        leftLayout.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            scheduleMarginUpdate();
        } else {
            // Hiding reports 0 immediately. Showing reports the panel height only after the 500 ms
            // delay in scheduleMarginUpdate.
            com.zaltatro.android.app.player.PlayerCountBroadcaster.setQueueCount(0);
        }
    }

    /**
     * If the panel and bubble are both visible, the bubble hides at once and the panel slides from
     * -leftOffset back to 0 over 500 ms. Otherwise only the bubble is hidden and the panel stays
     * where it is. No uiListener call is made.
     */
    public void animateDismissZhibo() {
        if (DebugLog.isDebug) {
            DebugLog.logDebug(TAG, "animateDismissZhibo");
        }
        stopAnimation();
        if (bubbleLayout != null && leftLayout.getVisibility() == VISIBLE && bubbleLayout.getVisibility() == VISIBLE) {
            bubbleLayout.setVisibility(GONE);
            // Runs from 1 down to 0, the reverse of the showZhiboPop slide, so -leftOffset * value
            // moves toward 0.
            animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    leftLayout.setTranslationX(0);
                }
            });
            final long duration = animator.getDuration();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                boolean handled = false;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Past 250 ms of the 500 ms, frames switch the title back to its main form.
                    if (!handled && animation.getCurrentPlayTime() > duration * 0.5f) {
                        updateTitleAlternate();
                    }
                    float value = (float) animation.getAnimatedValue();
                    leftLayout.setTranslationX(-leftOffset * value);
                }
            });
            animator.start();
        } else {
            if (bubbleLayout != null) {
                bubbleLayout.setVisibility(GONE);
            }
        }
    }

    public void pauseBubble(){
       if (bubbleLayout != null){
           bubbleLayout.onPause();
       }
    }

    public void resumeBubble(){
        // The page's pause stops nothing of the bubble, so it has nothing to restart; tearing it
        // down here would drop its state listeners and stop its countdown.
    }

    /**
     * ValueAnimator.cancel also calls onAnimationEnd, so a cancelled animation still snaps the
     * panel to that animation's final translation, scale and alpha. It also stops the bubble's
     * wave animation whether or not the animator was running.
     */
    private void stopAnimation() {
        if (DebugLog.isDebug) {
            DebugLog.logDebug(TAG, "stopAnimation");
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (bubbleLayout != null) {
            bubbleLayout.stopWaveAnimation();
        }
    }
}
