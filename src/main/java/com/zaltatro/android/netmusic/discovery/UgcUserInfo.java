package com.zaltatro.android.netmusic.discovery;

import java.io.Serializable;

/** A video or article author as a web page hands it over to open the author's page. */
public class UgcUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long uid;
    public int fansTotal;
    /** plays of the videos, or reads of the articles */
    public int playTotal;
    public String photo;
    public String userName;
    public String authInfo;
}
