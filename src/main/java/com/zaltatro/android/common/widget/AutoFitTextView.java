/*
 * Fits the text to the usable width by resizing its font within a set number of lines; if a fit
 * string is set, that string is sized instead of the displayed text. The constructor reads the
 * size bounds, line count and fit string from XML. Each size or text change runs fitText, which
 * subtracts compound padding and calls the static bisection findFitTextSize. If the result differs
 * from the current size, fitText applies it in pixels and posts a layout request.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zaltatro.common.R;
import com.zaltatro.common.base.KGTextView;

/**
 * 当文字宽度超出TextView宽度时，自动调整文字大小的TextView。
 * 
 */
public class AutoFitTextView extends com.zaltatro.common.base.KGTextView {

	/**
	 * The default of 1 selects the single-line path in findFitTextSize, which measures the text
	 * directly and builds no StaticLayout.
	 */
	private int lineCount = 1;
	/**
	 * Both bounds are in pixels and fall back to 0 when the attribute is absent. If both are 0,
	 * every search returns 0, so the bounds have to be set.
	 */
	private int maxSize;
	private int minSize;

	/**
	 * When non-null, this string is measured in place of the current text.
	 */
	private String fitString;

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 读取xml中定义的属性
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.AutoFitTextView, 0, 0);
		fitString = a.getString(R.styleable.AutoFitTextView_fit_string);
		maxSize = a.getDimensionPixelSize(R.styleable.AutoFitTextView_max_size,
				0);
		minSize = a.getDimensionPixelSize(R.styleable.AutoFitTextView_min_size,
				0);
		lineCount = a.getInt(R.styleable.AutoFitTextView_line_count, 1);
		// Recycled only after all reads; the TypedArray must not be used once this runs.
		a.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The width changes here, so the size is fitted again. fitText returns without doing
		// anything while the width is not yet positive.
		fitText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// New text may need a different size. setTextSize does not change the text, so this does
		// not call itself again.
		fitText();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 调整文字大小
	 */
	private void fitText() {

		// 去除paddingleft和paddingright
		int width = getWidth() - getCompoundPaddingLeft()
				- getCompoundPaddingRight();
		// The width is zero or less before the first layout, or when padding takes the whole
		// width.
		if (width <= 0) {
			return;
		}

		String str = fitString == null ? getText().toString() : fitString;
		float orignalSize = getTextSize();
		// A threshold of 1 ends the search once the size range is narrower than one pixel.
		float newSize = findFitTextSize(str, getPaint(), width, lineCount,
				minSize, maxSize, 1, getContext().getResources()
						.getDisplayMetrics());

		// The size is set only when it changed, so an equal result does not trigger another
		// layout.
		if (orignalSize != newSize) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);

			// The layout request is posted so it runs after the current size or text callback has
			// returned.
			post(new Runnable() {
				@Override
				public void run() {
					AutoFitTextView.this.requestLayout();
				}
			});
		}
	}

	/**
	 * 调整到文字的适宜大小
	 * 
	 * @param text
	 *            要显示的文字
	 * @param targetWidth
	 *            TextView可显示区域的宽度
	 * @param targetLine
	 *            目标行数
	 * @param maxTextSize
	 *            最大文字大小
	 * @param minTextSize
	 *            最小文字大小
	 * @param threshold
	 *            边界误差
	 * @param displayMetrics
	 *            显示类
	 */
	public static float findFitTextSize(CharSequence text, TextPaint paint,
			float targetWidth, int targetLine, float minTextSize,
			float maxTextSize, float threshold, DisplayMetrics displayMetrics) {

		float originalTextSize;
		float currentTextWidth = 0;
		// The search tries the midpoint of the range. For example, with min 10 and max 30 it tries
		// 20; if that is too wide it tries 15 in the range 10 to 20, and so on until the range is
		// under the threshold, when it returns min.
		originalTextSize = (maxTextSize + minTextSize) / 2;
		// Converting from COMPLEX_UNIT_PX leaves the value unchanged. This changes the paint
		// passed in, which fitText passes as the view's own paint.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				originalTextSize, displayMetrics));
		StaticLayout staticLayout = null;
		int currentLineCount = 1;
		// For more than one target line, the text is wrapped at the target width to count lines; a
		// single-line target skips this and counts as one line.
		if (targetLine != 1) {
			staticLayout = new StaticLayout(text, paint, (int) targetWidth,
					Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			currentLineCount = staticLayout.getLineCount();
		}

		// Too many lines searches the lower half; too few lines searches the upper half.
		if (currentLineCount > targetLine) {
			if (maxTextSize - minTextSize < threshold)
				return minTextSize;
			return findFitTextSize(text, paint, targetWidth, targetLine,
					minTextSize, originalTextSize, threshold, displayMetrics);
		} else {
			if (currentLineCount < targetLine) {
				if (maxTextSize - minTextSize < threshold)
					return minTextSize;
				return findFitTextSize(text, paint, targetWidth, targetLine,
						originalTextSize, maxTextSize, threshold,
						displayMetrics);
			}
		}

		if (targetLine == 1) {
			currentTextWidth = paint.measureText(text, 0, text.length());
		} else {
			// In the multi-line case, the width compared is that of the widest wrapped line.
			for (int i = 0; i < currentLineCount; i++) {
				if (staticLayout.getLineWidth(i) > currentTextWidth) {
					currentTextWidth = staticLayout.getLineWidth(i);
				}
			}
		}

		if (maxTextSize - minTextSize < threshold)
			return minTextSize;

		// Text that is too wide narrows the search to smaller sizes, and narrower text to larger
		// ones. An exact width match returns the midpoint.
		if (currentTextWidth > targetWidth) {// 缩小文字
			return findFitTextSize(text, paint, targetWidth, targetLine,
					minTextSize, originalTextSize, threshold, displayMetrics);
		} else if (currentTextWidth < targetWidth) {
			return findFitTextSize(text, paint, targetWidth, targetLine,
					originalTextSize, maxTextSize, threshold, displayMetrics);
		} else {
			return originalTextSize;
		}
	}

	public String getFitString() {
		return fitString;
	}

	/**
	 * Only stores the value; it takes effect at the next size or text change.
	 */
	public void setFitString(String fitString) {
		this.fitString = fitString;
	}

	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * Like setMinxSize, this only stores the bound, which takes effect at the next fit.
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getMinxSize() {
		return minSize;
	}

	public void setMinxSize(int minSize) {
		this.minSize = minSize;
	}
}
