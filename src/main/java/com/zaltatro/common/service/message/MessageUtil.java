/*
 * Keeps one shared binding to KGMessageService and shares connection state with registered
 * listeners. bindToService binds and starts the service under bindLock. MessageServiceConnection
 * then fills the volatile messageService and notifies every listener. On disconnect it clears the
 * service, calls onServiceLost and may send a stop intent. Push control runs through
 * updateFollowAnchor: when the service is bound it applies the wanted state at once; otherwise it
 * stores that state in a FollowAnchorListener and binds, so push is started or closed when the
 * connection arrives. closePush also schedules an unbind and an exit action 500 ms later.
 */
package com.zaltatro.common.service.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.push.PushConfig;
import com.zaltatro.common.push.PushManager;
import com.zaltatro.common.push.oppo.OppoPushManager;
import com.zaltatro.common.push.vivo.VivoPushManager;
import com.zaltatro.common.service.IMessageService;
import com.zaltatro.common.service.KGMessageService;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ServiceBinder;
import com.zaltatro.fanxing.push.FanxingPushHelper;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageUtil {
	/**
	 * The bound service, or null while unbound or after the service is lost. It is read without a
	 * lock by isServiceAvailable, notifyLoginChanged and the push paths. It is set inside bindLock
	 * and cleared by unbindFromMessageService and onServiceDisconnected.
	 */
	public static volatile IMessageService messageService;
	/**
	 * A zero-length array used only as a monitor; it guards messageService, serviceConnection,
	 * bindSucceeded and serviceConnected.
	 */
	private static byte[] bindLock = new byte[0];

	/**
	 * Created on the first bind and reused by later binds; unbindFromMessageService nulls it, so
	 * the next bind creates a fresh one.
	 */
	private static MessageServiceConnection serviceConnection;
	/**
	 * Set once a service has been taken from a binder; checkServiceBound uses it to decide whether
	 * to bind again.
	 */
	private static boolean hasBoundOnce;

	/**
	 * Guarded by its own monitor rather than bindLock; onServiceConnected takes bindLock first and
	 * then this monitor.
	 */
	private static ArrayList<MessageStateListener> listeners = new ArrayList<MessageStateListener>();
	/**
	 * Result of the last bind attempt; cleared by a successful unbindService call and by a failed
	 * startService.
	 */
	private static boolean bindSucceeded = false;
	private static boolean exited = false;
	/**
	 * Counts disconnects; the stop intent in onServiceDisconnected is sent only while the count
	 * after incrementing is below 5, that is for the first four disconnects.
	 */
	private static int reconnectCount = 0;
	private static Object initLock = new Object();

	/**
	 * Ignores null and listeners already registered (by equals). If the service is already bound,
	 * the new listener gets onConnectionChanged(true) straight away, so it does not miss a connect
	 * that happened earlier; this call is made after the listeners monitor is released.
	 */
	public static void addListener(MessageStateListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		if (isServiceAvailable()) {
			listener.onConnectionChanged(true);
		}
	}

	/**
	 * Returns true at once when a service is already held. Otherwise it asks ServiceBinder to bind
	 * with flags 0 and also starts the service explicitly. The return value reflects only these
	 * calls: messageService arrives later through MessageServiceConnection.
	 */
	public static boolean bindToService(Context activity) {
		if (DebugLog.isDebug) {
			DebugLog.trace("exit::MessageUtil::",
					"*************bindToService begin********");
		}
		synchronized (bindLock) {
			if (messageService != null) {
				return true;
			}
			if (DebugLog.isDebug) {
				DebugLog.trace("exit::MessageUtil::",
						"*************bindToService********");
			}
			if (DebugLog.isDebug) {
				DebugLog.info("exit::MessageUtil::", "");
			}
			if (serviceConnection == null) {
				serviceConnection = new MessageServiceConnection();
			}
			// Cleared before each attempt; onServiceConnected sets it back to true.
			serviceConnected = false;
			bindSucceeded = ServiceBinder.bindService(activity, KGMessageService.class,
					serviceConnection, 0);
			try {
                activity.startService(new Intent(activity, KGMessageService.class));
            } catch (Exception e) {
                DebugLog.printException(e);
                bindSucceeded = false;
                // When startService throws, the attempt counts as failed, so the method returns
                // false, and serviceConnected is set to true.
                serviceConnected = true;
            }
			if (DebugLog.isDebug) {
				DebugLog.trace("exit::MessageUtil::",
						"*************bindToService end contextBindSuccess"
								+ bindSucceeded + "********");
			}
			return bindSucceeded;
		}
	}

	/**
	 * The first service wins: when one is already held, the new binder is ignored. It returns true
	 * in every case.
	 */
	private static boolean setMessageService(IMessageService service) {
		synchronized (bindLock) {
			if (messageService != null) {
				return true;
			}
			messageService = service;
			hasBoundOnce = true;
		}
		return true;
	}

	/**
	 * Unlike setMessageService, this replaces any existing service. It sets hasBoundOnce even when
	 * asInterface yields null. It is called only from onServiceConnected, inside bindLock.
	 */
	private static void initServiceFromBinder(IBinder binder)
			throws RemoteException {
		messageService = IMessageService.MessageServiceStub
				.asInterface(binder);
		if (messageService == null) {
			if (DebugLog.isDebug) {
				DebugLog.warn("exit::MessageUtil::",
						"initForeService failed sIMessageService is null");
			}
		}
		hasBoundOnce = true;

	}

	/**
	 * False while a bind is pending; true after onServiceConnected or after a failed startService.
	 */
	static boolean serviceConnected;

	/**
	 * Marks the app as exited before anything else, even when there is no connection to unbind. If
	 * unbindService throws, bindSucceeded keeps its value, but the service and the connection are
	 * still cleared. Listeners are not notified here, because Android does not call
	 * onServiceDisconnected for an explicit unbind.
	 */
	public static void unbindFromMessageService(Context activity) {
        Log.i("exit", "unbindFromMessageService");
        setExited(true);
		synchronized (bindLock) {
			if (serviceConnection != null) {
				try {
					activity.unbindService(serviceConnection);
					bindSucceeded = false;
				} catch (Exception e) {
					Log.d("exit",
							"unbindFromService: " + e.getLocalizedMessage());
				}

                if (DebugLog.isDebug) {
                    DebugLog.trace("exit::MessageUtil::unbindFromMessageService",
                            "====== unbindFromMessageService = nul ====");
				}
				messageService = null;
				serviceConnection = null;

			}
		}
	}

	/**
	 * Returns true only when a service is already held. Otherwise it may start a bind and return
	 * false, so callers skip their work on this call. Examples: if bindSucceeded is false, it
	 * binds; if bindSucceeded is true, hasBoundOnce is true and not exited, it binds again; if
	 * bindSucceeded is true but it never bound or has exited, it only logs.
	 */
	protected static boolean checkServiceBound() {
		{
			Log.d("exit::MessageUtil::", "checkServiceBinded: ---- ");
			if (messageService != null) {
				return true;
			}
			if (!bindSucceeded || (hasBoundOnce && !isExited())) {
				bindToService(KGCommonApplication.getContext());
			} else {
				if (DebugLog.isDebug) {
					DebugLog.error("exit::MessageUtil::",
							"checkServiceBinded error contextBindSuccess "
									+ bindSucceeded + ", sHasBindedOnce "
									+ hasBoundOnce + ", isExited " + isExited());
				}
			}
		}
		return false;
	}

	public static boolean isExited() {
		return exited;
	}

	public static void setExited(boolean exited) {
		MessageUtil.exited = exited;
	}

	/**
	 * Receives the framework's binding callbacks on the main thread, and is the only place where a
	 * connect reaches the listeners.
	 */
	private static class MessageServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName comp, IBinder binder) {
			synchronized (bindLock) {
				DebugLog.trace("exit::MessageUtil::onServiceConnected "
						+ KGCommonApplication.isForeProcess(),
						"======begin " + messageService + " ======");
                try {
                    // The foreground process keeps an existing service, and the support process
                    // replaces it. In any other process messageService is left as it was, but the
                    // listeners are still notified.
                    if (KGCommonApplication.isForeProcess()) {
                        setMessageService(IMessageService.MessageServiceStub
                                .asInterface(binder));
                    } else if (KGCommonApplication.isSupportProcess()) {
                        initServiceFromBinder(binder);
                    }
                    // Each listener learns whether a service is now held; this runs inside
                    // bindLock, which sets the lock order bindLock then listeners.
                    synchronized (listeners) {
                        if (listeners != null) {
                            Iterator<MessageStateListener> it = listeners
                                    .iterator();
                            while (it.hasNext()) {

                                MessageStateListener listener = it.next();
                                if (listener != null) {
                                    listener.onConnectionChanged(messageService != null);
                                }
                            }
                        }
                    }

				} catch (RemoteException e) {
                    DebugLog.printException(e);

				}
				// Set even when a RemoteException interrupted the steps above.
				serviceConnected = true;
				if (DebugLog.isDebug) {
					DebugLog.trace("exit::MessageUtil::onServiceConnected",
							"======end " + messageService + " ======");
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("test", "common service onServiceDisconnected-->");
			DebugLog.trace("exit::MessageUtil::onServiceDisconnected",
					"====== sIMessageService = null ==== "
							+ name
							+ "; isForeProcess "
							+ KGCommonApplication
									.isForeProcess());
			messageService = null;
			serviceConnected = false;

			synchronized (listeners) {
				if (listeners != null) {
					Iterator<MessageStateListener> it = listeners.iterator();
					while (it.hasNext()) {
						MessageStateListener l = it.next();
						if (l != null) {
							l.onServiceLost();
						}
					}
				}
			}

            reconnectCount++;
            // For the first four losses, and only while the service is still reported as running,
            // the service is sent a stop action.
            if (reconnectCount < 5 && DisplayUtils.isServiceRunning(KGCommonApplication.getContext(), KGMessageService.class.getName())) {
                Intent i = new Intent("intent_action_stop_services");
                i.setClass(KGCommonApplication.getContext(), KGMessageService.class);
                KGCommonApplication.getContext().startService(i);
            }

		}
	}

	public interface MessageStateListener {
		void onConnectionChanged(boolean connected);

		void onServiceLost();
	}

	/**
	 * Holds the last wanted push state. On any connection change, connected or not, it applies
	 * that state through updatePushState. onServiceLost does nothing.
	 */
	static class FollowAnchorListener implements MessageStateListener {
		boolean followAnchor = false;

		public void setFollowAnchor(boolean followAnchor) {
			this.followAnchor = followAnchor;
		}

		@Override
		public void onConnectionChanged(boolean connected) {
			updatePushState(followAnchor);
		}

		@Override
		public void onServiceLost() {

		}
	}

	/**
	 * Does nothing when push is disabled in config. Otherwise it asks to follow (start push) and
	 * enables the helper's push.
	 */
	public static void startPush() {

		if (PushConfig.pushDisabled) return;
		
		updateFollowAnchor(true);
		FanxingPushHelper.setPushEnabled(true);
	}

	/** Tells the message service that a user signed in, when it is bound; nothing otherwise. */
	public static void notifyLoginChanged() {
		if (messageService == null) {
			return;
		}
		try {
			messageService.notifyLoginSuccess();
		} catch (RemoteException e) {
			DebugLog.printException(e);
		}
	}

	public static void stopPush() {
	    if (PushConfig.pushDisabled) return;
		updateFollowAnchor(false);
	}

	public static boolean isServiceAvailable() {
		return messageService != null;
	}

	/**
	 * Posts to the main looper with a new handler on each call, so two calls schedule two unbind
	 * and exit runs.
	 */
	private static void unbindDelayed() {
		SafeHandler safeHandler = new SafeHandler(Looper.getMainLooper());
		safeHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				unbindFromMessageService(KGCommonApplication.getContext());
				startExitAction(KGMessageService.class);
			}

		}, 500);
	}

    /**
     * Sends the exit action to the given service class through startService.
     */
    private static void startExitAction(Class serviceClass){
        Intent i = new Intent("intent_action_exit_app");
        i.setClass(KGCommonApplication.getContext(), serviceClass);
        KGCommonApplication.getContext().startService(i);
    }

	/**
	 * Example: stopPush while unbound stores false in the follow listener and binds. When the
	 * service connects, the listener runs closePush, which releases push and then schedules the
	 * delayed unbind.
	 */
	public static void updateFollowAnchor(boolean followAnchor) {
		Log.d("message", "updateFollowAnchor: " + followAnchor);
		if (messageService == null) {
			updateFollowListener(followAnchor);
			bindToService(KGCommonApplication.getContext());
		} else {
			updatePushState(followAnchor);
		}
	}

	/**
	 * Updates only the first FollowAnchorListener it finds and adds one only when none exists, so
	 * this method keeps at most one of them. A newly added listener is replayed the same way as in
	 * addListener.
	 */
	private static void updateFollowListener(boolean followAnchor) {
		// 复用已有的关注状态监听，避免重复添加
		boolean hasListener = false;
		FollowAnchorListener added = null;
		synchronized (listeners) {
			for (MessageStateListener listener : listeners) {
				if (listener instanceof FollowAnchorListener) {
					((FollowAnchorListener) listener)
							.setFollowAnchor(followAnchor);
					hasListener = true;
					break;
				}
			}
			// 没有监听器时新建一个
			if (!hasListener) {
				FollowAnchorListener listener = new FollowAnchorListener();
				listener.setFollowAnchor(followAnchor);
				listeners.add(listener);
				added = listener;
			}
		}
		// Same replay as addListener, made outside the listeners lock.
		if (added != null && isServiceAvailable()) {
			added.onConnectionChanged(true);
		}
	}
	private static void updatePushState(boolean followAnchor) {
		if (followAnchor) {
			Log.d("initpush", "updateFollowAnchor " + followAnchor);
			initPushAccordingly();
		} else {
			closePush();
		}
	}

	/**
	 * When no service is bound, checkServiceBound starts a bind and nothing happens now; a stored
	 * follow listener applies the state later. The vendor managers are checked in a fixed order
	 * and only the first supported one is initialised. Only the last branch calls
	 * messageService.initPush, and it reports the statistic only when both preferences are
	 * enabled.
	 */
	private static void initPushAccordingly() {


		if (PushConfig.pushDisabled) return;
		
		if (checkServiceBound()) {
			try {
				Log.d("initpush", "before   sIMessageService.initPush();");
				if(PushManager.isSupported()) PushManager.init(KGCommonApplication.getContext());
				else if(OppoPushManager.isSupported()) OppoPushManager.init(KGCommonApplication.getContext());
				else if(VivoPushManager.isSupported()) VivoPushManager.init(KGCommonApplication.getContext());
				else {
					if (AudioEffectPreferences.getInstance().isAutoReceiveMsgPush() && AudioEffectPreferences.getInstance().isPushStatEnabled()) {
						StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MI_PUSH_INIT).setFo("MI"));
					}
					messageService.initPush();
				}
				Log.d("initpush", "after   sIMessageService.initPush();");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases whichever push provider is chosen in the same order as initPushAccordingly. It then
	 * schedules the unbind and exit even when no service was bound.
	 */
	private static void closePush() {

		if (PushConfig.pushDisabled) return;
		
		if (checkServiceBound()) {
			try {
				if(PushManager.isSupported()) PushManager.release();
				else if(OppoPushManager.isSupported()) OppoPushManager.release();
				else if(VivoPushManager.isSupported()) VivoPushManager.release();
				else messageService.releasePush();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		unbindDelayed();
	}
}
