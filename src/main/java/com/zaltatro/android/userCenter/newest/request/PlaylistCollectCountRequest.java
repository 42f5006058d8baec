/*
 * Asks the server for a collect count on the playlists created by a user, sending the user id as
 * an AES-encrypted JSON body. fetchPlaylistCollectCount relies on SignedRequestBase for three
 * things. encryptPayload produces the body, createRequestCrypto supplies the AES Gson converter,
 * and paramSigner signs the encrypted text into the query parameters.
 */
package com.zaltatro.android.userCenter.newest.request;

import c.s;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.userCenter.newest.entity.PlaylistCollectCountEntity;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Map;

import org.json.JSONObject;

public class PlaylistCollectCountRequest extends SignedRequestBase {
	private interface PlaylistCollectCountService {
		@retrofit2.http.POST
		c.b_2<PlaylistCollectCountEntity> requestCollectCount(@retrofit2.http.Body RequestBody body, @retrofit2.http.QueryMap Map<String, String> params);
	}

	public PlaylistCollectCountEntity fetchPlaylistCollectCount(long userId) {
		try {
			JSONObject paramJson = new JSONObject();
			paramJson.put("list_create_userid", userId);
			String encrypted = encryptPayload(paramJson.toString());

			RequestBody body = RequestBody.create(MediaType.parse("application/json"), encrypted);
			c.t retrofit = new c.t.a_2().b("playlistCollectCount")
					.a(createRequestCrypto())
					.a(NetworkUtils.getKeyValuesOrDefault(AppConstants.PLAYLIST_COLLECT_COUNT_URL, "http://cloudlist.service.example/v1/get_collect_total"))
					.a().b();
			c.b_2<PlaylistCollectCountEntity> response =
					retrofit.a(PlaylistCollectCountService.class).requestCollectCount(body, paramSigner.signWithSuffix(encrypted).getParams());

			s<PlaylistCollectCountEntity> r = response.a();
			// Returns null when no response comes back or when any step throws; exceptions,
			// including those from the encryption helpers, are only logged.
			return r != null ? r.d() : null;
		} catch (Exception e) {
			DebugLog.logError(e);
		}
		return null;
	}
}
