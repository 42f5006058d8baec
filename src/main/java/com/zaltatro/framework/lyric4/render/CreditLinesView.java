/*
 * Draws up to three credit rows, each a half-alpha label followed by its value, and skips any row
 * whose value is empty. The constructor measures the widths once. onMeasureContent, onDraw and
 * getLineIndexAt each walk the non-empty rows using the same top padding, line height and gap, so
 * the three must stay in step.
 */
package com.zaltatro.framework.lyric4.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.zaltatro.framework.lyric4.LyricConfig;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 歌词制作、翻译和音译信息显示
 */
public class CreditLinesView extends LyricItemView {

	/**
	 * Label order matches the values array built in the constructor: lyricsBy, translationsBy,
	 * timetagsBy.
	 */
	private static final String[] LABELS = new String[] { "歌词制作：", "翻译：",
			"音译：" };

	private Paint.FontMetrics fontMetrics;
	private float lineGap;
	private float topPadding;
	private float lineHeight;

	private LyricConfig style;

	private String[] values;

	private Paint textPaint;

	private Bitmap iconBitmap;

	/**
	 * Width of label plus value for each row, used for centering; it stays 0 for rows whose value
	 * is empty.
	 */
	private float[] fullWidths;

	private float[] labelWidths;

	public CreditLinesView(Context context, int viewType, String lyricsBy,
						   String translationsBy, String timetagsBy, LyricConfig style,
						   int notifyResId) {
		super(context, viewType);
		this.fullWidths = new float[LABELS.length];
		this.labelWidths = new float[LABELS.length];
		this.style = style;
		values = new String[] { lyricsBy, translationsBy, timetagsBy };
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setTextSize(this.style.getTextSize());
		this.textPaint.setColor(this.style.getTextColor());
		this.textPaint.setTypeface(this.style.getTypeface());
		this.fontMetrics = textPaint.getFontMetrics();
		for (int i = 0; i < values.length; i++) {
			if (!TextUtils.isEmpty(values[i])) {
				fullWidths[i] = this.textPaint.measureText(new StringBuilder()
						.append(LABELS[i]).append(values[i]).toString());
				this.labelWidths[i] = this.textPaint.measureText(LABELS[i]);
			}
		}
		this.lineGap = DisplayUtils.dipToPx(context, 20);
		this.topPadding = DisplayUtils.dipToPx(context, 30);
		this.lineHeight = (fontMetrics.bottom - fontMetrics.top);

		this.iconBitmap = BitmapFactory.decodeResource(this.context
				.getResources(), notifyResId);
		applyAlignMode(this.style.getAlignment());
	}

	@Override
	public void onMeasureContent(int width, int height) {
		super.onMeasureContent(width, height);

		int totalHeight = 0;
		// Each non-empty row adds one line height plus one gap; the trailing gap is then removed
		// and the top padding added. For example, two rows with lineHeight 40, gap 20 and padding
		// 30 give 40+20+40+20-20+30 = 130. Each compound addition into the int drops the fraction.
		for (int i = 0; i < values.length; i++) {
			if (!TextUtils.isEmpty(values[i])) {
				totalHeight += lineHeight;
				totalHeight += lineGap;
			}
		}
		totalHeight -= lineGap;
		totalHeight += topPadding;
		setSize(width, totalHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		float drawEntireY = getContentBounds().top + topPadding;
		float lineVerticalCenter = lineHeight / 2;
		// Offset from a row's vertical middle to the baseline that centers the glyph box. For
		// example, top -40 and bottom 10 give lineHeight 50, middle 25 and offset 15, so the
		// baseline lands 40 below the row top.
		float baseLineTop = -(fontMetrics.bottom + fontMetrics.top) / 2;
		for (int i = 0; i < values.length; i++) {
			if (!TextUtils.isEmpty(values[i])) {
				float baselineY = drawEntireY + lineVerticalCenter + baseLineTop;

				float drawX;
				if (iconBitmap.isRecycled()) {
					// Align mode 1 starts at the left edge; every other mode centers label plus
					// value in the content width.
					if (getAlignMode() != 1) {
						float gap = getContentBounds().right - getContentBounds().left - fullWidths[i];
						drawX = getContentBounds().left + gap / 2;
					} else {
						// 左对齐；右对齐没有单独实现
						drawX = getContentBounds().left;
					}
					// Alpha is set back to 255 after the label because the same paint then draws
					// the value and the later rows.
					textPaint.setAlpha(127);
					canvas.drawText(LABELS[i], drawX, baselineY, textPaint);
					textPaint.setAlpha(255);
					canvas.drawText(values[i], drawX + labelWidths[i], baselineY, textPaint);
				} else {
					if (getAlignMode() != 1) {
						// Centering includes the icon width, so label, value and icon are centered
						// as one group.
						float gap = getContentBounds().right - getContentBounds().left - fullWidths[i] - iconBitmap.getWidth();
						drawX = getContentBounds().left + gap / 2;
					} else {
						// 左对齐；右对齐没有单独实现
						drawX = getContentBounds().left;
					}
					textPaint.setAlpha(127);
					canvas.drawText(LABELS[i], drawX, baselineY, textPaint);
					textPaint.setAlpha(255);
					canvas.drawText(values[i], drawX + labelWidths[i], baselineY, textPaint);
					drawX += fullWidths[i];
					// The icon is centered vertically in the row and then moved down by 1dp.
					float drawIconY = drawEntireY + (lineHeight - iconBitmap.getHeight()) / 2 +
							DisplayUtils.dipToPx(context, 1);
					// 在文字后绘制图标
					canvas.drawBitmap(iconBitmap, drawX, drawIconY, textPaint);
				}

				// The next row starts lineGap below this row's bottom.
				drawEntireY += lineHeight + lineGap;
			}
		}
	}

	/**
	 * The hit test is vertical only, against the full bounds with both edges excluded; x is
	 * ignored.
	 */
	@Override
	public boolean containsY(float x, float y) {
		return getBounds().top < y && getBounds().bottom > y;
	}

    /**
     * onMeasureContent, onDraw and getLineIndexAt all read this gap, so the measured size stays as
     * it was until onMeasureContent runs again.
     */
    public void setLineGap(float lineGap) {
        this.lineGap = lineGap;
    }

    /**
     * The index counts only non-empty rows, so it is a position among drawn rows, not an index
     * into LABELS. A y inside the top padding, inside a gap or outside every row yields 0, the
     * same value as the first row.
     */
    public int getLineIndexAt(float x, float y) {
		int index = 0;
		float drawEntireY = getContentBounds().top + topPadding;
		for (int i = 0; i < values.length; i++) {
			if (!TextUtils.isEmpty(values[i])) {
				float nextLineTop = drawEntireY + lineHeight;

				if (y > drawEntireY && y < nextLineTop) {
					return index;
				}

				drawEntireY = nextLineTop + lineGap;
				index++;
			}
		}

		return 0;
	}

}
