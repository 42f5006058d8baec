package com.zaltatro.framework.statistics.easytrace.entity;

import com.zaltatro.framework.netmusic.entity.SongInfo3;

import java.util.List;

/**
 * What one search result page reports (SearchResultTraceTask): the keyword and where the search
 * came from, whether it found anything and the songs' kinds.
 */
public class EasyTraceEntity {
    /** A page of search results (songs, albums ...). */
    public static final int TYPE_SEARCH = 1;
    /** A page of playlists found by a search. */
    public static final int TYPE_PLAYLIST = 2;
    /** The network state of a search whose request came back: connected. */
    public static final int DEFAULT_NETWORK = 1;

    /** What the reported page lists: TYPE_SEARCH or TYPE_PLAYLIST. */
    private int type;
    /** The time stamp that the search request's answer carries. */
    private long timestamp;
    private String keyword = "";
    private String sourceType;
    private String searchId;
    private String at;
    private String sct;
    /** The search entry's name (see SearchTraceTask.describeSearchType); never null. */
    private String searchEntry = "";
    private String svar3;
    private String svar4;
    private List<SongInfo3> songInfos;
    private int resultCount;
    private boolean hasResult;
    private boolean networkAvailable = true;
    private boolean fromRadio;
    private boolean fromSearchPage;
    /** Where the search page was opened from. */
    private String from;
    /** The network state (0 none, DEFAULT_NETWORK connected); 0 ends the page's reporting. */
    private int network = DEFAULT_NETWORK;
    /** The trace info that the search request's answer carries. */
    private String traceInfo;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getSct() {
        return sct;
    }

    public void setSct(String sct) {
        this.sct = sct;
    }

    public String getSearchEntry() {
        return searchEntry;
    }

    public void setSearchEntry(String searchEntry) {
        this.searchEntry = searchEntry == null ? "" : searchEntry;
    }

    public String getSvar3() {
        return svar3;
    }

    public void setSvar3(String svar3) {
        this.svar3 = svar3;
    }

    public String getSvar4() {
        return svar4;
    }

    public void setSvar4(String svar4) {
        this.svar4 = svar4;
    }

    public List<SongInfo3> getSongInfos() {
        return songInfos;
    }

    public void setSongInfos(List<SongInfo3> songInfos) {
        this.songInfos = songInfos;
    }

    /** The number of results on the page; a page of none is not reported. */
    public int getResultCount() {
        return resultCount;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public boolean hasResult() {
        return hasResult;
    }

    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    /** Whether the search request came back; one that didn't is reported as a network error. */
    public void setSuccess(boolean success) {
        setNetworkAvailable(success);
    }

    /** How the search was started (the search page's mode: 1 typed, 2 from the drop-down, 3 without focus ...), reported as its entry. */
    public void setSearchMode(int searchMode) {
        setSearchEntry(com.zaltatro.framework.statistics.easytrace.task.SearchTraceTask.describeSearchType(searchMode));
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** Sets the network state; a state of 0 is reported as a network error. */
    public void setNetwork(int network) {
        this.network = network;
        setNetworkAvailable(network != 0);
    }

    /** The network state set by setNetwork: 0 when there is none, and nothing is reported then. */
    public int getStatus() {
        return network;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isFromRadio() {
        return fromRadio;
    }

    public void setFromRadio(boolean fromRadio) {
        this.fromRadio = fromRadio;
    }

    public boolean isFromSearchPage() {
        return fromSearchPage;
    }

    public void setFromSearchPage(boolean fromSearchPage) {
        this.fromSearchPage = fromSearchPage;
    }

    public String getTraceInfo() {
        return traceInfo;
    }

    public void setTraceInfo(String traceInfo) {
        this.traceInfo = traceInfo;
    }
}
