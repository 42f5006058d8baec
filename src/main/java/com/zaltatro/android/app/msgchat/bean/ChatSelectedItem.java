package com.zaltatro.android.app.msgchat.bean;

/** A message the user selected in the chat page's multi-select mode. */
public class ChatSelectedItem {
}
