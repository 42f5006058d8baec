/*
 * A lazily created process-wide singleton that holds the recommended playlists in memory and the
 * per-user data stored around them. It stores the cached response array (the protocol) and the
 * time it was saved in KeyValueStore, along with the ids of playlists already shown and when they
 * were shown. It also reads the time the section was closed from SettingPreferences. Every key
 * ends with UserPrefs.getValidUserId(), so each user has separate entries. shouldRequest combines
 * these values: it refills the list from the protocol when memory is empty, then decides whether a
 * network request is needed.
 */
package com.zaltatro.android.app.minelist.playlistrec;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayListRecManager {

	private boolean requestFailed;

	public void setRequestFailed(boolean b) {
		this.requestFailed = b;
	}

	/**
	 * Clears only memory. The stored protocol and shown ids stay, so the next shouldRequest or
	 * isAllShowed reloads them.
	 */
	public void reset() {
		if (this.recPlaylists != null) {
			this.recPlaylists.clear();
		}
		if (this.showedIds != null) {
			this.showedIds.clear();
		}
		loading.set(false);
	}

	private List<DiscoveryRecRequest.RecPlaylistItem> recPlaylists;
	// 已展示给用户的推荐歌单
	private HashMap<String, Long> showedIds = new HashMap<String, Long>();

	public List<DiscoveryRecRequest.RecPlaylistItem> getRecPlaylists() {
		return recPlaylists;
	}

	private AtomicBoolean loading = new AtomicBoolean(false);

	public boolean isLoading() {
		return loading.get();
	}

	public void setLoading(boolean b) {
		this.loading.set(b);
	}

	/**
	 * A null argument is ignored. Otherwise the items are copied into this manager's own list, so
	 * the caller can later shuffle its own list without changing this order.
	 */
	public void setRecPlaylists(List<DiscoveryRecRequest.RecPlaylistItem> playlist) {
		if (playlist != null) {
			if (recPlaylists == null) {
				recPlaylists = new ArrayList<DiscoveryRecRequest.RecPlaylistItem>();
			}
			recPlaylists.clear();
			recPlaylists.addAll(playlist);
		}
	}

	public void saveProtocol(JSONArray array) {
		KeyValueStore.getInstance(KGCommonApplication.getContext()).putArray(
				"key_nav_ai_rec_playlist_protocol" + UserPrefs.getValidUserId(), array);
	}

	public void saveProtocolTime() {
		KeyValueStore.getInstance(KGCommonApplication.getContext()).putString(
				"key_nav_ai_rec_playlist_protocol_time" + UserPrefs.getValidUserId(),
				"" + System.currentTimeMillis());
	}

	public JSONArray getProtocol() {
		return KeyValueStore.getInstance(KGCommonApplication.getContext()).getArray(
				"key_nav_ai_rec_playlist_protocol" + UserPrefs.getValidUserId());
	}

	public String getProtocolTime() {
		return KeyValueStore.getInstance(KGCommonApplication.getContext()).getString(
				"key_nav_ai_rec_playlist_protocol_time" + UserPrefs.getValidUserId());
	}

	/**
	 * Returns 0 when nothing is stored, so isClosedRecently is then false.
	 */
	public long getCloseTime() {
		long dismissTime = SettingPreferences.getInstance().getLongValue(
				"key_nav_ao_rec_playlist_close_time" + UserPrefs.getValidUserId(), 0L);
		return dismissTime;
	}

	// 判断是否需要请求接口；内存中没有歌单时，先从协议缓存里读取
	public boolean shouldRequest() {
		// The protocol is read only when memory holds no items, so a list already in memory wins
		// over the stored one.
		if (recPlaylists == null || recPlaylists.size() <= 0) {
			JSONArray array = getProtocol();
			if (array == null || array.length() <= 0) { // 协议缓存为空
				return true;
			} else { // 从协议缓存里取出数据，存入到recPlaylists列表里。
				if (recPlaylists == null) {
					recPlaylists = new ArrayList<DiscoveryRecRequest.RecPlaylistItem>();
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					DiscoveryRecRequest.RecPlaylistItem item = DiscoveryRecRequest.RecPlaylistItem
							.fromJson(json);
					recPlaylists.add(item);
				}
			}
		}
		String requestTimeString = getProtocolTime();
		boolean requestExpired = false;
		// An empty list forces a request. A protocol saved less than four hours ago means no
		// request. Otherwise a request is needed only when every item has been shown: with a
		// protocol five hours old and 17 of 18 items shown this returns false, and once all 18 are
		// shown it returns true.
		if (recPlaylists == null
				|| (recPlaylists != null) && recPlaylists.size() <= 0) { // 协议里也取不到数据，
																			// 肯定要取请求接口
			requestExpired = true;
		} else {
			if (!TextUtils.isEmpty(requestTimeString)
					&& isProtocolFresh()) {
				requestExpired = false;
			} else {
				requestExpired = isAllShowed() ? true : false;
			}
		}
		return requestExpired;
	}

	// 判断已经在内存里的歌单列表是否都展示过了
	private boolean isAllShowed() {
		// Items with an empty id are skipped, so they never keep the result false. An empty shown
		// set means nothing has been shown yet, so the result is false.
		if (recPlaylists == null || recPlaylists.size() <= 0)
			return false;
		if (showedIds == null || showedIds.size() <= 0) { // 内存中没有已读ID时，从缓存读
			loadShowedIds();
		}
		if (showedIds == null || showedIds.size() <= 0)
			return false;
		for (int i = 0; i < recPlaylists.size(); i++) {
			if (!TextUtils.isEmpty(recPlaylists.get(i).getVaildID())
					&& !showedIds.containsKey(recPlaylists.get(i).getVaildID())) {
				return false;
			}
		}
		return true;
	}

	// 7天内关闭过
	public boolean isClosedRecently() {
		long closeTime = getCloseTime();
		// 604800000 ms is 7 × 24 × 3600 × 1000, which is seven days.
		return (System.currentTimeMillis() - closeTime) < 604800000L;
	}

	// 接口缓存是否过期 超过4小时过期
	public boolean isProtocolFresh() {
		String requestTimeString = getProtocolTime();
		if (!TextUtils.isEmpty(requestTimeString)) {
			try {
				long requestTime = Long.valueOf(requestTimeString);
				long offset = System.currentTimeMillis() - requestTime;
				// 14400000 ms is four hours. The offset > 0 test means a saved time in the future
				// counts as stale, and a non-numeric string throws, is caught, and also counts as
				// stale.
				if (offset > 0 && offset < 14400000L) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Stored entries are merged into the current map without clearing it, so an id present in both
	 * takes the stored time.
	 */
	public void loadShowedIds() {
		if (showedIds == null) {
			this.showedIds = new HashMap<String, Long>();
		}
		JSONArray array = KeyValueStore.getInstance(KGCommonApplication.getContext()).getArray(
				"KEY_NAV_REC_PLAYLIST_SHOWED" + UserPrefs.getValidUserId());
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				if (object != null) {
					long time = object.optLong("time");
					String showedId = object.optString("special_id");
					if (!TextUtils.isEmpty(showedId)) {
						showedIds.put(showedId, time);
					}
				}
			}
		}
	}

	/**
	 * Returns true only when an id is newly added, and the caller saves only then. An empty id is
	 * rejected.
	 */
	public boolean markShowed(String specialId, long time) {
		if (showedIds != null && !showedIds.containsKey(specialId)
				&& !TextUtils.isEmpty(specialId)) {
			showedIds.put(specialId, time);
			return true;
		}
		return false;
	}

	public void clearShowed() {
		if (showedIds != null) {
			showedIds.clear();
		}
		// Writes an empty string under the shown key, so the previously stored array no longer
		// loads.
		KeyValueStore.getInstance(KGCommonApplication.getContext()).putString(
				"KEY_NAV_REC_PLAYLIST_SHOWED" + UserPrefs.getValidUserId(), "");
	}

	public void saveShowedIds() {
		// 存储已展示的歌单ID
		long start = System.currentTimeMillis();
		// An empty map writes nothing, so whatever was stored before stays.
		if (showedIds != null && showedIds.size() > 0) {
			JSONArray array = new JSONArray();
			Set<String> keySet = showedIds.keySet();
			for (String key : keySet) {
				JSONObject object = new JSONObject();
				try {
					object.put("time", showedIds.get(key));
					object.put("special_id", key);
					array.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			KeyValueStore.getInstance(KGCommonApplication.getContext()).putArray(
					"KEY_NAV_REC_PLAYLIST_SHOWED" + UserPrefs.getValidUserId(),
					array);
			long end = System.currentTimeMillis();
			if (DebugLog.enabled) {
				DebugLog.log("PlayListRecManager", "saveShowedId spend time: " + (end - start));
			}
		}
	}

	/**
	 * The holder class is initialised on the first call, and the JVM's class initialisation makes
	 * that creation happen once.
	 */
	public static PlayListRecManager getInstance() {
		return Holder.instance;
	}

	private static final class Holder {
		public static final PlayListRecManager instance = new PlayListRecManager();
	};
}
