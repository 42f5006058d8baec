/*
 * Shows a comment's text in one child text view whose size and text are rebuilt in every measure
 * pass according to a state: 0 shows all the text as is, 1 shows all of it plus a colored collapse
 * label on its own line, and 2 cuts it at maxLines and ends it with the ellipsis sign and a
 * colored expand label. Callers set content, state and maxLines, and each pass starts from content
 * again, so labels appended in earlier passes never pile up. Subclasses supply the labels, colors
 * and sizes. The state used in each pass is reported to a StateChangeListener, and touches on the
 * child go to a TouchStateListener.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinAware;

import java.util.ArrayList;

/**
 * 描述：用于显示展开，收起，及自适应高度的textview
 */
public abstract class ExpandableTextView extends FrameLayout implements SkinAware {

	/**
	 * 原始的文本
	 */
	private CharSequence content = null;

	/**
	 * 内部用于显示文本的textview
	 */
	private NoBottomEmptyTextView contentView = null;

	/**
	 * 当前显示的逻辑状态：0 自适应高度，1 展开，2 收起
	 */
	private int state = 2;

	/**
	 * 逻辑显示的最大行数
	 */
	private int maxLines = Integer.MAX_VALUE;
	/**
	 * 文本共有的行数
	 */
	private int lineCount = Integer.MAX_VALUE;

	/**
	 * 用于测量more字段的paint
	 */
	private TextPaint textPaint = null;
	/**
	 * 填充样式的paint
	 */
	private Paint fillPaint = null;

	private StateChangeListener stateListener = null;
	/**
	 * Gets down, up and cancel from the child's touch listener; up and cancel also request a new
	 * layout.
	 */
	private TouchStateListener touchListener = null;

	/**
	 * 获取ellisize的占位符
	 */
	protected abstract String getEllisizeSign();

	/**
	 * 展开的字符串，收起时显示在文本后面
	 */
	protected abstract String getExpandLeft();

	/**
	 * 收起的字符串，展开时显示在文本末尾
	 */
	protected abstract String getHideExpanded();

	/**
	 * more的文字颜色
	 */
	protected abstract int getMoreTextColor();

	/**
	 * more字段的文字大小（pixels）
	 */
	protected abstract int getMoreTextSize();

	/**
	 * 普通TextView的文字颜色
	 */
	protected abstract int getContentTextColor();

	/**
	 * 普通文字显示的大小（pixels）
	 */
	protected abstract int getContentTextSize();

	/**
	 * Both constructors end in init, so the child view and paints exist before any setter can run.
	 */
	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The abstract size and color getters are called here, inside the constructor chain, so
	 * subclass implementations run before any subclass field initializers have run.
	 */
	private void init() {
		contentView = new NoBottomEmptyTextView(getContext());
		// -1 and -2 are match-parent width and wrap-content height.
		LayoutParams params = new LayoutParams(-1, -2);
		contentView.setLayoutParams(params);
		// Pixel unit, matching getContentTextSize, which returns pixels.
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContentTextSize());

		CommentUtils.setLineSpacing(contentView);
		contentView.setCurNormalColor(getContentTextColor());
		contentView.setCurPressedColor(getContentTextColor());
		addView(contentView);

