package com.zaltatro.android.netmusic.bills.rankinglist.ringtone2;

import android.content.Context;

import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongPage;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.TreeMap;

/**
 * Reads a chart's issues (volumes), grouped by year, for the chart pages' issue pickers. Blocks:
 * call it off the main thread. The answer is {"status":1,"data":{"total":..,"info":[{"year":"2025",
 * "vols":[{"volid":..,"volname":..,"voltitle":..}]}]}}; each issue becomes an item whose name is its
 * id, whose artist name is its period label and whose display name is its title. A failed request
 * gives a page without years.
 */
public class RankingPageRequest {

    public static final ConfigKey URL = new ConfigKey("listen.rank.vol_url");

    private final Context context;
    private final int rankId;
    private final int rankType;
    private final int listType;

    public RankingPageRequest(Context context, int rankId, int rankType) {
        this(context, rankId, rankType, 0);
    }

    /** listType names which list of the chart (e.g. its song, album or video list); 0 for the default. */
    public RankingPageRequest(Context context, int rankId, int rankType, int listType) {
        this.context = context;
        this.rankId = rankId;
        this.rankType = rankType;
        this.listType = listType;
    }

    public RankingSongPage request() {
        RankingSongPage page = new RankingSongPage();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("rankid", rankId);
        params.put("ranktype", rankType);
        if (listType != 0) {
            params.put("type", listType);
        }
        params.put("plat", DisplayUtils.getPlatform(context));
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return "GET";
            }

            @Override
            public ConfigKey getConfigKey() {
                return URL;
            }
        };
        request.setParams(params);
        final byte[][] content = new byte[1][];
        try {
            NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] bytes) {
                    content[0] = bytes;
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] bytes) {
                }
            });
            if (content[0] == null) {
                return page;
            }
            JSONObject json = new JSONObject(new String(content[0], StandardCharsets.UTF_8));
            JSONObject data = json.optJSONObject("data");
            if (json.optInt("status") == 1 && data != null) {
                parse(page, data);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return page;
    }

    static void parse(RankingSongPage page, JSONObject data) {
        page.setTotal(data.optInt("total"));
        JSONArray years = data.optJSONArray("info");
        TreeMap<String, ArrayList<RankingSongPage.RankingSongItem>> byYear = new TreeMap<>();
        for (int i = 0; years != null && i < years.length(); i++) {
            JSONObject year = years.optJSONObject(i);
            if (year == null) {
                continue;
            }
            ArrayList<RankingSongPage.RankingSongItem> items = new ArrayList<>();
            JSONArray vols = year.optJSONArray("vols");
            for (int j = 0; vols != null && j < vols.length(); j++) {
                JSONObject vol = vols.optJSONObject(j);
                if (vol == null) {
                    continue;
                }
                RankingSongPage.RankingSongItem item = page.new RankingSongItem();
                item.setName(vol.optString("volid"));
                item.setArtistName(vol.optString("volname"));
                item.setDisplayName(vol.optString("voltitle"));
                items.add(item);
            }
            byYear.put(year.optString("year"), items);
        }
        page.getYearGroups().setCount(byYear.size());
        page.getYearGroups().setSongsByYear(byYear);
    }
}
