/*
 * Fetches one page of the user's orders. queryOrderList builds the paging parameters, runs an
 * OrderListRequest through NetworkManager with an OrderListResponse, and then has that callback
 * parse its responseString into the listResult field, which it returns. The POST body is the
 * key-sorted parameter string followed by an MD5 signature built with the configured SIGN_SECRET.
 * Exceptions from the request, or ones escaping the parser, are logged and set the status to 0.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListApi {

    public static final String TAG = DynamicEntryProtocol.class.getSimpleName();
    /**
     * Reset to a new object on each queryOrderList call, and that object is what the call returns.
     */
    private NetworkResult<OrderList> listResult = null;

    /**
     * page and page_size are sent as given, without range checks, and the returned result is never
     * null.
     */
    public NetworkResult<OrderList> queryOrderList(int page, int page_size) {
        listResult = new NetworkResult<OrderList>();

        OrderListRequest r = new OrderListRequest();
        ResponseHandler bt = new OrderListResponse();

        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("userid", UserPrefs.getValidUserId());
        params.put("token", UserPrefs.getLoginAccountName());
        params.put("appid", ConfigManager.getInstance().getConfigValue(ConfigKeys.APP_ID));
        params.put("clientver", UserAccountUtils.getClientVersion(KGCommonApplication.getContext()));
        params.put("clienttime", (int) (System.currentTimeMillis() / 1000));
        params.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        params.put("page", page);
        params.put("page_size", page_size);
        r.setParams(params);
        NetworkManager manager = NetworkManager.getInstance();
        try {
            manager.execute(r, bt);
            // Runs after execute because the parser reads the callback's responseString. A
            // NullPointerException from the parser also reaches the catch below.
            bt.getResponseData(listResult);

        } catch (Exception e1) {
            DebugLog.printStackTrace(e1);
            // Replaces any status the parser had already set from the response.
            listResult.setStatus(0);
        }
        return listResult;
    }

    private class OrderListRequest extends AbstractNetRequest {
        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.ORDER_LIST_CONFIG;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            HttpEntity entity = null;
            try {
                String queryStr = buildQueryString(params);
                String secret = ConfigManager.getInstance().getConfigValue(ConfigKeys.SIGN_SECRET);
                // The signature is the lowercase UTF-8 MD5 of EncodeUtils.encode(queryStr) plus
                // the secret, while the body keeps queryStr as built. For example, a=1&b=2 becomes
                // a=1&b=2&sign= followed by the hash.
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
            return "query_orders";
        }

        /**
         * Sorts the keys in natural order, joins key=value pairs with & and drops the final &. For
         * example, {page_size=20, page=1} gives page=1&page_size=20, because page sorts before
         * page_size.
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

    private class OrderListResponse extends BaseHttpCallback {
        @Override
        public void getResponseData(Object obj) {
            parseOrderList((NetworkResult<OrderList>) obj);
        }

        /**
         * Returns early on an empty response or a null result. Otherwise status (0 when absent)
         * and error_code are set before the data is read.
         */
        public void parseOrderList(NetworkResult<OrderList> result) {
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
                OrderList orderList = new OrderList();
                // If data is missing, optJSONObject returns null and this call throws
                // NullPointerException. The JSONException catch does not take it, so it reaches
                // queryOrderList, which sets status 0.
                JSONArray list = json.optJSONObject("data").optJSONArray("list");
                // total is set even when the list is empty or absent.
                orderList.setTotal(json.optJSONObject("data").optInt("total"));
                // An empty or missing list leaves the OrderList without a list, though total and
                // the OrderList itself still reach the result.
                if (list != null && list.length() > 0) {
                    List<OrderItem> infos = new ArrayList<OrderItem>();
                    for (int i = 0; i < list.length(); i++) {
                        OrderItem item = new OrderItem();
                        // getJSONObject throws JSONException on a non-object entry. That stops
                        // parsing with status and error code set but no data.
                        JSONObject jobData = list.getJSONObject(i);
                        item.addTime = jobData.optString("add_time");
                        item.amount = jobData.optLong("amount");
                        item.currencyCount = jobData.optLong("currency_count");
                        item.notes = jobData.optString("notes");
                        item.orderNumber = jobData.optString("ordernumber");
                        item.type = jobData.optInt("type");
                        item.bizType = jobData.optInt("biz_type");
                        infos.add(item);
                    }
                    orderList.setList(infos);
                }
                result.setData(orderList);
            } catch (JSONException e) {
                DebugLog.printStackTrace(e);
            }
        }
    }
}
