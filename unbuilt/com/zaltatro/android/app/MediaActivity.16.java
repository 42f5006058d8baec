package com.zaltatro.android.app;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.zaltatro.android.app.sleepcountdown.SleepCountdownDialog;
import com.zaltatro.android.app.startguide.recommend.GuideAppRecommendUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.entity.CrashReportData;
import com.zaltatro.common.entity.SoCrashInfo;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.utils.AppInitializer;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.framework.analysis.local.LocalMusicNumStatistics;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.kpi.KpiPlayCount;
import com.zaltatro.framework.statistics.utils.CrashHandler;
import java.lang.ref.WeakReference;

public class MediaActivity extends FrameworkActivity implements AndroidFragmentApplication.Callbacks, AppCallback,
		GuideAppRecommendUtil.VersionGuideCallBack, ActivityCallbacks {
	private final int requestCodeE;
	BootHelper helper2;
	/**
	 * Held weakly so this static field does not keep a finished activity in memory. Readers must
	 * expect get() to return null.
	 */
	public static WeakReference<MediaActivity> instance = null;

	private SleepCountdownDialog sleepCountdownDialog;

	private class ActionReceiver extends BroadcastReceiver {
		private boolean firstSimEvent = true;

		public void registerActions() {
			// Builds the full action list each call. Registering twice without unregistering in
			// between would register this receiver twice.
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("com.zaltatro.android.get_config_complete");
			intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			intentfilter.addAction("com.zaltatro.android.update_queue");
			intentfilter.addAction("com.zaltatro.android.action.kingcard_downgrade");
			intentfilter.addAction("com.zaltatro.android.song.change.name.success");
			intentfilter.addAction("com.zaltatro.android.show_forbidden_tips");
			intentfilter.addAction("com.zaltatro.android.action.audio_list_changed");
			intentfilter.addAction("com.zaltatro.android.action_sdcard_enough_space");
			intentfilter.addAction(KGIntent.SLEEP_MODE_DIALOG);
			intentfilter.addAction("com.zaltatro.android.no_network_toast.action");
			intentfilter.addAction("com.zaltatro.android.action.wifi.transfer.goto.local");
			intentfilter.addAction("com.zaltatro.android.action_unicom_proxy_tip");
			intentfilter.addAction("com.zaltatro.android.action_unicom_go_to_buy");
			intentfilter.addAction("com.zaltatro.android.action_unicom_traffic_dialog");
			intentfilter.addAction("com.zaltatro.android.action_singer_detail_open");
			intentfilter.addAction("com.zaltatro.android.action.ACTION_CHECK_KUGOU_UPDATE");
			intentfilter.addAction("android.intent.action.HEADSET_PLUG");
			intentfilter.addAction("com.zaltatro.android.user_logout");
			intentfilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
			intentfilter.addAction("com.zaltatro.android.action_play_gray_list_music");
			intentfilter.addAction("com.zaltatro.android.action_update_gray_list_music_display");
			intentfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
			intentfilter.addAction("android.kugou.fm.poll.newdatas");// 轮询
			intentfilter.addAction("android.kugou.fm.playdata.complete.init");// 数据完成后
			intentfilter.addAction("android.kugou.fm.playdata.complete.refresh");// 列表数据完成后
			intentfilter.addAction("android.intent.action.cloudmusic.success");
			intentfilter.addAction("android.intent.action.cloudmusic.failed");
			intentfilter.addAction("com.zaltatro.android.cloud_music_delete_success");
			intentfilter.addAction("com.zaltatro.android.add_net_fav_success");
			intentfilter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
			intentfilter.addAction("com.zaltatro.android.mediatransfer.wifi_connect_success");
			intentfilter.addAction("om.kugou.android.action.ACTION_PLAYBACK_REMOVE_SONG");
			intentfilter.addAction("login_token_err");
			intentfilter.addAction("com.zaltatro.android.action.token_is_null");
			intentfilter.addAction("com.zaltatro.android.action.token_illegal");
			intentfilter.addAction("com.zaltatro.android.ACTION_BROADCAST_FILE_NOTIFY");
			intentfilter.addAction("com.zaltatro.android.OfflineManager.offline_finish");
			intentfilter.addAction("com.zaltatro.android.action.show_vip_speed_off_dialog");
			intentfilter.addAction("com.zaltatro.android.vip_bar_show");
			intentfilter.addAction("action_push_logout_dialog");
			intentfilter.addAction("action_go_to_vip");
			intentfilter.addAction("android.intent.action.ACTION_PLAYER_INSER_SECESS");
			intentfilter.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
			intentfilter.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
			intentfilter.addAction("com.zaltatro.android.start_play_mv_fragment");
			intentfilter.addAction("com.zaltatro.android.start_ringtone_fragment");
			intentfilter.addAction("action_media_act_hide_splash_from_other_act");
			intentfilter.addAction("com.zaltatro.android.user_login_success");

			intentfilter.addAction("action_login_activity_cancel");
			intentfilter.addAction("com.zaltatro.android.action.buy_vip_success");
			intentfilter.addAction("music.download.dialog.jump.ad");
			intentfilter.addAction("android.intent.action.lock.screen.jump.to.livelist");
			intentfilter.addAction("android.intent.action.SCREEN_OFF");
			intentfilter.addAction("android.intent.action.SCREEN_ON");
			intentfilter.addAction("android.intent.action.fx.artist.online.notice");
			intentfilter.addAction("com.zaltatro.android.netsong_read_to_add");
			intentfilter.addAction("com.zaltatro.android.action.show.fee.program.dialog");
			intentfilter.addAction("com.zaltatro.android.action.restart.fee.program");

			intentfilter.addAction("action_music_fees_buy_success");
			intentfilter.addAction("com.zaltatro.android.action.buy_music_success");

			intentfilter.addAction("com.zaltatro.android.music.lyrloadfail");
			intentfilter.addAction("com.zaltatro.android.music.lyrloadsuccess");
			intentfilter.addAction("action_music_not_prepare");

			String ro_product_model = DisplayUtil.getDeviceModel();
			// Device model can be null, so it is checked before contains(); these three hardware
			// actions are added only on models whose name contains "Kugou-K9".
			if (ro_product_model != null && ro_product_model.contains("Kugou-K9")) {
				intentfilter.addAction("com.zaltatro.hw.adv.bt.keyevent");
				intentfilter.addAction("com.zaltatro.hw.action.s.dibble.sing");
				intentfilter.addAction("com.zaltatro.hw.action.s.download.sing");
			}

			intentfilter.addAction("android.intent.action.cloudmusic.call.login.action");
            intentfilter.addAction("com.zaltatro.android.start_comment_fragment");
            intentfilter.addAction("com.zaltatro.android.start_search_fragment");
            intentfilter.addAction("android.intent.action.player.manager.call.login.action");
            intentfilter.addAction("android.intent.action.SIM_STATE_CHANGED");
            intentfilter.addAction("com.zaltatro.android.download_current_song");

			intentfilter.addAction("headset_double_click_action"); // 耳机双击头时发送的广播
			intentfilter.addAction(RegBaseFragment.LOGIN_RESULT_ACTION);
			intentfilter.addAction("action_login_activity_finish");
			intentfilter.addAction("com.zaltatro.android.action_standrad_sim_status_change");
			intentfilter.addAction(Intent.ACTION_DATE_CHANGED);
			intentfilter.addAction("com.zaltatro.android.action.skin.auto.update");

			intentfilter.addAction("com.zaltatro.android.share_weibo");
			intentfilter.addAction("com.zaltatro.android.player_pause");
			intentfilter.addAction("com.zaltatro.android.share");
			intentfilter.addAction("com.zaltatro.android.action.listen_play_time");
			intentfilter.addAction("action_show_audio_identify");
			intentfilter.addAction("com.zaltatro.android.spp_open_dj_flash");
			intentfilter.addAction("com.zaltatro.android.x5.exit");
			intentfilter.addAction("com.zaltatro.android.LOCKSCREEN");

			intentfilter.addAction("com.zaltatro.android.download_net_music_fail");
			intentfilter.addAction("com.zaltatro.android.action.download_mv_complete");
			intentfilter.addAction("com.zaltatro.android.PLAYSONG");
			intentfilter.addAction("com.zaltatro.android.KUGOUPLAYFLOAT");

			intentfilter.addAction("com.zaltatro.android.action.action_kgpc_user_operation_play");
			intentfilter.addAction("com.zaltatro.android.music.reload_queue_finish");
			intentfilter.addAction("com.zaltatro.android.music.reload_queue_change");
			intentfilter.addAction("com.zaltatro.android.miniapp.closewifi");

			intentfilter.addAction("com.zaltatro.android.action.download_program_complete");
			intentfilter.addAction("com.zaltatro.android.action.cache_complete");

			intentfilter.addAction("android.intent.action.cloudmusic.modify.success");
			// 混推接收
			intentfilter.addAction("com.zaltatro.android.mixes.push.message");
			intentfilter.addAction("com.zaltatro.android.mixes.push.message.click");
			// All actions go into one filter and one registration, so unregisterActions() removes
			// every one of them in a single call. Calling it without a prior registerActions() has
			// no matching registration.
			BroadcastHelper.registerReceiver(this, intentfilter);
		}

		public void unregisterActions() {
			BroadcastHelper.unregisterReceiver(this);
		}

	}

	/**
	 * Background job run at startup. It sends pending crash logs, reports any saved native crash
	 * once, reports the local song count once a day, and reports an initialization failure.
	 * Everything it needs comes from the application context, since it is static and holds no
	 * activity reference.
	 */
	private static class CrashReportTask implements Runnable {

		@Override
		public void run() {
			Context context = KGCommonApplication.getContext();
			// Pending crash logs are checked and sent before the reporter is initialized for this
			// session.
			CrashHandler.checkAndSendCrashLog();
			CrashReporter.init(context, false);

			SoCrashInfo soInfo = DebugLog.getSoCrashInfo();
			if (DebugLog.isDebug) {
				DebugLog.debug("vz-so-exception", "handlermessage soinfo " + soInfo);
			}
			// Only a record with non-empty content is reported. A null record or one with empty
			// content is skipped but still cleared below.
			if ((soInfo != null) && !TextUtils.isEmpty(soInfo.getContent())) {

				CrashReportData crashReportData = new CrashReportData(soInfo.getContent(), soInfo.getDetail());
				crashReportData.setTitle("<br />重启后Logcat中C崩溃日志:");
				crashReportData.setCode(String.valueOf(1003));
				crashReportData.setType("native");

				CrashReporter.getInstance(context).report(crashReportData.getContent(), crashReportData.getType());
				if (DebugLog.isDebug) {
					DebugLog.log("SO exception : " + soInfo.getContent());
				}
			}
			// Cleared whether or not a report was sent, so a stored native crash record is
			// reported at most once and the next start begins empty.
			DebugLog.clearSoCrashInfo();

			// 本地歌曲数量统计
			if (!DateUtils.isToday(SettingPreferences.getInstance().getLocalMusicStatTime())) {
				// The stat time is stored before counting and reporting. If either of those
				// throws, the day is already marked and the count is not retried until the next
				// calendar day.
				SettingPreferences.getInstance().setLocalMusicStatTime(System.currentTimeMillis());
				LocalMusicNumStatistics local = new LocalMusicNumStatistics(context);
				int localMusicNum = LocalMusicDao.countLocalKGMusics();
				local.report(localMusicNum);
				if (DebugLog.isDebug) {
					DebugLog.info("zzk", "LocalMusicNumStatistics: " + localMusicNum);
				}
			}

			// Reports a caught initialization error only when the initializer did not succeed. The
			// trailing true is passed only on this report call.
			if (!AppInitializer.isInitSuccess()) {
				CrashReportData crashReportData = DebugLog.createCrashData(AppInitializer.getInitError());
				crashReportData.setTitle("<br> 被catch住的值的注意的崩溃,kgkey.so <br>");
				// Any exception from the reporter is swallowed here, so this last step cannot make
				// run() throw.
				try {
					CrashReporter.getInstance(KGCommonApplication.getContext()).report(crashReportData.getContent(), crashReportData.getType(), true);
				} catch (Exception e) {
				}
			}

		}

	}

	private class MediaInstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
		public MediaInstructionHandler(String name) {
			super(name);
		}

		@Override
		public void handleInstruction(com.zaltatro.common.instruction.Instruction message) {
			// The base handling always runs first, and the play-count submission follows only for
			// code 5.
			super.handleInstruction(message);
			if (message.code == 5) {
				// Passes the outer activity as the context for the play-count statistic, which is
				// why this is an inner class rather than a static one.
				StatisticsManager.submit(new KpiPlayCount(MediaActivity.this));
			}
		}

	}

}
