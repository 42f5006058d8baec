/*
 * Fetches a list's files page by page, 100 per request, and gathers them into one SongBatch. Each
 * round builds a JSON body, signs it through CollectListHelper.buildParams, posts it and converts
 * the page's entries with convertFileInfo; isLastPage decides before each request whether another
 * page is needed. A reply that is not status 1 with data ends the loop with the batch unloaded and
 * state 0, and any exception makes the load return null.
 */
package com.zaltatro.framework.mymusic.collectlist;

import retrofit2.http.POST;
import c.t;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.mymusic.cloudlist.SongBatch;
import com.zaltatro.framework.mymusic.cloudlist.SongTransParam;
import com.zaltatro.framework.mymusic.cloudlist2.ApiResponse;
import com.zaltatro.framework.mymusic.cloudlist2.CollectFilesResponse;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class FileListFetcher {
	
	interface FileListApi{
		@POST
		c.b_2<ApiResponse<CollectFilesResponse>> requestFileList(@retrofit2.http.QueryMap Map<String, String> params, @retrofit2.http.Body RequestBody body);
	}
	
	/**
	 * Only the list id is kept from the constructor; the target user comes in through loadFiles.
	 */
	private final int listId;
	
	public FileListFetcher(long aimUserId, int aimListId, int aimListVer, int p, int pageSize){
		this.listId = aimListId;
	}

	@SuppressWarnings("rawtypes")
	public SongBatch loadCurrentUserFiles(){
		// Loads the list with the signed-in user as the target user.
		return loadFiles(UserPrefs.getValidUserId());
	}

	@SuppressWarnings("rawtypes")
	public SongBatch loadFiles(long aimUserId){
		t retrofit = CollectListHelper.createRetrofit("https://gateway.zaltatro.com/collectlist/v1/get_file");
		FileListApi api = retrofit.a(FileListApi.class);
		SongBatch batch = new SongBatch();
		ArrayList<SongTransParam> kgMusics = new ArrayList<SongTransParam>();
		batch.setSongs(kgMusics);
		ApiResponse<CollectFilesResponse> response = null;
		// Page numbers start at 1 and advance only after a successful page.
		int p = 1;
		try {
			for (;;){
				// Before the first request response is null, so isLastPage returns false and at
				// least one page is fetched.
				if(isLastPage(response, batch.getSongs().size())) break;
				JSONObject json = new JSONObject();
				json.put("userid", UserPrefs.getValidUserId());
				json.put("token", UserPrefs.getLoginAccountName());
				json.put("t_userid", aimUserId);
				json.put("listid", listId);
				json.put("page", p);
				json.put("pagesize", 100);
				json.put("area_code", UserPrefs.getKey80Value());
				
				RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
				c.b_2<ApiResponse<CollectFilesResponse>> apiResponse = api.requestFileList(CollectListHelper.buildParams(json.toString()),body);
				response = apiResponse.a().d();
				if(response != null && response.getStatus() == 1 && response.getData() != null){
					CollectFilesResponse data = response.getData();
					batch.setState((short) 144);
					batch.setOffset(data.getCount());
					batch.setPageNo(data.getCount());
					batch.setPageSize(data.getListVer());
					batch.setTotal(data.getListId());
					batch.setTimestamp(data.getUserId());
					ArrayList<SongTransParam> songs = batch.getSongs();
					for (int j = 0; j < data.getFiles().size(); j++) {
						songs.add(CollectListHelper.convertFileInfo(data.getFiles().get(j)));
					}
					batch.setLoaded(true);
					p++;
				}else{
					if(response != null){
						batch.setState((short) 0);
						// The server's error code is kept as text in the batch label.
						batch.setLabel(String.valueOf(response.getErrorCode()));
						batch.setLoaded(false);
						break;
					}else{
						batch.setLoaded(false);
						batch.setState((short) 0);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return batch;
	}

	boolean isLastPage(ApiResponse<CollectFilesResponse> response, int size){
		if(response == null || response.getData() == null) return false;
		// With a count of 250, pages add 100, 100, then 50 songs; after the third page size
		// reaches 250 and paging stops.
		if(size >= response.getData().getCount()) return true;
		// A page that is empty or shorter than 100 also ends paging before count is reached, so a
		// count above the real number of files cannot keep the loop going.
		if(response.getData().getFiles() == null || response.getData().getFiles().isEmpty() || response.getData().getFiles().size() < 100){
			return true;
		}else{
			return false;
		}
	}
	
}
