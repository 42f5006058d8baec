/*
 * Static helpers for chat messages: they read fields from a message's JSON body, drop failed
 * messages whose local attachment file is gone, and size a text bubble from its character count.
 * The field helpers parse the body again on every call and fall back to 0 or null when it is empty
 * or not valid JSON.
 */
package com.zaltatro.android.app.msgchat.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.MsgChatManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgEntityUtils {

	/**
	 * 解析消息中的msgtype字段
	 * */
	public static int parseMsgType(String message) {
		if (!TextUtils.isEmpty(message)) {
			try {
				JSONObject json = new JSONObject(message);
				return json.optInt("msgtype", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 取消息中的群ID
	 */
	public static int getGroupId(MsgEntity msgEntity) {
		Object o = getMessageField(msgEntity, "groupid");
		// E.g. a groupid of 123 or "123" gives 123; an absent field gives 0.
		String strGrpId = o != null ? String.valueOf(o) : "";
		if (!TextUtils.isEmpty(strGrpId)) {
			return Integer.parseInt(strGrpId);
		} else {
			return 0;
		}
	}

	/**
	 * 取消息中的本地附件路径
	 */
	public static String getLocPath(MsgEntity msgEntity) {
		Object o = getMessageField(msgEntity, "locPath");
		return o != null ? String.valueOf(o) : null;
	}
	
	/**
	 * 取消息正文中的自定义字段
	 * */
	public static Object getMessageField (MsgEntity msgEntity, String fieldName) {
		if (msgEntity != null && !TextUtils.isEmpty(msgEntity.message)) {
			try {
				JSONObject json = new JSONObject(msgEntity.message);
				// Returns null for an absent field.
				return json.opt(fieldName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**过滤掉非法本地附件*/
	public static List<MsgEntity> filterMissingLocalFiles(List<MsgEntity> msgs) {
		if (msgs == null || msgs.size() < 1)
			return msgs;
		//过滤非法附件
		for (int i = 0; i < msgs.size(); i++) {
			MsgEntity msg = msgs.get(i);
			// Only messages with sendState 3 are checked; all others are kept.
			if (msg.sendState == 3) {
				// String.valueOf turns a null path into the text "null", hence the extra check
				// below.
				String msgLocalPath = String.valueOf(MsgEntityUtils.getLocPath(msg));
				if (!TextUtils.isEmpty(msgLocalPath) && !msgLocalPath.equalsIgnoreCase("null") && !FileUtils2.exists(msgLocalPath)) {
					// Deletes the message through MsgChatManager and removes it from the given
					// list in place, so the list must be mutable; the i-- makes the loop revisit
					// the index the next item moved into.
					MsgChatManager.getInstance().deleteMsg(msg);
					msgs.remove(i);
					i--;
				}
			}
		}
		return msgs;
	}
	
	/**
	 * 通过设置的文字长度计算TextView的宽度
	 * */
	public static int getBubbleWidth(Context context, int strLen) {
		int maxLen = 10;
		int minWidth = 75;
		int maxWidth = 132;
		int normalStep = 7;
		int desiredWidth;
		
		// Widths in dp before conversion: 1 character or fewer gives 77, 5 give 75 + 7*4 = 103, 11
		// give 122 + 11 = 133, and 60 or more give 182.
		if (strLen <= 1) {
			desiredWidth = DisplayUtils.dip2px(context, minWidth + 2);
		} else if (1 < strLen && strLen <= maxLen) {
			desiredWidth = DisplayUtils.dip2px(context, minWidth + normalStep * (strLen - 1));
		} else if (maxLen < strLen && strLen <= 60) {
			desiredWidth = DisplayUtils.dip2px(context, (maxWidth - maxLen) + strLen);
		} else {
			desiredWidth = DisplayUtils.dip2px(context, (maxWidth - maxLen) + 60);
		}
		return desiredWidth;
	}

}
