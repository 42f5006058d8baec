/*
 * Holds one menu entry for ChatMoreAdapter: an icon resource id and its label text.
 */
package com.zaltatro.android.app.msgchat.bean;

public class ChatMoreItem {
	public ChatMoreItem(int icon, String text) {
		this.iconRes = icon;
		this.text = text;
	}
	
	public int iconRes;
	public String text;
}
