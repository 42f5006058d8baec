/*
 * Fetches one page of an audiobook album's track list over HTTP and turns the JSON reply into an
 * AlbumAudioResponse. requestPage records the page settings, builds the GET parameters and runs
 * the request through the shared NetworkManager. While it does, it feeds timing events to an
 * AlbumAudioProtocol, then has that protocol parse the body. Parsing writes back into the
 * requester: it sets totalCount and fills audioList, and assignIndexes numbers the tracks from
 * page, pageSize, reverse and totalCount, so each requestPage call must finish its parse before
 * another starts on the same instance. A negative total after parsing makes requestPage throw.
 */
package com.zaltatro.android.audiobook.album;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.helper.AudioBookTransParams;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.android.common.utils.SongHashUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.RequestStateListener;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.entity.FileNameInfo;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.statistics.kpi.GuessStatEvent;
import com.zaltatro.framework.statistics.kpi.RequestDurationStatEvent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumAudioRequester {
    /**
     * Set after each call to the request the manager reports as current, and attached to the
     * response; it is null when the manager reports none.
     */
    private NetworkRequest2 lastTask = null;
    /**
     * page, pageSize and reverse are copied from the latest requestPage call and read by
     * assignIndexes while that call's reply is parsed.
     */
    private int pageSize;
    private int page = 1;
    /**
     * Set from the reply's total by parseBody just before the entries are numbered; reverse
     * numbering counts down from it.
     */
    private int totalCount;
    private int reverse = 0;

    /**
     * Every parse appends to this one list and sets the same list object on its response.
     * requestPage starts each call with a fresh list.
     */
    private ArrayList<KGLongAudio> audioList = new ArrayList<>();

    /**
     * Same as fetchPage with tag 0, except that any positive isBuy sends is_buy as 1; zero or
     * negative sends 0.
     */
    public AlbumAudioResponse fetchPageWithReverse(int albumId, int reverse, int pageSize, int page,
            String hash, String albumImgUrl, int isBuy) throws Exception {
        return this.requestPage(albumId, 0, reverse, pageSize, page, hash, albumImgUrl, false, isBuy > 0);
    }

    /**
     * Requests a page with tag 0 and is_buy sent as 0.
     */
    public AlbumAudioResponse fetchPage(int albumId, int reverse, int pageSize, int page, String hash,
            String albumImgUrl) throws Exception {
        return this.requestPage(albumId, 0, reverse, pageSize, page, hash, albumImgUrl, false, false);
    }

    /**
     * Returns the parsed response when its total is zero or more, and throws a plain Exception
     * otherwise. An exception from the network call itself propagates after onStop has run.
     */
    public AlbumAudioResponse requestPage(int albumId, int tagId,
                                          int reverse,
                                          int pageSize, int page,
                                          String hash,
                                          String albumImgUrl,
                                          boolean isOnlyHD, boolean isBuy) throws Exception {
        this.pageSize = pageSize;
        this.page = page;
        this.reverse = reverse;
        // parseBody appends to whatever list this field holds, so a new list keeps an earlier
        // page's tracks out of this response.
        this.audioList = new ArrayList<>();


        // Parameters for the album detail request; category is fixed at 2, both fetch helpers pass
        // tagid 0, and is_buy goes out as 1 or 0.
        Hashtable<String, Object> hashtable = new Hashtable<>();
        hashtable.put("appid", ConfigManager.getInstance().getConfig(AppConstants.APPID));

        hashtable.put("clientver", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        hashtable.put("page", page);
        hashtable.put("pagesize", pageSize);
        hashtable.put("album_id", albumId);
        hashtable.put("area_code", UserPrefs.getKey80Value());
        hashtable.put("tagid", tagId);
        hashtable.put("category", 2);
        hashtable.put("reverse", reverse);
        hashtable.put("is_buy", isBuy ? 1 : 0);

        AlbumAudioRequestParams params = new AlbumAudioRequestParams();
        params.setParams(hashtable);

        AlbumAudioProtocol protocol = new AlbumAudioProtocol(hash, albumImgUrl);
        final AlbumAudioResponse response = new AlbumAudioResponse();


        // Parsing starts only after request() returns and reads the body the protocol received.
        // lastTask keeps the manager's current request so the response can expose it. The manager
        // does not tell the protocol the stages of the request, so they are told here: its
        // status code once answered, and the stop in any case.
        final NetworkManager manager = NetworkManager.getInstance();
        // The start time is stamped before the call so the duration reported in onStop covers the
        // whole request.
        protocol.onRequest();
        try {
            manager.request(params, protocol);
            lastTask = manager.getCurrentRequest();
            if (lastTask != null) {
                // Only a 200 or 206 code stamps the response time; any other code leaves it at 0,
                // so onStop reports nothing.
                protocol.onResponse(lastTask.getStatusCode());
            }
        } finally {
            protocol.onStop();
        }
        response.setTask(lastTask);

        // An early return in parseBody, for an empty body or a status other than "1", leaves total
        // as it was on the fresh response.
        protocol.getResponseData(response);
        // A negative total comes either from a parse exception, which sets -1, or from a negative
        // total in the reply; both end in a thrown Exception.
        if (response.getTotal() >= 0) {
            return response;
        } else {
            throw new Exception();
        }
    }

    /**
     * Handles the reply to one album detail request. It reports statistics events and times the
     * request from onRequest to a successful onResponse. It then parses the body into the response
     * and into the outer requester's list and total, which it writes directly as an inner class.
     */
    public class AlbumAudioProtocol extends BaseHttpCallback implements RequestStateListener {
        private String hash;
        private String albumImgUrl;
        private long responseTime;
        private long requestStartTime;


        public AlbumAudioProtocol(String hash, String albumImgUrl) {
            this.hash = hash;
            this.albumImgUrl = albumImgUrl;
        }

        @Override
        public void setContext(byte[] context) {
            super.setContext(context);
            // After the base class stores the context bytes, a GuessStatEvent with code 1 is
            // reported; onContentException reports code 2 instead.
            StatisticsManager.report(new GuessStatEvent(KGApplication.getContext(), 1));
        }

        /**
         * A track counts as purchasable when MusicFeesChecker2 rates its privilege and pay type as
         * fee audio that is not free to listen; null never counts.
         */
        private boolean isPurchasable(KGLongAudio audioBook) {
            if (audioBook == null) {
                return false;
            }
            return (MusicFeesChecker2.isFeeAudio(audioBook.getPrivilege(), audioBook.getPayType())
                    && !MusicFeesChecker2.isFreeListen(audioBook.getPrivilege(), audioBook.getPayType()))
                    ;
        }

        /**
         * Parses the inherited indicatorView text as JSON. A missing status, total or data, or a
         * missing required field in any entry, throws inside the try, which sets total to -1 and
         * leaves the list unset on the response. A status other than "1", compared ignoring case,
         * gives an empty list and status 0.
         */
        public void parseBody(AlbumAudioResponse response) {
            if (response == null || TextUtils.isEmpty(indicatorView)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(indicatorView);
                if (jsonObject.getString("status") == null) {
                    return;
                }
                if (!"1".equalsIgnoreCase(jsonObject.getString("status"))) {
                    response.setAudioList(new ArrayList<KGLongAudio>());
                    response.setStatus(0);
                    return;
                }
                if (jsonObject.has("extra")){
                    // Only extra.reverse equal to 1 marks the response reversed, and a missing
                    // extra leaves that flag untouched; numbering below uses the requester's own
                    // reverse field, not this value.
                    boolean reverse = jsonObject.getJSONObject("extra").optInt("reverse", 0) == 1;
                    response.setReverse(reverse);
                }

                response.setStatus(1);

                int totalCount = jsonObject.getInt("total");
                response.setTotal(totalCount);
                response.setTotalCount(response.getTotal()); // 总数

                // assignIndexes reads this field for reverse numbering, so it must be set before
                // the entries are numbered.
                AlbumAudioRequester.this.totalCount = response.getTotalCount();

                JSONArray dataArray = jsonObject.getJSONArray("data");
                if (dataArray == null) {
                    return;
                }
                int size = dataArray.length();

                long s1 = System.currentTimeMillis();
                for (int n = 0; n < size; n++) {
                    JSONObject data = dataArray.getJSONObject(n);
                    // parseAudio returns null for entries without audio_name; they are skipped and
                    // take no index, so the numbers of the remaining tracks stay consecutive.
                    KGLongAudio audio = parseAudio(data, hash, albumImgUrl);
                    if (audio == null) {
                        continue;
                    }

                    audioList.add(audio);
                    // Only the first purchasable track is kept as the fee audio; once hasFeeAudio
                    // is true no later track is checked, and until then the debug line is written
                    // for each track checked.
                    if (!response.hasFeeAudio()) {
                        if (isPurchasable(audio)) {
                            response.setHasFeeAudio(true);
                            response.setFeeAudio(audio);
                        }

                        if (DebugLog.isDebug) {
                            DebugLog.debug("LongAudioAlbumAudioProtocol",
                                    "setExistFeeData:" + audio.getAudioName());
                        }
                    }
                }
                // Numbering runs after every entry is added so indexes follow list order; page 3
                // of size 10 in normal order gives 21 to 30.
                assignIndexes(audioList);
                response.setAudioList(audioList);
                if (DebugLog.isDebug) {
                    DebugLog.debug("netsong", "数据解析：" + (System.currentTimeMillis() - s1));
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A total of -1 is what makes requestPage throw.
                response.setTotal(-1);
                DebugLog.error(e);
            }
        }

        @Override
        public void getResponseData(Object obj) {
            AlbumAudioResponse response = (AlbumAudioResponse) obj;
            parseBody(response);
        }

        @Override
        public void onRequest() {

            requestStartTime = System.currentTimeMillis();
        }

        @Override
        public void onResponse(int code) {
            // A 206 partial-content reply counts as an answer as well as 200.
            if (code == 200 || code == 206) {
                responseTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onStop() {
            // The protocol is new for each request, so responseTime stays 0 unless a 200 or 206
            // arrived, making the difference negative and skipping the report; a request timed at
            // 0 ms is skipped too.
            if (responseTime - requestStartTime > 0) {
                StatisticsManager.report(new RequestDurationStatEvent(KGApplication.getContext(),
                        responseTime - requestStartTime));
            }
        }


        @Override
        public void onReadStart() {

        }

        @Override
        public void onReadEnd() {

        }

        @Override
        public void onContentException(int e, String s, int e1, byte[] arg0) {

            // Reports the content-error event; none of the arguments are read.
            StatisticsManager.report(new GuessStatEvent(KGApplication.getContext(), 2));
        }

    }

    /**
     * Sets each track's index and its default display type. In reverse order the first track gets
     * totalCount - (page - 1) * pageSize and each next one is one lower: total 95, page 2, size 20
     * gives 75 down to 56. In normal order the first gets (page - 1) * pageSize + 1: page 2, size
     * 20 gives 21 to 40.
     */
    private void assignIndexes(List<KGLongAudio> audioList) {
        if (!CollectionUtils.isNotEmpty(audioList)) {
            return;
        }

        // 倒序时从总数往下编号，正序时从本页起点往上编号
        if (reverse == 1) {
            int reverseIdx = this.totalCount - (page - 1) * pageSize;

            for (int i = 0; i < audioList.size(); i++) {
                KGLongAudio audio = audioList.get(i);
                audio.setIndex(reverseIdx - i);
                // 设置显示类型
                audio.setDisplayType(audio.getDefaultDisplayType());
            }
        } else {
            int startIdx = (page - 1) * pageSize + 1;
            for (int i = 0; i < audioList.size(); i++) {
                KGLongAudio audio = audioList.get(i);
                audio.setIndex(startIdx + i);
                // 设置显示类型
                audio.setDisplayType(audio.getDefaultDisplayType());
            }
        }
    }


    /**
     * Builds a KGLongAudio from one data entry, or returns null when the entry is null or has no
     * audio_name. author_name, filesize, hash, bitrate, extname, timelength, hash_320 and
     * filesize_320 are read with get calls, so a missing one throws JSONException to parseBody and
     * fails the whole page. The other fields are optional.
     */
    private KGLongAudio parseAudio(JSONObject data, String hash, String albumImgUrl) throws JSONException {
        KGLongAudio audio = null;
        if (data != null && data.has("audio_name")) {
            audio = new KGLongAudio(hash);
            audio.setAlbumImgUrl(albumImgUrl);
            audio.setSourceType(1018);
            String tempName = data.getString("audio_name");
            // Display and track names come from parsing "author_name - audio_name" after
            // StringUtils.normalize, not from audio_name alone.
            FileNameInfo info = SongHashUtil.parseFileName(StringUtils.normalize(data.getString("author_name") + " - " + tempName));
            audio.setDisplayName(info.getDisplayName());
            audio.setTrackName(info.getTrackName());
            audio.setFileSize(data.getLong("filesize"));
            audio.setHash(data.getString("hash"));

            audio.setQualityLevel(300);
            audio.setBitrate(data.getInt("bitrate"));
            audio.setExtName(data.getString("extname"));
            audio.setDuration(data.getLong("timelength"));

            audio.setAudioState(1);
            audio.setHqHash(data.getString("hash_320"));
            audio.setHqFileSize(data.getInt("filesize_320"));
            // The origin hash is the plain hash from this same entry.
            audio.setOriginHash(audio.getHash());
            audio.setTopic(data.optString("topic"));

            audio.setCover(data.optString("cover"));
            audio.setRemark(data.optString("remark"));
            audio.setBrief(data.optString("brief"));
            // These four share one try: the first missing or wrongly typed field skips itself and
            // every field after it in the block. For example, a missing sqhash leaves sqfilesize
            // and feetype unset even when they are present.
            try {
                audio.setMvHash(data.getString("mvhash"));
                audio.setSqHash(data.getString("sqhash"));
                audio.setSqFileSize(data.getInt("sqfilesize"));
                audio.setFeeType(data.getInt("feetype"));
            } catch (Exception e) {
            }
            // The three privilege levels are set together or not at all; a missing one only writes
            // a debug log.
            try {
                audio.setPrivileges(data.getInt("privilege"), data.getInt("privilege_320"),
                        data.getInt("privilege_super"));
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.info("feelog", "privilege:" + AlbumAudioRequester.class.getName());
                }
            }

            audio.setHasAccompany(data.optInt("has_accompany", 0));
            audio.setAlbumId(data.optString("album_id"));
            audio.setRpType(data.optString("rp_type", ""));
            audio.setPayType(data.optInt("pay_type", 0));

            audio.setFailProcess(data.optInt("fail_process", 0));
            audio.setOldCpy(data.optInt("old_cpy", -1));
            audio.setAlbumAudioId(data.optLong("album_audio_id", 0));
            MusicFeeUtils.parseFeeInfo(data, audio);

            String albumAudioPublishTime = data.optString("publish_time");
            String albumAudioStatTime = data.optString("addtime");
            audio.setPublishTime(albumAudioPublishTime);
            audio.setAddTime(albumAudioStatTime);
            try {
                // optInt gives 0 for a missing inlist, so absent and 0 both map to -1 and any
                // other value maps to 1.
                if (data.optInt("inlist") == 0) {
                    audio.setInListState(-1);
                } else {
                    audio.setInListState(1);
                }
            } catch (Exception e) {
                DebugLog.error(e);
            }

            AudioBookTransParams.applyOwnerAndSort(data, audio);

            AudioBookTransParams.applyAudioPrivilege(data, audio);
        }

        // Runs for null too; normalizeDates returns at once in that case.
        normalizeDates(audio);
        return audio;
    }

    /**
     * Replaces a missing publish or add time with an empty string, cuts a present add time to its
     * date part through toDay, then calls updateTimeInfo. If toDay fails, the add time keeps its
     * full text and updateTimeInfo is skipped, because the exception jumps straight to the catch.
     */
    private void normalizeDates(KGLongAudio audio) {
        if (audio == null) return;
        try {
            if (!audio.hasPublishTime()) {
                audio.setPublishTime("");
            }
            if (!audio.hasAddTime()) {
                audio.setAddTime("");
            } else {
                String s = audio.getAddTime();
                audio.setAddTime(toDay(s));
            }
            audio.updateTimeInfo();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.error(e);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" as "yyyy-MM-dd"; throws when the text is not in that form. */
    private static String toDay(String dateTime) throws java.text.ParseException {
        java.util.Date date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                .parse(dateTime);
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(date);
    }

    /**
     * Describes the album detail request to the network layer: a GET with no body, whose URL is
     * looked up from the LONG_AUDIO_DETAIL_URL config key, tagged with the module name
     * LongAudioDetail.
     */
    private class AlbumAudioRequestParams extends AbstractNetRequest {

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.LONG_AUDIO_DETAIL_URL;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "LongAudioDetail";
        }

    }
}
