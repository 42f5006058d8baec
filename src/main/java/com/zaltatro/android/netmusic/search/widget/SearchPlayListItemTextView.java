/*
 * Draws one line of small text with canvas calls: title, a dot, "by", artist, a second dot, album.
 * setTexts re-measures the strings, and onMeasure sizes the view from those widths. When the width
 * is capped, onMeasure ellipsizes the artist. onDraw places each piece at offsets built from the
 * same widths and spacings, and skin updates only recolour the paints.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class SearchPlayListItemTextView extends View implements SkinAware {
    private String title = "";
    private String byText = "by";
    private String artist = "";
    private String album = "";

    private int textColor;
    private int textSize;

    private TextPaint textPaint;
    private Paint dotPaint;
    private Paint.FontMetricsInt fontMetrics;

    private int titleWidth;
    private int byWidth;
    private int artistWidth;
    private int albumWidth;
    private int dotRadius;
    private int dotSpacing;
    private int gap;

    public SearchPlayListItemTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchPlayListItemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Rebuilds both paints and re-measures all four strings, so the cached widths always match the
     * current text; it runs from the constructor and from setTexts.
     */
    private void initPaints() {
        textColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        textSize = DisplayUtil.dipToPx(getContext(), 10);
        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);

        titleWidth = (int) Layout.getDesiredWidth(title, textPaint);
        byWidth = (int) Layout.getDesiredWidth(byText, textPaint);
        artistWidth = (int) Layout.getDesiredWidth(artist, textPaint);
        albumWidth = (int) Layout.getDesiredWidth(album, textPaint);
        dotRadius = DisplayUtil.dipToPx(getContext(), 1);
        dotSpacing = DisplayUtil.dipToPx(getContext(), 6);
        gap = DisplayUtil.dipToPx(getContext(), 5);
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(textColor);
        fontMetrics = textPaint.getFontMetricsInt();

    }

    public void setTexts(String title, String artist, String album) {
        // Unchanged text skips the re-measure and relayout.
        if (this.title.equals(title) && this.artist.equals(artist) && this.album.equals(album)) {
            return;
        }
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.byText = "by";
        initPaints();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthClac = MeasureSpec.getSize(widthMeasureSpec);
        int heightClac = MeasureSpec.getSize(heightMeasureSpec);
        int widthModu = MeasureSpec.getMode(widthMeasureSpec);
        int heightModu = MeasureSpec.getMode(heightMeasureSpec);

        // The natural height is the font's full extent from top to bottom; it applies whenever the
        // height is not exact.
        int height = fontMetrics.bottom - fontMetrics.top;
        int width = widthClac;
        if (heightModu != MeasureSpec.EXACTLY) {
            heightClac = height;
        }

        if (widthModu != MeasureSpec.EXACTLY) {
            // Example: widths title 100, by 12, artist 80, album 90 with radius 3, spacing 18 and
            // gap 15 give 100 + 12 + 80 + 90 + 6 + 72 + 15 = 375. With an exact width nothing is
            // shortened.
            width = titleWidth + byWidth + artistWidth + albumWidth + dotRadius * 2 + dotSpacing * 4 + gap;
            if (widthModu == MeasureSpec.AT_MOST && widthClac < width) {
                width = widthClac;
                // Only the artist gives up space. Example: an AT_MOST limit of 300 with the
                // numbers above leaves 300 - 295 = 5px, and the artist string itself is replaced
                // by its ellipsized form.
                artistWidth = width - (titleWidth + byWidth + albumWidth + dotRadius * 2 + dotSpacing * 4 + gap);
                artist = (String) TextUtils.ellipsize(artist, textPaint, artistWidth, TextUtils.TruncateAt.END);
            }
        }

        setMeasuredDimension(width, heightClac);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the text vertically. Example: height 40, top -30 and bottom 8 give (40 - 38) / 2
        // + 30 = 31 as the baseline.
        int baseLineY = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(title, 0, baseLineY, textPaint);
        // Each x offset repeats the width formula from onMeasure piece by piece, so the album's
        // right edge lands on the width measured there.
        canvas.drawCircle(titleWidth + dotSpacing + dotRadius / 2, getMeasuredHeight() / 2, dotRadius, dotPaint);
        canvas.drawText(byText, titleWidth + dotRadius + dotSpacing * 2, baseLineY, textPaint);
        canvas.drawText(artist, titleWidth + byWidth + gap + dotRadius + dotSpacing * 2, baseLineY, textPaint);
        canvas.drawCircle(titleWidth + byWidth + artistWidth + gap + dotRadius + dotSpacing * 3, getMeasuredHeight() / 2, dotRadius, dotPaint);
        canvas.drawText(album, titleWidth + byWidth + artistWidth + gap + dotRadius * 2 + dotSpacing * 4, baseLineY, textPaint);
    }


    @Override
    public void updateSkin() {
        // Only the colours change, so the cached widths stay valid and a redraw is enough.
        textColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        textPaint.setColor(textColor);
        dotPaint.setColor(textColor);
        invalidate();
    }
}
