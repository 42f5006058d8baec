/*
 * Reads single fields out of JSON message content and keeps a per-user cache of relationship
 * entries for chat partners. The small getters parse the content string and fall back to a fixed
 * value (0, -1 or "") when it is empty or malformed. The cache lives in the "stranger_list"
 * preferences file under the current valid user's decimal id, as a JSON array of {userid,
 * relation}, converted by jsonToList and listToJson. isStrangerHidden checks that cache first and
 * asks RelationshipProtocol only on a miss, storing a good answer through addStranger.
 */
package com.zaltatro.common.msgcenter.badge;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgSystemEntity;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.protocol.RelationshipProtocol;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NumberParser2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;

public class StrangerMsgHelper {
	private static String strangerPrefName = "stranger_list";

	/**
	 * Gives -1 for empty content, and 0 when the JSON is malformed or has no "source", since
	 * getInt throws for a missing key.
	 */
	public static int getSource(String content) {
		if (TextUtils.isEmpty(content))
			return -1;
		try {
			JSONObject object = new JSONObject(content);
			return object.getInt("source");
		} catch (JSONException e) {
		}
		return 0;
	}

    /**
     * Gives "" for empty or malformed content, but "0" when the JSON parses and lacks "opt_type".
     */
    public static String getOptType(String content) {
        if (TextUtils.isEmpty(content))
            return "";
        try {
            JSONObject object = new JSONObject(content);
            return object.optString("opt_type", "0");
        } catch (JSONException e) {
        }
        return "";
    }

	public static int getGroupId(String content) {
		int id = 0;
		try {
			JSONObject object = new JSONObject(content);
			id = object.getInt("groupid");
		} catch (JSONException e) {
		}
		return id;
	}

	public static int getMsgType(String content) {
		int type = 0;
		try {
			JSONObject object = new JSONObject(content);
			type = object.getInt("msgtype");
		} catch (JSONException e) {

		}
		return type;
	}

