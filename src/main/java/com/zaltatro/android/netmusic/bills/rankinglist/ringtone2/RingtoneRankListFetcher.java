/*
 * Loads a page of the ringtone rank list with a GET carrying header and query maps, and uses its
 * own converter to send the raw body through parseRankList into a RingtoneRankListRetEntity of
 * ImageRingtone items. fetchRankList uses the URL it is passed, or the configured one when that is
 * empty, and only in the configured case adds volume_id to the params map inherited from
 * SpecialRequestBase. parseRankList also gives each ringtone a local file path under
 * StoragePaths.mixesRingDir, creating that directory when it is absent. It forces type to 0 for
 * any ringtone whose crbtValidity day has already begun.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.ringtone2;

import android.content.Context;
import android.text.TextUtils;

import c.b_2;
import retrofit2.http.QueryMap;
import c.f_2;
import c.s;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.module.ringtone.model.ImageRingtone;
import com.zaltatro.common.module.ringtone.model.Ringtone;
import com.zaltatro.common.module.ringtone.model.RingtoneImageInfo;
import com.zaltatro.common.module.ringtone.model.RingtoneRankListRetEntity;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.LocalFile;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RingtoneRankListFetcher extends SpecialRequestBase {
    private String baseUrl;
    private Context context;

    private interface RingtoneRankListService {

        @retrofit2.http.GET
        b_2<RingtoneRankListRetEntity> requestRankList(@retrofit2.http.HeaderMap Map<String, String> headers,
                                                       @QueryMap Map<String, Object> params);
    }

    public String[] getBaseUrls(){
        return new String[]{ConfigManager.getInstance().getString(AppConstants.RINGTONE_RANK_LIST_URL)} ;
    }

    public RingtoneRankListFetcher(Context context) {
        this.context = context;
    }

    /**
     * The result is never null. It is the converted body when singleRetApiResponse.c() holds and
     * d() is non-null; otherwise it is the empty entity created beforehand, including after an
     * IOException. A body that fails isOK() is returned just like one that passes.
     */
    public RingtoneRankListRetEntity fetchRankList(String lastTimestamp, String mBaseUrl) {
        this.baseUrl = mBaseUrl;

        // A null or empty mBaseUrl switches to the configured single-entry list from getBaseUrls.
        String[] baseUrlArray = new String[]{baseUrl};
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrlArray = getBaseUrls();
        }

        t retrofit = new t.a_2()
                .b("ringtone")
                .a(new RingtoneRankListConverterFactory().create())
                .a(c.a.a.i.a())
                .a(baseUrlArray).a().b();

        // The headers come from buildExtraParams in SpecialRequestBase, with the app id added as
        // x-api-id.
        Map<String, String> headers = buildExtraParams();
        headers.put("x-api-id", "" + DisplayUtil.getAppId());

        // params is inherited from SpecialRequestBase, not built per call; volume_id is put into
        // it only when the configured URL is used.
        if (TextUtils.isEmpty(baseUrl)) {
            params.put("volume_id", lastTimestamp);
        }

        RingtoneRankListService ringtoneRankListService = retrofit.a(RingtoneRankListService.class);
        b_2<RingtoneRankListRetEntity> bSingleRet = ringtoneRankListService
                .requestRankList(headers, params);

        RingtoneRankListRetEntity response;
        response = new RingtoneRankListRetEntity();

        try {
            s<RingtoneRankListRetEntity> singleRetApiResponse = bSingleRet.a();
            if (singleRetApiResponse.c() && singleRetApiResponse.d() != null) {
                response = singleRetApiResponse.d();
            }

            if (response != null && response.isOK()) {
                return response;
            }
        } catch (IOException e) {
        }
        return response;
    }

    /**
     * resCode, nextPage and resCounter are set before the success check, so a non-"000000" reply
     * still carries them. A literal "null" nextPage becomes "". A success reply without ring_list
     * returns null instead of the entity. A JSONException is printed, and the entity is returned
     * as filled so far, with no ring list.
     */
    public RingtoneRankListRetEntity parseRankList(String retStr) {

        RingtoneRankListRetEntity retEntity = new RingtoneRankListRetEntity();
        try {
            JSONObject full = new JSONObject(retStr);

            String resCode = full.getString("resCode");
            retEntity.setResCode(resCode);
            String nextPage = full.getString("nextPage");
            if (TextUtils.equals("null", nextPage)) {
                nextPage = "";
            }
            retEntity.setNextPage(nextPage);
            retEntity.setResCounter(full.getInt("resCounter"));

            if (!TextUtils.equals(resCode, "000000")) {
                return retEntity;
            }

            // response arrives as JSON text inside the outer object, so it is read as a string and
            // parsed a second time.
            JSONObject response = new JSONObject(full.getString("response"));

            if (!response.has("ring_list")) {
                return null;
            }

            JSONArray array = response.getJSONArray("ring_list");
            int length = array.length();
            List<ImageRingtone> info_list = new ArrayList<ImageRingtone>(length);
            for (int i = 0; i < length; i++) {
                JSONObject innerResponse = array.getJSONObject(i);
                ImageRingtone ringtone = new ImageRingtone();
                // ringId must be a JSON string, because the value is cast rather than converted.
                ringtone.setId((String) innerResponse.get("ringId"));
                ringtone.setSingerName(innerResponse.getString("singerName"));
                ringtone.setSourceType(1L);
                ringtone.setName(innerResponse.getString("ringName").trim());
                // A JSON null ext becomes "", which getRingtoneFile treats as no extension,
                // falling back to .mp3.
                ringtone.setExt(innerResponse.get("ext") == JSONObject.NULL ? "" : innerResponse.getString("ext"));

                String duraction = innerResponse.getString("duration");
                if (innerResponse.has("hotOrNew")) {
                    ringtone.setHotOrNew(innerResponse.getInt("hotOrNew"));
                }

                // getString turns a JSON null into the text "null", which maps to duration 0. Any
                // other value must be integer text for parseInt.
                if (null == duraction || duraction.equals("null")) {
                    ringtone.setDuration(0);
                } else {
                    ringtone.setDuration(Integer.parseInt(duraction));
                }

                // url stays unset when it is absent, empty or the text "null".
                if (TextUtils.isEmpty(innerResponse.optString("url")) || innerResponse.optString("url").equals("null")) {

                } else {
                    ringtone.setUrl(innerResponse.getString("url"));
                }
                // Bitrate is fixed at 64 for every ring instead of being read from the reply.
                ringtone.setBitrate(64);
                ringtone.setPlayTimes(innerResponse.getInt("playtimes"));
                ringtone.setType(innerResponse.getInt("type"));
                ringtone.setPrice(innerResponse.getString("price"));
                // crbtValidity is read as yyyyMMdd in the default time zone. Once the start of
                // that day is earlier than now, type is forced to 0, overriding the server's type.
                if (!innerResponse.isNull("crbtValidity")) {
                    ringtone.setCrbtValidity(innerResponse.getString("crbtValidity"));
                    Date date = parseDate(ringtone.getCrbtValidity());
                    if (date != null) {
                        long gap = System.currentTimeMillis() - date.getTime();
                        if (gap > 0) {
                            ringtone.setType(0);
                        }
                    }
                }

                // The directory is checked again for every entry. mkdir creates only the last path
                // level, not missing parents.
                File dir = new LocalFile(StoragePaths.mixesRingDir);
                if (!dir.exists() || !dir.isDirectory()) {
                    dir.mkdir();
                }

                // No path has been set yet, so getRingtoneFile picks dir/name.ext or dir/name.mp3;
                // name "Rain" with ext " m4a " gives dir/Rain.m4a.
                File mp3File = getRingtoneFile(dir, ringtone);
                ringtone.setPath(mp3File.getAbsolutePath());

                // Image info is attached only when image has big. Once it does, hd, head, id, name
                // and small are all required, and a missing one ends the parse.
                if (innerResponse.has("image")) {
                    JSONObject image = innerResponse.getJSONObject("image");
                    if (image.has("big")) {
                        RingtoneImageInfo ringImg = new RingtoneImageInfo();
                        ringImg.setBigUrl(image.getString("big"));
                        ringImg.setHdUrl(image.getString("hd"));
                        ringImg.setHeadUrl(image.getString("head"));
                        ringImg.setId(image.getString("id"));
                        ringImg.setName(image.getString("name"));
                        ringImg.setSmallUrl(image.getString("small"));

                        ringtone.setRingImg(ringImg);
                    }
                }
                ringtone.setBiSource("RingtoneTab");

                info_list.add(ringtone);
            }

            retEntity.setResponse(info_list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retEntity;
    }

    /**
     * Strings shorter than 8 characters give null. Longer text is parsed from position 0,
     * characters after the date are ignored, and text the pattern cannot parse gives null.
     */
    private Date parseDate(String dateString) {
        if (dateString.length() >= 8) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            return format.parse(dateString, new ParsePosition(0));
        }
        return null;
    }

    /**
     * Priority is an existing local path, then dir/name.ext, then dir/name.mp3. getName() must
     * be non-null because it is trimmed.
     */
    private File getRingtoneFile(File dir, Ringtone ringtone) {
        String name = ringtone.getName();
        File mp3File;
        if (!TextUtils.isEmpty(ringtone.getPath())) {
            mp3File = new LocalFile(ringtone.getPath());
        } else if (!TextUtils.isEmpty(ringtone.getExt())) {
            mp3File = new LocalFile(dir, name.trim() + "." + ringtone.getExt().trim());
        } else {
            mp3File = new LocalFile(dir, name.trim() + ".mp3");
        }
        return mp3File;
    }

    /**
     * Each converter this factory makes reads the whole body as text and hands it to the enclosing
     * fetcher's parseRankList. Because it is an inner class, every instance is tied to one
     * fetcher, and create() returns a new instance rather than this one.
     */
    public class RingtoneRankListConverterFactory extends f_2.a_2 {
        public RingtoneRankListConverterFactory create() {
            return new RingtoneRankListConverterFactory();
        }

        @Override
        public f_2<ResponseBody, RingtoneRankListRetEntity> a(Type type, Annotation[] annotations,
                                                    t retrofit) {
            return new f_2<ResponseBody, RingtoneRankListRetEntity>() {
                @Override
                public RingtoneRankListRetEntity a(ResponseBody value) throws IOException {
                    String resultString = value.string();
                    return parseRankList(resultString);
                }
            };
        }
    }
}
