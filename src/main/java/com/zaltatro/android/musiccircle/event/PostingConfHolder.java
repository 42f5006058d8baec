/*
 * Wraps one DynamicPostingConf, fixed at construction and read through getPostingConf. A null
 * argument is stored and returned as null.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.DynamicPostingConf;

public class PostingConfHolder {

    private DynamicPostingConf postingConf = null;

    public PostingConfHolder(DynamicPostingConf postingConf) {
        this.postingConf = postingConf;
    }

    public DynamicPostingConf getPostingConf() {
        return postingConf;
    }
}
