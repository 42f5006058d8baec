/*
 * Measures whether the current user's own messages of type 201 come back through the receive path
 * within 10 seconds, and reports each case as an APM session under "40125". reportSent and
 * reportSelfMessage only post instructions. The ApmHandler dispatches those instructions to
 * startReceiveStat and finishReceiveStat, which share the sessions map and the pendingIds list. A
 * send opens a session and schedules a timeout; a matching receive ends the session with state
 * "1", and the timeout ends it with state "0" plus failure fields. A receive that arrives before
 * its send is parked in pendingIds for up to 10 seconds. init must run before either report method
 * does anything, and reset stops reporting and clears both collections.
 */
package com.zaltatro.common.msgcenter.apm;

import android.text.TextUtils;

import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.socket.SocketStateHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新消息到达在发送端和接收端的apm监控
 */
public class ReceiveMsgApmHelper {

	/**
	 * 发送消息指令code
	 */
	private static final int INS_CODE_SEND_MSG = 2;
	/**
	 * 发送超时指令code
	 */
	private static final int INS_CODE_SEND_MSG_TIME_OUT = 1;
	/**
	 * 接收到消息指令code
	 */
	private static final int INS_CODE_RECEIVE_MSG = 3;
	/**
	 * 丢弃未被消费的已到达消息id
	 */
	private static final int INS_CODE_PENDING_EXPIRE = 4;
	/**
	 * 发送新消息apm超时时间
	 */
	private static final long SEND_MEG_TIMEOUT = 10000;

	/**
	 * Created once by init and kept across reset, so a later init reuses the same handler.
	 */
	private ApmHandler helper = null;
	/**
	 * Maps message id text to its open APM session; the handler fills and empties it and reset
	 * clears it, hence the synchronized wrapper.
	 */
	private Map<String, ApmSession> sessions = Collections.synchronizedMap(new HashMap<String, ApmSession>());
	// 存放已经到达但还没有开始统计的消息id
	private List<String> pendingIds = Collections.synchronizedList(new ArrayList<String>());
	private boolean started;

	public void init() {
		if (!started) {
			if (helper == null) {
				helper = new ApmHandler("ReceiveMsgApmHelper");
			}
			started = true;
		}
	}

	/**
	 * Only sent messages (isSend true) of type 201 with a nonzero id are tracked; norep rides in
	 * arg1 so the handler can skip such messages.
	 */
	public void reportSent(boolean isSend, MsgEntity entity) {
		if(entity == null || entity.msgid == 0 || !started || !isSend ){
			return;
		}
		if(entity.msgtype != 201){
			return;
		}
		 
		Instruction msg = Instruction.obtain();
		msg.what = ReceiveMsgApmHelper.INS_CODE_SEND_MSG;
		msg.arg1 = entity.norep;
		msg.data = String.valueOf(entity.msgid);
		helper.sendInstruction(msg);
	}

	public void reportSelfMessage(MsgEntity entity) {
		// Only messages whose positive uid equals the current valid user id count, that is, the
		// user's own messages seen on the receive side.
		if(entity == null || entity.msgid == 0 || entity.uid <=  0 || entity.uid != UserPrefs.getValidUserId() ||!started || entity.msgtype != 201 ){
			return;
		}
		Instruction msg = Instruction.obtain();
		msg.what = ReceiveMsgApmHelper.INS_CODE_RECEIVE_MSG;
		msg.data = String.valueOf(entity.msgid);
		helper.sendInstruction(msg);
	}

	public void reset() {
		started = false;
		sessions.clear();
		pendingIds.clear();
		if (helper != null) {
			// Passes null as the token when dropping queued callbacks and instructions on the
			// handler.
			helper.removeCallbacksAndInstructions(null);
		}
	}

	private class ApmHandler extends InstructionHandler {
		ApmHandler(String thread) {
			super(thread);
		}

