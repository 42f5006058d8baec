package com.zaltatro.android.advertise.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.fanxing.enterproxy.Source;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** The pages an ad's jump link leads to, and the reading of the links it carries. */
public class AdJumpHelper {

    /**
     * The voice group (kuqun) home at tabId, or the chat of the group kuqunId when there is one (the
     * kuqun module opens both), counted under pagePath.
     */
    public static void openKuqun(AbsBaseActivity activity, int tabId, long kuqunId, String pagePath) {
        if (kuqunId > 0) {
            KuqunCommonNavUtil.openChatFragment(activity, (int) kuqunId, pagePath);
        } else {
            KuqunCommonNavUtil.openDiscoverTab(tabId, pagePath);
        }
    }

    /** The link as it reads once its percent-escapes are undone; the link itself when it has none or can't be read. */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.contains("%")) {
            return url;
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }

    /** Enters the live room that the link names by its "roomId" (or "id"); nothing for a link without one. */
    public static void openLive(Context context, AbsFrameworkFragment fragment, String url, Source source, String clickTag) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String roomId = uri.isHierarchical() ? uri.getQueryParameter("roomId") : null;
        if (TextUtils.isEmpty(roomId) && uri.isHierarchical()) {
            roomId = uri.getQueryParameter("id");
        }
        if (!TextUtils.isEmpty(roomId)) {
            RoomEnterUtil.enterPcRoom(context, roomId, source);
        }
    }

    /** The short-video page's parameters: the text itself when it is JSON, else its link's query as a JSON object; null when empty. */
    public static JSONObject parseShortVideoJson(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String text = url.trim();
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                return null;
            }
        }
        Uri uri = Uri.parse(text);
        if (!uri.isHierarchical()) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                json.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }
}
