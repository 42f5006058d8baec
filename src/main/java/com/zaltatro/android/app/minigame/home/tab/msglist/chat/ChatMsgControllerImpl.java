/*
 * Implements ChatContract.ChatModel with an empty body and adds no members.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat;

public class ChatMsgControllerImpl implements ChatContract.ChatModel {}
