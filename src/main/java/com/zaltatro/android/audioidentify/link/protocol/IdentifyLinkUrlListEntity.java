package com.zaltatro.android.audioidentify.link.protocol;

import java.util.List;

/**
 * Body of the clip domain list: the url keywords whose links the clipboard check recognises.
 */
public class IdentifyLinkUrlListEntity {

    private int status;
    private List<String> data;

    public int getStatus() {
        return status;
    }

    public List<String> getData() {
        return data;
    }
}
