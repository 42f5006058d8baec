/*
 * Renders a comment share card to a Bitmap. Callers set a ShareSong and, optionally, cover and
 * background bitmaps, then call buildBitmap. buildBitmap inflates the card layout, fills it,
 * measures and lays it out at a fixed 123 by 220 dp, and draws it to an ARGB_8888 bitmap.
 * setShareSong must be called first, since layoutCard reads its fields.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.share.entity.ShareSong;

/**
 * 生成评论卡片图片
 */
public class CommentShareCardBuilder {
	private ShareSong shareSong;
	private Context context = null;
	private View cardView = null;

	private Bitmap coverBitmap = null;
	private Bitmap backgroundBitmap = null;

	public CommentShareCardBuilder(Context context2) {
		this.context = context2;
	}

	public CommentShareCardBuilder setShareSong(ShareSong song) {
		this.shareSong = song;
		return this;
	}

	public CommentShareCardBuilder setCoverBitmap(Bitmap cover) {
		this.coverBitmap = cover;
		return this;
	}

	public CommentShareCardBuilder setBackgroundBitmap(Bitmap back) {
		this.backgroundBitmap = back;
		return this;
	}

	/**
	 * Each call inflates a new view, so settings changed between calls show up in the next bitmap.
	 * The bitmap size is the measured size from layoutCard.
	 */
	public Bitmap buildBitmap() {
		layoutCard();
		// 创建bitmap
		Bitmap bitmap = Bitmap.createBitmap(cardView.getMeasuredWidth(), cardView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		// 创建画布
		Canvas mCanvas = new Canvas(bitmap);
		// 把view draw到canvas上
		cardView.draw(mCanvas);
		return bitmap;
	}

	private void layoutCard() {
		// The view is inflated with no parent, so it is never attached to a window; the explicit
		// measure and layout calls below are what size it.
		cardView = LayoutInflater.from(context).inflate(R.layout.cmt, null);
		((TextView) cardView.findViewById(R.id.meu)).setText(shareSong.trackName);
		((TextView) cardView.findViewById(R.id.mev)).setText(shareSong.artistName);
		((TextView) cardView.findViewById(R.id.mf0)).setText(shareSong.genre + "的评论");
		// Small fixed text sizes and a four-line limit keep the comment inside the small card.
		CommentExpandableTextView commentTV = cardView.findViewById(R.id.mf1);
		commentTV.setTextSize(5);
		commentTV.setMoreTextSize(5);
		commentTV.setMaxLines(4);
		commentTV.setTopicTextColor(0xffffffff);
		// The span text is built from shareSong.singerId. When remixArtist and remixName are both
		// non-empty, remixName is appended, followed by span text built from remixArtist.
		SpannableStringBuilder spannable = new SpannableStringBuilder(MessageSpanBuilder.build(context, commentTV.getContentView(), shareSong.singerId, true));
		if (!TextUtils.isEmpty(shareSong.remixArtist) && !TextUtils.isEmpty(shareSong.remixName)) {
			spannable.append(shareSong.remixName).append(MessageSpanBuilder.build(context, commentTV.getContentView(), shareSong.remixArtist, true));
			// The white span starts at singerId's length. With a 10-character singerId and a
			// 4-character remixName, it covers offsets 10 to 14.
			spannable.setSpan(new ForegroundColorSpan(0xffffffff), shareSong.singerId.length(), shareSong.singerId.length() + shareSong.remixName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		commentTV.setContent(spannable);

		// The cover view is shown only when a cover was given; otherwise it keeps its layout
		// default.
		if (coverBitmap != null) {
			ImageView cover = cardView.findViewById(R.id.mez);
			cover.setVisibility(View.VISIBLE);
			cover.setImageBitmap(coverBitmap);
		}

		// A blurred copy of the background fills mes, and the unblurred bitmap is shown in the
		// header view mex.
		if (backgroundBitmap != null) {
			((ImageView) cardView.findViewById(R.id.mes)).setImageBitmap(BitmapBlurUtil.blur(KGApplication.getContext(), backgroundBitmap, 25, 1));
			ImageView header = cardView.findViewById(R.id.mex);
			header.setVisibility(View.VISIBLE);
			header.setImageBitmap(backgroundBitmap);
		}

		// Exact specs fix the card at 123 by 220 dp whatever the content. Without measure and
		// layout, the measured size would stay 0 and Bitmap.createBitmap rejects zero dimensions.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.dipToPx(123.0F), View.MeasureSpec.EXACTLY);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.dipToPx(220.0F), View.MeasureSpec.EXACTLY);
		cardView.measure(widthMeasureSpec, heightMeasureSpec);
		cardView.layout(0, 0, cardView.getMeasuredWidth(), cardView.getMeasuredHeight());
	}
}
