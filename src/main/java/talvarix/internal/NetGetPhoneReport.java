/*
 * Sends a get-phone status report, deduplicated against the last successful one. reportGetPhone
 * flattens selected ParamConfig fields into a comma-joined fingerprint. isReportDue compares that
 * fingerprint with the stored payload and time. The full record then goes out as a
 * StringMapMessage inside wrapper 187 on command 4060. Only a send acknowledged with retCode 0
 * stores the new fingerprint and time, so a failed send leaves an identical later call due.
 */
package talvarix.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class NetGetPhoneReport {
    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Synchronized so concurrent callers do not interleave the read-compare step of the stored
     * fingerprint.
     */
    public static synchronized void reportGetPhone(final ParamConfig par) {
        try {
            StringBuilder reportValue = new StringBuilder();
            try {
                String filterConfig = ServiceRegistry.get(PrefsProvider.class).getPreferences().getString(ConfigKeys.CloudKeys.GET_PHONE_FIELDS, null);
                // The config is six comma-separated flags for msg, state, level, data, code and
                // type, in that order. A "1" includes the field, anything else leaves its slot
                // empty. For example, "1,0,1,0,0,0" yields "msg,,level,,,".
                if (!TextUtils.isEmpty(filterConfig)) {
                    String[] configList = filterConfig.split(",");
                    if ("1".equals(configList[0])) {
                        reportValue.append(par.msg);
                    }
                    reportValue.append(",");
                    if ("1".equals(configList[1])) {
                        reportValue.append(par.state);
                    }
                    reportValue.append(",");
                    if ("1".equals(configList[2])) {
                        reportValue.append(par.level);
                    }
                    reportValue.append(",");
                    if ("1".equals(configList[3])) {
                        reportValue.append(par.data);
                    }
                    reportValue.append(",");
                    if ("1".equals(configList[4])) {
                        reportValue.append(par.code);
                    }
                    reportValue.append(",");

                    if ("1".equals(configList[5])) {
                        reportValue.append(par.type);
                    }
                    new StringBuilder("NetGetPhoneReport - param: ").append(reportValue.toString());
                } else {
                    // The default fingerprint covers only msg, state, level and data. A change in
                    // code or type alone therefore does not make a report due.
                    reportValue.append(par.msg);
                    reportValue.append(",");
                    reportValue.append(par.state);
                    reportValue.append(",");
                    reportValue.append(par.level);
                    reportValue.append(",");
                    reportValue.append(par.data);

                    new StringBuilder("NetGetPhoneReport - param: DEFAULT: ").append(reportValue.toString());
                }
            } catch (Exception e) {
                reportValue.append(par.msg);
                reportValue.append(",");
                reportValue.append(par.state);
                reportValue.append(",");
                reportValue.append(par.level);
                reportValue.append(",");
                reportValue.append(par.data);
            }

            // The fingerprint decides whether to send, but the message below always carries all
            // six fields.
            if (!isReportDue(reportValue.toString())) {
                return;

            }

            // Map keys 11 and 17 are added only when msg is non-empty and data is non-null. Keys
            // 13 to 16 are always present.
            ItemWrapperMessage rb = new ItemWrapperMessage(187, new ArrayList<>());
            StringMapMessage mmsg = new StringMapMessage(new HashMap<>());
            if (!TextUtils.isEmpty(par.msg)) {
                mmsg.values.put(11, par.msg);
            }

            mmsg.values.put(13, String.valueOf(par.state));
            mmsg.values.put(14, String.valueOf(par.level));
            mmsg.values.put(15, String.valueOf(par.code));
            mmsg.values.put(16, String.valueOf(par.type));
            if (par.data != null) {
                mmsg.values.put(17, par.data);
            }

            rb.items.add(mmsg);
            if (rb.items.size() > 0) {
                ServiceRegistry.get(ConnectionHandler.class).send(4060, rb, null, 0, new IntCallback() {
                    @Override
                    public final void onResult(int seqId, int retCode2, int code2, ProtoMessage message2) {
                        new StringBuilder("(NetGetPhoneReport) onFinish retCode:[").append(retCode2).append("]dataRetCode:[")
                                .append(code2).append("]");
                        // Only on success are the fingerprint and the current time stored. These
                        // are the two values isReportDue reads next time.
                        if (retCode2 == 0) {
                            try {
                                SimCache.getInstance().getStore().putString(ConfigKeys.CacheKeys.LAST_GET_PHONE_PAYLOAD, reportValue.toString());
                                long now = System.currentTimeMillis();
                                SimCache.getInstance().getStore().putLong(ConfigKeys.CacheKeys.LAST_GET_PHONE_TIME, now);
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
     * Due when the payload differs from the last stored one or the interval has passed. Empty
     * input or any exception gives false.
     */
    private static boolean isReportDue(String phoneInfo) {
        try {
            if (TextUtils.isEmpty(phoneInfo)) {
                return false;
            }

            long last = SimCache.getInstance().getStore().getLong(ConfigKeys.CacheKeys.LAST_GET_PHONE_TIME, 0);
            String lastpayload = SimCache.getInstance().getStore().getString(ConfigKeys.CacheKeys.LAST_GET_PHONE_PAYLOAD, null);
            long interval = ServiceRegistry.get(PrefsProvider.class).getPreferences().getLong(ConfigKeys.CloudKeys.GET_PHONE_INTERVAL_HOURS, 24);
            // The interval is in hours and defaults to 24, which is 86,400,000 ms. With no stored
            // time, last is 0, so the first call is due.
            if (System.currentTimeMillis() - last >= interval * 60 * 60 * 1000 || !phoneInfo.equals(lastpayload)) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }


}
