/*
 * Holds one reply of the room query: status code, retry interval, message, result list and request
 * details. It also has helpers that read the first result and mark an APM record when a reply
 * fails. Status 1 means success and status 0 a reply that came back with an error; -1 is the
 * default until a value is set.
 */
package com.zaltatro.android.app.player.toppop;

import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.entity.FanxingQueryEntity;
import com.zaltatro.android.common.entity.INotObfuscateEntity;
import com.zaltatro.common.apm.data.record.ApmRecord;

import java.util.ArrayList;
import java.util.List;

public class FanxingQueryV3Result implements INotObfuscateEntity {

    public static final int STATUS_OK_ROOM_UNVALID = 2001;//请求结论返回成功，但是数据为空或者无效。
    public static final int STATUS_FAIL = 2002;

    public static final int STATUS_DEFALUT = 2003;

    private int interval;

    /** Seconds after which the query may be asked again; 0 for none. */
    public int getInterval() {
        return interval;
    }

    public boolean isSuccess() {
        return this.status == 1;
    }

    /**
     * The default -1 fails both isSuccess and isQuerySuc until a status is set.
     */
    private int status = -1;
    private String msg;
    private long time;
    private String showType = "0";
    private String actType = "live";
    private String requestId;

    public boolean isCacheData = false;

    private FanxingQueryEntity fxQueryEntity;

    public FanxingQueryEntity getFxQueryEntity() {
        return fxQueryEntity;
    }

    public void setFxQueryEntity(FanxingQueryEntity fxQueryEntity) {
        this.fxQueryEntity = fxQueryEntity;
    }

    private List<FanxingValidResult> data;

    /**
     * Creates an empty list on the first call so callers never get null; this does not make
     * isValid true.
     */
    public List<FanxingValidResult> getList() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public String getRequestSongName() {
        return requestSongName;
    }

    public void setRequestSongName(String requestSongName) {
        this.requestSongName = requestSongName;
    }

    public String requestSongName;

    public String getShowType() {
        return showType;
    }

    public String getActType() {
        return actType;
    }

    public void setActType(String _actType) {
        actType = _actType;
    }

    public void setShowType(String _showType) {
        showType = _showType;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String _requestId) {
        requestId = _requestId;
    }

    /**
     * True only with at least one result; isListEmpty is its exact opposite.
     */
    public boolean isValid() {
        return data != null && data.size() > 0;
    }

    public boolean isListEmpty() {
        return data == null || data.isEmpty();
    }

    public FanxingValidResult getValidOneResult() {
        return isValid() ? data.get(0) : null;
    }

    public String getValidOneText() {
        // Null when there is no result or the first entry is null; otherwise that entry's text.
        return isValid() ? data.get(0) != null ? data.get(0).text : null : null;
    }


    /**
     * Accepts both 0 and 1, while isSuccess accepts only 1.
     */
    public boolean isQuerySuc() {
        return status == 0 || status == 1;
    }

    /**
     * Example: status 1 with no results gives E5/2001, status 0 gives E5/2002, and any other
     * status leaves the record unchanged. The same record is returned for chaining.
     */
    public ApmRecord updateApmData(ApmRecord apmRecord) {
        if (isSuccess() && !isValid()) {
            apmRecord.setErrorType("E5");
            apmRecord.setErrorCode(String.valueOf(STATUS_OK_ROOM_UNVALID));
        } else if (status == 0) {
            //网络请求成功，返回错误结构。
            apmRecord.setErrorType("E5");
            apmRecord.setErrorCode(String.valueOf(STATUS_FAIL));
        }

        return apmRecord;
    }

    /**
     * Leaves out showType, actType, requestId and the query entity.
     */
    @Override
    public String toString() {
        return "FanxingQueryV3Result{" +
                "interval=" + interval +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                ", time=" + time +
                ", isCacheData=" + isCacheData +
                ", data=" + data +
                ", requestSongName='" + requestSongName + '\'' +
                '}';
    }
}
