/*
 * Holds one page of a user list: a type, a total, a status, a more-pages flag, the UserInfo2 users
 * and a separate list of UserStatsEntity visit rows. users starts null and grows through setUsers
 * or addUsers. The visit list is kept non-null by its initialiser and by setList.
 */
package com.zaltatro.common.userCenter;

import java.util.ArrayList;

public class UserListResult {
    
    private int type;
    private int total;
    private ArrayList<UserInfo2> users;
    /** 1 when the list request succeeded. */
    private int status;
    /** The server has a further page. */
    private boolean hasMore;
    /** The rows of a list of visits (the visitors list). */
    private ArrayList<UserStatsEntity> list = new ArrayList<UserStatsEntity>();
    
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getTotal() {
        return total;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public boolean hasMore() {
        return hasMore;
    }
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    public ArrayList<UserStatsEntity> getList() {
        return list;
    }
    public void setList(ArrayList<UserStatsEntity> list) {
        // Null becomes a fresh empty list, so getList never returns null.
        this.list = list == null ? new ArrayList<UserStatsEntity>() : list;
    }
    public ArrayList<UserInfo2> getUsers() {
        // Can return null until setUsers or addUsers has run.
        return users;
    }
    public void setUsers(ArrayList<UserInfo2> users) {
        this.users = users;
    }
    public boolean isFullList() {
        // Needs more than three users: e.g. type 1 with 4 users gives true, and with 3 gives
        // false. A null list gives false.
        return type == 1 && users != null && users.size() > 3;
    }
    public boolean isSpecialType() {
        return type == 1;
    }
    public void addUsers(ArrayList<UserInfo2> users) {
        // Creates the list even when the argument is null, so right after an addUsers call
        // getUsers is non-null.
        if (this.users == null) {
            this.users = new ArrayList<UserInfo2>();
        }
        // Appends rather than replaces, so calling it once per page accumulates all pages;
        // duplicates are not filtered.
        if (users != null) {
            this.users.addAll(users);
        }
    }

}
