package com.zaltatro.common.userCenter;

import java.util.ArrayList;

public class UserListResult {
    
    private int type;
    private int total;
    private ArrayList<UserInfo2> users;
    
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
    public ArrayList<UserInfo2> getUsers() {
        return users;
    }
    public void setUsers(ArrayList<UserInfo2> users) {
        this.users = users;
    }
    /**
     * True only for type 1 with more than three users, e.g. four; a null list gives false.
     */
    public boolean isFullList() {
        return type == 1 && users != null && users.size() > 3;
    }
    public boolean isSpecialType() {
        return type == 1;
    }
    /**
     * After this call the list is never null, even when the argument is null. Users are appended
     * and duplicates are kept.
     */
    public void addUsers(ArrayList<UserInfo2> users) {
        if (this.users == null) {
            this.users = new ArrayList<UserInfo2>();
        }
        if (users != null) {
            this.users.addAll(users);
        }
    }

}
