/*
 * Collects reported events on one handler thread and sends them to the server in batches. report
 * posts each record as message 2; the handler adds it to pending and restarts a 5-second timer, so
 * a flush (message 1) runs only after 5 seconds with no new event. A flush sends a copy of
 * pending, and when the server reports success, message 3 removes the sent records. Because
 * pending is changed only inside handleMessage, all its changes happen on that single looper
 * thread.
 */
package talvarix.internal;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class EventBatcher {
	/**
	 * Stays null if building it in the constructor threw.
	 */
	Handler handler = null;
	ArrayList<EventRecord> pending = new ArrayList<>();
	
	static {
		SdkLoadIndicator_58.trigger();
	}
	
	@SdkMark(code = 58)
	static final class SingletonHolder {
		static {
			SdkLoadIndicator_58.trigger();
		}
		
		private static EventBatcher instance = new EventBatcher();
	}
	
	public static void report(int eventId, String... params) {
		SingletonHolder.instance.enqueue(eventId, params);
	}
	
	public EventBatcher() {
		try {
			HandlerThread2 ht = ServiceRegistry.getService(HandlerThread2.class);
			handler = new Handler(ht.getLooper()) {
				@Override
				public final void handleMessage(Message msg) {
					try {
						switch (msg.what) {
							case 1:
								if (pending != null && pending.size() > 0) {
									// The copy is what gets sent and later removed, so events that
									// arrive while the request is in flight stay in pending and go
									// out in a later batch.
									final ArrayList<EventRecord> snapshot = new ArrayList<EventRecord>();
									snapshot.addAll(pending);
									Runnable runnable = new Runnable() {
										@Override
										public final void run() {
											try {
												// Runs on whichever thread delivers the server
												// result; posting message 3 moves the removal back
												// onto the handler thread.
												Message msg = handler.obtainMessage();
												msg.what = 3;
												msg.obj = snapshot;
												msg.sendToTarget();
											} catch (Throwable e) {
												e.printStackTrace();
											}
										}
									};
									try {
										sendRecords(snapshot, runnable);
									} catch (Throwable e) {

									}
								}
								break;
							
							case 2:
								EventRecord rec = (EventRecord) msg.obj;
								pending.add(rec);
								// Debounce: events at 0 s and 3 s cancel the first timer, so the
								// flush happens at 8 s.
								removeMessages(1);
								sendEmptyMessageDelayed(1, 5000);
								break;
							
							case 3:
								ArrayList<EventRecord> toRemove = (ArrayList<EventRecord>) msg.obj;
								if (toRemove != null) {
									// Records whose send did not succeed stay in pending and are
									// sent again at the next flush.
									for (Iterator<EventRecord> it = pending.iterator(); it.hasNext(); ) {
										EventRecord r = it.next();
										
										for (EventRecord remove : toRemove) {
											if (remove.equals(r)) {
												it.remove();
												break;
											}
										}
									}
								}
								break;
						}
					} catch (Throwable t) {

					}
				}
			};
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	private void enqueue(int eventId, String... params) {
		StringBuilder param = new StringBuilder();
		
		if (params != null) {
			for (String p : params) {
				// Every parameter, including the last, is followed by a semicolon, so ("a", "b")
				// gives "a;b;".
				param.append(p).append(";");
			}
		}
		
		EventRecord rec = new EventRecord();
		rec.type = eventId;
		// Seconds since the epoch, narrowed to int.
		rec.timestamp = (int) (System.currentTimeMillis() / 1000L);
		rec.count = 1;
		
		if (!TextUtils.isEmpty(param)) {
			rec.values = new ArrayList<String>();
			rec.values.add(param.toString());
		}
		
		final Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = rec;
		
		handler.sendMessage(msg);
	}
	
	// Sends the records; the callback runs once the server reports success.
	private static void sendRecords(ArrayList<EventRecord> records, final Runnable callback) {
		if (records.size() > 0) {
			ListMessage msg = new ListMessage();
			msg.items = new ArrayList<>();
			for(int i=0;i<records.size();i++){
				EventRecord item = records.get(i);
				msg.items.add(item);
			}
			
			if (msg.items.size() > 0) {
				ConnectionHandler conn = ServiceRegistry.getService(ConnectionHandler.class);
				// Without a connection the callback never runs, so the records stay pending.
				if (conn == null) {
					return;
				}
				
				conn.request(3651, msg, null, new IntCallback() {
					@Override
					public final void onResult(int gcid, int result, int tid, ProtoMessage msg) {
						try {
							if (callback != null && result == 0) {
								callback.run();
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}
}
