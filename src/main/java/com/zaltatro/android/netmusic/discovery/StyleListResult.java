package com.zaltatro.android.netmusic.discovery;

import java.util.ArrayList;

/**
 * A user's styles, the tags their profile shows (UserStyleProtocol): status 1 for success and the
 * styles, each with its id and name.
 */
public class StyleListResult {
    public int status;
    public int errCode;
    public ArrayList<TagListResponse.TagItem> styles;

    public boolean isSuccess() {
        return status == 1;
    }
}
