/*
 * Shows a forwarded post's image URLs in one of two layouts: a single full-width square, or a row
 * of up to three equal squares. When there are more than three, an extra overlay frame with a
 * count appears. setImages copies the list and requests layout. onMeasure then picks the layout by
 * count, sizes and shows the image views, starts the Glide loads and sets the measured size.
 * Tapping an image or the overlay opens the preview screen at the matching position, then notifies
 * the optional listener with that index.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.comment.views.MaskedRoundedImageView;
import com.zaltatro.android.netmusic.discovery.flow.zone.ui.ImgPreviewActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 展示动态转发的图片
 */
public class KtvDynamicForwardImageView extends LinearLayout implements
		View.OnClickListener {

	/**
	 * Owned copy of the URLs; setImages replaces its contents rather than keeping the caller's
	 * list.
	 */
	private ArrayList<String> images;
	private MaskedRoundedImageView firstImage;
	private MaskedRoundedImageView secondImage;
	private FrameLayout thirdFrame;
	private MaskedRoundedImageView thirdImage;
	private FrameLayout moreFrame;
	private TextView moreCountView;

	private OnImageClickListener listener;
	/**
	 * Horizontal gap between squares in the row layouts.
	 */
	private static final int IMAGE_GAP = DisplayUtils.dpToPx(9.0F);

	public KtvDynamicForwardImageView(Context context, AttributeSet attrs,
									  int defStyle) {
		super(context, attrs, defStyle);
		images = new ArrayList<>();
		moreCountView = null;
		listener = null;
		initViews();
	}

	public KtvDynamicForwardImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		images = new ArrayList<>();
		moreCountView = null;
		listener = null;
		initViews();
	}

	public void setCornerRadius(float cornerRadius) {
		if (firstImage != null) firstImage.setCornerRadius(cornerRadius);
		if (firstImage != null) firstImage.setCornerRadius(cornerRadius);
		if (secondImage != null) secondImage.setCornerRadius(cornerRadius);
		if (thirdImage != null) thirdImage.setCornerRadius(cornerRadius);
	}

	public void setOnImageClickCallback(OnImageClickListener listener) {
		this.listener = listener;
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.cos, this, true);
		firstImage = findViewById(R.id.miw);
		secondImage = findViewById(R.id.mix);
		thirdFrame = findViewById(R.id.miy);
		thirdImage = findViewById(R.id.miz);
		moreFrame = findViewById(R.id.jr3);
		moreCountView = findViewById(R.id.mj0);
		firstImage.setOnClickListener(this);
		secondImage.setOnClickListener(this);
		thirdImage.setOnClickListener(this);
		moreFrame.setOnClickListener(this);
	}

	/**
	 * Maps the tapped view to an index: the second image gives 1, the third image and the overlay
	 * frame give 2, and any other view, including the first image, gives 0. The preview always
	 * opens with the whole list.
	 */
	public void onImageClicked(View v) {
		int position = 0;
		int id = v.getId();
		switch (id) {
			case R.id.jr3:
			case R.id.miz:
				position = 2;
				break;
			case R.id.mix:
				position = 1;
				break;
		}
		ImgPreviewActivity.start(getContext(), images, position);
		if (listener != null) {
			listener.onImageClick(position);
		}
	}

	/**
	 * A null list empties the view, which then measures to zero height; the overlay count text
	 * keeps its old value.
	 */
	public void setImages(ArrayList<String> images) {
		this.images.clear();
		if (images == null) {
			requestLayout();
			return;
		}
		this.images.addAll(images);
		// The overlay shows the total number of images, e.g. 7 for seven URLs, although only three
		// are drawn.
		if (moreCountView != null)
			moreCountView.setText(String.valueOf(this.images.size()));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the size part of the spec is read, whatever its mode, so the view takes the full
		// offered width.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		Rect rect = measureImages(width);
		// The parent measure runs after the layout params are set, so the children are measured at
		// their new sizes. setMeasuredDimension then replaces the result with the computed rect.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(rect.width(), rect.height());
	}

	/**
	 * Image loading happens here, inside measurement, so each measure pass issues new load
	 * requests. The rect's width is the offered width and its height is the row height, or 0 with
	 * no images.
	 */
	private Rect measureImages(int width) {
		Rect rect = new Rect();
		if (images.size() < 1) {
			rect.set(0, 0, width, 0);
			return rect;
		}

		switch (images.size()) {
			case 1:
				layoutOneImage(width, rect);
				break;
			case 2:
				layoutTwoImages(width, rect);
				break;
			case 3:
				layoutThreeImages(width, rect);
				break;
			default:
				layoutMoreImages(width, rect);
				break;
		}

		return rect;
	}

	/**
	 * A single image becomes a square as wide as the view; its leftMargin is not changed here.
	 */
	private void layoutOneImage(int width, Rect rect) {
		secondImage.setVisibility(View.GONE);
		thirdFrame.setVisibility(View.GONE);
		LayoutParams firstParams = (LayoutParams) firstImage.getLayoutParams();
		firstParams.width = width;
		firstParams.height = width;
		firstImage.setVisibility(View.VISIBLE);
		com.bumptech.glide.Glide.with(getContext()).load(images.get(0)).placeholder(R.drawable.dwp).into(firstImage);
		rect.set(0, 0, width, width);
	}

	private void layoutTwoImages(int width, Rect rect) {
		thirdFrame.setVisibility(View.GONE);

		// Three slots and two gaps share the width. For example, 1000px at a density where 9dp is
		// 27px gives (1000 - 54) / 3 = 315px per square, and integer division drops any remainder.
		// Two images use the same size as three, so the third slot stays empty.
		int imageWidth = (width - (IMAGE_GAP * 2)) / 3;
		LayoutParams firstParams = (LayoutParams) firstImage.getLayoutParams();
		firstParams.width = imageWidth;
		firstParams.height = imageWidth;
		firstParams.leftMargin = 0;
		firstImage.setVisibility(View.VISIBLE);
		com.bumptech.glide.Glide.with(getContext()).load(images.get(0)).placeholder(R.drawable.dwp).into(firstImage);

		LayoutParams secondParams = (LayoutParams) secondImage.getLayoutParams();
		secondParams.width = imageWidth;
		secondParams.height = imageWidth;
		secondParams.leftMargin = IMAGE_GAP;
		secondImage.setVisibility(View.VISIBLE);
		com.bumptech.glide.Glide.with(getContext()).load(images.get(1)).placeholder(R.drawable.dwp).into(secondImage);
		rect.set(0, 0, width, imageWidth);
	}

	private void layoutThreeImages(int width, Rect rect) {
		int imageWidth = (width - (IMAGE_GAP * 2)) / 3;
		LayoutParams firstParams = (LayoutParams) firstImage.getLayoutParams();
		firstParams.width = imageWidth;
		firstParams.height = imageWidth;
		firstParams.leftMargin = 0;
		firstImage.setVisibility(View.VISIBLE);
		com.bumptech.glide.Glide.with(getContext()).load(images.get(0)).placeholder(R.drawable.dwp).into(firstImage);

		LayoutParams secondParams = (LayoutParams) secondImage.getLayoutParams();
		secondParams.width = imageWidth;
		secondParams.height = imageWidth;
		secondParams.leftMargin = IMAGE_GAP;
		secondImage.setVisibility(View.VISIBLE);
		com.bumptech.glide.Glide.with(getContext()).load(images.get(1)).placeholder(R.drawable.dwp).into(secondImage);

		// The third image sits inside thirdFrame, so the frame gets the size and margin. The
		// overlay is hidden here, and layoutMoreImages turns it back on.
		LayoutParams thirdParams = (LayoutParams) thirdFrame.getLayoutParams();
		thirdParams.width = imageWidth;
		thirdParams.height = imageWidth;
		thirdParams.leftMargin = IMAGE_GAP;
		thirdFrame.setVisibility(View.VISIBLE);
		moreFrame.setVisibility(View.GONE);
		com.bumptech.glide.Glide.with(getContext()).load(images.get(2)).placeholder(R.drawable.dwp).into(thirdImage);
		rect.set(0, 0, width, imageWidth);
	}

	/**
	 * Four or more images draw the first three and show the overlay over the third slot.
	 */
	private void layoutMoreImages(int width, Rect rect) {
		layoutThreeImages(width, rect);
		moreFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * Tracking failures are swallowed so the tap still opens the preview.
	 */
	@Override
	public void onClick(View v) {
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable e) {
		}
		onImageClicked(v);
	}

	public interface OnImageClickListener {
		void onImageClick(int index);
	}
}
