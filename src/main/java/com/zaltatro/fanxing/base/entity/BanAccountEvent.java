package com.zaltatro.fanxing.base.entity;

/** Posted when the live service refuses a sign-in because the account is banned. */
public class BanAccountEvent {
}
