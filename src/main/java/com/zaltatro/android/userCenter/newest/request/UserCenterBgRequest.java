/*
 * Posts the logged-in user's id plus extra fields to the user-center background endpoint. It
 * parses the reply into a ZoneListState of RecommendSection groups, each holding RecommendSong
 * pictures. fetchUserCenterBg runs a UserCenterBgPostPackage through NetworkManager, then has a
 * UserCenterBgHandler read the reply text from its inherited indicatorView field. When the request
 * was built with needCache, the raw JSON of a successful reply is stored in KeyValueStore before
 * parsing. The static parseUserCenterBg takes the JSON as a parameter, so stored text can be
 * parsed the same way.
 */
package com.zaltatro.android.userCenter.newest.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.userCenter.newest.entity.RecommendSection;
import com.zaltatro.android.userCenter.newest.entity.RecommendSong;
import com.zaltatro.android.userCenter.newest.entity.ZoneListState;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userCenter.request.BaseUserInfoRequest;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterBgRequest {
    /**
     * Read by the inner handler; a status-1 reply is written to the key-value store only when this
     * is true.
     */
    private boolean needCache = false;
    
    class UserCenterBgPostPackage extends BaseUserInfoRequest {
        
        public UserCenterBgPostPackage() {
        }
        
        @Override
        public HttpEntity getPostRequestEntity() {
            HttpEntity entity = null;
            try {
                UserInfo2 user = UserPrefs.getLoginUserInfo();
                
                JSONObject obj = new JSONObject();
                // The inherited dragIcon entries are copied after userid, so an entry keyed userid
                // replaces it. Any failure here, such as a null login user info, returns a null
                // entity.
                obj.put("userid", user.userId);
                
                Iterator<Entry<String, Object>> it = dragIcon.entrySet().iterator();
                while(it.hasNext()){
                    Entry<String, Object> entry = it.next();
                    obj.put(entry.getKey(), entry.getValue());
                }
                String data = obj.toString();
                entity = new StringEntity(data);
            } catch (Exception e) {
                if(DebugLog.isDebug()){
                    e.printStackTrace();
                } 
            }
            return entity;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.USER_CENTER_BG_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }
    
    public UserCenterBgRequest(boolean needCache) {
        this.needCache = needCache;
    }

    /**
     * An exception from execute skips parsing, so the returned state keeps its defaults.
     */
    public ZoneListState fetchUserCenterBg(){
        ZoneListState listState = new ZoneListState();
        UserCenterBgPostPackage requestPackage = new UserCenterBgPostPackage();
        ResponseHandler handler = new UserCenterBgHandler();
        
        try {
            NetworkManager.getInstance().execute(requestPackage, handler);
            handler.getResponseData(listState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listState;
    }

    class UserCenterBgHandler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object data) {
            ZoneListState zoneState = (ZoneListState) data;
            parseResponse(zoneState);
        }

        public void parseResponse(ZoneListState listState) {
            // No reply text leaves listState untouched.
            if (indicatorView == null) {
                return;
            }
            String json = indicatorView;
            try {
                JSONObject obj = new JSONObject(json);
                listState.setType(obj.getInt("status"));
                // Cached only for status 1 and before parsing, so a reply that later fails inside
                // parseUserCenterBg is still stored.
                if(needCache && listState.getType() == 1){
                    KeyValueStore.getInstance(KGCommonApplication.getContext()).put("ucenter_bg_json_key", json);
                }
                parseUserCenterBg(json, listState);
                
            } catch (Exception e) {
                // Reached when the reply is not JSON, has no integer status, or caching throws;
                // parseUserCenterBg catches its own failures.
                listState.setType(0);
                if(DebugLog.isDebug()){
                    e.printStackTrace();
                } 
            }
        }
    }
    
    /**
     * With status 1 it fills time, count and title (from url_prefix), plus the sections when lists
     * is non-empty. With status 0 it stores error_code as the level, and any other status sets
     * only the type. A status-1 reply without a data object, or a non-object array element, throws
     * and resets the type to 0, keeping fields already set.
     */
    public static void parseUserCenterBg(String json, ZoneListState listState){
        try {
            JSONObject obj = new JSONObject(json);
            listState.setType(obj.getInt("status"));
            if(listState.getType() == 1){
                JSONObject data = obj.getJSONObject("data");
                listState.setTime(data.optLong("addtime"));
                listState.setCount(data.optInt("total"));
                listState.setTitle(data.optString("url_prefix"));
                JSONArray lists  = data.optJSONArray("lists");
                // Sections are handed to listState only after every element parses, so a failure
                // partway leaves items unchanged.
                if(lists != null && lists.length() > 0){
                    RecommendSection section;
                    ArrayList<RecommendSection> sections = new ArrayList<RecommendSection>();
                    for(int j = 0; j < lists.length(); j++){
                        JSONObject item = lists.getJSONObject(j);
                        section = new RecommendSection();
                        section.setTid(item.optInt("tid"));
                        section.setTname(item.optString("tname"));
                        ArrayList<RecommendSong> songs = new ArrayList<RecommendSong>();
                        JSONArray pics = item.optJSONArray("pics");
                        // A section with no pics array still gets an empty song list.
                        for(int x = 0; pics != null && x < pics.length(); x++){
                            JSONObject pic = pics.getJSONObject(x);
                            RecommendSong song = new RecommendSong();
                            song.setPic(pic.optString("pic"));
                            song.setName(pic.optString("name"));
                            // vip_ex maps to true only for exactly 1; 0, 2 or a missing key all
                            // give false.
                            song.setVipEx(pic.optInt("vip_ex") == 1);
                            song.setId(pic.optInt("id"));
                            song.setStaticPic(pic.optString("static_pic"));
                            songs.add(song);
                        }
                        section.setSongs(songs);
                        sections.add(section);
                    }
                    listState.setItems(sections);
                }
            }else if(listState.getType() == 0){
                listState.setLevel(obj.optInt("error_code"));
            }
        } catch (Exception e) {
            listState.setType(0);
            if(DebugLog.isDebug()){
                e.printStackTrace();
            } 
        }
        
    }
}
