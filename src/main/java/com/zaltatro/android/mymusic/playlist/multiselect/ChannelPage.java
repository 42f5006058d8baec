/*
 * Pairs a list of channels with the page number it came from; only the page number can be read
 * back.
 */
package com.zaltatro.android.mymusic.playlist.multiselect;

import com.zaltatro.android.common.entity.Channel;

import java.util.List;

public class ChannelPage {
    private List<Channel> channels;
    private int page;

    public ChannelPage(List<Channel> channels, int page) {
        this.channels = channels;
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
