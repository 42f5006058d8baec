/*
 * Shares a playlist as a chat message of type 254. buildShareJson stores ShareList getters under
 * playlist keys, and parseShareList is its mirror, so a key or mapping changed in one must change
 * in the other. parseJson keeps the "data" object as content and always yields a non-null
 * ShareList.
 */
package com.zaltatro.android.app.msgchat.content;

import com.zaltatro.android.kuqun.utils.BillTypeUtils;
import com.zaltatro.framework.share.entity.ShareList;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePlaylistMsg extends BaseContentMsg {
    private String content;
    private ShareList shareList;

    public SharePlaylistMsg(String message) {
        super(message);
    }

    @Override
    public String buildJson() {
        JSONObject jb = new JSONObject();
        try {
            writeBaseJson(jb);
            jb.put("data", new JSONObject(content));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    @Override
    public void parseJson(String message) {
        try {
            JSONObject jb = new JSONObject(message);
            readBaseJson(jb);
            content = jb.getJSONObject("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing "data" leaves content null; parsing "{}" then gives a ShareList with default
        // values instead of null.
        shareList = parseShareList(content != null ? content : "{}");
    }

    /**
     * type goes to entrance and song to hash; content is built here so buildJson can run right
     * away.
     */
    public SharePlaylistMsg(ShareList shareList, int type, String label, int source, String song, int sourceType) {
        msgType = 254;
        this.label = label;
        alert = "[分享歌单]";
        entrance = type;
        this.source = source;
        content = buildShareJson(shareList);
        hash = song;
        this.sourceType = sourceType;
    }

    /**
     * 创建分享歌单消息的内容
     */
    public static String create(ShareList shareList, int type, String label,
                                int source, String song, int sourceType) {
        SharePlaylistMsg msg = new SharePlaylistMsg(shareList, type, label, source, song, sourceType);
        return msg.buildJson();
    }

    private String buildShareJson(ShareList shareList) {
        JSONObject jb = new JSONObject();
        try {
            // checked maps to source 5 and unchecked to 1; on parsing only 5 maps back to true,
            // and any other value, 1 included, gives false.
            jb.put("source", shareList.isChecked() ? 5 : 1);
            jb.put("globalId", shareList.getSummary());
            jb.put("songlistid", shareList.getPageNo());
            jb.put("imgurl", shareList.getAlbum());
            jb.put("listname", shareList.getArtist());
            jb.put("author", shareList.getLabel());
            // authorid and listid are written as strings; parseShareList turns them back into
            // numbers.
            jb.put("authorid", String.valueOf(shareList.getStartTime()));
            jb.put("listid", String.valueOf(shareList.getListType()));
            // The name is converted by BillTypeUtils here and converted back by fromBillType when
            // parsing.
            jb.put("billtype", BillTypeUtils.toBillType(shareList.getName()));
            jb.put("listtype", shareList.getDuration());
            jb.put("content", shareList.getGenre());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb.toString();
    }

    private ShareList parseShareList(String message) {
        ShareList list = new ShareList();
        try {
            JSONObject jsonObject = new JSONObject(message);
            list.setPageNo(jsonObject.optInt("songlistid"));
            list.setSummary(jsonObject.optString("globalId"));
            list.setChecked(jsonObject.optInt("source") == 5);
            list.setAlbum(jsonObject.optString("imgurl"));
            list.setArtist(jsonObject.optString("listname"));
            list.setLabel(jsonObject.optString("author"));
            // Both conversions share one try: a non-numeric authorid such as "abc" throws before
            // listid is read, so listid keeps its default while the fields after the block are
            // still set.
            try {
                // A missing key falls back to "0", so authorid and listid become 0 rather than
                // throwing.
                list.setStartTime(Long.valueOf(jsonObject.optString("authorid","0")));
                list.setListType(Integer.valueOf(jsonObject.optString("listid","0")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            list.setName(BillTypeUtils.fromBillType(jsonObject.optInt("billtype")));
            list.setDuration(jsonObject.optInt("listtype"));
            list.setGenre(jsonObject.optString("content"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public ShareList getShareList() {
        return shareList;
    }
}
