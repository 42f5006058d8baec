/*
 * Queue entity for a user playlist that mirrors its playlist-specific fields onto the base fields.
 * fillFrom copies the wrapper's playlist data and then sets id, imgUrl, title and author from it;
 * fromJson copies those base fields back into listId, coverUrl, listName and name. The remaining
 * playlist fields travel in the ext-info JSON. After loading, available records whether database
 * data can back playback, and equality and hashing hinge on the global collection id.
 */
package com.zaltatro.common.player.queue;

import android.text.TextUtils;

import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPlaylistQueue extends QueueInfoEntity
{
    public int listId;
    public String name;
    public String listName;
    public int musicLibId;
    public String coverUrl;

    public long createUserId;
    public int createListId;
    public int playlistType;
    public int playlistSource;

    /**
     * 是否已经确保能播放
     */
    public boolean available = false;

    public String globalCollectionId;

    public UserPlaylistQueue(){
        super();
        typeName = "歌单";
        typeCode = 1;
    }

    @Override
    public void fillFrom(KGMusicWrapper wrapper) {
        super.fillFrom(wrapper);
        this.listId = wrapper.getInfo().getListId();
        createListId = wrapper.getInfo().getCreateListId();
        playlistType = wrapper.getInfo().getPlaylistType();
        name = wrapper.getInfo().getName();
        createUserId = wrapper.getInfo().getCreateUserId();
        listName = wrapper.getInfo().getListName();
        musicLibId = wrapper.getInfo().getMusicLibId();
        globalCollectionId = wrapper.getInfo().getGlobalCollectionId();
        playlistSource = wrapper.getInfo().getPlaylistSource();
        coverUrl = wrapper.getInfo().getCoverUrl();

        id = listId;
        imgUrl = coverUrl;
        title = listName;
        author = name;
    }

    @Override
    public void fromJson(String json) {
        super.fromJson(json);
        listId = id;
        coverUrl = imgUrl;
        listName = title;
        name = author;
        // Type name and code are set again after the base parse, so a restored queue always
        // reports itself as a playlist.
        typeName = "歌单";
        typeCode = 1;
        available = checkAvailable();
    }

    @Override
    public void parseExtInfo(String extInfo){
        super.parseExtInfo(extInfo);
        try {
            JSONObject subJson = new JSONObject(extInfo);
            // optInt and optLong give 0 for absent keys, and optString gives an empty string.
            createListId = subJson.optInt("play_list_create_list_id");
            playlistType = subJson.optInt("play_list_type");
            playlistSource = subJson.optInt("play_list_source");
            musicLibId = subJson.optInt("music_lib_id");
            globalCollectionId = subJson.optString("global_collection_id");
            createUserId = subJson.optLong("play_list_create_user_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getExtInfo() {
        String extInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("play_list_create_list_id" , createListId);
            jsonObject.put("play_list_type", playlistType);
            jsonObject.put("play_list_source", playlistSource);
            jsonObject.put("music_lib_id", musicLibId);
            jsonObject.put("play_list_create_user_id", createUserId);
            jsonObject.put("global_collection_id", globalCollectionId);

            extInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extInfo;
    }

    /**
     * 检测歌单是否可播放
     */
    private boolean checkAvailable() {
        int menuType = musicLinkSource;
        // Link sources 1012, 1008 and 1009 count as playable without a database check. Otherwise,
        // playlist source 2 counts rows by music library id, and any other source counts network
        // playlists by creator, created list id, the fixed value 2 and the source. A count of zero
        // or less means not playable.
        if(menuType == 1012 || menuType == 1008 || menuType == 1009) {
            return true;
        }
        int count;
        if(playlistSource == 2) {
            count = KGPlayListDao.countByMusicLibId(musicLibId);
        }
        else {
            count = KGPlayListDao.countNetPlaylist(createUserId, createListId, 2, playlistSource);
        }
        if(count <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = super.equals(obj);
        if (res) {
            UserPlaylistQueue other = (UserPlaylistQueue) obj;
            // For link source 1012 the creator user id must match as well as the global collection
            // id; other sources compare only the global collection id, with two nulls counting as
            // equal.
            if(musicLinkSource == 1012){
                if (createUserId != other.createUserId) {
                    return false;
                } else if(!TextUtils.equals(globalCollectionId, other.globalCollectionId)) {
                    return false;
                }else {
                    return true;
                }
            } else{
                if(TextUtils.equals(globalCollectionId, other.globalCollectionId)){
                    return true;
                }
                return false;
            }
        }
        return res;
    }

    @Override
    public int hashCode() {
        // Hashes only the global collection id, which both equals branches require to match; a
        // null id hashes to 31.
        return Arrays.hashCode(new Object[]{globalCollectionId});
    }
}
