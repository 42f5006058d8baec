/*
 * Lazily created singleton that registers itself for connectivity-change broadcasts and passes
 * them on to three listener lists. Each broadcast is handled on the handler's looper. There it
 * restarts a five-second timer that notifies ChangeListeners, and it compares the new NetworkInfo
 * state with the stored one so ConnectionListeners hear only a transition into CONNECTED or
 * DISCONNECTED. Listener lists are guarded by lock and copied under it before callbacks run.
 * getInstance retries registration on every call, so if appContext is null at first, a later call
 * registers.
 */
package talvarix.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Network state monitor (singleton)
 * Monitors network connectivity changes and notifies listeners
 */
@SdkMark(code = 58)
public class NetworkMonitor extends BaseReceiver {

    @SdkMark(code = 58)
    public interface ConnectionListener {
        public void onConnected();
        public void onDisconnected();
    }

    @SdkMark(code = 58)
    public interface ChangeListener {
        public void onNetworkChanged();
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NetworkMonitor instance = null;

    /**
     * Set when the receiver registers; broadcasts handled within 2 seconds of that time do not
     * schedule a change notification.
     */
    private long lastEventTime = 0;

    private boolean registered = false;
    /**
     * Last known state, seeded in register and replaced after each broadcast; the transition
     * checks compare against it.
     */
    private NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
    private String networkType = null;
    private String networkSubtype = null;

    public long lastChangeTime = 0;
    public final Object lock = new Object();

    public ArrayList<ConnectionListener> connectedListeners = new ArrayList<>();
    public ArrayList<ConnectionListener> disconnectedListeners = new ArrayList<>();
    /**
     * Add to or remove from this list only while holding lock, since notification copies the list
     * under that lock.
     */
    ArrayList<ChangeListener> changeListeners = new ArrayList<>();

    /**
     * Handler to delay network change notifications
     */
    private Handler handler = new Handler(ThreadUtils.getCommonLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            // Message 1 is removed and re-sent on each qualifying broadcast, so ChangeListeners
            // fire once, 5 seconds after the last broadcast of a burst.
            if (msg.what == 1) {
                ThreadUtils.runOnCommon(new NamedTask() {
                    @Override
                    public void execute() {
                        // Clone listeners to avoid concurrent modification
                        ArrayList<ChangeListener> clonedList;
                        synchronized (lock) {
                            // The copy is taken under lock so listeners run without holding it and
                            // may change the list during notification.
                            clonedList = (ArrayList<ChangeListener>)changeListeners.clone();
                        }

                        // Notify all change listeners
                        for (ChangeListener listener : clonedList) {
                            if (listener != null) {
                                listener.onNetworkChanged();
                            }
                        }
                    }
                });
            }
        }
    };

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Get singleton instance and ensure receiver is registered
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized(NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }

        // Runs on every call; register returns early once registered, or while appContext is null
        // so a later call can retry.
        instance.register();
        return instance;
    }

    /**
     * Register broadcast receiver for network changes
     */
    private synchronized void register() {
        Context context = SharkInstance.appContext;
        if (context == null) return;

        // The synchronized method together with this flag keeps the receiver from registering
        // twice.
        if (this.registered) return;

        // Get initial network state
        try {
            NetworkInfo networkInfo = NetworkUtil.getNetworkInfo();
            if (networkInfo != null) {
                this.networkState = networkInfo.getState();
                this.networkType = networkInfo.getTypeName();
                this.networkSubtype = networkInfo.getSubtypeName();
            } else {
                // No active network counts as DISCONNECTED, so a later CONNECTED broadcast is
                // treated as a transition.
                this.networkState = NetworkInfo.State.DISCONNECTED;
            }
        } catch (Throwable throwable) {
        }

        // Register broadcast receiver for CONNECTIVITY_CHANGE
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.setPriority(Integer.MAX_VALUE);

            context.registerReceiver(this, intentFilter);
            this.lastEventTime = System.currentTimeMillis();
            // Set only after registerReceiver succeeds; if it throws, the flag stays false and the
            // next getInstance tries again.
            this.registered = true;
        } catch (Throwable throwable) {
        }
    }

    /**
     * Handle network connectivity change broadcast
     */
    @Override
    public final void onReceiveIntent(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;

        if (!"android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) return;

        // Moving the work onto the handler's looper means broadcasts are processed one at a time,
        // in order.
        this.handler.post(new NamedTask() {
            @Override
            protected void execute() {
                // Ignore broadcasts arriving within 2 seconds of registration
				if (lastEventTime <= 0 || System.currentTimeMillis() - lastEventTime > 2000) {
					lastChangeTime = System.currentTimeMillis();
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 5000);
				}
				
				Bundle extras = intent.getExtras();
				if (extras != null) {
					NetworkInfo networkInfo = (NetworkInfo) extras.getParcelable("networkInfo");
					if (networkInfo != null) {
						NetworkInfo.State current = networkInfo.getState();
						String type = networkInfo.getTypeName();
						String subtype = networkInfo.getSubtypeName();
						
						// Check if state actually changed
						if (current == NetworkInfo.State.CONNECTED) {
							// Fires only on a change into CONNECTED; repeated CONNECTED broadcasts
							// notify no one.
							if (networkState != NetworkInfo.State.CONNECTED) {
								// Network just connected - notify both listener lists
								ThreadUtils.runOnCommon(new NamedTask() {
										@Override
										public void execute() {
											ArrayList<ConnectionListener> clonedConn;
											synchronized (lock) {
												clonedConn = (ArrayList<ConnectionListener>) connectedListeners.clone();
											}
											for (ConnectionListener listener : clonedConn) {
												if (listener != null) {
													listener.onConnected();
												}
											}
											
											ArrayList<ConnectionListener> clonedDisc;
											synchronized (lock) {
												clonedDisc = (ArrayList<ConnectionListener>) disconnectedListeners.clone();
											}
											for (ConnectionListener listener : clonedDisc) {
												if (listener != null) {
													listener.onConnected();
												}
											}
										}
									});
							}

						} else if (current == NetworkInfo.State.DISCONNECTED) {
							// Same rule for DISCONNECTED: only a change from another state
							// notifies the disconnection list.
							if (networkState != NetworkInfo.State.DISCONNECTED) {
								// Network just disconnected - notify disconnection listeners
								ThreadUtils.runOnCommon(new NamedTask() {
										@Override
										public void execute() {
											ArrayList<ConnectionListener> clonedDisc;
											synchronized (lock) {
												clonedDisc = (ArrayList<ConnectionListener>) disconnectedListeners.clone();
											}
											for (ConnectionListener listener : clonedDisc) {
												if (listener != null) {
													listener.onDisconnected();
												}
											}
										}
									});
							}
						}
						
						// Update stored state
						networkState = current;
						// Type and subtype are stored along with the state for every broadcast
						// that carries NetworkInfo, whatever that state is.
						networkType = type;
						networkSubtype = subtype;
					}
				}
			}
        });
    }

}
