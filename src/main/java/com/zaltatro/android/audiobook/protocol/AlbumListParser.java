/*
 * Builds the signed query string for album list requests and parses the JSON reply into a
 * RadioPlaylist of RadioTrack entries. buildQueryString takes the user parameters from
 * AudioBookApi, adds user id and token when present, signs them and joins them. parseAlbumList
 * reads status, errcode and the data array, turning each object into a RadioTrack through
 * parseAlbum.
 */
package com.zaltatro.android.audiobook.protocol;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.api.ApiHeaders;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.netmusic.radio.entity.RadioPlaylist;
import com.zaltatro.android.netmusic.radio.entity.RadioTrack;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListParser {

	public static String buildQueryString() {
		HashMap<String, String> paramsMap = buildCommonParams();
		if (paramsMap == null || paramsMap.isEmpty()) {
			// An empty map yields an empty string, which also keeps iter.next() below from
			// throwing on an empty set.
			return "";
		}

		Set<String> keys = paramsMap.keySet();
		Iterator<String> iter = keys.iterator();
		StringBuilder paramsBuilder = new StringBuilder();
		// The first pair is written before the loop so that the loop can prefix each later pair
		// with '&': {a=1, b=2} gives "a=1&b=2", in whatever order the map iterates.
		String key = iter.next();
		String value = String.valueOf(paramsMap.get(key));
		paramsBuilder.append(key).append('=').append(value);
		while (iter.hasNext()) {
			paramsBuilder.append('&');
			key = iter.next();
			value = String.valueOf(paramsMap.get(key));
			paramsBuilder.append(key).append('=').append(value);
		}
		return paramsBuilder.toString();
	}

	private static HashMap<String, String> buildCommonParams() {
		ApiParams apiParams = AudioBookApi.userParams();

		// User id and token are added before signing, and only for a positive id and a non-empty
		// account name.
		if(UserPrefs.getValidUserId() > 0){
			apiParams.putParamObject("userid", UserPrefs.getValidUserId());
		}
		if (!TextUtils.isEmpty(UserPrefs.getLoginAccountName())) {
			apiParams.putParam("token", UserPrefs.getLoginAccountName());
		}
		
		// The cast requires getParams() to return a HashMap.
		return (HashMap<String, String>) apiParams.signWrapped(
				ApiHeaders.audioAppConfig.getMessage()).getParams();
	}

	public static RadioPlaylist parseAlbumList(String contents) {
		RadioPlaylist result = new RadioPlaylist();
		// Null or empty input returns an empty playlist, never null; malformed JSON is logged, and
		// whatever was set so far is returned.
		if (TextUtils.isEmpty(contents)) {
			return result;
		}
		try {
			JSONObject obj = new JSONObject(contents);
			// The status value is stored as the current page and errcode as the total count; a
			// zero status ends parsing with no tracks.
			result.setCurrentPage(obj.optInt("status"));
			result.setTotalCount(obj.optInt("errcode"));
			JSONArray array = obj.optJSONArray("data");
			if (result.getCurrentPage() == 0 || array == null
					|| array.length() == 0) {
				return result;
			}
			List<RadioTrack> tracks = new ArrayList<RadioTrack>();
			for (int i = 0; i < array.length(); i++) {
				RadioTrack radioTrack = parseAlbum(array.optJSONObject(i));
				// parseAlbum returns null only for a missing object, so entries that are not JSON
				// objects are skipped.
				if (radioTrack == null) {
					continue;
				}
				tracks.add(radioTrack);
			}
			result.setTracks(tracks);

		} catch (JSONException e) {
			DebugLog.logException(e);
		}
		return result;
	}

	private static RadioTrack parseAlbum(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		RadioTrack track = new RadioTrack();
		// The opt getters fall back to the given defaults for missing keys; play_times, which has
		// no default, becomes an empty string.
		try {
			track.count = obj.optString("album_id", "0");
			track.description = obj.optString("album_name", "");
			track.coverUrl = obj.optString("author_name", "");
			track.duration = obj.optString("audio_total", "0");
			track.rating = obj.optString("intro", "");
			track.unit = obj.optString("play_count", "0");
			track.value = obj.optString("size_cover", "");
			track.position = obj.optInt("special_tag", 0);
			track.subtitle = obj.optString("type", "");
			track.prefix = obj.optString("play_times");
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return track;
	}

}
