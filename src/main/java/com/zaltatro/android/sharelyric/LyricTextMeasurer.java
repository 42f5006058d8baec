package com.zaltatro.android.sharelyric;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.domain.menu.font.util.FontFileUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * Measures lyric text for the share pages and wraps it into the rows the pages lay out.
 */
public class LyricTextMeasurer {

    /** Width of the text in the paint's current size and typeface; 0 for no text or no paint. */
    public static float measureText(String text, Paint paint) {
        if (TextUtils.isEmpty(text) || paint == null) {
            return 0f;
        }
        return paint.measureText(text);
    }

    public static float measureWidth(String text, Paint paint) {
        return measureText(text, paint);
    }

    /**
     * Cuts the text where it stops fitting the width: {text} when it fits whole, else {the part that
     * fits, the rest}. The rest is cut again by the caller, row by row. At least one character goes
     * on each row, so a width narrower than one character still moves on.
     */
    public static String[] splitLine(String text, float width, Paint paint) {
        if (text == null) {
            return null;
        }
        if (paint == null || width <= 0 || paint.measureText(text) <= width) {
            return new String[] {text};
        }
        int count = paint.breakText(text, true, width, null);
        if (count <= 0) {
            count = 1;
        }
        if (count >= text.length()) {
            return new String[] {text};
        }
        return new String[] {text.substring(0, count), text.substring(count)};
    }

    /** Adds one laid-out row at the bottom of the lyric container. */
    public static void addLine(ViewGroup container, View line) {
        if (container != null && line != null) {
            container.addView(line);
        }
    }

    /** The most lyric rows a share picture holds; more are cut with a tip. */
    public static final int MAX_LINES = 10;
    /** The room the share pages leave at each side of a lyric row, in dp. */
    private static final int SIDE_MARGIN_DP = 30;

    /** The rows of lyric that fit the page, the text size (sp) and the gap under each row (px). */
    public static class LayoutResult {
        public boolean overMaxLines;
        public int lineLimit;
        /** {rows laid out, text size in sp, bottom margin in px}. */
        public int[] textSizes;
    }

    /** The lyric text size in sp for so many rows: the fewer the rows, the larger the text. */
    public static float getTextSize(int lineCount) {
        if (lineCount <= 4) {
            return 20f;
        } else if (lineCount <= 6) {
            return 18f;
        } else if (lineCount <= 8) {
            return 16f;
        }
        return 14f;
    }

    /**
     * Lays out lineCount wrapped rows: at most MAX_LINES of them, in the size getTextSize gives for
     * the rows kept, with a gap under each that shrinks as the rows grow.
     */
    public static LayoutResult computeLayout(int lineCount, String[] lyrics, Typeface typeface) {
        LayoutResult result = new LayoutResult();
        result.overMaxLines = lineCount > MAX_LINES;
        result.lineLimit = Math.min(lineCount, MAX_LINES);
        int gapDp = result.lineLimit <= 4 ? 12 : result.lineLimit <= 8 ? 8 : 4;
        result.textSizes = new int[] {result.lineLimit, (int) getTextSize(result.lineLimit),
                DisplayUtil.dip2px(KGCommonApplication.getContext(), gapDp)};
        return result;
    }

    /**
     * True when the lyrics, wrapped at the screen width in the typeface and the size their count
     * gives, make no more than MAX_LINES rows.
     */
    public static boolean fitsLyrics(String[] lyrics, Typeface typeface) {
        if (lyrics == null) {
            return false;
        }
        int count = 0;
        for (String lyric : lyrics) {
            if (!TextUtils.isEmpty(lyric) && !TextUtils.isEmpty(lyric.trim())) {
                count++;
            }
        }
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, getTextSize(count),
                KGCommonApplication.getContext().getResources().getDisplayMetrics()));
        float width = DisplayUtil.getDisplayWidth(KGCommonApplication.getContext())
                - 2 * DisplayUtil.dip2px(KGCommonApplication.getContext(), SIDE_MARGIN_DP);
        int rows = 0;
        for (String lyric : lyrics) {
            if (TextUtils.isEmpty(lyric) || TextUtils.isEmpty(lyric.trim())) {
                continue;
            }
            String rest = lyric.trim();
            while (rest != null) {
                String[] parts = splitLine(rest, width, paint);
                rows++;
                rest = parts.length > 1 ? parts[1] : null;
            }
            if (rows > MAX_LINES) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the stored font id names a downloaded lyric font rather than the default one
     * (-1): such a font is the user's own choice, and the share picture carries no QR code or
     * letter background with it.
     */
    public static boolean checkRestricted(int fontId) {
        return fontId > 0 && FontFileUtils.isDownloaded(fontId);
    }
}
