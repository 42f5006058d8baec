/*
 * Builds the JSON text of device, network, user and song details used in reports. buildReportJson
 * gathers platform, network type, channel, operator, user tags and a showlist into one org.json
 * object, adds nested device and song objects, and returns the object's string form.
 */
package com.zaltatro.android.app.player.shortvideo.request;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.shortvideo.manager.SvAdPlayRecordManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userinfo.session.UserLabelManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.fanxing.ums.util.ClickThrottle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建上报用的设备和歌曲信息json
 */
public class ReportJsonBuilder {
    public static String buildReportJson(long mixIdLong, String filehash, String songName, String singerName, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
            jsonObject.put("networktype", DisplayUtils.getNetworkType(KGApplication.getContext()));
            jsonObject.put("channel", DisplayUtils.getChannel(KGApplication.getContext()));
            jsonObject.put("operator", DisplayUtils.getOperator());
            jsonObject.put("tags", UserLabelManager.getInstance().getUserLabelJson());
            // Only type 1 reads the show list from SvAdPlayRecordManager; every other type puts an
            // empty array, so the showlist key is still present.
            if (type == 1) {
                jsonObject.put("showlist", SvAdPlayRecordManager.getInstance().getShowList());
            } else {
                jsonObject.put("showlist", new JSONArray());
            }

            JSONObject mDevice = new JSONObject();
            // Brand and model pass through EncodeUtils.encode, while the OS version is stored as
            // it is returned.
            mDevice.put("phonebrand", EncodeUtils.encode(DisplayUtils.getPhoneBrand()));
            mDevice.put("sysmodel", EncodeUtils.encode(DisplayUtils.getSystemModel()));
            String systemVersion = ClickThrottle.getOsVersion(KGCommonApplication.getContext());
            mDevice.put("osversion", systemVersion);
            jsonObject.put("device", mDevice);

            // 歌曲字段
            JSONObject mSong = new JSONObject();
            // org.json drops a key whose value is null, so a null hash, name or singer leaves that
            // field out of song.
            mSong.put("hash", filehash);
            mSong.put("songname", songName);
            mSong.put("singer", singerName);
            // mixsongid is stored as a JSON number, not a string.
            mSong.put("mixsongid", mixIdLong);
            jsonObject.put("song", mSong);
        } catch (JSONException ignored) {
        }

        // If any put throws JSONException, it is swallowed and the returned text holds only the
        // keys added before the failure.
        return jsonObject.toString();
    }
}
