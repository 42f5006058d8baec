/*
 * Turns play, add, video, download and share actions into DataCollectEvent records. Each action is
 * first bound through PlayerCollector to its Initiator and, where relevant, its songs, MV, file or
 * source, and only then collected by the DataCollector singleton. Numeric list types, playlist
 * sources and download states pick which event is built, and unmatched values produce no event.
 * Share payloads are dispatched by their runtime type, and string ids are parsed leniently so that
 * bad input is skipped instead of thrown. Helpers derive an Initiator from a music wrapper,
 * falling back to the hash of a caller-supplied string.
 */
package com.zaltatro.common.datacollect.report;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.player.PlayerCollector;
import com.zaltatro.common.datacollect.vo.DataCollectEvent;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.sharev2.model.ShareParams;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.entity.RankList;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.SingerList;

import java.util.List;

public class MusicReporter {

	// region init reporter

	private static void reportPlayer(Initiator shareModel) {
		PlayerCollector.bindInitiator(shareModel);
	}

	/**
	 * Binds the initiator for a specific type value rather than the plain binding used by
	 * reportPlayer.
	 */
	private static void reportPlayerState(int state, Initiator shareModel) {
		PlayerCollector.bindInitiatorForType(state, shareModel);
	}

	/**
	 * A list type of 0 means the playlist has no id, and it is then reported as a temporary list.
	 */
	private static boolean hasPlaylistId(Playlist playlist) {
		return playlist.getListType() != 0;
	}

	// endregion

	// region Music Event

	public static void reportMusicList(Initiator shareModel, int listType, Playlist playlist, List<KGMusic> musics) {
		reportPlayer(shareModel);

		PlayerCollector.collectMusicList(shareModel, musics);

		// Only list types 2 and 1 produce a collected event; any other type stops after the
		// binding and music-list collection above.
		if (listType == 2) {
			DataCollector.getInstance().collect(DataCollectEvent.playTempList(shareModel, musics));
		} else if (listType == 1) {
			if (hasPlaylistId(playlist)) {
				// Sources 1, 3 and 5 are reported as special lists and source 2 as a radio list;
				// any other source collects no event.
				switch (playlist.getSource()) {
					case 1:
					case 3:
					case 5:
						DataCollector.getInstance().collect(DataCollectEvent.playSpecialList(shareModel, playlist.getSpecialId(), playlist.getGlobalId(), musics));
						break;

					case 2:
						DataCollector.getInstance().collect(DataCollectEvent.playRadioList(shareModel, playlist.getSortIndex(), playlist.getGlobalId(), musics));
						break;
				}
			} else {
				DataCollector.getInstance().collect(DataCollectEvent.playTempList(shareModel, musics));
			}
		}
	}

	/**
	 * Mirrors reportMusicList with the same list-type and source rules, but builds add events
	 * instead of play events.
	 */
	public static void reportMusicListAdd(Initiator shareModel, int listType, Playlist playlist, List<KGMusic> musics) {
		reportPlayer(shareModel);

		PlayerCollector.collectMusicList(shareModel, musics);

		if (listType == 2) {
			DataCollector.getInstance().collect(DataCollectEvent.addTempList(shareModel, musics));
		} else if (listType == 1) {
			if (hasPlaylistId(playlist)) {
				switch (playlist.getSource()) {
					case 1:
					case 3:
					case 5:
						DataCollector.getInstance().collect(DataCollectEvent.addSpecialList(shareModel, playlist.getSpecialId(), playlist.getGlobalId(), musics));
						break;

					case 2:
						DataCollector.getInstance().collect(DataCollectEvent.addRadioList(shareModel, playlist.getSortIndex(), playlist.getGlobalId(), musics));
						break;
				}
			} else {
				DataCollector.getInstance().collect(DataCollectEvent.addTempList(shareModel, musics));
			}
		}
	}

	public static void reportSong(Initiator shareModel, long songId, int mediaType) {
		reportPlayer(shareModel);
		DataCollector.getInstance().collect(DataCollectEvent.playSong(shareModel, songId, mediaType));
	}

