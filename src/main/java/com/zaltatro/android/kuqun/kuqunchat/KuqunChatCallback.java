package com.zaltatro.android.kuqun.kuqunchat;

/** Callback type of the group-chat module that chat adapters implement. */
public interface KuqunChatCallback {
}
