package com.zaltatro.android.app.common.comment.helper;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Finds the clickable parts of a comment's text: each web link it holds is one span event,
 * known by its place in the text, which a comment view turns into a tap target.
 */
public class CommentTextEvents {

    /** One web link of the text: where it stands and what it points at. */
    public static class CommentSpanEvent {
        private final int start;
        private final int end;
        private final CharSequence link;

        public CommentSpanEvent(int start, int end, CharSequence link) {
            this.start = start;
            this.end = end;
            this.link = link;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public CharSequence getLink() {
            return link;
        }
    }

    private CharSequence text;
    private final ArrayList<CommentSpanEvent> events = new ArrayList<>();

    /** Reads the text; the events of an earlier text are dropped. Null reads as no text. */
    public void parse(CharSequence content) {
        text = content;
        events.clear();
        if (content == null) {
            return;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(content);
        while (matcher.find()) {
            events.add(new CommentSpanEvent(matcher.start(), matcher.end(),
                    content.subSequence(matcher.start(), matcher.end())));
        }
    }

    /** The links found, in the order they stand. */
    public ArrayList<CommentSpanEvent> getEvents() {
        return events;
    }

    /** The text last read. */
    public CharSequence getText() {
        return text;
    }

    private CharSequence content;

    /** The text that the next build reads. */
    public void setContent(CharSequence content) {
        this.content = content;
    }

    /** Reads the text set last. */
    public void build() {
        parse(content);
    }

    /** The text last read; plain, without its spans, when asked for. */
    public CharSequence getText(boolean plain) {
        return plain && text != null ? text.toString() : text;
    }
}
