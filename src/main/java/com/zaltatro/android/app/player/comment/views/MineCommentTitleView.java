/*
 * Shows a collapsible section header for a comment list: a title chosen from the entity's view
 * type, an optional subtitle, and an arrow rotated to show whether the section is expanded or
 * collapsed. setData stores the entity and binds it, and the arrow animates only when the expanded
 * state actually changes. A click on the header is tracked, then passed to the listener with the
 * clicked view's id and the bound entity.
 */
package com.zaltatro.android.app.player.comment.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.interpolator.EaseInterpolator;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 我的评论 标题View
 */

public class MineCommentTitleView extends LinearLayout implements View.OnClickListener, SkinAware {

    private CommentEntity entity;

    private View contentView;
    private View spacerView;

    private ImageView arrowView;
    private TextView subtitleView;
    private TextView titleView;

    private ItemClickListener itemClickListener;

    /**
     * Starts false, so binding a collapsed entity first snaps the arrow to -90 degrees, while an
     * expanded one animates it to 0.
     */
    private boolean expanded;


    public MineCommentTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * The entity must not be null, because bindEntity reads its fields directly.
     */
    public void setData(CommentEntity entity) {
        this.entity = entity;

        bindEntity();
    }


    private void bindEntity() {
        setExpand(entity.isExpand);

        // Only 16 and 17 set a title; any other value keeps the text from the previous bind, which
        // matters when the view is reused.
        if (entity.specialViewType == 16) {
            titleView.setText("我发布的评论");
        }
        else if (entity.specialViewType == 17) {
            titleView.setText("我关注人的评论");
        }

        // Empty or null subtitles hide the view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(entity.subtitleText)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(entity.subtitleText);
        }
        else {
            subtitleView.setVisibility(View.GONE);
        }

        // 修改 间距
        updateMargins();
    }


    /**
     * spacerView must have RelativeLayout params, or the cast throws. Both states apply 13dp above
     * and below.
     */
    private void updateMargins() {
        // 展开
        if (entity.isExpand) {
            int topMargin = DisplayUtil.dp2px(getContext(), 13f);
            int bottomMargin = DisplayUtil.dp2px(getContext(), 13f);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) spacerView.getLayoutParams();
            lp.topMargin = topMargin;
            lp.bottomMargin = bottomMargin;
            spacerView.setLayoutParams(lp);
        }

        else {
            int topMargin = DisplayUtil.dp2px(getContext(), 13f);
            int bottomMargin = DisplayUtil.dp2px(getContext(), 13f);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) spacerView.getLayoutParams();
            lp.topMargin = topMargin;
            lp.bottomMargin = bottomMargin;
            spacerView.setLayoutParams(lp);
        }
    }


    private void initViews() {
        // Inflating with no parent drops the root's XML layout params, so addView gives
        // contentView this LinearLayout's default params.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.mine_comment_title_view, null, false);
        addView(contentView);

        spacerView = findViewById(R.id.mine_comment_title_spacer);

        arrowView = (ImageView) findViewById(R.id.mine_comment_title_arrow);

        subtitleView = (TextView) findViewById(R.id.mine_comment_title_subtitle);
        subtitleView.setTypeface(AkrobatFont.getInstance().getTypeface());

        titleView = (TextView) findViewById(R.id.mine_comment_title_text);

        // The whole header is the click target, so dispatchItemClick receives this view and passes
        // its id.
        setOnClickListener(this);
    }


    public void setExpand(boolean expand) {
        // An animation starts from the arrow's current rotation. If the state is unchanged, the
        // arrow is set straight to the target angle.
        if (expand != expanded) {

            expanded = expand;

            ObjectAnimator animator = null;
            if (expand) {
                animator = ObjectAnimator.ofFloat(arrowView, "rotation", arrowView.getRotation(), 0f);
            }
            else {
                animator = ObjectAnimator.ofFloat(arrowView, "rotation", arrowView.getRotation(), -90f);
            }

            animator.setDuration(320);
            animator.setInterpolator(new EaseInterpolator());
            animator.start();
        }
        else {
            arrowView.setRotation(expand ? 0f : -90f);
        }
    }


    public void dispatchItemClick(View view) {
        int id = view.getId();

        if (itemClickListener != null) {
            itemClickListener.onItemClick(id, entity);
        }
    }


    @Override
    public void onClick(View view) {
        // Tracking failures are swallowed so the click is always forwarded.
        try {
            DataCollector.getInstance().trackClick(view);
        }
        catch (Throwable e) {
        }

        dispatchItemClick(view);
    }


    @Override
    public void updateSkin() {
    }





    /**
     * Receives the clicked view's id and the entity bound by setData, which is null if no data was
     * set.
     */
    public static interface ItemClickListener {
        public void onItemClick(int id, CommentEntity entity);
    }

}
