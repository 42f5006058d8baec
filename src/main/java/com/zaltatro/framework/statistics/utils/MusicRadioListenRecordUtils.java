/*
 * Saves radio-channel listening history. When a channel song starts, or on exit, the current
 * channel and song from PlaybackServiceUtil are written on the io scheduler to the channel song
 * table and the recent-play table, and then a history broadcast goes out. The wrapper passed in is
 * only null-checked and logged; the stored data comes from the playback service.
 */
package com.zaltatro.framework.statistics.utils;

import android.content.Intent;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.ChannelDao;
import com.zaltatro.framework.database.radio.RadioRecentPlayDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MusicRadioListenRecordUtils {
	public static void onStartPlay(KGMusicWrapper playable) {
		if (playable == null)
			return;
		// Start is recorded only while channel music plays; saveWhenExit skips this check and
		// records whenever a current channel and song are present.
		if (PlaybackServiceUtil.isPlayChannelMusic()) {
			if (DebugLog.isDebug)
				DebugLog.info("MusicRadioListenRecordUtils", "onStartPlay:[" + playable.getDisplayName() + "]");
			recordChannelListen(PlaybackServiceUtil.getCurrentPlayChannel(), PlaybackServiceUtil.getCurKGSong());
		}
	}
	
	public static void saveWhenExit(KGMusicWrapper playable) {
		if (playable == null) return;
		if (DebugLog.isDebug)
			DebugLog.info("MusicRadioListenRecordUtils", "saveWhenExit:[" + playable.getDisplayName() + "]");
		
		recordChannelListen(PlaybackServiceUtil.getCurrentPlayChannel(), PlaybackServiceUtil.getCurKGSong());
	}
	
	private static void recordChannelListen(final Channel channel, final KGSong kgSong) {
		// Nothing is scheduled unless both a channel and a song are present.
		if (channel == null || kgSong == null)
			return;
		
		Observable.create(new Observable.OnSubscribe() {

			@Override
			public void call(Object t) {
				subscribe((Subscriber) t);
			}

			public void subscribe(Subscriber<? super Object> subscriber) {
				try {
					ChannelDao.getInstance().saveChannelSong(channel.getFmId(), channel.getFmType(), channel.getFmName(), kgSong);
					// The recent-play row is found by channel id and type: an existing one gets
					// the new song, and otherwise a row is inserted.
					if (RadioRecentPlayDao.existsChannel(channel.getFmId(), channel.getFmType()))  //已经存在，更新
					{
						RadioRecentPlayDao.updateSong(channel.getFmId(), channel.getFmType(), kgSong);
						// The read-back serves only the debug log.
						KGSong result = RadioRecentPlayDao.querySong(channel.getFmId(), channel.getFmType(), channel.getFmName());
						if (result != null) {
							if (DebugLog.isDebug)
								DebugLog.info("MusicRadioListenRecordUtils", "isRecentChannelExits:result-getDisplayName->" +  result.getDisplayName());
						}
					} else { //插入
						long result = RadioRecentPlayDao.insertSong(channel.getFmId(), channel.getFmType(), kgSong);
						if (DebugLog.isDebug)
							DebugLog.info("MusicRadioListenRecordUtils", "isRecentChannelExits:result-insertKGSong->" +  result);
					}
				} catch (Exception e) {
					if (DebugLog.isDebug)
						DebugLog.info("MusicRadioListenRecordUtils", "recordChannelListen failed:" + e);
					return;
				}
				// If saving failed above, the subscriber is not completed and no history
				// broadcast is sent.
				subscriber.onNext(null);
				subscriber.onCompleted();
				BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.add_to_history"));
			}
		}).subscribeOn(Schedulers.io()).subscribe();
	}
}