	// endregion

	// region Video Event

	public static void reportMv(Initiator shareModel, MV mv) {
		reportPlayer(shareModel);
		PlayerCollector.collectMv(shareModel, mv);
		DataCollector.getInstance().collect(DataCollectEvent.playMv(shareModel, mv.getStatus(), mv.getSingerName()));
	}

	public static void reportMvAdd(Initiator shareModel, MV mv) {
		reportPlayer(shareModel);
		PlayerCollector.collectMv(shareModel, mv);
		DataCollector.getInstance().collect(DataCollectEvent.addMv(shareModel, mv.getStatus(), mv.getSingerName()));
	}

	public static void reportMvList(Initiator shareModel, List<MV> mvs) {
		reportPlayer(shareModel);
		// Only the first MV is bound as the source, so mvs must be non-empty or get(0) throws.
		PlayerCollector.collectMv(shareModel, mvs.get(0));
		DataCollector.getInstance().collect(DataCollectEvent.playMvList(shareModel, mvs));
	}


	// endregion

	// region Download Event

	public static void reportDownloadState(long start_id, int end_id, KGDownloadingInfo kgDownloadingInfo, int state) {
		Initiator initiator = kgDownloadingInfo.getInitiator();
		// end_id is passed as the type for the initiator binding and again as an argument of every
		// download event.
		reportPlayerState(end_id, initiator);
		long file_id = kgDownloadingInfo.getFileId();
		KGFile kgFile = FileQuery.getKGFile(file_id);

		DataCollectEvent downloadStateEventForBatch = null;
		// If no file is found for the id, nothing beyond the initiator binding happens.
		if (kgFile != null) {
			PlayerCollector.collectFile(initiator, kgFile);
			// The state stored on the downloading info decides the event, and the state argument
			// is not used; waiting and mock-waiting share one event, and any unlisted state leaves
			// the event null so nothing is collected.
			switch (kgDownloadingInfo.getState()) {
				case FILE_DOWNLOAD_STATE_WAITING:
				case FILE_DOWNLOAD_STATE_MOCK_WAITING:
					downloadStateEventForBatch = DataCollectEvent.downloadWaiting(initiator, kgFile, end_id, file_id);
					break;
				case FILE_DOWNLOAD_STATE_DOWNLOADING:
					downloadStateEventForBatch = DataCollectEvent.downloadRunning(initiator, kgFile, end_id, file_id);
					break;
				case FILE_DOWNLOAD_STATE_STOP:
					downloadStateEventForBatch = DataCollectEvent.downloadStopped(initiator, kgFile, end_id, file_id);
					break;
				case FILE_DOWNLOAD_STATE_FAILED:
					downloadStateEventForBatch = DataCollectEvent.downloadFailed(initiator, kgFile, end_id, file_id);
					break;
				case FILE_DOWNLOAD_STATE_SUCCEEDED:
					downloadStateEventForBatch = DataCollectEvent.downloadSucceeded(initiator, kgFile, end_id, file_id);
					break;
			}
			if (downloadStateEventForBatch != null) {
				DataCollector.getInstance().collect(downloadStateEventForBatch);
			}
		}
	}

	// endregion

	// region Share Event

