/*
 * Requests the daily-recommendation history from the server and parses it into BillItem entries.
 * With no arguments the request asks for mode "list". With a date and a history name it asks for
 * "song" mode for one bill, which BillItem.loadSongs uses to fill its songs on demand. Each
 * request builds signed query parameters and reuses them as a JSON body, and it attaches the local
 * personal FM playlist when four hours have passed since the last recorded upload. A failed call
 * returns null, and a failed status or a parse error gives a response with null bills.
 */
package com.zaltatro.android.netmusic.discovery.dailybills.protocol;

import android.os.Looper;
import android.text.TextUtils;

import c.Call;
import c.Converter;
import c.Response;
import c.Retrofit;
import c.a.a.i;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.personalfm.PersonalFmPlaylist;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.android.netmusic.discovery.dailybills.DailyBillsParser;
import com.zaltatro.android.netmusic.discovery.flow.zone.utils.ZoneSignature;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.JsonUtils;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.RequestParams;
import com.zaltatro.common.utils.SongPositionUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryBillsProtocol extends SpecialRequestBase {

    public HistoryBillsResponse fetchHistory() {
        // Both arguments null selects list mode and leaves date and history_name out of the
        // request.
        return requestHistory(null, null);
    }

    public HistoryBillsResponse fetchHistoryOf(String date, String historyName) {
        return requestHistory(date, historyName);
    }

    private HistoryBillsResponse requestHistory(String date, String historyName) {
        // The Retrofit instance is rebuilt on every call with HistoryBillsConverterFactory, so
        // every response body is parsed by parseHistory. The endpoint comes from NetworkUtils by
        // key, with a built-in default.
        Retrofit retrofit = new Retrofit.Builder().b("playlist")
                .a(new HistoryBillsConverterFactory())
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault(AppConstants.DAILY_RECOMMEND_HISTORY_URL,
                        "http://recommend.example/everyday/api/v1/get_history"))
                .a()
                .b();

        JSONObject params = new JSONObject();
        Hashtable<String, Object> parMap = new Hashtable<>();

        String kgAppid = ConfigManager.getInstance().getConfig(AppConstants.APP_ID);
        String kgKey = ConfigManager.getInstance().getConfig(AppConstants.APP_KEY);
        String kgVersion = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        // Client time is in whole seconds and is sent as a Long in the query map.
        String kgClientTime = String.valueOf((System.currentTimeMillis() / 1000));
        String kgs = kgAppid + kgKey + kgVersion + kgClientTime;
        String kgKey2 = new Md5Utils().getMd5(kgs);
        String kgMid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
        parMap.put("appid", kgAppid);
        parMap.put("clientver", kgVersion);
        parMap.put("clienttime", Long.valueOf(kgClientTime));

        RequestParams.putUserIdentity(parMap);

        parMap.put("platform", "android");
        String birthday = PreferenceManager2.getInstance().getBirthday();
        // A four-character birthday is sent split into two pairs, so "1234" becomes "12-34". Any
        // other length, or an empty value, sends "".
        parMap.put("birthday",
                !TextUtils.isEmpty(birthday) && birthday.length() == 4 ?
                        birthday.substring(0, 2) + "-" + birthday.substring(2, 4) : "");
        parMap.put("dfid", PreferenceManager2.getInstance().getDfid());
        // Mode is "song" when either argument is non-null, but date and history_name are only
        // added when both are non-null.
        parMap.put("mode", date == null && historyName == null ? "list" : "song");
        parMap.putAll(MyMusicHelper.getCommonParams());
        if (date != null && historyName != null) {
            parMap.put("date", date);
            parMap.put("history_name", historyName);
        }

        // The signature covers every entry put into parMap above, so any new query parameter must
        // be added before this point to be signed.
        parMap.put("signature",
                ZoneSignature.sign(parMap, ConfigManager.getInstance().getConfig(ConfigKeys.SIGNATURE_KEY)));

        // The JSON body starts as a copy of the signed parameters; keys added to it afterwards are
        // not covered by the signature.
        JSONObject parJsonObject = JsonUtils.hashtableToJsonObject(parMap);
        long dailyHisPreUploadTime = DailyBillsPreference.getInstance().getDailyHisPreUploadTime();
        long passTime = System.currentTimeMillis() - dailyHisPreUploadTime;
        // 4 * 3600 * 1000 is 14,400,000 ms, which is four hours. If the saved time is zero,
        // passTime equals the current epoch time and the playlist is sent.
        boolean uploadPersonalFmList = passTime > 4 * 3600 * 1000;
        if (uploadPersonalFmList) {
            PersonalFmPlaylist playlist = new PersonalFmPlaylist(0L);
            playlist.setMode(4);
            JSONArray playListJsonData = playlist.buildPlaylistJson(true, true);
            try {
                parJsonObject.put("client_playlist", playListJsonData);
                parJsonObject.put("client_playlist_flag", playlist.isPlaylistFlagSet() ? 1 : 0);
            } catch (JSONException e) {
            }
        }

        Map<String, String> headers = buildExtraParams();
        if (UserPrefs.isFakeIdEnabled()) {
            // Added before the body is created, so the body builder and the call both see the same
            // headers map.
            headers.put("KG-FAKE", UserPrefs.getUserId() + "");
        }
        RequestBody body = createGzipBodyWithHeaders(parJsonObject.toString(), headers);

        Response<HistoryBillsResponse> response = null;
        try {
            HistoryBillsApi historyBillsApi = retrofit.a(HistoryBillsApi.class);
            Call<HistoryBillsResponse> responseCall =
                    historyBillsApi.fetchHistory(headers, body, parMap);
            response = responseCall.a();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null response makes the method return null, so callers must handle a null result.
        if (response != null) {
            // The upload time is recorded only when this request carried the playlist and
            // response.c() is true; otherwise the next call tries to upload again.
            if (response.c() && uploadPersonalFmList) {
                DailyBillsPreference.getInstance()
                        .setDailyHisPreUploadTime(System.currentTimeMillis());
            }
            return response.d();
        }
        return null;
    }

    public interface HistoryBillsApi {
        @POST
        Call<HistoryBillsResponse> fetchHistory(
                @HeaderMap Map<String, String> headers,
                @Body RequestBody body,
                @QueryMap Map<String, Object> params);
    }

    class HistoryBillsConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, HistoryBillsResponse> a(
                Type type,
                Annotation[] annotations,
                Retrofit retrofit) {
            return new Converter<ResponseBody, HistoryBillsResponse>() {
                @Override
                public HistoryBillsResponse convert(ResponseBody body) throws IOException {
                    // The whole body is read into a string before parsing.
                    String content = body.string();
                    HistoryBillsResponse data = new HistoryBillsResponse();
                    parseHistory(content, data);
                    return data;
                }
            };
        }

        /**
         * Fills data in place. status is set whenever the JSON parses, but bills is set only when
         * status is 1 and data contains a lists array.
         */
        private void parseHistory(String content, HistoryBillsResponse data) {
            if (content == null || data == null) {
                return;
            }

            try {
                JSONObject object = new JSONObject(content);
                data.status = object.optInt("status");
                // Any status other than 1 leaves bills null, which loadSongs treats as a failure.
                if (data.status != 1) {
                    return;
                }

                JSONObject dataJsonObject = object.optJSONObject("data");
                if (dataJsonObject == null) {
                    return;
                }
                String mode = dataJsonObject.optString("mode");
                int modeType;
                // A server mode of "song" maps to 2; anything else, including a missing key, maps
                // to 1. loadSongs skips the network for mode 2.
                if (!TextUtils.isEmpty(mode) && "song".equals(mode)) {
                    modeType = 2;
                } else {
                    modeType = 1;
                }
                // OlexpIds is read once per response and passed to the parsing of every song.
                String olexpIds = dataJsonObject.optString("OlexpIds");
                JSONArray lists = dataJsonObject.optJSONArray("lists");
                if (lists != null) {
                    List<BillItem> list = new ArrayList<>();
                    BillItem item;
                    for (int i = 0; i < lists.length(); i++) {
                        // getJSONObject throws on a non-object entry, which aborts the whole loop.
                        // Because data.bills is assigned only after the loop, one bad entry leaves
                        // bills null.
                        JSONObject itemObject = lists.getJSONObject(i);
                        item = new BillItem();
                        item.mode = modeType;
                        item.date = itemObject.optString("date");
                        item.historyName = itemObject.optString("history_name");
                        JSONArray songListArray = itemObject.optJSONArray("song_list");
                        if (songListArray != null) {
                            List<KGSong> songs = new ArrayList<>();
                            for (int j = 0; j < songListArray.length(); j++) {
                                JSONObject songObject = songListArray.optJSONObject(j);
                                // Null entries in song_list are skipped, so song positions count
                                // only the songs that are kept.
                                if (songObject != null) {
                                    songs.add(DailyBillsParser.parseSong(songObject, true, olexpIds));
                                }
                            }
                            for (int j = 0; j < songs.size(); j++) {
                                songs.get(j).setSource("每日推荐/历史推荐");
                                // Each song gets a fixed source label and its index in the kept
                                // list; for example, the third kept song gets position 2.
                                SongPositionUtil.markPosition(songs.get(j), j);
                            }
                            item.songs = songs;
                        }
                        list.add(item);
                    }
                    data.bills = list;
                }
            } catch (JSONException e) {
                if (DebugLog.isDebug()) {
                    DebugLog.printException(e);
                }
            }

            return;
        }
    }

    public static class HistoryBillsResponse {

        /**
         * 1 is the only status that parseHistory and loadSongs treat as success.
         */
        public int status;
        public List<BillItem> bills;

    }

    public static class BillItem {

        /**
         * getFormattedDate returns "" unless date has at least eight characters.
         */
        public String date = "";
        public List<KGSong> songs;
        /**
         * Defaults to -1, which the adapter shows the same way as zero likes.
         */
        public int likeCount = -1;
        public String historyName;
        /**
         * Set to 1 for list mode or 2 for song mode when parsed; a BillItem created elsewhere
         * starts at 0.
         */
        int mode;

        /**
         * Inserts a dot after the fourth and sixth characters. "12345678" first becomes
         * "1234.5678", and the second insert, at index 7, gives "1234.56.78". Any characters past
         * the eighth stay after the last dot.
         */
        public String getFormattedDate() {
            if (!TextUtils.isEmpty(date) && date.length() > 7) {
                StringBuilder builder = new StringBuilder(date);
                builder.insert(4, ".");
                builder.insert(7, ".");
                return builder.toString();
            }
            return "";
        }

        /**
         * Returns true once songs are ready: at once for song mode, otherwise after a blocking
         * history request for this bill's date and name. The network and offline checks return
         * false with their own messages, and a call on the main thread that gets past them throws
         * IllegalThreadStateException.
         */
        public boolean loadSongs(DelegateFragment fragment) {
            if (mode == 2) { // song mode
                return true;
            } else if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
                fragment.showToast(R.string.c2a);
                return false;
            } else if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineDialog(fragment.getContext());
                return false;
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalThreadStateException("主线程请求");
            }

            HistoryBillsProtocol protocol = new HistoryBillsProtocol();
            // requestHistory is private but can be called here because BillItem is nested in the
            // same outer class.
            HistoryBillsResponse response = protocol.requestHistory(date, historyName);
            if (response != null && response.status == 1 && response.bills != null) {
                for (BillItem item : response.bills) {
                    // The matching entry is found by history name. An empty historyName never
                    // matches, so the call ends in the failure toast.
                    if (!TextUtils.isEmpty(historyName) && historyName.equals(item.historyName)) {
                        this.songs = item.songs;
                        // When the reply's mode is "song", copying it makes later calls return
                        // true without another request.
                        this.mode = item.mode;
                        return true;
                    }
                }
            }
            ToastUtils.show(fragment.getContext(), "获取歌单信息失败");
            return false;
        }
    }
}
