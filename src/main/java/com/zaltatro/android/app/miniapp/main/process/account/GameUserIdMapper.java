/*
 * Produces the account details handed to a mini-app or game: a per-app user id, gender, nickname,
 * avatar URL, and either a game token or a segment value. provideAccount runs loadAccount on an IO
 * thread and delivers the result as a Message on the main thread. loadAccount picks the id source
 * (the stored user, a blocking login flow through waitForLogin, or a time-based fallback) and
 * passes real ids through encodeAccountId with the numeric app id as seed. It then fetches a token
 * or a segment over the network. encodeAccountId and decodeAccountId invert each other through
 * permuteBits.
 */
package com.zaltatro.android.app.miniapp.main.process.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import c.t;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.page.game.api.GameUserInfoApi;
import com.zaltatro.android.app.miniapp.main.page.game.api.GameUserInfoEntity;
import com.zaltatro.android.app.miniapp.main.process.contact.net.GameTokenEntity;
import com.zaltatro.android.app.miniapp.main.process.contact.net.MiniAppContactApi;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GameUserIdMapper {

    private GameUserIdMapper() {
    }

    public static GameUserIdMapper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Final account fields plus a segment and a game token that loadAccount fills in after
     * construction.
     */
    public final static class AccountResult {
        public final long userId;
        public final int sex;
        public final String nickname;
        public final String avatarUrl;

        AccountResult(long userId, int sex, String nickname, String avatarUrl) {
            this.userId = userId;
            this.sex = sex;
            this.nickname = nickname;
            this.avatarUrl = avatarUrl;
        }

        private int segment;


        public int getSegment() {
            return segment;
        }

        public void setSegment(int segment) {
            this.segment = segment;
        }

        private GameTokenEntity gameToken;

        public GameTokenEntity getGameToken() {
            return gameToken;
        }

        public void setGameToken(GameTokenEntity gameToken) {
            this.gameToken = gameToken;
        }
    }

    /**
     * Blocks the calling thread on network calls and possibly on waitForLogin for up to two
     * minutes, so it must not run on the main thread; provideAccount calls it on an IO scheduler.
     * A null bundle still yields a result, with user id 0 and the stored profile fields.
     */
    public static AccountResult loadAccount(Bundle data, boolean isGame) {
        AppUtils.trace();
        long resultUserId = 0;
        int segment = 0;
        GameTokenEntity gameTokenEntity = null;
        if (data != null) {
            boolean hasValidUser = UserPrefs.hasValidUser();
            final int loginType = data.getInt("loginType", 0);
            final String appId = data.getString("appid");
            if (DebugLog.enabled)
                DebugLog.log("kg_miniapp", "loginType: " + loginType);
            long realUserId;
            // loginType 1 without a logged-in user starts the login flow; a returned 0 (timeout,
            // interruption or no top fragment) leaves resultUserId at 0.
            if (loginType == 1 && !hasValidUser) {
                realUserId = waitForLogin();
                if (realUserId > 0) resultUserId = obfuscateAccountId(appId, realUserId);
            } else if (hasValidUser) {
                realUserId = PreferenceManager2.getInstance().getUserId();
                if (realUserId > 0) resultUserId = obfuscateAccountId(appId, realUserId);
            } else {
                resultUserId = generateFallbackId();
            }

            if (isGame) {
                // The token request sends the id chosen above (encoded, fallback or 0) as its
                // user_id parameter.
                gameTokenEntity = requestGameToken(appId, String.valueOf(resultUserId));
            } else {
                try {
                    // The non-game path queries with the real logged-in user id and takes the
                    // segment of the first entry; an IOException or an empty list leaves segment
                    // at 0.
                    GameUserInfoEntity userInfo = GameUserInfoApi.queryUserInfo(appId, new long[]{UserPrefs.getValidUserId()});
                    if (userInfo != null && userInfo.getData() != null) {
                        List<GameUserInfoEntity.DataBean> list = userInfo.getData();
                        if (list.size() > 0) {
                            segment = list.get(0).getSegment();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        } else {
            AppUtils.reportIssue("data is null");
        }

        int sex = PreferenceManager2.getInstance().getGender();
        String nickname = PreferenceManager2.getInstance().getNickname();
        String avatarUrl = PreferenceManager2.getInstance().getAvatarUrl();
        if (DebugLog.enabled)
            DebugLog.log("kg_miniapp", "resultUserId: " + resultUserId + " " + nickname + " " + avatarUrl);

        // Swaps the stored gender codes 0 and 2; any other value, such as 1, passes through
        // unchanged.
        if (sex == 0) sex = 2;
        else if (sex == 2) sex = 0;

        AccountResult result = new AccountResult(resultUserId, sex, nickname, avatarUrl);
        result.setGameToken(gameTokenEntity);
        result.setSegment(segment);
        return result;
    }

    /**
     * Static state shared between waitForLogin and the broadcast receiver it registers.
     */
    private static long userIdResult;
    private static CountDownLatch loginLatch;

    /**
     * Registers for the login-success broadcast, opens the login activity from the top fragment on
     * the main thread, then waits on loginLatch for at most two minutes. It returns the user id
     * read when the broadcast arrived, or 0 on timeout, on interruption or when there is no top
     * fragment. The receiver is unregistered in finally on every exit path.
     */
    private static long waitForLogin() {
        BroadcastReceiver receiver = null;
        try {
            loginLatch = new CountDownLatch(1);
            userIdResult = 0;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.android.user_login_success");

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    userIdResult = PreferenceManager2.getInstance().getUserId();
                    final CountDownLatch latch = loginLatch;
                    // If the latch is null, a fresh one is created so the countDown below does not
                    // throw.
                    if (latch == null) {
                        AppUtils.trace();
                        loginLatch = new CountDownLatch(1);
                    }
                    loginLatch.countDown();
                }
            };
            BroadcastHelper.registerReceiver(receiver, intentFilter);

            AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
            if (fragment == null) {
                return 0;
            }
            rx.Observable.just(fragment)
                    .map(new rx.functions.Func1<AbsFrameworkFragment, Object>() {
                        @Override
                        public Object call(AbsFrameworkFragment fragment) {
                            FragmentActivity fragmentActivity = fragment.getActivity();
                            final Intent intent = new Intent(fragmentActivity, KgUserLoginAndRegActivity.class);
                            fragmentActivity.startActivity(intent);
                            return null;
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe();

            try {
                // A timeout does not throw; userIdResult is returned as is, and it stays 0 unless
                // the broadcast arrived.
                loginLatch.await(2, TimeUnit.MINUTES);//等待login的回调
                return userIdResult;
            } catch (InterruptedException ignored) {
            }
        } finally {
            if (receiver != null) BroadcastHelper.unregisterReceiver(receiver);
        }
        return 0;
    }

    private static GameTokenEntity requestGameToken(String appId, String userId) {

        final String[] urls;
        // Debug builds use one fixed URL; otherwise the configured URL list is read, with the
        // given default as fallback.
        if (DebugLog.enabled) {
            urls = new String[]{"http://h5activity.example/game/v1/get_game_token"};
        } else {
            urls = NetworkUtils.getKeyValuesOrDefault(AppConstants.KEY_GAME_TOKEN_URL, "https://h5activity.example/game/v1/get_game_token");
        }
        t client = new t.a_2()
                .b("miniapp")
                .a(urls)
                .a()
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .b();

        Map<String, String> params = ApiParams.create()
                .putParam("kugouid", String.valueOf(UserPrefs.getValidUserId()))
                .putParam("game_id", appId)
                .putParam("user_id", userId)
                .putParam("refresh", "1")
                .getParams();

        MiniAppContactApi contactApi = client.a(MiniAppContactApi.class);
        try {
            // The parameter map is sent as it is and, serialized to JSON, also feeds the signed
            // parameters; an IOException makes this method return null.
            GameTokenEntity tokenEntity = contactApi
                    .fetchGameToken(
                            ApiParams
                                    .create()
                                    .putToken()
                                    .signWithExtra(JsonHelper.mapToJson(params).toString())
                                    .getParams(),
                            params)
                    .a()
                    .d();
            return tokenEntity;
        } catch (IOException e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Adds the wall-clock milliseconds and the absolute singleton hash, then keeps only the low 32
     * bits through the int cast, so the value can be negative and changes from call to call.
     */
    private static int generateFallbackId() {
        int hashCode = getInstance().hashCode();
        return (int) (System.currentTimeMillis() + Math.abs(hashCode));
    }

    /**
     * An appId that is null or not a decimal int makes Integer.parseInt throw
     * NumberFormatException, which yields 0.
     */
    private static long obfuscateAccountId(String appId, long realAccountId) {
        if (DebugLog.enabled) DebugLog.log("kg_miniapp", "obfuscate realAccountId: " + realAccountId);
        try {
            return GameUserIdMapper.encodeAccountId(Integer.parseInt(appId), realAccountId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Rotates the low 31 bits of the id right by seed % 31, then XORs the result with seed; 0 maps
     * to 0. Example with seed 5 and id 12: the low 5 bits (01100) move to bits 26-30, giving 12 <<
     * 26 = 805306368, and XOR 5 gives 805306373.
     */
    public static long encodeAccountId(long seed, long realAccountId) {
        return realAccountId != 0 ? (permuteBits(31, seed % 31, realAccountId) ^ seed) : 0;
    }

    /**
     * Undoes encodeAccountId: it XORs with seed first, then rotates right by 31 - seed % 31, which
     * completes a full 31-bit turn. Example with seed 5: 805306373 XOR 5 = 805306368, and rotating
     * that right by 26 gives back 12.
     */
    public static long decodeAccountId(long seed, long gameUserId) {
        return gameUserId != 0 ? permuteBits(31, 31 - (seed % 31), (seed ^ gameUserId)) : 0;
    }

    /**
     * Bits above bitSize pass through unchanged, and seed is expected in 0..bitSize. With seed 0
     * the first term is 0, and with seed equal to bitSize the second is 0, so both return x.
     */
    public static long permuteBits(int bitSize, long seed, long x) {
        final long mask = (1L << bitSize) - 1L;
        final int shift = (int) (bitSize - seed);  // left shift for the low bits that wrap to the top
        // rotate the low bitSize bits right by seed, higher bits stay
        return (mask >> shift & x) << shift | (~mask & x | (x & mask) >> (int) seed);
    }

    /**
     * Runs loadAccount(data, true) on an IO thread and returns at once. On the main thread, the
     * result is packed into a Message under the key_account_* keys with what 65556 and passed to
     * callback.handleMsg.
     */
    public static void provideAccount(Bundle data, final MiniAppCallback callback) {
        if (DebugLog.enabled) DebugLog.log("kg_miniapp", "host getAccount");

        //获取用户id
        rx.Observable.just(data)
                .map(new rx.functions.Func1<Bundle, AccountResult>() {
                    @Override
                    public AccountResult call(Bundle data) {
                        return loadAccount(data, true);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<AccountResult>() {
                    @Override
                    public void call(AccountResult accountResult) {
                        Message message = Message.obtain();
                        Bundle resultBundle = new Bundle();
                        resultBundle.putLong("key_account_id", accountResult.userId);
                        resultBundle.putInt("key_account_sex", accountResult.sex);
                        resultBundle.putString("key_account_name", accountResult.nickname);
                        resultBundle.putString("key_account_url", accountResult.avatarUrl);
                        resultBundle.putParcelable("key_account_game_token", accountResult.getGameToken());
                        message.what = 65556;
                        message.setData(resultBundle);
                        try {
                            callback.handleMsg(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (DebugLog.enabled) DebugLog.log("kg_miniapp", "host send to kma: " + message.toString());
                    }
                });
    }

    private static class SingletonHolder {
        static GameUserIdMapper instance = new GameUserIdMapper();
    }
}
