package com.zaltatro.android.kuqun.kuqunchat.entities;

/** A user that a chat message mentions (@name): their id and the name the text shows. */
public class AtUser {
    public long userId;
    public String nickName;

    public AtUser(long userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }
}
