package talvarix.internal;

import sdk.SdkMark;

/**
 * The names under which the SDK keeps its settings and caches in its preference stores, by store.
 */
@SdkMark(code = 58)
public final class ConfigKeys {
    private ConfigKeys() {
    }

    public static final String PHONE_STATE_CHECK_ENABLED = "PHONE_STATE_CHECK_ENABLED";

    @SdkMark(code = 58)
    public static final class AdapterKeys {
        public static final String firstParamKey = "adapterKeys.firstParamKey";
        public static final String fourthParamKey = "adapterKeys.fourthParamKey";
        public static final String reportTimeKeyBase = "adapterKeys.reportTimeKeyBase";
        public static final String secondParamKey = "adapterKeys.secondParamKey";
        public static final String thirdParamKey = "adapterKeys.thirdParamKey";
    }

    @SdkMark(code = 58)
    public static final class CacheKeys {
        public static final String CACHED_DETAIL = "cacheKeys.CACHED_DETAIL";
        public static final String CACHED_IMSI = "cacheKeys.CACHED_IMSI";
        public static final String CACHED_ORDER = "cacheKeys.CACHED_ORDER";
        public static final String CACHED_RESULT = "cacheKeys.CACHED_RESULT";
        public static final String CACHE_EXPIRY = "cacheKeys.CACHE_EXPIRY";
        public static final String CACHE_TTL = "cacheKeys.CACHE_TTL";
        public static final String CHANNEL_CONFIG = "cacheKeys.CHANNEL_CONFIG";
        public static final String DEBUG_ENABLED = "cacheKeys.DEBUG_ENABLED";
        public static final String DEFAULT_CACHE_TTL = "cacheKeys.DEFAULT_CACHE_TTL";
        public static final String FETCH_INTERVAL = "cacheKeys.FETCH_INTERVAL";
        public static final String FILTERED_ERROR_CODES = "cacheKeys.FILTERED_ERROR_CODES";
        public static final String FIRST_ORDER = "cacheKeys.FIRST_ORDER";
        public static final String LAST_FETCH_TIME = "cacheKeys.LAST_FETCH_TIME";
        public static final String LAST_GET_PHONE_PAYLOAD = "cacheKeys.LAST_GET_PHONE_PAYLOAD";
        public static final String LAST_GET_PHONE_TIME = "cacheKeys.LAST_GET_PHONE_TIME";
        public static final String LAST_REPORT_PAYLOAD = "cacheKeys.LAST_REPORT_PAYLOAD";
        public static final String LAST_REPORT_TIME = "cacheKeys.LAST_REPORT_TIME";
        public static final String LAST_RESULT = "cacheKeys.LAST_RESULT";
        public static final String MANUAL_FLAG = "cacheKeys.MANUAL_FLAG";
        public static final String MANUAL_TIME = "cacheKeys.MANUAL_TIME";
        public static final String ORDER_CACHE_ENABLED = "cacheKeys.ORDER_CACHE_ENABLED";
        public static final String QUERY_ENABLED = "cacheKeys.QUERY_ENABLED";
        public static final String QUERY_INTERVAL = "cacheKeys.QUERY_INTERVAL";
        public static final String QUERY_PARAMS = "cacheKeys.QUERY_PARAMS";
        public static final String QUERY_TIMEOUT = "cacheKeys.QUERY_TIMEOUT";
        public static final String REPORT_INTERVAL = "cacheKeys.REPORT_INTERVAL";
        public static final String RESULT_CACHE_ENABLED = "cacheKeys.RESULT_CACHE_ENABLED";
        public static final String RETRY_INTERVAL = "cacheKeys.RETRY_INTERVAL";
        public static final String RETRY_TTL = "cacheKeys.RETRY_TTL";
        public static final String SECOND_ORDER = "cacheKeys.SECOND_ORDER";
        public static final String SERVER_PARAMS = "cacheKeys.SERVER_PARAMS";
        public static final String SIM_INFO_FLAG = "cacheKeys.SIM_INFO_FLAG";
        public static final String SYNC_INTERVAL = "cacheKeys.SYNC_INTERVAL";
        public static final String UPLOAD_ENABLED = "cacheKeys.UPLOAD_ENABLED";
        public static final String cardType = "cacheKeys.cardType";
        public static final String dataFlag = "cacheKeys.dataFlag";
        public static final String defaultExpireSeconds = "cacheKeys.defaultExpireSeconds";
        public static final String expireSeconds = "cacheKeys.expireSeconds";
        public static final String fetchTime = "cacheKeys.fetchTime";
        public static final String firstResult = "cacheKeys.firstResult";
        public static final String kingCardCheckInterval = "cacheKeys.kingCardCheckInterval";
        public static final String kingCardCheckRetryTimes = "cacheKeys.kingCardCheckRetryTimes";
        public static final String lastResult = "cacheKeys.lastResult";
        public static final String manualLoginFirst = "cacheKeys.manualLoginFirst";
        public static final String manuallyLoginExpiredTime = "cacheKeys.manuallyLoginExpiredTime";
        public static final String operator = "cacheKeys.operator";
        public static final String packageKey = "cacheKeys.packageKey";
        public static final String phoneNumber = "cacheKeys.phoneNumber";
        public static final String phoneNumberFailInterval = "cacheKeys.phoneNumberFailInterval";
        public static final String phoneNumberGetRetryTimes = "cacheKeys.phoneNumberGetRetryTimes";
        public static final String phoneNumberSucInterval = "cacheKeys.phoneNumberSucInterval";
        public static final String phoneNumberSucNotAdapterInterval = "cacheKeys.phoneNumberSucNotAdapterInterval";
        public static final String requestId = "cacheKeys.requestId";
        public static final String result = "cacheKeys.result";
        public static final String retryCount = "cacheKeys.retryCount";
        public static final String retryInterval = "cacheKeys.retryInterval";
        public static final String savedInfoId = "cacheKeys.savedInfoId";
        public static final String secondResult = "cacheKeys.secondResult";
    }

