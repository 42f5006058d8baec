package com.zaltatro.common.useraccount.entity;

/** A user that a web sign-in hands back: the token it signed in with. */
public class UserEntity {
    public String token;
}
