/*
 * Polls a set of domains on a background HandlerThread every intervalMs. For each domain it asks a
 * weakly held InfoProvider for an info string and posts the result to the main thread for the
 * TrackerCallback. start() builds the thread and task lazily, and the task reschedules itself
 * after each pass.
 */
package com.zaltatro.fanxing.allinone.base.f.c.c.b.tracker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zaltatro.fanxing.allinone.base.net.core.dns.smart.SmartNetLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SmartNetTracker {
	public interface InfoProvider {
		String getInfo(String domain);
	}

	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private Handler trackerHandler;
	private HandlerThread thread;
	private WeakReference<InfoProvider> infoProviderRef;
	private TrackerCallback listener;
	private boolean running;
	private final int intervalMs;
	private final List<String> domains = new ArrayList<>();
	private Runnable pollTask;

	public SmartNetTracker(InfoProvider provider, int intervalMs) {
		this.infoProviderRef = new WeakReference<>(provider);
		this.intervalMs = intervalMs;
	}

	public void addDomain(String domain) {
		// A non-positive interval disables tracking, so domains are not even recorded; duplicate
		// domains are skipped.
		if (domain == null || domain.isEmpty() || intervalMs <= 0) {
			return;
		}
		synchronized (this.domains) {
			if (!this.domains.contains(domain)) {
				this.domains.add(domain);
			}
		}
	}

	public void start() {
		if (intervalMs <= 0) {
			return;
		}
		// The first call creates the polling task and its own thread. A later call while running
		// cancels the pending poll, so only one schedule stays queued.
		if (pollTask == null) {
			pollTask = new Runnable() {
				@Override
				public void run() {
					if (!running) {
						return;
					}
					synchronized (domains) {
						for (final String domain : domains) {
							String info = null;
							// Once the provider has been collected, listeners still receive a
							// callback for each domain, with null info.
							InfoProvider infoProvider = infoProviderRef.get();
							if (infoProvider != null) {
								info = infoProvider.getInfo(domain);
								SmartNetLog.debug("jdoe_cal_dispatchInfo,domain:" + domain + ",info:" + info);
							}
							final String finalInfo = info;
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (listener != null) {
										listener.onDispatchInfo(domain, finalInfo);
									}
								}
							});
						}
					}
					// Requeues the same task, so polling repeats on the tracker thread while
					// running is true.
					trackerHandler.postDelayed(this, intervalMs);
				}
			};
			thread = new HandlerThread("smart-net-tracker");
			thread.start();
			trackerHandler = new Handler(thread.getLooper());
		} else if (running) {
			trackerHandler.removeCallbacks(pollTask);
		}
		if (trackerHandler != null) {
			trackerHandler.postDelayed(pollTask, intervalMs);
			running = true;
		}
	}

}
