package com.zaltatro.android.app.player.comment.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.android.app.msgchat.bean.EmotionItem;
import com.zaltatro.common.msgcenter.badge.MessageSpanBuilder;

/**
 * Emoji text of comments: builds the text a view shows from a comment's text, and puts a picked
 * emotion into an input box. The text is built by MessageSpanBuilder, which has no emotion
 * pictures, so codes in the text show as their own characters.
 */
public class EmojiHelper {

    /** The character an emotion picture stands on in an input box. */
    private static final String EMOTION_PLACEHOLDER = "\uFFFC";

    private EmojiHelper() {
    }

    /** The text as the view shows it, sized to the view's text. A null text gives "". */
    public static CharSequence parseEmoji(Context context, TextView view, CharSequence text) {
        return MessageSpanBuilder.build(context, view, text, true);
    }

    public static CharSequence buildEmojiText(Context context, TextView view, CharSequence text) {
        return parseEmoji(context, view, text);
    }

    public static CharSequence formatEmoji(Context context, TextView view, CharSequence text) {
        return parseEmoji(context, view, text);
    }

    public static CharSequence parse(Context context, TextView view, CharSequence text) {
        return parseEmoji(context, view, text);
    }

    /** The text for a view of the given text size. */
    public static CharSequence parse(Context context, float textSize, CharSequence text) {
        return MessageSpanBuilder.build(context, null, text, false);
    }

    /**
     * Puts the emotion's picture into the box in place of the selection (at the cursor when
     * nothing is selected), sized to the box's text, and leaves the cursor after it.
     */
    public static void insertEmotion(EditText editText, EmotionItem emotion) {
        if (editText == null || emotion == null) {
            return;
        }
        Drawable drawable = editText.getResources().getDrawable(emotion.iconRes);
        int size = Math.round(editText.getTextSize());
        drawable.setBounds(0, 0, size, size);
        SpannableString picture = new SpannableString(EMOTION_PLACEHOLDER);
        picture.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, picture.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable editable = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (end < start) {
            end = start;
        }
        editable.replace(start, end, picture);
        editText.setSelection(start + picture.length());
    }
}
