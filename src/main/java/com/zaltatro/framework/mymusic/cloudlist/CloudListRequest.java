/*
 * Downloads every song of one cloud list by posting signed JSON page after page and merging the
 * pages into one SongBatch. Each pass builds fresh request parameters with buildHeaders, whose
 * callback stores the signing fields that CloudPlaylistManager.putEncryptedUserParams then writes
 * into the body. CloudListConverterFactory parses the responses. The loop stops on a failed state,
 * on an empty page, or once the collected songs reach the count the server reported.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取云列表请求代理类
 */
public class CloudListRequest {

	private long userId;
	private int listId;
	private int category;
	private int sortType;
	private int listType;
	
	/**
	 * 签名字段
	 */
	private String signKey = "";
	/**
	 * The three sign fields are set only by the key-iv callback in buildHeaders and read when the
	 * body is built, so each page uses the values from its own buildHeaders call.
	 */
	private String signValue = "";
	private String signName = "";
	

	public CloudListRequest(long userId, int listId, int category, int sortType,int listType) {
		this.userId = userId;
		this.listId = listId;
		this.category = category;
		this.sortType = sortType;
		this.listType = listType;
	}

	/**
	 * 分页获取云列表的所有内容
	 */
	public SongBatch fetchAllFiles(long uid) {

		// The converter uses the new response format only when this request's userId equals
		// UserPrefs.getValidUserId(). The uid argument is what goes into the body.
		ListAllFilesApi allFilesApi = new c.t.a_2().b("remix")
				.a(CloudListConverterFactory.createDefault(userId == UserPrefs.getValidUserId()))
				.a(c.a.a.i.a())
				.a(NetworkUtils.getKeyValuesOrDefault(AppConstants.CLOUD_LIST_ALL_FILE_URL, "http://cloudlist.service.example/v2/get_list_all_file")).a()
				.b().a(ListAllFilesApi.class);

		SongBatch songBatch = new SongBatch();

		songBatch.setSongs(new ArrayList<SongTransParam>());

		int page = 1;

		SongBatch response = null;
		// The loop below runs at least once, then continues while fewer songs are held than the
		// offset, which the converter fills from the data's count. With a count of 650 and 300 per
		// page, pages 1 to 3 bring 300, 300 and 50 songs, and the loop ends at 650.
		try {
			// 没有得到结果或者还没有取完
			while (response == null || songBatch.getSongs().size() < songBatch.getOffset()) {

				JSONObject jsonObject = new JSONObject();
				
				ApiParams params = buildHeaders();
				
				jsonObject.put("userid", uid);
				jsonObject.put("listid", listId);
				jsonObject.put("type", listType);
				jsonObject.put("page", page);
				jsonObject.put("pagesize", 300);
				jsonObject.put("area_code", UserPrefs.getKey80Value());
				jsonObject.put("allplatform", 1);
				jsonObject.put("show_cover", 1);
				
				// Must follow buildHeaders, because it reads the sign fields that call has just
				// stored.
				CloudPlaylistManager.putEncryptedUserParams(jsonObject, signName, signValue, signKey);

				okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), jsonObject.toString());

				// The same JSON string is sent as the body and passed to signWithSuffix, so the
				// body must not change between signing and sending.
				c.b_2<SongBatch> responses = allFilesApi.fetch(params.putParamObject("plat", 1).signWithSuffix(jsonObject.toString()).getParams(),body);// 获取server请求回来的内容
				
				response = responses.a().d();// 获取body

				if (response != null && response.getState() == 144) {// 获取成功
					// 设置值
					songBatch.setState(response.getState());
					songBatch.setOffset(response.getOffset());
					songBatch.setPageSize(response.getPageSize());
					songBatch.setTotal(response.getTotal());
					songBatch.setTimestamp(response.getTimestamp());
					songBatch.getSongs().addAll(response.getSongs());
					songBatch.setLoaded(true);
					// An empty page stops the loop even when fewer songs than the count have
					// arrived.
					if (response.getSongs().isEmpty()) {
						break;
					}
					page++;
				} else if (response != null) {
					songBatch.setState(response.getState());
					songBatch.setLabel(response.getLabel());
					songBatch.setLoaded(false);
					break;
				} else {

					songBatch.setLoaded(false);
					songBatch.setState((short) 0);

					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, whether from the call or from building the JSON, returns null instead
			// of the partial batch.
			return null;
		}

		return songBatch;
	}
	
	/***
	 * @return 
	 * 获取构造的请求参数, 同时记录生成的签名字段
	 * */
	private ApiParams buildHeaders() {
		// A new ApiParams is built on every call, and generateKeyIv overwrites the three sign
		// fields each time.
		return  
				ApiParams.create()
				.putAppId(new String[]{"appid"})
				.putClientVer(new String[]{"clientver"})
				.putClientTime("clienttime")
				.putMid("mid")
				.putDfid("dfid")
				.putParam("plat", "1")
				.generateKeyIv(new ApiParams.KeyIvCallback() {
					
					@Override
					public void onKeyIvGenerated(String entryName, String value, String key){
						signKey = key;
						signValue = value;
						signName = entryName;
					}
				});
			
			
	}
	
	
	interface ListAllFilesApi{
		@retrofit2.http.POST
		public c.b_2<SongBatch> fetch(@retrofit2.http.QueryMap Map<String,String> params ,@retrofit2.http.Body okhttp3.RequestBody body);
	}
	

}
