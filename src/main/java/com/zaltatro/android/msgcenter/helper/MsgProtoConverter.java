/*
 * Converts stored message-center entities into MessageInfo protos for the channel to the message
 * UI, and turns a clicked push notification into a channel event. toMessageInfo picks a branch by
 * the prefix of msg.tag. It parses msg.message as JSON for chat, collect, fans, comments and star
 * messages and fills the matching sub-message. System messages are built by MessageChannel from
 * the entity itself. toMessageInfos maps an array through toMessageInfo, and handlePushIntent
 * reuses it after retagging a push message as system.
 */
package com.zaltatro.android.msgcenter.helper;

import android.content.Context;
import android.content.Intent;

import com.google.a.bb;
import com.zaltatro.android.app.remixflutter.RemixStatEvent;
import com.zaltatro.android.app.remixflutter.channel.ChannelManager;
import com.zaltatro.android.app.remixflutter.channel.handler.MessageChannel;
import com.zaltatro.android.app.remixflutter.channel.proto.Events.CommonEvent;
import com.zaltatro.android.app.remixflutter.channel.proto.Events.PushMessageClickEvent;
import com.zaltatro.android.app.remixflutter.channel.proto.Message;
import com.zaltatro.android.app.remixflutter.channel.proto.Message.MessageInfo;
import com.zaltatro.android.app.remixflutter.datacenter.bi.RemixTraceTask;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.sdk.external.base.push.service.KGPushMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgProtoConverter {

	private static List<String> tabIds = new ArrayList<String>() {

		{
			add("system");
			add("star");
			add("fans");
			add("mixeschat");
			add("collect");
			add("comments");
		}
	};

	/**
	 * A null or empty array gives an empty list; every entry is converted with localId 0, so none
	 * gets a local fake id.
	 */
	public static List<MessageInfo> toMessageInfos(MsgEntity[] subList) {
		if (subList != null && subList.length > 0) {
			List<MessageInfo> messageInfos = new ArrayList<Message.MessageInfo>(subList.length);
			for (MsgEntity msg : subList) {
				messageInfos.add(toMessageInfo(msg, 0));
			}
			return messageInfos;
		}
		return new ArrayList<Message.MessageInfo>(1);
	}

	/**
	 * 应用内消息转接口proto
	 * @param msg  应用内消息
	 * @param localId  本地id
	 * @return proto数据结构
	 */
	public static MessageInfo toMessageInfo(MsgEntity msg, long localId) {
		// msg and msg.tag must be non-null, since tag is read with startsWith. A tag matching no
		// prefix, or JSON that fails before any setter runs, returns a MessageInfo with no fields
		// set.
		MessageInfo.Builder builder = MessageInfo.newBuilder();
		//发送失败的消息  直接标记localid
		if (msg.sendState == 3) {
			Message.ChatMessage.Builder chatmessage = Message.ChatMessage.newBuilder();
			chatmessage.setSendStatus(Message.SendStatus.fail);
			if (localId != 0) {
				chatmessage.setLocalFakeId(localId);
			}
			builder.setId(msg.msgid)
					.setTabId(msg.tag)
					.setChatMessage(chatmessage);
			return builder.build();
		}
		//混聊消息转接口proto
		if (msg.tag.startsWith("mixeschat")) {
			// Chat time is set from addtime unchanged, while the collect, fans and comments
			// branches multiply addtime by 1000.
			String mixchat = msg.message;
			try {
				JSONObject jsonObject = new JSONObject(mixchat);
				// A missing content or nickname becomes an empty string instead of failing; only
				// invalid JSON in message reaches the catch.
				String content = jsonObject.optString("content", "");
				String nickname = jsonObject.optString("nickname", "");
				Message.ChatMessage.Builder chatmessage = Message.ChatMessage.newBuilder();
				chatmessage.setUserName(nickname)
						.setContent(content)
						.setUserId(msg.uid)
						.setTUserId(msg.myuid);
				if (localId != 0) {
					chatmessage.setLocalFakeId(localId);
				}
				chatmessage.setSendStatus(Message.SendStatus.success);
				builder.setTabId(msg.tag)
						.setId(msg.msgid)
						.setTime(msg.addtime)
						.setChatMessage(chatmessage)
						.setTabId(msg.tag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (msg.tag.startsWith("collect")) {//收藏消息转接口proto
			String collect = msg.message;
			try {
				JSONObject jsonObject = new JSONObject(collect);
				String nickname = jsonObject.optString("nickname", "");
				String playlistGlobalId = jsonObject.optString("list_create_gid", "");
				int listid = jsonObject.optInt("list_create_listid");
				long uid = jsonObject.optLong("uid");
				String upic = jsonObject.optString("upic", "");
				String listname = jsonObject.optString("listname", "");
				// The value passed to setRead is false when the second value of toUnreadPair is
				// above zero.
				boolean unread = msg.toUnreadPair().second > 0 ? true : false;
				Message.FavPlaylistMessage.Builder favbuilder = Message.FavPlaylistMessage.newBuilder();
				favbuilder.setPlaylistGlobalId(playlistGlobalId)
						.setImage(upic)
						.setUserName(nickname)
						.setUserId(uid)
						.setPlaylistName(listname);
				// Time is addtime times 1000, for example addtime 1500 gives time 1500000.
				builder.setTabId(msg.tag)
						.setId(msg.msgid)
						.setRead(!unread)
						.setTime(msg.addtime * 1000L)
						.setFavMessage(Message.FavMessage.newBuilder().setFavPlaylistMessage(favbuilder).build());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (msg.tag.startsWith("fans")) {//粉丝消息转接口proto
			String fans = msg.message;
			try {
				JSONObject jsonObject = new JSONObject(fans);
				String nickname = jsonObject.optString("nickname", "");
				long uid = jsonObject.optLong("uid");
				String pic = jsonObject.optString("pic", "");
				boolean unread = msg.toUnreadPair().second > 0 ? true : false;
				Message.FanNotifyMessage.Builder fannotifymessage = Message.FanNotifyMessage.newBuilder();
				fannotifymessage.setImage(pic)
						.setUserName(nickname)
						.setUserId(uid);
				builder.setTabId(msg.tag)
						.setId(msg.msgid)
						.setRead(!unread)
						.setTime(msg.addtime * 1000L)
						.setFollowMessage(Message.FollowMessage.newBuilder().setFanNotifyMessage(fannotifymessage).build());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (msg.tag.startsWith("comments")) {//评论消息转接口proto
			String comment = msg.message;
			try {
				JSONObject jsonObject = new JSONObject(comment);
				String user_name = jsonObject.optString("user_name", "");
				long user_id = jsonObject.optLong("user_id");
				String user_pic = jsonObject.optString("user_pic", "");
				boolean unread = msg.toUnreadPair().second > 0 ? true : false;
				String code = jsonObject.optString("code", "");
				String origin_content = jsonObject.optString("origin_content", "");
				String object_id = jsonObject.optString("object_id", "");
				String alert = jsonObject.optString("alert", "");
				// Only two comment codes are converted; any other code leaves the builder empty,
				// so the message carries no fields.
				if (code.equals("67a7b32b9c5230cd2ef08f88a4225585")) {//act评论消息转接口proto

					Message.ActCommentMessage.Builder actcommentmessage = Message.ActCommentMessage.newBuilder();
					actcommentmessage.setUserName(user_name)
							.setImage(user_pic)
							.setUserId(user_id)
							.setObjectContent(origin_content)
							.setContent(alert)
							.setObjectId(object_id);
					builder.setTabId(msg.tag)
							.setId(msg.msgid)
							.setRead(!unread)
							.setTime(msg.addtime * 1000L)
							.setCommentMessage(Message.CommentMessage.newBuilder().setActCommentMessage(actcommentmessage));
				} else if (code.equals("3921db248c4fe1181161f08be0c4bec9")) {//弹幕消息转接口proto

					String time = jsonObject.optString("time", "");
					String tid = jsonObject.optString("tid", "");
					// mixsongid defaults to "0" when absent, while the other strings default to
					// empty.
					String mixsongid = jsonObject.optString("mixsongid", "0");
					// An empty or non-numeric time throws NumberFormatException, which the
					// catch below takes, leaving the builder empty. Worked value:
					// "12" becomes "12000".
					long times = Long.parseLong(time) * 1000;
					Message.BarrageCommentMessage.Builder barrageCommentMessage = Message.BarrageCommentMessage.newBuilder();
					barrageCommentMessage.setUserName(user_name)
							.setImage(user_pic)
							.setUserId(user_id)
							.setObjectContent(origin_content)
							.setContent(alert)
							.setObjectChildrenId(object_id)
							.setReplayTime(String.valueOf(times))
							.setObjectTipId(tid)
							.setCode(code)
							.setMixSongId(mixsongid);
					builder.setTabId(msg.tag)
							.setId(msg.msgid)
							.setRead(!unread)
							.setTime(msg.addtime * 1000L)
							.setCommentMessage(Message.CommentMessage.newBuilder().setBarrageCommentMessage(barrageCommentMessage));
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (msg.tag.startsWith("star")) {//动态消息转接口proto
			String favmessage = msg.message;
			try {
				JSONObject jsonObject = new JSONObject(favmessage);
				String user_name = jsonObject.optString("user_name", "");
				String origin_content = jsonObject.optString("origin_content", "");
				long user_id = jsonObject.optLong("user_id");
				String user_pic = jsonObject.optString("user_pic", "");
				String object_id = jsonObject.optString("object_id", "");
				String object_name = jsonObject.optString("object_name", "");
				boolean unread = msg.toUnreadPair().second > 0 ? true : false;
				// The builder is replaced by the one MessageChannel returns; addtime is handed
				// over unscaled and read as !unread.
				builder = MessageChannel.buildFavActivityMessageInfo(msg.tag, user_name, user_pic, user_id, origin_content, msg.addtime, msg.msgid, !unread, object_id, object_name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (msg.tag.startsWith("system")) {//系统通知转接口proto
			// The whole entity goes to MessageChannel.buildMessageInfo; the tab id is set
			// afterwards so it equals msg.tag.
			builder = MessageChannel.buildMessageInfo(msg);
			builder.setTabId(msg.tag);
		}
		return builder.build();
	}

	public static void handlePushIntent(Context context, Intent intent) {
		// Intents without this extra are ignored.
		if (intent.hasExtra("kgPushMessage")) {
			KGPushMessage pushMessage = (KGPushMessage) intent.getSerializableExtra("kgPushMessage");
			try {
				JSONObject jsonObject = new JSONObject(pushMessage.getContent());
				// Built for the current user id; a JSON error is logged, and only entities tagged
				// special go further.
				MsgEntity msg = MsgEntity.buildFromJson(jsonObject, UserPrefs.getUserInfo().userId, false);
				if (msg != null && "special".equals(msg.tag)) {
					// Retagging to system sends the entity through the system branch of
					// toMessageInfo; the same msgid goes into the trace task.
					msg.tag = "system";
					RemixTraceTask task = new RemixTraceTask(RemixStatEvent.PUSH_MESSAGE_CLICK);
					task.svar1 = String.valueOf(msg.msgid);
					task.fo = "\u901a\u77e5\u680f";
					DataReporter.reportTrace(task);
					MessageInfo message = toMessageInfo(msg, 0);
					PushMessageClickEvent.Builder event = PushMessageClickEvent.newBuilder();
					// The converted message is wrapped in a PushMessageClickEvent, packed into a
					// CommonEvent and sent as bytes through ChannelManager.
					CommonEvent commonEvent = CommonEvent.newBuilder().setEvent(bb.do__4(event.setMessage(message).build())).build();
					ChannelManager.getInstance().sendCommonEvent(commonEvent.toByteArray());
				}
			} catch (JSONException e) {
				DebugLog.logError(e);
			}
		}
	}

}
