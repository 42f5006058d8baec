/*
 * Serializable list row for the channel list that can carry a header song item, a Channel and a
 * sequence number, with a view type that the shared GroupListItem getter reports.
 */
package com.zaltatro.android.audiobook.asset.main;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.netmusic.radio.entity.GroupListItem;

import java.io.Serializable;

public class ChannelListItem extends GroupListItem implements Serializable {

    /**
     * Read through the overridden getViewType, so the list treats this row by whatever value
     * setViewType last stored; it is zero until set.
     */
    private int viewType;
    private SongItem2 header;
    private Channel channel;//频道对象

    /**
     * A plain long with setter and getter; it defaults to zero.
     */
    private long sequence;

    public SongItem2 getHeader() {
        return header;
    }

    public void setHeader(SongItem2 header) {
        this.header = header;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }
}
