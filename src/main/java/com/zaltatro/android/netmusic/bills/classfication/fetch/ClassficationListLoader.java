/*
 * Requests the classification list, fills it from the reply bytes through ClassficationCache, and
 * reports failures through ClassficationStatHelper. loadClassficationList runs the request with a
 * ClassficationResponseHandler that keeps the raw bytes, then asks the handler to fill the list
 * and to check the reply status. A request that throws is reported as a network error and yields
 * null; a reply whose status is not "1" is reported as a data error, but the list is still
 * returned.
 */
package com.zaltatro.android.netmusic.bills.classfication.fetch;

import android.content.Context;

import com.zaltatro.android.netmusic.bills.classfication.ClassficationCache;
import com.zaltatro.android.netmusic.bills.classfication.entity.ClassficationItem;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.tracker.ClassficationStatHelper;
import com.zaltatro.framework.statistics.tracker.ErrorType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassficationListLoader {
    /**
     * Set from NetworkManager.getCurrentRequest right after the request returns.
     */
    private NetworkRequest2 lastResponse;
    private Context context;

    public ClassficationListLoader(Context context) {
        this.context = context;
    }

    public ArrayList<ClassficationItem> loadClassficationList() {
        ArrayList<ClassficationItem> clssficationList = new ArrayList<ClassficationItem>();
        ClassficationRequest classficationRequest = new ClassficationRequest();
        ClassficationResponseHandler classficationHandler = new ClassficationResponseHandler();
        ClassficationStatHelper statHelper = new ClassficationStatHelper(context);

        try {
            NetworkManager netManager = NetworkManager.getInstance();
            // The helper's stat info is handed to the shared NetworkManager before the request is
            // sent.
            netManager.setStatInfo(statHelper.getStatInfo());
            netManager.request(classficationRequest, classficationHandler);
            if (DebugLog.isDebug) {
                DebugLog.debug("rsmith", "手机乐库");
            }
            lastResponse = netManager.getCurrentRequest();

        } catch (Exception e) {
            statHelper.setErrorType(ErrorType.NETWORK_ERROR);
            JSONObject exceptionExtra = new JSONObject();
            try {
                exceptionExtra.put("ExpCode", ExceptionCodeUtil.getErrorCode(e));
                exceptionExtra.put("ExpContent", e.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            statHelper.setErrorDetail(exceptionExtra.toString());
            statHelper.setStatInfo(statHelper.getStatInfo().update(null));
            statHelper.report();
            return null;
        }
        // fillList runs before the status check, so a data error still returns whatever fillList
        // put into the list.
        classficationHandler.saveList(clssficationList);
        if (!classficationHandler.isSuccess()) {
            statHelper.setErrorType(ErrorType.DATA_ERROR);
            statHelper.setErrorDetail(classficationHandler.getText());
            statHelper.setStatInfo(statHelper.getStatInfo().update(null));
            statHelper.report();
        }
        return clssficationList;
    }

    private class ClassficationRequest extends AbstractNetRequest implements
            NetConfig.RequestFlag {

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.BILLS_CLASSFICATION;
        }

        @Override
        public String getRequestModuleName() {
            return "BillsClassfication";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    /**
     * Keeps the raw reply bytes plus a lazily decoded UTF-8 copy shared by getText and isSuccess,
     * so once decoding succeeds the text is reused rather than decoded again.
     */
    public class ClassficationResponseHandler implements ResponseHandler {

        private byte[] rawBytes;
        private String jsonText;//用于便捷统计Json解析

        @Override
        public void getResponseData(Object obj) {
            ArrayList<ClassficationItem> mClssficationList = (ArrayList<ClassficationItem>) obj;
            this.saveList(mClssficationList);

        }

        /**
         * Returns an empty string when no bytes were received or decoding fails; this text becomes
         * the data-error detail.
         */
        public String getText() {
            String result = "";
            try {
                if (rawBytes == null) {
                    result = "";
                } else {
                    if (jsonText == null) {
                        jsonText = new String(rawBytes, "UTF-8");
                    }
                    result = jsonText;
                }
            } catch (UnsupportedEncodingException e) {
            }
            return result;
        }

        /**
         * True only when status equals "1" exactly, with case mattering; missing bytes, bad JSON
         * or a missing status all end in the catch and give false.
         */
        public boolean isSuccess() {
            boolean result = false;
            try {
                if (jsonText == null) {
                    jsonText = new String(rawBytes, "UTF-8");
                }
                if ("1".equals(new JSONObject(jsonText).getString("status"))) {
                    result = true;
                }
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        public void onContentException(int arg0, String arg1, int arg2,
                                       byte[] arg3) {
        }

        @Override
        public void onHeaderException(int arg0, String arg1, int arg2, Header[] arg3) {
        }

        @Override
        public void setContext(byte[] context) {
            this.rawBytes = context;
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.BYTES;
        }

        /**
         * Fills the given list from the stored raw bytes, which are still null if setContext was
         * never called.
         */
        public void saveList(ArrayList<ClassficationItem> list) {
            ClassficationCache.fillList(list, rawBytes, true);
        }
    }
}
