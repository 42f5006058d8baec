/*
 * Public-field holder for lyric text plus metadata strings and a status code; toString yields only
 * the content.
 */
package com.zaltatro.common.share.model;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

public class LyricsBean implements INoProguard {
    public String content;
    public String info;
    public String charset;
    public String fmt;
    public int status;


    @Override
    public String toString() {
        return content;
    }

}
