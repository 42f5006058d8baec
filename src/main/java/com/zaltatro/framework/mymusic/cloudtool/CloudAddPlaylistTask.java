/*
 * Creates a user playlist locally and on the cloud service, then hands its songs to background
 * sync. The constructor records the songs and target playlist; insertPlaylistLocally writes the
 * row, renumbers the existing lists, assigns the local list id and starts song sync or queues a
 * request. execute either asks the server to create the list, when its favorite count is zero, or
 * just posts a success state event. On success the server's fields are copied onto the playlist
 * and saved twice, uploads are queued, list metadata is sent for list type 0, and the stored
 * collect version is updated.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SortUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistOfflineDao;
import com.zaltatro.framework.mymusic.CloudPlaylistPrefs;
import com.zaltatro.framework.mymusic.PlaylistCloudPair;
import com.zaltatro.framework.mymusic.collectlist.CollectListWriter;
import com.zaltatro.framework.mymusic.cloudlist2.ApiException;
import com.zaltatro.framework.mymusic.cloudlist2.CollectVersionInfoResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectVersionResponse;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.FavoriteTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.Observable;

public class CloudAddPlaylistTask extends CloudTask {

	private List<KGMusic> musicList;
	private Playlist playlist;
	/**
	 * Built once from the same songs and playlist; it receives the updated playlist before each
	 * sync, and isDone reports its state.
	 */
	private ItemInfo syncHelper = null;
	/**
	 * The cloud id passed to the constructor; it is set on the playlist only when a position-2
	 * list is inserted locally.
	 */
	private String source;
	/**
	 * Filled and renumbered by insertPlaylistLocally, then handed to the sort thread.
	 */
	private ArrayList<Playlist> cloudPlaylists;
	/**
	 * Optional; a PlaylistCloudPair event is posted only when this is non-null at local insert
	 * time, so it must be set before insertPlaylistLocally.
	 */
	private ListTypeCode callback;
	
	public CloudAddPlaylistTask(List<KGMusic> musicList, Playlist list, String cloudId) {
		super();
		this.musicList = musicList;
		this.playlist = list;
		this.source = cloudId;
		// Both musicList and list must be non-null here, since size and setSongCount are called
		// unconditionally.
		list.setSongCount(musicList.size());
		if(DebugLog.isDebugEnabled()) {
			DebugLog.logThread("CloudAddListThread");
		}
		// sessionId is inherited from CloudTask and holds the user id current when the task is
		// built.
		sessionId = UserPrefs.getValidUserId();
		syncHelper = new ItemInfo(musicList, playlist);
	}

	@Override
	public void execute() {
		// 如果收藏id等于0，表示是新建收藏列表，需要先添加到云端，否则，直接走同步精确版本
		if(playlist.getFavoriteCount() == 0) {
			int preferred = PreferenceManager2.getInstance().getPreferredIndex();
			Observable<CollectVersionResponse> observable = null;
			// List type 0 is created by name with the privacy flag false, and list type 1 also
			// sends object id, origin id and type; any other type leaves the observable null, so
			// execute returns with no event, broadcast or callback.
			if(playlist.getListType() == 0) {
				observable = CollectListWriter.addListWithPrivacy(preferred, playlist.getListName(), false);
			} else if(playlist.getListType() == 1) {
				observable = CollectListWriter.addList(preferred, playlist.getListName(), playlist.getObjectId(), playlist.getOriginId(), playlist.getType());
			}
			if(observable == null) {
				return ;
			}
			observable.subscribe(new Action1<CollectVersionResponse>() {
				@Override
				public void call(CollectVersionResponse data) {
					onCloudAddSucceeded(data);
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable t) {
					onCloudAddFailed(t);
				}
			});
		} else {
			//只用同步精确版本
			EventBus.getDefault().post(new PlayerStateCallback(true, playlist));
			PlaylistOfflineDao.deletePlaylistRows(playlist.getListId(), 4);
		}
	}
	
	/** 云端添加列表成功 **/
	private void onCloudAddSucceeded(CollectVersionResponse data) {

		PlaylistOfflineDao.deletePlaylistRows(playlist.getListId(), 4);
		// The favorite count returned by the server is stored as this list's server list id.
		PlaylistOfflineDao.updateServerListId(playlist.getListId(), data.getInfo().getFavoriteCount());
		
		playlist.setFavoriteCount(data.getInfo().getFavoriteCount());
		playlist.setListName(data.getInfo().getListName());
		// Type 2 lists keep their own global id and cover.
		if(playlist.getType() != 2) {
			playlist.setGlobalId(data.getInfo().getGlobalId());
			playlist.setCover(data.getInfo().getSource());
		}
		playlist.setPosition(2);
		playlist.setDescription(data.getInfo().getDescription());
		playlist.setSongCount(musicList.size());
		// This first save stores the server identity before updateLocalPlaylistAfterSync records
		// the baseline; the fields set below are saved by the second update.
		KGPlayListDao.updatePlaylist(playlist);
		// 记录本地数据入云端之前的基本信息
		PlaylistSyncHelper.updateLocalPlaylistAfterSync(playlist);
		playlist.setShareId(data.getInfo().getListCreateGid());
		playlist.setObjectId(data.getInfo().getObjectId());
		// Only when the returned owner id equals the current user id is the owner name replaced
		// with the user's nickname.
		if(data.getInfo().getObjectId() == UserPrefs.getValidUserId()) {
			// 自己的收藏列表，所有者名称取当前用户昵称
			playlist.setOname(UserPrefs.getNickname());
		}
		playlist.setPinned(data.getInfo().getFeatured() == 1);
		playlist.setState(data.getInfo().getState());
		
		//如果节点有歌曲json数据，记录本地
		if(playlist != null) {
			playlist.setIntro(playlist.getIntro());
			playlist.setSongs(playlist.getSongsJson());
		}
		// Non-empty tags and intro from the server overwrite the local values; empty ones leave
		// them unchanged.
		if(!TextUtils.isEmpty(data.getInfo().getTags())) {
			playlist.setSongs(data.getInfo().getTags());
		}
		if(!TextUtils.isEmpty(data.getInfo().getIntro())) {
			playlist.setIntro(data.getInfo().getIntro());
		}
		
		playlist.setFeatured(data.getInfo().getFeatured() == 1 ? true : false);
		playlist.setDataVersion(data.getInfo().getState());
		KGPlayListDao.updatePlaylist(playlist);
		
		EventBus.getDefault().post(new PlayerStateCallback(true, playlist));

		if (DebugLog.DEBUG) {
			DebugLog.debug("CLOUDMUSIC", "收藏列表添加到到云端成功");
		}

		// Uploads are queued as task kind 2 keyed by list id, only when there are songs and
		// canUploadPlaylist allows it.
		if(musicList != null && musicList.size() > 0) {
			if(CloudMusicUtil.canUploadPlaylist(playlist)) {
				syncHelper.setPlaylist(playlist);
				CloudSyncDispatcher.getInstance().addTask(2, playlist.getListId(), syncHelper);
			}
		}
		
		// For list type 0 the cover and intro are sent with modifyList, keyed by the favorite
		// count; the name argument is null and an empty cover becomes null.
		if (playlist.getListType() == 0) {
			String cover = playlist.getIconUrl();
			if(cover == null || TextUtils.isEmpty(cover)) {
				cover = null;
			}
			Observable<CollectVersionInfoResponse> collectObservable = CollectListWriter.modifyList(playlist.getFavoriteCount(),
					null, cover, playlist.getIntro(), playlist.getGlobalEntries(), playlist.isPinned());
			collectObservable.subscribe(new Action1<CollectVersionInfoResponse>() {
				public void call(CollectVersionInfoResponse data) {
					onCollectInfo(data);
				};
				
				public void onCollectInfo(CollectVersionInfoResponse data) {
					// A differing picture from the server is adopted and the list is marked
					// private.
					if(!TextUtils.equals(playlist.getIconUrl(), data.getInfo().getPic())) {
						playlist.setIconUrl(data.getInfo().getPic());
						playlist.setPrivate(true);
					}
					
					// When the source is not 1, a non-empty name reason masks the name; otherwise
					// a non-empty intro reason masks the intro, so at most one is masked.
					if(data.getInfo().getSource() != 1) {
						if(data.getInfo().getReasons().getName() != null && !data.getInfo().getReasons().getName().isEmpty()) {
							playlist.setListName("*****");
						} else if(data.getInfo().getReasons().getIntro() != null && !data.getInfo().getReasons().getIntro().isEmpty()) {
							playlist.setIntro("***************");
						}
					}

					// The modified list is saved with the false flag, then a completion broadcast
					// with success true is sent.
					KGPlayListDao.updatePlaylist(playlist, false);
					
					Intent intent = new Intent("com.zaltatro.android.action.playlist.local.info.completed");
					intent.putExtra("playlistId", playlist.getListId());
					intent.putExtra("success", true);
					BroadcastHelper.sendBroadcast(intent);
				};
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable t) {
					onCollectError(t);
				}
				
				public void onCollectError(Throwable t) {
					// Error code 30215 resets the stored collect version to 0 and notifies the
					// result; other errors are only logged.
					if(t instanceof ApiException && ((ApiException)t).errorCode == 30215) {
						PreferenceManager2.getInstance().setCollectVersion(0);
						CloudAddPlaylistTask.this.notifyResult();
					}
					if(DebugLog.isDebugEnabled()) {
						DebugLog.debug("CLOUDMUSIC", t.getMessage());
					}
				};
			});
		}
		
		// The stored collect version becomes the total version from the create response.
		PreferenceManager2.getInstance().setCollectVersion(data.getTotalVer());
		
		// A trace is sent only when the created list's name is "我喜欢" and the user registered
		// today.
		if(data.getInfo().getListName().equals("我喜欢") && SortUtils.isToday(CloudPlaylistPrefs.getInstance().getUidRegTime(UserPrefs.getValidUserId()))) {
			BackgroundServiceUtil.trace(
					new EasyTraceTask(EasyTraceEvent.LIKED_LIST_CREATED).setSvar1("1"));
		}
	}
	
	private void onCloudAddFailed(Throwable t) {
		// Error code 30215 resets the collect version as in the modify path; for every failure a
		// broadcast with success false and a failure state event follow.
		if(t instanceof ApiException && ((ApiException)t).errorCode == 30215) {
			PreferenceManager2.getInstance().setCollectVersion(0);
			CloudAddPlaylistTask.this.notifyResult();
		}
		
		Intent intent = new Intent("com.zaltatro.android.action.playlist.local.info.completed");
		intent.putExtra("playlistId", playlist.getListId());
		intent.putExtra("success", false);
		BroadcastHelper.sendBroadcast(intent);
		EventBus.getDefault().post(new PlayerStateCallback(false, playlist));
	}
	
	/** 返回本地的新建的列表的id **/
	public int insertPlaylistLocally(Initiator initiator) {
		long time = System.currentTimeMillis();
		// Signed-in users read lists of kind 2, others lists of kind 1.
		if(UserPrefs.hasValidUser()) {
			cloudPlaylists = KGPlayListDao.getPlaylists(2, true);
		} else {
			cloudPlaylists = KGPlayListDao.getPlaylists(1, true);
		}
		
		// The default list gets 1 and the favorites list 0; others are numbered from 3 in returned
		// order, so three other lists get 3, 4 and 5, and 2 is never given here.
		int shareCount = 3;
		/** 计算列表顺序 **/
		for(Playlist p : cloudPlaylists) {
			if(p.getListType() == 0 && KGCommonApplication.getContext().getString(R.string.kg_my_cloud_playlist_default_list).equals(p.getListName())) {
				p.setShareCount(1);
			} else if (p.getListType() == 0 && KGCommonApplication.getContext().getString(R.string.kg_navigation_my_fav).equals(p.getListName())) {
				p.setShareCount(0);
			} else {
				p.setShareCount(shareCount ++);
			}
		}
		// On a null insert URI nothing is queued, a failure trace is sent when there are songs,
		// and the returned id is whatever list id the playlist already had.
		Uri insertUri = KGPlayListDao.insertPlaylist(playlist);
		if(insertUri != null) {
			CloudPlaylistSortThread thread = new CloudPlaylistSortThread(playlist.getPosition());
			thread.addPlaylists(cloudPlaylists);
			// parseId reads the trailing numeric segment of the insert URI, cast to int, as the
			// new local list id.
			playlist.setListId((int)ContentUris.parseId(insertUri));
			
			// Only for position 2 is the pending offline row written and the sort thread queued as
			// task kind 4; otherwise the thread is built but not queued.
			if(playlist.getPosition() == 2) {
				if(callback != null) {
					EventBus.getDefault().post(new PlaylistCloudPair(playlist, callback));
				}
				playlist.setCloudId(source);
				PlaylistOfflineDao.insertPlaylist(4, playlist);

				CloudSyncDispatcher.getInstance().addTask(4, playlist.getListId(), thread);
			}

			// 记录本地数据入云端之前的基本信息
			syncHelper.setPlaylist(playlist);
			// When upload is not allowed, a type-1 request packet carrying the songs is queued
			// instead of syncing directly.
			if (CloudMusicUtil.canUploadPlaylist(playlist)) {
				syncHelper.sync(initiator, true);
			} else {
				RequestPacket.enqueue(new RequestPacket.Task(initiator, 1, playlist, musicList));
			}
			if(DebugLog.DEBUG) {
				DebugLog.debug("CLOUDMUSIC", "收藏列表添加到本地数据库成功");
			}
		} else {
			//数据库插入失败
			if(musicList != null) {
				FavoriteTraceTask.traceFailure("数据库插入失败", musicList.size(), FavoriteTraceTask.buildSongInfo(musicList));
			}
		}
		if(DebugLog.DEBUG) {
			DebugLog.info("insertPlayList", "time = " + (System.currentTimeMillis() - time));
		}
		return playlist.getListId();
	}

	public boolean isDone() {
		return syncHelper.isDone();
	}

	/** The new list can't hold all the songs (see CloudMusicUtil.getCloudMaxCount). */
	public boolean isOutOfSpace() {
		// Returns false when musicList is null.
		return musicList != null && musicList.size() > CloudMusicUtil.getCloudMaxCount(playlist);
	}
	
	public void setCallback(ListTypeCode callback) {
		this.callback = callback;
	}
}
