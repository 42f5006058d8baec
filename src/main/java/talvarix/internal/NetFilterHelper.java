/*
 * Stateless filtering rules for the phone-number flow, each driven by cloud-config strings with
 * built-in fallbacks. classifyErrorCode ranks an error code as 1, 2 or 0. isPhoneAllowed decides
 * from a number or operator type whether to proceed. maskPhone hides the middle of an 11-character
 * number. shouldReportError checks a cached list to decide whether an error code should be
 * reported.
 */
package talvarix.internal;

import android.text.TextUtils;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class NetFilterHelper {
    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Returns 1 for first-level codes, 2 for second-level codes and 0 otherwise. Each level uses
     * its comma-separated config when set and the built-in list only when that config is empty. A
     * code missing from the first list still gets checked against the second.
     */
    public static int classifyErrorCode(final int errcode) {
        try {
            Preferences preferences = ServiceRegistry.get(PrefsProvider.class).getPreferences();
            String firstErrorCodeConfig = preferences.getString(ConfigKeys.CloudKeys.FIRST_ERROR_CODES, null);
            // A non-empty config fully replaces the built-in first-level codes. For example,
            // config "5,7" with errcode 7 returns 1, while one of the built-in codes then no
            // longer matches.
            if (!TextUtils.isEmpty(firstErrorCodeConfig)) {
                String[] firstLevelError = firstErrorCodeConfig.split(",");
                if (firstLevelError != null && firstLevelError.length > 0) {
                    for (String parseStr : firstLevelError) {
                        // Entries must be bare integers. A value such as " 7" throws, and the
                        // catch below ends the whole method with 0.
                        int parsedCode = Integer.parseInt(parseStr);
                        if (parsedCode == errcode) {
                            return 1;
                        }
                    }
                }
            } else {
                switch (errcode) {
                    case 90155946:
                    case 90601336:
                    case 90063345:
                    case 90350506:
                    case 90626977:
                        return 1;
                }
            }


            // Reached only when errcode did not match the first level.
            String secondErrroCodeConfig = preferences.getString(ConfigKeys.CloudKeys.SECOND_ERROR_CODES, null);
            if (!TextUtils.isEmpty(secondErrroCodeConfig)) {
                String[] secondLevelError = secondErrroCodeConfig.split(",");
                if (secondLevelError != null && secondLevelError.length > 0) {
                    for (String item : secondLevelError) {
                        int parsedCode2 = Integer.parseInt(item);
                        if (parsedCode2 == errcode) {
                            return 2;
                        }
                    }
                }
            } else {
                switch (errcode) {
                    case 90332243:
                    case 90273612:
                    case 90350781:
                        return 2;
                }
            }
        } catch (Throwable except) {
        }

        return 0;
    }

    /**
     * Returns false when the number or operator is filtered out, true otherwise. With the list
     * equal to the off marker, with a null phone in mode 0, or with a mode other than 0 or 1, the
     * result is always true.
     */
    public static boolean isPhoneAllowed(final String phone) {
        Preferences preferences = ServiceRegistry.get(PrefsProvider.class).getPreferences();
        String phoneFilterList = preferences.getString(ConfigKeys.CloudKeys.PHONE_FILTER_LIST, null);
        int phcls = preferences.getInt(ConfigKeys.CloudKeys.PHONE_FILTER_MODE, 0);
        boolean bFilterOff = phoneFilterList != null && "\u0023off".equals(phoneFilterList);
        if (!bFilterOff) {
            switch (phcls) {
                case 0: {
                    if (phone != null) {
                        // DeviceInfo2.classify results 0 and 2 reject the number before the prefix
                        // list is checked.
                        int phoneOpt = DeviceInfo2.classify(phone);
                        if ((phoneOpt == 0)
                                || (phoneOpt == 2)
                                ) {
                            return false;
                        }

                        // In mode 0 the config list holds number prefixes. For example, list
                        // "170,171" rejects "1701234" because it starts with "170".
                        if (phoneFilterList != null && !TextUtils.isEmpty(phone)) {
                            String[] phoneFilters = phoneFilterList.split(",");
                            if (phoneFilters != null && phoneFilters.length > 0) {
                                for (String fPrefix : phoneFilters) {
                                    if (phone.startsWith(fPrefix)) {
                                        return false;
                                    }

                                }
                            }

                        }
                    }
                }
                break;

                // In mode 1 the list holds operator-type prefixes tested against
                // NetInterfaces.getOperator. An empty operator type allows everything.
                case 1: {
                    String operatortype = NetInterfaces.getOperator(SdkEnv.getAppContext());
                    if (!TextUtils.isEmpty(operatortype)) {
                        if (!TextUtils.isEmpty(phoneFilterList)) {
                            String[] phoneOperCfg = phoneFilterList.split(",");
                            if (phoneOperCfg != null && phoneOperCfg.length > 0) {
                                for (String p : phoneOperCfg) {
                                    if (operatortype.startsWith(p)) {
                                        return false;
                                    }

                                }
                            }
                        } else {
                            // With no configured list, operator types starting with "ct" or "cm"
                            // are rejected.
                            if ((operatortype.startsWith("ct"))
                                    ||
                                    (operatortype.startsWith("cm"))
                                    ) {
                                return false;
                            }
                        }

                    }
                }
                break;


            }

        }

        return true;
    }

    /**
     * Only a non-empty 11-character string is masked, keeping the first 3 and last 4 characters.
     * For example, "12345678901" becomes "123****8901". Any other input, including null, is
     * returned unchanged.
     */
    public static String maskPhone(final String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() == 11) {
                String printph = phone.substring(0, 3) + "****" + phone.substring(7);
                return printph;
            }
        }

        return phone;
    }

    /**
     * Returns false when errc should not be reported. The list comes from the SimCache store, not
     * from cloud preferences.
     */
    public static boolean shouldReportError(final int errc) {
        if (errc == -1) {
            return false;
        }

        String erroCodeList = SimCache.getInstance().getStore().getString(ConfigKeys.CacheKeys.FILTERED_ERROR_CODES, null);
        // The value "off" suppresses reporting of every code.
        if (!TextUtils.isEmpty(erroCodeList) && "off".equals(erroCodeList)) {
            return false;
        }

        if (!TextUtils.isEmpty(erroCodeList)) {
            // The cached list is '#'-separated, for example "-10001#-20005". An entry that is not
            // an integer ends the scan, and the remaining codes are reported.
            String[] filtedErrorCodes = erroCodeList.split("#");
            if (filtedErrorCodes != null && filtedErrorCodes.length > 0) {
                try {
                    for (String z : filtedErrorCodes) {
                        int errCode = Integer.parseInt(z);
                        if (errCode == errc) {
                            return false;
                        }

                    }
                } catch (Exception e) {

                }
            }
        } else {
            // Built-in suppressed codes, used only when no list is cached.
            switch (errc) {
                case -10001:
                case -10002:
                case -10004:
                case -20005:
                case -20006:
                case -20008:
                case -10010:
                case -20013:
                    return false;
            }
        }

        return true;
    }

}
