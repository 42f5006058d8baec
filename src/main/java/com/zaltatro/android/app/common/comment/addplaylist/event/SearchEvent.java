/*
 * Event carrying an int type and the text it applies to, posted through EventBus.
 */
package com.zaltatro.android.app.common.comment.addplaylist.event;

public class SearchEvent {
    public int type;
    public CharSequence content;

    public SearchEvent(int type, CharSequence content) {
        this.type = type;
        this.content = content;
    }
}
