/*
 * Supplies two built-in radio channels, picked by type 1 or 2, and can persist one and announce it
 * in the background. getChannel builds each channel lazily and caches it in this instance's
 * fields. refreshChannelAsync builds a fresh provider on every call, so it never reuses a cached
 * channel. It saves the channel and its first song through ChannelDao and then posts a
 * RadioChannelEvent.
 */
package com.zaltatro.android.netmusic.radio.util;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.radio.event.RadioChannelEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.ChannelDao;

import de.greenrobot.event.EventBus;

public class ChannelProvider {
    private Channel guessChannel = null;
    private Channel runChannel = null;

    /**
     * Types 1 and 2 return the same cached object on repeated calls, so a caller's changes to it
     * stay visible to later callers of this instance. Any other type logs and returns a new empty
     * Channel each time. The negative sort indices -100001 and -100002 and category ids 0 and -1
     * tell the two built-ins apart.
     */
    public Channel getChannel(int type) {
        switch (type) {
            case 1:
                if (this.runChannel == null) {
                    this.runChannel = new Channel();
                    this.runChannel.setCategoryId(0);
                    this.runChannel.setSortIndex(-100001);
                    this.runChannel.setChannelName("跑步电台");
                    this.runChannel.setChannelTag("跑步电台");
                    this.runChannel.setPosition(1);
                }
                return this.runChannel;
            case 2:
                if (this.guessChannel == null) {
                    this.guessChannel = new Channel();
                    this.guessChannel.setCategoryId(-1);
                    this.guessChannel.setSortIndex(-100002);
                    this.guessChannel.setChannelName("猜你喜欢");
                    this.guessChannel.setChannelTag("猜你喜欢");
                    this.guessChannel.setPosition(1);
                }
                return this.guessChannel;
            default:
                if (DebugLog.logEnabled) {
                    DebugLog.logMessage("Error State. Just Check Your Code.");
                }
                return new Channel();
        }
    }

    public static void refreshChannelAsync(final int type) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Locking on the class serializes whole refreshes across executor threads, so one
                // refresh's saves and event never interleave with another's.
                synchronized (ChannelProvider.class) {
                    Channel channel = new ChannelProvider().getChannel(type);
                    ChannelDao.getInstance().saveChannel(channel);
                    // Only the first song of a non-empty list is stored. A null or empty list
                    // skips this step, but the channel is still saved and the event still posted.
                    if (channel.getSongList() != null && channel.getSongList().size() > 0) {
                        ChannelDao.getInstance().saveChannelSong(channel.getCategoryId(), channel.getSourceType(), channel.getCoverUrl(), channel.getSongList().get(0));
                    }
                    EventBus.getDefault().post(new RadioChannelEvent(channel));
                }
            }
        });
    }
}
