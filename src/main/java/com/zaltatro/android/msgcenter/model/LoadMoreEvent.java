package com.zaltatro.android.msgcenter.model;

/** Posted when a message-center tab's list reached its end and wants its next messages. */
public class LoadMoreEvent {
}
