/*
 * Public-field holder for a user's id, nickname, head URL and group name, with response status.
 */
package com.zaltatro.common.msgcenter.entity;

public class UserEntity2 {
    public int status;
    public int errorCode;
    public String error;

    public long userId;
    public String nickname;
    public String headUrl;
    public String groupName;
}
