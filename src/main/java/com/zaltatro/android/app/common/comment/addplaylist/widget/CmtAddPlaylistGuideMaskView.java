/*
 * Builds a dismissible guide overlay entirely in code. A rounded, single-line TextView bubble sits
 * above an arrow view of the same color, both stacked in a vertical LinearLayout that this
 * RelativeLayout pins to its bottom-right corner. A tap anywhere on the overlay records the click
 * and hides the view. Setting the view to GONE, or detaching it from the window, cancels the
 * running animator set held in the package-visible animatorSet field.
 */
package com.zaltatro.android.app.common.comment.addplaylist.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.view.PopupArrowView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

public class CmtAddPlaylistGuideMaskView extends RelativeLayout {
    private LinearLayout container;
    /**
     * Pixel sizes converted from dp once, when the class loads, and shared by every instance.
     */
    private static final int BUBBLE_HEIGHT;
    private static final int ARROW_HEIGHT;
    private static final int ARROW_WIDTH;
    /**
     * Width in pixels that the bubble text needs, including its horizontal padding; it is worked
     * out in initView.
     */
    private int bubbleWidth;
    PopupArrowView arrowView;

    static {
        BUBBLE_HEIGHT = DisplayUtils.dip2px(32f);
        ARROW_HEIGHT = DisplayUtils.dip2px(5f);
        ARROW_WIDTH = DisplayUtils.dip2px(11f);
    }

    public CmtAddPlaylistGuideMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CmtAddPlaylistGuideMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The view gives itself wrap-content params, but a parent that adds it with its own params
        // replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Right and bottom gravity places the single child container in the bottom-right corner of
        // this layout.
        setGravity(Gravity.RIGHT | Gravity.BOTTOM);

        TextView bubbleView = new TextView(context);
        bubbleView.setText("分享一下你发现的好歌单吧~");
        bubbleView.setPadding(DisplayUtils.dip2px(15f), 0, DisplayUtils.dip2px(15f), 0);
        bubbleView.setTextColor(0xffffffff);
        bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dip2px(13f));
        bubbleView.setSingleLine();
        bubbleView.setGravity(Gravity.CENTER);
        bubbleView.setIncludeFontPadding(false);

        // Takes the paint's text width plus left and right padding and truncates the sum to int,
        // so a text width of 300.6 px plus two 30 px paddings gives 360.
        bubbleWidth = (int) (bubbleView.getPaint().measureText("分享一下你发现的好歌单吧~") + bubbleView.getPaddingLeft() + bubbleView.getPaddingRight());

        GradientDrawable bubbleDrawable = new GradientDrawable();
        // A radius of half the height gives fully round ends, making a pill shape; the division is
        // integer, so a 64 px height gives a radius of 32.
        bubbleDrawable.setCornerRadius(BUBBLE_HEIGHT / 2);
        bubbleDrawable.setColor(context.getResources().getColor(R.color.be));
        bubbleView.setBackground(bubbleDrawable);
        // The height is fixed and the width wraps; CENTER gravity together with no font padding
        // keeps the text vertically centered within that height.
        bubbleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, BUBBLE_HEIGHT));

        arrowView = new PopupArrowView(context);
        LinearLayout.LayoutParams arrowLP = new LinearLayout.LayoutParams(ARROW_WIDTH, ARROW_HEIGHT);
        // Right gravity with a 20 dp right margin overrides the container's CENTER_HORIZONTAL for
        // the arrow alone, so it sits near the bubble's right end.
        arrowLP.gravity = Gravity.RIGHT;
        arrowLP.rightMargin = DisplayUtils.dip2px(20f);
        arrowView.setLayoutParams(arrowLP);
        // Uses the same color resource as the bubble so that the arrow and bubble read as one
        // shape.
        arrowView.setColor(context.getResources().getColor(R.color.be));

        container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        // Lets the bubble and arrow draw beyond the container's bounds.
        container.setClipChildren(false);
        container.addView(bubbleView);
        container.addView(arrowView);
        addView(container);
        setOnClickListener(new View.OnClickListener() {
            void hideView(View v) {
                // This goes through the override below, so hiding on click also cancels any
                // running animation.
                setVisibility(GONE);
            }
            @Override
            public void onClick(View v) {
                try {
                    // Tracking errors are swallowed so that the overlay still hides.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // do nothing
                }
                hideView(v);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            cancelAnimation();
        }
    }

    /**
     * Acts only when a set exists and is running, so a set that is not running keeps its
     * reference. Listeners are removed before cancel so that their cancel and end callbacks do not
     * fire, and the field is then cleared.
     */
    private void cancelAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    /**
     * Read and cleared only by cancelAnimation; nothing in this class assigns it.
     */
    AnimatorSet animatorSet;
}
