/*
 * Chooses, per lookup, between IPv4-only and IPv6-first address order for OkHttp, backing off from
 * IPv6 as connection failures build up. initListener installs a Dns that calls resolveHost and an
 * EventListener whose callbacks keep one ConnectionInfo per thread in pendingInfos. dnsStart
 * creates that record, dnsEnd and connectStart fill it in, and connectEnd, connectFailed or
 * callFailed finish it through finishConnection. finishConnection moves failCount up or down,
 * which sets how many attempts pass before IPv6 is tried again, and it reports the record when
 * data collection is enabled.
 */
package com.zaltatro.common.datacollect;

import android.os.SystemClock;

import com.zaltatro.common.ConnectionInfo;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.datacollect.kpi.KpiStartupReporter;
import com.zaltatro.common.network.AddressResolver;
import com.zaltatro.common.network.HttpClientHooks;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class Ipv6DnsManager {

	/**
	 * Created lazily by getInstance under a lock on HttpClientHooks.class.
	 */
	static Ipv6DnsManager INSTANCE;

	public static Ipv6DnsManager getInstance() {
		if (INSTANCE == null) {
			synchronized (HttpClientHooks.class) {
				if (INSTANCE == null) {
					INSTANCE = new Ipv6DnsManager();
				}
			}
		}
		return INSTANCE;
	}

	private Ipv6DnsManager() {
	}

	/**
	 * Keyed by thread id, so a call's callbacks must run on the thread that started it to find its
	 * record.
	 */
	Map<Long, ConnectionInfo> pendingInfos = new ConcurrentHashMap<Long, ConnectionInfo>();

	NoopHandler handler = new NoopHandler("Ipv6");

	/**
	 * Held between 0 and 100; resolveHost uses it as the exponent of the IPv4-only window.
	 */
	private int failCount = 0;

	/**
	 * Counts finished connections since failCount last changed; resolveHost compares it with 2 to
	 * the power of failCount.
	 */
	private int attemptCount = 1;

	/**
	 * connection start
	 */
	ConnectionInfo createConnectionInfo(String host) {
		// create connection info
		ConnectionInfo info = new ConnectionInfo();
		info.setStartTime(SystemClock.elapsedRealtime());
		info.setHost(host);

		// save
		pendingInfos.put(Thread.currentThread().getId(), info);
		return info;
	}

	/**
	 * get current connection
	 */
	ConnectionInfo currentConnectionInfo() {
		ConnectionInfo info = pendingInfos.get(Thread.currentThread().getId());
		if (info == null) {
			return null;
		}
		return info;
	}

	/**
	 * attemptCount rises on every call, even when this thread has no record.
	 */
	void finishConnection(boolean success, String errorDescription) {
		attemptCount++;
		ConnectionInfo startInfo = null;
		// get start info
		startInfo = currentConnectionInfo();

		if (startInfo == null) {
			return;
		}

		// set exception count
		if (startInfo.isPending()) {
			if (success) {
				decreaseFailCount();
			} else {
				increaseFailCount();
			}
		}

		// change duration
		startInfo.setEndTime(SystemClock.elapsedRealtime());
		startInfo.markCompleted();
		startInfo.setSuccess(success);
		if (errorDescription != null) {
			startInfo.setErrorMessage(errorDescription);
		}
		// Removing the record lets the next DNS lookup on this thread start a fresh one.
		pendingInfos.remove(Thread.currentThread().getId());
		if (DataCollector.getInstance().isEnabled()) {
			KpiStartupReporter.getInstance().reportIpv6UploadInfo(startInfo);
			DebugLog.log("datatrace", "ipv6UploadInfo:"+startInfo);
		}
	}

	public void initListener() {
		System.out.println(" initListener 1");
		Dns dns = new Dns() {

			@Override
			public List<InetAddress> lookup(String hostname) throws UnknownHostException {
				return resolveHost(hostname);
			}
		};

		EventListener listener = new EventListener() {
			
			@Override
			public void callStart(Call call) {
				super.callStart(call);
			}

			
			@Override
			public void dnsStart(Call call, String domainName) {
				
				ConnectionInfo info = createConnectionInfo(domainName);
				
				super.dnsStart(call, domainName);
			}

			@Override
			public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
				// get start info
				ConnectionInfo startInfo = currentConnectionInfo();
				
				if (startInfo == null) {
					return;
				}

				// change duration
				startInfo.setDnsEndTime(SystemClock.elapsedRealtime());
				startInfo.markDnsResolved();
				
				super.dnsEnd(call, domainName, inetAddressList);
			}

			@Override
			public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
				super.connectStart(call, inetSocketAddress, proxy);
				
				ConnectionInfo startInfo = currentConnectionInfo();
				
				// With no record, for example when no DNS phase ran on this thread, a new one is
				// created from the socket's host name.
				if (startInfo == null) {
					ConnectionInfo info = createConnectionInfo(inetSocketAddress.getHostName());
					info.setIpv6(AddressResolver.isIPv6(inetSocketAddress.getAddress()));
					return ;
				}else{
					startInfo.setIpv6(AddressResolver.isIPv6(inetSocketAddress.getAddress()));
				}

			}

			@Override
			public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
					Protocol protocol) {
				super.connectEnd(call, inetSocketAddress, proxy, protocol);
				finishConnection(true, null);
				
			}

			@Override
			public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
					Protocol protocol, IOException ioe) {
				super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
				finishConnection(false, ioe.toString());
			}

			@Override
			public void callEnd(Call call) {
				super.callEnd(call);
			}

			@Override
			public void callFailed(Call call, IOException ioe) {
				super.callFailed(call, ioe);
				finishConnection(false, ioe.toString());
			}

		};
		DebugLog.log("datatrace", " initListener " + listener);
		HttpClientHooks.getInstance().setDns(dns);
		HttpClientHooks.getInstance().setEventListener(listener);
	}

	private class NoopHandler extends InstructionHandler {
		NoopHandler(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(Instruction instruction) {
		}
	}

	void increaseFailCount() {
		failCount++;
		if (failCount > 100) {
			failCount = 100;
		}
		attemptCount = 1;
	}

	void decreaseFailCount() {
		failCount--;
		if (failCount < 0) {
			failCount = 0;
		}
		attemptCount = 1;
	}

	/**
	 * Dns格式返回
	 */
	public List<InetAddress> resolveHost(String hostname) throws UnknownHostException {
		// Example: failCount 3 gives an interval of 8, so lookups are IPv4-only while attemptCount
		// is 1 through 7 and IPv6-first at 8. failCount 0 gives 1, so every lookup is IPv6-first.
		double interval = Math.pow(2, failCount);
		if (attemptCount < interval) {
			//只用IPv4
			return resolveIpv4Only(hostname);
		} else {
			//IPv6优先
			return resolveIpv6First(hostname);
		}
	}

	public static List<InetAddress> resolveIpv4Only(String hostname) throws UnknownHostException {
		List<InetAddress> result = new ArrayList<InetAddress>();
		
		// getAllByName throws UnknownHostException itself when the name does not resolve; the
		// check below also throws when no IPv4 address came back.
		InetAddress[] addresses = InetAddress.getAllByName(hostname);
		for(InetAddress address : addresses) {
			if(AddressResolver.isIPv4(address)) {
				result.add(address);
			}
		}
		if(result.size() == 0) {
			throw new UnknownHostException();
		}
		return result;
	}
	
	public static List<InetAddress> resolveIpv6First(String hostname) throws UnknownHostException {
		List<InetAddress> result = new ArrayList<InetAddress>();
		List<InetAddress> ipv6 = new ArrayList<InetAddress>();
		BlockingQueue<InetAddress> ipv4List = new LinkedBlockingQueue<InetAddress>();
		InetAddress[] addresses = InetAddress.getAllByName(hostname);
		for (InetAddress address : addresses) {
			if (AddressResolver.isIPv4(address)) {
				ipv4List.add(address);
			} else if (AddressResolver.isIPv6(address)) {
				ipv6.add(address);
			}
		}

		// Interleaves the families starting with IPv6, so IPv6 a,b and IPv4 x,y,z give a,x,b,y,z,
		// with leftover IPv4 addresses appended after the loop. Addresses of neither family are
		// dropped.
		for (InetAddress ip : ipv6) {
			result.add(ip);
			InetAddress ipv4 = ipv4List.poll();
			if (ipv4 != null) {
				result.add(ipv4);
			}
		}

		if (ipv4List.size() > 0) {
			ArrayList<InetAddress> rest = new ArrayList<InetAddress>();
			ipv4List.drainTo(rest);
			result.addAll(rest);
		}
		return result;
	}
}
