/*
 * Loads short-video feed pages from the network and keeps the loaded items in three in-memory
 * lists chosen by page type. The main recommendation page is also saved to a key-value store, so
 * it can be shown before the network answers. The type given to the constructor (1 or 2) suffixes
 * the feed store keys, which keeps the two feeds' caches apart. requestVideos picks the simple or
 * extended request, hands the items to saveByPageType and records the next page index for ordinary
 * channels. parseVideoResponse turns a single-video JSON reply into items, and pickNextVideo
 * chooses an operation video not shown recently, remembering shown ids in a separate store.
 */
package com.zaltatro.android.app.fanxing.spv.cache;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.api.MainTaskRunner;
import com.zaltatro.android.app.fanxing.api.RecommendSource;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.fanxing.spv.entity.VideoRequest;
import com.zaltatro.android.app.fanxing.support.SpecialVideoPrefs;
import com.zaltatro.android.common.entity.MvUserEntity;
import com.zaltatro.android.mv.protocol.FeedContract;
import com.zaltatro.android.mv.protocol.MvRequester;
import com.zaltatro.android.mv.list.FlowZoneUtils;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.KeyValueStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoCache {

	/**
	 * requestVideos tests this channel as the literal 91L, so the two must change together.
	 */
	public static int specialChannelId = 91;
	public static int maxPageCount = 5;
	/**
	 * Store name for the cached lists; the constructor appends _mv or _sv to it and to the two
	 * keys below.
	 */
	private String spvCacheKey = "spv_cache";
	private String recommendCacheKey = "recmnd_short_video_cache";
	private String channelsCacheKey = "channels_short_video_cache";
	/**
	 * Operation-video store and key are not suffixed, so both feed types share the shown-video
	 * history.
	 */
	private String operationCacheName = "operation_video";
	private String shownOperationKey = "showed_operation_video_cache";
	private int type = 0;
	private Context context = null;
	/**
	 * When true, requestVideos uses the extended request, which also sends the previous room id
	 * and hash.
	 */
	private boolean extendedQuery;

	public void setExtendedQuery(boolean extendedQuery) {
		this.extendedQuery = extendedQuery;
	}

	/**
	 * 主页的缓存列表
	 */
	private ArrayList<FanxingRoomItem> videoList = new ArrayList<FanxingRoomItem>();
	/**
	 * 其他频道的数据集合
	 */
	private ArrayList<FanxingRoomItem> subVideoList = new ArrayList<FanxingRoomItem>();
	// 其他频道的数据集合
	private ArrayList<FanxingRoomItem> otherVideoList = new ArrayList<FanxingRoomItem>();
	private ArrayList<Object> pendingItems = new ArrayList<Object>();

	public ArrayList<FanxingRoomItem> getCachedRecommend() {
		return loadFromCache(recommendCacheKey);
	}

	public ArrayList<FanxingRoomItem> getVideoList() {
		return videoList;
	}

	/**
	 * Only the first recommend request (page size 4, channel 0) is served from cache, and a
	 * non-empty cached list also replaces videoList. Any other request gets an empty list; a null
	 * request gets null.
	 */
	public ArrayList<FanxingRoomItem> queryVideos(VideoRequest requestData) {
		if (requestData == null) {
			return null;
		}
		if (requestData.getPageSize() == 4 && requestData.getChannelId() == 0) {
			ArrayList<FanxingRoomItem> list = getCachedRecommend();
			if (list != null && list.size() > 0) {
				if (this.videoList == null) {
					this.videoList = new ArrayList<FanxingRoomItem>();
				} else {
					this.videoList.clear();
				}
				this.videoList.addAll(list);
			}
			return list;
		}
		return new ArrayList<FanxingRoomItem>();
	}

	/**
	 * Any type other than 1 or 2 throws. For example, type 1 gives store spv_cache_mv and key
	 * recmnd_short_video_cache_mv.
	 */
	public ShortVideoCache(Context context, int type) {
		this.type = type;
		if (type == 1) {
			recommendCacheKey = recommendCacheKey + "_mv";
			channelsCacheKey = channelsCacheKey + "_mv";
			spvCacheKey = spvCacheKey + "_mv";
		} else if (type == 2) {
			recommendCacheKey = recommendCacheKey + "_sv";
			channelsCacheKey = channelsCacheKey + "_sv";
			spvCacheKey = spvCacheKey + "_sv";
		} else {
			throw new IllegalStateException("Type Must Be TYPE_MV(1) Or TYPE_SV(2)");
		}
		this.context = context;
	}

	/**
	 * Report tags are recomputed on each load from every item's hash and log position. Any
	 * failure, including a cast or deserialization error, yields null instead of throwing.
	 */
	private ArrayList<FanxingRoomItem> loadFromCache(String cacheKey) {
		try {
			ArrayList<FanxingRoomItem> list = (ArrayList<FanxingRoomItem>) KeyValueStore.getInstance(context, spvCacheKey)
					.getObject(cacheKey);
			if (list != null && list.size() > 0) {
				for (FanxingRoomItem item : list) {
					item.setReportTag(SpvReporter.buildReportTag(item.getHash(), item.getLogPos()));
				}
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 获取短视频的网络数据
	 */
	public FanxingRoomInfo requestVideos(VideoRequest requestData)
			throws MainTaskRunner.ApiException, JSONException, MainTaskRunner.DataException {
		// Null or cancelled requests return null without a network call.
		if (requestData == null) {
			return null;
		}
		if (requestData.isCancelled()) {
			return null;
		}
		int page = requestData.getPage();
		int ps = requestData.getPageSize();
		long channelId = requestData.getChannelId();

		boolean isSpecial = channelId == 91L;
		// Channel ids of zero or below always request 5 items, whatever page size was asked for.
		if (channelId <= 0L) {
			ps = 5;
		}
		int hotContact = requestData.getHotContact();
		int classify = requestData.getPageIndex();
		FanxingRoomInfo roomInfo;
		long queryChannelId = channelId;
		// 如果是拉取特殊频道数据
		if (isSpecial) {
			// The special channel queries its fixed channel id, and isSpecial is passed through as
			// the qhd flag.
			queryChannelId = requestData.getFixedChannelId();
		}
		if (extendedQuery) {
			roomInfo = requestVideosExtended(queryChannelId, page, ps, hotContact, classify,
					requestData.getFlag(), isSpecial, requestData.getOldRoomId(), requestData.getOldHashId());
		} else {
			roomInfo = requestVideosSimple(queryChannelId, page, ps, hotContact, classify,
					requestData.getFlag(), isSpecial);
		}
		ArrayList<FanxingRoomItem> result = roomInfo.getItems();
		// Only page types 1 to 3 are kept in memory; any other type is returned without being
		// stored.
		if (requestData.getPageType() == 1 || requestData.getPageType() == 2 || requestData.getPageType() == 3) {
			saveByPageType(requestData, result);
		}
		// For main-page requests on ordinary channels (not 0 or 91), the next page is recorded. An
		// empty result resets it to 1; otherwise pageIndex + 1 is stored, e.g. pageIndex 3 stores
		// 4.
		if (requestData.getPageType() == 1 && (channelId != 0L && channelId != 91L)) {
			if ((result == null) || (result.size() < 1)) {
				SpecialVideoPrefs.getInstance().saveVideoPage(1, channelId, 1);
			} else {
				SpecialVideoPrefs.getInstance().saveVideoPage(1, channelId, (requestData.getPageIndex() + 1));
			}
		}
		return roomInfo;
	}

	/**
	 * Requests a single video with method 3 and an empty string argument; returns null when the
	 * reply is missing or has no data.
	 */
	public ArrayList<FanxingRoomItem> fetchVideosById(long videoId) {
		FeedContract container = new MvRequester().requestVideo(3, "", videoId);
		if (container != null && !TextUtils.isEmpty(container.getData())) {
			FanxingRoomInfo roomInfo = parseVideoResponse(container.getData());
			ItemInfo.updateIndex(roomInfo.getItems());
			return roomInfo.getItems();
		}
		return null;
	}

	/**
	 * Returns an empty FanxingRoomInfo when status is not 1 or data, its first element or videos
	 * is missing. Only the first data element is read. An exception anywhere in the loop skips
	 * setItems, so every item parsed so far is dropped.
	 */
	public FanxingRoomInfo parseVideoResponse(String entity) {
		FanxingRoomInfo roomInfo = new FanxingRoomInfo();
		if (TextUtils.isEmpty(entity)) {
			return roomInfo;
		}
		try {
			JSONObject json = new JSONObject(entity);
			int status = json.optInt("status");
			json.optInt("error_code");
			if (status != 1) {
				return roomInfo;
			}
			JSONArray array = json.optJSONArray("data");
			if ((array == null) || (array.length() == 0)) {
				return roomInfo;
			}
			JSONObject outJson = array.optJSONObject(0);
			if (outJson == null) {
				return roomInfo;
			}
			JSONArray videoList = outJson.optJSONArray("videos");
			if ((videoList == null) || (videoList.length() == 0)) {
				return roomInfo;
			}
			ArrayList<FanxingRoomItem> vos = new ArrayList<FanxingRoomItem>();
			for (int mm = 0; mm < videoList.length(); mm++) {
				JSONObject descJson = videoList.optJSONObject(mm);
				if (descJson == null) {
					continue;
				}
				FanxingRoomItem aVO = new FanxingRoomItem();
				String tmpStr = descJson.optString("history_heat");
				if (!TextUtils.isEmpty(tmpStr)) {
					// A non-numeric history_heat throws NumberFormatException, which the outer
					// catch turns into an empty result.
					aVO.setHistoryHeat(Integer.parseInt(tmpStr));
				}
				aVO.setHdPic(descJson.optString("hdpic"));
				// The item's main hash is the SD hash; report tags and prependIfAbsent compare on
				// it.
				aVO.setHash(descJson.optString("sd_hash"));
				aVO.setLdHash(descJson.optString("ld_hash"));
				aVO.setLdFileSize(descJson.optInt("ld_filesize"));
				aVO.setLdBitrate(descJson.optInt("ld_bitrate"));
				aVO.setSdHash(descJson.optString("sd_hash"));
				aVO.setSdFileSize(descJson.optInt("sd_filesize"));
				aVO.setSdBitrate(descJson.optInt("sd_bitrate"));
				aVO.setQhdHash(descJson.optString("qhd_hash"));
				aVO.setQhdFileSize(descJson.optInt("qhd_filesize"));
				aVO.setQhdBitrate(descJson.optInt("qhd_bitrate"));
				aVO.setHdHash(descJson.optString("hd_hash"));
				aVO.setHdFileSize(descJson.optInt("hd_filesize"));
				aVO.setHdBitrate(descJson.optInt("hd_bitrate"));
				aVO.setFhdHash(descJson.optString("fhd_hash"));
				aVO.setFhdFileSize(descJson.optInt("fhd_filesize"));
				aVO.setFhdBitrate(descJson.optInt("fhd_bitrate"));
				aVO.setPublishDate(descJson.optString("publish_date"));
				aVO.setVideoId((long) descJson.optInt("video_id"));
				aVO.setAuthorName(descJson.optString("author_name"));
				// A log position of -1 is used because parsed items have no feed position yet.
				aVO.setReportTag(SpvReporter.buildReportTag(aVO.getHash(), -1));
				JSONArray authorsJson = descJson.optJSONArray("authors");
				if ((authorsJson != null) && (authorsJson.length() > 0)) {
					ArrayList<MvUserEntity> aus = new ArrayList<MvUserEntity>();
					for (int m2 = 0; m2 < authorsJson.length(); m2++) {
						MvUserEntity userEntity = new MvUserEntity();
						JSONObject joj = authorsJson.getJSONObject(m2);
						userEntity.setAvatar(joj.optString("sizable_avatar"));
						userEntity.setAuthorId(joj.optInt("author_id"));
						userEntity.setName(joj.optString("author_name"));
						userEntity.setIsAuthor(true);
						aus.add(userEntity);
					}
					aVO.setAuthors(aus);
				}
				try {
					// Low-heat videos (under 100) published within 90 days are flagged new; for
					// example, a video published 30 days ago gives days = 30, which is 90 or less.
					// A missing or malformed date is caught here and the item is kept without the
					// flag.
					if (aVO.getHistoryHeat() < 100) {
						String dataStr = aVO.getPublishDate().split(" ")[0];
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date date = sdf.parse(dataStr);
						Date today = new Date();
						long diff = (today.getTime() - date.getTime());
						long days = diff / 1000 / 60 / 60 / 24;
						if (days <= 90) {
							aVO.setNew(true);
						}
					}
				} catch (Exception exception) {
				}
				aVO.setUserId((long) descJson.optInt("user_id"));
				aVO.setUserName(descJson.optString("user_name"));
				aVO.setUserAvatar(descJson.optString("user_avatar"));
				aVO.setRemark(descJson.optString("remark"));
				aVO.setVideoName(descJson.optString("video_name"));
				aVO.setTimeLength(descJson.optLong("timelength"));
				aVO.setIsShort(descJson.optInt("is_short"));
				// An is_short value of 4 marks a short video.
				aVO.isShortVideo = aVO.getIsShort() == 4 ? true : false;
				aVO.setIntro(descJson.optString("intro"));
				aVO.setFavorite(FlowZoneUtils.checkFavorite(UserPrefs.getValidUserId(),
						(int) aVO.getVideoId()));
				// Items are deduplicated by video id: the first occurrence is kept and later ones
				// are dropped.
				boolean isexit = false;
				if (vos.size() > 0) {
					for (FanxingRoomItem ov : vos) {
						if (ov.getVideoId() == aVO.getVideoId()) {
							isexit = true;
						}
					}
					if (isexit == false) {
						vos.add(aVO);
					}
				} else {
					vos.add(aVO);
				}
			}
			roomInfo.setItems(vos);
		} catch (Exception e) {
		}
		return roomInfo;
	}

	/**
	 * Null or empty results leave every list unchanged.
	 */
	private void saveByPageType(VideoRequest requestData, ArrayList<FanxingRoomItem> result) {
		if ((result == null) || (result.size() <= 0)) {
			return;
		}
		switch (requestData.getPageType()) {
		case 1:
			updateMainList(requestData, result);
			break;
		case 2:
			updateOtherList(requestData, result);
			break;
		case 3:
			updateSubList(requestData, result);
			break;
		}
	}

	/**
	 * A reset, or a refresh of page 1, clears videoList before appending. For channel 0, type 1
	 * caches just this page; type 2 caches the first 20 of a larger page, otherwise the whole
	 * accumulated videoList. For example, a 25-item page caches items 0 to 19, while a 10-item
	 * page caches all of videoList.
	 */
	protected void updateMainList(VideoRequest requestData, ArrayList<FanxingRoomItem> result) {
		int page = requestData.getPageIndex();

		if (requestData.isReset()) {
			videoList.clear();
		}
		if (requestData.isRefresh() && (page == 1)) {
			videoList.clear();
		}
		videoList.addAll(result);
		if (requestData.getChannelId() == 0) {
			if (type == 1) {
				saveToCache(recommendCacheKey, result);
			} else if (type == 2) {
				if (result.size() > 20) {
					saveToCache(recommendCacheKey, new ArrayList<FanxingRoomItem>(
							result.subList(0, 20)));
				} else {
					saveToCache(recommendCacheKey, videoList);
				}
			}
		}
	}

	/**
	 * Same clearing rule as updateMainList (reset, or refresh on page 1), with no persistence.
	 */
	protected void updateSubList(VideoRequest requestData,
			ArrayList<FanxingRoomItem> result) {
		if (requestData.isReset()) {
			subVideoList.clear();
		}
		if (requestData.isRefresh() && (requestData.getPageIndex() == 1)) {
			subVideoList.clear();
		}
		this.subVideoList.addAll(result);
	}

	protected void updateOtherList(VideoRequest requestData,
			ArrayList<FanxingRoomItem> result) {
		if (requestData.isReset()) {
			otherVideoList.clear();
		}
		if (requestData.isRefresh() && (requestData.getPageIndex() == 1)) {
			otherVideoList.clear();
		}
		otherVideoList.addAll(result);
	}

	/**
	 * Uses method 2 with no previous room or hash; its third argument is passed on as the request
	 * size.
	 */
	public FanxingRoomInfo requestVideosSimple(long roomId, int page, int category, int pageSize, int classifyId, int flag, boolean qhd)
		throws MainTaskRunner.ApiException, JSONException, MainTaskRunner.DataException {
		return requestVideosRaw(2, roomId, page, category, pageSize, classifyId, flag, qhd, 0 , "");
	}

	/**
	 * Uses method 8 and forwards the previous room id and hash so the server can continue from
	 * them.
	 */
	public FanxingRoomInfo requestVideosExtended(long roomId, int page, int pageSize, int category, int classifyId, int flag, boolean qhd, long oldRoomId, String oldHashId) throws MainTaskRunner.ApiException, JSONException,
			MainTaskRunner.DataException {
		return requestVideosRaw(8, roomId, page, pageSize, category, classifyId, flag, qhd, oldRoomId, oldHashId);
	}

	/**
	 * Adds the screen size to every request. Item indices are renumbered unless exactly one item
	 * was requested.
	 */
	public FanxingRoomInfo requestVideosRaw(int method, long roomId, int page, int size, int category, int cid, int flag, boolean qhd, long oldRoomId, String oldHashId)
			            throws MainTaskRunner.ApiException, JSONException, MainTaskRunner.DataException {
		MainTaskRunner videoTaskRunner = new MainTaskRunner();
		FanxingRoomInfo roomInfo = videoTaskRunner.requestRoomInfo(method,
				DisplayUtils.getScreenWidth(context),
				DisplayUtils.getScreenHeight(context), roomId,
				page, size, cid, category, flag, qhd, oldRoomId, oldHashId);
		ArrayList<FanxingRoomItem> list = roomInfo.getItems();
		if (size != 1) {
			ItemInfo.updateIndex(list);
		}
		return roomInfo;
	}

	/**
	 * Matches by hash only. A null list, a null item or an item without a hash is ignored;
	 * otherwise a new item is inserted at position 0.
	 */
	public void prependIfAbsent(ArrayList<FanxingRoomItem> list, FanxingRoomItem desc) {
		if (list == null) {
			return;
		}
		if (desc == null || TextUtils.isEmpty(desc.getHash())) {
			return;
		}
		boolean isRepeat = false;
		Iterator<FanxingRoomItem> iter = list.iterator();
		while (iter.hasNext()) {
			FanxingRoomItem item = iter.next();
			if (desc.getHash().equals(item.getHash())) {
				isRepeat = true;
				break;
			}
		}
		if (!isRepeat) {
			list.add(0, desc);
		}
	}

	/**
	 * Blocks on the operation-video query and uses the server's timestamp, not the device clock,
	 * as the current time for the shown history.
	 */
	public FanxingRoomItem pickNextVideo() {
		RecommendSource recommend = new RecommendSource();
		RecommendSource.RecommendResult item = recommend.queryOperationVideo();
		if (item == null) {
			return null;
		}
		return pickUnseenVideo(item.getVideos(), item.getTimestamp());
	}

	/**
	 * With no recent history the first video is taken; otherwise the first id not shown recently
	 * is chosen. If every video was shown, null is returned. The pick is recorded with currentTime
	 * and saved before returning.
	 */
	private FanxingRoomItem pickUnseenVideo(ArrayList<FanxingRoomItem> list, long currentTime) {
		if (list == null || list.size() == 0) {
			return null;
		}
		Map<String, Long> showMap = loadShownMap(currentTime);
		FanxingRoomItem mvEntity = null;
		if (showMap != null && showMap.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				FanxingRoomItem item = list.get(i);
				if (!showMap.containsKey(String.valueOf(item.getVideoId()))) {
					mvEntity = item;
					break;
				}
			}
		} else {
			mvEntity = list.get(0);
		}
		if (mvEntity != null) {
			if (showMap == null) {
				showMap = new HashMap<String, Long>();
			}
			showMap.put(String.valueOf(mvEntity.getVideoId()), currentTime);
			saveShownMap(showMap);
		}
		return mvEntity;
	}

	/**
	 * Clears the entire operation store before writing the JSON array under the shown key; errors
	 * are printed and the old data is then gone.
	 */
	private void saveShownMap(Map<String, Long> showMap) {
		if (showMap == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray();
			Iterator<Map.Entry<String, Long>> iter = showMap.entrySet().iterator();
			JSONObject json = new JSONObject();
			while (iter.hasNext()) {
				Map.Entry<String, Long> entry = iter.next();
				json.put(entry.getKey(), entry.getValue());
				array.put(json);
			}
			KeyValueStore mContactStore = KeyValueStore.getInstance(context, operationCacheName);
			mContactStore.clear();
			mContactStore.putString(shownOperationKey, array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an array of objects whose keys are video ids and whose values are timestamps. Entries
	 * are kept only while currentTime - timestamp is under 259200: with currentTime 1,200,000,
	 * timestamp 1,000,000 is kept (gap 200,000) and 900,000 is dropped (gap 300,000). On error,
	 * whatever was read so far is returned.
	 */
	private Map<String, Long> loadShownMap(long currentTime) {
		Map<String, Long> map = new HashMap<String, Long>();
		try {
			KeyValueStore mContactStore = KeyValueStore.getInstance(context, operationCacheName);
			JSONArray array = mContactStore.getArray(shownOperationKey);
			if (array == null) {
				return map;
			}
			for (int i = 0; i < array.length(); ++i) {
				JSONObject json = array.getJSONObject(i);
				JSONArray array2 = json.names();
				if (array2 == null) {
					continue;
				}
				for (int n = 0; n < array2.length(); ++n) {
					String videoId = array2.getString(n);
					long timestamp = json.getLong(videoId);
					// 只保留三天内展示过的记录
					if (currentTime - timestamp < 259200L) {
						map.put(videoId, timestamp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Null or empty lists are ignored, so an empty page never overwrites an earlier cached list.
	 */
	public void saveToCache(String cacheKey, ArrayList<FanxingRoomItem> list) {
		if (list == null) {
			return;
		}
		if (list.size() < 1) {
			return;
		}
		KeyValueStore contactStore = KeyValueStore.getInstance(context, spvCacheKey);
		contactStore.putObject(cacheKey, list);
	}
}
