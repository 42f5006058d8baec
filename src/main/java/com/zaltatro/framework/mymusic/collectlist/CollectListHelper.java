/*
 * Shared request plumbing for FileListFetcher and VersionFetcher: a client built for a URL with a
 * Gson converter, signed query parameters, and unwrapping of ApiResponse into an Rx stream. It
 * also converts replies into the app's own types: an overview into a TrackList, and a file entry
 * or a KGMusic into a SongTransParam. Each convertListInfo call also writes the server's limits
 * into PreferenceManager2.
 */
package com.zaltatro.framework.mymusic.collectlist;

import c.a.a.i;
import c.t;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.cloudlist.SongTransParam;
import com.zaltatro.framework.mymusic.cloudlist.TrackList;
import com.zaltatro.framework.mymusic.cloudlist2.ApiException;
import com.zaltatro.framework.mymusic.cloudlist2.ApiResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectFilesResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectOverviewResponse;

import java.util.Map;

import rx.Subscriber;

public class CollectListHelper {
	
	public static t createRetrofit(String url){
		return new t.a_2()
					.b("remix")
					.a(new String[]{url})
					.a()
					.a(retrofit2.converter.gson.GsonConverterFactory.create())
					.a(i.a())
					.b();
	}
	
	/**
	 * Adds the base, version, device and user parameters, plat 1, uuid and dfid, and calls
	 * signWithExtra last, after every put; callers pass the same JSON text they send as the body.
	 */
	public static Map<String, String> buildParams(String json){
		return ApiParams.create()
				.putBaseParams()
				.putVersionParams(new String[0])
				.putDeviceParams(new String[0])
				.putUserParams(new String[0])
				.putParamObject("plat", 1)
				.putUuid()
				.putDfid()
				.signWithExtra(json)
				.getParams();
	}
	
	/**
	 * Nothing is checked until subscription; each subscriber then receives either the data or an
	 * ApiException, through emitResult.
	 */
	public static <T> rx.Observable<T> toObservable(final ApiResponse<T> response){
		return rx.Observable.create((rx.Observable.OnSubscribe<T>) subscriber -> emitResult(response, subscriber));
	}
	
	@SuppressWarnings("unchecked")
	private static void emitResult(ApiResponse response, Subscriber subscriber){
		try {
			// Success needs status 1 and non-null data; status 1 with null data still fails, with
			// the message empty data.
			if(response.getStatus() == 1 && response.getData() != null){
				subscriber.onNext(response.getData());
			}else{
				subscriber.onError(
						new ApiException(response.getStatus(), response.getErrorCode(), response.getData() == null ? "empty data" : response.getData().toString()));
			}
		} catch (Throwable t) {
			// Reached when the subscriber's own onNext or onError throws; the message is then the
			// data's text, or the caught throwable's text when data is null.
			subscriber.onError(new ApiException(response.getStatus(), response.getErrorCode(), response.getData() == null ? t.toString() : response.getData().toString()));
		}
		subscriber.onCompleted();
	}
	
	
	public static TrackList convertListInfo(CollectOverviewResponse overview){
		PreferenceManager2.getInstance().setListCountMax(overview.getListCountMax());
		PreferenceManager2.getInstance().setFileCountMax(overview.getFileCountMax());
		PreferenceManager2.getInstance().setFavouriteCountMax(overview.getFavouriteCountMax());
		PreferenceManager2.getInstance().setListPageSize(overview.getListPageSize());
		
		TrackList trackList = new TrackList();
		trackList.setType((short) 144);
		trackList.setTimestamp(overview.getUserId());
		trackList.setTotal(overview.getListCount());
		trackList.setCount(overview.getTotalVer());
		// Each overview item becomes one track; the null and zero arguments are slots the overview
		// does not fill.
		for(CollectOverviewResponse.CollectOverviewItem item : overview.getInfo()){
			trackList.addTrack(item.getListId(), item.getListVer(), item.getGlobalCollectionId(), null, 0, item.getIsDrop(), item.getPubType(), item.getStatus(), 0);
		}
		return trackList;
	}

	/**
	 * Zeros and null fill the constructor slots a local KGMusic has no value for; the album name
	 * goes into the extra info.
	 */
	public static SongTransParam convertKGMusic(KGMusic kgMusic, int sort){
		SongTransParam song = new SongTransParam(0, kgMusic.getFileId(), kgMusic.getHash(),
				0, 0, sort, (short)0, kgMusic.getSongName(), 0, null,
				0, 0, String.valueOf(kgMusic.getAlbumId()), kgMusic.getMixId(), true);
		song.setExtraInfo(kgMusic.getAlbumName());
		return song;
	}
	
	public static SongTransParam convertFileInfo(CollectFilesResponse.CollectFileEntry entry){
		SongTransParam song = new SongTransParam(0, entry.getFileId(), entry.getHash(),
				0, 0, entry.getSort(), (short)0, entry.getName(), 0, null,
				0, 0, String.valueOf(entry.getAlbumId()), entry.getMixSongId(), true);
		// A mixsongid of 0 sets only the vip flag and skips every media and album field below; any
		// other value copies them.
		if(entry.getMixSongId() == 0){
			song.setVip(true);
		}else{
			if(entry.getAlbumInfo() != null){
				song.setExtraInfo(entry.getAlbumInfo().getName());
			}
			song.setHash(entry.getCover());
			song.setTransMode(entry.getMediaPrivilege());
			song.setBitrate(entry.getRcFlag());
			song.setEndTime(entry.getCollectTime());
			song.setProgress(entry.getMediaPayType());
			song.setTransMode(entry.getMediaPrivilege());
			song.setRetryCount(entry.getMediaFailProcess());
			song.setErrorMsg(entry.getMediaType());
			// The start time is the moment of conversion, not a value from the reply.
			song.setStartTime(DisplayUtils.getCurrentTime());
			song.setSampleRate(0);
			if(entry.getAlbumInfo() != null){
				song.setDuration(entry.getAlbumInfo().getCategory());
			}
		}
		return song;
	}
	
}
