/*
 * Requests details for a set of cloud playlists belonging to one user and turns the server's
 * answer into a CloudListInfoResult. execute builds a request and sends it through NetworkManager.
 * The request body is a JSON object whose "data" array holds one {listid, type} pair per list, and
 * it is encrypted with AesCipher. The handler receives the raw reply bytes in setContext and
 * decodes them to a JSON string. getResponseData then parses that string into the result. The two
 * handler calls must come in that order, because parsing only reads the string that setContext
 * stored.
 */
package com.zaltatro.framework.mymusic.cloudlist;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class CloudListInfoTask {
	public long userId;
	/**
	 * Parallel to types: entry i of listIds is sent with entry i of types, so types needs at least
	 * as many entries as listIds.
	 */
	public ArrayList<Integer> listIds;
	public ArrayList<Integer> types;

	public CloudListInfoTask(ArrayList<Integer> listIds,ArrayList<Integer> types,long user_id){
		this.listIds = listIds;
		this.types = types;
		this.userId = user_id;
	}
	
	public CloudListInfoResult execute(){
		CloudListInfoResult result = new CloudListInfoResult();
		CloudListInfoRequest request = new CloudListInfoRequest();
		String protocolName = request.getProtocolName();
		String responseMethodName = request.getResponseMethodName();
		// The handler is given the request's own protocol and response method names, which it
		// passes to BaseResponseHandler.
		ListInfoResponseHandler handler = new ListInfoResponseHandler(protocolName,responseMethodName);
				
		try {
			
			NetworkManager.getInstance().execute(request, handler);
				
		} catch (Exception e1) {
			// A network failure is only logged, and the result is still returned, so callers must
			// check its status rather than expect an exception.
			DebugLog.e(e1);
		} 
		
		// If no reply was stored, responseJson is still null and parseListInfo leaves the result
		// as it was constructed.
		handler.getResponseData(result);
		return result;
	}
	
	private class CloudListInfoRequest extends BaseCloudRequest{

		@Override
		protected long getUserId() {
			// This inner class is not static, so it reads the enclosing task's userId, listIds and
			// types at the time the request is built.
			return userId;
		}

		@Override
		public String getUrl() {
			return ConfigManager.getInstance().getConfig(ConfigKeys.CLOUD_LIST_INFO_URL);
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			byte[] result = null;
			try{
				JSONObject request = new JSONObject();
				JSONArray jsonListIds = new JSONArray();
				// A null or empty listIds still sends a body, with an empty "data" array.
				if(listIds != null && listIds.size() > 0){
					int size = listIds.size();
					for(int i = 0;i < size;++ i){
						JSONObject param = new JSONObject();
						param.put("listid", listIds.get(i));
						// If types is shorter than listIds, get throws IndexOutOfBoundsException,
						// which the catch below turns into a null entity.
						param.put("type", types.get(i));
						jsonListIds.put(param);
					}
				}
				request.put("data", jsonListIds);
				// the body is sent encrypted with the request's key and iv
				result = AesCipher.encrypt(request.toString(), "UTF-8", key, iv);
				ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(16);  
                byteArrayBuffer.append(result,0,result.length);  
                return new ByteArrayEntity(byteArrayBuffer.toByteArray());
			} catch(Exception e){
				if(DebugLog.isDebugEnabled())
					DebugLog.e(e);
				// A JSON or encryption failure yields no entity at all.
				return null;
			}
		}

		@Override
		public String getRequestModuleName() {
			return "CloudMusicListInfo";
		}

		@Override
		public String getRequestType() {
			return  "POST";
		}
		
	}
	
	private class ListInfoResponseHandler extends BaseResponseHandler{
		private String responseJson;
		
		public ListInfoResponseHandler(String protocolName,String responseMethodName){
			super(protocolName,responseMethodName);
		}
		@Override
		public NetworkResponseTypes.ResponseType getResponseType() {
			// BYTES makes the network layer hand the whole body to setContext as a byte array.
			return NetworkResponseTypes.ResponseType.BYTES;
		}

		/**
		 * Content and header errors are ignored, so responseJson stays null and the result is left
		 * unfilled.
		 */
		@Override
		public void onContentException(int statusCode, String dataSource,
				int contentLength, byte[] content) {

		}

		@Override
		public void onHeaderException(int statusCode, String reason,
				int contentLength, Header[] headers) {

		}

		@Override
		public void setContext(byte[] context) {
			try{
				if(context != null && context.length > 0){
					// decode comes from BaseResponseHandler and turns the reply bytes into the
					// JSON text. Null or empty content is skipped.
					responseJson = decode(context);
				}
			} catch(Exception e){
				DebugLog.e(e);
			}
			

		}

		@Override
		public void getResponseData(Object requestContext) {
			// The request context must be a CloudListInfoResult, otherwise the cast throws
			// ClassCastException.
			CloudListInfoResult result = (CloudListInfoResult)requestContext;
			parseListInfo(result);

		}
		
		public void parseListInfo(CloudListInfoResult result){
			if(responseJson != null){
				try {
					JSONObject jsonResp = new JSONObject(responseJson);
					// Only a status of 1 counts as success. A missing status reads as 0 through
					// optInt and takes the failure branch.
					if(jsonResp.optInt("status") == 1){
						result.setStatus(1);
						ArrayList<PlaylistInfo> listPlaylists = new ArrayList<PlaylistInfo>();
						JSONArray playlists = jsonResp.optJSONArray("data");
						// With status 1 but a missing or empty "data" array, setPlaylists is never
						// called.
						if(playlists != null && playlists.length() > 0){
							for(int i = 0;i < playlists.length();++ i){
								PlaylistInfo playlistInfo = new PlaylistInfo();
								// getJSONObject throws if an element is not an object. The catch
								// then sets status 0 and null playlists, dropping entries already
								// parsed.
								JSONObject playlist = playlists.getJSONObject(i);
								// The opt getters fill missing keys with 0 or an empty string, so
								// absent fields never raise an error.
								playlistInfo.setListId(playlist.optInt("listid"));
								playlistInfo.setName(playlist.optString("name"));
								playlistInfo.setListVer(playlist.optInt("list_ver"));
								playlistInfo.setSort(playlist.optInt("sort"));
								playlistInfo.setCount(playlist.optInt("count"));
								playlistInfo.setSource(playlist.optInt("source"));
								playlistInfo.setCreateUserId(playlist.optLong("list_create_userid"));
								playlistInfo.setCreateUsername(playlist.optString("list_create_username"));
								playlistInfo.setCreateListId(playlist.optInt("list_create_listid"));
								playlistInfo.setType(playlist.optInt("type"));
								playlistInfo.setPic(playlist.optString("pic"));
								playlistInfo.setTags(playlist.optString("tags"));
								playlistInfo.setIntro(playlist.optString("intro"));
								playlistInfo.setMusicLibId(playlist.optInt("musiclib_id"));
								listPlaylists.add(playlistInfo);
							}
							result.setPlaylists(listPlaylists);
						}
					} else {
						result.setStatus(0);
						// error_code is 0 when the reply does not include it.
						int errCode = jsonResp.optInt("error_code");
						result.setErrorCode(errCode);
						result.setPlaylists(null);
					}
				} catch (Exception e) {
					DebugLog.e(e);
					result.setStatus(0);
					result.setPlaylists(null);
				}
			}

		}
		
	}
}
