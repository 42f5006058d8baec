/*
 * Lays out a RelativeLayout row, then narrows or hides one trailing child so the row fits. When
 * shouldAdjust is true, it adds up the widths and horizontal margins of every child except the
 * trailing view and the rank layout. With what remains, it either hides the trailing view (under
 * 50dp left) or sets its width to exactly the space left. When shouldAdjust is false, it instead
 * sizes the trailing view against the screen width, less the like layout, the rank layout's real
 * width and two 7dp gaps. resetTrailingWidth puts the width back to WRAP_CONTENT so the next
 * measure starts from the view's natural size.
 */
package com.zaltatro.android.userCenter.newest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class UserCenterFixLinearLayout extends RelativeLayout {

    /**
     * Looked up by id after inflation; when trailingView is null, onMeasure stops after the normal
     * measure and adjusts nothing.
     */
    private View trailingView;
    private SpecialMasterRankLayout rankLayout;

    // 重置宽度时记录的可见性，下次测量时恢复
    private Integer savedVisibility = null;
    // 控制测量时是否按剩余宽度进行调整
    private boolean shouldAdjust = true;

    public UserCenterFixLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCenterFixLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        trailingView = findViewById(R.id.ihf);
        rankLayout = (SpecialMasterRankLayout) findViewById(R.id.ihi);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures every non-GONE child again with this layout's own specs; the sums below read
        // the measured widths this pass leaves.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        if (trailingView != null) {
            if (shouldAdjust) {
                int childCount = getChildCount();
                int totalWidth = 0;
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child == trailingView || child == rankLayout) {
                        continue;
                    }
                    LayoutParams params = (LayoutParams) child.getLayoutParams();
                    totalWidth += child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                }

                LayoutParams trailingViewParams = (LayoutParams) trailingView.getLayoutParams();
                // Space left after the other children and the trailing view with its margins.
                // Example: row 1080, others 700, trailing 300 with 20 + 20 margins gives 1080 -
                // 700 - 300 - 40 = 40, so nothing changes; with a 400 trailing view it is -60 and
                // the branch below runs.
                int remainingWidth = getMeasuredWidth() - totalWidth - trailingView.getMeasuredWidth() - trailingViewParams.leftMargin - trailingViewParams.rightMargin;

                // savedVisibility is never set back to null here, so once resetTrailingWidth has
                // run, each adjusting pass first restores that visibility before the check below
                // can hide the view again.
                if(savedVisibility != null) {
                    trailingView.setVisibility(savedVisibility);
                }

                if (DebugLog.isDebug) {
                    DebugLog.trace("UserCenterFixLinearLayout", "remainingWidth:" + remainingWidth);
                }
                if (remainingWidth < 0) {
                    //可用宽度小于50dp时隐藏
                    if (getMeasuredWidth() - totalWidth - trailingViewParams.leftMargin - trailingViewParams.rightMargin < DisplayUtils.dipToPixels(50)) {
                        trailingView.setVisibility(INVISIBLE);
                    } else {
                        // In the -60 example the trailing view gets 1080 - 700 - 40 = 340. The
                        // pass requested next measures it at exactly 340, so remainingWidth comes
                        // out 0 and no further request follows.
                        trailingViewParams.width = getMeasuredWidth() - totalWidth - trailingViewParams.leftMargin - trailingViewParams.rightMargin;
                        trailingView.setLayoutParams(trailingViewParams);
                        requestLayout();
                    }
                }
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.debug("zhpu_layout2",
                            getMeasuredWidth() + "," + rankLayout.getRealWidth() + "," + rankLayout.getMeasuredWidth() + "," + trailingView.getMeasuredWidth() + "，" + trailingView.getVisibility());
                }

                // This path only acts while the rank layout reports a rank is shown; otherwise the
                // trailing view keeps whatever width it last had.
                if (!rankLayout.isShowingRank()) return;
                int rankWidth = (int) rankLayout.getRealWidth();
                int tipWidth = trailingView.getMeasuredWidth();
                // 仅用于日志输出
                int likeWidth = Math.max(0, rankLayout.getLikeLayoutWidth() - DisplayUtils.dipToPixels(70));

                // Max with 0dp only clamps a negative like width. Example at density 3: screen
                // 1080, like 200, rank 300 and two 21px gaps gives 1080 - 200 - 21 - 300 - 21 =
                // 538, so a 600px tip shrinks to 538.
                int trailWidth = DisplayUtils.getScreenWidth() - Math.max(rankLayout.getLikeLayoutWidth(), DisplayUtils.dipToPixels(0)) - DisplayUtils.dipToPixels(7) - rankWidth - DisplayUtils.dipToPixels(7);

                if (DebugLog.isDebug) {
                    DebugLog.debug("zhpu_layout2.5", trailWidth + "," + tipWidth + ", likewidth:" + likeWidth);
                }
                if (trailWidth < tipWidth) {
                    // 需要更改宽度
                    LayoutParams trailLp = (LayoutParams) trailingView.getLayoutParams();
                    int newTrailWidth = trailWidth;
                    trailLp.width = newTrailWidth;
                    trailingView.setLayoutParams(trailLp);

                    LayoutParams rankLp = (LayoutParams) rankLayout.getLayoutParams();
                    // Pins the rank layout to its real width, which was cut down to an int at the
                    // cast above, so it keeps that width in the next pass.
                    rankLp.width = rankWidth;
                    rankLayout.setLayoutParams(rankLp);
                    // 重新layout
                    requestLayout();

                    if (DebugLog.isDebug) {
                        DebugLog.debug("zhpu_layout3", getMeasuredWidth() + "," + rankLayout.getRealWidth() + "," + trailingView.getMeasuredWidth() + "," + trailingView.getLayoutParams().width + "，" + trailingView.getVisibility());
                    }
                }
            }
        }
    }

    /**
     * Picks which path onMeasure takes; it requests no layout itself, so it only applies on the
     * next measure.
     */
    public void setShouldAdjust(boolean shouldAdjust) {
        this.shouldAdjust = shouldAdjust;
    }

    /**
     * Sets the trailing view back to WRAP_CONTENT after an earlier shrink, and records its current
     * visibility so the next adjusting measure puts it back.
     */
    public void resetTrailingWidth() {
        if (trailingView != null) {
            LayoutParams trailingViewParams = (LayoutParams) trailingView.getLayoutParams();
            trailingViewParams.width = LayoutParams.WRAP_CONTENT;
            trailingView.setLayoutParams(trailingViewParams);
            savedVisibility = trailingView.getVisibility();
            requestLayout();
        }
    }
}
