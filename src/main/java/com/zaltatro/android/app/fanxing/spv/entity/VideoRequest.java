package com.zaltatro.android.app.fanxing.spv.entity;

/** A request for a page of short videos of a channel, and how its answer goes into the lists. */
public class VideoRequest {
    private int page;
    private int pageSize;
    private long channelId;
    private long fixedChannelId;
    private int hotContact;
    private int pageIndex;
    private int flag;
    private long oldRoomId;
    private String oldHashId;
    private int pageType;
    private boolean cancelled;
    private boolean refresh;
    private boolean reset;

    /** The page asked for. */
    public int getPage() {
        return page;
    }

    public VideoRequest setPage(int page) {
        this.page = page;
        return this;
    }

    /** How many videos a page holds. */
    public int getPageSize() {
        return pageSize;
    }

    public VideoRequest setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /** The channel (0 the recommendations, 91 the special channel). */
    public long getChannelId() {
        return channelId;
    }

    public VideoRequest setChannelId(long channelId) {
        this.channelId = channelId;
        return this;
    }

    /** The channel that the special channel's videos are fetched from. */
    public long getFixedChannelId() {
        return fixedChannelId;
    }

    public VideoRequest setFixedChannelId(long fixedChannelId) {
        this.fixedChannelId = fixedChannelId;
        return this;
    }

    public int getHotContact() {
        return hotContact;
    }

    public VideoRequest setHotContact(int hotContact) {
        this.hotContact = hotContact;
        return this;
    }

    /** The page of the list being filled, from 1. */
    public int getPageIndex() {
        return pageIndex;
    }

    public VideoRequest setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public int getFlag() {
        return flag;
    }

    public VideoRequest setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    /** The video the list was opened at, kept at the top of the first page. */
    public long getOldRoomId() {
        return oldRoomId;
    }

    public VideoRequest setOldRoomId(long oldRoomId) {
        this.oldRoomId = oldRoomId;
        return this;
    }

    /** That video's hash. */
    public String getOldHashId() {
        return oldHashId;
    }

    public VideoRequest setOldHashId(String oldHashId) {
        this.oldHashId = oldHashId;
        return this;
    }

    /** Which list the videos fill: 1 the main list, 2 a channel's list, 3 the other channels'. */
    public int getPageType() {
        return pageType;
    }

    public VideoRequest setPageType(int pageType) {
        this.pageType = pageType;
        return this;
    }

    /** The request was dropped before it was sent. */
    public boolean isCancelled() {
        return cancelled;
    }

    public VideoRequest setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
        return this;
    }

    /** The list is being refreshed. */
    public boolean isRefresh() {
        return refresh;
    }

    public VideoRequest setRefresh(boolean refresh) {
        this.refresh = refresh;
        return this;
    }

    /** The list starts over with these videos. */
    public boolean isReset() {
        return reset;
    }

    public VideoRequest setReset(boolean reset) {
        this.reset = reset;
        return this;
    }
}
