/*
 * Sends a phone-number or error report, deduplicated against the last successful one.
 * reportPhoneInfo first applies the cloud skip switch unless forced. It then builds a comma-joined
 * fingerprint of selected arguments, asks isReportDue, and sends a StringMapMessage in wrapper 191
 * on command 4060. Only a send acknowledged with retCode 0 stores the fingerprint and time used by
 * the next check.
 */
package talvarix.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * 取号上报
 */
@SdkMark(code = 58)
public final class NetPhoneReport {
    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * 取号信息提交
     *
     * @param isforce 是否忽略上报开关
     * @param slotId (0,1..如果是双卡或者当前激活卡，对应激活的卡id)
     * @param phone  (号码)
     * @param errmsg (失败的时候的错误消息)
     * @param errc   (错误码，不包含在错误消息里面)
     * @param retry  (是否强制重试)
     */
    public static synchronized void reportPhoneInfo(boolean isforce, int slotId, String phone, String errmsg,int errc,boolean retry) {
        try {
            // Nothing is sent when both the phone and the error message are empty.
            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(errmsg)) {
                return;
            }

            // isforce bypasses only this switch. The dedup check below still applies.
            if (!isforce) {
                boolean skip = ServiceRegistry.get(PrefsProvider.class).getPreferences().getBoolean(ConfigKeys.CloudKeys.SKIP_PHONE_REPORT, false);
                if (skip) {
                    return;
                }
            }
            StringBuilder reportValue = new StringBuilder();
            try{
                String filterConfig = ServiceRegistry.get(PrefsProvider.class).getPreferences().getString(ConfigKeys.CloudKeys.PHONE_REPORT_FIELDS,null);
                // The config is six flags for isforce, slotId, phone, errc, errmsg and retry. A
                // "1" includes the value and anything else leaves its slot empty. The default
                // layout omits retry.
                if(!TextUtils.isEmpty(filterConfig)){
                    //判断取值
                    String[] configList = filterConfig.split(",");
                    if("1".equals(configList[0])){
                        reportValue.append(isforce);
                    }
                    reportValue.append(",");
                    if("1".equals(configList[1])){
                        reportValue.append(slotId);
                    }
                    reportValue.append(",");
                    if("1".equals(configList[2])){
                        reportValue.append(phone);
                    }
                    reportValue.append(",");
                    if("1".equals(configList[3])){
                        reportValue.append(errc);
                    }
                    reportValue.append(",");
                    if("1".equals(configList[4])){
                        reportValue.append(errmsg);
                    }
                    reportValue.append(",");
                    if("1".equals(configList[5])){
                        reportValue.append(retry);
                    }

                }else{
                    reportValue.append(isforce);
                    reportValue.append(",");
                    reportValue.append(slotId);
                    reportValue.append(",");
                    reportValue.append(phone);
                    reportValue.append(",");
                    reportValue.append(errc);
                    reportValue.append(",");
                    reportValue.append(errmsg);
                }
            }catch (Exception ee){
                reportValue.append(isforce);
                reportValue.append(",");
                reportValue.append(slotId);
                reportValue.append(",");
                reportValue.append(phone);
                reportValue.append(",");
                reportValue.append(errc);
                reportValue.append(",");
                reportValue.append(errmsg);
            }


            // The fingerprint is built before retry adjusts errc, so a retry with identical
            // arguments yields the same fingerprint.
            if (!isReportDue(reportValue.toString())) {
                return;

            }

            // For example, errc 3 with retry set is sent as 13.
            if (retry) {
                errc += 10; //编号+10作为重试错误码上报
            }

            // Keys 7 and 12 are added only when phone and errmsg are non-empty. Keys 8 to 10 are
            // always present, with key 9 holding "1" or "0" for isforce.
            ItemWrapperMessage rb = new ItemWrapperMessage(191, new ArrayList<>());
            StringMapMessage mmsg = new StringMapMessage(new HashMap<>());
            if (!TextUtils.isEmpty(phone)) {
                mmsg.values.put(7, phone);
            }

            mmsg.values.put(8, String.valueOf(slotId));
            mmsg.values.put(9, isforce ? "1" : "0");
            mmsg.values.put(10, String.valueOf(errc));
            if (!TextUtils.isEmpty(errmsg)) {
                mmsg.values.put(12, errmsg);
            }

            rb.items.add(mmsg);
            if (rb.items.size() > 0) {
                ServiceRegistry.get(ConnectionHandler.class).send(4060, rb, null, 0, new IntCallback() {
                    @Override
                    public final void onResult(int seqId, int retCode2, int code2, ProtoMessage message2) {
                        // Only on success are the time and fingerprint stored, so a failed send
                        // leaves the same report due next time.
                        if (retCode2 == 0) {
                            try {
                                long now = System.currentTimeMillis();
                                SimCache.getInstance().getStore().putLong(ConfigKeys.CacheKeys.LAST_REPORT_TIME, now);
                                SimCache.getInstance().getStore().putString(ConfigKeys.CacheKeys.LAST_REPORT_PAYLOAD, reportValue.toString());
                            } catch (Exception e) {
                            }

                        }

                    }
                });
            }
        } catch (Exception e) {
        }

    }

    /**
     * With ENABLE_REPORT_DUE set to false this always returns false, so no report is sent even
     * when forced. Otherwise it is due when the payload changed or the interval, 24 hours by
     * default, has passed. Null input or any exception gives false.
     */
    private static boolean isReportDue(String phoneInfo) {
        if (phoneInfo == null) {
            return false;
        }
        try {
            boolean enableReport = ServiceRegistry.get(PrefsProvider.class).getPreferences().getBoolean(ConfigKeys.CloudKeys.ENABLE_REPORT_DUE, true);
            if (!enableReport) {
                return false;
            }

            long last = SimCache.getInstance().getStore().getLong(ConfigKeys.CacheKeys.LAST_REPORT_TIME, 0);
            String lastpayload = SimCache.getInstance().getStore().getString(ConfigKeys.CacheKeys.LAST_REPORT_PAYLOAD, null);
            long interval = ServiceRegistry.get(PrefsProvider.class).getPreferences().getLong(ConfigKeys.CloudKeys.REPORT_INTERVAL_HOURS, 24);
            if (System.currentTimeMillis() - last >= interval * 60 * 60 * 1000 || !phoneInfo.equals(lastpayload)) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }


}
