/*
 * Converts cloud-list HTTP traffic to and from objects. The factory returns one of two converters.
 * One writes request values as UTF-8 JSON with the shared Gson. The other parses a response body
 * by hand into a SongBatch of SongTransParam entries. The useNewFormat flag set at creation is
 * passed to every response converter and chooses which JSON keys hold the media type, privilege
 * and payment fields. Parsing never throws to the caller: JSON or IO failures are printed, and the
 * batch is returned with whatever was filled before the failure.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.constant.PrivilegeConstants;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudListConverterFactory extends c.f_2.a_2 {
	/**
	 * 使用默认的 Gson 实例创建 CloudListConverterFactory
	 */
	public static CloudListConverterFactory createDefault(boolean useNewFormat) {
		return createWithGson(useNewFormat,new Gson());
	}

	/**
	 * 使用指定的 gson 创建 CloudListConverterFactory
	 */
	public static CloudListConverterFactory createWithGson(boolean useNewFormat, Gson gson) {
		// A null Gson is rejected at creation. Otherwise it would fail only at the first request,
		// when the converter methods call gson.getAdapter.
		if (gson == null) throw new NullPointerException("gson == null");
		return new CloudListConverterFactory(useNewFormat, gson);
	}

	private final Gson gson;
	/**
	 * Fixed for the factory's life and copied into every response converter. CloudListRequest sets
	 * it true only when the list's user id equals UserPrefs.getValidUserId().
	 */
	private boolean useNewFormat;//是否使用新的格式

	private CloudListConverterFactory(boolean useNewFormat, Gson gson) {
		this.useNewFormat = useNewFormat;
		this.gson = gson;
	}

	/**
	 * Returns a SongBatchResponseConverter for any requested type. The body is parsed by hand in
	 * toResponse, so the result is always a SongBatch.
	 */
	@Override
	public c.f_2<okhttp3.ResponseBody, ?> a(Type type, Annotation[] annotations, c.t retrofit) {
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new SongBatchResponseConverter<>(adapter,useNewFormat);
	}

	/**
	 * Requests use Gson's adapter for the declared type, so request bodies follow this Gson
	 * instance's settings.
	 */
	@Override
	public c.f_2<?, okhttp3.RequestBody> a(Type type, Annotation[] parameterAnnotations,Annotation[] methodAnnotations, c.t retrofit) {
		TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		return new JsonRequestBodyConverter<>(gson, adapter);
	}

	private static class JsonRequestBodyConverter<T> implements c.f_2<T, okhttp3.RequestBody> {

		/**
		 * Every request body is labelled as UTF-8 JSON, matching the UTF-8 charset the writer
		 * below encodes with.
		 */
		private static final okhttp3.MediaType mediaType = okhttp3.MediaType.get("application/json; charset=UTF-8");
		private static final Charset charset = Charset.forName("UTF-8");

		private final Gson gson;
		private final TypeAdapter<T> adapter;

		JsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
			this.gson = gson;
			this.adapter = adapter;
		}

		@Override
		public okhttp3.RequestBody a(T value) throws IOException {
			okio.Buffer buffer = new okio.Buffer();
			OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), charset);
			
			// newJsonWriter applies the Gson instance's writer options, such as HTML escaping and
			// whether nulls are written.
			JsonWriter jsonWriter = gson.newJsonWriter(writer);
			adapter.write(jsonWriter, value); //调用适配器来写 这个值 
			// Closing the JsonWriter also flushes and closes the OutputStreamWriter, so every
			// encoded byte is in the buffer before readByteString copies it out.
			jsonWriter.close();
			//返回由 mediatype 和字节数组构成的请求体
			return okhttp3.RequestBody.create(mediaType, buffer.readByteString());
		}

	}

	/**
	 * 将云列表响应解析为 SongBatch
	 * @param <T>
	 */
	private static class SongBatchResponseConverter<T> implements c.f_2<okhttp3.ResponseBody, SongBatch> {
		private final TypeAdapter<T> adapter;

		private boolean useNewFormat;//是否使用新的格式
		
		
		SongBatchResponseConverter(TypeAdapter<T> adapter,boolean useNewFormat) {
			this.useNewFormat = useNewFormat;
			this.adapter = adapter;
		}

		@Override
		public SongBatch a(okhttp3.ResponseBody value) throws IOException {
			return toResponse(value);
		}
		
		/**
		 * 不使用适配器 直接手动解析 json
		*/
		public SongBatch toResponse(okhttp3.ResponseBody value) {
			
			// The batch exists before parsing starts, so a failed read or malformed JSON still
			// returns a batch carrying whatever was set up to that point.
			SongBatch songBatch = new SongBatch();
			
			
			try{
				JSONObject jsonObject = new JSONObject(value.string());//body_toString
				
				// Status 1 is the only success. It maps to state 144, which CloudListRequest
				// checks for. Any other status leaves state 0 and loaded false.
				songBatch.setState((jsonObject.optInt("status") == 1) ? (short) 144 : (short) 0);
				
				songBatch.setLoaded((jsonObject.optInt("status") == 1) ? true : false);
				
				
				if(songBatch.isLoaded()){
					//如果加载成功的话 
					JSONObject jsonData = jsonObject.optJSONObject("data");
					if(jsonData!=null){
						// The data fields land under these setters: userid as the timestamp,
						// listid as the total, list_ver as the page size and count as the offset.
						// CloudListRequest keeps fetching pages while it holds fewer songs than
						// this offset.
						songBatch.setTimestamp(jsonData.optInt("userid"));
						songBatch.setTotal(jsonData.optInt("listid"));
						songBatch.setPageSize(jsonData.optInt("list_ver"));
						songBatch.setOffset(jsonData.optInt("count"));
					}

					//具体的歌曲列表 返回的也是一个 jsonArray
					JSONArray jsonArray = (jsonData == null) ? null : jsonData.optJSONArray("info");
					// Without an info array the batch keeps its header values and loaded true but
					// has no song list, because this method creates the list only when adding the
					// first song.
					if(jsonArray == null){
						return songBatch;
					}
					
					int length = jsonArray.length();
					
					//循环生成数据
					for (int i = 0; i < length; i++) {
						// getInt and getString throw when fileid, name, size, timelen, bitrate,
						// sort or hash is missing. The catch then ends parsing, so songs before
						// the bad entry stay in a batch that still reports loaded true and state
						// 144.
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						//歌曲文件id
						int fileId = jsonObject2.getInt("fileid");
						
						String name = jsonObject2.getString("name");
						int size = jsonObject2.getInt("size");
						
						int timeLength = jsonObject2.getInt("timelen");
						// The cast to short keeps only the low 16 bits, so bitrates above 32767
						// wrap to negative values.
						short bitRate = (short) jsonObject2.getInt("bitrate");
						int sort = jsonObject2.getInt("sort");
						
						int isCsong = jsonObject2.optInt("csong");
						boolean remixable = (isCsong== 1) ? true : false;
						
						String mvHash = jsonObject2.optString("mvhash");
						int mvId = jsonObject2.optInt("mvtrack");
						int mvType = jsonObject2.optInt("mvtype");
						
						String coverUrl = jsonObject2.optString("cover");
						
						JSONObject jsonAlbum = jsonObject2.optJSONObject("albuminfo");
						String albumName = "";
						// Album name and category default to empty and 1 when albuminfo is absent;
						// 1 is also the fallback when albuminfo lacks category.
						int duration = 1;
						if(jsonAlbum!=null){
							albumName = jsonAlbum.optString("name");
							duration = jsonAlbum.optInt("category", 1);
						}
						
						//歌曲hash值
						String  hash = jsonObject2.getString("hash");
						//专辑ID
						String albumId = jsonObject2.optString("album_id"); 
						
						long filename = jsonObject2.optLong("mixsongid",0);
						
						String lastUpdateTime = "0";
						String collecttime  = jsonObject2.optString("collecttime");
						
						// Only a digits-only value shorter than 13 characters is used,
						// right-padded with zeros: 1600000000 gets "000" appended and becomes
						// 1600000000000. Any other value, including one already 13 digits long,
						// leaves lastUpdateTime at "0", so the end time is 0.
						if(TextUtils.isDigitsOnly(collecttime)&&collecttime.length()<13){
							//时间戳补全到13位
							lastUpdateTime = collecttime + String.format(Locale.CHINA,"%1$0"+(13 - collecttime.length())+"d", 0);
						}
						
						
						int transMode = PrivilegeConstants.DEFAULT_PRIVILEGE;
						
						int taskId = -1;
						int payType = 0;
						int process = 0;;
						String mediaType = "";
						
						// The new format reads media type, privilege, pay type and fail process
						// from flat media_* keys. The old format reads medistype, takes pay type
						// and fail process from the first download entry, and keeps the privilege
						// at PrivilegeConstants.DEFAULT_PRIVILEGE.
						if (useNewFormat) {
							mediaType = jsonObject2.optString("media_type");
							transMode = jsonObject2.optInt("media_privilege", PrivilegeConstants.DEFAULT_PRIVILEGE);
							payType = jsonObject2.optInt("media_pay_type", 0);
							process = jsonObject2.optInt("media_fail_process", 0);
							taskId = jsonObject2.optInt("media_old_cpy", -1);
						} else {
							mediaType = jsonObject2.optString("medistype");
							
							taskId = jsonObject2.optInt("media_old_cpy", -1);
							JSONArray download = jsonObject2.optJSONArray("download");
							if (download != null && download.length() > 0) {
								JSONObject obj = download.getJSONObject(0);
								if (obj != null) {
									payType = obj.optInt("pay_type", 0);
									process = obj.optInt("fail_process", 0);
								}
							}
						}
						
						// The bitrate setter receives rcflag, which defaults to 1, while the
						// bitrate key read above goes to the constructor.
						int bitrate = jsonObject2.optInt("rcflag", 1);

						MusicTransParamEnenty transparam = MusicFeeUtils.parseTransParam(jsonObject2);
						
						if (DebugLog.DEBUG){
							 DebugLog.debug("zhangsan.CloudMusicGetListFileRequestor","addListFilesElement:"+name+"--category：" +duration);
						}
						
						//真正的实体数据
						SongTransParam songTransParam = new SongTransParam(0,
								fileId, hash,timeLength, 
								size, sort, bitRate, name,
								0,
								mvHash, mvId, mvType, albumId, filename, remixable);
						
						// These setters carry parsed values under other names: pay type as
						// progress, fail process as retry count, media type as error message,
						// collect time as end time, album name as extra info, album category as
						// duration and the cover URL as hash.
						songTransParam.setProgress(payType);
						songTransParam.setRetryCount(process);
						songTransParam.setErrorMsg(mediaType);
						songTransParam.setTransMode(transMode);
						songTransParam.setStartTime(DisplayUtils.currentTime());
						songTransParam.setTaskId(taskId);
						songTransParam.setEndTime(Long.parseLong(lastUpdateTime));
						songTransParam.setTransParam(transparam);
						songTransParam.setExtraInfo(albumName);
						songTransParam.setDuration(duration);
						songTransParam.setSampleRate(0);
						songTransParam.setBitrate(bitrate);
						songTransParam.setHash(coverUrl);
						
						
						// The song list is created on the first added entry with capacity 1 and
						// grows as more are added.
						if (songBatch.getSongs() == null) {
							songBatch.setSongs(new ArrayList<SongTransParam>(1));
						}
						songBatch.getSongs().add(songTransParam);
					}
					
					
					songBatch.setLoaded(true);
				}else{
					// getString throws if error_code is absent. The catch then leaves the label
					// unset, with loaded still false from the status check.
					songBatch.setLabel(jsonObject.getString("error_code"));
					songBatch.setLoaded(false);
				}
			} catch (JSONException | IOException e) {
				
				e.printStackTrace();
			} 
			
			
			return songBatch;
		}
	}
}
