/*
 * Keeps a listening record for each item whose fee type PurchaseUtils.isAutoBuyType accepts, keyed
 * by the item's hash. The player's lifecycle calls feed it: onStartPlay looks up the stored record
 * and seeks to the saved position, or inserts a new one; onPausePlay, onStopPlay and saveWhenExit
 * write the current position back. Only an existing record is updated, so a position is kept only
 * after a start has inserted the row. All database work runs on the RxJava io scheduler with a
 * fire-and-forget subscribe, and the position-change broadcast goes out on insert, stop and exit
 * but not on pause.
 */
package com.zaltatro.framework.statistics.utils;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.AudiobookShortCutUtils;
import com.zaltatro.android.common.entity.AudiobookListenRecord;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.program.AudiobookListenRecordDao;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AudiobookListenRecordUtils {
	public static void onStopPlay(KGMusicWrapper playable, long position) {
		if (playable == null || position < 0)
			return;
		if (isAudioBookPlay(playable)) {
			if (DebugLog.isDebug)
				DebugLog.info("AudiobookListenRecordUtils", "onStopPlay:[" + playable.getDisplayName() + "/position=" + position + "]");
			// Stop takes the same saving path as saveWhenExit, which broadcasts the new position.
			savePosition(getAudioBookHash(playable), position);
		}
	}
	
	public static void onStartPlay(KGMusicWrapper playable, long duration) {
		if (playable == null)
			return;
		if (isAudioBookPlay(playable)) {
			if (DebugLog.isDebug)
				DebugLog.info("AudiobookListenRecordUtils", "onStartPlay:[" + playable.getDisplayName() + "/duartion=" + duration + "]");
			// Hash and id are read on the calling thread, and the lookup, seek or insert runs
			// later on the io scheduler. refreshAudioBook is scheduled separately, so neither
			// waits for the other.
			startRecord(getAudioBookId(playable), getAudioBookHash(playable), duration);

			refreshAudioBook(playable);
		}
	}
	
	public static void onPausePlay(KGMusicWrapper playable, long position) {
		if (playable == null || position < 0)
			return;
		if (isAudioBookPlay(playable)) {
			if (DebugLog.isDebug)
				DebugLog.info("AudiobookListenRecordUtils", "onPausePlay:[" + playable.getDisplayName() + "/position=" + position + "]");
			// Pause writes the position with notifyChange false, so listeners get no broadcast
			// until stop or exit.
			updatePosition(getAudioBookHash(playable), position, false);
		}
	}
	
	public static void saveWhenExit(KGMusicWrapper playable, long position) {
		if (playable == null || position < 0)
			return;
		if (isAudioBookPlay(playable)) {
			if (DebugLog.isDebug)
				DebugLog.info("AudiobookListenRecordUtils", "saveWhenExit:[" + playable.getDisplayName() + "/position=" + position + "]");
			savePosition(getAudioBookHash(playable), position);
		}
	}
	
	
	/**
	 * Falls back to -1 when the item is null or getMixId throws; startRecord stores this value as
	 * the record's mix id.
	 */
	private static long getAudioBookId(KGMusicWrapper playable) {
		long id = -1;
		try {
			if(playable != null)
				id = playable.getMixId();
		} catch (Exception e) {
			id = -1;
		}
		return id;
	}
	
	/**
	 * Returns an empty string on null or on an exception; callers treat an empty hash as nothing
	 * to record and return before scheduling any work.
	 */
	public static String getAudioBookHash(KGMusicWrapper playable) {
		try {
			if(playable != null)
				return playable.getHashValue();
		} catch (Exception e) {
			return "";
		}
		return "";
	}
	
	private static void startRecord(final long bookId, final String hash, final long duration) {
		if (DebugLog.isDebug)
			DebugLog.info("AudiobookListenRecordUtils", "startPlay:[" + bookId + " /" + hash + " /" + duration + "]");
		if (TextUtils.isEmpty(hash))
			return;
		
		Observable.create(new Observable.OnSubscribe() {
			@Override
			public void call(Object t) {
				subscribe((Subscriber) t);
			}

			public void subscribe(Subscriber<? super Object> subscriber) {
				AudiobookListenRecord record = AudiobookListenRecordDao.getRecord(hash);
				if (record != null) {
					long recordPosition = record.isDataValid() == false ? record.getPosition() : 0;  //这里如果dataVaild为true，直接从0开始播放
					// A saved position of 0 triggers no seek, so playback keeps its own starting
					// point.
					if (recordPosition > 0)
						PlaybackServiceUtil.seek((int) recordPosition);
				} else {
					// With no record yet, a new one is stored with play count 1 and a broadcast
					// announces it; an existing record is never changed in the database here.
					insertRecord(bookId, hash, duration);
					sendPositionChangeBroadcast();
				}
				subscriber.onNext(null);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).subscribe();
	}
	
	private static void savePosition(String hash, long position) {
		updatePosition(hash, position, true);
	}

	/**
	 * Writes the position only if a record for the hash exists, so an unknown hash is dropped
	 * without notice; notifyChange decides whether the change broadcast follows.
	 */
	private static void updatePosition(final String hash, final long position, final boolean notifyChange) {
		if (TextUtils.isEmpty(hash))
			return;
		Observable.create(new Observable.OnSubscribe() {
			@Override
			public void call(Object t) {
				subscribe((Subscriber) t);
			}

			public void subscribe(Subscriber<? super Object> subscriber) {
				AudiobookListenRecord record = AudiobookListenRecordDao.getRecord(hash);
				if (record != null) {
					AudiobookListenRecordDao.updatePosition(hash, position);
					if ( notifyChange )
						sendPositionChangeBroadcast();
				}
				subscriber.onNext(null);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).subscribe();
	}
	
	/**
	 * Hands the item's source path to AudiobookShortCutUtils.onPathEntered on the io scheduler,
	 * and only when the item has a non-empty hash.
	 */
	private static void refreshAudioBook(final KGMusicWrapper wrapper) {
		if(wrapper != null && !TextUtils.isEmpty(getAudioBookHash(wrapper)))
		Observable.create(new Observable.OnSubscribe() {
			@Override
			public void call(Object t) {
				subscribe((Subscriber) t);
			}

			public void subscribe(Subscriber<? super Object> subscriber) {
				AudiobookShortCutUtils.onPathEntered(wrapper.getSourcePath());
				
				subscriber.onNext(null);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).subscribe();
	}
	
	
	/**
	 * Runs on the io thread inside startRecord; the update time is the wall clock in milliseconds
	 * and the user id is read at insert time.
	 */
	private static long insertRecord(long bookId, String hash, long duration) {
		AudiobookListenRecord record = new AudiobookListenRecord();
		record.setMixId(bookId);
		record.setDuration(duration);
		record.setPlayCount(1);
		record.setHash(hash);
		record.setUpdateTime(System.currentTimeMillis());
		record.setUserId(CommonEnvManager.getUserId());
		return AudiobookListenRecordDao.insertRecord(record);
	}
	
	
	/**
	 * Decided solely by the fee type; a null item counts as not an audiobook.
	 */
	public static boolean isAudioBookPlay(KGMusicWrapper playable) {
		boolean isPlay = false;
		if (playable != null) {
			if (DebugLog.isDebug)
				DebugLog.info("AudiobookListenRecordUtils", "isAudioBookPlay:[" + playable.getDisplayName() + " :" + PurchaseUtils.isAutoBuyType(playable.getFeeType()) + "]");
			isPlay = PurchaseUtils.isAutoBuyType(playable.getFeeType());
		}
		return isPlay;
	}
	
	private static void sendPositionChangeBroadcast() {
		Intent cloudDeviceListIntent = new Intent("com.zaltatro.android.action.longaudio_listen_pos_change");
		BroadcastHelper.sendBroadcast(cloudDeviceListIntent);
	}
}
