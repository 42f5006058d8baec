/*
 * Builds a signed POST that asks for another user's identity data. fetchUserIdentity encrypts the
 * client time, login token and target id into a p value using the account encryption key. It puts
 * userid, t_userid and p in the JSON body. It then signs the device and client fields together
 * with that body text using the account signing key, and sends those fields plus the signature as
 * the query map.
 */
package com.zaltatro.android.userCenter.newest.request;

import android.text.TextUtils;

import retrofit2.http.QueryMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.cache.SsaUtils;
import com.zaltatro.common.utils.DisplayUtils;

import okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserIdentityApi {

	interface IdentityService {
		@retrofit2.http.POST
		c.b_2<ResponseBody> postIdentity(@QueryMap Map<String, Object> params, @retrofit2.http.Body JsonElement body);
	}

	public static c.b_2<ResponseBody> fetchUserIdentity(long userId) {
		c.t retrofit = new c.t.a_2().b("usercenter")
				.a(NetworkUtils.getKeyValuesOrDefault(AppConstants.USER_IDENTITY_URL, "http://relation.user.example/v1/identity"))
				.a(retrofit2.converter.gson.GsonConverterFactory.create())
				.a().b();

		JsonObject params = new JsonObject();
		// Every body property is added after the encryption, so any exception here, including a
		// missing login user, leaves the body as an empty object; the request is still built and
		// returned.
		try {
			JSONObject json = new JSONObject();
			// Seconds since the epoch as a string: 1234567 ms gives "1234".
			json.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
			json.put("token", UserPrefs.getLoginUserInfo().token);
			json.put("t_userid", String.valueOf(userId));
			String p = ParamEncryptor.encrypt(json.toString(), ConfigManager.getInstance().getConfigValue(ConfigKeys.ACCOUNT_ENCRYPT_KEY));
			params.addProperty("userid", UserPrefs.getValidUserId());
			params.addProperty("t_userid", String.valueOf(userId));
			params.addProperty("p", p);
		} catch (Exception ignored) {}

		HashMap<String, Object> headers = new HashMap<>();
		String dfid = PreferenceManager2.getInstance().getDfid();
		headers.put("appid", ConfigManager.getInstance().getConfigValue(AppConstants.APP_ID));
		headers.put("clientver", String.valueOf(DisplayUtils.getVersion(KGCommonApplication.getContext())));
		headers.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
		// An empty dfid is sent as "-" so the parameter is always present.
		headers.put("dfid", TextUtils.isEmpty(dfid) ? "-" : dfid);
		headers.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
		headers.put("plat", DisplayUtils.getPlat(KGCommonApplication.getContext()));
		headers.put("uuid", PreferenceManager2.getInstance().getUuid());
		String signature = SsaUtils.sign(headers,
				params.toString(),
				ConfigManager.getInstance().getConfigValue(ConfigKeys.ACCOUNT_SIGN_KEY));
		// Added after signing, so the signature value itself is not part of the signed data.
		headers.put("signature", signature);

		return retrofit.a(IdentityService.class).postIdentity(headers, params);
	}
}
