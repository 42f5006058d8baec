/*
 * Requests a page of ringtones from a configured URL and turns the JSON reply into a
 * RingtoneAudioListRetEntity of ImageRingtone items. fetchRingtones stores the caller's URL in a
 * field before buildParams reads it. The request parameters therefore come either from default
 * paging values or from that URL's query, plus device and user identifiers. parseResponse fills
 * the header fields, then each ringtone's metadata, expiry-adjusted type and local file path.
 */
package com.zaltatro.android.app.tabting.recommend.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.module.ringtone.model.ImageRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.module.ringtone.model.RingtoneAudioListRetEntity;
import com.zaltatro.common.module.ringtone.model.RingtoneImageInfo;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;

import okhttp3.ResponseBody;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingtoneListFetcher {
    private String url;
    private int pageNum = 1;
    private int pageSize = 50;

    private Map<String, Object> buildParams() {
        String channel = PreferenceManager2.getInstance().getChannel();
        if (TextUtils.isEmpty(channel)) {
            channel = DisplayUtils.getChannel(KGCommonApplication.getContext());
        }
        String netType = channel.equals("") ? "0 1" : (channel.equals("") ? "0 2" : (channel.equals("") ? "0 3" : "0"));

        Map<String, Object> params = new HashMap<>();

        // Without a URL, fixed platform and paging values are sent; with one, its query replaces
        // them, so "list?x=1&y=2" gives x=1 and y=2, with %20 turned into spaces first. A URL
        // without '?' is parsed whole.
        if (TextUtils.isEmpty(url)) {
            params.put("plat", "1");
            params.put("ctid", "4");
            params.put("", netType);
            params.put("", String.valueOf(pageNum));
            params.put("", String.valueOf(pageSize));
        } else {
            url = url.replace("%20", " ");
            String query = url.substring(url.lastIndexOf("?") + 1);
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                String[] kv = pair.split("=");
                params.put(kv[0], kv[1]);
            }
        }

        int clientVersion = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // mid is an MD5 of the device ID; dfid falls back to "-" when empty, and the user ID is
        // sent only when it is positive.
        String deviceNo = StringUtils.md5(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        String androidId = PreferenceManager2.getInstance().getUuid();
        String deviceId = PreferenceManager2.getInstance().getDfid();

        params.put("clientver", clientVersion + "");
        params.put("dfid", TextUtils.isEmpty(deviceId) ? "-" : deviceId);
        params.put("mid", deviceNo);
        params.put("uuid", androidId);
        if (UserPrefs.getValidUserId() > 0) {
            params.put("kugouid", String.valueOf(UserPrefs.getValidUserId()));
        }
        return params;
    }

    public String[] getUrls() {
        return new String[]{ConfigManager.getInstance().getString(AppConstants.RINGTONE_LIST_URL)};
    }

    /**
     * Sets url before the params are built, because they depend on it. Any failure in the call or
     * in parsing is printed and yields null.
     */
    public RingtoneAudioListRetEntity fetchRingtones(String url) {
        this.url = url;
        try {
            ResponseBody body = MusicZoneHttp.createCall(getUrls(), buildParams(), "ringtone").a().d();
            return parseResponse(body.string());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private RingtoneAudioListRetEntity parseResponse(String json) {
        RingtoneAudioListRetEntity result = new RingtoneAudioListRetEntity();
        try {
            JSONObject root = new JSONObject(json);
            // The header is read first, so a non-success code returns the entity with only the
            // header set; a missing header field throws, and the catch returns an empty entity.
            String resCode = root.getString("resCode");
            result.setResCode(resCode);
            result.setNextPage(root.getString("nextPage"));
            result.setResCounter(root.getInt("resCounter"));

            if (!TextUtils.equals(resCode, "000000")) {
                return result;
            }

            // "response" is read as a string and parsed again, which org.json allows whether it
            // holds an object or its JSON text. Without musicInfo the method returns null rather
            // than the entity.
            JSONObject response = new JSONObject(root.getString("response"));
            if (!response.has("musicInfo")) {
                return null;
            }

            JSONArray musicInfoArray = response.getJSONArray("musicInfo");
            int count = musicInfoArray.length();
            List<ImageRingtone> ringtones = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                JSONObject item = musicInfoArray.getJSONObject(i);
                ImageRingtone ringtone = new ImageRingtone();

                ringtone.setId((String) item.get("ringId"));
                ringtone.setSingerName(item.getString("singerName"));
                ringtone.setSourceType(1L);
                ringtone.setName(item.getString("ringName").trim());
                ringtone.setDescription(item.getString(""));

                String durationStr = item.getString("duration");
                if (item.has("hotOrNew")) {
                    ringtone.setHotOrNew(item.getInt("hotOrNew"));
                }

                // org.json gives the text "null" for a JSON null, so that text maps to a duration
                // of 0.
                if (durationStr != null && !durationStr.equals("null")) {
                    ringtone.setDuration(Integer.parseInt(durationStr));
                } else {
                    ringtone.setDuration(0);
                }

                if (item.has("is_kg_recommend")) {
                    ringtone.setIs_kg_recommend(item.getInt("is_kg_recommend"));
                }

                // optString gives an empty string for a missing key and "null" for a JSON null; in
                // both cases no URL is set.
                if (!TextUtils.isEmpty(item.optString("url")) && !item.optString("url").equals("null")) {
                    ringtone.setUrl(item.getString("url"));
                }

                ringtone.setBitrate(64);
                ringtone.setPlayTimes(item.getInt("playtimes"));
                ringtone.setType(item.getInt("type"));
                ringtone.setPrice(item.getString("price"));

                // Past validity downgrades the type to 0: an expiry parsed as earlier than now
                // overrides the server type, while an unparsable or short date keeps it.
                if (!item.isNull("crbtValidity")) {
                    ringtone.setCrbtValidity(item.getString("crbtValidity"));
                    Date expiryDate = parseDate(ringtone.getCrbtValidity());
                    if (expiryDate != null && System.currentTimeMillis() > expiryDate.getTime()) {
                        ringtone.setType(0);
                    }
                }

                // The ring directory is created when missing, before each path is resolved; mkdir
                // makes only the last level.
                File ringDir = new LocalFile(StoragePaths.mixesRingDir);
                if (!ringDir.exists() || !ringDir.isDirectory()) {
                    ringDir.mkdir();
                }
                File ringFile = resolveFile(ringDir, ringtone);
                ringtone.setPath(ringFile.getAbsolutePath());

                if (item.has("image")) {
                    JSONObject imageObj = item.getJSONObject("image");
                    if (imageObj.has("")) {
                        RingtoneImageInfo imageInfo = new RingtoneImageInfo();
                        imageInfo.setBigUrl(imageObj.getString(""));
                        imageInfo.setHdUrl(imageObj.getString(""));
                        imageInfo.setHeadUrl(imageObj.getString("head"));
                        imageInfo.setId(imageObj.getString(""));
                        imageInfo.setName(imageObj.getString("name"));
                        imageInfo.setSmallUrl(imageObj.getString("small"));
                        ringtone.setRingImg(imageInfo);
                    }
                }

                ringtone.setBiSource("RingtoneTab");
                ringtones.add(ringtone);
            }

            result.setResponse(ringtones);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Strings under 8 characters give null; the ParsePosition overload also returns null instead
     * of throwing on a bad date.
     */
    private Date parseDate(String dateStr) {
        if (dateStr.length() >= 8) {
            return new SimpleDateFormat("").parse(dateStr, new ParsePosition(0));
        }
        return null;
    }

    /**
     * An existing path wins; otherwise the trimmed name is used plus the extension when one is
     * set, or plus a fixed suffix.
     */
    private File resolveFile(File dir, Ringtone ringtone) {
        String title = ringtone.getName();
        if (!TextUtils.isEmpty(ringtone.getPath())) {
            return new LocalFile(ringtone.getPath());
        }
        if (!TextUtils.isEmpty(ringtone.getExt())) {
            return new LocalFile(dir, title.trim() + "." + ringtone.getExt().trim());
        }
        return new LocalFile(dir, title.trim() + "");
    }
}
