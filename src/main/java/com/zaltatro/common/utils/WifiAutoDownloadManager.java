/*
 * Keeps a per-user, per-playlist switch for automatic Wi‑Fi downloading in a preference store
 * named "WifiAutoDownloadSwitch", and starts those downloads. Each playlist has a boolean under
 * "<userId>-<pid>", plus a timestamp under "<userId>-<pid>-time" once switched on. Reading a
 * switch needs both the remote config flag and a logged-in user. showToggleDialog asks the user to
 * flip the switch and writes it. It then loads the playlist's songs and downloads them on a
 * background executor, but only on Wi‑Fi and only if the switch was not turned on again within a
 * minute of its last enable.
 */
package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.download.DownloadHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiAutoDownloadManager extends BasePreference
{

	/**
	 * Called after a positive click has written the switch, before any download work.
	 */
	public static interface DownloadToggleCallback {
		void onFinish();
	}

	/**
	 * The holder creates the single instance on first use of getInstance, and class loading makes
	 * that creation thread-safe.
	 */
	private static class InstanceHolder {
		private static WifiAutoDownloadManager instance = new WifiAutoDownloadManager("WifiAutoDownloadSwitch");
	}

	private WifiAutoDownloadManager(String name)
	{
		super(name);
	}

	public static WifiAutoDownloadManager getInstance()
	{
		return InstanceHolder.instance;
	}

	public boolean isEnabled()
	{
		return this.isSwitchConfigOn() && UserPrefs.hasValidUser();
	}

	public boolean isPlaylistAutoDownload(int pid)
	{
		// False unless the feature is enabled, the user id and playlist id are both positive, and
		// the stored value is true; unset keys read as false.
		return this.isEnabled() && UserPrefs.getValidUserId() > 0L && pid > 0
				&& this.readBoolean(this.buildKey(pid), false);
	}

	public void setPlaylistAutoDownload(int pid, boolean value)
	{
		// Nothing is written without a positive user id and playlist id. The time is stored only
		// when turning on, so it marks the last enable, which is what the one-minute repeat check
		// compares against.
		if(UserPrefs.getValidUserId() > 0L && pid > 0) {
			this.writeBoolean(this.buildKey(pid), value);
			if(value) {
				this.saveSwitchTime(pid);
			}

		} else if(DebugLog.enabled) {
			DebugLog.d("WifiAutoDownloadSwitch", "setWifiAutoDownloadSwtich false, CommonEnvManager.getUserID(): " + UserPrefs.getValidUserId() + ", playlistId: " + pid + ", value: " + value);
		}

	}

	private long getSwitchTime(int pid)
	{
		// Returns -1 when the playlist was never switched on, which makes the elapsed time far
		// exceed one minute.
		return this.readLong(this.buildTimeKey(pid), -1L);
	}

	private void saveSwitchTime(int pid)
	{
		this.writeLong(this.buildTimeKey(pid), System.currentTimeMillis());
	}

	private String buildKey(int pid)
	{
		// Keys include the current user id, so each account reads its own values; user 7 with
		// playlist 42 gives "7-42".
		return UserPrefs.getValidUserId() + "-" + String.valueOf(pid);
	}

	private String buildTimeKey(int pid)
	{
		return UserPrefs.getValidUserId() + "-" + String.valueOf(pid) + "-time";
	}

	private boolean isSwitchConfigOn()
	{
		return ConfigManager.getInstance().getBoolean(AppConstants.WIFI_AUTO_DOWNLOAD_SWITCH, false);
	}

	public void startPlaylistDownload(List<KGMusic> musics, CloudMusicModel model, Initiator initiator)
	{
		// A null or empty list does nothing. The trace and log use the song count and the first
		// song's source path, then the whole list goes to DownloadHelper at the Wi‑Fi
		// auto-download quality.
		if(musics != null && musics.size() >= 1) {
			BackgroundExecutor.getInstance().execute(new Runnable() {
				public void run() {
					int quality = SettingPreferences.getInstance().getAutodownloadWifiQuality();
					int musicsCount = musics.size();
					String source = musics.get(0).getSourcePath();
					DownloadTraceModel traceModel = new DownloadTraceModel();
					traceModel.setSelectMode(model.getSource());
					traceModel.setMediaType(model.getKind());
					traceModel.setExtraInfo("歌单自动下载");
					traceModel.setItemType(musicsCount);
					traceModel.setChannel(source);
					traceModel.sendTrace();
					if(DebugLog.enabled) {
						DebugLog.d("WifiAutoDownloadSwitch", "startPlayListWifiAutoDownload: musicsCount: " + musicsCount + ", qualityWifiAutoDownload: " + quality + ", source: " + source);
					}

					DownloadHelper.downloadMusics(musics, quality, initiator, true, 0);
				}
			});
		}
	}

	public String getOpenCount()
	{
		// Returns "" when the config switch is off or when today's date equals the stored
		// first-start-send date. It returns "0" when the dates differ but no user is logged in.
		// Otherwise it returns the number of playlists switched on, a comma, and the quality minus
		// one: three playlists at quality 2 give "3,1".
		String curDate = DateUtils2.getTodayDate();
		String lastDate = SettingPreferences.getInstance().getAppFirstStartSendSuccessDate();
		if(!this.isSwitchConfigOn()) {
			DebugLog.d("WifiAutoDownloadSwitch", "getWifiAutoDownloadOpenCount: getWifiAutoDownloadSwtich_Config(): false");

			return "";
		} else {
			String result = "";
			if(!curDate.equals(lastDate)) {
				if(UserPrefs.hasValidUser()) {
					int count = 0;
					int quality = SettingPreferences.getInstance().getAutodownloadWifiQuality();
					List mPlaylists = KGPlayListDao.queryPlaylists(2, true);
					Iterator iter = mPlaylists.iterator();

					while(iter.hasNext()) {
						Playlist playlist = (Playlist)iter.next();
						if(this.hasPlaylistAutoDownload(playlist.getListId())) {
							++count;
						}
					}

					result = count + "," + (quality - 1);
				} else {
					DebugLog.d("WifiAutoDownloadSwitch", "getWifiAutoDownloadOpenCount: curDate: " + curDate + ", lastDate: " + lastDate + ", not login, result: ");

					return "0";
				}
			}

			DebugLog.d("WifiAutoDownloadSwitch", "getWifiAutoDownloadOpenCount: curDate: " + curDate + ", lastDate: " + lastDate + ", result: " + result);

			return result;
		}
	}

	private boolean hasPlaylistAutoDownload(int playlistId)
	{
		// Same test as isPlaylistAutoDownload, but without the positive user id check.
		return this.isEnabled() && playlistId > 0 && this.readBoolean(this.buildKey(playlistId), false);
	}

	public static void showToggleDialog(final Context context, final int playlistId, final DownloadToggleCallback callback, final long pageKey, final String filter, final String hash, final int rank)
	{
		// A null context shows nothing and leaves the switch unchanged.
		if(context == null) {
			return;
		}
		boolean isAutoDownload = getInstance().isPlaylistAutoDownload(playlistId);

		// The dialog always offers the opposite of the current state, and its message and button
		// label follow that target.
		final boolean targetWifiAutoDownload = !isAutoDownload;
		if(DebugLog.enabled) {
			DebugLog.d("WifiAutoDownloadSwitch", "setWifiAutoDownload: " + isAutoDownload + ", targetWifiAutoDownload: " + targetWifiAutoDownload);
		}

		String message = context.getString(R.string.set_wifiautodownload_dialog_open_tips);
		String positiveHint;
		if(!targetWifiAutoDownload) {
			message = context.getString(R.string.set_wifiautodownload_dialog_close_tips);
			positiveHint = "关闭";
		} else {
			positiveHint = "开启";
		}

		final MessageDialog dialog = new MessageDialog(context);
		dialog.setTitleVisible(false);
		dialog.setMessage(message);
		dialog.setPositiveHint(positiveHint);
		dialog.setNegativeHint("取消");
		dialog.setOnDialogClickListener(new DialogClickListener() {
			public void onPositiveClick()
			{
				// This must be computed before the write below, because setPlaylistAutoDownload
				// overwrites the last enable time. Enabling at T, disabling, then enabling again
				// at T+30000 ms gives 30000 ≤ 60000. The switch is then saved and the callback
				// runs, but no download starts.
				boolean isRepeatSwitch = targetWifiAutoDownload && System.currentTimeMillis() - getInstance().getSwitchTime(playlistId) <= 60000L;
				getInstance().setPlaylistAutoDownload(playlistId, targetWifiAutoDownload);
				if(callback != null) {
					callback.onFinish();
				}

				if(isRepeatSwitch) {
					if(DebugLog.enabled) {
						DebugLog.d("WifiAutoDownloadSwitch", "setWifiAutoDownload: 1分钟以内的重复开启，不执行后面的内容");
					}

					return;
				}

				BackgroundExecutor.getInstance().execute(new Runnable() {
					public void run() {
						// Downloads start only when turning on while Wi‑Fi is connected; turning
						// off just writes the switch.
						if(DisplayUtil.isWifiConnected(KGCommonApplication.getContext()) && targetWifiAutoDownload) {
							boolean playlist = playlistId == FavTagHelper.getInstance().getFavPlaylistId();
							List items = PlaylistSongDao.getPlaylistSongs(playlistId, filter);
							int quality = SettingPreferences.getInstance().getAutodownloadWifiQuality();
							if(items != null && items.size() > 0) {
								ArrayList musics = new ArrayList();
								ArrayList kgSongs = new ArrayList();
								Iterator iter = items.iterator();

								KGSong song;
								while(iter.hasNext()) {
									CloudMusicItem music = (CloudMusicItem)iter.next();
									// Each song gets the cloud source built from hash and rank,
									// and its KGSong copy takes the hash for the configured
									// quality level before selection.
									music.getMusic().setCloudSource(CloudPlaylistManager2.getInstance().buildSource(hash, rank));
									musics.add(music.getMusic());
									song = music.getMusic().toKGSong();
									song.setHash(song.getQualityInfo(QualityLevel.fromValue(quality)).getHash());
									kgSongs.add(song);
								}

								// The selection only decides whether to continue; the download
								// below receives the full musics list, not selectSongs.
								List selectSongs = DownloadHelper.selectDownloadSongs(kgSongs, true, false);
								if(selectSongs.size() < 1) {
									return;
								}

								ArrayList musics1 = new ArrayList(musics);
								int musicsCount = musics1.size();
								String source = ((KGMusic) musics1.get(0)).getSourcePath();
								Initiator mInitiator = Initiator.create(pageKey);
								DownloadTraceModel traceModel = new DownloadTraceModel();
								traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.AUTO_DOWNLOAD_SOURCE);
								// The media type depends on whether this playlist id equals
								// FavTagHelper's getFavPlaylistId.
								traceModel.setMediaType(playlist ? "单曲" : "歌单");
								traceModel.setExtraInfo("歌单自动下载");
								traceModel.setItemType(musicsCount);
								traceModel.setChannel(source);
								traceModel.sendTrace();
								if(DebugLog.enabled) {
									DebugLog.d("WifiAutoDownloadSwitch", "setWifiAutoDownload: musicsCount: " + musicsCount + ", qualityWifiAutoDownload: " + quality + ", source: " + source);
								}

								DownloadHelper.downloadMusics(musics1, quality, mInitiator, false, 1);
							}
						}
					}
				});
			}

			public void onNegativeClick()
			{
			}

			public void onOptionClick(DialogOption option)
			{
			}
		});
		dialog.show();
	}
}
