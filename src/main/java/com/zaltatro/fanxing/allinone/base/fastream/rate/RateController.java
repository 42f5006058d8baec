/*
 * Tracks one stream entity (entityId), choosing lines and rewriting URLs from per-domain weights
 * held by DomainIpManager, and feeding startup and stall measurements back into those weights.
 * Player lifecycle callbacks set or clear the playing flag and start or stop the
 * StutterDetector.DetectorTask. That task calls back onCheckResult, which works out a target off
 * the main thread with findNearestRate and then, on the main thread, fills and runs the single
 * SwitchTask. SwitchTask may preload the target URL and wait before calling SwitchHost.switchTo.
 * It switches only if the stream is still playing and serverInfo still equals the value recorded
 * by the last onServerConnect2.
 */
package com.zaltatro.fanxing.allinone.base.fastream.rate;

import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.thread.executor.AppExecutor;
import com.zaltatro.fanxing.allinone.base.dns.cache.DnsWeightResult;
import com.zaltatro.fanxing.allinone.base.request.dns.DomainIpManager;
import com.zaltatro.fanxing.allinone.base.dns.domain.IpInfo;
import com.zaltatro.fanxing.allinone.base.fastream.entity.StreamInfo2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RateController implements StutterDetector.StutterCallback {
	private String serverIp;
	/**
	 * URL of the stream at the last onServerConnect2; SwitchTask keeps its own copy and compares
	 * it with this field, so a pending switch is dropped after a reconnect to a different URL.
	 */
	private String serverInfo;
	private int currentRate = 0;
	/**
	 * True from first frame render until close, completion, error or server connect; foreground
	 * restarts and switches only act while it is true.
	 */
	private boolean playing = false;
	/**
	 * Set by onPlayerPrepared2 and passed to player.start; package-visible because
	 * RateController$1 reads it.
	 */
	String fps;
	SwitchHost host;
	StutterDetector.DetectorTask player;
	int entityId;

	/**
	 * 1 means foreground; detection is restarted only when it equals 1, and the constructor starts
	 * it at 1.
	 */
	private int foreground;
	private boolean autoSwitchEnabled;
	private final Pattern ipv4Pattern, ipv6Pattern;
	/**
	 * One reused instance; every stop path cancels it along with the detector, so a delayed switch
	 * queued in AppExecutor cannot fire after playback stops.
	 */
	private SwitchTask switchTask;


	public RateController(int i, SwitchHost host) {
		super();
		this.entityId = i;
		this.foreground = 1;
		ipv4Pattern = Pattern.compile("");
		ipv6Pattern = Pattern.compile("");
		// The detector gets this controller as its callback, which is how getLatestSample and
		// onCheckResult are reached.
		player = new StutterDetector.DetectorTask(this);
		this.host = host;
		autoSwitchEnabled = false;
		switchTask = new SwitchTask();
	}

	public void reset() {
		playing = false;
		player.stop();
		switchTask.cancel();
	}
	/**
	 * Returns -1 to mean keep the server-assigned line. Each line id in the list is checked for
	 * history at the current rate, and the first id without history is remembered. Example: for
	 * sids {1,2,3} with no history on 2 and 3, topUnusedIdForSelectRate becomes 2 and stays 2.
	 */
	public int selectTopSid2(StreamInfo2 entity) {
		if (entity == null)
			return -1;
		// 开关 关闭的情况下，不做特殊处理
		if (!StutterDetector.isDetectionEnabled()) {
			return -1;
		}

		final int[] sidList = entity.getLineIds();
		if (sidList == null || sidList.length == 0) {
			return -1;
		}

		int selectedSid = -1;
		StutterDetector.logDebug("=========begin selectTopSid() entity=" + entityId + ",roomid=" + entity.getRoomId() + "" + entity.getCurrentLine()
				+ ", rate=" + entity.getCurrentRate() + ", protc=" + entity.getCurrentProtocol());
		int selectRate = entity.getCurrentRate();
		String domain;
		SparseArray<String> lineArray = new SparseArray<String>();

		int topUnusedIdForSelectRate = 0;
		for (int i = 0; i < sidList.length; i++) {
			String[] urlObject;
			// 如果当前码率已经找到一个没有历史数据的线路，那么这里就不再修改 topUnusedIdForSelectRate 值
			if (topUnusedIdForSelectRate == 0 && StutterDetector.isNewIdForType(sidList[i], selectRate)) {
				topUnusedIdForSelectRate = sidList[i];
			}
			urlObject = entity.getUrls(sidList[i], entity.getCurrentLayout(), entity.getCurrentRate(),entity.getCurrentProtocol());
			if (urlObject != null && urlObject.length > 0) {
				String url = urlObject[0];
				domain = extractDomain(url);
				// 如果自建rtmp取不到域名，要使用自建flv域名代替
				if (domain == null && sidList[i] == 2) {

					String[] httpUrlObject = entity.getUrls(sidList[i],entity.getCurrentLayout(),entity.getCurrentRate(),2);
					if (httpUrlObject != null && httpUrlObject.length > 0) {
						domain = extractDomain(httpUrlObject[0]);
						StutterDetector.logDebug("++++++checkSmartRateAndLine() 自建rtmp不是域名，使用flv域名代替 rtmpUrl=" + url + ", httpUrl="
								+ httpUrlObject[0]);
					}
				}
				// Lines whose URL yields no domain stay out of lineArray, so weight selection
				// never sees them, although they can still be chosen as the line without history.
				if (domain != null) {
					lineArray.put(sidList[i], domain);
					StutterDetector.logDebug("++++++checkSmartRateAndLine() add domain=" + domain + "" + sidList[i]);
					StutterDetector.reportSource(domain);
				}
			}
		}
		// 如果不允许本地调度，就按服务器给的线路
		if (!entity.isSmartLineEnabled()) {
			StutterDetector.logDebug(">>>>>>>>end checkSmartRateAndLine() 后端没有不允许本地调度，使用调度线路 sid=" + entity.getCurrentLine());
		} else if (StutterDetector.countIdsForType(selectRate) == 0) {
			StutterDetector.logDebug(">>>>>>>>end checkSmartRateAndLine() 所有线路都没有最近weight，使用调度线路 sid=" + entity.getCurrentLine());
		} else {
			// 选出当前码率下最佳的线路sid
			if (topUnusedIdForSelectRate > 0) {
				StutterDetector.logDebug(">>>>>>>>end checkSmartRateAndLine() 选中其中一个没有最近weight的线路 sid=" + topUnusedIdForSelectRate);
				selectedSid = topUnusedIdForSelectRate;
			} else {
				// 找到总weight最小的线路
				selectedSid = selectLineByWeight2(lineArray, selectRate);
				StutterDetector.logDebug(">>>>>>>>end checkSmartRateAndLine() entity=" + entityId);
			}

		}
		return selectedSid;
	}

	/**
	 * 根据各线路weight最小的其中一条线路
	 */
	private int selectLineByWeight2(SparseArray<String> lineArray, int selectRate) {
		StutterDetector.logDebug("============= begin selectLineByWeight() entity=" + entityId + ",selectRate=" + selectRate + ", line size=" + lineArray.size());
		double minWeight = Double.MAX_VALUE;
		int topLine = -1;
		DnsWeightResult result;
		int sid;
		for (int i = 0; i < lineArray.size(); i++) {
			sid = lineArray.keyAt(i);
			String domain = lineArray.get(sid);
			result = getCachedLineInfo(domain);
			
			if (result == null || result.customWeights == null) {
				StutterDetector.logDebug("+++++++++++++ selectLineByWeight() 暂找不到result sid=" + sid);
				continue;
			}
			
			int typeCdn = StutterDetector.buildSceneId(1, selectRate);
			int typeCdnV = StutterDetector.buildSceneId(2, selectRate);
			int typeCdnA = StutterDetector.buildSceneId(3, selectRate);
			Double weightCdn = result.customWeights.get(typeCdn);
			Double weightCdnV = result.customWeights.get(typeCdnV);
			Double weightCdnA = result.customWeights.get(typeCdnA);

			if (weightCdn == null || weightCdnV == null || weightCdnA == null) {
				StutterDetector.logDebug("+++++++++++++ selectLineByWeight() 暂找不到weight (" + weightCdn + "," + weightCdnV + ","
						+ weightCdnA  + "" + sid);
				continue;
			}
			double totalWeight = (double) weightCdn + weightCdnV + weightCdnA ;
			if (totalWeight < minWeight) {
				topLine = sid;
				minWeight = totalWeight;
			}
			StutterDetector.logDebug("+++++++++++++ selectLineByWeight() 找到 totalWeight=" + totalWeight + " (" + weightCdn + "," + weightCdnV + ","
					+ weightCdnA + "" + sid);
		}
		StutterDetector.logDebug(">>>>>>>>>>> end selectLineByWeight() entity=" + entityId + " 选出最大的weight线路 topSid=" + topLine);
		return topLine;
	}
	
	/**
	 * 拼接线路ip地址
	 * @param entity
	 * @param srcUrl
	 * @param urlObject urlObject[0]是替换ip后的url, 以后用这个url进行播放
	 * 				       urlObject[1]是原始ip（更新播放器最后播放的ip记录会用到）
	 */
	public void transformUrlWithTopIP2(StreamInfo2 entity, String srcUrl, String[] urlObject) {

		if (!StutterDetector.isDetectionEnabled() ||  entity == null) {
			return;
		}
		// 正在切码率，不允许拼接ip
		if (host.isSwitching(entityId)) {
			return;
		}

		final int currentLine = entity.getCurrentLine();
		final int currentProtocol = entity.getCurrentProtocol();
		StutterDetector.logDebug("=========begin transformUrlWithTopIP() entity=" + entityId + "" + currentLine 
				+ ", srcUrl=" + srcUrl);
		if (urlObject == null || urlObject.length < 2) {
			return;
		}
		// Outputs are reset first, so every early exit below still leaves a playable original URL
		// in urlObject[0].
		urlObject[0] = srcUrl;
		urlObject[1] = null;
		String domain = extractDomain(srcUrl);
		if (domain == null) {
			if (currentLine == 2 && currentProtocol == 1) {
				StutterDetector.markIpUsed2(entity, "");
			}
			return;
		}
		DnsWeightResult result = getLineInfo(domain);
		if (result == null) {
			return;
		}
		IpInfo[] ips = result.ipEntries;
		if (ips == null || ips.length == 0) {
			return;
		}
		String ip = ips[0].getIp();
		if (ip == null) {
			return;
		}

		if (!ipv4Pattern.matcher(ip).find()) {
			return;
		}
		StutterDetector.markIpUsed2(entity, ip);
		
		String hostPart = String.format("", ip);
		int index = srcUrl.indexOf("");
		if (index == 0) {
			if(currentLine == 2){
				return;
			}
			index += 7;
			StringBuffer buffer = new StringBuffer(srcUrl);
			buffer.insert(index, hostPart);
			urlObject[0] = buffer.toString();
		} else {
			urlObject[1] = ip;
		}

		StutterDetector.logDebug(">>>>>>>>>end transformUrlWithTopIP() entity=" + entityId + "" + urlObject[1] + ",newUrl=" + urlObject[0]);
	}

	/**
	 * Startup cost is reported as scene type 1 with success false. The auto-switch flag is stored
	 * even when detection is disabled. The detector starts only when auto-switch is on and the app
	 * is in the foreground.
	 */
	public void onFirstFrameRenderComplete2(int rateSelectCost, StreamInfo2 entity, boolean autoSwitchEnabled) {
		if (entity == null) {
			return;
		}
		playing = true;


		int selectRate = entity.getCurrentRate();
		int currentLine = entity.getCurrentLine();

		String info;
		info = "======== begin onFirstFrameRenderComplete() entity=" + entityId + ",delay=" + rateSelectCost 
				+ ", currentRate=" + selectRate + ", currentLine=" + currentLine;
		StutterDetector.logDebug(info);

		if (StutterDetector.isDetectionEnabled()) {
			StutterDetector.recordId(entity, host.isSwitching(entityId));
			// 上报速度信息
			doUpdateCustomData2(1, entity, rateSelectCost, false);
		}
			this.autoSwitchEnabled = autoSwitchEnabled;

			if (autoSwitchEnabled) {
				if (foreground == 1) {
					player.start(fps);
				}
			}

		StutterDetector.logDebug(">>>>>>>>> end onFirstFrameRenderComplete() entity=" + entityId);
	}

	/**
	 * Changes only affect running playback. Leaving the foreground or having auto-switch off stops
	 * both the detector and any queued switch; otherwise detection restarts with the last fps.
	 */
	public void setIsInForeground2(int isForeground) {
		StutterDetector.logDebug("+++++++++ setIsInForeground() " + isForeground + ", entity=" + entityId);
		foreground = isForeground;

		if (playing) {
			if (!autoSwitchEnabled || foreground != 1) {
				player.stop();
				switchTask.cancel();
			}else{
				player.start(fps);
			}
		}
	}

	public void onPlayClose2() {
		StutterDetector.logDebug("+++++++++ onPlayClose() entity=" + entityId);
		playing = false;
		player.stop();
		switchTask.cancel();
	}

	public void onPlayerPrepared2(String fps) {
		this.fps = fps;
		StutterDetector.logDebug("+++++++++ onPlayerPrepared() entity=" + entityId + ",fps=" + fps);
	}

	public void onVideoCompletion2() {
		playing = false;
		StutterDetector.logDebug("+++++++++ onVideoCompletion() entity=" + entityId);
		player.stop();
		switchTask.cancel();
	}

	/**
	 * @param frameworkErr 错误代码
	 * @param implErr  系统代码
	 */
	public void onVideoError2(final int frameworkErr, final int implErr) {
		playing = false;
		StutterDetector.logDebug("+++++++++ onVideoError() entity=" + entityId + ".what=" + frameworkErr
				+ ", extra=" + implErr);
		player.stop();
		switchTask.cancel();
	}

	/**
	 * Unlike close, completion or error, playing stays true here, so a later foreground change can
	 * restart detection.
	 */
	public void onServerDisconnect2() {
		StutterDetector.logDebug("+++++++++ onServerDisconnect() entity=" + entityId);
		player.stop();
		switchTask.cancel();
	}

	/**
	 * Clearing playing makes any SwitchTask still waiting on a preload delay give up.
	 */
	public void onServerConnect2(Object obj, StreamInfo2 mStreamInfo) {
		if (mStreamInfo != null) {
			serverInfo = mStreamInfo.getCurrentUrl();
		} else {
			serverInfo = null;
		}
		playing = false;
		StutterDetector.logDebug("+++++++++ onServerConnect() ,entity=" + entityId);
	}

	/**
	 * A non-String obj gives an empty serverIp; a null obj casts without error and leaves serverIp
	 * null.
	 */
	public void onServerIP2(Object obj, StreamInfo2 mStreamInfo) {
		try {
			serverIp = (String) obj;
		} catch (ClassCastException e) {
			serverIp = "";
		}
		StutterDetector.logDebug("+++++++onServerIP() =" + serverIp + ",entity=" + entityId);
	}

	/**
	 * A video stall is reported as scene type 2 with the stall time in milliseconds as the value.
	 */
	public void onCDNNetBlockOfVideo2(int stallTimeInMillSec, StreamInfo2 entity) {
		StutterDetector.logDebug("======== begin onCDNNetBlockOfVideo() entity=" + entityId + ",stallTimeInMillsec=" + stallTimeInMillSec);
		if (StutterDetector.isDetectionEnabled() && entity != null) {
			doUpdateCustomData2(2, entity, stallTimeInMillSec, false);
		}
		StutterDetector.logDebug(">>>>>>>> end onCDNNetBlockOfVideo() entity=" + entityId);
	}

	public void onCDNNetBlockOfAudio2(int stallTimeInMillSec, StreamInfo2 entity) {
		StutterDetector.logDebug("======== begin onCDNNetBlockOfAudio() entity=" + entityId + ",stallTimeInMillsec=" + stallTimeInMillSec);
		if (StutterDetector.isDetectionEnabled() && entity != null) {
			doUpdateCustomData2(3, entity, stallTimeInMillSec, false);
		}
		StutterDetector.logDebug(">>>>>>>> end onCDNNetBlockOfAudio() entity=" + entityId);
	}

	/**
	 * 卡顿上报
	 */
	public void onCDNNetBlockReport2(int block200ms, int block2000ms, int block2000msVideo, int block2000msAudio, StreamInfo2 entity) {
		StutterDetector.logDebug("======== begin onCDNNetBlockReport() entity=" + entityId + ",videoBlockCount=" + block2000msVideo + ", audioBlockCount=" + block2000msAudio);
		if (StutterDetector.isDetectionEnabled() && entity != null) {
			if (block2000msVideo == 0) {
				doUpdateCustomData2(2, entity, 50 * 1000 + 10000, true);
			}
			if (block2000msAudio == 0) {
				doUpdateCustomData2(3, entity, 50 * 1000 + 10000, true);
			}
		}
		StutterDetector.logDebug(">>>>>>>> end onCDNNetBlockReport() entity=" + entityId);
	}

	/**
	 * Reports only when urlIndex is exactly 1 and the URL array is non-null; the length check then
	 * guarantees urlObject[0] exists. The scene id matches the lookup in selectLineByWeight2, so
	 * these reports shape later line selection. Example: an 800 ms video stall at rate r calls
	 * setFlagWithValue(domain, buildSceneId(2, r), 800, false).
	 */
	private void doUpdateCustomData2(int dataType, StreamInfo2 entity, float data, boolean successed) {
		if (entity == null) {
			return;
		}
		final int urlIndex = entity.getUrlIndex();
		String[] urlObject = entity.getUrls(entity.getCurrentLine(),entity.getCurrentLayout(), entity.getCurrentRate(),entity.getCurrentProtocol());
		if (urlObject == null || urlIndex != 1 || urlIndex > urlObject.length) {
			return;
		}

		String domain = extractDomain(urlObject[0]);
		String[] httpUrlObject;
		// 如果自建rtmp取不到域名，要使用自建flv域名代替
		if (domain == null && entity.getCurrentLine() == 2) {
			httpUrlObject = entity.getUrls(entity.getCurrentLine(),entity.getCurrentLayout(), entity.getCurrentRate(),2);
			if (httpUrlObject != null && httpUrlObject.length > 0) {
				StutterDetector.logDebug("++++++++doUpdateCustomData() entity=" + entityId  + "" + urlObject[0] + ", httpUrl="
						+ httpUrlObject[0]);
				domain = extractDomain(httpUrlObject[0]);
			}
		}
		
		final int customDataType = StutterDetector.buildSceneId(dataType, entity.getCurrentRate());
		StutterDetector.logDebug("++++++++doUpdateCustomData() entity=" + entityId + ",domain= " + domain + ", customDataType=" + customDataType + ",data=" + data);
		DomainIpManager.getInstance().setFlagWithValue(domain, customDataType, data, successed);
	}
	/**
	 * 提取url域名
	 * @param url rtmp/httl url
	 * @return 域名
	 */
	private String extractDomain(String url) {

		int beginIndex = url.indexOf("://");
		if (beginIndex < 0) {
			return null;
		}
		beginIndex += 3;
		int endIndex = url.indexOf("/", beginIndex);
		
		if (endIndex < 0 || endIndex < beginIndex) {
			return null;
		}
		
		String domain = url.substring(beginIndex, endIndex);
		
		int portIndex = domain.indexOf(":");
		if (portIndex > -1) {
			return null;
		}
		
		Matcher mattcher = ipv4Pattern.matcher(domain);
		if (mattcher.find()) {
			return null;
		}
		mattcher = ipv6Pattern.matcher(domain);
		if (mattcher.find()) {
			return null;
		}
		return domain;
	}

	private DnsWeightResult getLineInfo(String domain) {
		return DomainIpManager.getInstance().getConfig(domain);
	}

	private DnsWeightResult getCachedLineInfo(String domain) {
		return DomainIpManager.getInstance().getCachedConfig(domain);
	}

	@Override
	public int[] getLatestSample() {
		return host.getSidList(entityId);
	}

	@Override
	public void onCheckResult(final boolean senseless) {
		final StreamInfo2 entity = host.getEntity(entityId);
		if (entity == null)
			return;
		player.stop();
		switchTask.cancel();

		final int currentLayout = entity.getCurrentLayout();
		final int currentLine = entity.getCurrentLine();
		final int currentRate = entity.getCurrentRate();

		AppExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final int[] target = entity.findNearestRate(senseless);

				AppExecutor.executeOnMain(new Runnable() {
					@Override
					public void run() {
						switchTask.autoSwitchEnabled = autoSwitchEnabled;
						switchTask.foreground = foreground;
						switchTask.localSwitch = senseless;
						switchTask.protocol = entity.getCurrentProtocol();
						switchTask.targetRate = target[0];
						switchTask.targetLine = target[1];
						switchTask.targetLayout = target[2];
						switchTask.currentLine = currentLine;
						switchTask.currentRate = currentRate;
						switchTask.currentLayout = currentLayout;
						switchTask.entityId = entityId;
						switchTask.token = entity.getCurrentUrl();
						switchTask.serverInfo = serverInfo;
						switchTask.serverIp = serverIp;
						// Target URLs use the current protocol. If any target value is not
						// positive, runAutoSwitch only restarts detection.
						switchTask.preloadUrls = entity.getUrls(target[1], target[2],target[0],entity.getCurrentProtocol());
						switchTask.runAutoSwitch();
					}
				});
			}
		});
	}

	public void release() {
		// Unlike reset, which only stops this controller's detector and queued switch, this calls
		// the static clearAll with no entity id.
		StutterDetector.logDebug("");
		StutterDetector.clearAll();
	}

	/**
	 * Implemented by the owner; every method takes the entity id as its first argument.
	 */
	public interface SwitchHost {
		StreamInfo2 getEntity(int i);
		boolean isSwitching(int i);
		void switchTo(int i, int line, int rate, int layout, boolean senseless);
		void preloadUrl(int i, String url, int line, int protocol);
		void stopLoading(int i, boolean background);
		int[] getSidList(int i);
	}
	/**
	 * A Runnable handed to AppExecutor. Its public fields are the snapshot filled by onCheckResult
	 * just before runAutoSwitch.
	 */
	private class SwitchTask implements Runnable {
		public boolean autoSwitchEnabled;
		public int foreground;
		public boolean localSwitch;
		public int protocol;
		public int targetRate;
		public int targetLine;
		public int targetLayout;
		public int currentLine;
		public int currentRate;
		public int currentLayout;
		public int entityId;
		public String token;
		public String serverInfo;
		public String serverIp;
		public String[] preloadUrls;

		@Override
		public void run() {
			// Cancelling first removes any other queued copy of this task; run always requests a
			// non-senseless switch.
			cancel();
			tryAutoSwitch(false);
		}

		private void tryAutoSwitch(boolean actualSwitch2) {
			// While a preload delay was pending, the stream may have reconnected to another URL or
			// stopped, and either case drops the switch.
			if (serverInfo == null || !serverInfo.equals(RateController.this.serverInfo) || !playing) {
				return;
			}
			StutterDetector.logDebug("entity=" + entityId + " 执行自动切码率 senselessSwitch=" + actualSwitch2 + ", targetRate=" + targetRate + ", targetLine=" + targetLine + ", targetLayout=" + targetLayout);
			host.switchTo( entityId,targetLine, targetRate, targetLayout,  actualSwitch2);
			if(actualSwitch2){
				player.start("15");
			}
		}

		/**
		 * The delay is half of element 1 of the host's sid list. Example: 3000 gives 1500 ms,
		 * which is over 1000, so loading stops, url is preloaded and run fires after 1500 ms. A
		 * value of 1800 gives 900, so the switch happens at once, and a missing or short list
		 * gives 0.
		 */
		private void preloadThenSwitch(String url) {
			// 如果延时超过 1000 毫秒，就先执行预拉流

			int vCache2 = 0, delay = 0;
			boolean usePreload = false;
			int[] sids = host.getSidList(entityId);
			if(sids != null && sids.length>1){
				vCache2 = sids[1];
			}

			delay = vCache2/2;
			if (delay > 1000) {
				usePreload = true;
				StutterDetector.logDebug("entity=" + entityId + "" + delay + "毫秒自动切码率，先执行预拉流 vCache= " + vCache2 + ", preLoadUrl=" + preloadUrls[0]);
				host.stopLoading(entityId, false);
				host.preloadUrl(entityId, url, targetLine, protocol);
				AppExecutor.executeDelayed(this, delay);
			} 
			if (!usePreload) {
				StutterDetector.logDebug("entity=" + entityId + ",立刻自动切码率， vCache= " + vCache2);
				run();
			}
		}

		/**
		 * A real switch needs all three targets positive and a non-empty preloadUrls. Otherwise,
		 * detection restarts only when auto-switch is on and the app is in the foreground.
		 */
		public void runAutoSwitch() {
			boolean actualSwitch = false;
			// 目标码率、线路、布局都有效时才真正切换
			if (targetRate <= 0 || targetLine <= 0 || targetLayout <= 0) {
				actualSwitch = false;
			}else{
				actualSwitch = true;
			}

			final String[] urls = preloadUrls;
			if (actualSwitch && urls != null && urls.length > 0) {
				preloadThenSwitch(urls[0]);
			} else if(autoSwitchEnabled&&foreground == 1) {
				player.start("");
			}
		}

		/**
		 * Removes this task from AppExecutor's queue, so a delayed run that is still waiting never
		 * fires.
		 */
		public void cancel() {
			AppExecutor.cancel(this);
		}
	}
}
