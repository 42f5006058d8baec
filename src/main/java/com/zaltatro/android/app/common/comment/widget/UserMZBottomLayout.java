/*
 * Layout for a comment body holding expandable text, an icon, a round image view and an images
 * view, all found by id after inflation. setText applies the current line limit, hands the content
 * to the text view and hides it when the content is empty. A click is tracked by the data
 * collector and then flips an expanded flag, which is reported with the stored position to the
 * expand listener and saved into expandStates when that map exists. updateSkin recolours a
 * gradient background from the active skin.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.gifcomment.search.GifCommenRoundImageView;
import com.zaltatro.android.denpant.callback.CommentAdCallback;
import com.zaltatro.android.musiccloud.ui.MZDynamicImagesView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

@SuppressWarnings("unused")
public class UserMZBottomLayout extends LinearLayout implements View.OnClickListener,
		SkinAware {
	public CommentExpandableTextView contentTextView = null;
	public ImageView iconView;
	private GifCommenRoundImageView roundImageView;
	private int position;
	private ExpandableTextViewLayout.ExpandClickListener expandClickListener;
	private int maxLines = 5;
	public MZDynamicImagesView imagesView = null;

	private boolean measured = false;
	private boolean pendingMeasure;

	public UserMZBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	@TargetApi(11)
	public UserMZBottomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs);
	}

	public void setExpandClickListener(ExpandableTextViewLayout.ExpandClickListener listsner) {
		this.expandClickListener = listsner;
	}

	/**
	 * Starts true, so the first toggle reports false.
	 */
	private boolean isExpanded = true;
	private Integer positionCache = null;
	private CommentAdCallback pendantLifeCycleMgr = null;
	private SparseBooleanArray expandStates;

	public void onExpandToggle(View v) {
		isExpanded = !isExpanded;
		if (this.expandClickListener != null) {
			expandClickListener.onExpandChanged(v, isExpanded, position);
		}
		// Saved only when a state map is present, keyed by position.
		if (expandStates != null)
			expandStates.put(position, isExpanded);
	}

	public void setOnContentClickListener(CommentExpandableTextView.OnContentClickListener click) {
		// Ignored if contentTextView was not found.
		if (contentTextView != null) {
			contentTextView.setOnContentClickListener(click);
		}
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		findViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Clears pendingMeasure on the first visible measure after setText; both branches measure
		// through LinearLayout the same way.
		if (pendingMeasure && getVisibility() != GONE && !measured) {
			pendingMeasure = false;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private void initAttributes(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				ResourceIds.Styleable.K);
		typedArray.recycle();
	}

	private void findViews() {
		contentTextView = (CommentExpandableTextView) findViewById(R.id.e0f);
		iconView = (ImageView) findViewById(R.id.gyg);
		roundImageView = (GifCommenRoundImageView) findViewById(R.id.gyf);
		imagesView = (MZDynamicImagesView) findViewById(R.id.i3n);

	}

	public void setState(int type) {
		if (contentTextView != null) {
			contentTextView.setState(type);
		}
	}

	/**
	 * Calls the text view without a null check, so this must come after onFinishInflate, unlike
	 * setState and getText.
	 */
	public void setText(CharSequence content) {
		this.pendingMeasure = true;
		// Uses maxLines as of this call; a later setMaxLines takes effect only on the next
		// setText.
		contentTextView.setMaxLines(getMaxLines());
		contentTextView.setContent(content);
		contentTextView.setVisibility(TextUtils.isEmpty(content) ? View.GONE
				: View.VISIBLE);
	}

	private int getMaxLines() {
		return maxLines;
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public TextView getContentView() {
		return contentTextView.getContentView();
	}

	public CharSequence getText() {
		// Returns an empty string rather than null before the views are found.
		return contentTextView == null ? "" : contentTextView.getContent();
	}

	public void setPendantLifeCycleMgr(CommentAdCallback pendantLifeCycleMgr) {
		this.pendantLifeCycleMgr = pendantLifeCycleMgr;
	}

	/**
	 * Only FrameLayout params are changed, getting a 15 dp top margin; other param types are left
	 * untouched.
	 */
	private void setupLayoutParams(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
			params.topMargin = DisplayUtils.dpToPx(15F);
			view.setLayoutParams(params);
		}
	}

	@Override
	public void updateSkin() {
		updateBackgroundColor();
	}

	private void updateBackgroundColor() {
		// Only GradientDrawable backgrounds are recoloured: white for simple or solid-colour
		// skins, otherwise the skin's BOLD_LINE colour.
		if (getBackground() != null && getBackground() instanceof GradientDrawable) {
			GradientDrawable gradientDrawable = (GradientDrawable) getBackground();
			if (SkinUtils.isSimpleSkin() || SkinUtils.isSolidColorSkin()) {
				gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
			} else {
				gradientDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Any Throwable from click tracking is swallowed so the toggle below still runs.
		try {
			DataCollector.getInstance().trackClick(v);
		} catch (Throwable e) {
		}
		onExpandToggle(v);
	}
}
