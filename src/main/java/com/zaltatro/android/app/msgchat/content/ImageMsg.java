package com.zaltatro.android.app.msgchat.content;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message type 250, a picture: its path (a local file until the message centre uploads it) and
 * its size when known; the list shows "[图片]".
 */
public class ImageMsg extends BaseContentMsg {

    private String path;
    private int width;
    private int height;

    public ImageMsg(String message) {
        super(message);
    }

    public ImageMsg(String path, int type, String label, int source, int width, int height) {
        msgType = 250;
        this.label = label;
        alert = "[图片]";
        entrance = type;
        this.source = source;
        this.path = path;
        this.width = width;
        this.height = height;
    }

    /** The content of a picture message whose size is not known. */
    public static String create(String path, int type, String label, int source) {
        return new ImageMsg(path, type, label, source, 0, 0).buildJson();
    }

    public static String createWithSize(String path, int type, String label, int source, int width, int height) {
        return new ImageMsg(path, type, label, source, width, height).buildJson();
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String buildJson() {
        JSONObject jb = new JSONObject();
        try {
            writeBaseJson(jb);
            jb.put("url", path);
            jb.put("width", width);
            jb.put("height", height);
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
            path = jb.optString("url");
            width = jb.optInt("width");
            height = jb.optInt("height");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
