package com.zaltatro.android.audiobook.api;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;
import com.zaltatro.framework.netmusic.bills.protocol.parser.BillsResultParser;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a page of the programs (long-audio albums) of a singer or anchor. The address comes from
 * the config key singer_program_list_url.
 */
public class SingerAlbumProtocol {
    private static final ConfigKey SINGER_PROGRAM_LIST_URL = new ConfigKey("singer_program_list_url");
    private static final int PAGE_SIZE = 30;

    /**
     * Blocks until the server answers; page counts from 1. A failed call throws, so that callers
     * can tell it from an answer that holds no programs.
     */
    public BillInfo.BillsResult loadSingerAlbums(long singerId, int page) throws Exception {
        return loadSingerAlbums(singerId, page, PAGE_SIZE);
    }

    /** The same, with pageSize programs a page; the result tells the page it answers. */
    public BillInfo.BillsResult loadSingerAlbums(long singerId, int page, int pageSize) throws Exception {
        Map<String, String> query = ApiParams.create().putAppId(new String[]{"appid"})
                .putClientVer(new String[]{"clientver"}).putParam("singerid", String.valueOf(singerId))
                .putParam("page", String.valueOf(page)).putParam("pagesize", String.valueOf(pageSize))
                .getParams();
        HttpUrl base = HttpUrl.parse(NetworkUtils.resolveUrl(SINGER_PROGRAM_LIST_URL,
                "http://program.example/v1/singer/program_list"));
        if (base == null) {
            throw new IllegalStateException("bad program list address");
        }
        HttpUrl.Builder url = base.newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url.build()).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("program list request failed: " + response.code());
            }
            BillInfo.BillsResult result = new BillInfo.BillsResult();
            BillsResultParser.parse(response.body().string(), result);
            result.page = page;
            return result;
        } finally {
            response.close();
        }
    }
}
