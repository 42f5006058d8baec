/*
 * Parses the JSON reply of a message pull into a status, an error text and optional data. The data
 * holds a remaining count, a uid and a list of messages. hasMessages and hasRemaining report true
 * only when status is 1.
 */
package com.zaltatro.common.push.message;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullResult {
	public static class PullMessage {
		public String module;
		public String content;
		public String sendNo;
	}

	public static class PullData {
		public int remain;
		public long uid;
		public List<PullMessage> messages;
	}

	private int status;
	private String error;
	private PullData data;

	public PullResult(int status, String error, PullData data) {
		this.status = status;
		this.error = error;
		this.data = data;
	}

	public boolean hasMessages() {
		// For example, status 1 with remain 3 and an empty info array gives hasMessages false but
		// hasRemaining true.
		return status == 1 && data != null && data.messages != null && !data.messages.isEmpty();
	}

	public boolean hasRemaining() {
		return status == 1 && data != null && data.remain > 0;
	}

	public PullData getData() {
		return data;
	}

	public static PullResult parse(String input) {
		try {
			JSONObject root = new JSONObject(input);
			// A reply with no status is treated as unreadable and yields null.
			if (!root.has("status"))
				return null;
			int status = root.getInt("status");
			String error = "";
			if (root.has("error"))
				error = root.getString("error");

			// Status 0 returns without data even when a data object is present. Any other status
			// requires data, remain and info, or the parse fails and returns null.
			if (status == 0)
				return new PullResult(status, error, null);
			JSONObject data = root.getJSONObject("data");

			PullData pullData = new PullData();
			// uid is optional and becomes 0 when absent. Each message must have message, module
			// and sendno, or the whole parse returns null.
			pullData.uid = data.optLong("uid");
			pullData.remain = data.getInt("remain");
			JSONArray messages = data.getJSONArray("info");
			List<PullMessage> messageList = new ArrayList<PullMessage>();
			for (int i = 0; i < messages.length(); ++i) {
				JSONObject message = messages.getJSONObject(i);

				PullMessage pullMessage = new PullMessage();
				pullMessage.content = message.getString("message");
				pullMessage.module = message.getString("module");
				pullMessage.sendNo = message.getString("sendno");
				messageList.add(pullMessage);
			}
			pullData.messages = messageList;
			return new PullResult(status, error, pullData);
		} catch (Exception e) {
			DebugLog.logError(e);
		}
		return null;
	}
}
