package com.zaltatro.android.app.player.comment.event;

/** The footer row of the weighted comment list was tapped: its title and the hint (address) it carries. */
public class FooterClickEvent {
    public final String title;
    public final String hint;

    public FooterClickEvent(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }
}
