/*
 * Builds a web page URL and keeps a per-phone sign cache fresh. buildUrl starts from a stored URL
 * while its stored expiry date lies in the future and tags it with a src value. For a result
 * flagged isKingCard it also appends the phone, encrypted with TccCryptor and hex-encoded, plus
 * the channel; without a phone, or when an exception is thrown, it falls back to buildDefaultUrl.
 * fetchThenRun asks the server (command 1157) for a sign and timestamp for a phone and stores them
 * through UcPrefs. It skips the request while the last successful check is newer than the
 * configured interval, and then runs the given Runnable.
 */
package talvarix.internal;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.lib.TccCryptor;

@SdkMark(code = 58)
public final class KcUrlBuilder
{
    static
    {
        SdkLoadIndicator_58.trigger();
    }

    public static String decryptWithKey(String hexStr)
    {
        // Mirrors the xtel encoding in buildUrl: the hex text is turned into bytes with
        // NetUtil.hexToBytes and decrypted with the same key bytes.
        return new String(TccCryptor.decrypt(NetUtil.hexToBytes(hexStr), "ENCRYPT_KEY_PLACEHOLDER".getBytes()));
    }

    public static String buildUrl(OrderCheckResult2 result, boolean needTrace)
    {
        String url;
        try
        {
            String xtel = null;
            Preferences prefs = ServiceRegistry.get(PrefsProvider.class).getDefault();
            String channel = prefs.getValue(ConfigKeys.keys.channelKey);
            // A stored channel wins; the SDK config value kc_channel is only a fallback.
            if (TextUtils.isEmpty(channel))
            {
                channel = SdkEnv.getConfigValue("kc_channel");
            }

            prefs = ServiceRegistry.get(PrefsProvider.class).getDefault();
            url = prefs.getString(ConfigKeys.keys.urlKey, null);
            // The stored URL is used only while urlValidKey holds a yyyy/MM/dd date later than
            // now. An empty URL, a missing date or a past date selects the built-in logintype=1
            // address.
            if (TextUtils.isEmpty(url)
                    || !isFutureDate(ServiceRegistry.get(PrefsProvider.class).getDefault().getString(ConfigKeys.keys.urlValidKey, null)))
            {
                url = "https://portal.service.example/activity/personal/index.html#/?logintype=1&j=1";
            }

            // needTrace true appends src=76_1, false appends src=76_1_u.
            if (needTrace)
            {
                url = url + "&src=76_1";
            }
            else
            {
                url = url + "&src=76_1_u";
            }

            if (result != null && result.isKingCard)
            {
                try
                {
                    // otherData is decoded and decrypted with a null key; any failure is ignored
                    // and leaves xtel null.
                    if (result.otherData != null)
                    {
                        xtel = new String(TccCryptor.decrypt(NetUtil.decodeBytes(result.otherData), null));
                    }
                }
                catch (Throwable t)
                {

                }
                // A non-empty phoneNum takes precedence over the value decrypted from otherData.
                if (!TextUtils.isEmpty(result.phoneNum))
                {
                    xtel = result.phoneNum;
                }

                if (!TextUtils.isEmpty(xtel))
                {
                    // The phone is encrypted and then hex-encoded so it can sit in a query string;
                    // the channel is added only on this path.
                    url = url + "&xtel=" + NetUtil.bytesToHex(TccCryptor.encrypt(xtel.getBytes(), "ENCRYPT_KEY_PLACEHOLDER".getBytes()));
                    // 增加渠道
                    if (!TextUtils.isEmpty(channel))
                    {
                        url = url + "&sdi_from=" + channel;
                    }
                }
                else
                {
                    // buildDefaultUrl builds a fresh URL, so the URL and src computed above are
                    // discarded.
                    url = buildDefaultUrl(needTrace);
                }
            }
            else
            {
                url = buildDefaultUrl(needTrace);
            }
        }
        catch (Throwable e)
        {
            Logger.error("uctool", e);
            url = buildDefaultUrl(needTrace);
        }
        return url;
    }


    public static String buildUrlForCurrentUser(boolean needTrace)
    {
        // The returned instance is not used; getCurrentState is then called statically.
        KingCardController.getInstance();
        OrderCheckResult2 result = KingCardController.getCurrentState();
        return buildUrl(result, needTrace);
    }