    @SdkMark(code = 58)
    public static final class CcrKeys {
        public static final String configMode = "ccrKeys.configMode";
        public static final String ignoredCodesKey = "ccrKeys.ignoredCodesKey";
    }

    @SdkMark(code = 58)
    public static final class CloudKeys {
        public static final String ALT_CHANNEL = "cloudKeys.ALT_CHANNEL";
        public static final String BACKUP_CHANNEL = "cloudKeys.BACKUP_CHANNEL";
        public static final String CHECK_INTERVAL = "cloudKeys.CHECK_INTERVAL";
        public static final String CLEAR_FLAG = "cloudKeys.CLEAR_FLAG";
        public static final String CLEAR_INTERVAL = "cloudKeys.CLEAR_INTERVAL";
        public static final String ENABLE_REPORT_DUE = "cloudKeys.ENABLE_REPORT_DUE";
        public static final String FIRST_ERROR_CODES = "cloudKeys.FIRST_ERROR_CODES";
        public static final String GET_PHONE_FIELDS = "cloudKeys.GET_PHONE_FIELDS";
        public static final String GET_PHONE_INTERVAL_HOURS = "cloudKeys.GET_PHONE_INTERVAL_HOURS";
        public static final String HOST = "cloudKeys.HOST";
        public static final String MAX_RETRY = "cloudKeys.MAX_RETRY";
        public static final String MODE = "cloudKeys.MODE";
        public static final String PATCH_TIME = "cloudKeys.PATCH_TIME";
        public static final String PATCH_URL = "cloudKeys.PATCH_URL";
        public static final String PHONE_FILTER_LIST = "cloudKeys.PHONE_FILTER_LIST";
        public static final String PHONE_FILTER_MODE = "cloudKeys.PHONE_FILTER_MODE";
        public static final String PHONE_REPORT_FIELDS = "cloudKeys.PHONE_REPORT_FIELDS";
        public static final String PORT = "cloudKeys.PORT";
        public static final String PRIMARY_SWITCH = "cloudKeys.PRIMARY_SWITCH";
        public static final String REPORT_INTERVAL_HOURS = "cloudKeys.REPORT_INTERVAL_HOURS";
        public static final String SECONDARY_SWITCH = "cloudKeys.SECONDARY_SWITCH";
        public static final String SECOND_ERROR_CODES = "cloudKeys.SECOND_ERROR_CODES";
        public static final String SKIP_PHONE_REPORT = "cloudKeys.SKIP_PHONE_REPORT";
        public static final String SUB_MODE = "cloudKeys.SUB_MODE";
        public static final String THIRD_SWITCH = "cloudKeys.THIRD_SWITCH";
        public static final String UPDATE_TIME = "cloudKeys.UPDATE_TIME";
        public static final String UPDATE_URL = "cloudKeys.UPDATE_URL";
    }

