package com.zaltatro.android.mymusic.bean;

/**
 * One author of an audio book album, as the album detail lists them: the author's id and name
 * (the detail header shows the name, the detail page keys its author panel by the id).
 */
public class AlbumAuthor {
    public long authorId;
    public String authorName;
    /** The name shown in the detail header's author line. */
    public String name;
}
