/*
 * Asks the server what a command taken from the clipboard means, and models the reply. requestCmd
 * builds the request address from a configured host and the command, creates a Retrofit service
 * for ClipBoardCmdApi, and returns an Observable for a GET carrying app and device query
 * parameters. The reply is deserialized into ClipBoardCmdResult, whose raw data field is an
 * ampersand-separated query string. getParsedData extracts and decodes its data value, and
 * getParsedDataBean turns that into a DataBean. Both parsed forms are cached on the result after a
 * successful parse.
 */
package com.zaltatro.android.app.clipboardcmd;

import android.text.TextUtils;
import android.webkit.URLUtil;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.util.ImageUrlUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;

/**
 * 剪贴板指令协议
 *
 */
public class ClipBoardCmdCheckProtocol {

    public interface ClipBoardCmdApi {
        @GET
        Observable<ClipBoardCmdResult> get(@QueryMap Map<String, String> params);
    }

    /**
     * Chooses the address. With a configured host, the command is appended after a slash, and the
     * slash is added only when the host lacks one, so host "base/" or "base" with command "abc"
     * both give "base/abc". Without a host, the command alone is used. If the command is already a
     * network URL, the host is ignored and the command itself is the address.
     */
    public Observable<ClipBoardCmdResult> requestCmd(final String shortUrl) {
        String host = ConfigManager.getInstance().getConfig(AppConstants.CLIPBOARD_CMD_URL);
        String url = shortUrl + "";
        if (!TextUtils.isEmpty(host)) {
            if (host.endsWith("/")) {
                host = host + shortUrl;
            } else {
                host = host + "/" + shortUrl;
            }
        } else {
            host = url;
        }
        if (!URLUtil.isNetworkUrl(shortUrl)) {
            url = host;
        }
        // The service is built with the chosen address passed through
        // NetworkUtils.getKeyValuesOrDefault, and with a Gson converter that fills
        // ClipBoardCmdResult from the reply.
        ClipBoardCmdApi sUTService = new t.a_2()
                .b("ClipBoardCmd")
                .a(i.a())
                .a(NetworkUtils.getKeyValuesOrDefault((ConfigKey) null, url))
                .a(retrofit2.converter.gson.GsonConverterFactory.create()).a().b().a(ClipBoardCmdApi.class);

        // LinkedHashMap keeps the parameters in insertion order when they are written into the
        // query.
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("", "1");
        paramsMap.put("appid", ConfigManager.getInstance().getConfig(AppConstants.APP_ID));
        paramsMap.put("clientver", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
        // clienttime is the current time in whole seconds.
        paramsMap.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        paramsMap.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        paramsMap.put("uuid", PreferenceManager2.getInstance().getUuid());
        paramsMap.put("dfid", PreferenceManager2.getInstance().getDfid());
        return sUTService.get(paramsMap);
    }

    /**
     * 剪贴板指令结果实体
     */
    public static class ClipBoardCmdResult implements INotObfuscateEntity {

        /**
         * 请求返回码，1:成功
         */
        private int status;
        /**
         * 错误码
         */
        private int err_code;
        /**
         * 提示语
         */
        private String message;

        /**
         * 接口返回的原始数据
         */
        private String data;
        /**
         * 解码后的字符串
         */
        private String dataParsed;
        /**
         * json格式
         */
        private DataBean dataBean;
        /**
         * 原生剪贴板指令
         */
        private CharSequence clipBoardCmd;
        /**
         * 原生剪贴板内容
         */
        private CharSequence clipBoardTxt;

        public CharSequence getClipBoardTxt() {
            return clipBoardTxt;
        }

        public void setClipBoardTxt(CharSequence clipBoardTxt) {
            this.clipBoardTxt = clipBoardTxt;
        }

        public CharSequence getClipBoardCmd() {
            return clipBoardCmd;
        }

        public void setClipBoardCmd(CharSequence clipBoardCmd) {
            this.clipBoardCmd = clipBoardCmd;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getErr_code() {
            return err_code;
        }

        public void setErr_code(int err_code) {
            this.err_code = err_code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Returns the value of the first ampersand-separated pair whose name is exactly tag. It
         * returns empty when nothing matches or either argument is empty. For url "a=1&data=xy"
         * and tag "data" it returns "xy"; the appended '=' keeps "datax=1" from matching.
         */
        public String obtainValue(String url, String tag) {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(tag)) {
                return "";
            }
            String[] dataList = url.split("&");
            if (dataList == null || dataList.length < 1) {
                return "";
            }
            String key = tag + "=";
            for (String data : dataList) {
                if (!TextUtils.isEmpty(data) && data.startsWith(key)) {
                    return data.substring(key.length());
                }
            }

            return "";
        }

        /**
         * Decodes the data parameter of the raw reply once and caches it. A failed decode returns
         * the raw data without caching it. An empty result is not cached either, so the next call
         * decodes again.
         */
        public String getParsedData() {
            if (!TextUtils.isEmpty(dataParsed)) {
                return dataParsed;
            }

            try {
                if (TextUtils.isEmpty(data)) {
                    return "";
                }
                dataParsed = ImageUrlUtil.decodeUrl(obtainValue(data, "data"));
                if (DebugLog.enabled) {
                    DebugLog.info("ClipBoardCmdManager", "dataParsed = " + dataParsed);
                }
                return dataParsed;
            } catch (Exception e) {
                e.printStackTrace();
                return data;
            }
        }

        /**
         * Parses the decoded data as JSON into a cached DataBean; missing keys take the opt
         * defaults of 0, empty string or null. If the decoded data is empty or not valid JSON,
         * each call returns a new blank DataBean and nothing is cached, so this never returns
         * null.
         */
        public DataBean getParsedDataBean() {
            if (dataBean != null) {
                return dataBean;
            }
            try {
                String dataParsed = getParsedData();
                if (!TextUtils.isEmpty(dataParsed)) {
                    JSONObject jsonObject = new JSONObject(dataParsed);
                    dataBean = new DataBean();
                    dataBean.cmd = jsonObject.optInt("cmd");
                    /**
                     * 是否显示弹窗 0:不需要；1:需要
                     */
                    dataBean.is_dial = jsonObject.optInt("is_dial");
                    /**
                     * 最小支持的安卓版本号
                     */
                    dataBean.minandr = jsonObject.optInt("minandr");
                    /**
                     * 弹窗的banner图片
                     */
                    dataBean.banner = jsonObject.optString("banner");
                    /**
                     * 按钮文案
                     */
                    dataBean.tip = jsonObject.optString("");
                    /**
                     * cmd的跳转需要的数据
                     */
                    dataBean.jsonStr = jsonObject.optJSONObject("jsonStr");
                    return dataBean;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new DataBean();
        }

        /**
         * Parsed command payload: the jump command, the dialog flag, the banner image, the minimum
         * client version and the data the jump needs.
         */
        public static class DataBean implements INotObfuscateEntity {

            /**
             * 跳转的cmd
             */
            public int cmd;
            public int is_dial;
            public String banner;
            public int minandr;
            /**
             * cmd的跳转需要的数据
             */
            public JSONObject jsonStr;
            /**
             * 按钮文案
             */
            public String tip;

            /**
             * A dialog is wanted only when is_dial is 1 and a banner is present; otherwise the
             * manager jumps directly.
             */
            public boolean showDialog() {
                return is_dial == 1 && !TextUtils.isEmpty(banner);
            }

            /**
             * 版本是否可用
             */
            public boolean isVerAvaiable() {
                // Usable only when the installed version code is at least minandr and jsonStr is a
                // non-empty object. A blank DataBean fails because its jsonStr is null.
                int versionCode = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
                if (versionCode >= minandr && jsonStr != null && jsonStr.length() > 0) {
                    return true;
                }

                return false;
            }
        }
    }
}
