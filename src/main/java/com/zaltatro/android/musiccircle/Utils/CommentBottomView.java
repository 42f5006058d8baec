/*
 * Builds the bottom bar of a comment input and swaps it with the input as the input opens and
 * closes. A layout holding a clickable view (mel), an icon (mln), a count (mlo), an action icon
 * (mlm) and a badge container (mll) is inflated into rootView's dhr container. When the input
 * shows, the bar is hidden and the container gets a 13dp right margin. When it closes, the bar
 * returns, the margin drops to 0, and the toggle listener hears each change. Callers set the count
 * and a selected state, which is kept so refreshSkin can reapply it with the current skin colours.
 */
package com.zaltatro.android.musiccircle.Utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.CommentInputView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class CommentBottomView extends CommentInputView {
    private View bottomView;
    private LinearLayout container;
    /**
     * Sent as svar2 of the topic statistic; null until setSource is called.
     */
    private String source;
    /**
     * Sent as the abs svar5 of the topic statistic; null until setSourceExtra is called.
     */
    private String sourceExtra;
    private View clickTarget;
    private ImageView iconView2;
    private TextView countText2;
    private OnToggleListener toggleListener = null;
    private ImageView actionIcon;
    private FrameLayout badgeContainer;
    /**
     * Last state given to updateActionButtons, kept so refreshSkin can tint again with it.
     */
    private boolean isSelected = false;
    // false: the like count stays hidden whatever setCount is given
    private boolean countVisible = true;
    // 非空时代替默认提示语
    private String mFixedHint = null;

    public CommentBottomView(Activity activity, ViewGroup rootView,
            DelegateFragment delegateFragment) {
        super(activity, rootView, delegateFragment);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceExtra(String sourceExtra) {
        this.sourceExtra = sourceExtra;
    }

    @Override
    protected void initViews() {
        // The bar is added to rootView's container before super.initViews(), which ends with
        // onInputStateChanged(false) and so already shows or hides the bar.
        hasAvatarVisible();
        super.initViews();
    }

    public CommentBottomView setToggleListener(OnToggleListener listener) {
        this.toggleListener = listener;
        return this;
    }

    /**
     * Returns the icon view found as mln, the one updateActionButtons tints; null until
     * initViews() has run.
     */
    public ImageView setMultiLineMode() {
        return iconView2;
    }

    /**
     * The fields set here are used without null checks in onInputStateChanged, so they must exist
     * before its first call. The bar is inflated without a parent, so addView gives it the
     * container's default layout params. The action icon is tinted once here with the primary text
     * colour, and refreshSkin does not tint it again.
     */
    private void hasAvatarVisible() {
        container = (LinearLayout) rootView.findViewById(R.id.dhr);
        bottomView = LayoutInflater.from(getContext()).inflate(R.layout.cq1, null);
        container.addView(bottomView);
        clickTarget = bottomView.findViewById(R.id.mel);
        iconView2 = (ImageView) bottomView.findViewById(R.id.mln);
        countText2 = (TextView) bottomView.findViewById(R.id.mlo);
        actionIcon = (ImageView) bottomView.findViewById(R.id.mlm);
        actionIcon.setColorFilter(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        badgeContainer = (FrameLayout) bottomView.findViewById(R.id.mll);
    }

    public void setActionListener(View.OnClickListener listener) {
        if (clickTarget != null) {
            clickTarget.setOnClickListener(listener);
        }
    }

    /**
     * Sets the right margin of the dhr container, not of the bar. setLayoutParams runs even when
     * the params carry no margins, so the container is laid out again either way.
     */
    private void updateRightMargin(boolean hasAvatar) {
        android.view.ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) lp;
            margin.rightMargin = hasAvatar ? DisplayUtils.dipToPx(13.0F) : 0;
        }
        container.setLayoutParams(lp);
    }

    /** The like button of the bar: the view whose clicks setActionListener's listener hears. */
    public View getLikeView() {
        return clickTarget;
    }

    /** Shows or hides the like button; nothing before initViews() has found it. */
    public void setLikeVisible(boolean visible) {
        if (clickTarget != null) {
            clickTarget.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether the like count shows beside the like button (setCount still hides a count of 0). */
    public void setCountVisible(boolean visible) {
        this.countVisible = visible;
        if (!visible && countText2 != null) {
            countText2.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the bar offers writing a comment: without, its input is hidden and only the like
     * button stays (pages opened from a message's content).
     */
    public void setCommentEnabled(boolean enabled) {
        if (inputWrapper != null) {
            inputWrapper.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether the bar offers replying: as setCommentEnabled, for a comment's replies. */
    public void setReplyVisible(boolean visible) {
        setCommentEnabled(visible);
    }

    public FrameLayout getBadgeContainer() {
        return badgeContainer;
    }

    @Override
    protected void onInputStateChanged(boolean show) {
        super.onInputStateChanged(show);
        // Example: show=true hides the bar and sets the margin to 13dp in pixels; show=false shows
        // the bar with margin 0.
        if (show) {
            bottomView.setVisibility(View.GONE);
            updateRightMargin(true);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            updateRightMargin(false);
        }
        // The listener is told after the bar and margin are already updated, so it sees the new
        // layout.
        if (toggleListener != null)
            toggleListener.onToggled(show);

        // View b42 is hidden again after every super call, here and in updatePanelVisibility.
        rootView.findViewById(R.id.b42).setVisibility(View.GONE);
        // The badge container shows only while hasImageAttachment() is true, checked again on
        // every open and close.
        badgeContainer.setVisibility(hasImageAttachment() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void updatePanelVisibility(boolean willShowInputPanel, boolean byClick) {
        super.updatePanelVisibility(willShowInputPanel, byClick);
        rootView.findViewById(R.id.b42).setVisibility(View.GONE);
    }

    @Override
    public void clearInput() {
        // Nothing is cleared when inputEditText is missing or input is disabled.
        if (inputEditText != null) {

            if (!inputEnabled) {
                return;
            }

            // refreshDefaultHint runs after updateHint, so when mFixedHint is non-empty it is the
            // hint left at the end.
            setFromPaste(false);
            inputEditText.setText("");
            updateHint();

            refreshDefaultHint();

            // The collection is emptied and then dropped, so later code sees null rather than an
            // empty collection.
            if (subjectHashes != null) {
                subjectHashes.clear();
                subjectHashes = null;
            }
        }
    }

    /**
     * Touching the input does nothing in this bar; the parent's handling is replaced.
     */
    @Override
    public void onInputTouched() {}

    /**
     * The count shows only when it is above 0 and countVisible is true. A count of 0, a negative
     * count, or countVisible false hides it; otherwise the text comes from
     * StringUtils.formatCount.
     */
    public void setCount(int count) {
        if (countText2 != null) {
            if (count > 0 && countVisible) {
                countText2.setVisibility(View.VISIBLE);
                countText2.setText(StringUtils.formatCount(count));
            } else {
                countText2.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Uses the skin's COMMON_WIDGET colour when selected and PRIMARY_TEXT otherwise, each view
     * only if found. The state is stored even when neither view exists.
     */
    public void updateActionButtons(boolean isSelected) {
        if (iconView2 != null) {
            if (isSelected) {
                iconView2.setColorFilter(
                        com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                                .getColor(SkinColorType.COMMON_WIDGET));
            } else {
                iconView2.setColorFilter(
                        com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                                .getColor(SkinColorType.PRIMARY_TEXT));
            }
        }
        if (countText2 != null) {
            if (isSelected) {
                countText2.setTextColor(
                        com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                                .getColor(SkinColorType.COMMON_WIDGET));
            } else {
                countText2.setTextColor(
                        com.zaltatro.common.skinpro.manager.SkinManager2.getInstance()
                                .getColor(SkinColorType.PRIMARY_TEXT));
            }
        }

        this.isSelected = isSelected;
    }

    /**
     * Reapplies the stored selection so both tints take the current skin's colours.
     */
    public void refreshSkin() {
        updateActionButtons(isSelected);
    }

    @Override
    protected void reportTopicStat() {
        // Reports the topic statistic with a fixed svar1 label, the caller's source values (null
        // if never set) and the parent's stat fo.
        com.zaltatro.common.statistics.report.StatisticsReporter.report(
                new EasyTraceTask(EasyTraceKeys.TOPIC_STAT).setSvar1("底部").setSvar2(source)
                        .setAbsSvar5(sourceExtra).setFo(getStatFo()));
    }

    public interface OnToggleListener {
        public void onToggled(boolean isOpen);
    }

    @Override
    protected void refreshDefaultHint() {
        // A null or empty fixed hint falls back to the parent's default hint; inputEditText is
        // used here without a null check.
        if (!TextUtils.isEmpty(mFixedHint)) {
            inputEditText.setHint(mFixedHint);
        } else {
            super.refreshDefaultHint();
        }

    }
}
