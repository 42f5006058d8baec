/*
 * Asks the server, in batches, for the cloud state of each song in a list and returns a map from
 * song key to result code. checkSyncStatus marks the list, splits it, calls requestSyncStatus for
 * each batch and merges the batch maps. Each request is encrypted with the key and iv that
 * createClient's listener stores in authKey and authValue. Keys are the album audio id as a Long
 * when it is positive and the hash string otherwise, so callers must look codes up by the same
 * rule.
 */
package com.zaltatro.android.musiccloud.collection;

import retrofit2.http.POST;
import c.s;
import c.t;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.RequestEncoder;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.mymusic.cloudlist.StringAesConverterFactory;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;
import com.zaltatro.framework.scan.ScanUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudSyncChecker {

    interface CheckService {
        @POST
        c.b_2<String> postCheckSync(@retrofit2.http.QueryMap Map<String, String> parameters, @retrofit2.http.Body RequestBody body);
    }

	/**
	 * Null until createClient's listener sets them; requestSyncStatus calls createClient before
	 * encrypting.
	 */
	private String authKey = null;
	private String authValue = null;

	/**
	 * status 1 with a non-empty resultCodes means at least one code came back; the keys mix Long
	 * and String values.
	 */
	public static class CheckResult {
		public int status;
		public Map<Object, Integer> resultCodes;
	}

	/**
	 * 分批（每批 30 首）查询歌曲在云端的状态
	 */
	public CheckResult checkSyncStatus(List<KGMusicForUI> list) {
		CheckResult ret = new CheckResult();

        ScanUtil.setupLocalMark(list, true);

		List sendList = new ArrayList();
		// Lists of 30 or fewer go out as a single batch without calling FeeListUtils.split; larger
		// ones are split there.
		if (list.size() > 30) {
			sendList = FeeListUtils.split(list, 30);
		} else {
			sendList.add((Object)list);
		}

		Map retCodes = new HashMap(list.size());
		// A batch that returns null, a status other than 1 or no codes is skipped, so the result
		// may cover only part of the list. For a key repeated across batches, the later batch's
		// code wins.
		for (int i = 0; i < sendList.size(); i++) {
			CheckResult temp = requestSyncStatus((List) sendList.get(i));
			if ((temp != null) && (temp.status == 1) && (temp.resultCodes != null) && (temp.resultCodes.size() > 0)) {
				retCodes.putAll(temp.resultCodes);
			}
		}
		// The overall status is 1 only when some batch produced codes; the merged map is copied
		// into a fresh HashMap.
		if (retCodes.size() > 0) {
			ret.status = 1;
			ret.resultCodes = new HashMap(retCodes.size());
			ret.resultCodes.putAll(retCodes);
		} else {
			ret.status = 0;
		}

		return ret;
	}

	/**
	 * Returns null on any exception, an unsuccessful reply or status 0, and checkSyncStatus treats
	 * null as a failed batch.
	 */
	private CheckResult requestSyncStatus(List<KGMusicForUI> list) {
		JSONObject jsonAll = new JSONObject();

		try {
			JSONObject confObj = new JSONObject();
			boolean autoOPen = FeeGate.isEnabled();
			confObj.put("switch", autoOPen ? 1 : 0);
			String areaCode = UserPrefs.getKey80Value();
			confObj.put("area_code", areaCode);
			boolean isOldUser = UserPrefs.getVipTypeCode() == 1;  // 旧用户标识
			confObj.put("old_user", isOldUser ? 1 : 0);
			jsonAll.put("conf", confObj);

			JSONArray items = new JSONArray();
			for (KGMusic music : list) {
				JSONObject itemJson = new JSONObject();
				itemJson.put("album_audio_id", music.getAlbumAudioId());
				itemJson.put("hash", music.getHashStd());
				items.put(itemJson);
			}
			jsonAll.put("songs_list", items);

            // authKey and authValue are filled through this client's listener, and this call comes
            // before the encryption that reads them.
            ApiParams client = createClient();
            String jsonSource = jsonAll.toString();
            String jsonCipher = RequestEncoder.encode(
                    AesCipher.encrypt(jsonSource, "UTF-8", authKey, authValue));
            String[] url = NetworkUtils.getKeyValuesOrDefault(ConfigKeys.CHECK_SYNC_CONFIG_KEY,
                    "http://mcloudservice.example/v1/check_collection_cloud");
            CheckService service = new t.a_2()
                    .b("MusicCloudSyncPlaylistProtocol")
                    .a(StringAesConverterFactory.create(authKey, authValue))
                    .a(url)
                    .a()
                    .b()
                    .a(CheckService.class);
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody requestBody = RequestBody.create(mediaType, jsonCipher);
            s<String> response = service.postCheckSync(
                    client.signWithSuffix(jsonCipher).getParams(), requestBody).a();

			if (response.c() && response.d() != null) {
				final String _resp = response.d();

				JSONObject resp = new JSONObject(_resp);
				int status = resp.optInt("status");
				if (status == 0) {
                    return null;
                }

				CheckResult ret = new CheckResult();
				JSONArray datas = resp.optJSONArray("data");
				if (items.length() == 0) {
                    return null;
                }

				int nDatas = datas.length();
				Map<Object, Integer> retCodes = new HashMap<Object, Integer>(nDatas);
				JSONObject data;
				for (int i = 0; i < nDatas; ++i) {
					data = datas.optJSONObject(i);
					final int retCode = data.optInt("ret_code");
					final String hash = data.optString("hash");
					final long albumAudioId = data.optLong("album_audio_id");
					// Server entries are keyed by album_audio_id when it is positive and by hash
					// otherwise; for example, album_audio_id 0 with hash "ab12" is stored under
					// the String "ab12".
					if (albumAudioId > 0) {
						retCodes.put(albumAudioId, retCode);
					} else {
						retCodes.put(hash, retCode);
					}
				}

				// Songs that are local and not in the cloud get code 8 under the same key rule,
				// overwriting whatever the server returned for them.
				for (KGMusicForUI music : list) {
					long albumAudioId = music.getAlbumAudioId();
					String hash = music.getHashStd();
                    if (music.isLocal() && !music.isInCloud()) {
                        if (albumAudioId > 0) {
                            retCodes.put(albumAudioId, 8);
                        } else {
                            retCodes.put(hash, 8);
                        }
                    }
				}

				ret.status = 1;
				ret.resultCodes = retCodes;
				return ret;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

    /**
     * Same parameter setup as in CloudFileAdder; the listener stores the key and iv in this
     * instance's authKey and authValue.
     */
    private ApiParams createClient() {
        return ApiParams.create()
                .putAppId(new String[0])
                .putAppVersion()
                .putClientTime(new String[0])
                .putMid(new String[0])
                .putUuidDefault()
                .putDfidDefault()
                .putEncryptedParams(new ApiParams.KeyIvListener() {
                    @Override
                    public void onKeyIv(String key, String iv) {
                        authKey = key;
                        authValue = iv;
                    }
                }, "p");
    }
}