    public static void fetchThenRun(String phoneNum, Runnable runnable)
    {

        // An empty number or one shorter than 11 characters skips the network request and runs the
        // callback at once.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 11)
        {
            //手机号为空或长度不足直接返回
            runnable.run();
            return;
        }

        // 缓存有效时长（秒），默认1小时
        long cacheTime = ServiceRegistry.get(PrefsProvider.class).getDefault().getLong(ConfigKeys.keys.cacheSecondsKey, 3600);

        // 缓存有效期内不需要重复拿
        long fetchMill = System.currentTimeMillis() - UcPrefs.SingletonHolder.instance.getCheckTime(phoneNum);
        // Example: with the default 3600 s and a last check 1200 s ago, 1,200,000 ms is less than
        // 3,600,000 ms, so no request is made. A phone never checked has check time 0, so the
        // elapsed time is huge and a request is sent.
        if (fetchMill < cacheTime * 1000)
        {
            runnable.run();
            return;
        }

        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.phoneNumber = phoneNum;
        try
        {
            ConnectionHandler ch = ServiceRegistry.get(ConnectionHandler.class);
            ch.send(1157, phoneInfo, new AuthResult2(), 0,
                    new IntCallback()
                    {
                        @Override
                        public void onFinish(int i, int cgiRetCode, int cmd, ProtoMessage protoMessage)
                        {
                            // Only a zero return code with an AuthResult2 updates the cache. The
                            // check time is stored as local now, so the next request waits a full
                            // interval.
                            if (cgiRetCode == 0 && protoMessage != null && protoMessage instanceof AuthResult2)
                            {
                                AuthResult2 authResult = (AuthResult2) protoMessage;
                                UcPrefs.SingletonHolder.instance.putCachedString(phoneNum, authResult.sign);
                                UcPrefs.SingletonHolder.instance.putCacheTime(phoneNum, authResult.timeStamp);
                                UcPrefs.SingletonHolder.instance.putCheckTime(phoneNum, System.currentTimeMillis());
                            }

                            // The runnable runs whether or not the cache was updated.
                            if (runnable != null)
                            {
                                runnable.run();
                            }
                        }
                    });
        }
        catch (Throwable t)
        {
            // If sending throws, the runnable still runs, without a cache update.
            runnable.run();
        }
    }

    private static String buildDefaultUrl(boolean needTrace)
    {
        String defaultUrl = ServiceRegistry.get(PrefsProvider.class).getDefault().getString(ConfigKeys.keys.defaultUrlKey, null);
        String url = "https://portal.service.example/activity/personal/index.html#/?logintype=2&j=1";
        // As in buildUrl, the stored default URL wins only while its defaultUrlValidKey date is in
        // the future; otherwise the built-in logintype=2 address is used.
        if (!TextUtils.isEmpty(defaultUrl)
                && isFutureDate(ServiceRegistry.get(PrefsProvider.class).getDefault().getString(ConfigKeys.keys.defaultUrlValidKey, null)))
        {
            url = defaultUrl;
        }
        try
        {
            if (needTrace)
            {
                url += "&src=76_1";
            }
            else
            {
                url += "&src=76_1_u";
            }

            // 增加渠道
            String channel = ServiceRegistry.get(PrefsProvider.class).getDefault().getValue(ConfigKeys.keys.channelKey);
            // Here the channel is appended whether or not a phone is known.
            if (TextUtils.isEmpty(channel))
            {
                channel = SdkEnv.getConfigValue("kc_channel");
            }
            if (!TextUtils.isEmpty(channel))
            {
                url = url + "&sdi_from=" + channel;
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        return url;
    }

    /**
     * url must hold a yyyy/MM/dd date. It is parsed in the default time zone as midnight starting
     * that day, and true is returned only if that instant is after now. Empty or unparsable text
     * gives false.
     */
    private static boolean isFutureDate(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return false;
        }
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            Date d = df.parse(url.trim());
            long v = d.getTime();
            return v > System.currentTimeMillis();
        }
        catch (Throwable t)
        {
            Logger.logFailure();
            return false;
        }
    }
}
