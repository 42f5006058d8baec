/*
 * Exchanges a device identifier through files on external storage, with both operations running on
 * a background executor. refreshUuid reads a shared identifier file and sends it as a statistics
 * event at most once per 24 hours, saving the send time in settings. writeUuid appends a timestamp
 * to this app's stored uuid, encrypts the result with a public key and writes it to kugou/data.ku.
 */
package com.zaltatro.common.datacollect.kpi;

import android.os.Environment;
import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.UuidEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.kpi.KpiUploader;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.io.File;

public class UuidManager {

	static volatile UuidManager instance = null;

	/**
	 * Event descriptor with id 17500, attached to every report refreshUuid sends.
	 */
	public static final EasyTraceEvent uuidEvent = new EasyTraceEvent(
			17500, "全民K歌", "全民K歌重合", "全民K歌");

	public static UuidManager getInstance() {
		if (instance == null) {
			synchronized (UuidManager.class) {
				if (instance == null) {
					instance = new UuidManager();
				}
			}
		}
		return instance;
	}


	/**
	 * 读取全民K歌共享的uuid并上报，一天内最多上报一次
	 */
	public void refreshUuid(){
		BackgroundExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				long lastUpdateTime = SettingPreferences.getInstance().getKaraokeUuidReportTime();
				//距上次上报不足一天则直接返回
				long sinceLastUpdate = SystemClock.elapsedRealtime() - lastUpdateTime;
				// Skips when the last send was less than 86,400,000 ms ago; a stored 0 means never
				// sent. elapsedRealtime restarts at boot, so after a reboot the difference can be
				// negative, and then the check falls through and reports again.
				if(sinceLastUpdate >= 0 && sinceLastUpdate < 24 * 60 * 60 * 1000 && lastUpdateTime != 0){
					return;
				}
				String path = new File(Environment.getExternalStorageDirectory(), "karaoke/share_data/user.kk")
						.getAbsolutePath();
				String uuid = FileUtils2.readFileString(path);
				// A failed read returns before the time is saved, so the next call tries again.
				if (uuid == null) {
					DebugLog.debug("KaraokeChangeUUIDModel", "get uuid read error");
					return;
				}
				DebugLog.debug("KaraokeChangeUUIDModel", "get uuid:" + uuid);
				UuidEvent event = new UuidEvent(KGCommonApplication.getContext(),uuidEvent, uuid);
				StatisticsReporter.send(event);
				// The time is saved only after the event has been handed to the reporter.
				SettingPreferences.getInstance().setKaraokeUuidReportTime(SystemClock.elapsedRealtime());
			}
		});
		
	}

	/**
	 * 将加密后的uuid写到kugou/data.ku
	 */
	public void writeUuid() {
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				File file = new File(Environment.getExternalStorageDirectory(),
						"kugou/data.ku");

				String uuid = PreferenceManager2.getInstance().getUuid(); // uuid
				// The plain text becomes "<uuid>-<current ms>", so each write differs even for the
				// same uuid.
				uuid += "-" + System.currentTimeMillis();

				DebugLog.debug("KaraokeChangeUUIDModel", "write uuid:" + uuid);

				// The logged and written value is the ciphertext string this call returns, not the
				// plain uuid.
				uuid = KpiUploader.KpiCrypto.encryptByPublicKey(uuid,
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDAHFAQxSd+oUlIXpf0NnyW6KQYf9G2qW+b2pARxSs0WX2J01ajFUnO3zneqqbXZDdPdEaZUfGoJ/+sy+mKDsp2lTHYDBSToNTbNQmQFt3OYVCdJ91uNUcXhA8N9BmVPwSoTviXUTiH9x6dfgJQIDTS2srp5n1MFIpTGXmTG60z6QIDAQAB");
				DebugLog.debug("KaraokeChangeUUIDModel", "write uuid result:" + uuid);

				FileUtils2.writeFileString(file.getAbsolutePath(), uuid);
			}
		});
	}

}
