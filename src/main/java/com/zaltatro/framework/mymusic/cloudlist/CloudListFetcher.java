/*
 * Fetches one page of a cloud list through an encrypted POST and turns the decrypted JSON into a
 * SongSyncGroup. fetchPage builds the request, hands that request's key and iv to the response
 * parser, runs it through NetworkManager and then asks the parser to fill a fresh group. The
 * parser keeps the text decrypted in setContext in responseJson and reads it only when
 * getResponseData is called, so the group stays unfilled if decryption failed. For each song, the
 * hash, size and privilege bits of every quality level come from the item itself and from its
 * relate_goods entries.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class CloudListFetcher {

	public static SongSyncGroup fetchPage(long userId, int listId,
			int listType, String needSort, int page) {
		SongSyncGroup group = null;
		ListFilesPostRequest filesPostRequest = new ListFilesPostRequest(
				userId, listId, listType, needSort, page);
		
		
		//响应使用请求的 key 和 iv 来解密
		ResponseHandler responseParser = new ListFilesResponseParser(
				filesPostRequest.key, filesPostRequest.iv);
        
		// The group is created before the request so the caller always gets an object back. A
		// failed request or parse leaves it with whatever was filled, and the error is only
		// logged.
		group = new SongSyncGroup();
		try{
			NetworkManager.getInstance().request(filesPostRequest, responseParser);
			responseParser.getResponseData(group);
		}catch (Exception e) {
			DebugLog.printException(e);
		}
		return group;
	}
	
	private static class ListFilesResponseParser extends BaseResponseHandler{
		private String responseJson = null;
		
		//解析完成之后 就是填写 SongSyncGroup
		@Override
		public void getResponseData(Object out_data) {
			parseResponse((SongSyncGroup)out_data);
		}
		
		
		public ListFilesResponseParser(String key,
				String iv) {
			super(key, iv);
		}
		
		public void parseResponse(SongSyncGroup out_data) {
			// success is reset first and set true only after every info entry has been added, so
			// an early return or an exception leaves it false.
			this.success = false;
			JSONObject jsonObject;
			
			try{
				if(responseJson == null){
					return ;
				}
				if(DebugLog.DEBUG){
					DebugLog.debug("lisi other cloud Response", responseJson);
				}
				
				jsonObject = new JSONObject(responseJson);
				
				// Status 1 replaces jsonObject with the data object. A missing data, listid, count
				// or list_ver throws and leaves success false. Priority 144 marks a loaded group.
				if (jsonObject.optInt("status") == 1) {
					jsonObject = jsonObject.getJSONObject("data");
					out_data.setPriority((short) 144);
					// userid goes to the update time, listid to the page size, count to the total
					// and list_ver to the page number.
					out_data.setUpdateTime(jsonObject.optLong("userid"));
					out_data.setPageSize(jsonObject.getInt("listid"));
					out_data.setTotal(jsonObject.getInt("count"));
					out_data.setPageNo(jsonObject.getInt("list_ver"));
					JSONArray jSonArray = jsonObject.optJSONArray("info");
					// A successful response without info returns here with the header values set
					// but success still false.
					if (jSonArray == null) {
						return;
					}
					
					int length = jSonArray.length();
					
					
					//列表里面每一个具体的对象
					for (int i = 0; i < length; i++) {
						
						JSONObject json = jSonArray.getJSONObject(i);
						
						SongSyncItem song = new SongSyncItem();
						
						song.setFileId(json.optInt("fileid"));
						song.setSort(json.optInt("sort"));
						song.setName(json.optString("name"));
						song.setTimeLength(json.optInt("timelen"));
						song.setMvHash(json.optString("mvhash"));// mvhash
						song.setMvTrack(json.optInt("mvtrack"));// mvtrack
						song.setMvType(json.optInt("mvtype"));// mvtype
						song.setAlbumId(json.optString("album_id"));// album_id
						song.setMixSongId(json.optLong("mixsongid", 0));
						song.setBitrate(json.optInt("bitrate"));
						song.setMediaType(json.optString("medistype"));
						
						song.setMediaOldCpy(json.optInt("media_old_cpy", -1));
						
						// The item's own hash, size and privilege are filed by its level first,
						// then each relate_goods entry is filed the same way, so one song can
						// gather several levels.
						applyFileInfo(song,json.optString("hash"),json.optInt("size"),json.optInt("privilege"),json.optInt("level"));
						
						//JsonArray 解析
						JSONArray relate_goodsArray = json.optJSONArray("relate_goods");
						if(relate_goodsArray!=null && relate_goodsArray.length()>0){
							for(int j = 0;j<relate_goodsArray.length();j++){
								JSONObject jsonObject2 = relate_goodsArray.getJSONObject(j);
								applyFileInfo(song, jsonObject2.optString("hash"), jsonObject2.optInt("size"), jsonObject2.optInt("privilege"), jsonObject2.optInt("level"));
							}
						}
						
						// Only a level-2 entry sets the main hash. When none arrived, the outer
						// hash and size are used whatever their level.
						if(TextUtils.isEmpty(song.getHash())){
							//没有 level 2 的数据时 使用外层的 hash 和 size
							song.setHash(json.optString("hash"));
							song.setSize((long)json.optInt("size"));
						}

						// Pay type, fail process and creation time are set only from the first
						// download entry, and only when that entry exists.
						JSONArray downloadArray = json.optJSONArray("download");
						if (downloadArray != null && downloadArray.length() > 0) {
							JSONObject obj = downloadArray.getJSONObject(0);
							if (obj != null) {
								song.setPayType(obj.optInt("pay_type", 0));
								song.setFailProcess(obj.optInt("fail_process", 0));

								song.setCreateTime(DisplayUtils.currentTime()); 
							}
						}
						
						MusicFeeUtils.applyTransParam(json, song);
						
						//最终填充到数据实体中去
						out_data.addItem(song);
					}
					//响应完成之后设置的值
					this.success = true;
					
				}else if(jsonObject.optInt("status") == 0){
					// Here jsonObject is still the response root, so error_code is read from the
					// top level. Statuses other than 0 and 1 change nothing.
					out_data.setPriority((short)jsonObject.optInt("error_code",0));//错误代码
				}
				
				
			} catch (Exception e) {
				DebugLog.printException(e);
			}
		}
		
		/**
		 * 按 level 填充对应的 hash、文件大小和权限位
		 */
		private void applyFileInfo(SongSyncItem song,String hash,
				int size,int privilege,int level){
			
			// Privilege keeps four bits per level, ORed into what the song already holds: level 2
			// in bits 0-3, level 4 in bits 4-7, level 5 in bits 8-11. For example, level 2
			// privilege 10 and level 4 privilege 3 give 10 | (3 << 4) = 58. Level 1 stores its
			// hash and size without privilege bits; level 3 and unknown levels are ignored.
			switch (level) {
			case 1:
				song.setLevel1Hash(hash);
				song.setLevel1Size((long)size);
				break;
			case 2:
				song.setPrivilege(privilege & 15 | song.getPrivilege());
				song.setHash(hash);
				song.setSize((long)size);
				break;
			case 3:
				break;
			case 4:
				song.setPrivilege((privilege & 15) << 4 | song.getPrivilege());
				song.setLevel4Hash(hash);
				song.setLevel4Size((long)size);
				break;
			case 5:
				song.setPrivilege((privilege & 15) << 8 | song.getPrivilege());
				song.setLevel5Hash(hash);
				song.setLevel5Size((long)size);
			default:
				break;
			}
			
			
			
		}
		
		@Override
		public void setContext(byte[] contextByte) {
			try {
				// If decryption throws, responseJson stays null and parseResponse returns without
				// filling anything.
				this.responseJson = decrypt(contextByte);
			} catch (Exception e) {
				DebugLog.printException(e);
			}
		}

		/**
		 * Nothing is handled here. When request returns, fetchPage still calls getResponseData,
		 * which fills the group only from responseJson.
		 */
		@Override
		public void onHeaderException(int code, String msg,int statusCode, Header[] headers) {
		}

		@Override
		public void onContentException(int responseCode, String responseMsg,int costTime, byte[] content) {
		}

		@Override
		public NetworkResponseTypes.ResponseType getResponseType() {
			return NetworkResponseTypes.ResponseType.DEFAULT; 
		}
		
	}

	/**
	 * 获取云列表文件的加密 POST 请求
	 */
	private static class ListFilesPostRequest extends BaseCloudRequest {
		
		private long userId;
		private int listId;
		private int type;
		private String module;
		private int page = 1;
		
		/**
		 * The needSort argument of fetchPage arrives here as module and is sent under that key,
		 * while the body's need_sort is always 1.
		 */
		public ListFilesPostRequest(long userId,int listId,int type,String module,int page){
			this.userId = userId;
			this.listId = listId;
			this.type = type;
			this.module = module;
			this.page = page;
		}
		
		@Override
		protected long getUserId() {
			return userId;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				JSONObject jsonBody = new JSONObject();
				jsonBody.put("listid", listId);
				jsonBody.put("type", type);
				jsonBody.put("page", page);
				// Asks for 100 entries per page; the page number comes from the caller.
				jsonBody.put("pagesize", 100);
				jsonBody.put("need_sort", 1);
				jsonBody.put("area_code", UserPrefs.getKey80Value());
				jsonBody.put("module", module);
				
				if(DebugLog.DEBUG){
					DebugLog.debug("lisi other cloud post", jsonBody.toString());
				}
				
				// The JSON text is encrypted as UTF-8 with the inherited key and iv and sent as
				// raw bytes. The buffer starts at 16 bytes and grows to the encrypted length.
				byte[] encryptedBody = AesCipher.encrypt(jsonBody.toString(), "UTF-8", key, iv);
				ByteArrayBuffer buf = new ByteArrayBuffer(16);
				buf.append(encryptedBody, 0, encryptedBody.length);
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(buf.toByteArray());
				return byteArrayEntity;
			} catch (Exception e) {
				if(DebugLog.isLoggable())
					DebugLog.printException(e);
			}
			// On any failure the error is logged only when logging is enabled, and null is
			// returned in place of the entity.
			return null;
		}
		
		@Override
		public String getUrl() {
			// The endpoint is read from ConfigManager on every call rather than stored in the
			// request.
			return  ConfigManager.getInstance().getConfig(ConfigKeys.OTHER_CLOUD_LIST_URL);
		}

		@Override
		public String getRequestModuleName() {
			return "CloudMusic";
		}

		@Override
		public String getRequestType() {
			return "POST";
		}
		
	}
	
	
}
