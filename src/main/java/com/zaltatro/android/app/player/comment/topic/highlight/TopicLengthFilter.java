/*
 * Input filter that caps text length as UserAccountUtils.getTextLength counts it. For each edit,
 * filter works out the room left once the replaced range is gone, then rejects the insert, passes
 * it unchanged or trims it to fit. Rejections and trims are reported to an optional
 * OnLimitReachedListener, which receives the cap.
 */
package com.zaltatro.android.app.player.comment.topic.highlight;

import android.text.InputFilter;
import android.text.Spanned;

import com.zaltatro.common.useraccount.utils.UserAccountUtils;

/**
 * 长度限制filter
 */
public class TopicLengthFilter implements InputFilter {

    private int maxLength;

    public TopicLengthFilter(int maxLength, OnLimitReachedListener listener) {
        this.maxLength = maxLength;
        this.listener = listener;
    }

    @Override
    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
        // keep is the room left once dst[dstart, dend) is replaced, measured with UserAccountUtils.getTextLength
        // rather than char count. For example, maxLength 10, dst length 8 and 2 chars replaced
        // give keep 4.
        int keep = maxLength - ((int) UserAccountUtils.getTextLength(dst.toString()) - (dend - dstart));
        // No room at all: the whole insert is dropped and the listener is told.
        if (keep <= 0) {
            notifyLimit();
            return "";
        } else if (keep >= end - start) {
            return null;
        } else {
            // keep becomes an end index into src, for example start 0 and keep 2 gives "ab" from
            // "abcd".
            keep += start;
            // A trailing high surrogate is dropped so an emoji pair is never split; if nothing
            // remains, the insert is dropped without notifying.
            if (Character.isHighSurrogate(src.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            notifyLimit();
            return src.subSequence(start, keep);
        }
    }

    private void notifyLimit() {
        if (listener != null) {
            listener.onLimitReached(maxLength);
        }
    }

    //监听
    public interface OnLimitReachedListener {
        void onLimitReached(int maxLength);
    }

    private OnLimitReachedListener listener;

}
