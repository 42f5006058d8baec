package com.zaltatro.framework.netmusic.bills.entity;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the songs of a list (an album, a playlist, a chart) as the list protocols parse it:
 * the server's status and error, the totals, the list's ids and version, and the songs.
 */
public class AlbumSongsResult {

    /** -1 until the server's status is read; then 1 for success, 0 for failure. */
    private int status = -1;
    /** The server's code for the answer, reported with the load counts. */
    public int code;
    private String error;
    private String errorMsg;
    private int errorCode;
    private int responseCode;
    private int total;
    private int count;
    private int page;
    private long userId;
    private long listId;
    private int listVersion;
    private int version;
    private String listTitle;
    private long updateTime;
    private boolean mixed;
    private long sinceId;
    private boolean hasMore;
    private boolean exactMatch;
    private Object networkRequest;
    private ArrayList<KGSong> songs = new ArrayList<>();
    private List<KGMusicForUI> musicList;

    public boolean hasStatus() { return status != -1; }
    public boolean isSuccess() { return status == 1; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public String getErrorMsg() { return errorMsg != null ? errorMsg : error; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public String getErrorMessage() { return getErrorMsg(); }
    /** The kind of error, as the load reports name it: the server's error text. */
    public String getErrorType() { return error != null ? error : ""; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
    /** The number of songs in the whole list; -1 when the server did not say. */
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getListId() { return listId; }
    public void setListId(long listId) { this.listId = listId; }
    public int getListVersion() { return listVersion; }
    public void setListVersion(int listVersion) { this.listVersion = listVersion; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public String getListTitle() { return listTitle; }
    public void setListTitle(String listTitle) { this.listTitle = listTitle; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    /** The result mixes songs from several sources (the recognizer's results). */
    public boolean isMixed() { return mixed; }
    public void setMixed(boolean mixed) { this.mixed = mixed; }
    public boolean isExactMatch() { return exactMatch; }
    public void setExactMatch(boolean exactMatch) { this.exactMatch = exactMatch; }
    /** The request that fetched the page, kept for its network statistics. */
    public Object getNetworkRequest() { return networkRequest; }
    public void setNetworkRequest(Object networkRequest) { this.networkRequest = networkRequest; }
    /** Where the next page of a new-songs feed starts. */
    public long getSinceId() { return sinceId; }
    public void setSinceId(long sinceId) { this.sinceId = sinceId; }
    public boolean hasMore() { return hasMore; }
    public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }
    public ArrayList<KGSong> getSongs() { return songs; }
    public void setSongs(ArrayList<KGSong> songs) { this.songs = songs; }
    public List<KGMusicForUI> getMusicList() { return musicList; }
    public void setMusicList(List<KGMusicForUI> musicList) { this.musicList = musicList; }
}