		@Override
		public void handleInstruction(Instruction msg) {
			super.handleInstruction(msg);
			switch (msg.what) {
			case INS_CODE_SEND_MSG:
				startReceiveStat(msg.arg1, (String) msg.data);
				break;
			case INS_CODE_SEND_MSG_TIME_OUT:
				String msgId = (String) msg.data;
				// 超时没有收到相应的消息,上报apm
				finishReceiveStat(msgId, 1, true);
				break;
			// The missed flag decides what happens to an id with no open session: a receive
			// (false) parks it in pendingIds, while a timeout (true) does nothing.
			case INS_CODE_RECEIVE_MSG:
				finishReceiveStat((String) msg.data, 0, false);
				break;
			case INS_CODE_PENDING_EXPIRE:
				// If startReceiveStat already consumed the id, this removal finds nothing.
				pendingIds.remove((String) msg.data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 开始接收消息apm监控
	 */
	private void startReceiveStat(int noRep, String msgId) {
		if (noRep == 1) { // noRep为1的消息不进行apm统计
			return;
		}
		// Stays -1 in the log when the receive had already arrived.
		int socketState = -1;
		String session = ApmManager.getInstance().begin("40125");
		ApmManager.getInstance().put(session, "para", "1");
		if (pendingIds.contains(msgId)) { // 消息已经到达
			pendingIds.remove(msgId);
			ApmManager.getInstance().put(session, "state", "1");
			ApmManager.getInstance().end(session);
		} else {
			ApmSession record = new ApmSession();
			record.session = session;
			socketState = networkType();
			record.socketState = socketState;
			sessions.put(msgId, record);

			Instruction msg = Instruction.obtain();
			msg.what = INS_CODE_SEND_MSG_TIME_OUT;
			msg.data = msgId;
			// If the receive comes first, the session is already gone when this fires, and
			// finishReceiveStat, called with missed true, does nothing.
			helper.sendInstructionDelayed(msg, SEND_MEG_TIMEOUT);
		}
		if (DebugLog.isLogEnabled()) {
			DebugLog.log("lihua_msg_apm", "startReceiveMsgApmStatistic session = " + session + ", msgId = " + msgId + ", socketState = " + socketState);
		}
	}

	/**
	 * 结束接收消息apm监控上报
	 */
	private void finishReceiveStat(String msgId, int flag, boolean missed) {
		if (DebugLog.isLogEnabled()) {
			DebugLog.log("lihua_msg_apm", "sendReceiveMsgApmStatistic msgId = " + msgId + ", stateCode = " + flag + ", isOverTime = " + missed);
		}
		if (sessions.containsKey(msgId)) { // 在本地存储的消息记录中才去进行逻辑执行
			ApmSession record = sessions.remove(msgId);
			if (record != null && !TextUtils.isEmpty(record.session)) {
				ApmManager.getInstance().put(record.session, "state", (flag == 0 ? "1" : "0"));
				String fs = "0";
				if (flag != 0) {
					ApmManager.getInstance().put(record.session, "te", "E1");
					ApmManager.getInstance().put(record.session, "position", "01");
					int currentConnectedStatus = networkType();
					// Example: socket state 4 both at start and at timeout gives networkType 0
					// both times and fs "1"; any other state at either moment gives fs "2".
					if ((record.socketState == 1) || currentConnectedStatus == 1) {
						fs = "2";
					} else {
						fs = "1";
					}
					ApmManager.getInstance().put(record.session, "fs", fs);
				}
				ApmManager.getInstance().end(record.session);
				if (DebugLog.isLogEnabled()) {
					DebugLog.log("lihua_msg_apm", "sendReceiveMsgApmStatistic session = " + record.session + ", fs = " + fs);
				}
			}
		} else if (!missed) { // 消息先于统计开始到达,先记录下来
			// This id is consumed when the matching send instruction is handled, or dropped after
			// the timeout if no such instruction comes.
			pendingIds.add(msgId);
			Instruction expire = Instruction.obtain();
			expire.what = INS_CODE_PENDING_EXPIRE;
			expire.data = msgId;
			helper.sendInstructionDelayed(expire, SEND_MEG_TIMEOUT);
		}
	}

	/**
	 * Maps the socket state to 0 when it equals 4 and to 1 otherwise.
	 */
	private int networkType() {
		int status = 0;
		if (SocketStateHelper.getSocketState() == 4) {
			status = 0;
		} else {
			status = 1;
		}
		return status;
	}
	
	private class ApmSession {
		String session;
		int socketState;// 开始统计时的socket状态
	}
}
