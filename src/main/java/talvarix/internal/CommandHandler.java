/*
 * Receives server responses, decodes each payload as a list of strings and, depending on the
 * command id, writes the non-empty fields into the shared preference store under fixed keys.
 * handleRequest does nothing, so all work happens in handleResponse. Each recognised command whose
 * payload passes ReportUtil.isValid with its minimum field count stores its fields and then
 * reports result code 1 for the packet. A payload that fails the check falls out of the switch and
 * reports code 2. Unknown command ids return without any report, and a null packet does nothing.
 */
package talvarix.internal;

import android.text.TextUtils;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 0x3a)
public final class CommandHandler extends ReportHandler {
    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Resolves the preference store through ServiceRegistry on every call; nothing is cached, so
     * each put in handleResponse repeats the lookup.
     */
    private static Preferences getPreferences() {
        return ServiceRegistry.getService(PrefsProvider.class).getPreferences();
    }

    /**
     * Requests are ignored; this handler acts only on responses.
     */
    @Override
    public final void handleRequest(int i, long j, long j2, DataPacket dataPacket) {
    }

    /**
     * i is the command id; j, j2 and the packet are passed unchanged to ReportUtil.sendResult so
     * the result can be tied back to this response.
     */
    @Override
    public final void handleResponse(int i, long j, long j2, DataPacket dataPacket) {
        if (dataPacket != null) {
            StringListStruct stringListStruct = null;
            // A decode failure is only logged and leaves stringListStruct null, which is then
            // handed to ReportUtil.isValid like any other result.
            try {
                stringListStruct = ProtoCodec.decode(dataPacket.payload, new StringListStruct());
            } catch (Throwable th) {
                Logger.error();
            }
            // Every case follows the same shape: check a minimum field count, store fields by
            // position, send result 1 and return. Failing the check breaks out to the code-2
            // report below.
            switch (i) {
                // Only field 0 is required. The sub-mode in field 1 is stored when present, and a
                // parse failure there is swallowed so the success report still goes out.
                case 2071:
                    if (ReportUtil.isValid(stringListStruct, 1)) {
                        String str13 = stringListStruct.list.get(0);
                        if (!TextUtils.isEmpty(str13)) {
                            getPreferences().putInt(ConfigKeys.CloudKeys.MODE, Integer.parseInt(str13));
                        }
                        try {
                            if (stringListStruct.list.size() > 1) {
                                String str14 = stringListStruct.list.get(1);
                                if (!TextUtils.isEmpty(str14)) {
                                    getPreferences().putInt(ConfigKeys.CloudKeys.SUB_MODE, Integer.parseInt(str14));
                                }
                            }
                        } catch (Exception unused10) {
                        }
                        ReportUtil.sendResult(j, j2, dataPacket, 1);
                        return;
                    }
                    break;
                // Up to three channel strings are taken by position: field 0 is required by the
                // check, while fields 1 and 2 are stored only if the list is long enough and each
                // is non-empty. Example: ["a","","c"] stores channel config "a", skips the
                // alternate and stores backup "c".
                case 6032:
                    if (ReportUtil.isValid(stringListStruct, 1)) {
                        String str15 = stringListStruct.list.get(0);
                        if (!TextUtils.isEmpty(str15)) {
                            getPreferences().putString(ConfigKeys.CacheKeys.CHANNEL_CONFIG, str15);
                        }
                        if (stringListStruct.list.size() >= 2) {
                            String str16 = stringListStruct.list.get(1);
                            if (!TextUtils.isEmpty(str16)) {
                                getPreferences().putString(ConfigKeys.CloudKeys.ALT_CHANNEL, str16);
                            }
                        }
                        if (stringListStruct.list.size() >= 3) {
                            String str17 = stringListStruct.list.get(2);
                            if (!TextUtils.isEmpty(str17)) {
                                getPreferences().putString(ConfigKeys.CloudKeys.BACKUP_CHANNEL, str17);
                            }
                        }
                        ReportUtil.sendResult(j, j2, dataPacket, 1);
                        return;
                    }
                    break;
                case 6034:
                    // This case uses the shared decode result above.
                    StringListStruct stringListStruct2 = stringListStruct;
                    // Needs host and port. The host is stored even if it is empty, and a port that
                    // fails to parse is dropped without changing the result-1 report.
                    if (ReportUtil.isValid(stringListStruct2, 2)) {
                        String str22 = stringListStruct2.list.get(0);
                        String str23 = stringListStruct2.list.get(1);
                        getPreferences().putString(ConfigKeys.CloudKeys.HOST, str22);
                        try {
                            getPreferences().putInt(ConfigKeys.CloudKeys.PORT, Integer.parseInt(str23));
                        } catch (Exception unused11) {
                        }
                        ReportUtil.sendResult(j, j2, dataPacket, 1);
                        return;
                    }
                    break;
                case 6039:
                    // Five leading fields are required, and fields 5, 6 and 7 are optional. Each
                    // numeric field has its own try, so one bad number skips only that key.
                    // Example: ["60","x","p","30","10"] stores fetch interval 60, server params
                    // "p", cache expiry 30 and report interval 10, and leaves retry unchanged.
                    if (ReportUtil.isValid(stringListStruct, 5)) {
                        String str = stringListStruct.list.get(0);
                        String str2 = stringListStruct.list.get(1);
                        String str3 = stringListStruct.list.get(2);
                        String str4 = stringListStruct.list.get(3);
                        String str5 = stringListStruct.list.get(4);
                        if (!TextUtils.isEmpty(str)) {
                            try {
                                getPreferences().putLong(ConfigKeys.CacheKeys.FETCH_INTERVAL, Long.parseLong(str));
                            } catch (Exception unused2) {
                            }
                        }
                        if (!TextUtils.isEmpty(str2)) {
                            try {
                                getPreferences().putLong(ConfigKeys.CacheKeys.RETRY_INTERVAL, Long.parseLong(str2));
                            } catch (Exception unused3) {
                            }
                        }
                        if (!TextUtils.isEmpty(str3)) {
                            getPreferences().putString(ConfigKeys.CacheKeys.SERVER_PARAMS, str3);
                        }
                        if (!TextUtils.isEmpty(str4)) {
                            try {
                                getPreferences().putLong(ConfigKeys.CacheKeys.CACHE_EXPIRY, Long.parseLong(str4));
                            } catch (Exception unused4) {
                            }
                        }
                        if (!TextUtils.isEmpty(str5)) {
                            try {
                                getPreferences().putLong(ConfigKeys.CacheKeys.REPORT_INTERVAL, Long.parseLong(str5));
                            } catch (Exception unused5) {
                            }
                        }
                        if (stringListStruct.list.size() >= 6) {
                            String str6 = stringListStruct.list.get(5);
                            if (!TextUtils.isEmpty(str6)) {
                                try {
                                    getPreferences().putLong(ConfigKeys.CloudKeys.CHECK_INTERVAL, Long.parseLong(str6));
                                } catch (Exception unused6) {
                                }
                            }
                        }
                        if (stringListStruct.list.size() >= 7) {
                            String str6 = stringListStruct.list.get(6);
                            if (!TextUtils.isEmpty(str6)) {
                                try {
                                    getPreferences().putInt(ConfigKeys.CloudKeys.MAX_RETRY, Integer.parseInt(str6));
                                } catch (Exception unused7) {
                                }
                            }
                        }
                        if (stringListStruct.list.size() > 7) {
                            String str6 = stringListStruct.list.get(7);
                            if (!TextUtils.isEmpty(str6)) {
                                // switches are sent as "a;b" or "a;b;c" with "1" meaning on
                                String[] split = str6.split(";");
                                if (split.length > 0) {
                                    getPreferences().putBoolean(ConfigKeys.CloudKeys.PRIMARY_SWITCH, "1".equals(split[0]));
                                }
                                if (split.length > 1) {
                                    getPreferences().putBoolean(ConfigKeys.CloudKeys.SECONDARY_SWITCH, "1".equals(split[1]));
                                }
                                if (split.length > 2) {
                                    getPreferences().putBoolean(ConfigKeys.CloudKeys.THIRD_SWITCH, "1".equals(split[2]));
                                }
                            }
                        }
                        ReportUtil.sendResult(j, j2, dataPacket, 1);
                        return;
                    }
                    break;
                case 6040:
                    // Three fields are required. The optional fourth, the timeout, is null when
                    // absent, so the isEmpty check skips it.
                    if (ReportUtil.isValid(stringListStruct, 3)) {
                        String str24 = stringListStruct.list.get(0);
                        String str25 = stringListStruct.list.get(1);
                        String str26 = stringListStruct.list.get(2);
                        String str27 = stringListStruct.list.size() > 3 ? stringListStruct.list.get(3) : null;
                        if (!TextUtils.isEmpty(str24)) {
                            getPreferences().putLong(ConfigKeys.CacheKeys.QUERY_INTERVAL, Long.parseLong(str24));
                        }
                        if (!TextUtils.isEmpty(str25)) {
                            getPreferences().putString(ConfigKeys.CacheKeys.QUERY_PARAMS, str25);
                        }
                        if (!TextUtils.isEmpty(str26)) {
                            getPreferences().putBoolean(ConfigKeys.CacheKeys.QUERY_ENABLED, "1".equals(str26));
                        }
                        if (!TextUtils.isEmpty(str27)) {
                            getPreferences().putLong(ConfigKeys.CacheKeys.QUERY_TIMEOUT, Long.parseLong(str27));
                        }
                        ReportUtil.sendResult(j, j2, dataPacket, 1);
                        return;
                    }
                    break;
                case 6041:
                    if (ReportUtil.isValid(stringListStruct, 2)) {
                        String str7 = stringListStruct.list.get(0);
                        String str8 = stringListStruct.list.get(1);
                        // Field 0 equal to "1" resets the cached fetch state: last fetch time 0,
                        // last result -1, both cached strings cleared, and the SIM cache cleared
                        // and flagged. These resets come before scheduleCheck, so the check is
                        // scheduled only after the stored state is cleared.
                        if (!TextUtils.isEmpty(str7) && "1".equals(str7)) {
                            getPreferences().putLong(ConfigKeys.CacheKeys.LAST_FETCH_TIME, 0L);
                            getPreferences().putInt(ConfigKeys.CacheKeys.LAST_RESULT, -1);
                            getPreferences().putString(ConfigKeys.CacheKeys.CACHED_RESULT, null);
                            getPreferences().putString(ConfigKeys.CacheKeys.CACHED_DETAIL, null);
                            SimCache.clear(true);
                            SimCache.setDataFlag(1);
                            KingCardController.getInstance().scheduleCheck("CLOAD_CLEAR_CACHE", false, null);
                        }
                        if (!TextUtils.isEmpty(str8)) {
                            getPreferences().putBoolean(ConfigKeys.CacheKeys.DEBUG_ENABLED, "1".equals(str8));
                        }
                        if (stringListStruct.list.size() >= 3) {
                            String str9 = stringListStruct.list.get(2);
                            if (!TextUtils.isEmpty(str9)) {
                                getPreferences().putBoolean(ConfigKeys.CacheKeys.UPLOAD_ENABLED, "1".equals(str9));
                            }
                        }
                        if (stringListStruct.list.size() >= 4) {
                            String str10 = stringListStruct.list.get(3);
                            if (!TextUtils.isEmpty(str10)) {
                                try {
                                    getPreferences().putLong(ConfigKeys.CloudKeys.CLEAR_INTERVAL, Long.parseLong(str10));
                                } catch (Exception unused8) {
                                }
                            }
                        }
                        if (stringListStruct.list.size() >= 5) {
                            String str11 = stringListStruct.list.get(4);
                            if (!TextUtils.isEmpty(str11)) {
                                try {
                                    // Stores 1 only for "1"; any other non-empty text stores 0.
                                    getPreferences().putInt(ConfigKeys.CloudKeys.CLEAR_FLAG, "1".equals(str11) ? 1 : 0);
                                } catch (Exception unused9) {
                                }
                            }
                        }
                        ReportUtil.sendResult(j, j2, dataPacket, 1);
                        return;
                    }
                    break;
                case 6048:
                    // Four fields are required: an update time and URL pair, then a patch time and
                    // URL pair, each part stored only if non-empty.
                    if (ReportUtil.isValid(stringListStruct, 4)) {
                        String str18 = stringListStruct.list.get(0);
                        String str19 = stringListStruct.list.get(1);
                        if (!TextUtils.isEmpty(str18)) {
                            getPreferences().putLong(ConfigKeys.CloudKeys.UPDATE_TIME, Long.parseLong(str18));
                        }
                        if (!TextUtils.isEmpty(str19)) {
                            getPreferences().putString(ConfigKeys.CloudKeys.UPDATE_URL, str19);
                        }
                        String str20 = stringListStruct.list.get(2);
                        String str21 = stringListStruct.list.get(3);
                        if (!TextUtils.isEmpty(str20)) {
                            getPreferences().putLong(ConfigKeys.CloudKeys.PATCH_TIME, Long.parseLong(str20));
                        }
                        if (!TextUtils.isEmpty(str21)) {
                            getPreferences().putString(ConfigKeys.CloudKeys.PATCH_URL, str21);
                        }
                        ReportUtil.sendResult(j, j2, dataPacket, 1);
                        return;
                    }
                    break;
                case 6200:
                    // Field 0 is required and fields 1 and 2 are optional; the latter two go under
                    // ExtraKeys rather than CacheKeys.
                    if (ReportUtil.isValid(stringListStruct, 1)) {
                        String str28 = stringListStruct.list.get(0);
                        String str29 = stringListStruct.list.size() > 1 ? stringListStruct.list.get(1) : null;
                        if (!TextUtils.isEmpty(str28)) {
                            getPreferences().putLong(ConfigKeys.CacheKeys.SYNC_INTERVAL, Long.parseLong(str28));
                        }
                        if (!TextUtils.isEmpty(str29)) {
                            getPreferences().putLong(ConfigKeys.ExtraKeys.SYNC_TIME, Long.parseLong(str29));
                        }
                        if (stringListStruct.list.size() > 2) {
                            String str30 = stringListStruct.list.get(2);
                            if (!TextUtils.isEmpty(str30)) {
                                getPreferences().putLong(ConfigKeys.ExtraKeys.SYNC_EXPIRY, Long.parseLong(str30));
                            }
                        }
                        ReportUtil.sendResult(j, j2, dataPacket, 1);
                        return;
                    }
                    break;
                default:
                    return;
            }
            // the payload was missing or lacked the expected fields
            ReportUtil.sendResult(j, j2, dataPacket, 2);
        }
    }
}
