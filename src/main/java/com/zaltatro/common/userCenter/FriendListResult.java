package com.zaltatro.common.userCenter;

import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.ArrayList;

/**
 * A list of users (follows, friends, fans, added users) as a request or the local cache gives it:
 * status 1 on success, the users, their total and count, the list version, and the lists that the
 * friend pages keep beside the main one (all users, cached, other friends, users still to save).
 */
public class FriendListResult {

    private int status;
    private int errorCode;
    private int total;
    private int count;
    private int listVersion;
    private int cursor;
    private int sourceFlag;
    private int failState;
    private boolean filtered;
    private ApmRecord apmRecord;
    private ArrayList<RoomUser> list = new ArrayList<>();
    private ArrayList<RoomUser> allList;
    private ArrayList<RoomUser> cachedFriends;
    private ArrayList<RoomUser> usersToSave;
    private ArrayList<RoomUser> otherFriends = new ArrayList<>();
    private ArrayList<RoomUser> extraList = new ArrayList<>();
    public String rawJson;
    public String cacheJson;

    public void addUser(RoomUser user) {
        list.add(user);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResultCode() {
        return status;
    }

    public int getCode() {
        return status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The number of users the result stands for: its count, else its total. */
    public int getTotalCount() {
        return count > 0 ? count : total;
    }

    public int getListVersion() {
        return listVersion;
    }

    public void setListVersion(int listVersion) {
        this.listVersion = listVersion;
    }

    public int getVersion() {
        return listVersion;
    }

    public int getCursor() {
        return cursor;
    }

    public int getSourceFlag() {
        return sourceFlag;
    }

    public int getFailState() {
        return failState;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public void setApmRecord(ApmRecord apmRecord) {
        this.apmRecord = apmRecord;
    }

    public ApmRecord getApmRecord() {
        return apmRecord;
    }

    public ArrayList<RoomUser> getList() {
        return list;
    }

    public void setList(ArrayList<RoomUser> list) {
        this.list = list;
    }

    public ArrayList<RoomUser> getUsers() {
        return list;
    }

    public ArrayList<RoomUser> getUserList() {
        return list;
    }

    public void setUserList(ArrayList<RoomUser> list) {
        this.list = list;
    }

    public ArrayList<RoomUser> getFriends() {
        return list;
    }

    public void setFriends(ArrayList<RoomUser> list) {
        this.list = list;
    }

    public ArrayList<RoomUser> getFriendList() {
        return list;
    }

    public ArrayList<RoomUser> getFollowList() {
        return list;
    }

    public void setFollowList(ArrayList<RoomUser> list) {
        this.list = list;
    }

    /** The users fetched from the network, before any filtering. */
    public ArrayList<RoomUser> getNetworkFriends() {
        return list;
    }

    public ArrayList<RoomUser> getAllList() {
        return allList;
    }

    public void setAllList(ArrayList<RoomUser> allList) {
        this.allList = allList;
    }

    public ArrayList<RoomUser> getCachedFriends() {
        return cachedFriends;
    }

    public void setCachedFriends(ArrayList<RoomUser> cachedFriends) {
        this.cachedFriends = cachedFriends;
    }

    public ArrayList<RoomUser> getUsersToSave() {
        return usersToSave;
    }

    public void setUsersToSave(ArrayList<RoomUser> usersToSave) {
        this.usersToSave = usersToSave;
    }

    public ArrayList<RoomUser> getOtherFriends() {
        return otherFriends;
    }

    public ArrayList<RoomUser> getExtraList() {
        return extraList;
    }
}
