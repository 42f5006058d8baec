package com.zaltatro.android.netmusic.discovery;

import java.util.ArrayList;

/** The answer of the user tag request (UserTagProtocol): status 1 for success, the error code and the tags. */
public class TagListResponse {
    public int status;
    public int errCode;
    public ArrayList<TagItem> tags;

    public boolean isSuccess() {
        return status == 1;
    }

    public class TagItem {
        public int id;
        public String name;
    }
}
