/*
 * Draws a text followed by a link-style suffix from spanText, all in one StaticLayout sized to the
 * view width. buildLayout runs from onMeasure, and from the setters once a width is known. It cuts
 * the text to about two lines with splitText and measures how much room the last line leaves. It
 * then appends the suffix on the same line, puts it on a new line, or ellipsizes the text so text
 * and suffix fit. onDraw only paints the prepared layout, so every visible change has to go
 * through buildLayout first.
 */
package com.zaltatro.android.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class MoreTextView extends View implements SkinAware {
	private String text = "default";
	/**
	 * Text after splitText, with a newline between the first and second line; the span builders
	 * append the suffix to it.
	 */
	private String displayText;
	/**
	 * Suffix actually shown: equal to linkText, or empty when hidden through setSpanTextVisible.
	 */
	private String spanText;
	private String linkText;
	private int textSize;
	private int textColor;
	private StaticLayout layout;
	private TextPaint textPaint = new TextPaint();
	private TextPaint spanPaint = new TextPaint();
	/**
	 * Reused buffer that splitText clears on each call.
	 */
	private StringBuilder textBuilder = new StringBuilder();

	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Skin widget colour at 60% alpha; updateSkin computes it the same way so both stay
		// matched.
		textColor = SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(
				SkinColorType.BASIC_WIDGET), 0.6f);
		textSize = DisplayUtils.dpToPx(13f);
		linkText = context.getString(R.string.kg_kan_rec_banner_view_link);
		spanText = linkText;
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		// spanPaint only measures the suffix width; the suffix itself is drawn through
		// CenteredTextSpan with textPaint's layout.
		spanPaint.setTextSize(textSize);
	}

	/**
	 * Takes effect at the next buildLayout; nothing is rebuilt or redrawn here.
	 */
	public void setSpanText(String netLinkText) {
		linkText = netLinkText;
		spanText = netLinkText;
	}

	public void setSpanTextVisible(boolean visible) {
		// Hiding keeps linkText, so showing again restores the last value passed to setSpanText.
		spanText = visible ? linkText : "";
		// Width is 0 before the first layout pass; in that case onMeasure builds the layout
		// instead.
		if (getWidth() > 0) {
			buildLayout(getWidth());
			invalidate();
		}
		this.requestLayout();
	}

	public void setText(String string) {
		this.text = string;
		if (getWidth() > 0) {
			buildLayout(getWidth());
		}
		this.requestLayout();
	}

	public String getText() {
		return text;
	}

	private void buildLayout(int width) {
		int textWidth = width - this.getPaddingLeft() - this.getPaddingRight();
		splitText(textWidth);
		displayText = textBuilder.toString();
		int displayWidth = textWidth;
		layout = new StaticLayout(displayText, textPaint, textWidth,
				Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
		int lineCount = layout.getLineCount();
		float wordsWidth = layout.getLineWidth(layout.getLineCount() - 1);
		float spanWidth = spanPaint.measureText(spanText);

		if (displayWidth - wordsWidth > spanWidth) {
			if (lineCount <= 2) {
				layout = new StaticLayout(getSpannableWithoutNewLine(),
						textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1,
						0, false);
			} else {
				// Room is left on the last line but there are more than two wrapped lines, so the
				// text is shortened by buildEllipsizedText.
				layout = new StaticLayout(buildEllipsizedText(textWidth),
						textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1,
						0, false);
			}
		} else {
			// No room on the last line: a single line gets the suffix on a second line, while two
			// or more lines are ellipsized.
			if (lineCount <= 1) {
				layout = new StaticLayout(getSpannableWitheNewLine(),
						textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1,
						0, false);
			} else {
				layout = new StaticLayout(buildEllipsizedText(textWidth),
						textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1,
						0, false);
			}
		}
	}

	/**
	 * breakText counts how many characters fit in one and in two line widths. Equal counts, as
	 * when the whole text fits in one width, keep the text unchanged. Otherwise the first line's
	 * characters, a newline and the characters up to two widths are kept, and anything past two
	 * widths is dropped. Example: 100 characters with 30 fitting in one width and 58 in two give
	 * text[0,30) + newline + text[30,58).
	 */
	private void splitText(int width) {
		textBuilder.setLength(0);
		int textLen = this.text.length();
		int breakedIndex1 = textPaint.breakText(text, 0, textLen, true, width,
				null);
		int breakedIndex2 = textPaint.breakText(text, 0, textLen, true,
				width * 2, null);
		if (breakedIndex1 == breakedIndex2) {
			textBuilder.append(text);
			return;
		} else if (breakedIndex2 <= textLen) {
			textBuilder.append(text.substring(0, breakedIndex1) + "\n");
			textBuilder.append(text.substring(breakedIndex1, breakedIndex2));
		}
		displayText = textBuilder.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Rebuilds only when there is no layout yet or the offered width differs from the current
		// one, so repeated measures at the same width reuse the layout.
		if (layout == null || width != this.getWidth()) {
			if (DebugLog.isDebug) {
				DebugLog.debug("dev_rec_w", "1onMeasure " + width + " "
						+ getWidth());
			}
			buildLayout(width);
		}
		// Height follows the built layout plus vertical padding; the spec made from it has EXACTLY
		// mode, so View's default measuring in super.onMeasure keeps this height.
		int height = layout.getHeight() + getPaddingTop() + getPaddingBottom();
		int mode = MeasureSpec.getMode(MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, mode);
		setMeasuredDimension(width, height);
		super.onMeasure(widthMeasureSpec,heightSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (layout != null) {
			canvas.save();
			// Layout coordinates start at 0, so the canvas is shifted by the padding that
			// buildLayout subtracted from the width.
			canvas.translate(getPaddingLeft(), getPaddingTop());
			layout.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Puts the suffix directly after the text with no break; the span covers only the suffix, e.g.
	 * 12 text characters and a 4-character suffix give a span from 12 to 16.
	 */
	private Spannable getSpannableWithoutNewLine() {
		String mainText = displayText;
		String linkText = this.spanText;
		int start = mainText.length();
		int len = linkText.length();
		CenteredTextSpan span = new CenteredTextSpan(textSize, textColor);
		Spannable spanny = SpannableStringBuilder.valueOf(mainText + linkText);
		spanny.setSpan(span, start, start + len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanny;
	}

	/**
	 * Like getSpannableWithoutNewLine, but a newline first makes the suffix start a new line; the
	 * newline counts toward the span start.
	 */
	private Spannable getSpannableWitheNewLine() {
		String mainText = displayText + "\n";
		String linkText = this.spanText;
		int start = mainText.length();
		int len = linkText.length();
		CenteredTextSpan span = new CenteredTextSpan(textSize, textColor);
		Spannable spanny = SpannableStringBuilder.valueOf(mainText + linkText);
		spanny.setSpan(span, start, start + len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanny;
	}

	private CharSequence buildEllipsizedText(int width) {
		// The budget is two line widths minus the widths of "..." and the suffix, e.g. 2*300 - 15
		// - 60 = 525 px. breakText returns how many characters fit in it, one more is dropped, and
		// "..." is appended before the suffix.
		float space = textPaint.measureText("...");
		float linkWidth = spanPaint.measureText(spanText);
		int breakIndex = textPaint.breakText(displayText, true, width * 2
				- space - linkWidth, null);
		String mainText = displayText.substring(0, breakIndex - 1) + "...";
		String linkText = this.spanText;
		int start = mainText.length();
		int len = linkText.length();
		CenteredTextSpan span = new CenteredTextSpan(textSize, textColor);
		Spannable spanny = SpannableStringBuilder.valueOf(mainText + linkText);
		spanny.setSpan(span, start, start + len,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanny;
	}

	@Override
	public void updateSkin() {
		// CenteredTextSpan receives textColor when buildLayout creates it, so the layout is
		// rebuilt to carry the new colour.
		textColor = SkinColorUtils
				.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET), 0.6f);
		textPaint.setColor(textColor);
		if (getWidth() > 0) {
			buildLayout(getWidth());
		}
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pressed, focused or selected states dim the whole view to 30% alpha; otherwise it is
		// fully opaque.
		float alpha = (isPressed() || isFocused() || isSelected()) ? 0.3f
				: 1f;
		this.setAlpha(alpha);
	}
}
