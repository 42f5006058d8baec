package com.zaltatro.android.netmusic.discovery.flow.widget.text;

import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;

/**
 * Cuts a flow text to the lines its view shows, leaving room for the "more" mark that follows a
 * cut text.
 */
public class FlowZoneUtils {

    /** What truncate gave: whether the text was cut, and the text to show before the mark. */
    public static class AnimEndCallback {
        public final boolean truncated;
        public final CharSequence text;

        AnimEndCallback(boolean truncated, CharSequence text) {
            this.truncated = truncated;
            this.text = text;
        }
    }

    /**
     * The text cut to maxLines lines of the view's width, the last line shortened by the width of
     * the "more" mark. Not cut when it fits, when maxLines is 0 or less, or while the view has no
     * width yet.
     */
    public static AnimEndCallback truncate(TextView view, CharSequence text, int maxLines) {
        if (text == null) {
            return new AnimEndCallback(false, "");
        }
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        if (maxLines <= 0 || width <= 0) {
            return new AnimEndCallback(false, text);
        }
        StaticLayout layout = new StaticLayout(text, view.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0f, false);
        if (layout.getLineCount() <= maxLines) {
            return new AnimEndCallback(false, text);
        }
        int lineStart = layout.getLineStart(maxLines - 1);
        int lineEnd = layout.getLineEnd(maxLines - 1);
        float room = width - view.getPaint().measureText(moreText());
        CharSequence lastLine = TextUtils.ellipsize(text.subSequence(lineStart, lineEnd), view.getPaint(),
                Math.max(room, 0), TextUtils.TruncateAt.END);
        // ellipsize adds its own "…"; the mark brings one, so it is dropped here.
        int keep = lastLine.length();
        if (keep > 0 && lastLine.charAt(keep - 1) == '\u2026') {
            keep--;
        }
        CharSequence cut = TextUtils.concat(text.subSequence(0, lineStart), text.subSequence(lineStart,
                Math.min(lineStart + keep, lineEnd)));
        return new AnimEndCallback(true, cut);
    }

    /** The "more" mark after a cut text, in the colour. */
    public static SpannableString buildMoreText(int color) {
        SpannableString more = new SpannableString(moreText());
        more.setSpan(new ForegroundColorSpan(color), 0, more.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return more;
    }

    private static String moreText() {
        return KGCommonApplication.getContext().getString(R.string.netmusic_flow_more);
    }
}