		textPaint = new TextPaint();
		// Used only in state 2 to measure the expand label with the more text size, which may
		// differ from the content paint.
		textPaint.setTextSize(getMoreTextSize());

		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				try {
					// Any failure in data collection is swallowed so it never blocks the touch
					// handling below.
					DataCollector.getInstance().collectTouch(v, e);
				} catch (Throwable t) {

				}
				return handleTouch(v, e);
			}

			// Returning false leaves the event unconsumed, so the text view's own touch handling
			// still runs after the listener calls.
			public boolean handleTouch(View v, MotionEvent e) {
				int action = e.getAction();
				switch (action) {
				case MotionEvent.ACTION_CANCEL:
					if (touchListener != null) {
						touchListener.onPressCancel();
					}
					// A new layout re-runs onMeasure, which rebuilds the child's text from
					// content.
					requestLayout();
					break;
				case MotionEvent.ACTION_DOWN:
					if (touchListener != null) {
						touchListener.onPressDown();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (touchListener != null) {
						touchListener.onPressUp();
					}
					requestLayout();
					break;
				}

				return false;
			}
		});

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void updateSkin() {
		if (contentView != null) {
			contentView.updateSkin();
		}
	}

	/**
	 * Only stores the text; the child receives it at the next measure pass.
	 */
	public void setContent(CharSequence content) {
		this.content = content;
		requestLayout();
	}

	/**
	 * Takes 0, 1 or 2 as handled in onMeasure; onMeasure overwrites the field with 0 whenever the
	 * text fits in maxLines, so a later expand or collapse needs another call here.
	 */
	public void setState(int state) {
		this.state = state;
		requestLayout();
	}

	public int getState() {
		return state;
	}

	public CharSequence getContent() {
		return content;
	}

	/**
	 * 设置最大的行数，进行控制
	 */
	public void setMaxLines(int maxLines) {
		// No layout is requested, so the new limit applies at the next measure pass.
		this.maxLines = maxLines;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() < 1) {
			setMeasuredDimension(0, 0);
			return;
		}
		contentView.setText(content);
		// Unlimited lines so this first measure covers the whole text.
		contentView.setMaxLines(Integer.MAX_VALUE);
		contentView.measure(widthMeasureSpec, heightMeasureSpec);
		StaticLayout staticLayout = new StaticLayout(content == null ? "" : content, contentView.getPaint(),
				contentView.getMeasuredWidth(),
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		lineCount = staticLayout.getLineCount();
		// Text that fits switches to state 0, and the field keeps that value for later passes.
		if (lineCount <= maxLines) {
			state = 0;
		}
		switch (state) {
		case 0:// 自适应高度
			contentView.setVisibility(VISIBLE);
			// The height leaves out the child's getBottomEmptyHeight value.
			setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight() - contentView.getBottomEmptyHeight());
			setAdjustTextState(0);
			break;
		case 1:// 显示全部
			contentView.setVisibility(VISIBLE);
			contentView.setMaxLines(Integer.MAX_VALUE);
			if (!TextUtils.isEmpty(getHideExpanded())) {
				SpannableString expand = new SpannableString(getHideExpanded());
				expand.setSpan(new ForegroundColorSpan(getMoreTextColor()), 0, expand.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The collapse label goes on its own line after the full text.
				contentView.append("\n");
				contentView.append(expand);
			}
			contentView.measure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight() - contentView.getBottomEmptyHeight());
			setAdjustTextState(1);
			break;
		case 2:// 显示n行，并显示more
			// Each newline gets a space inserted before it; this local shadows the field for the
			// rest of this case.
			CharSequence content = replaceNewlinesWithSpace(this.content);
			contentView.setText(content);
			contentView.setVisibility(VISIBLE);
			contentView.setMaxLines(maxLines);
			contentView.measure(widthMeasureSpec, heightMeasureSpec);
			// This view's size is fixed from the text clipped at maxLines, before any label is
			// appended, so the later appends do not change it.
			setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight() - contentView.getBottomEmptyHeight());

			Layout contentLayout = contentView.getLayout();
			TextPaint mTextPaint = contentLayout.getPaint();
			if (mTextPaint == null) {
				// 各种异常
				setAdjustTextState(2);
				return;
			}
			if (contentLayout.getLineCount() <= 0) {
				// 各种异常
				setAdjustTextState(2);
				return;
			}
			int lastLineIndex = maxLines - 1;
			int lineStart = contentLayout.getLineStart(lastLineIndex);
			int lineEnd = contentLayout.getLineEnd(lastLineIndex);
			CharSequence lastLineString = content.subSequence(lineStart, lineEnd)
					+ getEllisizeSign();

			SpannableString expand = new SpannableString(getExpandLeft());
			expand.setSpan(new ForegroundColorSpan(getMoreTextColor()), 0, expand.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The label is measured with textPaint at the more text size, the last line with the
			// child's own paint.
			float exapndTextWidth = textPaint.measureText(expand, 0, expand.length());
			float lastLineWidth = mTextPaint.measureText(lastLineString, 0, lastLineString.length());

			float contentWidth = contentView.getMeasuredWidth();
			float cutProblemWidth = contentWidth - lastLineWidth;

			// Example: width 300, last line plus sign 280 and label 40 leave 20, which is at most
			// 40, so the line is shortened.
			if (cutProblemWidth <= exapndTextWidth) {
				// Drops one character from the end per round until the line plus sign leaves at
				// least the label width, or until lineEnd reaches lineStart and nothing is left to
				// drop.
				while (contentWidth - (lastLineWidth = mTextPaint.measureText(lastLineString, 0, lastLineString.length())) < exapndTextWidth) {
					if (--lineEnd > lineStart) {
						lastLineString = content.subSequence(lineStart, lineEnd)
								+ getEllisizeSign();
					} else {
						break;
					}
				}
			}
			// Keeps the text up to the cut point, without trailing newlines, so the sign follows
			// the last visible character.
			contentView.setText(trimTrailingNewlines(content.subSequence(0, lineEnd)));
			contentView.append(getEllisizeSign());
			// The child is measured with the sign but before the expand label is appended; this
			// view's measured size set above stays as it is.
			contentView.measure(widthMeasureSpec, heightMeasureSpec);
			contentView.append(expand);
			setAdjustTextState(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Example: "ab\n\n" ends at index 1 after the loop and becomes "ab"; when only the first
	 * character or nothing remains (end 0 or -1), the input comes back unchanged.
	 */
	private CharSequence trimTrailingNewlines(CharSequence str) {
		if (TextUtils.isEmpty(str)) {
			return str;
		}
		int len = str.length();
		int end = len - 1;
		while (end >= 0 && str.charAt(end) == '\n') {
			end--;
		}
		if (end > 0 && end < len) {
			return str.subSequence(0, end + 1);
		}
		return str;
	}

	/**
	 * Inserts a space before each newline and keeps the newline; offset shifts each index by the
	 * spaces inserted before it, so "a\n\nb" gives indexes 1 and 3 and becomes "a \n \nb".
	 */
	private CharSequence replaceNewlinesWithSpace(CharSequence source) {
		if (source == null) {
			return null;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(source);
		int length = source.length();
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		int offset = 0;
		for (int i = 0; i < length; i++) {
			if (source.charAt(i) == '\n') {
				indexes.add(i + offset);
				offset++;
			}
		}
		if (offset > 0) {
			for (Integer index : indexes) {
				// 插入位置超出长度时跳过
				if (index < ssb.length()) {
					ssb.insert(index, " ");
				}
			}
			source = ssb.subSequence(0, ssb.length());
		}

		return source;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The child fills this view's measured area, which onMeasure may have made shorter than
		// the child's own measured height.
		contentView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}

	/** Hears the presses on the text (down, up, cancel). */
	public void setTouchStateListener(TouchStateListener listener) {
		this.touchListener = listener;
	}

	/**
	 * 获取展示文本的textview
	 */
	public TextView getContentView() {
		return contentView;
	}

	/**
	 * 通知当前显示的状态
	 */
	private void setAdjustTextState(int state) {
		// Runs at the end of every measure pass, so a listener hears the state even when it has
		// not changed.
		if (stateListener != null) {
			stateListener.onStateChanged(state);
		}
	}

	/**
	 * Receives 0, 1 or 2 as chosen in onMeasure.
	 */
	public interface StateChangeListener {
		/**
		 * 状态发生变化
		 */
		public void onStateChanged(int state);
	}

	/**
	 * All three calls come from the child's touch listener before the event reaches the text view
	 * itself.
	 */
	public interface TouchStateListener {
		/**
		 * 按下
		 */
		public void onPressDown();

		/**
		 * 松开
		 */
		public void onPressUp();

		/**
		 * 取消按下
		 */
		public void onPressCancel();
	}

}