	/**
	 * Gives -1 when extData is empty, has no "fakeid" or holds text that is not a long. For
	 * example {"fakeid":"123"} gives 123, while {"fakeid":"abc"} logs the parse error and gives
	 * -1.
	 */
	public static long getFakeId(String extData) {
		long fakeId = -1;
		if (TextUtils.isEmpty(extData))
			return fakeId;

		try {
			JSONObject jData = new JSONObject(extData);
			String fakeidStr = jData.optString("fakeid", "");
			if (!TextUtils.isEmpty(fakeidStr))
				fakeId = Long.parseLong(fakeidStr);
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		return fakeId;
	}

	public static String getNickname(String content) {
		if (TextUtils.isEmpty(content))
			return "";
		try {
			JSONObject object = new JSONObject(content);
			String nickname = object.optString("nickname");
			if (!TextUtils.isEmpty(nickname))
				return nickname;
		} catch (JSONException e) {
		}
		return "";
	}

	/**
	 * Removes every stored entry with the same userId and appends the new one, so adding a user
	 * again replaces the old entry and moves it to the end. With no valid user the list is not
	 * saved.
	 */
	public static void addStranger(RelationshipEntity relationEntity) {
		ArrayList<RelationshipEntity> strangers = loadStrangerList();
		ArrayList<RelationshipEntity> rmStrangers = new ArrayList<RelationshipEntity>();
		if (strangers == null)
			strangers = new ArrayList<RelationshipEntity>();
		for (RelationshipEntity entity : strangers) {
			if (entity.userId == relationEntity.userId)
				rmStrangers.add(entity);
		}
		strangers.removeAll(rmStrangers);
		strangers.add(relationEntity);
		saveStrangerList(strangers);
	}

	/**
	 * Saves only when the stored list is non-empty; a user not in it leads to an unchanged
	 * rewrite.
	 */
	public static void removeStranger(long userId) {
		ArrayList<RelationshipEntity> strangers = loadStrangerList();
		ArrayList<RelationshipEntity> rmEntity = new ArrayList<RelationshipEntity>();
		if (strangers != null && strangers.size() > 0) {
			for (RelationshipEntity entity : strangers) {
				if (entity.userId == userId)
					rmEntity.add(entity);
			}
			strangers.removeAll(rmEntity);
			saveStrangerList(strangers);
		}
	}

	/**
	 * Returns true for userId 0 without any lookup. A cached entry answers with its canInteract().
	 * On a miss, the protocol result is cached and used only when isOk(); otherwise true is
	 * returned.
	 */
	public static boolean isStrangerHidden(long userId) {
		if(userId==0)return true;
		boolean isStrangerHidden = true;
		ArrayList<RelationshipEntity> strangers = loadStrangerList();
		if (strangers != null && strangers.size() > 0) {
			for (RelationshipEntity entity : strangers) {
				if (entity.userId == userId)
					return entity.canInteract();
			}
		}
		RelationshipEntity relationEntity = new RelationshipProtocol().getRelationship(userId, 0);

		if (relationEntity.isOk()) {
			addStranger(relationEntity);
			isStrangerHidden = relationEntity.canInteract();
		}
		return isStrangerHidden;
	}

	/**
	 * True only for tags starting with "mixeschat:" whose msgtype is 5, 213, 214, 217, 218, 220,
	 * 221 or 222.
	 */
	public static boolean isMixesChatMsg(MsgEntity entity) {
		if ((entity.tag.startsWith("mixeschat:") && (entity.msgtype == 213
				|| entity.msgtype == 222
				|| entity.msgtype == 214 || entity.msgtype == 217
				|| entity.msgtype == 218
				|| entity.msgtype == 221
				|| entity.msgtype == 220))
				|| (entity.tag.startsWith("mixeschat:") && (entity.msgtype == 5))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null, not an empty list, when there is no valid user; a missing key reads as "" and
	 * becomes an empty list.
	 */
	public static ArrayList<RelationshipEntity> loadStrangerList() {
		long userId = UserPrefs.getValidUserId();
		if (userId <= 0)
			return null;
		SharedPreferences sharedPreferences = KGCommonApplication.getContext().getSharedPreferences(strangerPrefName, Context.MODE_PRIVATE);
		String json = sharedPreferences.getString("" + userId, "");
		return jsonToList(json);
	}

	public static void saveStrangerList(ArrayList<RelationshipEntity> relations) {
		long userId = UserPrefs.getValidUserId();
		if (userId <= 0)
			return;
		String json = listToJson(relations);
		SharedPreferences sharedPreferences = KGCommonApplication.getContext().getSharedPreferences(strangerPrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("" + userId, json);
		editor.commit();
	}

	/**
	 * A null or empty list, or any JSONException while building, gives "", which jsonToList reads
	 * back as an empty list.
	 */
	public static String listToJson(ArrayList<RelationshipEntity> entities) {
		String json = "";
		if (entities != null && entities.size() > 0) {
			JSONArray array = new JSONArray();
			for (int i = 0, size = entities.size(); i < size; i++) {
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("userid", entities.get(i).userId);
					jObject.put("relation", entities.get(i).relation);
					array.put(jObject);
				} catch (JSONException e) {
					DebugLog.logException(e);
					return "";
				}
			}
			return array.toString();
		}
		return json;
	}

	/**
	 * Malformed JSON keeps the entries parsed before the error; missing fields become 0.
	 */
	public static ArrayList<RelationshipEntity> jsonToList(String json) {
		ArrayList<RelationshipEntity> entities = new ArrayList<RelationshipEntity>();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					RelationshipEntity entitie = new RelationshipEntity();
					JSONObject jObject = array.getJSONObject(i);
					entitie.userId = jObject.optLong("userid");
					entitie.relation = jObject.optInt("relation");
					entities.add(entitie);
				}
			} catch (JSONException e) {
				DebugLog.logException(e);
			}
		}
		return entities;
	}

