/*
 * Adds songs to playlists, creates playlists from song lists, reorders and removes playlist songs,
 * and hands each change to CloudSyncDispatcher when the playlist is synced to the cloud. The
 * favoriteMusics overloads and favoriteMusicsWithModel build a CloudMusicModel and call
 * playMusicList, which checks network, login, filterCloudMusics and checkCloudLimit. Local songs
 * then go straight to addMusicsWithModel, and other songs go through PlaybackServiceUtil, whose
 * favoriter registered in the constructor comes back into addMusicsWithModel. That method picks
 * favoriteAllMusics to create a playlist or addMusicsToPlaylist to append, and both post their
 * database work to workHandler while toasts go through mHandler on the main looper. Without a
 * signed-in user a request is parked in pendingFavoriteTask and replayed by loginReceiver after
 * login, and removals run confirmDeleteMusics, then the user's dialog, then deleteMusicsBySongs.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.app.dialog.BatchDialog;
import com.zaltatro.android.app.dialog.confirmdialog.PopupMenuFactory;
import com.zaltatro.android.common.delegate.FilterResult;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PrivilegeHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.PerfTracer;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.PersonalFmFavHelper;
import com.zaltatro.android.recommend.report.EverydayRecReporter;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.MusicListUtils;
import com.zaltatro.common.utils.NumberParser;
import com.zaltatro.common.utils.SortUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.WifiAutoDownloadManager;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.cloud.protocol.CloudDeleteSongsRequest;
import com.zaltatro.framework.mymusic.cloudlist.CloudListRequest;
import com.zaltatro.framework.mymusic.cloudlist.SongBatch;
import com.zaltatro.framework.mymusic.cloudlist.SongTransParam;
import com.zaltatro.framework.mymusic.cloudlist.StatusInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.MusicActionTask;
import com.zaltatro.framework.statistics.utils.DailyStatisticUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Singleton reached through getInstance; its instance state (the parked login request, the shared
 * progress and alert dialogs, the delete subscription) is shared by every caller, so a second
 * request overwrites the first one's parked task or subscription.
 */
public class CloudMusicUtil {

	public static boolean isMerged;

	/**
	 * Set to true by playMusicList, addMusicsToPlaylist and favoriteAllMusics when ensureLoggedIn
	 * fails, and cleared by loginReceiver on either broadcast; only while it is true does a
	 * login-success broadcast replay pendingFavoriteTask.
	 */
	private boolean waitingForLogin = false;
	/**
	 * Holds only the latest deferred request: each deferral builds a new PendingFavoriteTask and
	 * replaces the previous one, so two requests made before logging in leave only the second to
	 * be replayed.
	 */
	private PendingFavoriteTask pendingFavoriteTask;
	/**
	 * Registered in the constructor for the two actions below and removed by unregisterReceiver;
	 * it runs on the thread that BroadcastHelper delivers on, and the replayed calls start from
	 * there.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The login screen closed without a valid user: the parked request is dropped so a
			// later login started elsewhere does not replay it.
			if ("action_login_activity_finish".equals(action)) {
				if (!UserPrefs.hasValidUser()) {
					waitingForLogin = false;
					pendingFavoriteTask = null;
				}
			} else if ("com.zaltatro.android.user_login_success".equals(action)) {
				if (waitingForLogin) {
					waitingForLogin = false;
					// Nothing is replayed when no task is parked, when it already ran, or when the
					// task reports itself as not resumable.
					if (pendingFavoriteTask == null || pendingFavoriteTask.isExecuted() || !pendingFavoriteTask.isResumable()) {
						return;
					}
					// The target is looked up again after login, first the list named 我喜欢 with
					// position 2 and then the list with id 1, and handed to the task, so the
					// replay goes to that list rather than to the playlist object captured before
					// login.
					Playlist playlist = KGPlayListDao.getPlaylistByName("我喜欢", 2);
					if (playlist == null) {
						playlist = KGPlayListDao.getPlaylistById(1L);
					}
					if (playlist == null) {
						return;
					}
					pendingFavoriteTask.setPlaylist(playlist);
					// The type codes match the constructors used when deferring: 0 comes from
					// playMusicList and carries the listener and showMsg flag, 1 from
					// addMusicsToPlaylist, and 2 from favoriteAllMusics.
					switch (pendingFavoriteTask.getType()) {
						case 0:
							playMusicList(pendingFavoriteTask.getInitiator(), pendingFavoriteTask.isShowMsg(), pendingFavoriteTask.getMusics(), pendingFavoriteTask.getPlaylist(), pendingFavoriteTask.getModel(), pendingFavoriteTask.getListener());
							break;
						case 1:
							addMusicsToPlaylist(KGCommonApplication.getContext(), pendingFavoriteTask.getInitiator(), pendingFavoriteTask.getMusics(), pendingFavoriteTask.getPlaylist(), pendingFavoriteTask.getModel());
							break;
						case 2:
							favoriteAllMusics(KGCommonApplication.getContext(), pendingFavoriteTask.getInitiator(), pendingFavoriteTask.getMusics(), pendingFavoriteTask.getPlaylist(), pendingFavoriteTask.getModel());
							break;
						default:
							break;
					}
					// Marked after the call returns, so a second success broadcast finds
					// isExecuted true and stops at the check above even if waitingForLogin were
					// set again.
					pendingFavoriteTask.setExecuted(true);
				}
			}
		}
	};
	/**
	 * Kept so showAlertDialog can tell whether a dialog is still on screen and skip building a
	 * second one.
	 */
	private MessageDialog alertDialog;

	/**
	 * Worker named "cloud music" that the favourite, add and sort paths post their Runnables to,
	 * so playlist inserts and database queries run there instead of on the caller's thread.
	 */
	private final CloudInstructionWorker workHandler = new CloudInstructionWorker("cloud music");
	/**
	 * Bound to the main looper in the constructor so toasts and dialog dismissal sent from the
	 * worker or background threads reach the UI thread.
	 */
	private final CloudMessageHandler mHandler;

	/**
	 * Handles the three message codes below; showMsg sends SHOW_MSG with the text in obj and an
	 * icon resource in arg1, and the add and sort paths send DIMIS_PROGRESS as an empty message.
	 */
	private class CloudMessageHandler extends SafeHandler {

		private static final int SHOW_MSG = 1;
		private static final int DIMIS_PROGRESS = 2;
		private static final int ALERT_DIALOG = 3;

