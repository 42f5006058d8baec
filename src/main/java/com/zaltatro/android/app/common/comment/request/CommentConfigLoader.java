/*
 * Fetches the comment configuration from the server and stores its sections in local preferences.
 * loadConfig runs fetchConfig on an IO thread and then applyConfig on the main thread. fetchConfig
 * sends the signed GET built by ConfigRequest and parses the body that ConfigResponse captured.
 * applyConfig sets the enabled flag only on an OK status, and loadConfig returns early whenever
 * that flag reads as enabled, so a successful load is not repeated while the flag stays set. A
 * failed fetch yields null, which applyConfig ignores; the flag stays unset and a later call tries
 * again.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.app.common.comment.entity.CommentConfigEntity;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.setting.comment.CommentSettingPrefs;

import org.apache.http.HttpEntity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/*
 拉取评论配置并写入本地缓存
 */
public class CommentConfigLoader {
    public static void loadConfig() {
        if (CommentConfigPrefs.getInstance().isEnabled()) {
            return;
        }
        // just(null) only triggers the chain, so the blocking fetch runs inside map on the io
        // scheduler; the emitted value itself is ignored.
        Observable.just(null).map(new Func1<Object, CommentConfigEntity>() {

            @Override
            public CommentConfigEntity call(Object o) {
                return fetchConfig();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentConfigEntity>() {
            @Override
            public void call(CommentConfigEntity commentConfigEntity) {
                applyConfig(commentConfigEntity);

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors are only printed and logged; nothing is written to preferences and the
                // enabled flag is left as it was.
                throwable.printStackTrace();
                if (DebugLog.DEBUG)
                    DebugLog.debug("ephbonyi", "handleResData = " + throwable.toString());
            }
        });

    }

    private static void applyConfig(CommentConfigEntity entity) {
        if (entity != null && entity.isStatusOk()) {
            // The flag is set before the data checks, so an OK response with no data still counts
            // as loaded.
            CommentConfigPrefs.getInstance().setEnabled(true);
            CommentConfigEntity.DataBean data = entity.getData();
            if (data != null) {
                String ver = data.getVer();
                if (!TextUtils.isEmpty(ver)) {
                    // A non-empty version string from the reply is passed to removeCached; an
                    // empty or null one skips the call.
                    CommentConfigPrefs.getInstance().removeCached(ver);
                }

                CommentConfigEntity.DataBean.ConfigBean config = data.getConfig();
                // The config object is stored only when at least one of label, like or oppose is
                // present; otherwise the previously stored config JSON is kept.
                if (config != null && (config.getLabel() != null || config.getLike() != null || config.getOppose() != null)) {
                    CommentConfigPrefs.getInstance().setConfigJson(new Gson().toJson(config));
                }
                // Each section is serialized back to JSON with Gson and stored separately, so a
                // missing section leaves its older stored value untouched. The copy section also
                // pushes its intercept tips and paste templates into CommentSettingPrefs.
                if (data.getCopy() != null) {
                    CommentConfigPrefs.getInstance().setCopyJson(new Gson().toJson(data.getCopy()));
                    CommentSettingPrefs.getInstance().setInterceptTips(data.getCopy().getInterceptTips());
                    CommentSettingPrefs.getInstance().setPasteTemp(data.getCopy().getPasteTemp());
                    CommentSettingPrefs.getInstance().setPasteSongTemp(data.getCopy().getPasteSongTemp());
                }
                if (data.getMenu() != null) {
                    CommentConfigPrefs.getInstance().setMenuJson(new Gson().toJson(data.getMenu()));
                }
                if (data.getShare() != null) {
                    CommentConfigPrefs.getInstance().setShareJson(new Gson().toJson(data.getShare()));
                }
                if (data.getLeave_config() != null) {
                    CommentConfigPrefs.getInstance().setLeaveConfigJson(new Gson().toJson(data.getLeave_config()));
                }

            }
        }
    }

    public static CommentConfigEntity fetchConfig() {
        // A new handler is made per call. responseBody is parsed as soon as request returns, so
        // the handler must hold the body by then.
        ConfigRequest request = new ConfigRequest();
        ConfigResponse response = new ConfigResponse();
        try {
            NetworkManager.getInstance().request(request, (ResponseHandler) response);
            return response.parseConfig();
        } catch (Exception e) {
            DebugLog.e(e);
            return null;
        }
    }


    private static class ConfigRequest extends AbstractNetRequest {

        @Override
        public String getRequestModuleName() {
            return "CommentConfig";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getGetRequestParams() {
            // The key sent is the MD5 of a sign source built from the app id, the configured sign
            // key, the client version and the current time. The same clientVer and clientTime
            // values are also sent as parameters, so the signed values and the sent values match.
            String unsignedKey = ConfigManager.getInstance().getConfigValue(AppConstants.COMMENT_SIGN_KEY);
            String appid = ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID);
            int clientVer = DisplayUtils.getClientVersion(KGCommonApplication
                    .getContext());
            // Whole seconds since the epoch; for example, 1234567 ms gives 1234.
            long clientTime = System.currentTimeMillis() / 1000;


            String unsigned = DisplayUtils.buildSignSource(appid, unsignedKey, clientVer, clientTime);

            String mid = StringUtils.encodeDeviceId(DisplayUtils.getDeviceId(KGCommonApplication
                    .getContext()));

            Md5Utils m = new Md5Utils();
            String signed = m.getMd5(unsigned);

            // The logged-in user info supplies kugouid and clienttoken. The stored config version
            // goes out as dataver.
            UserInfo2 info2 = UserPrefs.getLoginUserInfo();

            // Values are appended in a fixed order without URL encoding; apiver is always 1.
            StringBuffer sb = new StringBuffer()
                    .append("dataver=")
                    .append(CommentConfigPrefs.getInstance().getVersion())
                    .append("&")
                    .append("appid=")
                    .append(appid)
                    .append("&")
                    .append("kugouid=")
                    .append(info2.userId)
                    .append("&")
                    .append("mid=")
                    .append(mid)
                    .append("&")
                    .append("userid=" + UserPrefs.getValidUserId())
                    .append("&")
                    .append("clientver=")
                    .append(clientVer)
                    .append("&")
                    .append("clienttoken=")
                    .append(info2.token)
                    .append("&")
                    .append("clienttime=")
                    .append(clientTime)
                    .append("&")
                    .append("apiver=")
                    .append(1)
                    .append("&")
                    .append("key=")
                    .append(signed);

            return sb.toString();

        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.COMMENT_CONFIG_URL;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

    }

    private static class ConfigResponse extends BaseHttpCallback<CommentConfigEntity> {

        public CommentConfigEntity parseConfig() {
            // Returns null for an empty body or JSON that Gson cannot map, so callers see the same
            // null as for a network failure.
            if (DebugLog.DEBUG) DebugLog.debug("ephbonyi", "CommentConfigEntity = " + responseBody);
            if (!TextUtils.isEmpty(responseBody)) {
                try {
                    return new Gson().fromJson(responseBody, CommentConfigEntity.class);
                } catch (Exception e) {
                    DebugLog.e(e);
                }
            }

            return null;
        }

        /** The config is read through parseConfig once the request returns. */
        @Override
        public void getResponseData(CommentConfigEntity data) {
        }

        /**
         * Also captures the body of an error reply, so parseConfig can still read it. Decoding
         * errors are ignored here.
         */
        @Override
        public void onContentException(int code, String msg, int viewId, byte[] data) {
            if (data != null && data.length > 0) {
                try {
                    responseBody = new String(data, "UTF-8");
                } catch (Exception e) {
                }
            }
        }
    }
}
