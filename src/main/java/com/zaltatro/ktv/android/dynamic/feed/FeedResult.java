package com.zaltatro.ktv.android.dynamic.feed;

import com.zaltatro.dto.sing.event.EventInfo;

import java.util.List;

/**
 * One load of the followed feed as its page gets it: the events, whether they came from the
 * cache, the page they are (0: the first), whether the feed ends there, the error's message, and
 * how many posts are new.
 */
public class FeedResult {
    public final List<EventInfo> feedList;
    public final boolean isCacheData;
    public final int pageType;
    public final boolean isLoadFinish;
    public final String errorMessage;
    public final int newEventNum;

    public FeedResult(List<EventInfo> feedList, boolean isCacheData, int pageType, boolean isLoadFinish,
                      String errorMessage) {
        this(feedList, isCacheData, pageType, isLoadFinish, errorMessage, 0);
    }

    public FeedResult(List<EventInfo> feedList, boolean isCacheData, int pageType, boolean isLoadFinish,
                      String errorMessage, int newEventNum) {
        this.feedList = feedList;
        this.isCacheData = isCacheData;
        this.pageType = pageType;
        this.isLoadFinish = isLoadFinish;
        this.errorMessage = errorMessage;
        this.newEventNum = newEventNum;
    }
}
