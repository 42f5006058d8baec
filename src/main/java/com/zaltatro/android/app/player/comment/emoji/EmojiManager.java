package com.zaltatro.android.app.player.comment.emoji;

import android.content.Context;
import android.util.LruCache;
import android.widget.TextView;

/**
 * The comment texts of the page with their emoji drawn in, kept while the list is shown: a list
 * that loads its first page again starts a new cache (reset), a page that goes drops it
 * (clearCache).
 */
public class EmojiManager {
    private static final EmojiManager INSTANCE = new EmojiManager();
    private final LruCache<String, CharSequence> parsed = new LruCache<>(200);

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    /** The text with its emoji, sized to the view's text; one parse per text and size. */
    public CharSequence parse(Context context, TextView view, CharSequence text) {
        if (text == null) {
            return "";
        }
        String key = view.getTextSize() + "|" + text;
        CharSequence result = parsed.get(key);
        if (result == null) {
            result = EmojiHelper.parseEmoji(context, view, text);
            parsed.put(key, result);
        }
        return result;
    }

    public void reset() {
        parsed.evictAll();
    }

    public void clearCache() {
        parsed.evictAll();
    }
}
