package com.zaltatro.common.msgcenter.commonui;

import com.zaltatro.common.userCenter.SourceLabel;

/**
 * Where a chat partner came from, as the chat page names it: the name of the source code that the
 * friend lists also show (SourceLabel), without the "来自" that the page puts in front itself; ""
 * for a code without a name.
 */
public class ChatSourceHelper {
    private static final String FROM = "来自";

    public static String getSourceName(int source) {
        String label = SourceLabel.getSourceLabel(source);
        if (label == null) {
            return "";
        }
        return label.startsWith(FROM) ? label.substring(FROM.length()) : label;
    }
}
