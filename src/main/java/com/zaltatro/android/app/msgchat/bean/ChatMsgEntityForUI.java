/*
 * Wraps a raw MsgEntity as a UI message. When the source lacks a message type or fake id, the
 * constructor derives them from the message text. The static helpers convert arrays or lists of
 * raw messages in order and never return null.
 */
package com.zaltatro.android.app.msgchat.bean;

import com.zaltatro.common.msgcenter.badge.StrangerMsgHelper;
import com.zaltatro.common.msgcenter.commonui.bean.MsgEntityBaseForUI;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgEntityForUI extends MsgEntityBaseForUI {

	public ChatMsgEntityForUI() {
		super();
	}

	/**
	 * 构造方法。根据一条原始消息，创建一条可供UI使用的消息
	 * 
	 * @param entity
	 *            原始消息
	 */
	public ChatMsgEntityForUI(MsgEntity entity) {
		super(entity);

		// A type of 0 counts as unset, so the type is derived from the message body instead.
		if (msgtype == 0) {
			msgtype = StrangerMsgHelper.getMsgType(entity.message);
		}

		// A source that is already a UI message keeps its fake id and extra info.
		if (entity instanceof MsgEntityBaseForUI) {
			MsgEntityBaseForUI uientity = (MsgEntityBaseForUI) entity;
			setFakeId(uientity.getFakeId());
			setExtraInfo(uientity.getExtraInfo());

		}
		// Runs after the copy above, so a copied fake id other than -1 wins. Only the current
		// user's own messages still at -1 get a fake id parsed from the message.
		if (uid == com.zaltatro.common.environment.UserPrefs.getUserId() && getFakeId() == -1) {
			setFakeId(StrangerMsgHelper.getFakeId(entity.message));
		}
	}

	@Override
	public int getSendState() {
		return sendState;
	}

	@Override
	public void setSendState(int status) {
		sendState = status;
	}

	/**
	 * 将原始消息对象集合，转换为可供UI使用的消息对象集合
	 * 
	 * @param allMsgs
	 *            原始消息集合
	 * @return 可供UI使用的消息集合
	 */
	public static List<ChatMsgEntityForUI> changeMsgEntitys(MsgEntity[] allMsgs) {
		// A null or empty input gives a new empty, mutable list, never null.
		if (allMsgs != null && allMsgs.length > 0) {
			int length = allMsgs.length;

			List<ChatMsgEntityForUI> list = new ArrayList<ChatMsgEntityForUI>(length);
			for (MsgEntity entity : allMsgs) {
				list.add(new ChatMsgEntityForUI(entity));
			}
			return list;
		}
		return new ArrayList<ChatMsgEntityForUI>(1);
	}

	/**
	 * 将原始消息对象集合，转换为可供UI使用的消息对象集合
	 * 
	 * @param allMsgs
	 *            原始消息集合
	 * @return 可供UI使用的消息集合
	 */
	public static List<ChatMsgEntityForUI> changeMsgEntitys(List<MsgEntity> allMsgs) {
		// Same contract as the array version: null or empty input gives an empty list, otherwise
		// one UI message per element in the same order.
		if (allMsgs != null && allMsgs.size() > 0) {
			int length = allMsgs.size();

			List<ChatMsgEntityForUI> list = new ArrayList<ChatMsgEntityForUI>(length);
			for (MsgEntity entity : allMsgs) {
				list.add(new ChatMsgEntityForUI(entity));
			}
			return list;
		}
		return new ArrayList<ChatMsgEntityForUI>(1);
	}

}
