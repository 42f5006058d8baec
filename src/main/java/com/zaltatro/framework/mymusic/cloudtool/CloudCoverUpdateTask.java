/*
 * Pushes playlist cover changes to the cloud in batches of at most 30. execute first compares each
 * requested icon with the stored playlist's icon URL and collects the changed playlists, with the
 * new URL already set on them. It then walks those playlists in batches and sends each batch
 * through an RxJava flatMap to CollectListWriter.modifyList, which stores returned versions and
 * sends the success broadcast. When updateFavLocal is set, the favourites list also gets its cover
 * written locally and its track id saved in preferences. If the favourites list is the only
 * change, no cloud request is made.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistSong;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.collectlist.CollectListWriter;
import com.zaltatro.framework.mymusic.cloudlist2.CollectVersionInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端修改歌单封面，每批最多30张
 */
public class CloudCoverUpdateTask extends CloudTask {
	/**
	 * Requested covers: each row's getIcon is the new cover URL and getPlaylistId selects the
	 * stored playlist to compare against.
	 */
	ArrayList<PlaylistSong> updateItems;

	/**
	 * Playlists whose icon differs, already carrying the new URL; execute appends to it and
	 * nothing here clears it.
	 */
	ArrayList<Playlist> changedPlaylists = new ArrayList<Playlist>();

	/**
	 * When false, rows with an empty icon are skipped; when true, an empty icon is still compared
	 * and can replace a stored cover.
	 */
	boolean forceUpdate = true;
	/**
	 * When true, a failed cloud call still sends the same success broadcast, so listeners are told
	 * either way.
	 */
	boolean notifyOnFailure = false;

	public CloudCoverUpdateTask(ArrayList<PlaylistSong> rows, boolean forceUpdate, boolean notifyOnFailure, boolean updateFavLocal) {
		this.updateItems = rows;
		this.forceUpdate = forceUpdate;
		this.notifyOnFailure = notifyOnFailure;
		this.sessionId = UserPrefs.getValidUserId();
		this.updateFavLocal = updateFavLocal;
	}

	private static final int MAX = 30;

	/**
	 * Mix id of the song behind the favourites cover; set in the first loop of execute and saved
	 * to preferences in the batch loop, so that order matters.
	 */
	long favTrackId;
	boolean updateFavLocal;//收藏歌单是否需要单独更新

	@Override
	public void execute() {
		for (int i = 0; i < updateItems.size(); i++) {
			PlaylistSong named_playlist = updateItems.get(i);
			if (!forceUpdate && TextUtils.isEmpty(named_playlist.getIcon())) {// 不更新后台封面
				continue;
			}
			Playlist listItem = KGPlayListDao.getPlaylistById(named_playlist.getPlaylistId());
			// TextUtils.equals treats two nulls as equal, so an unchanged or still-missing cover
			// is not queued.
			if (!TextUtils.equals(named_playlist.getIcon(), listItem.getIconUrl())) {// 没有变化的不用更新

				listItem.setIconUrl(named_playlist.getIcon());
				changedPlaylists.add(listItem);
				// 修改默认歌单封面，记下对应歌曲
				if (named_playlist.getHolder() != null&&listItem.getListType()==0 && KGCommonApplication.getContext()
						.getString(R.string.kg_navigation_my_fav).equals(listItem.getListName()) && updateFavLocal) {
					// Only recorded when the row has a holder song, the list has type 0 and the
					// favourites name, and updateFavLocal is on.
					favTrackId = named_playlist.getHolder().getMixId();
				}
			}
		}
		int total = 0;
		int count = 0;
		// count is total divided by MAX, rounded up: for 61 changes, 61 / 30 = 2, and 2 * 30 = 60
		// differs from 61, so count becomes 3.
		if ((total = changedPlaylists == null ? 0 : changedPlaylists.size()) > 0) {
			count = (total / MAX);
			if (count * MAX != total) {
				count++;
			}

		}

		// 中间变量用于拆分
		List<Playlist> changedPlaylists_tmp;
		int hi;

		// 分批处理
		for (int i = 0; i < count; i++) {
			changedPlaylists_tmp = new ArrayList<Playlist>();

			// hi is the exclusive end of batch i: with total 61 and i = 2, 61 is not above 90, so
			// hi = 61 and the batch holds only index 60.
			hi = (total > MAX * (i + 1)) ? MAX * (i + 1) : total;
			for (int j = i * MAX; j < hi; j++) {
				Playlist listItem = changedPlaylists.get(j);
				changedPlaylists_tmp.add(listItem);
				// 我喜欢歌单单独更新本地封面
				if (listItem.getListType() == 0
						&& KGCommonApplication.getContext().getString(R.string.kg_navigation_my_fav)
								.equals(listItem.getListName())  && updateFavLocal) {
					DebugLog.info("wwhCover", "我喜欢歌单，单独更新本地："+listItem.getIconUrl() );
					KGPlayListDao.updatePlaylistCoverLocal(listItem);
					PreferenceManager2.getInstance().setFavCoverChanged(true);
					PreferenceManager2.getInstance().setFavCoverTrackId(favTrackId);
				}
			}

			// 只有更新新的喜欢歌单本地封面
			if (changedPlaylists.size() == 1 
					&& changedPlaylists.get(0).getListType() == 0 && KGCommonApplication.getContext()
					.getString(R.string.kg_navigation_my_fav).equals(changedPlaylists.get(0).getListName())  ) {
				// This checks the whole change list, not the batch: a lone favourites change was
				// already written locally above, so the broadcast is sent and break skips the
				// cloud call.
				DebugLog.info("wwhCover", "只有我喜欢歌单更新，不访问同步封面到云端接口了" );
				BroadcastHelper.send(new Intent("com.zaltatro.android.cloud_update_coverpic_success"));
				break;
			}
			// 异步
			rx.Observable.from(changedPlaylists_tmp).flatMap(new rx.functions.Func1<Playlist, rx.Observable<CollectVersionInfoResponse>>() {
				@Override
				public rx.Observable<CollectVersionInfoResponse> call(final Playlist collect) {
					// The cover path sent is "stdmusic/" plus the last path segment of getUrl(-1),
					// so "a/b/c.jpg" becomes "stdmusic/c.jpg"; it stays empty when there is no
					// URL.
					String songurl = "";
					if (!TextUtils.isEmpty(collect.getUrl(-1))) {
						String[] arr = collect.getUrl(-1).split("/");
						songurl = "stdmusic/" + arr[arr.length - 1];
					}
					return CollectListWriter.modifyList(collect.getFavoriteCount(), null, songurl, null, null, collect
							.isPinned());
				}
			}).subscribe(new rx.functions.Action1<CollectVersionInfoResponse>() {
				@Override
				public void call(CollectVersionInfoResponse response) {
					// The total cloud version is stored only while no full sync is running.
					if (!CloudSyncDispatcher.isSyncing()) {
						PreferenceManager2.getInstance().setCloudListVersion(response.getTotalVer());
					}

					// Only a status of 1 stores the per-list version and sends the success
					// broadcast; other statuses are ignored silently.
					if (response.getInfo().getStatus() == 1) {
						KGPlayListDao.updateCloudListVersion(response.getInfo()
								.getListId(), response.getInfo().getVersion());

						BroadcastHelper.send(new Intent("com.zaltatro.android.cloud_update_coverpic_success"));
					}

				}
			}, new rx.functions.Action1<Throwable>() {
				@Override
				public void call(Throwable t) {
					if (notifyOnFailure) {
						BroadcastHelper.send(new Intent("com.zaltatro.android.cloud_update_coverpic_success"));
					}
				}
			});

		}

	}

}
