package com.zaltatro.android.app.msgchat.content;

import com.zaltatro.framework.share.entity.ShareList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message type 213, a shared card (a page of the app shown as a card): its title, picture and
 * hash; the list shows "[分享]" with the title.
 */
public class ShareCardMsg extends BaseContentMsg {

    private String title;
    private String imageUrl;

    public ShareCardMsg(String message) {
        super(message);
    }

    public ShareCardMsg(ShareList shareList, int type, String label, int source, String path, int sourceType) {
        msgType = 213;
        this.label = label;
        title = shareList.getTitle();
        imageUrl = shareList.getImageUrl();
        alert = "[分享]" + (title == null ? "" : title);
        entrance = type;
        this.source = source;
        hash = shareList.getHash();
        this.sourceType = sourceType;
    }

    public static String create(ShareList shareList, int type, String label, int source, String path, int sourceType) {
        return new ShareCardMsg(shareList, type, label, source, path, sourceType).buildJson();
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String buildJson() {
        JSONObject jb = new JSONObject();
        try {
            writeBaseJson(jb);
            jb.put("title", title);
            jb.put("imgurl", imageUrl);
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
            title = jb.optString("title");
            imageUrl = jb.optString("imgurl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