    @SdkMark(code = 58)
    public static final class ExtraKeys {
        public static final String SYNC_EXPIRY = "extraKeys.SYNC_EXPIRY";
        public static final String SYNC_TIME = "extraKeys.SYNC_TIME";
    }

    @SdkMark(code = 58)
    public static final class GeneralKeys {
        public static final String clearNetworkChangeInterval = "generalKeys.clearNetworkChangeInterval";
        public static final String closeAutoClearCache = "generalKeys.closeAutoClearCache";
    }

    @SdkMark(code = 58)
    public static final class ItemInfo {
        public static final String lastReportTimeKey = "itemInfo.lastReportTimeKey";
    }

    @SdkMark(code = 58)
    public static final class Key {
        public static final String conchEnabled = "key.conchEnabled";
    }

    @SdkMark(code = 58)
    public static final class Keys {
        public static final String intervalKey = "keys.intervalKey";
        public static final String timeKeyPrefix = "keys.timeKeyPrefix";
        public static final String valueKeyPrefix = "keys.valueKeyPrefix";
    }

    @SdkMark(code = 58)
    public static final class PrefKeys {
        public static final String configVersionKey = "prefKeys.configVersionKey";
        public static final String dailyIntervalKey = "prefKeys.dailyIntervalKey";
        public static final String keyPrefix = "prefKeys.keyPrefix";
        public static final String lastSyncTimeKey = "prefKeys.lastSyncTimeKey";
        public static final String prefServiceSuffix = "prefKeys.prefServiceSuffix";
        public static final String retryIntervalKey = "prefKeys.retryIntervalKey";
        public static final String timestampPrefix = "prefKeys.timestampPrefix";
        public static final String updateIntervalKey = "prefKeys.updateIntervalKey";
        public static final String weeklyIntervalKey = "prefKeys.weeklyIntervalKey";
    }

    @SdkMark(code = 58)
    public static final class Records {
        public static final String INIT_FLAG = "records.INIT_FLAG";
    }

    @SdkMark(code = 58)
    public static final class Report {
        public static final String ENABLED = "report.ENABLED";
        public static final String LIMIT = "report.LIMIT";
        public static final String THRESHOLDS = "report.THRESHOLDS";
    }

    @SdkMark(code = 58)
    public static final class ReportKeys {
        public static final String syncTimeKey = "reportKeys.syncTimeKey";
    }

    @SdkMark(code = 58)
    public static final class SwitchKeys {
        public static final String CALL_ENABLED = "switchKeys.CALL_ENABLED";
        public static final String DATA_ENABLED = "switchKeys.DATA_ENABLED";
        public static final String IMSI_CHECK_ENABLED = "switchKeys.IMSI_CHECK_ENABLED";
        public static final String ROAMING_ENABLED = "switchKeys.ROAMING_ENABLED";
        public static final String SLOT_FLAG = "switchKeys.SLOT_FLAG";
        public static final String SMS_ENABLED = "switchKeys.SMS_ENABLED";
    }

    @SdkMark(code = 58)
    public static final class Sync {
        public static final String TIME = "sync.TIME";
    }

    @SdkMark(code = 58)
    public static final class UploadKeys {
        public static final String delaySecondsKey = "uploadKeys.delaySecondsKey";
        public static final String lastUploadTime = "uploadKeys.lastUploadTime";
        public static final String uploadIntervalSeconds = "uploadKeys.uploadIntervalSeconds";
    }

    @SdkMark(code = 58)
    public static final class keys {
        public static final String cacheSecondsKey = "keys.cacheSecondsKey";
        public static final String cacheTimeKey = "keys.cacheTimeKey";
        public static final String cachedStringKey = "keys.cachedStringKey";
        public static final String channelKey = "keys.channelKey";
        public static final String checkTimeKey = "keys.checkTimeKey";
        public static final String defaultUrlKey = "keys.defaultUrlKey";
        public static final String defaultUrlValidKey = "keys.defaultUrlValidKey";
        public static final String loginTimeKey = "keys.loginTimeKey";
        public static final String loginTokenKey = "keys.loginTokenKey";
        public static final String urlKey = "keys.urlKey";
        public static final String urlValidKey = "keys.urlValidKey";
    }
}
