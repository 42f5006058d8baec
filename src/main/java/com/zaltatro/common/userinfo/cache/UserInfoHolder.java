/*
 * Holds cached sections of a user's data, each as a nested value class with a getter and setter on
 * the holder. For AccountInfo, PriceConfig, VerifyStatus and ResultInfo, the getters return a
 * field-by-field copy from the class's static copy method. Their setters are protected and store
 * the given reference, so callers cannot alter the held objects through what they read. CountInfo,
 * SimpleResult and ThirdInfo have public setters and getters that return the stored object itself,
 * and OpenIdInfo exposes only its openId string.
 */
package com.zaltatro.common.userinfo.cache;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoHolder {
    /************************
     *************************
     * common
     ***********************/
    protected long syncTime;
    /**
     * Both timestamps are protected, so only subclasses and this package can set them; only
     * updateTime has a getter.
     */
    protected long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    /************************
     *************************
     * AccountInfo
     ***********************/
    private AccountInfo accountInfo;

    public static class AccountInfo {
        public int age;
        public int score;
        public int count;
        public int limit;
        public int rank;
        public int level;
        public int status;
        public String nickname;
        /**
         * Starts at -1 while the other ints start at 0, so an unset type can be told apart from
         * type 0.
         */
        public int type = -1;

        /**
         * Copies every field. A null source yields null, so getAccountInfo returns null until
         * setAccountInfo stores an instance. Any new field must be added here or readers will see
         * its default.
         */
        public static AccountInfo copy(AccountInfo p) {
            if (p == null) return null;

            AccountInfo info = new AccountInfo();
            info.score = p.score;
            info.count = p.count;
            info.status = p.status;
            info.age = p.age;
            info.type = p.type;
            info.nickname = p.nickname;
            info.limit = p.limit;
            info.level = p.level;
            info.rank = p.rank;
            return info;
        }
    }

    public AccountInfo getAccountInfo() {
        return AccountInfo.copy(accountInfo);
    }

    protected void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /************************
     *************************
     * PriceConfig
     ***********************/
    private PriceConfig priceConfig;

    public static class PriceConfig {
        public String config;
        public long endTime;
        public int status;
        public long startTime;
        public int kind;
        public long createTime;
        public int priority;
        public long updateTime;

        /**
         * Returns null for null input, so getPriceConfig returns null until a config is set. Any
         * field added to PriceConfig must also be copied here.
         */
        public static PriceConfig copy(PriceConfig p) {
            if (p == null) return null;

            PriceConfig config = new PriceConfig();
            config.config = p.config;
            config.endTime = p.endTime;
            config.status = p.status;
            config.startTime = p.startTime;
            config.kind = p.kind;
            config.createTime = p.createTime;
            config.priority = p.priority;
            config.updateTime = p.updateTime;
            return config;
        }

        /**
         * Reads from the argument's config JSON, not from this instance. It picks key p2 when
         * isSecondKind is true, even if isFirstKind is also true, else p1, else p0. Missing keys
         * fall back to 2, 1.5 and 1. For example, config {"p1":"0.8"} gives 0.8 for the first kind
         * but the default 2.0 for the second.
         */
        public float getRatio(PriceConfig priceConfig, boolean isFirstKind, boolean isSecondKind) {
            float discount = 1;
            // A null argument or empty config string skips parsing and returns 1.
            if (priceConfig != null && !TextUtils.isEmpty(priceConfig.config)) {
                try {
                    JSONObject object = new JSONObject(priceConfig.config);
                    if (isSecondKind) {
                        discount = Float.parseFloat(object.optString("p2", "2"));
                    } else if (isFirstKind) {
                        discount = Float.parseFloat(object.optString("p1", "1.5"));
                    } else {
                        discount = Float.parseFloat(object.optString("p0", "1"));
                    }
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            }
            return discount;
        }

    }

    public PriceConfig getPriceConfig() {
        return PriceConfig.copy(priceConfig);
    }

    protected void setPriceConfig(PriceConfig priceConfig) {
        this.priceConfig = priceConfig;
    }

    /************************
     *************************
     * VerifyStatus
     ***********************/
    private VerifyStatus verifyStatus;

    public static class VerifyStatus {
        /**
         * All three start at -2, so a fresh VerifyStatus fails isValid and reports neither kind.
         */
        public int state = -2;
        public int kind = -2;

        private int extra = -2;
        /** The user's anchor level in the live module (0: not an anchor). */
        public int anchorLevel;
        /** The user's fan (wealth) level in the live module (0: none). */
        public int fanxingLevel;

        public static VerifyStatus copy(VerifyStatus p) {
            if (p == null) return null;

            VerifyStatus status = new VerifyStatus();
            status.state = p.state;
            status.kind = p.kind;
            status.extra = p.extra;
            status.anchorLevel = p.anchorLevel;
            status.fanxingLevel = p.fanxingLevel;
            return status;
        }

        // state 为 0 或 1 时有效
        public boolean isValid() {
            return state <= 1 && state >= -1 && state != -1;
        }

        public void setExtra(int extra) {
            this.extra = extra;
        }

        public int getExtra() {
            return extra;
        }

        public boolean isFirstKind() {
            return kind == 1;
        }

        public boolean isSecondKind() {
            return kind == 2;
        }

        public int getAnchorLevel() {
            return anchorLevel;
        }

        /**
         * A level of zero or below counts as none.
         */
        public boolean hasFanxingLevel() {
            return fanxingLevel > 0;
        }

    }

    public VerifyStatus getVerifyStatus() {
        return VerifyStatus.copy(verifyStatus);
    }

    protected void setVerifyStatus(VerifyStatus verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    /************************
     *************************
     * ResultInfo
     ***********************/
    private ResultInfo resultInfo;

    public static class ResultInfo {
        public String message;
        public int status = -1;

        /**
         * Only status 0 counts as success; the default of -1 makes an unset result a failure.
         */
        public boolean isSuccess() {
            return status == 0;
        }

        public static ResultInfo copy(ResultInfo p) {
            // Unlike the other copy methods, null input yields a new default instance.
            // getResultInfo therefore never returns null, and an unset result reads as a failure
            // with a null message.
            if (p == null) return new ResultInfo();

            ResultInfo info = new ResultInfo();
            info.status = p.status;
            info.message = p.message;
            return info;
        }

    }

    public ResultInfo getResultInfo() {
        return ResultInfo.copy(resultInfo);
    }

    protected void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    /************************
     *******************************************************
     * CountInfo
     *********************
     **********************************************************/
    private CountInfo countInfo;

    /**
     * Has no copy method and is returned by reference, so a caller that edits the returned object
     * changes the cached one.
     */
    public static class CountInfo {
        public int total;
        public int remaining;
        public int used;

    }

    public CountInfo getCountInfo() {
        return countInfo;
    }

    public void setCountInfo(CountInfo countInfo) {
        this.countInfo = countInfo;
    }

    /************************
     *******************************************************
     * SimpleResult
     *********************
     **********************************************************/
    private SimpleResult simpleResult;

    public static class SimpleResult {
        public int code;
        public String message;

    }

    public SimpleResult getSimpleResult() {
        return simpleResult;
    }

    public void setSimpleResult(SimpleResult simpleResult) {
        this.simpleResult = simpleResult;
    }

    /************************
     *******************************************************
     * OpenId
     *********************
     **********************************************************/
    private OpenIdInfo openIdInfo;

    public static class OpenIdInfo {
        public String openId;
    }

    public String getOpenId() {
        // Returns null both when no OpenIdInfo has been set and when its openId is null.
        return openIdInfo != null ? openIdInfo.openId : null;
    }

    public void setOpenIdInfo(OpenIdInfo openIdInfo) {
        this.openIdInfo = openIdInfo;
    }

    /************************
     *******************************************************
     * ThirdInfo
     *********************
     **********************************************************/
    private ThirdInfo thirdInfo;

    public static class ThirdInfo {
        public String openId;
        public int deleteFlag;

        @Override
        public String toString() {
            // Prints deleteFlag under the label isDelete.
            return "ThirdInfo{" +
                    "openId='" + openId + '\'' +
                    ", isDelete=" + deleteFlag +
                    '}';
        }
    }

    public ThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public void setThirdInfo(ThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }
}
