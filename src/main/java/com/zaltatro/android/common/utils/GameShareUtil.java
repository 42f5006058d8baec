/*
 * Turns a JSON string into share contents and hands them to ShareUtils. shareMulti expects three
 * objects, defaultShare, tencent and weibo, each with link, image, intro and title, and shares
 * only when the default link is not empty. shareOld reads one such object and builds the tencent
 * and weibo texts from the title and link. Link and image are URL-decoded as UTF-8 in both paths,
 * and any parse failure ends the call without sharing.
 */
package com.zaltatro.android.common.utils;

import android.content.Context;
import android.util.Xml;

import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.share.common.ShareUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GameShareUtil {
    public static void shareMulti(Context context, Initiator playerHelper, String json) {
        try {
            // A missing one of the three objects throws JSONException before anything is built.
            JSONObject jSONObject = new JSONObject(json);
            JSONObject defaultJson = jSONObject.getJSONObject("defaultShare");
            JSONObject qqShareJson = jSONObject.getJSONObject("tencent");
            JSONObject weiboJson = jSONObject.getJSONObject("weibo");

            ShareCustomContent defaultcontent = createCustomContentByJson(defaultJson);
            ShareCustomContent qqShareContent = createCustomContentByJson(qqShareJson);
            ShareCustomContent weiboContent = createCustomContentByJson(weiboJson);


            if (defaultcontent.getLink().isEmpty()) {
                return;
            }
            ShareUtils.shareGame(context, playerHelper, defaultcontent, qqShareContent, weiboContent);

        } catch (Exception e) {
            // Every failure, including a default content left null by a missing field, is only
            // logged and nothing is shared.
            DebugLog.printException(e);
        }
    }

    public static void shareOld(Context context, Initiator playerHelper, String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            String link = jSONObject.getString("link");
            link = URLDecoder.decode(link, Xml.Encoding.UTF_8.name());
            String pic = jSONObject.getString("image");
            pic = URLDecoder.decode(pic, Xml.Encoding.UTF_8.name());
            String content = jSONObject.getString("intro");
            String title = jSONObject.getString("title");
            // The check runs after decoding, so an encoded empty link also stops the share here.
            if (link.isEmpty()) {
                return;
            }

            ShareCustomContent defaultCon = ShareUtils.createCustomContent(title, content, pic, link);
            // The tencent and weibo texts do not use intro; they come from fixed templates around
            // the title.
            ShareCustomContent qqCon = ShareUtils.createCustomContent(title, oldShareContentForTencent(title), pic, link);
            ShareCustomContent weiboCon = ShareUtils.createCustomContent(title, oldShareContentForSina(title, link), pic, link);
            ShareUtils.shareGameOld(context, playerHelper, defaultCon, qqCon, weiboCon);

        } catch (JSONException e) {
            DebugLog.printException(e);
        } catch (UnsupportedEncodingException e) {
            DebugLog.printException(e);
        } catch (Exception ignore) {

        }
    }

    /**
     * Returns null for a null object, or when any of the four fields is missing or cannot be
     * decoded. The error is logged, not thrown.
     */
    private static ShareCustomContent createCustomContentByJson(JSONObject json) {
        ShareCustomContent content = null;
        if (json != null) {
            try {
                String url = json.getString("link");
                url = URLDecoder.decode(url, Xml.Encoding.UTF_8.name());
                String pic = json.getString("image");
                pic = URLDecoder.decode(pic, Xml.Encoding.UTF_8.name());
                String intro = json.getString("intro");
                String title = json.getString("title");

                content = ShareUtils.createCustomContent(title, intro, pic, url);
            } catch (JSONException e) {
                DebugLog.printException(e);
            } catch (UnsupportedEncodingException e) {
                DebugLog.printException(e);
            }
        }
        return content;
    }

    public static String oldShareContentForTencent(String title) {
        // Puts the title in 《》 between a fixed lead-in and a fixed closing phrase.
        String content = "【推荐】好玩的游戏 - " + "《" + title + "》" + "，快来一起玩吧！";
        return content;
    }

    public static String oldShareContentForSina(String title, String link) {
        // Puts the title between # marks, adds fixed text, then a space and the link: title T and
        // link L end in "… L".
        String content = "#" + title + "#" + "真的很好玩喔，介绍给你们！（来自#晨星听歌安卓版#之晨星游戏） " + link;
        return content;
    }
}
