/*
 * Builds an encrypted request listing local music files to add to the user's cloud collection,
 * posts it, and turns the reply into an AddResult. addFiles assembles the JSON and calls
 * createClient, whose key/iv listener fills authKey and authValue. It then encrypts the body with
 * that pair and sends it through a Retrofit service whose converter uses the same pair. The list
 * passed to addFiles is kept in a field so that parseAddResponse can pair each returned entry with
 * the request entry at the same index through compareFiles. Failures never reach the caller as
 * exceptions; they show up as status 0 and a code in httpCode.
 */
package com.zaltatro.android.musiccloud.collection;

import android.text.TextUtils;

import retrofit2.http.POST;
import c.s;
import c.t;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.CloudFileInfo;
import com.zaltatro.android.musiccloud.MusicCloudChangedEvent;
import com.zaltatro.android.musiccloud.bean.CloudQuota;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.useraccount.utils.RequestEncoder;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.mymusic.cloudlist.StringAesConverterFactory;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileAdder {

    /**
     * The single POST call: the query map carries the signed parameters from ApiParams and the
     * body is the encrypted JSON.
     */
    interface AddService {
        @POST
        c.b_2<String> postAddFiles(@retrofit2.http.QueryMap Map<String, String> parameters, @retrofit2.http.Body RequestBody body);
    }

	/**
	 * Key and iv for AES, both empty until the listener in createClient sets them; addFiles reads
	 * them only after calling createClient.
	 */
	private String authKey = "";
	private String authValue = "";
	/**
	 * Request list from the latest addFiles call, read by parseAddResponse to match reply entries
	 * by position; all calls on one instance share it.
	 */
	private List<MusicCloudFile> files;

	/**
	 * Pairs a file rebuilt from the reply with the result of comparing it to the request entry at
	 * the same index; match stays null when no request list is held.
	 */
	public static class SyncItem {
		public MusicCloudFile file;
		public CloudFileInfo match;
	}

	/**
	 * Outcome of one add call: status 1 means the server accepted it and 0, the default, covers
	 * any failure; httpCode holds the reply code, an offset code for an unsuccessful reply, or an
	 * ExceptionCodeUtil code.
	 */
	public static class AddResult {
		public int status;
		public int errorCode;
		public int httpCode;
		public CloudQuota quota = new CloudQuota();
		public ArrayList<SyncItem> items = new ArrayList<>();
	}

	/**
	 * Never throws: every failure is recorded in the returned AddResult, whose items and quota
	 * stay empty unless the reply parses with status 1.
	 */
	public AddResult addFiles(List<MusicCloudFile> files) {
		this.files = files;

		AddResult ret = new AddResult();
		JSONObject jsonAll = new JSONObject();

		try {
			JSONObject confObj = new JSONObject();
			// The conf block carries the fee switch, area code and old-user flag, built the same
			// way as in CloudSyncChecker.
			confObj.put("switch", FeeGate.isEnabled() ? 1 : 0);
			String areaCode = UserPrefs.getKey80Value();
			confObj.put("area_code", areaCode);
			boolean isOldUser = UserPrefs.getVipTypeCode() == 1;  // 旧用户标识
			confObj.put("old_user", isOldUser ? 1 : 0);
			jsonAll.put("conf", confObj);

			JSONArray items = new JSONArray();
			for (MusicCloudFile file : files) {
				JSONObject itemJson = new JSONObject();
				String artist = file.getArtistName();
				String song = file.getTrackName();
				String ext = file.getExt();

				String fileName = MusicCloudHelper.buildName(artist, song, ext);
				itemJson.put("name", fileName);
				itemJson.put("ext", ext);
				itemJson.put("author_name", artist);
				itemJson.put("hash", file.getRemotePath());
				if (DebugLog.DEBUG)
					DebugLog.i("MusicCloudId3", "getPostRequestEntity fileHash: " + file.getRemotePath()
							+ " trackerName: " + file.getTrackName() +
							" hashValue: " + file.getHashStd());
				// hash_std falls back to the remote path, so an entry with an empty getHashStd()
				// sends the same value in hash and hash_std.
				if (!TextUtils.isEmpty(file.getHashStd())) {
					itemJson.put("hash_std", file.getHashStd());
				} else {
					itemJson.put("hash_std", file.getRemotePath());
				}
				itemJson.put("audio_id", file.getAudioId());
				itemJson.put("bitrate", MusicCloudManager.adjustCount(true, file.getSourceType()));
				itemJson.put("album_audio_id", file.getAlbumAudioId());
				itemJson.put("size", file.getFileSize());
				itemJson.put("timelen", file.getDuration());
				items.put(itemJson);
			}

			jsonAll.put("data", items);	// 上传文件列表

			int dailyCount = MusicCloudManager.getInstance().getDailyUploadCount();
			jsonAll.put("list_ver", dailyCount);

			if (DebugLog.DEBUG)
				DebugLog.i("mcloud_debug", "add cloud file: " + jsonAll.toString());

            // authKey and authValue are set only through this client's key/iv listener, and this
            // call comes before the encryption and converter setup that read them.
            ApiParams client = createClient();
            String jsonSource = jsonAll.toString();
            // signWithSuffix signs this same jsonCipher string, so the signed text and the sent
            // body must stay identical.
            String jsonCipher = RequestEncoder.encode(
                    AesCipher.encrypt(jsonSource, "UTF-8", authKey, authValue));
            // The configured value for ADD_FILES_CONFIG_KEY is used when present; the literal is
            // the fallback.
            String url = NetworkUtils.getUrl(ConfigKeys.ADD_FILES_CONFIG_KEY,
                    "http://mcloudservice.example/v1/add_collection_files");
            AddService service = new t.a_2()
                    .b("MusicCloudAddCloudProtocol")
                    .a(StringAesConverterFactory.create(authKey, authValue))
                    .a(url)
                    .a()
                    .b()
                    .a(AddService.class);

            MediaType mediaType = MediaType.parse("application/json");
            RequestBody requestBody = RequestBody.create(mediaType, jsonCipher);
            s<String> response = service.postAddFiles(
                    client.signWithSuffix(jsonCipher).getParams(), requestBody).a();
            // When response.c() holds and the body d() is non-null, the body is parsed. Otherwise
            // response.a() plus 1000000 goes into httpCode, so 500 becomes 1000500, and status
            // stays 0.
            if (response.c() && response.d() != null) {
                parseAddResponse(response.d(), response.a(), ret);
            } else {
                ret.httpCode = response.a() + 1000000;
            }
        } catch (IOException e) {
            ret.httpCode = ExceptionCodeUtil.getErrorCode(e);
            e.printStackTrace();
        } catch (JSONException e) {
            ret.httpCode = ExceptionCodeUtil.getErrorCode(e);
            e.printStackTrace();
        } catch (Exception e) {
            ret.httpCode = ExceptionCodeUtil.getErrorCode(e);
            e.printStackTrace();
        }

		return ret;
	}

	/**
	 * Fills addRlt from the reply text. Any exception, such as a reply without a data object, ends
	 * in the catch, which resets status to 0 even though fields such as quota may already be set.
	 */
	private void parseAddResponse(String resp, int httpCode, AddResult addRlt) {
		addRlt.httpCode = httpCode;
	    try {
	    	if (DebugLog.isDebugEnabled())
				DebugLog.d("MusicCloudManager", "add music result :" + resp);

			JSONObject datas = new JSONObject(resp);

			if (DebugLog.DEBUG) {
				DebugLog.i("mcloud_debug", "add cloud file resp : " + resp);
			}

			int status = datas.optInt("status");	// 请求结果 1:成功
			int errorCode = datas.optInt("error_code");	// 错误码
			// A status other than 1 copies status and error_code and stops here, so quota and
			// items stay empty.
			if (status != 1) {
				addRlt.status = status;
				addRlt.errorCode = errorCode;
				return;
			}
			addRlt.status = status;

			JSONObject data = datas.optJSONObject("data");
			int listVer = data.optInt("list_ver");		// 当前版本号
			int listCount = data.optInt("list_count");
			long availbleSize = data.optLong("availble_size"); // 可用容量
			// used_size defaults to -1 when absent, while the other quota numbers default to 0
			// through optInt/optLong.
			long usedSize = data.optLong("used_size", -1);

			addRlt.quota.setUsedSize(usedSize);
			addRlt.quota.setListVersion(listVer);
			addRlt.quota.setListCount(listCount);
			addRlt.quota.setAvailableSize(availbleSize);
			JSONObject type = data.optJSONObject("type_size");
			// user_type is applied only when the key is present, so the quota otherwise keeps its
			// own value.
			if(data.has("user_type")) {
				int userType = data.optInt("user_type"); // 用户类型
				addRlt.quota.setUserType(userType);
			}

			// Per-type sizes are read only when type_0 exists; type_1 and type_2 then default to 0
			// if missing.
			if (type != null && type.has("type_0")) {
				addRlt.quota.setMusicSize(type.optLong("type_0"));
				addRlt.quota.setVideoSize(type.optLong("type_1"));
				addRlt.quota.setOtherSize(type.optLong("type_2"));
			}

			JSONArray items = data.optJSONArray("list");	// 服务器返回的文件列表
            // An empty or missing list returns here before the change event is posted, although
            // the quota has already been filled.
            if (items == null || items.length() == 0) {
                return;
            }
			JSONObject item;
			int nLength = items.length();
			List<MusicCloudFile> sources = files;
			for (int i = 0; i < nLength; ++i) {
                item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String origName = item.optString("name");
                // The raw name is kept as the tag and the parsed form becomes the name.
                String name = MusicCloudHelper.parseName(item.optString("name"));
                String ext = item.optString("ext");
                String author = item.optString("author_name");

				MusicCloudFile file = new MusicCloudFile();
				file.setLastModified((long) item.optInt("kv_id"));
				file.setName(name);
				file.setTag(origName);
				file.setExt(ext);
				file.setFileHash(ext);
				// Both hashes are lowercased before being stored.
				file.setRemotePath(item.optString("hash").toLowerCase());
				file.setArtistName(author);
				file.setHashStd(item.optString("hash_std").toLowerCase());
				file.setAlbumAudioId(item.optLong("album_audio_id"));
				file.setAudioId(item.optLong("audio_id"));

				JSONObject albumInfo = item.optJSONObject("album_info");
				if (albumInfo != null) {
					file.setAlbumId(albumInfo.optLong("album_id"));
					file.setAlbumName(albumInfo.optString("album_name"));
				}

                SyncItem syncItem = new SyncItem();
                syncItem.file = file;
                addRlt.items.add(syncItem);

                // 按下标与请求中的文件对应比较
                if (sources != null) {
                    // Reply entries are matched to request entries by index i, so both lists must
                    // be in the same order. A reply longer than the request makes sources.get
                    // throw, and the catch then sets status to 0.
                    syncItem.match = compareFiles(sources.get(i), file);
                }
            }

			// Posted only after every reply entry has been processed without an exception.
			EventBus.getDefault().post(new MusicCloudChangedEvent());
	    } catch (Exception e) {
            DebugLog.e(e);
	    	addRlt.status = 0;
	    }
	}

    /**
     * Returns null when either side is null. uploaded is false only when src's track name, artist
     * and extension are all non-empty and equal to dst's; for example, "Song"/"A"/"mp3" against
     * "Song"/"A"/"flac" gives true. The path prefers the standard hash over the remote path, as in
     * addFiles.
     */
    private CloudFileInfo compareFiles(MusicCloudFile src, MusicCloudFile dst) {
        if (src == null || dst == null) {
            return null;
        }

        String name1 = src.getTrackName();
        String artist1 = src.getArtistName();
        String ext1 = src.getExt();

        String name2 = dst.getTrackName();
        String artist2 = dst.getArtistName();
        String ext2 = dst.getExt();

        boolean isNameSame = !TextUtils.isEmpty(name1) && name1.equals(name2);
        boolean isArtistSame = !TextUtils.isEmpty(artist1) && artist1.equals(artist2);
        boolean isExtSame = !TextUtils.isEmpty(ext1) && ext1.equals(ext2);

        CloudFileInfo info = new CloudFileInfo();
        info.uploaded = !(isArtistSame && isNameSame && isExtSame);
        info.url = artist1;
        info.hash = name1;
        info.duration = src.getAlbumAudioId();
        if (!TextUtils.isEmpty(src.getHashStd()))
            info.path = src.getHashStd();
        else
            info.path = src.getRemotePath();
        info.trackId = src.getAudioId();

        info.fileName = ext1;
        info.fileSize = dst.getAlbumAudioId();
        info.modifiedTime = dst.getAudioId();
        return info;
    }

    /**
     * Builds the signed parameter set for the request; the listener copies the key and iv it
     * receives into authKey and authValue, which addFiles reads for encryption and for the
     * converter.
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
