/*
 * Uploads cached collection data from a handler, either every minute once startLoop has run or
 * once per sendAtOnce. Each pass first makes sure a startup record has been queued, then resends
 * earlier failed batches from CollectCache, then drains new batches one by one. Any failed send
 * ends the pass. sendCacheInfo turns a batch into typed CsccEntity blocks via buildEntities, sends
 * them through CollectSender, updates CollectCounter and hands ids or retry time ranges to
 * RetryQueue. Batches holding a page of type 33 also get startup KPI reports.
 */
package com.zaltatro.common.datacollect;

import android.os.Build;
import android.util.Log;

import com.zaltatro.android.support.patch.BuildInfo;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.datacollect.cache.CollectCache;
import com.zaltatro.common.datacollect.cache.RetryQueue;
import com.zaltatro.common.datacollect.cache.model.CollectCacheInfo;
import com.zaltatro.common.datacollect.cache.model.SendResult2;
import com.zaltatro.common.datacollect.kpi.CollectCounter;
import com.zaltatro.common.datacollect.kpi.KpiStartupReporter;
import com.zaltatro.common.datacollect.kpi.ReportScheduler;
import com.zaltatro.common.datacollect.pair.PairSender;
import com.zaltatro.common.datacollect.senter.CollectSender;
import com.zaltatro.common.datacollect.senter.CsccEntity;
import com.zaltatro.common.datacollect.senter.DeviceInfo2;
import com.zaltatro.common.datacollect.senter.vo.MobileActionVo;
import com.zaltatro.common.datacollect.senter.vo.PageDataListVo;
import com.zaltatro.common.datacollect.senter.vo.PhoneStartupDataVo;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataCollectSender {
	
	/**
	 * Built eagerly at class load, so getInstance never returns null and the handler exists before
	 * any call.
	 */
	private static volatile DataCollectSender INSTANCE = new DataCollectSender();
	
	static DataCollectSender getInstance() { return INSTANCE; }
	
	private InstructionHandler handler;
	
	/**
	 * Set true by the first successful cacheStartupData and never reset, so the startup record is
	 * queued successfully at most once per instance.
	 */
	private boolean started = false;
	
	private DataCollectSender() {
		handler = new SenderHandler("DataCollectSenter");
	}
	
	void startLoop() {
		// The 1 ms delay moves the first pass onto the handler, which then reschedules itself.
		handler.sendEmptyInstructionDelayed(SenderHandler.WHAT_LOOP_TASK, 1);
	}

	public void sendAtOnce() {
		handler.sendEmptyInstructionDelayed(SenderHandler.SENT_AT_ONCE, 1);
	}
	
	/**
	 * A page with type id 33 marks the batch as holding startup data, and finding one reports the
	 * resend KPI. An exception is reported as a KPI message and returns whatever the flag held by
	 * then.
	 */
	private boolean checkStartupData(CollectCacheInfo collectCacheInfo) {
		boolean isStartDataExisted = false;
		try {
			List<PageDataListVo.PageData> pageDataList = collectCacheInfo.getPageData().getPageDataList();
			for(int i = 0; i < pageDataList.size(); i++){
				if(pageDataList.get(i).getTypeId() == 33) {
					isStartDataExisted = true;
					break;
				}
			}
			ArrayList<byte[]> packages = collectCacheInfo.getPackages();
			for (int i = 0; i < packages.size(); i++) {
				byte[] buf = packages.get(i);
				Long toId = collectCacheInfo.getHashMap().get(Arrays.hashCode(buf));
			}
			if(isStartDataExisted) {
				KpiStartupReporter.getInstance().reportGetFromDbResent();
			}
			return isStartDataExisted;
		} catch (Exception e) {
			e.printStackTrace();
			KpiStartupReporter.getInstance().reportMessage("checkstartDataError");
		}
		return isStartDataExisted;
	}
	
	/**
	 * Same type-33 check as checkStartupData, used for new batches and reporting the normal-read
	 * KPI instead.
	 */
	private boolean hasStartupPage(CollectCacheInfo collectCacheInfo) {
		boolean has = false;
		try {
			List<PageDataListVo.PageData> pageDataList = collectCacheInfo.getPageData().getPageDataList();
			for(int i = 0; i < pageDataList.size(); i++){
				if(pageDataList.get(i).getTypeId() == 33) {
					has = true;
					break;
				}
			}
			if(has) {
				KpiStartupReporter.getInstance().reportGetFromDbNormal();
			}
			return has;
		} catch (Exception e) {
			e.printStackTrace();
			KpiStartupReporter.getInstance().reportMessage("checkstartDataError");
		}
		return has;
	}
	
	
	/**
	 * Nothing is reported for batches without startup data; a failed startup batch reports the
	 * message from the send result.
	 */
	private void reportStartupResult(boolean currentHasStartup, boolean isSuccess,
			SendResult2 result) {
		try {
			if(currentHasStartup && isSuccess) {
				KpiStartupReporter.getInstance().reportSentSuccess();
			} else if(currentHasStartup && !isSuccess) {
				KpiStartupReporter.getInstance().reportMessage(result.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			KpiStartupReporter.getInstance().reportMessage("checkstartDataError");
		}
	}
	private void reportStartupRecord(boolean isStartDataInDb, boolean isSuccess,
			SendResult2 result) {
		try {
			if(isStartDataInDb && isSuccess) {
				KpiStartupReporter.getInstance().reportSentSuccess();
			} else if(isStartDataInDb && !isSuccess) {
				KpiStartupReporter.getInstance().reportMessage(result.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			KpiStartupReporter.getInstance().reportMessage("checkstartDataError");
		}
	}

	private void uploadPendingData() {
		DebugLog.log("datatrace", "data senter ");
		DebugLog.log("datatrace", "缓存启动数据");
		// Runs before any send, so the startup record gets queued even if every send below fails.
		ensureStartupCached();
		DebugLog.log("datatrace", "发送失败数据");
		ArrayList<CollectCacheInfo> pendingInfos = CollectCache.getInstance().getPendingInfos();
		DebugLog.log("datatrace", "找到失败数据："+pendingInfos.size()+"条");
		for (CollectCacheInfo collectCacheInfo : pendingInfos) {
			boolean isStartDataInDb = checkStartupData(collectCacheInfo);
			SendResult2 result = sendCacheInfo(collectCacheInfo);
			boolean isSuccess = result.isSuccess();
			reportStartupRecord(isStartDataInDb, isSuccess, result);
			// Returning at the first failure leaves the remaining failed batches and all new ones
			// for a later pass.
			if (!isSuccess) {
				return;
			}
		}
		DebugLog.log("datatrace", "发送新数据");
		long count = CollectCache.getInstance().getCount();
		// count is re-read after each send, so batches cached meanwhile go out in the same pass; a
		// null poll ends the pass without flushing.
		while (count > 0) {
			CollectCacheInfo collectCacheInfo = CollectCache.getInstance().pollFirst();
			if (collectCacheInfo == null) {
				return;
			}
			boolean currentHasStartup = hasStartupPage(collectCacheInfo);
			SendResult2 result = sendCacheInfo(collectCacheInfo);
			boolean isSuccess = result.isSuccess();
			reportStartupResult(currentHasStartup, isSuccess, result);
			if (!isSuccess) {
				return;
			}
			count = CollectCache.getInstance().getCount();
		}
		// Counters and reports are flushed only when every batch in this pass was sent.
		ReportScheduler.getInstance().flush();
		CollectCounter.getInstance().flush();
	}

	private SendResult2 sendCacheInfo(CollectCacheInfo info) {
		// A negative start or end time yields a failed result with an empty message and sends
		// nothing, which also ends the current pass in uploadPendingData.
		if (info.getStartTime() < 0 || info.getEndTime() < 0) {
			Log.d("datatrace", "停止发送：处理后ids个数：" + info.getIds().size());
			return new SendResult2(false, 0L, "");
		}
		
		ArrayList<CsccEntity> entities = buildEntities(info);
		
		DebugLog.log("datatrace", "从数据库去出总个数：");
		// A first post time above zero means the batch was sent before, so its ids count as
		// resends; all of them count toward the send total.
		if(info.getFirstPostTime() > 0) {
			CollectCounter.getInstance().addResendCount(info.getIds().size());
		} else {
			CollectCounter.getInstance().addFirstSendCount(info.getIds().size());
		}
		CollectCounter.getInstance().addSendCount(info.getIds().size());
		
		// 设置发送回调
		CollectSender.SendCallback callback = new CollectSender.SendCallback() {
			
			@Override
			public void onResult(long retryId) {
				DebugLog.log("datatrace", "把当前数据发到重发队列："+retryId);
				if(info.getFirstPostTime() == 0 && retryId != 0){
					RetryQueue.getInstance().add(retryId, info.getStartTime(), info.getEndTime());
				}
			}
		};
		CollectSender.getInstance().setCallback(callback);
		
		SendResult2 result = CollectSender.getInstance().send(entities, info.getFirstPostTime());
		
		if(result.isSuccess()){
			DebugLog.log("datatrace", "发送成功");
			CollectCounter.getInstance().addSuccessCount(info.getIds().size());
			sendMatchData(info);
			// On success the ids go to RetryQueue.add after the match data is sent. A failure in
			// sendMatchData is only logged and does not change the result.
			RetryQueue.getInstance().add(info.getIds());
			DebugLog.log("datatrace", "删除记录成功"+info.getIds());
		}else{
			DebugLog.log("datatrace", "发送失败：dataCollectCacheInfo.getFirstPostTime()："+info.getFirstPostTime());
			CollectCounter.getInstance().addFailCount(info.getIds().size());
			// Only a first send with a nonzero retry time queues the time range; a failed resend
			// is not queued here.
			if(info.getFirstPostTime() == 0 && result.getRetryTime() != 0){
				RetryQueue.getInstance().add(result.getRetryTime(), info.getStartTime(), info.getEndTime());
			}
		}
		return result;
	}

	private void sendMatchData(CollectCacheInfo result) {
		try {
			PairSender.getInstance().send(result.getMatchData());
			DebugLog.log("datatrace", "发送匹配数据成功");
		} catch (Exception e) {
			DebugLog.error(e);
		}
	}
	
	
	/**
	 * Each non-empty section is serialized into its own entity with a fixed type code and its item
	 * count, in a fixed order, and empty sections are skipped. Every raw package becomes its own
	 * entity with count 1, and mobile actions are added whenever present, even if they serialize
	 * to nothing.
	 */
	private ArrayList<CsccEntity> buildEntities(CollectCacheInfo info) {
		ArrayList<CsccEntity> entities = new ArrayList<CsccEntity>();
		CsccEntity entity ;
		
		// 1 pageData
		byte[] bytes = info.getPageData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10010, 
					bytes ,
					info.getPageData().getPageDataCount());
			entities.add(entity);
		}
		
		
		// 2 viewClickData
		bytes = info.getViewClickData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10011, 
					bytes,
					info.getViewClickData().getViewClickDataCount());
			entities.add(entity);
		}
		
		// 3 viewSlideData
		bytes = info.getViewSlideData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10012, 
					bytes,
					info.getViewSlideData().getViewSlideDataCount());
			entities.add(entity);
		}
		
		// 4 viewListBSData
		bytes = info.getViewListData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10013, 
					bytes,
					info.getViewListData().getViewListBSDataCount());
			entities.add(entity);
		}
		
		// 5 bytes array
		List<byte[]> packages = info.getPackages();
		if(packages != null) {
			for (byte[] bs : packages) {
				DebugLog.log("datatrace", "package 封装到包");
				entity = new CsccEntity(10014,
						bs, 1);
				entities.add(entity);
			}
		}
		
		// 6 eventData
		
		bytes = info.getEventData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10015, 
					bytes,
					info.getEventData().getDatasCount());
			entities.add(entity);
		}
		
		// 7 apdInfoData
		bytes = info.getApdInfoData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10016, 
					bytes,
					info.getApdInfoData().getApdInfoDataCount());
			entities.add(entity);
		}
		
		// 8 data
		bytes = info.getData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10017,
					bytes, 
					info.getData().getDataCount());
			entities.add(entity);
		}
		
		bytes = info.getMediaAssetInfoData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10018,
					bytes,
					info.getMediaAssetInfoData().getMediaAssetInfoDataCount());
			entities.add(entity);
		}
		
		// 9 SessionData
		bytes = info.getSessionData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10021,
					bytes,
					info.getSessionData().getDataCount());
			entities.add(entity);
		}
		
		// 10 LoginData
		bytes = info.getLoginData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10022,
					bytes,
					info.getLoginData().getDataCount());
			entities.add(entity);
		}
		
		// 11 StateData
		bytes = info.getStateData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10023,
					bytes,
					info.getStateData().getDataCount());
			entities.add(entity);
		}
		
		// 12 PlayData
		bytes = info.getPlayData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10024,
					bytes,
					info.getPlayData().getDataCount());
			entities.add(entity);
		}
		
		// 13 NetworkData
		bytes = info.getNetworkData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10025,
					bytes,
					info.getNetworkData().getDataCount());
			entities.add(entity);
		}

		// 14 DeviceData
		bytes = info.getDeviceData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10026,
					bytes,
					info.getDeviceData().getDataCount());
			entities.add(entity);
		}
		
		// 15 BusinessData
		bytes = info.getBusinessData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10027,
					bytes,
					info.getBusinessData().getBusinessDatasCount());
			DebugLog.log("datatrace", "10027个数："+info.getBusinessData().getBusinessDatasCount());
			entities.add(entity);
		}
		
		MobileActionVo.MobileActions mobileActions = info.getMobileActions();
		if(mobileActions != null) {
			bytes = mobileActions.toByteArray();
			entity = new CsccEntity(10033,
					bytes,
					1);
			entities.add(entity);
		}
		
		// 16 ExtraDataList
		bytes = info.getExtraData().toByteArray();
		if(bytes.length > 0) {
			entity = new CsccEntity(10041,
					bytes,
					info.getExtraData().getDatasCount());
			entities.add(entity);
		}
		
		return entities;
	}
	
	/**
	 * Tries at most three times per call, so three failures leave started false and the next pass
	 * tries three more times.
	 */
	private void ensureStartupCached() {
		if(started) return;
		int count = 0;
		do{
			started = cacheStartupData();
		} while(++count < 3 && !started);
	}

	private boolean cacheStartupData() {
		try {
			long mBootTime = CollectCache.getInstance().getBootTime();
			PhoneStartupDataVo.StartupData.Builder builder = PhoneStartupDataVo.StartupData.newBuilder();
			// The machine id is narrowed to int and the SDK level to short to fit the builder
			// fields.
			int mMachineId = (int) DeviceInfo2.getInstance().getMachineId();
			short sysver = (short) Build.VERSION.SDK_INT;
			// A patch id that is not a valid short throws NumberFormatException. The catch below
			// turns that into false, so the record is retried.
			builder.setPatchId(Short.parseShort(BuildInfo.getPatchId()));	// short 补丁号
			builder.setSysver(sysver);										// short 系统版本号
			builder.setUserId(UserPrefs.getUserIdAsInt());					// int 用户id
			builder.setMachineId(mMachineId);								// int 机器码
			DebugLog.log("datatrace", "mBootTime:"+mBootTime);
			builder.setTime(mBootTime);
			PhoneStartupDataVo.StartupData packageStart = builder.build();
			// The record is queued under the "START_UP" key, stamped with the boot time.
			RetryQueue.getInstance().add("START_UP", packageStart.toByteArray(), mBootTime, "");
			DebugLog.log("datatrace", "startUp data has cache ");
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	private class SenderHandler extends InstructionHandler {
		
		/**
		 * WHAT_LOOP_TASK reschedules itself, while SENT_AT_ONCE runs a single pass.
		 */
		public static final int WHAT_LOOP_TASK = 0, SENT_AT_ONCE = 1;

		SenderHandler(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(Instruction instruction) {
			// Returning here also skips the reschedule below, so disabling collection stops the
			// minute loop until startLoop is called again.
			if(!DataCollector.getInstance().isEnabled()) return;
			if (instruction.what == WHAT_LOOP_TASK) {
				DebugLog.log("datatrace", "WHAT_LOOP_TASK");
				try {
					// An empty cache still tries to queue the startup record.
					if(CollectCache.getInstance().getCount() != 0) {
						uploadPendingData();
					} else {
						ensureStartupCached();
					}
				} catch (Exception e) {
					DebugLog.error(e);
				}
				// Rescheduled 60000 ms later even when the pass threw.
				sendEmptyInstructionDelayed(WHAT_LOOP_TASK, 1 * 60 * 1000);
				
			}else if(instruction.what == SENT_AT_ONCE) {
				try {
					DebugLog.log("datatrace", "SENT_AT_ONCE");
					if(CollectCache.getInstance().getCount() != 0) {
						uploadPendingData();
					} else {
						ensureStartupCached();
					}
				} catch (Exception e) {
					DebugLog.error(e);
				}
			}
		}
		
	}
}