		public CloudMessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SHOW_MSG:
					// The progress dialog is closed before the toast, so a message always ends the
					// waiting state even when its text is then suppressed.
					dismissProgressDialog();
					String text = (String) msg.obj;
					String favName = KGCommonApplication.getContext().getString(R.string.kg_navigation_my_fav);
					// No toast for null or empty text, or for text equal to the localized 我喜欢
					// name; for example favoriteAllMusics shows the model's hash field as text,
					// and a hash set to that name produces no toast.
					if (text != null && !text.equals("") && !text.equals(favName)) {
						CustomToast.showCustomIconToast(KGCommonApplication.getContext(), msg.arg1, text, Toast.LENGTH_SHORT).show();
					}
					break;
				case DIMIS_PROGRESS:
					dismissProgressDialog();
					break;
				// obj must be an Integer string resource id; the cast fails for any other type.
				// The -1 icon asks for no icon.
				case ALERT_DIALOG:
					int label = (Integer) msg.obj;
					CustomToast.showIconToast(KGCommonApplication.getContext(), -1, label, Toast.LENGTH_SHORT).show();
					break;
			}
		}

	}

	/**
	 * Volatile so a reference written by one thread is read as the constructed object by others.
	 */
	private static volatile CloudMusicUtil cloudMusicUtil;
	private Subscription deleteSubscription;

	/**
	 * Lazily builds the instance; the first call runs the constructor, which needs the application
	 * context and its main looper and registers the login receiver and the playback favoriter.
	 */
	public static CloudMusicUtil getInstance() {
		if (cloudMusicUtil == null) {
			cloudMusicUtil = new CloudMusicUtil();
		}
		return cloudMusicUtil;
	}

	/**
	 * The handler is made before the receiver is registered, since a login broadcast can reach the
	 * receiver and replayed calls may post messages to mHandler.
	 */
	private CloudMusicUtil() {
		mHandler = new CloudMessageHandler(KGCommonApplication.getContext().getMainLooper());
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_login_activity_finish");
		filter.addAction("com.zaltatro.android.user_login_success");
		BroadcastHelper.registerReceiver(loginReceiver, filter);
		// The playback service's favourites (playMusicList's songs) are added here.
		PlaybackServiceUtil.setSongFavoriter(new PlaybackServiceUtil.SongFavoriter() {
			@Override
			public void favoriteSongs(Initiator initiator, List<KGMusic> songs, CloudMusicModel model,
									  Playlist playlist, MusicFeesListener listener) {
				// The songs are stored first: a playlist's rows name them by their stored id.
				KGMusicDao.insertMusics(songs);
				addMusicsWithModel(initiator, songs, playlist, model);
			}
		});
	}

	/**
	 * After this call login broadcasts no longer replay parked requests; getInstance keeps
	 * returning the same object and does not register the receiver again.
	 */
	public void unregisterReceiver() {
		BroadcastHelper.unregisterReceiver(loginReceiver);
	}

	/**
	 * Stops the pending local-file lookup started by confirmDeleteMusics, so its confirmation
	 * dialog never appears; it does nothing when there is no subscription or it already ended.
	 */
	public void cancelSubscription() {
		if (deleteSubscription != null && !deleteSubscription.isUnsubscribed()) {
			deleteSubscription.unsubscribe();
		}
	}

	/**
	 * Adds nothing itself: it removes unsupported songs from mList in place using a throwaway
	 * model, returns false when none are left, and otherwise returns whether the playlist has
	 * room, with showMsg2 deciding both the filter toast and the over-limit notice.
	 */
	public static boolean favoriteMusics(Playlist favPlaylist, List<KGMusic> mList, boolean showMsg2) {
		filterCloudMusics(new CloudMusicModel(), mList, showMsg2);
		if (mList.isEmpty()) {
			return false;
		}

		if (getInstance().checkCloudLimit(KGCommonApplication.getContext(), favPlaylist, mList, null, showMsg2)) {
			return true;
		}
		return false;
	}

	/**
	 * Can be called from any thread; the message is posted to mHandler, which shows it on the main
	 * thread after closing the progress dialog. An iconId of -1 means no icon.
	 */
	private void showMsg(String showMsg, int resid) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = showMsg;
		msg.arg1 = resid;
		mHandler.sendMessage(msg);
	}

	private void showMsg(String showMsg) {
		showMsg(showMsg, -1);
	}

	// 提示收藏结果，开启了WiFi自动下载时追加提示并下载
	private void notifyFavoriteResult(boolean showToast, boolean showMsg, String msg, int iconId, int playlistId,
									  List<KGMusic> listData, CloudMusicModel model, Initiator initiator) {
		// Auto-download needs both showToast and the playlist's Wi-Fi auto-download flag; with an
		// empty message the tip is appended to "收藏成功", otherwise to the given message.
		boolean autoDownload = showToast && WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(playlistId);
		if (showMsg) {
			if (autoDownload) {
				String autoDownloadTip = KGCommonApplication.getContext()
						.getString(R.string.cloud_add_wifiautodownload_open);
				if (TextUtils.isEmpty(msg)) {
					msg = "收藏成功" + autoDownloadTip;
				} else {
					msg = msg + autoDownloadTip;
				}
			}
			showMsg(msg, iconId);
		}
		// The download starts whenever auto-download applies and songs were added, even when
		// showMsg is false and no toast is shown.
		if (autoDownload && listData != null && listData.size() > 0) {
			WifiAutoDownloadManager.getInstance().startPlaylistDownload(listData, model, initiator);
		}
	}

	/**
	 * 异步
	 */
	public void favoriteMusicsWithModel(Initiator initiator, List<? extends KGMusic> kgRs,
										Playlist favoritePlaylist, CloudMusicModel bdf, Context context,
										MusicFeesListener listener) {
		// The general playlist limit check comes first and ends the call silently when it fails,
		// before the model is touched.
		if (!CloudPlaylistManager.getInstance().checkPlaylistLimitDefault(context)) {
			return;
		}
		// Parsed as (kgRs is non-null and empty) or (trace type is ALl): either case marks the
		// model as select-all. bdf must not be null, since it is read here without a check.
		if (kgRs != null && kgRs.isEmpty() || bdf.getTraceType() != null && bdf.getTraceType() == DownloadTraceTypes.EasyTraceSourceType.ALl) {
			bdf.setSelectAll(true);
		}
		// In playlist mode the trace album name is fixed to "歌单" before the model reaches
		// playMusicList, which always gets showMsg true from this method.
		if (bdf.isPlaylistMode()) {
			bdf.setTraceAlbumName("歌单");
		}
		playMusicList(initiator, true, kgRs, favoritePlaylist, bdf, listener);
	}

	/**
	 * 异步
	 */
	private boolean favoriteAllMusics(final Context context, final Initiator initiator, final List<? extends KGMusic> musics,
											 final Playlist aPlaylist, final CloudMusicModel bdf) {
		// Position -1 skips the login check, as checkCloudLimit also treats it as having no limit;
		// for any other position a missing user parks the request as type 2 and returns false.
		if (aPlaylist != null && aPlaylist.getPosition() != -1) {
			if (!ensureLoggedIn()) {
				pendingFavoriteTask = new PendingFavoriteTask(initiator, musics, aPlaylist, bdf, 2);
				waitingForLogin = true;
				return false;
			}
		}

		boolean filterAfterEmpty = musics.isEmpty(); // 过滤之前就为空
		// An input list that was already empty is let through, because playMusicList reaches this
		// method with an empty list to create a playlist without songs; only a list emptied by
		// filtering stops the call.
		filterCloudMusics(bdf, musics);
		if (!filterAfterEmpty && musics.isEmpty()) { // 之前不为空，过滤后为空
			return false;
		}

		// Model values are read here before posting; getHash carries the text shown on success and
		// is compared with the localized 我喜欢 name in the name checks below.
		final boolean isTemp = bdf.isTemp();
		final int cloudId = bdf.getCloudResult();
		final String replace = bdf.getHash();
		final boolean canPlayTrace = bdf.isShowMsg();
		final String traceAlumName = bdf.getTraceAlbumName();

		// Songs taken out of musics end up in one of these lists: local songs without a hash wait
		// in noHashList to be queued with enqueueFix, and temporary local songs whose file is gone
		// go to tempList and only affect messages.
		final List<LocalMusic> noHashList = new ArrayList<LocalMusic>();
		final List<LocalMusic> tempList = new ArrayList<LocalMusic>();

		// The tests run in order, so a temporary local song with a missing file lands in tempList
		// even if it has no hash; a null song is dropped; a song with an empty hash goes to
		// noHashList when it is LocalMusic and is otherwise dropped.
		Iterator<? extends KGMusic> iterator = musics.iterator();
		while (iterator.hasNext()) {
			KGMusic music = iterator.next();
			if (music != null && music instanceof LocalMusic && music.isTempMusic()
					&& !((LocalMusic) music).isFileExists()) {
				tempList.add((LocalMusic) music);
				iterator.remove();
				continue;
			}

			if (music == null) {
				iterator.remove();
				continue;
			}

			if (TextUtils.isEmpty(music.getHash())) {
				if (music instanceof LocalMusic) {
					noHashList.add((LocalMusic) music);
					iterator.remove();
				} else {
					DebugLog.d("BLUE-CloudMusicUtil", "empty hash but not LocalMusic, can't insert to playlist, display name is "
							+ music.getDisplayName());
					iterator.remove();
				}
			}
		}

		// Failure is reported only when nothing is left to insert: cloudId 2 gives the need-to-buy
		// message, otherwise dropped temp songs give their own message. If only hashless songs
		// were removed, for example three LocalMusic without hash, the call goes on with an empty
		// list, creates the playlist and queues the three.
		if (musics.size() == 0) {
			if (cloudId == 2) {
				showMsg(context.getString(R.string.fees_cloud_fail_need_buy));
				return false;
			} else {
				if (tempList.size() > 0) {
					showMsg(context.getString(R.string.fees_cloud_fail_no_song_temp), R.drawable.common_toast_fail);
					return false;
				}
			}
		}

		// musics is sorted in place and is read again inside the Runnable on the worker, so the
		// caller's list is used after this method returns.
		SortUtils.sort(musics, "CloudMusicUtil favoriteAll");
		workHandler.post(new Runnable() {

			@Override
			public void run() {
				CloudFavTraceModel cloudFavTraceModel = new CloudFavTraceModel();
				cloudFavTraceModel.setSynced(bdf.isCached());
				cloudFavTraceModel.setName(bdf.getTitle());
				if (!TextUtils.isEmpty(bdf.getCategory())) {
					cloudFavTraceModel.setCategory(bdf.getCategory());
				}
				// The caller's position is saved before it is overwritten below; -1 here later
				// prevents the list being remembered as the last cloud playlist.
				int tempPosiont = aPlaylist.getPosition();
				List<KGMusic> dataList = new ArrayList<KGMusic>();
				dataList.addAll(musics);
				cloudFavTraceModel.setSequence(musics.size());

				// Any valid user id makes the playlist position 2, else 1; only position 2 gets
				// the out-of-space check and the dispatch to CloudSyncDispatcher.
				if (UserPrefs.getValidUserId() != 0L) {
					aPlaylist.setPosition(2);
				} else {
					aPlaylist.setPosition(1);
				}
				aPlaylist.setShareCount(1);
				CloudAddPlaylistTask task = new CloudAddPlaylistTask(dataList, aPlaylist, bdf.getLyric());

				task.setCallback(bdf.getListType());

				// A temporary add to a cloud playlist that the task reports as out of space only
				// broadcasts the failure and returns, before anything is inserted.
				if (isTemp && aPlaylist.getPosition() == 2 && task.isOutOfSpace()) {
					BroadcastHelper.sendBroadcast(new Intent("android.intent.action.cloudmusic.fail.song.outofspace"));
					return;
				}

				// Queried before branching but used only for playlists whose list type is not 1.
				boolean hasFavWithSameName = KGPlayListDao.hasPlaylistWithName(aPlaylist.getListName(), aPlaylist.getPosition());
				String lang_my_fav = context.getString(R.string.kg_navigation_my_fav);
				String lang_default_fav = context.getString(R.string.kg_my_cloud_playlist_default_list);
				// List type 1 (traced as 收藏歌单) is checked for duplicates by origin: album-sourced
				// lists (source 2) by the album origin id, and all others by owner id, origin id,
				// position and source together.
				if (aPlaylist.getListType() == 1) {
					if (aPlaylist.getSource() == 2) {
						boolean repeat = KGPlayListDao.hasAlbumPlaylist(aPlaylist.getOriginId(), aPlaylist.getPosition());
						if (repeat) {
							showMsg(context.getString(R.string.kg_tip_ablum_playlist_failure_Repeat));
							return;
						}
					} else {
						if (KGPlayListDao.countNetPlaylist(aPlaylist.getObjectId(),
								aPlaylist.getOriginId(), aPlaylist.getPosition(), aPlaylist.getSource()) > 0) {
							showMsg(context.getString(R.string.kg_tip_fav_playlist_failure_Repeat));
							// Besides the repeat message, a duplicate is broadcast with the list
							// id so listeners can react to the existing copy.
							Intent intent = new Intent("com.zaltatro.android.add_net_has_fav_list");
							intent.putExtra("playlistId", aPlaylist.getListId());
							BroadcastHelper.sendBroadcast(intent);
							return;
						}
					}
				} else {
					// Other list types: a trimmed name equal to the localized 我喜欢 name, or a name
					// already in use, is refused unless the model's hash is null or equals that
					// name. Since playMusicList and addMusicsWithModel turn a null hash into "",
					// the refusal applies here unless the hash equals the name.
					if (lang_my_fav.equals(aPlaylist.getListName().trim())) {
						if (replace != null && !replace.equals(lang_my_fav)) {
							showMsg("不允许建立名称为\"" + lang_my_fav + "\"的歌单");
							return;
						}
					}

					if (hasFavWithSameName) {
						if (replace != null && !replace.equals(lang_my_fav)) {
							showMsg(context.getString(R.string.kg_tip_create_new_playlist_failure_Repeat));
							return;
						}
					}
				}
				// insertPlaylistLocally returns the new row id or -1; on -1 the worker ends
				// without a message, broadcast or sync dispatch.
				int newPlaylistId = task.insertPlaylistLocally(initiator);
				if (newPlaylistId != -1) {
					// For list type 0 created offline, a completion broadcast with success false
					// is sent for the local info.
					boolean isConnect = DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext());
					if (!isConnect && aPlaylist.getListType() == 0) {
						Intent intent = new Intent("com.zaltatro.android.action.playlist.local.info.completed");
						intent.putExtra("playlistId", aPlaylist.getListId());
						intent.putExtra("success", false);
						BroadcastHelper.sendBroadcast(intent);
					}
					// The new list is remembered as the last cloud playlist only when songs were
					// inserted, the model is not playable, its kind is "单曲", and the caller did
					// not pass position -1; getKind must not be null here.
					if (musics.size() > 0
							&& !bdf.isPlayable()
							&& bdf.getKind().equals("单曲")
							&& tempPosiont != -1) {
						if (DebugLog.enabled) {
							DebugLog.print("setLastCloudPlaylistId 01: playlist: name: " + aPlaylist.getListName()
									+ ", id: " + aPlaylist.getListId());
						}
						PreferenceManager2.getInstance().setLastCloudPlaylistId((long) newPlaylistId);
					}
					// Action 2 hands the newly created list's id and task to CloudSyncDispatcher
					// for cloud playlists only.
					if (aPlaylist.getPosition() == 2) {
						CloudSyncDispatcher.getInstance().dispatch(2, newPlaylistId, task);
					}

					// Trace fields: source 2 is traced as an album, with the sort index stored as
					// album name and the list name as artist; a favourite of kind 歌单 is traced as
					// a playlist, named by its special id when positive and otherwise by its type
					// flag; everything else is traced as single songs.
					cloudFavTraceModel.setTraceType(bdf.getTraceType());
					cloudFavTraceModel.setIndex(dataList.size());
					if (aPlaylist.getSource() == 2) {
						cloudFavTraceModel.setMediaType("专辑");
						cloudFavTraceModel.setAlbumName(String.valueOf(aPlaylist.getSortIndex()));
						cloudFavTraceModel.setArtist(aPlaylist.getListName());
					} else if (bdf.isFavorite() && bdf.getKind().equals("歌单")) {
						cloudFavTraceModel.setMediaType("歌单");
						cloudFavTraceModel.setPlaylistName(String.valueOf(aPlaylist.getSpecialId() <= 0 ? aPlaylist.getTypeFlag() : aPlaylist.getSpecialId()));
						cloudFavTraceModel.setSourcePage(aPlaylist.getGlobalId());
						cloudFavTraceModel.setArtist(aPlaylist.getListName());
					} else {
						cloudFavTraceModel.setMediaType("单曲");
						if (aPlaylist.getSpecialId() > 0) {
							cloudFavTraceModel.setPlaylistName(String.valueOf(aPlaylist.getSpecialId()));
							cloudFavTraceModel.setSourcePage(aPlaylist.getGlobalId());
						}
					}
					// The singer field holds the list category: list type 0 splits by the
					// localized names into 我喜欢, 默认收藏 or 自建歌单, and every other type is 收藏歌单.
					if (aPlaylist.getListType() == 0) {
						if (aPlaylist.getListName().equals(lang_my_fav)) {
							cloudFavTraceModel.setSinger("我喜欢");
						} else if (aPlaylist.getListName().equals(lang_default_fav)) {
							cloudFavTraceModel.setSinger("默认收藏");
						} else {
							cloudFavTraceModel.setSinger("自建歌单");
						}
					} else {
						cloudFavTraceModel.setSinger("收藏歌单");
					}
					// Parsed as (canPlayTrace and not a new playlist) or dropped temp songs. A
					// non-zero cloudId broadcasts with a null tag and no toast here; for example
					// cloudId 0, showMsg false, a new playlist, two songs saved and one temp song
					// dropped takes the middle branch and shows the partial-success toast.
					if (cloudId != 0) {
						sendFavoriteBroadcast(null, aPlaylist.getListName(), aPlaylist.getListType(), true, true, cloudId, musics, bdf, cloudFavTraceModel);
					} else if (canPlayTrace && !bdf.isNewPlaylist() || tempList.size() != 0) {
						if (!canPlayTrace && dataList.size() > 0 && tempList.size() > 0) {
							showMsg(KGCommonApplication.getContext().getString(R.string.kg_tip_addtoplaylist_part_success));
							sendFavoriteBroadcast(traceAlumName, aPlaylist.getListName(), aPlaylist.getListType(), true, true, cloudId, musics, bdf, cloudFavTraceModel);
						} else {
							sendFavoriteBroadcast(traceAlumName, aPlaylist.getListName(), aPlaylist.getListType(), true, true, cloudId, musics, bdf, cloudFavTraceModel);
						}
					} else {
						// In the last branch the hash text is shown with the favourite icon when
						// songs were inserted, and without an icon when the list is empty but the
						// text is not.
						if (dataList.size() > 0) {
							showMsg(replace, R.drawable.svg_kg_common_btn_favor);
						} else if (!TextUtils.isEmpty(replace)) {
							showMsg(replace);
						}
						sendFavoriteBroadcast(traceAlumName, aPlaylist.getListName(), aPlaylist.getListType(), true, true, cloudId, musics, bdf, cloudFavTraceModel);
					}
					// 新建歌单中包含还没有hash的歌
					if (noHashList.size() != 0) {
						// The literal 我喜欢 name picks the favourites wording; the hashless songs
						// are queued with showMsg false, and the message states that they join the
						// list once scanned.
						String info = aPlaylist.getListName() != null && aPlaylist.getListName().equals("我喜欢") ? "部分歌曲将在扫描后加入我喜欢" : "部分歌曲将在扫描后加入歌单";
						showMsg(info);
						if (DebugLog.enabled) {
							DebugLog.log("BLUE", "added " + noHashList.size() + " musics to FixMusicManager");
						}
						FixMusicManager.getInstance().enqueueFix(initiator, noHashList, aPlaylist, false, isTemp, bdf);
					}
					String fav_source = bdf != null ? bdf.getFavSource() : "";
					// add_net_fav_success with createnewplaylist true is what
					// isCreateNewPlaylistSuccess recognises; addMusicsToPlaylist sends the same
					// action without this flag.
					Intent i = new Intent("com.zaltatro.android.add_net_fav_success");
					i.putExtra("playlistId", newPlaylistId);
					i.putExtra("createnewplaylist", true);
					i.putExtra("createUserId", aPlaylist.getObjectId());
					i.putExtra("createListId", aPlaylist.getOriginId());
					i.putExtra("createUserName", aPlaylist.getOname());
					i.putExtra("cloudResult", cloudId);
					i.putExtra("fav_source", fav_source);
					BroadcastHelper.sendBroadcast(i);
					// The progress dialog is closed only here on the success path; the early
					// returns above close it only when they call showMsg.
					mHandler.sendEmptyMessage(CloudMessageHandler.DIMIS_PROGRESS);
				}
			}

		});
		// Returns true as soon as the work is posted, whatever the worker then decides.
		return true;
	}

	/**
	 * 异步
	 */
	public void addMusicsToPlaylist(final Context context, final Initiator initiator,
									final List<? extends KGMusic> musics,
									final Playlist playlist, final CloudMusicModel model) {
		// A null playlist or context makes the whole call a silent no-op.
		if (playlist != null && context != null) {
			// Unlike favoriteAllMusics, an empty list is never let through here, whether it came
			// in empty or was emptied by the filter.
			filterCloudMusics(model, musics);
			if (musics.isEmpty()) {
				return;
			}

			// Position -1 skips login; otherwise a missing user parks the request as type 1 and
			// returns.
			boolean needLogin = playlist != null && playlist.getPosition() != -1
					&& !ensureLoggedIn();
			if (needLogin) {
				pendingFavoriteTask = new PendingFavoriteTask(initiator, musics, playlist, model, 1);
				waitingForLogin = true;
				return;
			}

			// The capacity check runs on the filtered list before nulls, temp songs and hashless
			// songs are taken out, so those still count against the limit.
			boolean canAdd = checkCloudLimit(KGCommonApplication.getContext(), playlist,
					musics, model);
			if (!canAdd) {
				return;
			}

			final boolean canPlayTrace = model.isShowMsg();
			final boolean isTemp = model.isTemp();
			final String traceAlumName = model.getTraceAlbumName();
			final int cloudId = model.getCloudResult();

			final String lang_my_fav = context.getString(R.string.kg_navigation_my_fav);
			final String lang_default_fav = context.getString(R.string.kg_my_cloud_playlist_default_list);
			List<LocalMusic> noHashList = new ArrayList<LocalMusic>();
			final List<LocalMusic> tempList = new ArrayList<LocalMusic>();

			// Same split as in favoriteAllMusics: missing temp files go to tempList, nulls are
			// dropped, and hashless songs go to noHashList when local and are otherwise dropped.
			Iterator<? extends KGMusic> iterator = musics.iterator();
			while (iterator.hasNext()) {
				KGMusic music = iterator.next();
				if (music != null && music instanceof LocalMusic && music.isTempMusic()
						&& !((LocalMusic) music).isFileExists()) {
					tempList.add((LocalMusic) music);
					iterator.remove();
					continue;
				}
				if (music == null) {
					iterator.remove();
					continue;
				}
				if (TextUtils.isEmpty(music.getHash())) {
					if (music instanceof LocalMusic) {
						noHashList.add((LocalMusic) music);
						iterator.remove();
					} else {
						DebugLog.d("BLUE-CloudMusicUtil",
								"empty hash but not LocalMusic, can't insert to playlist, display name is "
										+ (music == null ? "null" : music.getDisplayName()));
						iterator.remove();
					}
				}
			}

			// Messages here show the fail icon, and for dropped temp songs the text is the
			// song-not-exist message; a list emptied only by hashless songs goes on so they can
			// still be queued.
			if (musics.size() == 0) {
				if (cloudId == 2) {
					showMsg(context.getString(R.string.fees_cloud_fail_need_buy), R.drawable.common_toast_fail);
					return;
				} else {
					if (tempList.size() > 0) {
						showMsg(context.getString(R.string.local_music_edit_mode_selected_song_not_exist), R.drawable.common_toast_fail);
						return;
					}
				}
			}

			SortUtils.sort(musics, "CloudMusicUtil addMusicToPlayList");
			// Recorded on the caller's thread with the existing list id, before the worker
			// rewrites the position, and only for non-playable models on playlists not at position
			// -1.
			if (playlist.getPosition() != -1 && !model.isPlayable()) {
				if (DebugLog.enabled) {
					DebugLog.print("setLastCloudPlaylistId 02: playlist: name: " + playlist.getListName()
							+ ", id: " + playlist.getListId());

				}
				PreferenceManager2.getInstance().setLastCloudPlaylistId((long) playlist.getListId());
			}

			// The hashless songs under a name the Runnable can read; they are queued after the
			// add, whether or not any songs were inserted.
			final List<LocalMusic> finalMusics = noHashList;
			workHandler.post(new Runnable() {

				@Override
				public void run() {
					CloudFavTraceModel cloudFavTraceModel = new CloudFavTraceModel();
					cloudFavTraceModel.setSynced(model.isCached());
					// musics can be empty here when every song lacked a hash; then only the else
					// branch runs, closing the progress dialog and broadcasting.
					if (musics != null && musics.size() > 0) {
						List<KGMusic> listData = new ArrayList<KGMusic>();
						listData.addAll(musics);
						DebugLog.d("cmuLog", "insert playlist type :" + playlist.getPosition());
						// The trace type records the position the caller passed, before it is
						// replaced by 2 or 1 just below.
						cloudFavTraceModel.setType(playlist.getPosition());
						cloudFavTraceModel.setSequence(musics.size());
						if (!TextUtils.isEmpty(model.getCategory())) {
							cloudFavTraceModel.setCategory(model.getCategory());
						}
						if (UserPrefs.getValidUserId() != 0L) {
							playlist.setPosition(2);
						} else {
							playlist.setPosition(1);
						}
						// Each song is wrapped in a CloudMusicItem carrying its music id for
						// AddMusicsToPlaylistTask.
						List<CloudMusicItem> items = new ArrayList<CloudMusicItem>();
						for (KGMusic m : listData) {
							CloudMusicItem item = new CloudMusicItem();
							item.setMusic(m);
							item.setMusicId(m.getMusicId());
							items.add(item);
						}
						final AddMusicsToPlaylistTask task = new AddMusicsToPlaylistTask(items,
								playlist);

						// A temporary add to a cloud playlist that is out of space is not run: the
						// failure is broadcast, the dialog closed, and a favourite broadcast is
						// sent with isShow false and no trace model.
						boolean needDelete = isTemp
								&& playlist.getPosition() == 2
								&& task.isOutOfSpace();
						if (needDelete) {
							BroadcastHelper.sendBroadcast(new Intent("android.intent.action.cloudmusic.fail.fav.outofspace"));
							mHandler.sendEmptyMessage(CloudMessageHandler.DIMIS_PROGRESS);
							sendFavoriteBroadcast(traceAlumName, playlist.getListName(), playlist.getListType(), false, true, cloudId, musics, model, null);
							return;
						}

						// The model is set on the task before execute, which performs the local
						// insert with the initiator.
						task.setModel(model);
						task.execute(initiator, false);

						// Action 6 is dispatched with the existing list id for cloud playlists
						// only.
						if (playlist.getPosition() == 2) {
							CloudSyncDispatcher.getInstance().dispatch(6,
									playlist.getListId(), task);
						}

						String msg = null;
						int iconId = -1;
						boolean showToast = true;

						// Message choice when canPlayTrace is set: cloudId 2 shows the hash text
						// with the fail icon and blocks auto-download; 1 shows the hash text with
						// the favourite or success icon; 3 shows nothing and blocks auto-download;
						// another non-zero id shows nothing. With 0, an HQ model shows its hash
						// text, no dropped temp songs gives the success string, and dropped temp
						// songs give the partial-success string with no icon.
						if (canPlayTrace) {
							if (cloudId == 2) {
								showToast = false;
								msg = model.getHash();
								iconId = R.drawable.common_toast_fail;
							} else if (cloudId == 1) {
								showToast = true;
								msg = model.getHash();
								iconId = lang_my_fav.equals(
										playlist.getListName()) ? R.drawable.common_toast_favorite : R.drawable.common_toast_succeed;
							} else if (cloudId == 3) {
								msg = null;
								showToast = false;
							} else if (cloudId != 0) {
								msg = null;
								showToast = true;
							} else {
								if (model.isHq()) {
									msg = model.getHash();
									iconId = lang_my_fav.equals(
											playlist.getListName()) ? R.drawable.common_toast_favorite : R.drawable.common_toast_succeed;
								} else if (lang_my_fav.equals(
										playlist.getListName()) && tempList.size() == 0) {
									msg = KGCommonApplication.getContext().getString(R.string.kg_tip_addtoplaylist_success);
									iconId = R.drawable.common_toast_favorite;
								} else if (!lang_my_fav.equals(
										playlist.getListName()) && tempList.size() == 0) {
									msg = KGCommonApplication.getContext().getString(R.string.kg_tip_addtoplaylist_success);
									iconId = R.drawable.common_toast_succeed;
								} else {
									msg = KGCommonApplication.getContext().getString(R.string.kg_tip_addtoplaylist_part_success);
								}
							}
						}
						// With canPlayTrace false, msg stays null and showToast true, so no toast
						// appears but Wi-Fi auto-download can still start.
						notifyFavoriteResult(showToast, canPlayTrace, msg, iconId, playlist.getListId(), listData, model, initiator);

						// Listeners learn of the change through these broadcasts: the playlist
						// update, the add success without extras, the waiting dialog close with
						// result 1, the favourite button with the album name as fav_raise, and the
						// playlist's songs with its id and name.
						BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_playlist"));
						Intent createPlaylistSuccessIntent = new Intent("com.zaltatro.android.add_net_fav_success");
						BroadcastHelper.sendBroadcast(createPlaylistSuccessIntent);

						Intent intent = new Intent("com.zaltatro.android.remove_watting_dialog").putExtra("result", 1);
						BroadcastHelper.sendBroadcast(intent);

						Intent favStatus = new Intent("com.zaltatro.android.update_fav_btn_state");
						favStatus.putExtra("fav_raise", model.getAlbumName());
						BroadcastHelper.sendBroadcast(favStatus);

						BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_playlist_musics")
								.putExtra("playlist_id", playlist.getListId())
								.putExtra("playlist_name", playlist.getListName()));
						// For permission 1 the added songs are also queued in DownloadManager2
						// under this list id.
						if (playlist.getPermission() == 1) {
                            DownloadManager2.getInstance().startDownload(listData, playlist.getListId());
						}
						mHandler.sendEmptyMessage(CloudMessageHandler.DIMIS_PROGRESS);

						cloudFavTraceModel.setTraceType(model.getTraceType());
						cloudFavTraceModel.setIndex(listData.size());
						// Album tracing here needs source 2, a favourite model and kind 专辑, which
						// is stricter than favoriteAllMusics, where source 2 alone is enough.
						if (playlist.getSource() == 2 && model.isFavorite() && "专辑".equals(model.getKind())) {
							cloudFavTraceModel.setMediaType("专辑");
							cloudFavTraceModel.setAlbumName(String.valueOf(playlist.getSortIndex()));
							cloudFavTraceModel.setArtist(playlist.getListName());
						} else if (model.isFavorite() && "歌单".equals(model.getKind())) {
							cloudFavTraceModel.setMediaType("歌单");
							cloudFavTraceModel.setPlaylistName(String.valueOf(playlist.getSpecialId() <= 0 ? playlist.getTypeFlag() : playlist.getSpecialId()));
							cloudFavTraceModel.setSourcePage(playlist.getGlobalId());
							cloudFavTraceModel.setArtist(playlist.getListName());
						} else {
							cloudFavTraceModel.setMediaType("单曲");
							if (playlist.getSpecialId() > 0) {
								cloudFavTraceModel.setPlaylistName(String.valueOf(playlist.getSpecialId()));
								cloudFavTraceModel.setSourcePage(playlist.getGlobalId());
							}
						}
						if (playlist.getListType() == 0) {
							if (playlist.getListName().equals(lang_my_fav)) {
								cloudFavTraceModel.setSinger("我喜欢");
							} else if (playlist.getListName().equals(lang_default_fav)) {
								cloudFavTraceModel.setSinger("默认收藏");
							} else {
								cloudFavTraceModel.setSinger("自建歌单");
							}
						} else {
							cloudFavTraceModel.setSinger("收藏歌单");
						}
						// Sent with isShow true and showTopToast false, and with the trace model
						// filled in above.
						sendFavoriteBroadcast(traceAlumName, playlist.getListName(), playlist.getListType(), true, false, cloudId, musics, model, cloudFavTraceModel);
					} else {
						// The trace model is new and has only its synced flag set when no songs
						// were inserted.
						mHandler.sendEmptyMessage(CloudMessageHandler.DIMIS_PROGRESS);
						sendFavoriteBroadcast(traceAlumName, playlist.getListName(), playlist.getListType(), true, false, cloudId, musics, model, cloudFavTraceModel);
					}
					// canPlayTrace is passed on here, whereas favoriteAllMusics passes false for
					// its hashless songs.
					if (finalMusics.size() != 0) {
						if (DebugLog.enabled) {
							DebugLog.log("BLUE", "added " + finalMusics.size() + " musics to FixMusicManager");
						}
						FixMusicManager.getInstance().enqueueFix(initiator, finalMusics, playlist, canPlayTrace, isTemp, model);
					}
				}

			});
		}
	}

	/**
	 * Whether the songs can be taken out of the playlist in the cloud: a signed-in user, the
	 * playlist kept on the device (the delete reads it from there) and every song in it.
	 */
	public boolean checkCanRemove(Context context, Playlist playlist, List<? extends KGMusic> songs) {
		// A null playlist or song list, an empty list, or no valid user gives false; every song
		// must then match a stored row by mix id and hash value, so one null or missing song fails
		// the whole check.
		if (playlist == null || !UserPrefs.hasValidUser() || songs == null || songs.isEmpty()) {
			return false;
		}
		if (KGPlayListDao.getPlaylistById(playlist.getListId()) == null) {
			return false;
		}
		for (KGMusic song : songs) {
			if (song == null || PlaylistSongDao.countSong(playlist.getListId(), song.getMixId(), song.getHashValue()) <= 0) {
				return false;
			}
		}
		return true;
	}

	/*
	 * 是否已经登录
	 */
	public static boolean ensureLoggedIn() {
		// Without a valid user it broadcasts the call-login action and returns false; the callers
		// then park their request and set waitingForLogin.
		if (UserPrefs.hasValidUser()) {
			return true;
		}

		BroadcastHelper.sendBroadcast(new Intent("android.intent.action.cloudmusic.call.login.action"));
		return false;
	}

	/**
	 * Sends the cloudmusic.success broadcast that carries the result code, the trace model and the
	 * model itself; nothing is sent when the playlist name is empty.
	 */
	private void sendFavoriteBroadcast(String traceAlumName, String playlistName, int listtype, boolean isShow,
									   boolean showTopToast, int cloudId, List<? extends KGMusic> mList,
									   CloudMusicModel bdf, CloudFavTraceModel traceModel) {
		// cloudId 3 always clears the tag, so the broadcast carries an empty tag for that result.
		if (cloudId == 3) {
			traceAlumName = null;
		}
		// Compared with the literal name, not the localized one, and only for list type 0.
		boolean isMyFav = "我喜欢".equals(playlistName) && listtype == 0;
		// 我喜欢变化后需要更新封面
		if (isMyFav) {
			DebugLog.d("cmuCover", "我喜欢歌单发生变化，需要尝试更新封面");
			PreferenceManager2.getInstance().setNeedRefreshCover(false);
		}

		if (!TextUtils.isEmpty(playlistName)) {
			Intent succeedIntent = new Intent("android.intent.action.cloudmusic.success");
			succeedIntent.putExtra("android.intent.action.cloudmusic.success.flag", isShow);
			// A null tag is sent as an empty string, so receivers always read a string.
			succeedIntent.putExtra("android.intent.action.cloudmusic.success.tag", traceAlumName == null ? "" : traceAlumName);
			succeedIntent.putExtra("android.intent.action.cloudmusic.fail.result", cloudId);
			succeedIntent.putExtra("android.intent.action.cloudmusic.success.isshowdialog", showTopToast);
			succeedIntent.putExtra("android.intent.action.cloudmusic.success.playlistname", playlistName);
			succeedIntent.putExtra("android.intent.action.is.my.fav.cloud.music.success", "我喜欢".equals(playlistName) && listtype == 0);
			// mList is the list after filtering and after temp and hashless songs were taken out,
			// so only inserted songs are described.
			succeedIntent.putExtra("MusicActionTask_key_music_data", MusicActionTask.toMusicData(mList));
			succeedIntent.putExtra("android.intent.action.cloudmusic.success.select.mode", bdf.getTraceType());
			// bdf must not be null, since it is read here and above for the trace type without a
			// check.
			succeedIntent.putExtra("android.intent.action.cloudmusic.success.model", bdf);
			succeedIntent.putExtra("android.intent.action.cloudmusic.fav.trace.model", traceModel);
			succeedIntent.putExtra("android.intent.action.cloudmusic.cloud_from_type", bdf.getCloudFromType());
			succeedIntent.putExtra("fav_raise", bdf.getAlbumName());
			BroadcastHelper.sendBroadcast(succeedIntent);
		}
	}

	/**
	 * 异步
	 */
	public void sortMusicToPlayList(final Activity activity,
									final List<KGMusicForUI> mList, final List<KGMusicForUI> sortedList, final Playlist playlist) {
		// Does nothing when the playlist or activity is null. Login is requested but not deferred:
		// without a user the reorder is dropped and no task is parked.
		if (playlist != null && activity != null) {
			boolean needLogin = playlist != null && playlist.getPosition() != -1
					&& !ensureLoggedIn();
			if (needLogin) {
				return;
			}

			String lang_my_fav = activity.getString(R.string.kg_navigation_my_fav);
			// The cover flag is set with the literal 我喜欢 name on list type 0, on the caller's
			// thread before the reorder is posted.
			if ("我喜欢".equals(playlist.getListName())
					&& playlist.getListType() == 0) {
				PreferenceManager2.getInstance().setNeedRefreshCover(false);
			}
			workHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mList != null && mList.size() > 0) {
						// sortedList is trimmed in place on the worker to the items also in mList,
						// unless both are the same list.
						if (sortedList != mList) {
							sortedList.retainAll(mList);
						}

						// Each row becomes a new CloudMusicItem with its index as sort index plus
						// the row's cloud song id, add time, sort flag and this list's id.
						ArrayList<CloudMusicItem> dataList = new ArrayList<CloudMusicItem>();
						HashMap<Integer, Integer> posMap = new HashMap<Integer, Integer>();
						int lastInsertPos = 0;
						for (int i = 0, n = mList.size(); i < n; i++) {
							CloudMusicItem item = new CloudMusicItem();
							item.setMusic(mList.get(i));
							item.setSortIndex(i);
							item.setCloudSongId(mList.get(i).getCloudSongId());
							item.setAddTime(mList.get(i).getAddTime());
							item.setPlaylistId(playlist.getListId());
							item.setSortFlag(mList.get(i).getSortFlag());
							dataList.add(item);
							// Rows with sort flag 0 are numbered among themselves, and the rest
							// keep their index; for flags 0,1,0 the positions stored by item hash
							// code are 0, 1 and 1.
							if (mList.get(i).getSortFlag() == 0) {
								posMap.put(item.hashCode(), lastInsertPos);
							} else {
								posMap.put(item.hashCode(), i);
							}
							if (mList.get(i).getSortFlag() == 0) {
								lastInsertPos++;
							}
						}
						// The position is rewritten as in the add paths, so only signed-in users
						// get the action 8 dispatch below.
						if (UserPrefs.getValidUserId() != 0L) {
							playlist.setPosition(2);
						} else {
							playlist.setPosition(1);
						}
						SortPlaylistTask task = new SortPlaylistTask(dataList, playlist);
						task.setPositionMap(posMap);
						// A failed execute only closes the dialog; a successful one dispatches
						// action 8 for cloud lists, broadcasts the update, closes the waiting
						// dialog with result 1 and closes the progress dialog.
						if (!task.execute()) {
							mHandler.sendEmptyMessage(CloudMessageHandler.DIMIS_PROGRESS);
						} else {
							if (playlist.getPosition() == 2) {
								CloudSyncDispatcher.getInstance().dispatch(
										8, playlist.getListId(), task);
							}
							BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_playlist"));
							Intent intent = new Intent("com.zaltatro.android.remove_watting_dialog").putExtra("result", 1);
							BroadcastHelper.sendBroadcast(intent);
							mHandler.sendEmptyMessage(CloudMessageHandler.DIMIS_PROGRESS);
						}
					} else {
						mHandler.sendEmptyMessage(CloudMessageHandler.DIMIS_PROGRESS);
					}

				}

			});

		}
	}

	/**
	 * 异步
	 */
	public void reorderPlaylistMusics(final List<CloudMusicItem> mList,
									  final List<CloudMusicItem> sortedList, final Playlist playlist) {
		// Same reorder as sortMusicToPlayList for items the caller already holds, but playlist
		// must not be null since it is read at once, and each item's sort index is changed in
		// place on the worker.
		boolean needLogin = playlist.getPosition() != -1
				&& !ensureLoggedIn();
		if (needLogin) {
			return;
		}
		if ("我喜欢".equals(playlist.getListName())
				&& playlist.getListType() == 0) {
			PreferenceManager2.getInstance().setNeedRefreshCover(false);
		}
		workHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mList != null && mList.size() > 0) {
					if (sortedList != mList) {
						sortedList.retainAll(mList);
					}

					ArrayList<CloudMusicItem> dataList = new ArrayList<CloudMusicItem>();
					HashMap<Integer, Integer> posMap = new HashMap<Integer, Integer>();
					int lastInsertPos = 0;
					for (int i = 0, n = mList.size(); i < n; i++) {
						// The caller's items are reused, so their sort index changes are visible
						// to the caller once the worker runs.
						CloudMusicItem item = mList.get(i);
						item.setSortIndex(i);
						dataList.add(item);
						if (mList.get(i).getSortFlag() == 0) {
							posMap.put(item.hashCode(), lastInsertPos);
						} else {
							posMap.put(item.hashCode(), i);
						}
						if (mList.get(i).getSortFlag() == 0) {
							lastInsertPos++;
						}
					}
					if (UserPrefs.getValidUserId() != 0L) {
						playlist.setPosition(2);
					} else {
						playlist.setPosition(1);
					}
					SortPlaylistTask task = new SortPlaylistTask(dataList, playlist);
					task.setPositionMap(posMap);
					// Unlike sortMusicToPlayList, the task is set with setNotifyChange(false); the
					// broadcasts below are still sent.
					task.setNotifyChange(false);
					if (!task.execute()) {
						mHandler.sendEmptyMessage(CloudMessageHandler.DIMIS_PROGRESS);
					} else {
						if (playlist.getPosition() == 2) {
							CloudSyncDispatcher.getInstance().dispatch(
									8, playlist.getListId(), task);
						}
						BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_playlist"));
						Intent intent = new Intent("com.zaltatro.android.remove_watting_dialog").putExtra("result", 1);
						BroadcastHelper.sendBroadcast(intent);
						mHandler.sendEmptyMessage(CloudMessageHandler.DIMIS_PROGRESS);
					}
				} else {
					mHandler.sendEmptyMessage(CloudMessageHandler.DIMIS_PROGRESS);
				}

			}

		});
	}

	/**
	 * All the deleteMusicsBySongs overloads end in the full version, with defaults of
	 * isPostSyncBroadcast true, fav_raise null, no trace model and clearCache true.
	 */
	public boolean deleteMusicsBySongs(final Context context, final Initiator initiator,
									   final List<CloudMusicItem> items, final long playlistId, final boolean showTopToast) {
		return deleteMusicsBySongs(context, initiator, items, playlistId, showTopToast, true, null);
	}

	public boolean deleteMusicsBySongs(final Context context, final Initiator initiator,
									   final List<CloudMusicItem> items, final long playlistId, final boolean showTopToast, String fav_raise) {
		return deleteMusicsBySongs(context, initiator, items, playlistId, showTopToast, true, fav_raise);
	}

	public boolean deleteMusicsBySongs(final Context context, final Initiator initiator,
									   final List<CloudMusicItem> items, final long playlistId, final boolean showTopToast, CloudFavTraceModel traceModel) {
		return deleteMusicsBySongs(context, initiator, items, playlistId, showTopToast, true, null, traceModel, true);
	}

	public boolean deleteMusicsBySongs(final Context context, final Initiator initiator,
									   final List<CloudMusicItem> items, final long playlistId, final boolean showTopToast, final boolean isPostSyncBroadcast, String fav_raise) {
		return deleteMusicsBySongs(context, initiator, items, playlistId, showTopToast, isPostSyncBroadcast, fav_raise, true);
	}

	public boolean deleteMusicsBySongs(final Context context, final Initiator initiator,
									   final List<CloudMusicItem> items, final long playlistId, final boolean showTopToast,
									   final boolean isPostSyncBroadcast, String fav_raise,
									   CloudFavTraceModel traceModel) {
		return deleteMusicsBySongs(context, initiator, items, playlistId, showTopToast, isPostSyncBroadcast, fav_raise, traceModel, true);
	}

	public boolean deleteMusicsBySongs(final Context context, final Initiator initiator,
									   final List<CloudMusicItem> items, final long playlistId, final boolean showTopToast, final boolean isPostSyncBroadcast, String fav_raise,
									   boolean clearCache) {
		return deleteMusicsBySongs(context, initiator, items, playlistId, showTopToast, isPostSyncBroadcast, fav_raise, null, clearCache);
	}

	/** As deleteMusicsBySongs, for the list's rows that findSong gave (their songs are removed). */
	public boolean deleteFromCloudList(final Context context, final Initiator initiator,
									   final List<com.zaltatro.android.common.entity.PlaylistSong> songs, final long playlistId,
									   final boolean showTopToast, final boolean isPostSyncBroadcast, String fav_raise,
									   CloudFavTraceModel traceModel, boolean clearCache) {
		// Rows that are null or have no holder are skipped; an empty result still runs the delete,
		// which then broadcasts empty arrays.
		List<CloudMusicItem> items = new ArrayList<CloudMusicItem>();
		for (com.zaltatro.android.common.entity.PlaylistSong song : songs) {
			if (song != null && song.getHolder() != null) {
				items.add(song.getHolder());
			}
		}
		return deleteMusicsBySongs(context, initiator, items, playlistId, showTopToast, isPostSyncBroadcast, fav_raise,
				traceModel, clearCache);
	}

	/**
	 * Runs on the caller's thread, including the local deletion. It returns false only when the
	 * list id is not found, and true otherwise, even when nothing was removed.
	 */
	public boolean deleteMusicsBySongs(final Context context, final Initiator initiator,
									   final List<CloudMusicItem> items, final long playlistId, final boolean showTopToast, final boolean isPostSyncBroadcast, String fav_raise,
									   CloudFavTraceModel traceModel, boolean clearCache) {
		PerfTracer.getInstance().start("click delete music by songs");
		DebugLog.log("BLUE", "deleteMusicsBySongs, broadcast ACTION_CLOUD_MUSIC_DELETE_SUCCESS sent, playlistId is "
				+ playlistId + ", song count is "
				+ (items != null ? (Object) Integer.valueOf(items.size()) : " null"));

		Playlist playlist = KGPlayListDao.getPlaylistById(playlistId);
		if (playlist == null) {
			return false;
		}

		// A playlist with a favourite count of 0 is reported to ExceptionReporter with its ids and
		// name, and the deletion still goes ahead.
		if (playlist.getFavoriteCount() == 0) {
			ExceptionReporter.getInstance().report(11607743, DeviceInfoUtils.getGitVersion() + ",type:2,uid:" + UserPrefs.getValidUserId() + ", playlistId:" + playlistId
					+ ",id:" + playlist.getListId() + ",name:" + playlist.getListName());

		}

		PerfTracer.getInstance().mark("get playlist finish");
		final List<CloudMusicItem> itemList = new ArrayList<CloudMusicItem>();
		List<String> otherList = new ArrayList<String>();

		// Songs whose source is YiTuiYi or "其他" and whose mix id and hash are not a valid file key
		// are not given to the task; only their mix ids go out in the del_other_mixids extra.
		// getMusic must not be null for a non-null item.
		if (CollectionUtils.isNotEmpty(items)) {
			for (CloudMusicItem item : items) {
				if (item == null) {
					continue;
				}

				String sourceName = item.getMusic().getSourceName();
				if (MusicListUtils.isYiTuiYi(sourceName) || "其他".equals(sourceName)) {
					if (!FavTagHelper.isValidFileKey(item.getMixId(), item.getHash())) {
						otherList.add(String.valueOf(item.getMixId()));
						continue;
					}
				}
				itemList.add(item);
			}
		}

		final String[] delOtherMixIdList = new String[otherList.size()];
		otherList.toArray(delOtherMixIdList);

		// The deletion is applied before any broadcast, so receivers of the success broadcast see
		// the rows already gone; setShouldPostSync must come first because applyDeletion reads its
		// flags.
		final CloudDeleteTask task = new CloudDeleteTask(itemList, playlist);
		task.setShouldPostSync(isPostSyncBroadcast);
		task.applyDeletion(initiator);

		PerfTracer.getInstance().mark("delete musicByPlaylist finish");
		// When the trace path starts with "/收藏/单曲", the playlist is tagged and the category is
		// "歌单底栏横条", no toast is shown here and the broadcast carries del_toast_show_in_fragment
		// instead; getCategory must not be null when the earlier tests pass.
		boolean fromAlbumTrace = traceModel != null && traceModel.getPath() != null
				&& traceModel.getPath().startsWith("/收藏/单曲")
				&& FavTagHelper.getInstance().isPlaylistTagged(playlistId)
				&& traceModel.getCategory().equals("歌单底栏横条");
		if (!fromAlbumTrace && showTopToast) {
			showMsg(context.getString(R.string.kg_tip_cancelfromplaylist_success),
					R.drawable.common_toast_succeed);
		}

		// Result 2 closes the waiting dialog for a delete, where the add and sort paths send 1.
		Intent intent1 = new Intent("com.zaltatro.android.remove_watting_dialog").putExtra("result", 2);
		BroadcastHelper.sendBroadcast(intent1);

		List<String> songNameList = new ArrayList<String>();
		List<String> hashList = new ArrayList<String>();
		List<String> mixIdList = new ArrayList<String>();
		List<String> onlyHashList = new ArrayList<String>();
		ArrayList<KGMusic> tempMusicData = new ArrayList<KGMusic>();
		ArrayList<FileFavKey> cloudInfo = new ArrayList<FileFavKey>();
		String albumCover = "";
		// The arrays built here line up with itemList: for each item a name, a hash and a
		// FileFavKey, with its mix id listed when positive and its hash listed otherwise; the
		// album cover is taken from the first item that has one.
		if (itemList.size() > 0) {
			for (int i = 0; i < itemList.size(); i++) {
				CloudMusicItem item = itemList.get(i);
				songNameList.add(item.getMusic().getDisplayName());
				hashList.add(item.getHash());
				FileFavKey fileFavKey = new FileFavKey();
				fileFavKey.setMixId(item.getMixId());
				fileFavKey.setHash(item.getHash());
				cloudInfo.add(fileFavKey);
				if (item.getMixId() > 0L) {
					mixIdList.add(String.valueOf(item.getMixId()));
				} else {
					onlyHashList.add(item.getHash());
				}
				if (item.getMusic() != null) {
					item.getMusic().setFavSourceType(playlist.getSource());
					if (TextUtils.isEmpty(albumCover)) {
						albumCover = item.getMusic().getCoverUrl();
					}
				}
				KGMusic music = item.getMusic();
				tempMusicData.add(music);
			}
		}

		// For a list literally named 我喜欢, each removed hash is also dropped from personal FM
		// favourites and a FavChangeEvent is posted, whatever the list type; only the cover flag
		// needs list type 0.
		if (playlist.getListName().equals("我喜欢")) {
			if (playlist.getListType() == 0) {
				PreferenceManager2.getInstance().setNeedRefreshCover(false);
			}
			for (String hash : hashList) {
				PersonalFmFavHelper.getInstance().removeSong(hash);
			}
			EventBus.getDefault().post(new PersonalFmFavHelper.FavChangeEvent());
		}

		// The first album cover becomes the trace's source page only when the trace model has
		// neither a cover nor a name.
		if (!TextUtils.isEmpty(albumCover) && traceModel != null && TextUtils.isEmpty(traceModel.getCover())
				&& TextUtils.isEmpty(traceModel.getName())) {
			traceModel.setSourcePage(albumCover);
		}

		PerfTracer.getInstance().mark("finish make data :" + items.size());

		Intent intent = new Intent("com.zaltatro.android.cloud_music_delete_success");
		intent.putExtra("is_my_fav", playlist.getListName().equals(
				"我喜欢") && playlist.getListType() == 0);
		intent.putExtra("fav_raise", fav_raise);
		intent.putExtra("clearCache", clearCache);
		intent.putExtra("playlistId", playlistId);
		// The names are stored under the localized success string as key, so a receiver must read
		// them with the same string resource.
		intent.putExtra(context.getString(R.string.kg_tip_cancelfromplaylist_success),
				songNameList.toArray(new String[songNameList.size()]));
		intent.putExtra("delSongHash",
				hashList.toArray(new String[hashList.size()]));
		intent.putExtra("del_cloud_mixids",
				mixIdList.toArray(new String[mixIdList.size()]));
		intent.putExtra("del_other_mixids",
				delOtherMixIdList);
		intent.putExtra("del_cloud_mixid_is_0_only_hash",
				onlyHashList.toArray(new String[onlyHashList.size()]));

		// The trace model and music data are sent only when a trace model was given, and the
		// fragment-toast flag only when it is true.
		if (traceModel != null) {
			intent.putExtra("del_cloud_music_trace_model", traceModel);
			intent.putExtra("MusicActionTask_key_music_data", MusicActionTask.toMusicData(tempMusicData));
			if (fromAlbumTrace) {
				intent.putExtra("del_toast_show_in_fragment", fromAlbumTrace);
			}
		}
		intent.putExtra("del_cloud_music_info", cloudInfo);
		BroadcastHelper.sendBroadcast(intent);

		// Action 7 is dispatched with the stored playlist's position, which, unlike in the add
		// paths, is not rewritten here.
		if (playlist.getPosition() == 2) {
			CloudSyncDispatcher.getInstance().dispatch(7, playlist.getListId(), task);
		}
		return true;
	}

	/**
	 * 同步
	 */
	@Deprecated
	public static boolean deleteCloudMusic(Context applicationContext, long[] mixIds, int playlist) {
		// Removes the rows locally first and calls the server only when at least one deleteSong
		// call returned a positive count. The playlist must exist, since it is read without a null
		// check.
		if (mixIds != null && mixIds.length > 0) {
			long playlistId = playlist;
			Playlist aPlaylist = KGPlayListDao.getPlaylistById(playlistId);
			CloudDeleteSongsRequest cloudPlaylist = new CloudDeleteSongsRequest(UserPrefs.getValidUserId(),
					aPlaylist.getFavoriteCount(), aPlaylist.getDataVersion(), aPlaylist.getListType());
			int cnt = 0;
			boolean success = false;
			for (long mixId : mixIds) {
				cnt = PlaylistSongDao.deleteSong(mixId, playlist);
				if (cnt > 0) {
					cloudPlaylist.addSongId(cnt);
					success = true;
				}
			}

			if (!success) {
				return success;
			}

			// On status 144, a previous version from the server that differs from the local one
			// means other changes happened in between, so the local songs are cleared and
			// refetched; for example local 5 and previous 7 refetches, local 5 and previous 5 does
			// not. The local version is then set to the server's new one.
			StatusInfo retInfo = cloudPlaylist.execute();
			if (retInfo != null && retInfo.getStatus() == 144) {
				if (aPlaylist.getDataVersion() != retInfo.getPreviousVersion()) {
					PlaylistSongDao.deleteAllSongs(playlistId);
					getCloudMusic(applicationContext, playlist, retInfo.getSongCount(), retInfo.getDataVersion(),
							"未知来源", aPlaylist.getListType());
				}
				KGPlayListDao.updateDataVersion(aPlaylist.getListId(), retInfo.getDataVersion());
				aPlaylist.setDataVersion(retInfo.getDataVersion());
				success = true;
			}

			return success;
		}
		return false;
	}

	/**
	 * 拉取服务器列表
	 */
	private static boolean getCloudMusic(Context applicationContext, int playlist, int songCount,
										 int dataVersion, String from, int listType) {
		// Fetches the full list; on status 144 it saves the songs through CloudPlaylistHelper, or
		// clears the local rows when the list is empty, stores the new data version and returns
		// true. Any other result leaves local data untouched and returns false.
		CloudListRequest request = new CloudListRequest(UserPrefs.getValidUserId(),
				songCount, dataVersion, 0, listType);
		SongBatch retSongBatch = request.fetchAllFiles(UserPrefs.getValidUserId());
		if (retSongBatch != null && retSongBatch.getStatus() == 144) {
			ArrayList<SongTransParam> params = retSongBatch.getSongs();
			if (params != null && params.size() > 0) {
				CloudPlaylistHelper.saveSongs(applicationContext, playlist, retSongBatch);
			} else {
				PlaylistSongDao.deleteAllSongs((long) playlist);
			}
			KGPlayListDao.updateDataVersion(playlist, retSongBatch.getDataVersion());
			return true;
		}
		return false;
	}

	/**
	 * 异步
	 */
	public void deleteMusicsWithDialog(final Activity activity, final Initiator initiator,
									   final List<CloudMusicItem> items, final long playlistId, final String playlistName, final PopupMenuFactory.DeleteOptions trace) {
		// Defaults isPostSyncBroadcast to true and passes no trace model.
		deleteMusicsWithDialog(activity, initiator, items, playlistId, playlistName, true, trace, null);
	}

	public void deleteMusicsWithDialog(final Activity activity, final Initiator initiator,
									   final List<CloudMusicItem> items, final long playlistId,
									   final String playlistName, final boolean isPostSyncBroadcast,
									   final PopupMenuFactory.DeleteOptions trace, final CloudFavTraceModel traceModel) {
		// Always passes clearCache true to confirmDeleteMusics.
		confirmDeleteMusics(activity, initiator, items, playlistId, playlistName, isPostSyncBroadcast, trace, traceModel, true);
	}

	/**
	 * 异步
	 */
	public void confirmDeleteMusics(Activity activity, Initiator initiator,
									final List<CloudMusicItem> musics, long playlistId2,
									final String playlistName, final boolean isPostSyncBroadcast,
									final PopupMenuFactory.DeleteOptions deleteOptions,
									final CloudFavTraceModel traceModel, boolean clearCache) {
		// The progress dialog is shown at once on the caller's thread, which needs an Activity;
		// count includes null entries, so the message counts every row passed in.
		showProgressDialog(activity);
		DebugLog.d("cmuLogCloud", "start delete action in work thread");
		final int count = musics.size();
		final long playlistId = playlistId2;
		final Activity activity2 = activity;
		final Initiator initiator2 = initiator;
		final PopupMenuFactory.DeleteOptions deleteOptions2 = deleteOptions;
		final CloudFavTraceModel traceModel2 = traceModel;
		final Playlist playlist = KGPlayListDao.getPlaylistById(playlistId);
		if (playlist == null) {
			dismissProgressDialog();
			return;
		}

		// A lookup still running from an earlier call is cancelled, so only the latest request
		// opens a dialog.
		if (deleteSubscription != null && !deleteSubscription.isUnsubscribed()) {
			deleteSubscription.unsubscribe();
		}
		// On the io scheduler, items with a positive mix id are looked up by mix id and the others
		// by hash, the local songs found are given the first item's source name and stored in
		// CommonStats, and their positive local file ids are returned for the dialog.
		deleteSubscription = rx.Observable.just("").observeOn(Schedulers.io())
				.map(new Func1<String, long[]>() {
					@Override
					public long[] call(String s) {
						ArrayList<String> hashList = new ArrayList<String>();
						ArrayList<Long> audioIds = new ArrayList<Long>();
						for (CloudMusicItem item : musics) {
							if (item == null || item.getMusic() == null) {
								continue;
							}

							if (item.getMixId() > 0L) {
								audioIds.add(item.getMixId());
							} else if (!TextUtils.isEmpty(item.getHash())) {
								hashList.add(item.getHash());
							}
						}

						ArrayList<LocalMusic> localMusics = new ArrayList<LocalMusic>();
						localMusics.addAll(LocalMusicDao.queryByHashes(hashList));
						localMusics.addAll(LocalMusicDao.queryByMixIds(audioIds));

						boolean empty = musics.isEmpty();
						if (!empty) {
							for (LocalMusic music : localMusics) {
								music.setSourceName(musics.get(0).getMusic().getSourceName());
							}
						}

						List<Long> audioList = new ArrayList<Long>();
						for (LocalMusic music : localMusics) {
							if (music != null && music.getLocalFileId() > 0L) {
								audioList.add(music.getLocalFileId());
							}
						}

						CommonStats.getInstance().put(10057, (Parcelable[]) localMusics.toArray(new LocalMusic[localMusics.size()]));
						long[] audioIds2 = new long[audioList.size()];
						for (int i = 0; i < audioList.size(); i++) {
							audioIds2[i] = audioList.get(i);
						}
						return audioIds2;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<long[]>() {
					@Override
					public void call(long[] longs) {
						dismissProgressDialog();
						Intent intent1 = new Intent();
						if (deleteOptions2 != null) {
							intent1.putExtra("delete_select_mode", deleteOptions2.selectMode);
							intent1.putExtra("delete_from_type", deleteOptions2.fromType);
							intent1.putExtra(PopupMenuFactory.EXTRA_DELETE_KIND, "单曲");
						}

						String hintplayListName = TextUtils.isEmpty(playlistName) ? playlist.getListName() : playlistName;
						String message = "确定将" + (count <= 1 ? "该" : count + "首") + "歌曲从“" + hintplayListName + "”中移除？";
						KGSystemUtil.deleteLocalAudioByFileId(
								activity2, longs, 14, "删除歌曲", message, "同时删除已下载的本地文件",
								intent1, new BatchDialog() {

							@Override
							public void onCancel(Intent intent) {
							}

							@Override
							public void onConfirm(Intent intent) {
								// Only a confirmation deletes from the playlist, with showTopToast
								// true and clearCache true, and with isPostSyncBroadcast and the
								// trace model as passed in.
								deleteMusicsBySongs(activity2, initiator2, musics, playlistId, true, isPostSyncBroadcast, null, traceModel2, true);
							}
						});
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// A failed lookup only closes the progress dialog; no confirmation appears
						// and nothing is deleted.
						dismissProgressDialog();
						throwable.printStackTrace();
					}
				});
	}

	/**
	 * 异步
	 */
	public void deleteMusicsByIds(Activity activity, Initiator initiator,
								  long[] ids, final long[] delIds, long playlistId,
								  final String playlistName, final boolean isPostSyncBroadcast,
								  final PopupMenuFactory.DeleteOptions deleteOptions,
								  final Playlist favoritePlaylist, final CloudFavTraceModel traceModel) {
		// deleteOptions must not be null, since its filterCloud flag is read first; the playlist
		// id is cast to int for the lookup.
		List<CloudMusicItem> songs = PlaylistSongDao.getSongsByIds((int) playlistId, ids, deleteOptions.filterCloud);
		// When a favourite playlist is given, each song without a positive favSource gets a code
		// by list type and name, and radio or album lists fill in the album name, radio id and
		// album id that the song lacks.
		if (favoritePlaylist != null) {
			boolean isPersonalRadio = favoritePlaylist.getSource() == 1;
			boolean isAlbumMusics = favoritePlaylist.getSource() == 2;
			boolean myLoveSong = "我喜欢".equals(favoritePlaylist.getListName());
			boolean defaultSong = "默认收藏".equals(favoritePlaylist.getListName());
			boolean syncedPlaylist = favoritePlaylist.getListType() == 0;
			if (songs != null && !songs.isEmpty()) {
				for (CloudMusicItem song : songs) {
					if (song.getMusic().favSource <= 0) {
						if (syncedPlaylist) {
							if (myLoveSong) {
								song.getMusic().favSource = 1008;
							} else if (defaultSong) {
								song.getMusic().favSource = 1009;
							} else {
								song.getMusic().favSource = 1011;
							}
						} else {
							song.getMusic().favSource = isAlbumMusics ? 1017 : 1010;
						}
					}
					if (isPersonalRadio || isAlbumMusics) {
						song.getMusic().setAlbumName(favoritePlaylist.getListName());
					}
					if (NumberParser.parseLong(song.getMusic().getRadioId()) <= 0 && isPersonalRadio) {
						song.getMusic().setRadioId(favoritePlaylist.getFavoriteCount());
					}
					if (song.getMusic().getAlbumId() <= 0L && isAlbumMusics) {
						song.getMusic().setAlbumId((long) favoritePlaylist.getSortIndex());
					}
				}
			}
		}

		// Each id in delIds becomes a placeholder item with source "其他" and only a mix id, so in
		// deleteMusicsBySongs it falls under the 其他 check for valid file keys.
		if (delIds != null && delIds.length > 0) {
			if (songs == null) {
				songs = new ArrayList<CloudMusicItem>();
			}
			for (long mixid : delIds) {
				CloudMusicItem item = new CloudMusicItem();
				item.getMusic().setSourceName("其他");
				item.getMusic().setMixId(mixid);
				songs.add(item);
			}
		}
		deleteMusicsWithDialog(activity, initiator, songs, playlistId, playlistName, isPostSyncBroadcast, deleteOptions, traceModel);
	}

	@Deprecated
	public void deleteKGSongs(Activity activity, Initiator initiator,
							  List<KGSong> songs, long playlistId, String playlistName, final PopupMenuFactory.DeleteOptions trace) {
		// Each KGSong is converted with fromKGSong and sent through the default dialog path.
		List<CloudMusicItem> items = new ArrayList<CloudMusicItem>();
		for (int i = 0; i < songs.size(); i++) {
			items.add(CloudMusicItem.fromKGSong(songs.get(i)));
		}
		deleteMusicsWithDialog(activity, initiator, items, playlistId, playlistName, trace);
	}

	@Deprecated
	public static boolean addCloudMusicLegacy(final Context applicationContext, final int playlist,
											  final ArrayList<Long> mixIds, final ArrayList<Long> delIds) {
		// Returns false for every input and adds nothing.
		return false;
	}

	public static boolean isFullAfter(Context context, int add) {
		// Returns false whatever count is passed.
		return false;
	}

	public static boolean isFullAfter(Context context, List<KGMusic> songs) {
		// Returns false whatever songs are passed.
		return false;
	}

	/**
	 * context must be an Activity, or the cast fails and is only logged. An embedded activity is
	 * replaced by its parent, and the dialog is created once and reused, so it stays tied to the
	 * activity it was first built for.
	 */
	public void showProgressDialog(Context context) {
		try {
			Activity activity = (Activity) context;
			if (activity.getParent() != null) {
				activity = activity.getParent();
			}

			if (progressDialog == null) {
				progressDialog = new KGProgressDialog(activity);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.setLoadingText(context.getString(R.string.waiting));
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
			DebugLog.e(e);
		}
	}

	public void dismissProgressDialog() {
		try {
			// Exceptions while dismissing are swallowed, so calls from the handler cannot crash
			// even when the activity is gone.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * One dialog shared by every operation of the singleton, so one operation's dismissal also
	 * closes another's.
	 */
	private KGProgressDialog progressDialog = null;

	public void favoriteMusics(Initiator initiator, boolean showMsg, List<? extends KGMusic> kgrs,
							   Playlist playlist, boolean isPostSyncBroadcast, boolean traceDownload,
							   String abCacheDownloadPath,
							   String fromType, boolean isMv, MusicFeesListener listener,
							   boolean showProgressDialog, String fav_raise) {
		// The caller's showProgressDialog goes into the model's constructor and fav_raise is set
		// as given, even when empty.
		CloudMusicModel bdf = new CloudMusicModel(isPostSyncBroadcast, traceDownload, abCacheDownloadPath, fromType, isMv, showProgressDialog);
		bdf.setFavRaise(fav_raise);
		playMusicList(initiator, showMsg, kgrs, playlist, bdf, listener);
	}

	public void favoriteMusics(Initiator initiator, boolean showMsg, List<? extends KGMusic> kgrs,
							   Playlist playlist, boolean isPostSyncBroadcast, boolean traceDownload,
							   String abCacheDownloadPath,
							   String fromType, boolean isMv, MusicFeesListener listener) {
		// Defaults the trace cover to "其他".
		favoriteMusics(initiator, showMsg, kgrs, playlist, isPostSyncBroadcast, traceDownload,
				abCacheDownloadPath, fromType, isMv, listener, "其他");
	}

	public void favoriteMusics(Initiator initiator, boolean showMsg, List<? extends KGMusic> kgrs,
							   Playlist playlist, boolean isPostSyncBroadcast, boolean traceDownload,
							   String abCacheDownloadPath,
							   String fromType, boolean isMv, MusicFeesListener listener, String traceCover) {
		// Defaults to no progress dialog and the Single trace type.
		favoriteMusics(initiator, showMsg, kgrs, playlist, isPostSyncBroadcast, traceDownload,
				abCacheDownloadPath, fromType, isMv, listener, traceCover, false,
				DownloadTraceTypes.EasyTraceSourceType.Single);
	}

	public void favoriteMusics(Initiator initiator, boolean showMsg, List<? extends KGMusic> kgrs,
							   Playlist playlist, boolean isPostSyncBroadcast, boolean traceDownload,
							   String abCacheDownloadPath,
							   String fromType, boolean isMv, MusicFeesListener listener, String traceCover,
							   boolean showProgressDialog, DownloadTraceTypes.EasyTraceSourceType traceType) {
		// The constructor's last flag comes from whether a download path was given, and
		// showProgressDialog is applied separately through setShowProgress; the trace cover
		// replaces fav_raise only when it is non-empty.
		CloudMusicModel bdf = new CloudMusicModel(isPostSyncBroadcast, traceDownload, abCacheDownloadPath, fromType, isMv,
				!TextUtils.isEmpty(abCacheDownloadPath));
		bdf.setTraceType(traceType);
		bdf.setShowProgress(showProgressDialog);
		if (!TextUtils.isEmpty(traceCover)) {
			bdf.setFavRaise(traceCover);
		}
		playMusicList(initiator, showMsg, kgrs, playlist, bdf, listener);
	}

	public void favoriteMusics(Initiator initiator, boolean showMsg, final List<? extends KGMusic> kgrs,
							   Playlist playlist, boolean isPostSyncBroadcast, boolean traceDownload,
							   String abCacheDownloadPath,
							   String fromType, boolean isMv, MusicFeesListener listener, String traceCover, String category) {
		CloudMusicModel bdf = new CloudMusicModel(isPostSyncBroadcast, traceDownload, abCacheDownloadPath, fromType, isMv);
		// The traceCover argument becomes the model's category and category becomes its fav_raise
		// value.
		bdf.setCategory(traceCover);
		bdf.setFavRaise(category);
		playMusicList(initiator, showMsg, kgrs, playlist, bdf, listener);
	}

	public void favoriteMusics(Initiator initiator, boolean showMsg, final List<? extends KGMusic> kgrs,
							   Playlist playlist, boolean isPostSyncBroadcast, boolean traceDownload,
							   String abCacheDownloadPath,
							   String fromType, boolean isMv, MusicFeesListener listener, String traceCover, String category, boolean showProgressDialog) {
		CloudMusicModel bdf = new CloudMusicModel(isPostSyncBroadcast, traceDownload, abCacheDownloadPath, fromType, isMv, showProgressDialog);
		// As the overload above, with showProgressDialog passed to the model's constructor.
		bdf.setCategory(traceCover);
		bdf.setFavRaise(category);
		playMusicList(initiator, showMsg, kgrs, playlist, bdf, listener);
	}

	/**
	 * 异步
	 * 收藏并且播放音乐
	 */
	public void playMusicList(final Initiator initiator, final boolean showMsg,
							  final List<? extends KGMusic> mList, final Playlist playlist,
							  final CloudMusicModel bdf, final MusicFeesListener listener) {
		// Without a network nothing is deferred: the request is dropped after the no-network
		// prompt.
		if (!NetworkChecker.isNetworkOk()) {
			NetworkChecker.showNoNetwork(1003);
			return;
		}

		// A null playlist or position -1 skips login; otherwise the request is parked as type 0
		// with its listener and showMsg flag.
		boolean isNeedLogin = playlist != null && playlist.getPosition() != -1 && !ensureLoggedIn();
		if (isNeedLogin) {
			pendingFavoriteTask = new PendingFavoriteTask(initiator, mList, playlist, bdf, listener, showMsg, 0);
			waitingForLogin = true;
			return;
		}

		boolean filterAfterEmpty = mList.isEmpty(); // 过滤之前就为空
		filterCloudMusics(bdf, mList);
		if (!filterAfterEmpty && mList.isEmpty()) { // 之前不为空，过滤后为空
			return;
		}

		// A null playlist makes checkCloudLimit return false, so the call stops here without
		// adding anything.
		boolean canAdd = checkCloudLimit(KGCommonApplication.getContext(), playlist, mList,
				bdf);
		if (!canAdd) {
			return;
		}

		// Filtering keeps null entries, so they are removed here; only a list that held nulls and
		// nothing else stops, while an empty list without nulls goes on to the new-playlist
		// branch.
		boolean hasNull = false;
		Iterator<? extends KGMusic> iterator = mList.iterator();
		while (iterator.hasNext()) {
			KGMusic item = iterator.next();
			if (item == null) {
				hasNull = true;
				iterator.remove();
			}
		}

		if (hasNull && mList.size() == 0) {
			return;
		}

		// The daily recommendation report covers every list type other than 1.
		if (playlist != null && playlist.getListType() != 1) {
			EverydayRecReporter.report(mList);
		}

		if (mList.size() > 0) {
			// Songs for 我喜欢 are marked as favourites before being added.
			if (isMyFavorite(playlist)) {
				MyMusicHelper.markFavorite(mList);
			}
			List<KGSong> temp;
			KGSong[] songs;
			// Only the first element is tested: a list starting with LocalMusic is added directly
			// on the caller's thread, and any other list goes as KGSong array to
			// PlaybackServiceUtil on a background thread, whose favoriter stores the songs and
			// returns them to addMusicsWithModel.
			if (mList.get(0) instanceof LocalMusic) {
				addMusicsWithModel(initiator, mList, playlist, bdf);
			} else {
				temp = KGMusic.toKGSongs(mList);
				songs = new KGSong[temp.size()];
				songs = temp.toArray(songs);
				final KGSong[] finalSongs = songs;
				BackgroundExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						PlaybackServiceUtil.favoriteSongs(initiator, finalSongs, bdf, playlist, listener);
						DailyStatisticUtil.runDailyReport();
					}
				});
			}
		} else if (mList.size() == 0 && bdf.isFavorite() || bdf.isNewPlaylist()) {
			if (bdf.getHash() == null) {
				bdf.setHash("");
			} else {
				bdf.setHash(bdf.getHash());
			}
			favoriteAllMusics(KGCommonApplication.getContext(), initiator, mList, playlist, bdf);
		}

	}

	public void addMusicsWithModel(Initiator initiator, List<? extends KGMusic> mList,
								   Playlist playlist, CloudMusicModel bdf) {
		// Favourite and new-playlist models create a playlist through favoriteAllMusics, whose
		// result is ignored; others append to the given list. A null hash becomes "" so the
		// success-text logic always gets a string.
		if (bdf.isFavorite() || bdf.isNewPlaylist()) {
			if (bdf.getHash() == null) {
				bdf.setHash("");
			} else {
				bdf.setHash(bdf.getHash());
			}
			favoriteAllMusics(KGCommonApplication.getContext(), initiator, mList, playlist, bdf);
		} else {
			addMusicsToPlaylist(KGCommonApplication.getContext(), initiator, mList, playlist, bdf);
		}
	}

	public boolean checkCloudLimit(Context context, Playlist playlist,
								   List<? extends KGMusic> mList) {
		// Defaults to notifying on failure without a model or custom message.
		return checkCloudLimit(context, playlist, mList, null, true);
	}

	public boolean checkCloudLimit(Context context, Playlist playlist,
								   List<? extends KGMusic> mList, CloudMusicModel bdf) {
		// Same, with a model that chooses the wording of the over-limit message.
		return checkCloudLimit(context, playlist, mList, bdf, true);
	}

	public boolean checkCloudLimit(Context context, Playlist playlist,
								   List<? extends KGMusic> mList, CloudMusicModel bdf, boolean needNotify) {
		// Leaves the message to be chosen from the model.
		return checkCloudLimit(context, playlist, mList, bdf, needNotify, null);
	}

	public boolean checkCloudLimit(Context context, Playlist playlist,
								   List<? extends KGMusic> mList, CloudMusicModel bdf,
								   boolean needNotify, String failedMsg) {
		// A null context, playlist or list gives false and blocks the add; position -1 and an
		// empty list give true.
		if (context != null && playlist != null && mList != null) {
			if (playlist.getPosition() == -1) {
				return true;
			}

			if (mList.isEmpty()) {
				return true;
			}

			// The playlist's song count is used when positive, else the stored rows are counted
			// when the list id is positive; otherwise the non-positive count is used as is.
			int size = 0;
			int songCount = playlist.getSongCount();
			if (songCount <= 0 && playlist.getListId() > 0) {
				size = PlaylistSongDao.getSongCount(playlist.getListId());
			} else {
				size = songCount;
			}
			boolean isMyFap = isMyFavorite(playlist);
			int maxCount = getCloudMaxCount(playlist);
			DebugLog.d("cmuCloudMax", "是否是我喜欢歌单 :" + isMyFap + "--歌曲数 :" + size + "--最大值 :" + maxCount + "当期歌曲数量 :" + mList.size());
			//收藏歌曲数量超出最大值
			if (size + mList.size() > maxCount) {
				// The failure notice is skipped for a first sync after login or when needNotify is
				// false, but the method still returns false.
				if (!"用户登录第一次同步".equals(mList.get(0).getSourceName()) && needNotify) {
					Intent intent = new Intent("android.intent.action.cloudmusic.failed");
					if (TextUtils.isEmpty(failedMsg)) {
						// A given failedMsg is kept; otherwise whole-collection models (歌单, 专辑,
						// favourite or new playlist) get the choose-fewer wording and the rest get
						// the delete-first wording.
						failedMsg = bdf != null
								&& ("歌单".equals(bdf.getKind())
								|| "专辑".equals(bdf.getKind())
								|| bdf.isFavorite()
								|| bdf.isNewPlaylist())
								? "收藏歌曲超过上限" + maxCount + "，无法收藏，请选择部分歌曲添加。"
								: "该歌单收藏歌曲超过上限" + maxCount + "，无法收藏，请删除后再添加。";
					}
					intent.putExtra("needNotify", true);
					intent.putExtra("maxCount", maxCount);
					intent.putExtra("isFromLimit", true);
					intent.putExtra("msg", failedMsg);

					BroadcastHelper.sendBroadcast(intent);
					//更新单曲收藏按钮状态
					Intent upIntent = new Intent("com.zaltatro.android.update_fav_btn_state");
					if (bdf != null) {
						upIntent.putExtra("fav_raise", bdf.getAlbumName());
					}
					// The favourite button update names the song only when exactly one was being
					// added, and always carries status false.
					if (mList.size() == 1) {
						upIntent.putExtra(
								"hash",
								mList.get(0).getHash());
						upIntent.putExtra(
								"mixid",
								mList.get(0).getMixId());
					}
					upIntent.putExtra("status", false);
					BroadcastHelper.sendBroadcast(upIntent);
				}
				return false;
			}
			return true;
		}
		return false;
	}

	public void showAlertDialog(final Context context, String message) {
		// Logs whether it runs on the main thread, with a stack trace of the caller.
		DebugLog.print("cmuDialog:" + (Looper.myLooper() == Looper.getMainLooper()), new Throwable());
		// Off the main thread nothing is shown. While a dialog is still showing, a new call is
		// ignored, including its message.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			if (alertDialog == null || !alertDialog.isShowing()) {
				alertDialog = new MessageDialog(context);
				alertDialog.setTitleVisible(false);
				alertDialog.setButtonMode(0);
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setNegativeHint("知道了");
				alertDialog.setMessage(message);
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
					}
				});
				alertDialog.show();
			}
		}
	}

	public static boolean decideKGMusicCanUpload(KGMusic music) {
		if (music != null) {
			// State 0 with a hash asks FixMusicManager to decide, then allows upload if the state
			// became 1; state 1 allows it; null songs and any other state return false.
			switch (music.getUploadState()) {
				// 未决定
				case 0:
					if (!TextUtils.isEmpty(music.getHash())) {
						FixMusicManager.decideUploadState(music);
						if (music.getUploadState() == 1) {
							return true;
						}
					}
					break;
				// 可以上传
				case 1:
					return true;
			}
		}
		return false;
	}

	/**
	 * 歌单中是否存在
	 */
	public static boolean isHashInPlaylist(long playlistId, String hash) {
		// An empty hash returns false without a query; otherwise rows are counted for the default
		// user id, the list id and the hash.
		if (TextUtils.isEmpty(hash)) {
			return false;
		}
		if (PlaylistSongDao.countSong(FavTagHelper.getDefault().getUserId(),
				playlistId, hash) > 0) {
			return true;
		}
		return false;
	}

	public static FilterResult filterCloudMusics(
			CloudMusicModel bdf, List<? extends KGMusic> list) {
		// Shows the toast when every song is filtered out.
		return filterCloudMusics(bdf, list, true);
	}

	public static FilterResult filterCloudMusics(
			CloudMusicModel bdf, List<? extends KGMusic> list, boolean showMsg) {
		// The list is filtered in place and the result's musics field refers to the same list; a
		// null list gives a result with no model or list set, and an empty list returns before any
		// broadcast.
		FilterResult filtered = new FilterResult();
		if (list == null) {
			return filtered;
		}

		filtered.model = bdf;
		filtered.musics = list;
		if (list.isEmpty()) {
			return filtered;
		}

		// The first-sync source name, read from the first element only, suppresses the toast
		// below.
		boolean isFirstSyncForUser = "用户登录第一次同步".equals(
				list.get(0) != null ? list.get(0).getSourceName() : "");
		int originSize = list.size();
		Iterator<? extends KGMusic> selectIterator = list.iterator();
		while (selectIterator.hasNext()) {
			KGMusic musicItem = selectIterator.next();
			// Null entries are kept here; playMusicList and the add paths remove them later.
			if (musicItem == null) {
				continue;
			}

			long mixid = musicItem.getMixId();

			// A song found in the cloud drive is judged by its cloud file id, when positive,
			// instead of its mix id.
			if (MusicCloudManager.getInstance().isInCloudWithCheck(musicItem, true)) {
				MusicCloudInfo cloudInfo = musicItem.getMusicCloudInfo();
				if (cloudInfo.getCloudFileId() > 0L) {
					mixid = cloudInfo.getCloudFileId();
				}
			}

			// A song with a positive mix id, a positive album id or a valid privilege is kept as
			// is; the rest are kept only if a local file can be found for them.
			boolean hasCloudInfo = mixid > 0L
					|| musicItem.getAlbumId() > 0L
					|| (musicItem.getPrivilege() > 0 && PrivilegeHelper.isValid(
					musicItem.getPrivilege()));
			if (!hasCloudInfo) {
				// The cloud info held before the cloud check is put back on the song after the
				// check, and the info read after the check supplies the local path.
				MusicCloudInfo cloudInfo = musicItem.getMusicCloudInfo();

				if (MusicCloudManager.getInstance().isInCloudWithCheck(musicItem, true)) {
					MusicCloudInfo latestInfo = musicItem.getMusicCloudInfo();
					musicItem.setMusicCloudInfo(cloudInfo);

					// With no cloud path, a LocalMusic uses its file record's path and another
					// song uses the file found by its file id; an empty path counts as missing.
					String path = latestInfo != null ? latestInfo.getLocalPath() : "";
					if (TextUtils.isEmpty(path)) {
						if (musicItem instanceof LocalMusic) {
							path = ((LocalMusic) musicItem).getKGFile() == null ? "" : ((LocalMusic) musicItem).getKGFile().getFilePath();
						} else if (musicItem.getFileId() > 0L) {
							KGFile file = FileQuery.getKGFile(musicItem.getFileId());
							if (file != null) {
								path = file.getFilePath();
							}
						}
					}
					// A song whose file exists is marked as present locally and kept; otherwise it
					// is removed.
					boolean isFileExist = TextUtils.isEmpty(path) ? false : LocalMusicDao.isFileExist(path);
					if (isFileExist) {
						musicItem.setLocalFileExists(true);
					} else {
						selectIterator.remove();
					}
					continue;
				}

				// Songs not in the cloud are kept only when some file record for their hash and
				// mix id has a storage path that exists.
				List<KGFile> kgFileList = FileQuery.getFilesByHash(
						musicItem.getHash(), mixid);
				if (CollectionUtils.isEmpty(kgFileList)) {
					selectIterator.remove();
				} else {
					// 是否所有记录中的路径都不存在
					boolean hasFoundRealyExist = false;
					for (KGFile item : kgFileList) {
						if (FileUtils2.isFileExist(item.getStoragePath())) {
							hasFoundRealyExist = true;
							break;
						}
					}

					if (!hasFoundRealyExist) {
						selectIterator.remove();
					}
				}
			}
		}

		// 更新过滤了多少
		int nowSize = list.size();
		// When anything was removed, the trace type becomes Single for one song left or Mutil for
		// more; an emptied list keeps the old type.
		if (bdf != null && nowSize != originSize) {
			if (nowSize == 1) {
				bdf.setTraceType(DownloadTraceTypes.EasyTraceSourceType.Single);
			} else if (nowSize > 1) {
				bdf.setTraceType(DownloadTraceTypes.EasyTraceSourceType.Mutil);
			}
		}

		// Input that was empty never gets here, so the failure broadcast is sent only when
		// filtering removed every song.
		if (!isFirstSyncForUser && list.isEmpty() && showMsg) {
			ToastUtils.showShort(KGCommonApplication.getContext(), "外部歌曲暂不支持收藏或加到歌单");
		}

		if (list.isEmpty()) {
			BroadcastHelper.sendBroadcast(new Intent("android.intent.action.cloudmusic.failed"));
		}
		return filtered;
	}

	/**
	 * The limit comes from preferences, one value for 我喜欢 and one for other playlists; a null
	 * playlist gives 0.
	 */
	public static int getCloudMaxCount(Playlist playlist) {
		if (playlist != null) {
			return isMyFavorite(playlist)
					? PreferenceManager2.getInstance().getMyFavMaxCount()
					: PreferenceManager2.getInstance().getPlaylistMaxCount();
		}
		return 0;
	}

	/**
	 * Matches the literal name with list type 0 only, so a list type 1 playlist with the same name
	 * does not count.
	 */
	public static boolean isMyFavorite(Playlist playlist) {
		return playlist != null
				&& "我喜欢".equals(playlist.getListName())
				&& playlist.getListType() == 0;
	}

	public static boolean isDefaultFavorite(Playlist playlist) {
		return playlist != null
				&& "默认收藏".equals(playlist.getListName())
				&& playlist.getListType() == 0;
	}

	/**
	 * Unlike checkCloudLimit, only the playlist's stored song count is used; with a limit of 500
	 * and 499 songs, adding 1 passes and adding 2 fails with a toast when showMsg is set.
	 */
	public static boolean canAddToPlaylist(Playlist playlist, int addCount, boolean showMsg) {
		if (playlist == null || addCount <= 0) {
			if (DebugLog.enabled) {
				DebugLog.log("CloudMusicUtil", "canAddToPlaylist: playlist: " + (playlist == null ? "null" : "not null") + ", " + addCount);
			}
			return false;
		}

		boolean canAdd = false;
		int max = getCloudMaxCount(playlist);

		if (addCount + playlist.getSongCount() <= max) {
			canAdd = true;
		}

		if (!canAdd && showMsg) {
			KGCommonApplication.showMsg("添加歌曲数超过歌单上限" + max);
		}
		return canAdd;
	}

	public static String getPlaylistTypeCounts(List<Playlist> playlist) {
		// Counts playlists by display title into five buckets in the order 新建歌单, 我喜欢, 默认收藏, 自建歌单,
		// 收藏歌单; titles 我喜欢, 自建歌单, 自建歌单 give "0,1,0,2,0", other titles are not counted, and nulls
		// are skipped.
		int[] nums = new int[5];

		if (CollectionUtils.isNotEmpty(playlist)) {
			for (Playlist pl : playlist) {
				if (pl == null) {
					continue;
				}

				if (pl.getDisplayTitle().equals("新建歌单")) {
					nums[0]++;
				} else if (pl.getDisplayTitle().equals("我喜欢")) {
					nums[1]++;
				} else if (pl.getDisplayTitle().equals("默认收藏")) {
					nums[2]++;
				} else if (pl.getDisplayTitle().equals("自建歌单")) {
					nums[3]++;
				} else if (pl.getDisplayTitle().equals("收藏歌单")) {
					nums[4]++;
				}
			}
		}

		return nums[0] + "," + nums[1] + "," + nums[2] + "," + nums[3] + "," + nums[4];
	}

	public static boolean isCreateNewPlaylistSuccess(Intent newIntent) {
		// True only for the add-success intent sent by favoriteAllMusics, since
		// addMusicsToPlaylist sends the same action without createnewplaylist.
		return newIntent != null
				&& "com.zaltatro.android.add_net_fav_success".equals(
				newIntent.getAction())
				&& newIntent.getBooleanExtra("createnewplaylist", false);
	}

	public static boolean canUploadPlaylist(Playlist playlist) {
		// Source 5 is never uploaded. List type 0 always is, list type 1 only while the
		// keys_need_upload_songs preference is 1 (its default), and other types never; the
		// playlist must not be null.
		if (playlist.getSource() == 5) {
			return false;
		}
		return (playlist.getListType() == 1 && CloudPlaylistPrefs.getInstance().readInt("keys_need_upload_songs", 1) == 1)
				|| (playlist.getListType() == 0);
	}

	/**
	 * Named worker behind workHandler; instructions are only passed on to the base handler, and
	 * the Runnables given to post are what carry the work.
	 */
	private class CloudInstructionWorker extends InstructionHandler {
		public CloudInstructionWorker(String threadName) {
			super(threadName);
		}

		@Override
		public void handleInstruction(Instruction ins) {
			super.handleInstruction(ins);
		}
	}
}