	public static void reportShare(Initiator shareModel, ShareParams params) {
		// Missing params, missing content or a disabled share is ignored.
		if (params == null || params.content == null || !params.enabled) {
			return;
		}

		Object shareable = params.content;
		if (shareable instanceof ShareSong) {
			ShareSong song = (ShareSong) shareable;
			PlayerCollector.collectSource(shareModel, song.source);

			DataCollector.getInstance().collect(DataCollectEvent.shareSong(shareModel, song.mixId, song.hashValue));

		} else if (shareable instanceof ShareList) {
			ShareList list = (ShareList) shareable;
			PlayerCollector.collectSource(shareModel, list.getPath());

			int privilege = list.getStatus();
			String listName = list.getName();

			// The list name selects the event; a name other than special, album, myplaylist or
			// playlist collects nothing.
			if ("special".equals(listName)) {
				DataCollector.getInstance().collect(DataCollectEvent.shareSpecial(shareModel, privilege));
			} else if ("album".equals(listName)) {
				DataCollector.getInstance().collect(DataCollectEvent.shareAlbum(shareModel, privilege));
			} else if ("myplaylist".equals(listName) || "playlist".equals(listName)) {
				// For playlists, the timestamp field supplies the list id and the bitrate field
				// supplies the category.
				long listId = list.getTimestamp();
				int category = list.getBitrate();
				DataCollector.getInstance().collect(DataCollectEvent.sharePlaylist(shareModel, listId, category));
			}
		} else if (shareable instanceof RankList) {
			RankList rankList = (RankList) shareable;

			// The rank type comes from the name and the rank id from the create time, and both
			// must parse to non-negative numbers; for example "3" and "100" report, while "" or
			// "abc" yields -1 and is skipped.
			int rankType = parseIntOrDefault(rankList.getName());
			long rankId = parseLongOrDefault(rankList.getCreateTime());

			if (rankType >= 0 && rankId >= 0) {
				DataCollector.getInstance().collect(DataCollectEvent.shareRank(shareModel, rankType, rankId));
			}
		} else if (shareable instanceof SingerList) {
			SingerList singerList = (SingerList) shareable;

			long singerId = parseLongOrDefault(singerList.getId());
			if (singerId >= 0) {
				DataCollector.getInstance().collect(DataCollectEvent.shareSinger(shareModel, singerId));
			}
		} else if (shareable instanceof MV) {
			MV mv = (MV) shareable;
			PlayerCollector.collectSource(shareModel, mv.getSourceName());

			String userId = mv.getSingerName();
			int status = mv.getStatus();

			// Shares an MV only when it has a singer name or a non-zero status, and records it for
			// the full-play matcher before collecting.
			if (!TextUtils.isEmpty(userId) || status != 0) {
				VideoFullPlayMatcher.saveRecord(6, status, userId, mv.getSourceName());

				DataCollector.getInstance().collect(DataCollectEvent.shareMv(shareModel, status, userId));
			}
		}
	}

	// endregion

	// region Initiator helper

	public static Initiator initiatorOf(KGMusicWrapper musicWrapper, String from) {
		if (musicWrapper != null) {
			return musicWrapper.getInitiator();
		}
		// Without a wrapper, the initiator comes from from.hashCode(), so from must not be null
		// here.
		return Initiator.of(from.hashCode());
	}

	/**
	 * Returns the initiator of the first non-null wrapper; an empty, null or all-null array falls
	 * back to the hash of from.
	 */
	public static Initiator initiatorOfAny(KGMusicWrapper[] musicWrappers, String from) {
		if (musicWrappers != null && musicWrappers.length > 0) {
			for (KGMusicWrapper musicWrapper : musicWrappers) {
				if (musicWrapper != null) {
					return musicWrapper.getInitiator();
				}
			}
		}
		return Initiator.of(from.hashCode());
	}

	// endregion

	// region Utils

	private static long parseLongOrDefault(String astr) {
		// Empty or null input returns -1, and unparsable input logs the exception and returns -1;
		// for example "42" gives 42, while "x" gives -1, and so does a literal "-1".
		long result = -1;
		try {
			result = (!TextUtils.isEmpty(astr)) ? Long.parseLong(astr) : -1;
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return result;
	}

	/**
	 * Same rules as parseLongOrDefault, but for int; a value beyond the int range also fails and
	 * gives -1.
	 */
	private static int parseIntOrDefault(String astr) {
		int result = -1;
		try {
			result = (!TextUtils.isEmpty(astr)) ? Integer.parseInt(astr) : -1;
		} catch (Exception e) {
			DebugLog.e(e);
		}
		return result;
	}

	// endregion

}
