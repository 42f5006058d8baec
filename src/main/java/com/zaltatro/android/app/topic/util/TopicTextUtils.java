package com.zaltatro.android.app.topic.util;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.common.userCenter.RoomUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The topics ("#name#") and the mentioned users ("@name") of a comment being written: finding
 * them, colouring them, and noticing when the writer types the "#" or "@" that opens a picker.
 * The users that may be mentioned are the ones last picked or restored from a draft.
 */
public class TopicTextUtils {

    /** Told when the writer typed the "#" that opens a topic. */
    public interface TopicSpanListener {
        void onTopicTriggered();
    }

    /** Told when the writer typed the "@" that mentions a user. */
    public interface AtFriendListener {
        void onAtTriggered();
    }

    /** A topic of a text: its name (without the "#"s) and where the "#name#" stands. */
    public static class TopicItem {
        private final String name;
        private final int start;
        private final int end;

        TopicItem(String name, int start, int end) {
            this.name = name;
            this.start = start;
            this.end = end;
        }

        public String getName() {
            return name;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }
    }

    /** The colour spans this class lays on an input, so that a new colouring can drop the old one. */
    private static class MarkSpan extends ForegroundColorSpan {
        MarkSpan(int color) {
            super(color);
        }
    }

    private static final Pattern TOPIC = Pattern.compile("#([^#\\n]+)#");
    private static final ArrayList<String> atNames = new ArrayList<>();

    /** The topics of the text, in the order they stand; none for an empty text. */
    public static ArrayList<TopicItem> parseTopics(String text) {
        ArrayList<TopicItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return items;
        }
        Matcher matcher = TOPIC.matcher(text);
        while (matcher.find()) {
            String name = matcher.group(1).trim();
            if (!name.isEmpty()) {
                items.add(new TopicItem(name, matcher.start(), matcher.end()));
            }
        }
        return items;
    }

    /** The topics of the text whose names are at most maxLength long; a longer "#...#" is no topic. */
    public static ArrayList<TopicItem> parseTopics(String text, int maxLength) {
        ArrayList<TopicItem> items = parseTopics(text);
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getName().length() > maxLength) {
                items.remove(i);
            }
        }
        return items;
    }

    /** The text with its topics in the given colour; null for a null text. */
    public static SpannableStringBuilder buildTopicSpan(String text, int color) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (TopicItem item : parseTopics(text)) {
            builder.setSpan(new MarkSpan(color), item.getStart(), item.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** Colours each "@name" of the text whose name is one of the users that may be mentioned. */
    public static void applyAtSpan(SpannableStringBuilder builder, int color) {
        if (builder == null) {
            return;
        }
        markAtNames(builder, builder.toString(), color);
    }

    /**
     * After a change of the input: colours its topics again and, when the writer just typed a "#"
     * that opens a topic (not the one closing it), tells the listener.
     */
    public static void handleTopicInput(EditText editText, CharSequence s, int start, int before, int count,
                                        int color, TopicSpanListener listener) {
        highlightTopics(editText, s, start, before, count, color, Integer.MAX_VALUE, listener);
    }

    /** As handleTopicInput, colouring only the topics whose names are at most maxLength long. */
    public static void highlightTopics(EditText editText, CharSequence s, int start, int before, int count,
                                       int color, int maxLength, TopicSpanListener listener) {
        if (editText == null || s == null) {
            return;
        }
        Editable editable = editText.getEditableText();
        if (editable != null) {
            for (MarkSpan span : editable.getSpans(0, editable.length(), MarkSpan.class)) {
                editable.removeSpan(span);
            }
            String text = editable.toString();
            for (TopicItem item : parseTopics(text, maxLength)) {
                editable.setSpan(new MarkSpan(color), item.getStart(), item.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            markAtNames(editable, text, color);
        }
        if (listener != null && typed(s, start, before, count, '#') && countBefore(s, start, '#') % 2 == 0) {
            listener.onTopicTriggered();
        }
    }

    /** After a change of the input: when the writer just typed an "@", tells the listener. */
    public static void handleAtInput(EditText editText, CharSequence s, int start, int before, int count,
                                     int color, AtFriendListener listener) {
        if (editText == null || s == null) {
            return;
        }
        if (listener != null && typed(s, start, before, count, '@')) {
            listener.onAtTriggered();
        }
    }

    /** The users a restored draft mentions become the ones that may be mentioned. */
    public static void restoreAtList(List<CommentContentEntity.AtUserBean> atList) {
        atNames.clear();
        if (atList == null) {
            return;
        }
        for (CommentContentEntity.AtUserBean user : atList) {
            if (user != null && !TextUtils.isEmpty(user.name)) {
                atNames.add(user.name);
            }
        }
    }

    /** The users just picked become the ones that may be mentioned. */
    public static void setAtUsers(List<RoomUser> users) {
        atNames.clear();
        if (users == null) {
            return;
        }
        for (RoomUser user : users) {
            if (user != null && !TextUtils.isEmpty(user.getNickName())) {
                atNames.add(user.getNickName());
            }
        }
    }

    private static void markAtNames(Spanned target, String text, int color) {
        if (!(target instanceof android.text.Spannable)) {
            return;
        }
        android.text.Spannable spannable = (android.text.Spannable) target;
        for (String name : atNames) {
            String at = "@" + name;
            int from = 0;
            int index;
            while ((index = text.indexOf(at, from)) >= 0) {
                spannable.setSpan(new MarkSpan(color), index, index + at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = index + at.length();
            }
        }
    }

    /** Whether the change put just the one character c at start. */
    private static boolean typed(CharSequence s, int start, int before, int count, char c) {
        return count == 1 && before == 0 && start >= 0 && start < s.length() && s.charAt(start) == c;
    }

    private static int countBefore(CharSequence s, int end, char c) {
        int n = 0;
        for (int i = 0; i < end && i < s.length(); i++) {
            if (s.charAt(i) == c) {
                n++;
            }
        }
        return n;
    }
}
