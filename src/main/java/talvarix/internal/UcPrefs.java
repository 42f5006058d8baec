/*
 * Stores per-phone values in the "ucdao" preferences from PrefsProvider: a cached sign, its server
 * timestamp and the local time of the last check. Each key is a ConfigKeys prefix plus the MD5 of
 * the phone number, so entries for different phones do not collide. Every method is static, so
 * calls made through SingletonHolder.instance do not depend on that instance.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class UcPrefs
{
    static
    {
        SdkLoadIndicator_58.trigger();
    }

    private UcPrefs()
    {
    }

    @SdkMark(code = 58)
    static final class SingletonHolder
    {
        static
        {
            SdkLoadIndicator_58.trigger();
        }

        static final UcPrefs instance = new UcPrefs();
    }

    public static String getCachedString(String phoneNum)
    {
        String ret = null;
        Preferences prefs = getStore();

        // With more than 30 keys the whole store is cleared before the lookup. For example, at 31
        // keys every entry goes, including cache and check times and any other values kept in
        // "ucdao", not just old phones' entries.
        if (prefs.getAll() != null && prefs.getAll().keySet().size() > 30)
        {
            prefs.clear();
        }
        String phoneMd5 = CryptoUtil.md5(phoneNum);
        ret = prefs.getString(ConfigKeys.keys.cachedStringKey + phoneMd5, null);


        return ret;
    }

    public static Preferences getStore()
    {
        PrefsProvider prefsProvider = ServiceRegistry.get(PrefsProvider.class);
        // The store is fetched from the registry on every call; nothing is cached in this class.
        return prefsProvider.getPrefs("ucdao");
    }

    public static void putCacheTime(String phoneNum, long timeStamp)
    {
        String phoneMd5 = CryptoUtil.md5(phoneNum);
        getStore().putLong(ConfigKeys.keys.cacheTimeKey + phoneMd5, timeStamp);
    }

    public static void putCachedString(String phoneNum, String cachedString)
    {
        String phoneMd5 = CryptoUtil.md5(phoneNum);
        getStore().putString(ConfigKeys.keys.cachedStringKey + phoneMd5, cachedString);
    }

    public static long getCacheTime(String phoneNum)
    {
        long ret = 0;
        String phoneMd5 = CryptoUtil.md5(phoneNum);
        // 0 means no timestamp was stored for this phone.
        ret = getStore().getLong(ConfigKeys.keys.cacheTimeKey + phoneMd5, 0);

        return ret;
    }


    public static long getCheckTime(String phoneNum)
    {
        long ret = 0;
        String phoneMd5 = CryptoUtil.md5(phoneNum);
        // 0 means this phone was never checked, which makes fetchThenRun treat the cache as
        // expired.
        ret = getStore().getLong(ConfigKeys.keys.checkTimeKey + phoneMd5, 0);

        return ret;
    }

    public static void putCheckTime(String phoneNum, long timeStamp)
    {
        String phoneMd5 = CryptoUtil.md5(phoneNum);
        getStore().putLong(ConfigKeys.keys.checkTimeKey + phoneMd5, timeStamp);
    }
}
