package com.zaltatro.common.share;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A page's share of several images: its title, text, link and image addresses, read from the page's JSON. */
public class ShareWeiBoMultiContent {
    /** The kind of share, as the share reports name it. */
    public String type;
    /** Where the share comes from, as the share reports name it. */
    public String source;
    private String pageSource;
    private String title;
    private String text;
    private String url;
    private final ArrayList<String> images = new ArrayList<>();

    /** Reads {"title", "text" (or "content"), "url", "images": [...]}; an unreadable JSON gives an empty content. */
    public static ShareWeiBoMultiContent parse(String json) {
        ShareWeiBoMultiContent content = new ShareWeiBoMultiContent();
        if (TextUtils.isEmpty(json)) {
            return content;
        }
        try {
            JSONObject obj = new JSONObject(json);
            content.title = obj.optString("title");
            content.text = obj.optString("text", obj.optString("content"));
            content.url = obj.optString("url");
            JSONArray array = obj.optJSONArray("images");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String image = array.optString(i);
                    if (!TextUtils.isEmpty(image)) {
                        content.images.add(image);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return content;
    }

    public String getPageSource() {
        return pageSource;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getImages() {
        return images;
    }
}
