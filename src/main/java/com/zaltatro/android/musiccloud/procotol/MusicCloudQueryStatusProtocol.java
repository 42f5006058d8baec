/*
 * Asks the music cloud service for the current user's sync status in one blocking POST, and
 * returns the decoded reply or null. queryStatus builds a JSON body from the user id, the login
 * account name and the fixed action query. It then gets the signing parameters from
 * createRequestBuilder, whose listener stores a key and iv on this instance. That pair encrypts
 * the body and is also handed to AesGsonConverterFactory. MusicCloudQueryStatusResult and its
 * DataBean hold the status, error code and remaining count from the reply.
 */
package com.zaltatro.android.musiccloud.procotol;

import retrofit2.Call;
import retrofit2.Response;
import c.t;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.RequestEncoder;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.framework.mymusic.cloudlist.AesGsonConverterFactory;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicCloudQueryStatusProtocol {

	/**
	 * Key and iv used to encrypt the body and given to the converter factory; they are assigned
	 * only in the listener registered by createRequestBuilder, so they must be read after that
	 * call.
	 */
	private String cipherKey = "";
	private String cipherIv = "";

	/**
	 * Blocks the calling thread in call.execute. Returns null when any exception is thrown, when
	 * the HTTP status is not successful, or when the reply body is null.
	 */
	public MusicCloudQueryStatusResult queryStatus(String sid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", UserPrefs.getValidUserId());
			jsonObject.put("token", UserPrefs.getLoginAccountName());
			jsonObject.put("action", "query");

			// Created before encrypting, because cipherKey and cipherIv are set only through the
			// listener registered here.
			ApiParams builder = createRequestBuilder();
			String p = jsonObject.toString();
			// The JSON is AES-encrypted first and then wrapped by RequestEncoder. The signature
			// below is taken over this final string, so the body and the signature must use the
			// same p.
			byte[] cipher = AesCipher.encrypt(p, "UTF-8", cipherKey, cipherIv);
			p = RequestEncoder.encode(cipher);

			RequestBody body = RequestBody.create(MediaType.parse("application/json"), p);

			t retrofit = new t.a_2().b("MusicCloudQueryStatusProtocol")
					.a(AesGsonConverterFactory.create(cipherKey, cipherIv))
					.a(NetworkUtils.buildUrl(AppConstants.SR,
							"http://musiccloud.example/v1/sync_collection_status"))
					.a().b();

			QueryStatusApi api = retrofit.a(QueryStatusApi.class);
			// The query map is signed with the encoded string as its suffix, and the same string
			// forms the body.
			Map<String, String> params = builder.signWithSuffix(p).getParams();
			Call<MusicCloudQueryStatusResult> call = api.queryStatus(params, body);

			Response<MusicCloudQueryStatusResult> response = call.execute();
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

	/**
	 * Adds the app id, client version, client time, mid, uuid and dfid, and registers an
	 * encrypted-params entry named p; its listener writes the key and iv to this instance,
	 * replacing any earlier pair.
	 */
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

	public static class MusicCloudQueryStatusResult implements PtcBaseEntity {

		private int status;
		private int error_code;
		private DataBean data;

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

		public DataBean getData() {
			return data;
		}

		public void setData(DataBean data) {
			this.data = data;
		}

		public static class DataBean implements PtcBaseEntity {

			/**
			 * The JSON key total_left is read into remainCount.
			 */
			@SerializedName("total_left")
			private int remainCount;

			public int getRemainCount() {
				return remainCount;
			}

			public void setRemainCount(int remainCount) {
				this.remainCount = remainCount;
			}

		}
	}

	/**
	 * The params map is sent as query parameters and body carries the encoded ciphertext.
	 */
	interface QueryStatusApi {
		@POST
		Call<MusicCloudQueryStatusResult> queryStatus(@QueryMap Map<String, String> params, @Body RequestBody body);
	}
}
