package com.zaltatro.framework.netmusic.entity;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.framework.netmusic.base.BaseResponse;

import com.zaltatro.framework.netmusic.client.entity.TagItem;
import com.zaltatro.framework.netmusic.client.entity.ThirdPartyInfo;

import java.util.ArrayList;

/**
 * One page of a song search reply: the song groups, the total, the correction and tag sections,
 * and the state the search page reports (145 when the keyword found nothing).
 */
public class MusicResponse extends BaseResponse {

    private boolean success;
    private int state;
    private String keyword;
    private String searchId;
    private long timestamp;
    private int total;
    private boolean noMore;
    private boolean showTagEntry;
    private ArrayList<SongGroup> songGroups;
    private SecTagInfo secTagInfo;
    private AuthorInfo2 correction;
    private ArrayList<TagItem> tags;
    private ApmRecord apmRecord;
    /** The third-party results entry of the reply; null when the reply has none. */
    private ThirdPartyInfo extraInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    /** The server time of the reply. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public boolean needShowTagEntry() {
        return showTagEntry;
    }

    public void setShowTagEntry(boolean showTagEntry) {
        this.showTagEntry = showTagEntry;
    }

    public ArrayList<SongGroup> getSongGroups() {
        return songGroups;
    }

    public void setSongGroups(ArrayList<SongGroup> songGroups) {
        this.songGroups = songGroups;
    }

    public SecTagInfo getSecTagInfo() {
        return secTagInfo;
    }

    public void setSecTagInfo(SecTagInfo secTagInfo) {
        this.secTagInfo = secTagInfo;
    }

    public AuthorInfo2 getCorrection() {
        return correction;
    }

    public void setCorrection(AuthorInfo2 correction) {
        this.correction = correction;
    }

    /** The tag bar of the reply; null when the reply has none. */
    public ArrayList<TagItem> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagItem> tags) {
        this.tags = tags;
    }

    public ApmRecord getApmRecord() {
        return apmRecord;
    }

    public void setApmRecord(ApmRecord apmRecord) {
        this.apmRecord = apmRecord;
    }

    public ThirdPartyInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ThirdPartyInfo extraInfo) {
        this.extraInfo = extraInfo;
    }
}
