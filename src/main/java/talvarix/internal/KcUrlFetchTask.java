/*
 * Trades the sign and timestamp that fetchThenRun cached for a phone for a login key. run reads
 * both from UcPrefs, wraps them with the phone in a MobileTokenInfo, encodes that into a
 * LoginRequest and sends it as command 3515. A valid LoginResponse2 becomes the text
 * accountId@loginkey, which is encrypted, hex-encoded and saved with the login time. Both are
 * saved under keys derived from phoneKey's MD5, and the callback runs after success, failure or a
 * send exception.
 */
package talvarix.internal;

import android.text.TextUtils;

import sdk.SdkMark;

import pelmelix.common.lib.TccCryptor;

/**
 * 拿登录态
 */
@SdkMark(code = 58)
final class KcUrlFetchTask implements Runnable
{
    /**
     * Phone number whose cached sign and timestamp are sent.
     */
    final String phone;
    /**
     * Used only through its MD5 to name the stored login time and token entries; it need not equal
     * phone.
     */
    final String phoneKey;
    final Runnable callback;

    KcUrlFetchTask(String phone, String phoneKey, Runnable callback)
    {
        this.phone = phone;
        this.phoneKey = phoneKey;
        this.callback = callback;
    }


    @Override
    public void run()
    {
        // If no sign was cached for this phone, sign is null and the timestamp 0, so the request
        // carries time "0".
        String sign = UcPrefs.SingletonHolder.instance.getCachedString(phone);
        long timeStamp = UcPrefs.SingletonHolder.instance.getCacheTime(phone);
        MobileTokenInfo mobileTokenInfo = new MobileTokenInfo();
        mobileTokenInfo.mobile = phone;
        mobileTokenInfo.time = String.valueOf(timeStamp);
        mobileTokenInfo.token = sign;
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.appId = "76";
        loginRequest.loginAccountType = 24;
        loginRequest.loginInfo = ProtoCodec.encode(mobileTokenInfo);
        try
        {
            ConnectionHandler ch = ServiceRegistry.get(ConnectionHandler.class);
            ch.send(3515, loginRequest, new LoginResponse2(), 0,
                    new IntCallback()
                    {
                        @Override
                        public void onFinish(int i, int cgiRetCode, int cmd, ProtoMessage protoMessage)
                        {

                            if (cgiRetCode == 0 && protoMessage != null && protoMessage instanceof LoginResponse2)
                            {

                                LoginResponse2 loginResponse = (LoginResponse2) protoMessage;

                                // accountId must be positive and loginkey non-empty; otherwise
                                // nothing is stored, but the callback still runs.
                                if (loginResponse.accountId > 0 && !TextUtils.isEmpty(loginResponse.loginkey))
                                {
                                    long now = System.currentTimeMillis();
                                    String phoneMd5 = CryptoUtil.md5(phoneKey);
                                    UcPrefs.SingletonHolder.instance.getStore().putLong(ConfigKeys.keys.loginTimeKey + phoneMd5, now);
                                    // Example: accountId 1001 and loginkey abc give 1001@abc
                                    // before encryption.
                                    String xtel = loginResponse.accountId + "@" + loginResponse.loginkey;

                                    String loginToken = "LOGIN_KEY_PLACEHOLDER";

                                    byte[] xtel2 = TccCryptor.encrypt(xtel.getBytes(), loginToken.getBytes());

                                    String encoded = NetUtil.bytesToHex(xtel2);
                                    String keyMd5 = CryptoUtil.md5(phoneKey);
                                    UcPrefs.SingletonHolder.instance.getStore().putString(ConfigKeys.keys.loginTokenKey + keyMd5, encoded);
                                }
                            }
                            if (callback != null)
                            {
                                callback.run();
                            }



                        }
                    });
        }
        catch (Throwable t)
        {
            // Send failures also reach the callback, so the caller continues without a stored
            // token.
            if (callback != null)
            {
                callback.run();
            }

        }
    }
}
