/*
 * Asks a remote service whether a phone number and/or IMSI has an active order and turns the reply
 * into an OrderCheckResult2, blocking the calling thread until the reply arrives or 20 seconds
 * pass. queryOrder builds the request, reports which identifiers were supplied and sends the
 * request through ConnectionHandler. An asynchronous callback fills a shared result object and
 * releases a latch that the caller waits on. queryOrderWithRetry repeats queryOrder with a
 * 2-second pause, up to a cached retry count, and stops early once
 * NetFilterHelper.shouldReportError accepts the error code.
 */
package talvarix.internal;

import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class OrderStatusQuery {

    static {
        SdkLoadIndicator_58.trigger();
    }

    public OrderStatusQuery() {
    }

    private OrderCheckResult2 queryOrder(final String phoneNum, boolean extraData, final String IMSI, String checkType, String ref){
        int queryType = extraData ? 2 : 1;
        int fromSourceType = 0;

        PhoneVerifyRequest phoneVerifyRequest = new PhoneVerifyRequest();
        phoneVerifyRequest.imsi = IMSI;
        // A null phone number is sent as an empty string; the IMSI is sent exactly as given.
        phoneVerifyRequest.phoneNumber = phoneNum == null ? "" : phoneNum;
        phoneVerifyRequest.code = checkType;
        phoneVerifyRequest.reqKey = ref;

        // Source type: both identifiers give 3, only a phone number gives 1, only an IMSI gives 2,
        // and neither leaves 0.
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(IMSI)) {
            fromSourceType = 3; // 两种方式
        } else if (!TextUtils.isEmpty(phoneNum)) {
            fromSourceType = 1;
        } else if (!TextUtils.isEmpty(IMSI)) {
            fromSourceType = 2; // IMSI获取
        }

        ServiceRegistry.get(TaskService.class).report(399336, String.valueOf(fromSourceType));

        // The initial -10004 is what the caller gets back if no callback arrives before the
        // 20-second wait ends.
        final OrderCheckResult2 orderCheckResult = new OrderCheckResult2(-10004);
        final int fromSourceTypeSvr = fromSourceType;
        final int queryTypeSvr = queryType;
        // One count: it is released either by the callback or by the send-failure path.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        try {
            ServiceRegistry.get(ConnectionHandler.class).send(1156, phoneVerifyRequest, new WangCardJudge(), 0, new IntCallback() {
                @Override
                public void onResult(int taskId, int retCode, int result, ProtoMessage jceStruct) {
                    try {
                        Logger.log("SOCS", "(WangCardJudge) onFinish retCode:[" +retCode + "]dataRetCode:[" + result + "]");
                        // A reply counts as successful only with retCode 0 and a message body;
                        // anything else sets -10002 and reports the retCode.
                        if (retCode == 0 && jceStruct != null) {
                            boolean isOrdered = false;
                            WangCardJudge wangCardJudge = (WangCardJudge) jceStruct;
                            int result2 = wangCardJudge.ret;

                            int productIdentity = -1;
                            String isFreeFlow = null;
                            String stateTag = null;
                            String stateTime = null;
                            // productIdentity stays -1 when there is no order object; when the
                            // object has no "product" key, optInt gives 0.
                            if (!TextUtils.isEmpty(wangCardJudge.httpInfo)) {
                                JSONObject jsonObject = new JSONObject(wangCardJudge.httpInfo);
                                if (!jsonObject.isNull("order")) {
                                    JSONObject orderJson = jsonObject.getJSONObject("order");
                                    productIdentity = orderJson.optInt("product");
                                    stateTag = orderJson.optString("statetag");
                                    stateTime = orderJson.optString("statetime");
                                    try {
                                        // isFreeFlow stays null unless the key is present with a
                                        // non-null value, and that choice picks the rule below.
                                        if (!orderJson.isNull("isFreeFlow")) {
                                            isFreeFlow = orderJson.optString("isFreeFlow");
                                        }
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }
                            }

                            int errorType = 0;

                            // A non-zero server ret leaves isOrdered false and freeType 0, yet
                            // errorCode is still set to 0; the server ret is kept only in
                            // detailInfo.result.
                            if (result2 == 0) {
                                // Without isFreeFlow, both checks must pass: a listed product with
                                // stateTag "ORDER" counts as ordered, while the same product with
                                // any other tag does not.
                                if (isFreeFlow == null) {
                                    boolean productCheck = false;
                                    boolean statusCheck = false;
                                    // 首先检查productIdentity这个字段是否符合定购状态
                                    if (productIdentity == 90063345
                                            || productIdentity == 90155946) {
                                        productCheck = true;
                                    }
                                    // 再检查stateTag这个字段是否符合定购状态
                                    if ("ACTIVESUCC".equals(stateTag)
                                            || "GOODCHG".equals(stateTag)
                                            || "ORDER".equals(stateTag)) {
                                        statusCheck = true;
                                    }
                                    // 必须全部符合才算定购状态
                                    if (productCheck && statusCheck) {
                                        isOrdered = true;
                                    }
                                } else{
                                    // Exact, case-sensitive match: "TRUE" or "1" count as not
                                    // ordered.
                                    isOrdered = "true".equals(isFreeFlow) ? true : false;
                                }

                                errorType = NetFilterHelper.classifyErrorCode(productIdentity);
                            }

                            DetailInfo detailInfo = new DetailInfo();
                            detailInfo.result = result2;
                            detailInfo.productIdentity = productIdentity;
                            detailInfo.stateTag = stateTag;
                            detailInfo.stateTime = stateTime;
                            detailInfo.message = null;

                            orderCheckResult.isKingCard = isOrdered;
                            orderCheckResult.freeType = errorType;
                            orderCheckResult.errorCode = 0;
                            orderCheckResult.detailInfo = detailInfo;
                            orderCheckResult.phoneNum = phoneNum;
                            orderCheckResult.imsi = IMSI;
                            // A caller-supplied phone number gives type 2 with the masked number
                            // as the value; otherwise type 1 with the raw IMSI.
                            orderCheckResult.requestParamType = !TextUtils.isEmpty(phoneNum) ? 2 : 1;
                            orderCheckResult.requestParamValue = !TextUtils.isEmpty(phoneNum) ? NetFilterHelper.maskPhone(phoneNum) : IMSI;

                            // The server's number is used only when the caller gave none; a
                            // leading "86" is removed only from strings longer than 2, so "86123"
                            // becomes "123" while "86" stays.
                            if (wangCardJudge.phoneNumber != null && TextUtils
                                    .isEmpty(orderCheckResult.phoneNum)) {
                                try {
                                    String tmpPhoneNum = wangCardJudge.phoneNumber;
                                    // 对phoneNum进行处理去掉86
                                    if (!TextUtils.isEmpty(tmpPhoneNum)) {
                                        if (tmpPhoneNum.length() > 2 && tmpPhoneNum
                                                .startsWith("86")) {
                                            tmpPhoneNum = tmpPhoneNum.substring(2);
                                        }
                                    }
                                    orderCheckResult.phoneNum = tmpPhoneNum;
                                } catch (Throwable e) {
                                }
                            }
                            // 上报成功查询
                            ServiceRegistry.get(TaskService.class).report(399337, "" + fromSourceTypeSvr + ";" + isOrdered);

                        } else {
                            orderCheckResult.errorCode = -10002;
                            ServiceRegistry.get(TaskService.class).report(399338, fromSourceTypeSvr + ";" + retCode);
                        }
                    } catch (Throwable thr) {
                        // A parsing failure, such as malformed httpInfo JSON, happens before any
                        // result field is filled, so only errorCode -10001 is set.
                        orderCheckResult.errorCode = -10001;
                        ServiceRegistry.get(TaskService.class).report(399338, fromSourceTypeSvr + ";-10001");
                    }

                    try {
                        // Released last, so the waiting thread wakes only after the result fields
                        // have been written.
                        countDownLatch.countDown();
                    } catch (Throwable thr) {
                    }
                }
            });
        } catch (Throwable thr) {
            try {
                countDownLatch.countDown();
            } catch (Throwable thr1) {
            }
            // A send that throws yields -10010; the latch is already released, so the await below
            // returns at once.
            orderCheckResult.errorCode = -10010;
        }

        try {
            // A timeout or an interrupt is not reported separately; the result is returned as it
            // stands.
            countDownLatch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        return orderCheckResult;
    }

    public final OrderCheckResult2 queryOrderWithRetry(final String phoneNum, boolean extraData, final String IMSI, String checkType, String ref){
        SimCache.getInstance();
        // Three attempts when the key is absent; because the loop runs at least once, a stored
        // value of 0 or 1 still makes one attempt.
        final int retryCount = SimCache.getStore().getInt(ConfigKeys.CacheKeys.retryCount, 3);
        OrderCheckResult2 orderCheckResult;
        int i = 0;
        do {
            // The 2-second pause comes only between attempts, never before the first.
            if (i > 0) {
                try {
                    Thread.sleep(2000);
                } catch (Throwable thr) {
                    // do nothing
                }
            }
            orderCheckResult = queryOrder(phoneNum, extraData, IMSI, checkType, ref);
        } while (++i < retryCount && !NetFilterHelper.shouldReportError(orderCheckResult.errorCode));
        return orderCheckResult;
    }
}
