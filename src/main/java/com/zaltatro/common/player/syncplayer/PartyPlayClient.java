/*
 * Drives one SyncClient connection on a worker thread and reports outcomes to a Listener on a
 * second thread. The public methods only post messages to workHandler (what 0 join, 1 leave, 2
 * send bytes), so player is only touched on the worker looper. SyncClient callbacks and send
 * outcomes are posted to resultHandler. It calls listener.onResult with cmd 0 for status, 1 for
 * send result and 2 for received data.
 */
package com.zaltatro.common.player.syncplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

public class PartyPlayClient {

	WorkHandler workHandler;
	ResultHandler resultHandler;
	Listener listener;

	public PartyPlayClient() {
		HandlerThread thread = new HandlerThread("PartyPlayClientService:WorkHandler");
		thread.start();
		workHandler = new WorkHandler(thread.getLooper());
		HandlerThread t = new HandlerThread("PartyPlayClientService:MessageHandler");
		t.start();
		resultHandler = new ResultHandler(t.getLooper());
	}

	public void setListener(Listener listener){
		this.listener = listener;
	}

	public void joinParty(String ip, int port) throws RemoteException {
		// Empty addresses or non-positive ports are dropped silently with no callback.
		if(!TextUtils.isEmpty(ip) && port > 0) {
			Message msg = Message.obtain();
			msg.what = 0;
			// Packed as "ip:port" and split back apart by the worker.
			msg.obj = ip + ":" + port;
			workHandler.sendMessage(msg);
		}
	}

	public void leaveParty() throws RemoteException {
		workHandler.sendEmptyMessage(1);
	}

	public void sendData(byte[] data) throws RemoteException {
		if(data!=null) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = data;
			workHandler.sendMessage(msg);
		}
	}

	/**
	 * Read and replaced only inside WorkHandler, on the worker thread.
	 */
	private SyncClient player ;

	public SyncClient.Listener playerCallback = new SyncClient.Listener () {
		@Override
		public void onAck(SyncClient p, int tid, boolean success) {
		}

		@Override
		public void onStatusChanged(SyncClient p, int status, int error_code) {
			Message msg = Message.obtain();
			msg.what = 0;
			int state = 0;
			// Statuses 0 to 3 pass through unchanged; any other value, for example 7, is reported
			// as 0.
			switch(status) {
				case 0:
					state = 0;
					break;
				case 1:
					state = 1;
					break;
				case 2:
					state = 2;
					break;
				case 3:
					state = 3;
					break;
			}
			msg.arg1 = state;
			msg.arg2 = error_code;
			msg.obj = p.getServerAddress();
			resultHandler.sendMessage(msg);
		}

		@Override
		public void onData(SyncClient p, byte[] data) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.arg1 = 1;
			msg.obj = data;
			resultHandler.sendMessage(msg);
		}

		@Override
		public void onMessage(SyncClient p, String message) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.arg1 = 0;
			// Text is turned into bytes with the platform default charset; arg1 0 marks text,
			// while onData uses 1 for raw bytes.
			msg.obj = message.getBytes();
			resultHandler.sendMessage(msg);
		}
	};

	class WorkHandler extends Handler {
		WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					// The old connection is dropped before the address is parsed, so a bad address
					// leaves the client disconnected.
					if (player != null) {
						player.disconnect();
						player = null;
					}
					// message carries "ip:port"
					String data = (String)msg.obj;
					String ip = "";
					int port  = -1;
					if(!TextUtils.isEmpty(data)) {
						String[] split = data.split(":");
						if(split.length == 2 && !TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1])) {
							try {
								port = Integer.parseInt(split[1]);
							} catch (NumberFormatException e){
								e.printStackTrace();
							}
							if(port > 0) {
								ip = split[0];
							}
						}
					}
					if(!TextUtils.isEmpty(ip) && port > 0) {
						player = new SyncClient();
						player.setListener(playerCallback);
						player.connect(ip, port);
					}
					break;
				}
				case 1: {
					if (player != null) {
						player.disconnect();
						player = null;
					}
					break;
				}
				case 2: {
					byte[] data = (byte[]) msg.obj;
					int errcode = 0;
					// Sending needs status 2; otherwise errcode 1 is reported and the data is
					// echoed back unsent.
					if (player != null && player.getStatus() == 2) {
						player.sendBytes(data);
					} else {
						errcode = 1;
					}
					Message result = Message.obtain();
					result.what = 1;
					result.arg1 = errcode;
					result.arg2 = 1;
					result.obj = data;
					resultHandler.sendMessage(result);
					break;
				}
				case 3: {
					String s = (String)msg.obj;
					int errcode = 0;
					if (player != null && player.getStatus() == 2) {
						player.sendString(s);
					} else {
						errcode = 1;
					}
					Message result = Message.obtain();
					result.what = 1;
					result.arg1 = errcode;
					result.arg2 = 0;
					result.obj = s.getBytes();
					resultHandler.sendMessage(result);
					break;
				}
			}
		}
	}

	class ResultHandler extends Handler {
		ResultHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					if(listener != null) {
						byte[] data = null;
						// obj is the server address string; anything else leaves data null.
						if(msg.obj instanceof String) {
							data = ((String)msg.obj).getBytes();
						}
						try {
							listener.onResult(0,msg.arg1,msg.arg2,data );
						} catch (Exception e){
							e.printStackTrace();
						}
					}
					break;
				}
				case 1: {
					if (listener != null) {
						try {
							listener.onResult(1, msg.arg1, msg.arg2, (byte[]) msg.obj);
						} catch (Exception e){
							e.printStackTrace();
						}
					}
					break;
				}
				case 2: {
					if (listener != null) {
						try {
							listener.onResult(2, msg.arg1, 0, (byte[]) msg.obj);
						} catch (Exception e){
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
	}

	public interface Listener {
		/**
		 * 回调
		 * @param cmd 0：连接状态，1：发送结果，2：收到数据
		 * @param arg1 连接状态时为状态（0~3）；发送结果时为错误码（0为无错误）；收到数据时：0：字符串，1：字节
		 * @param arg2 连接状态时为错误码；发送结果时：0：字符串，1：字节；收到数据时为0
		 * @param data 连接状态时为服务器地址；发送结果时为发送的数据；收到数据时为收到的数据
		 */
		void onResult(int cmd,int arg1,int arg2,byte[] data);
	}
}
