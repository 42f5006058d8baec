/*
 * Shows one comment as a rounded card with three parts: the formatted text capped at four lines, a
 * like count when there is at least one like, and the first attached image. setCurrentComment
 * stores the entity and binds it, and a null entity hides the whole view. Tapping the image passes
 * the stored comment to the registered listener. Both background shapes take their colours from
 * the skin and are rebuilt on updateSkin.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

public class HQDynCmtView extends LinearLayout implements SkinAware {
	private CommentExpandableTextView contentView;
	private TextView likeBadge;
	private TextView likeCountView;
	private ImageView commentImageView;

	private OnCommentClickListener listener;

	/**
	 * Last entity passed to setCurrentComment. bindComment reads it, and the image click reports
	 * it, so a click after a rebind reports the newer comment.
	 */
	private CommentEntity comment;

	public HQDynCmtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public HQDynCmtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.ym, this, true);
		likeBadge = findViewById(R.id.g_7);
		likeCountView = findViewById(R.id.g_8);
		commentImageView = findViewById(R.id.g__);
		contentView = findViewById(R.id.g_9);
		// The text and its more-link both use size 14. The outer view caps at four lines with its
		// own ellipsizing off, while the inner text view cuts off with an ellipsis at the end.
		contentView.setTextSize(14);
		contentView.setMoreTextSize(14);
		contentView.setMaxLines(4);
		contentView.setNeedEllisize(false);
		contentView.getContentView().setMaxLines(4);
		contentView.getContentView().setEllipsize(TextUtils.TruncateAt.END);
		applyBackground();
	}

	/**
	 * Builds new drawables on each call so updateSkin picks up the current skin: a 9dp-radius
	 * badge in the headline text colour and an 8dp-radius card in the message box colour.
	 */
	private void applyBackground() {
		GradientDrawable badgeDrawable = new GradientDrawable();
		badgeDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
		badgeDrawable.setCornerRadius(DisplayUtils.dpToPx(9.0F));
		likeBadge.setBackground(badgeDrawable);

		GradientDrawable selfDrawable = new GradientDrawable();
		selfDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.MSG_BOX));
		selfDrawable.setCornerRadius(DisplayUtils.dpToPx(8.0F));
		setBackground(selfDrawable);
	}

	@Override
	public void updateSkin() {
		applyBackground();
	}

	public void setCurrentComment(CommentEntity comment) {
		this.comment = comment;
		bindComment();
	}

	private void bindComment() {
		final CommentEntity comment = this.comment;
		if (comment == null) {
			setVisibility(View.GONE);
			return;
		}
		// The truncation settings from initViews are applied again after setContent on every bind,
		// not only at construction.
		contentView.setContent(comment.getContent().getContentFormatted());
		contentView.getContentView().setMaxLines(4);
		contentView.getContentView().setEllipsize(TextUtils.TruncateAt.END);

		// Missing like info, or a count below 1, hides the count; otherwise the formatted count is
		// shown with a fixed suffix.
		if (this.comment.likeInfo == null || this.comment.likeInfo.count < 1) {
			likeCountView.setVisibility(View.GONE);
		} else {
			likeCountView.setVisibility(View.VISIBLE);
			likeCountView.setText(StringUtils.formatCount(this.comment.likeInfo.count) + "赞");
		}

		ArrayList<CommentContentEntity.ImagesBean> images = this.comment.getCmtImageEntities();
		// Only the first image is shown, at the screen width minus 98dp. For example, 1080px minus
		// 294px at a density where 1dp is 3px gives 786px.
		if (CollectionUtils.isEmpty(images)) {
			commentImageView.setVisibility(View.GONE);
		} else {
			final CommentContentEntity.ImagesBean image = images.get(0);
			MusicCircleHelper.bindCommentImage(commentImageView,
					DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(98.0F), image);
			commentImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A failure in click tracking is swallowed so the listener is still notified.
					try {
						DataCollector.getInstance().trackClick(v);
					} catch (Throwable e) {
					}
					notifyListener(v);
				}
			});
		}
		setVisibility(View.VISIBLE);
	}

	/**
	 * Passes the stored comment, not the tapped view; with no listener the tap is only tracked.
	 */
	private void notifyListener(View v) {
		if (listener != null) listener.onCommentClick(comment);
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public HQDynCmtView setOnCommentClickListener(OnCommentClickListener listener) {
		this.listener = listener;
		return this;
	}

	public interface OnCommentClickListener {
		void onCommentClick(CommentEntity comment);
	}
}