	/**
	 * 解析出id列表
	 */
	public static Set<Long> parseIdSet(String friendlist) {
		// Duplicates collapse and the first bad token ends parsing: "1,2,2" gives {1, 2}, and both
		// "1,x,3" and "1, 2" give {1}, because spaces are not trimmed.
		Set<Long> userIdList = new HashSet<Long>();
		try {
			if (!TextUtils.isEmpty(friendlist)) {
				String[] userids = friendlist.split(",");
				for (String userid : userids) {
					userIdList.add(Long.parseLong(userid));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userIdList;
	}
	
	/**
	 * 解析系统消息
	 */

	public static MsgSystemEntity parseSystemMsg(String content) {
		// Fields are copied as read: "logourl" goes to actionUrl and "content" to imageUrl.
		// jumpInfo is attached only when "button" is non-empty. A number in it that fails to parse
		// stops the method there, leaving jumpInfo unset while the top-level fields stay filled.
		MsgSystemEntity entity = new MsgSystemEntity();
		MsgSystemEntity.JumpInfo jumpInfo = new MsgSystemEntity.JumpInfo();
		try {
			JSONObject array = new JSONObject(content);
			entity.jumpType = array.optInt("jumptype", 0);
			entity.title = array.optString("title", "");
			entity.actionUrl = array.optString("logourl", "");
			entity.imageUrl = array.optString("content", "");

			if (!TextUtils.isEmpty(array.optString("button"))) {
				// optString returns a nested object as its JSON text, so "button" may be either an
				// object or a string holding one.
				JSONObject array2 = new JSONObject(array.optString("button"));
				if (!TextUtils.isEmpty(array2.optString("list_id"))) {
					jumpInfo.type = Integer.parseInt(array2.optString("list_id", "0"));
				}
				if (!TextUtils.isEmpty(array2.optString("list_user_id"))) {
					jumpInfo.objectId = Long.parseLong(array2.optString("list_user_id", "0"));
				}
				if (!TextUtils.isEmpty(array2.optString("specialid"))) {
					jumpInfo.flag = Integer.parseInt(array2.optString("specialid", "0"));
				}
				if (!TextUtils.isEmpty(array2.optString("global_id"))) {
					jumpInfo.data = (array2.optString("global_id"));
				}
				if (array2.optJSONObject("new_songinfo") != null) {
					JSONObject obj = array2.optJSONObject("new_songinfo");
					// The song info is kept only when its "album_audio_id" parses to a positive
					// number.
					if(obj!=null&&NumberParser2.parseInt(obj.optString("album_audio_id")) > 0){
						jumpInfo.json = obj;				
					}
				}
				jumpInfo.iconUrl = array2.optString("url", "");
				jumpInfo.title = array2.optString("title", "");


				entity.jumpInfo = jumpInfo;
			}
		} catch (JSONException exception) {
			DebugLog.logException(exception);
		} catch (NumberFormatException e) {
			DebugLog.logException(e);
		}
		return entity;
	}
	
	/**
	 * 获得message的head
	 */
	public static String getMsgHead(String content){
		// Falls back to "title" when "head" is missing or empty; malformed content gives "".
		String head = "";
		try {
			JSONObject object = new JSONObject(content);
			head = object.optString("head");
			if(TextUtils.isEmpty(head))
				head = object.optString("title");
		} catch (JSONException exception) {

		}
		return head;
	}
	
	/**
	 * 判断是否匹配私聊
	 */
	public static boolean isMchatTarget(String target){
        // Without a valid user nothing matches; otherwise only targets with the "mchat:" prefix
        // and one fixed target do.
        if(!UserPrefs.hasValidUser())
        	return false;
		if(!TextUtils.isEmpty(target)){
			if(target.startsWith("mchat:")||target.equals("singer:780333")){
				return true;
			}
		}
		return false;
	}
}
