package com.zaltatro.ktv.android.main.entity;

import java.util.List;

/**
 * The sing service's emoji table (read by Gson): emoji code 600 + i stands for entry i.
 */
public class KtvExpressionConfigInfo {
    private List<KtvExpressionInfo> emojiList;

    public List<KtvExpressionInfo> getEmojiList() {
        return emojiList;
    }
}
