/*
 * Builds a signed query for the red packet entrance and returns the reply as an Observable of
 * RedPackEntryEntity, parsed with the Gson converter. fetchEntry collects user, app, client and
 * device fields, signs the joined map, and hands the same map to RedPackEntryApi.query as GET
 * query parameters.
 */
package com.zaltatro.android.redpack.protocol;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.redpack.RedPackEntryEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class RedPackEntryFetcher {

	public static Observable<RedPackEntryEntity> fetchEntry() {
		RedPackEntryApi api = new t.a_2().b("red_pack_entry").a(i.a())
				.a(NetworkUtils.getKeyValuesOrDefault(AppConstants.RED_PACK_ENTRY_HOST_KEY, "https://vipuser.example/v1/redpacket/entrance"))
				.a(retrofit2.converter.gson.GsonConverterFactory.create()).a().b().a(RedPackEntryApi.class);
		Map<String, Object> params = new HashMap<>();
		params.put("kugouid", UserPrefs.getUserId());
		params.put("appid", ConfigManager.getInstance().getValue(AppConstants.APP_ID_KEY));
		params.put("clientver", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
		// The time is divided by 1000, so clienttime is sent in seconds.
		params.put("clienttime", DisplayUtils.currentTimeMillis() / 1000L);
		params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
		params.put("dfid", PreferenceManager2.getInstance().getDfid());
		// 签名基于以上全部参数
		params.put("signature", NetworkUtils.sign(NetworkUtils.joinParams(params)));
		return api.query(params);
	}

	public interface RedPackEntryApi {
		@GET
		Observable<RedPackEntryEntity> query(@QueryMap Map<String, Object> params);
	}
}
