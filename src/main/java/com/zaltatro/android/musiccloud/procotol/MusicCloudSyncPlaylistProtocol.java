/*
 * Sends the user's playlist cloud-sync choices to the music cloud service in one blocking POST and
 * returns the server's status, or null on failure. syncPlaylists puts userid, token and a conf
 * block into a JSON object. putCollectionList then fills collection_list from the playlists that
 * KGPlayListDao.queryPlaylists(2, true) returns. The JSON is encrypted with the key and iv that
 * the createRequestBuilder listener stores on this instance, then encoded and posted with
 * parameters signed over the encoded string. The same key and iv pair is passed to
 * AesGsonConverterFactory.
 */
package com.zaltatro.android.musiccloud.procotol;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Response;
import c.t;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.RequestEncoder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.mymusic.cloudlist.AesGsonConverterFactory;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步歌单到云上传协议
 */
public class MusicCloudSyncPlaylistProtocol {

	/**
	 * Set only by the listener in createRequestBuilder, so they are read after that call; they are
	 * shared by everything that uses this instance.
	 */
	private String cipherKey = "";
	private String cipherIv = "";

	/**
	 * Only playlists whose type is in playListType are listed. A null or empty action lets
	 * MusicCloudManager.isTypeAllowed pick synchronize or cancel per type; any other action is
	 * copied onto every listed entry; allcancel replaces the list with one entry that has no
	 * listid. Exceptions are swallowed, so on a null list collection_list is never put into
	 * jsonObject.
	 */
	private void putCollectionList(String action, List<Playlist> allPlayList, JSONObject jsonObject,
			List<Integer> playListType) {
		try {
			JSONArray array = new JSONArray();
			if (!"allcancel".equals(action)) {
				// Both branches inside the loop assign isSync, so no value carries over from one
				// playlist to the next.
				boolean isSync = false;
				for (Playlist playlist : allPlayList) {
					if (!playListType.contains(playlist.getType())) {
						continue;
					}
					JSONObject almObject = new JSONObject();
					almObject.put("listid", playlist.getListId());
					if (TextUtils.isEmpty(action)) {
						if (MusicCloudManager.getInstance().isTypeAllowed(playlist.getType())) {
							isSync = true;
							almObject.put("action", "synchronize");
						} else {
							isSync = false;
							almObject.put("action", "cancel");
						}
					} else {
						almObject.put("action", action);
						// With an explicit action, only synchronize counts as syncing; for
						// example, cancel gives isSync false and no uploaded_nums.
						isSync = "synchronize".equals(action);
					}
					// 添加uploaded_nums
					if (isSync) {
						int count = MusicCloudManager.getInstance().getUploadCount(playlist.getType());
						// The upload count is attached only to syncing entries and only when
						// positive, so a count of 0 leaves the key out.
						if (count > 0) {
							almObject.put("uploaded_nums", count);
						}
					}
					array.put(almObject);
				}
			} else {
				// 全部取消
				JSONObject almObject = new JSONObject();
				almObject.put("action", "allcancel");
				array.put(almObject);
			}
			jsonObject.put("collection_list", array);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks until the request finishes. Returns null on any exception, on an unsuccessful HTTP
	 * status or on a null reply body. action is passed to putCollectionList: null or empty decides
	 * per type, and allcancel cancels everything.
	 */
	public MusicCloudSyncPlaylistResult syncPlaylists(String action, List<Integer> playListType) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", UserPrefs.getValidUserId());
			jsonObject.put("token", UserPrefs.getLoginAccountName());

			JSONObject confObject = new JSONObject();
			confObject.put("switch", FeeGate.isEnabled());// 云上传付费开关
			confObject.put("area_code", UserPrefs.getKey80Value());// 区域码
			// Only vip type code 1 maps to 1; every other code sends 0.
			confObject.put("old_user", UserPrefs.getVipTypeCode() == 1 ? 1 : 0);// 老用户：1；普通用户：0
			jsonObject.put("conf", confObject);

			// 收藏列表
			List<Playlist> allPlayList = KGPlayListDao.queryPlaylists(2, true);
			putCollectionList(action, allPlayList, jsonObject, playListType);

			// Must come before the encryption below, since cipherKey and cipherIv are assigned
			// only by the listener registered in this call.
			ApiParams builder = createRequestBuilder();
			String p = jsonObject.toString();
			byte[] cipher = AesCipher.encrypt(p, "UTF-8", cipherKey, cipherIv);
			p = RequestEncoder.encode(cipher);

			SyncPlaylistApi api = new t.a_2().b("MusicCloudSyncPlaylistProtocol")
					.a(AesGsonConverterFactory.create(cipherKey, cipherIv))
					.a(NetworkUtils.buildUrl(AppConstants.SS,
							"http://musiccloud.example/v1/sync_collection_cloud"))
					.a().b().a(SyncPlaylistApi.class);

			if (DebugLog.isDebug) {
				// 日志中不输出 token
				JSONObject logObject = new JSONObject(jsonObject.toString());
				logObject.remove("token");
				DebugLog.log("mcloud_log", "syncPlaylistSwitch： " + logObject.toString());
			}

			RequestBody body = RequestBody.create(MediaType.parse("application/json"), p);
			// The signature is computed over the same encoded string that becomes the request
			// body.
			Map<String, String> params = builder.signWithSuffix(p).getParams();
			Call<MusicCloudSyncPlaylistResult> call = api.syncCollection(params, body);

			Response<MusicCloudSyncPlaylistResult> response = call.execute();
			if (response.isSuccessful() && response.body() != null) {
				return response.body();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// 容错
			e.printStackTrace();
		}
		return null;
	}

	private ApiParams createRequestBuilder() {
		return ApiParams.create().putAppId().putClientVer().putClientTime().putMid().putUuid().putDfid()
				.putEncryptedParams(new ApiParams.KeyIvListener() {
					@Override
					public void onKeyIv(String key, String iv) {
						cipherKey = key;
						cipherIv = iv;
					}
				}, "p");
	}

	interface SyncPlaylistApi {
		@POST
		Call<MusicCloudSyncPlaylistResult> syncCollection(@QueryMap Map<String, String> params, @Body RequestBody body);
	}

	/**
	 * Reply entity holding only the server's status and error_code.
	 */
	public static class MusicCloudSyncPlaylistResult implements PtcBaseEntity {

		private int status;
		private int error_code;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getError_code() {
			return error_code;
		}

		public void setError_code(int error_code) {
			this.error_code = error_code;
		}
	}
}
