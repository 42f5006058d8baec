package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;

/**
 * A confirm dialog that quotes a piece of content (a comment, a title): the quoted text is cut in
 * the middle so that the text before and after it always shows within the given lines.
 */
public class ContentConfirmDialog extends MessageDialog {

    public ContentConfirmDialog(Context context) {
        super(context);
    }

    /** Shows prefix + content + suffix in at most maxLines lines, shortening the content. */
    public void setContent(int maxLines, String prefix, String content, String suffix) {
        setEllipsizedText(maxLines, prefix == null ? "" : prefix, content == null ? "" : content,
                suffix == null ? "" : suffix);
    }
}
