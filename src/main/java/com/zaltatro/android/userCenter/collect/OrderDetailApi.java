/*
 * Queries the details of one order. queryOrderDetail fills a parameter table, hands it to an
 * OrderDetailRequest and runs it through NetworkManager with an OrderDetailResponse. That callback
 * then parses its responseString into the detailResult field, which the method returns. The
 * request body is the key-sorted parameter string plus an MD5 signature made with the configured
 * SIGN_SECRET. Any exception while requesting sets status 0 on the returned result.
 */
package com.zaltatro.android.userCenter.collect;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.DynamicEntryProtocol;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.NetworkResult;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailApi {

    public static final String TAG = DynamicEntryProtocol.class.getSimpleName();
    /**
     * Replaced with a fresh object at the start of each queryOrderDetail call, and that object is
     * what the call returns.
     */
    private NetworkResult<OrderDetail> detailResult = null;

    /**
     * Returns a non-null NetworkResult. Its status is whatever the server sent, 0 when an
     * exception was thrown, or the NetworkResult default when the response text was empty.
     */
    public NetworkResult<OrderDetail> queryOrderDetail(String orderNumber, int bizType) {
        detailResult = new NetworkResult<OrderDetail>();
        OrderDetailRequest r = new OrderDetailRequest();
        ResponseHandler bt = new OrderDetailResponse();

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("userid", UserPrefs.getValidUserId());
        params.put("token", UserPrefs.getLoginAccountName());
        params.put("appid", ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID));
        params.put("clientver", UserAccountUtils.getClientVersion(KGCommonApplication.getContext()));
        // Client time in whole seconds, cast to int.
        params.put("clienttime", (int) (System.currentTimeMillis() / 1000));
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("ordernumber", orderNumber);  //交易单号
        params.put("biz_type", bizType);
        r.setParams(params);
        NetworkManager manager = NetworkManager.getInstance();
        try {
            manager.execute(r, bt);
            // Runs after execute because the parser reads the callback's responseString. An
            // exception thrown while parsing also lands in the catch below.
            bt.getResponseData(detailResult);
        } catch (Exception e1) {
            DebugLog.printStackTrace(e1);
            detailResult.setStatus(0);
        }
        return detailResult;
    }

    private class OrderDetailRequest extends AbstractNetRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.ORDER_DETAIL_CONFIG;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // Returns null, after logging, if UTF-8 is reported as an unsupported encoding.
            HttpEntity entity = null;
            try {
                String queryStr = buildQueryString(params);
                String secret = ConfigManager.getInstance().getConfigValue(ConfigKeys.SIGN_SECRET);
                // The signature is the lowercase UTF-8 MD5 of EncodeUtils.encode(queryStr)
                // followed by the secret, while the body carries queryStr as built. For params
                // {b=2, a=1}, queryStr is a=1&b=2 and the body is a=1&b=2&sign= followed by that
                // hash.
                String paramStr = queryStr + "&sign=" + Md5Utils.getMd5(EncodeUtils.encode(queryStr) + secret, "utf-8").toLowerCase();

                if (DebugLog.isDebug) DebugLog.w("musicfees", "postParams: <redacted>");

                StringEntity stringEntity = new StringEntity(paramStr, "utf-8");
                stringEntity.setContentType("application/json; charset=UTF-8");
                entity = stringEntity;
            } catch (UnsupportedEncodingException e1) {
                DebugLog.printStackTrace(e1);
            }

            return entity;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "query_order_detail";
        }

        /**
         * Sorts the keys in natural order (every key put here is a String) and joins them as
         * key=value pairs separated by &, using each value's string form. The trailing & is
         * deleted at the end, so {token=x, appid=3} gives appid=3&token=x.
         */
        public String buildQueryString(Hashtable<String, Object> params) {
            //得到key的数组
            Object[] keyArray = params.keySet().toArray();
            //排序
            Arrays.sort(keyArray);
            if (params.size() >= 0) {
                StringBuilder b = new StringBuilder();
                for (Object key : keyArray) {
                    b.append(key);
                    b.append("=");
                    b.append(params.get(key));
                    b.append("&");
                }
                b.deleteCharAt(b.length() - 1);
                return b.toString();
            }
            return "";
        }
    }

    /**
     * Parses responseString into an OrderDetail and writes the status, the error code and the data
     * onto the NetworkResult it is given.
     */
    private class OrderDetailResponse extends BaseHttpCallback {
        @Override
        public void getResponseData(Object obj) {
            parseOrderDetail((NetworkResult<OrderDetail>) obj);
        }

        /**
         * Returns without changes for an empty response or a null result. status defaults to 0
         * when absent. data is set only when a data object exists, and the detail info only when
         * detail_info is present. Malformed JSON is logged and leaves the result filled as far as
         * parsing got.
         */
        public void parseOrderDetail(NetworkResult<OrderDetail> result) {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            if (result == null) {
                return;
            }
            if (DebugLog.isDebug) {
                DebugLog.d("devuser", "same city info : --" + responseString);
            }
            try {
                JSONObject json = new JSONObject(responseString);
                result.setStatus(json.optInt("status", 0));
                result.setErrorCode(json.optInt("error_code"));
                JSONObject jobData = json.optJSONObject("data");
                if (jobData != null) {
                    OrderDetail orderDetail = new OrderDetail();
                    orderDetail.setAddTime(jobData.optString("add_time"));
                    orderDetail.setAmount(jobData.optLong("amount"));
                    orderDetail.setBizType(jobData.optInt("biz_type"));
                    orderDetail.setCurrencyCount(jobData.optLong("currency_count"));
                    orderDetail.setNotes(jobData.optString("notes"));
                    orderDetail.setOrderNumber(jobData.optString("ordernumber"));
                    orderDetail.setType(jobData.optLong("type"));
                    JSONObject jobInfo = jobData.optJSONObject("detail_info");
                    if (jobInfo != null) {
                        OrderDetail.DetailInfo info = new OrderDetail.DetailInfo();
                        info.title = jobInfo.optString("title");
                        info.picUrl = jobInfo.optString("pic_url");
                        orderDetail.setDetailInfo(info);
                    }
                    result.setData(orderDetail);
                }
            } catch (JSONException e) {
                DebugLog.printStackTrace(e);
            }
        }
    }
}
