/*
 * Holds one line for a song id: its content, type and a map from label type to a text that may
 * carry <#.> highlight markers. createLyricTasks builds one LyricHighlightTask per text, cached in
 * UserCenterCache under songId_labelType, and getSpannedText reads it back by the same key.
 * getText gives the plain text with the markers removed.
 */
package com.zaltatro.common.userCenter;

import android.text.SpannableStringBuilder;

import java.util.HashMap;
import java.util.Map;

public class LyricLine {
    private static final String[] LABELS = new String[]{"酷狗ID", "手机号", "繁星号"};

    /**
     * Label text for positions 0 to 2; any other position gives an empty string.
     */
    public static String getLabel(int position) {
        if (position == 0 || position == 1 || position == 2) {
            return LABELS[position];
        } else {
            return "";
        }
    }

    private long songId;
    private String content;
    private int type;
    private HashMap<Integer, String> texts = new HashMap<>();

    public long getSongId() {
        return songId;
    }

    public void setSongId(long songId) {
        this.songId = songId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void putText(int labelType, String text) {
        texts.put(labelType, text);
    }

    /**
     * Keys already in the cache are skipped, so such a text keeps the span built for an earlier
     * input; fontSize is widened to the task's float weight.
     */
    public void createLyricTasks(String userInput, int type, int fontSize) {
        for (Map.Entry<Integer, String> en : texts.entrySet()) {
            String genKey = LyricHighlightTask.buildKey(this.songId, en.getKey());
            if (UserCenterCache.getInstance().getTaskMap().containsKey(genKey)) {
                continue;
            }
            LyricHighlightTask lyricHighlightTask = new LyricHighlightTask(genKey, en.getValue(), userInput, type, fontSize);
            lyricHighlightTask.build();
        }
    }

    public static String HIGHLIGHT_KEY = "<#.>";

    public String getText(int labelType) {
        // Null when no text was put for this label type.
        String ret = texts.get(labelType);
        if (ret != null && ret.contains(HIGHLIGHT_KEY)) {
            ret = ret.replace(HIGHLIGHT_KEY, "");
        }
        return ret;
    }


    public SpannableStringBuilder getSpannedText(int labelType) {
        // Null when no task was built for this song id and label.
        LyricHighlightTask task = (LyricHighlightTask) UserCenterCache.getInstance().getTaskMap().get(LyricHighlightTask.buildKey(songId, labelType));
        if (task != null) {
            return task.getSpanned();
        }
        return null;
    }

    public boolean hasText(int labelType) {
        return this.texts.containsKey(labelType);
    }
}
