package com.zaltatro.android.app.common.comment;

import android.widget.EditText;

import com.zaltatro.android.app.topic.util.TopicTextUtils;

import java.util.List;

/**
 * Binds the topics an input carries (its subject hashes) to its text when its panel shows: while
 * the input holds topics, the text's #topics# are coloured again in the input's name colour.
 */
final class DiscoveryTagHelper {

    private DiscoveryTagHelper() {
    }

    static void bind(CommentKeyboardDelegate view, EditText editText, List<String> tags) {
        if (editText == null || tags == null || tags.isEmpty()) {
            return;
        }
        int color = view.nameColor != null ? view.nameColor : editText.getCurrentTextColor();
        TopicTextUtils.highlightTopics(editText, editText.getText(), 0, 0, 0, color, Integer.MAX_VALUE, null);
    }
}
