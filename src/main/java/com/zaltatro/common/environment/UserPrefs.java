/*
 * Static accessors for the signed-in account, VIP and music-package state, the parental-pattern
 * password, carrier-plan flags and many numbered settings. Most values sit in the CommonStats
 * singleton under integer keys, and each get names its own fallback. The rest sit in
 * PreferenceManager2 under string names. Identity getters such as getUserId, getLoginAccount and
 * getBoundPhone try the CommonStats key first, then older PreferenceManager2 fields, then
 * LoginHelper lookups, and never write what they find back. getVipType and getMusicVipType also
 * fall back to PreferenceManager2 caches, and the VIP checks are range tests on their results. A
 * page-state map, the current page number and the flag that seeds NetworkManager2 live only in
 * memory.
 */
package com.zaltatro.common.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.innertest.QuickLoginHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.youngmode.YoungModePrefs;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.parental.ParentalPatternSwitch;
import com.zaltatro.common.business.unicom.entity.UnicomServerStatus;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.common.network.NetworkManager2;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.device.InstallIdGenerator;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.store.AccountStore;
import com.zaltatro.common.useraccount.utils.DesCrypto;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.framework.musicfees.vip.VipTypeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPrefs {
	/**
	 * Bit masks for the value getUserFlags returns. isFlagOneSet and isFlagTwoSet test the
	 * literals 1 and 2 rather than these fields, so changing a field here does not change those
	 * checks.
	 */
	public static int FLAG_ONE = 0x01;
	public static int FLAG_TWO = 0x02;
	public static int FLAG_FOUR = 0x04;

	/**
	 * 获取用户设置的标识位
	 */
	public static int getUserFlags() {
		// The flags come from PreferenceManager2, not from a numbered CommonStats key.
		// isFlagOneSet and isFlagTwoSet mask this value.
		return PreferenceManager2.getInstance().getUserFlags();
	}

	public static int getKingCardFailCount() {
		// Key 110 with 0 as the fallback, so a device that never failed reads 0.
		// incrementKingCardFailCount builds on this value.
		return CommonStats.getInstance().get(110, 0);
	}

	public static void setAuthRetryCount(int count) {
		// The count goes under key 10117. getAuthRetryCount reads the same key with -1 as its
		// fallback.
		CommonStats.getInstance().put(10117, count);
	}

	/** How many songs the cloud sync under way has stored. */
	public static void setSyncedTrackCount(int count) {
		CommonStats.getInstance().put(10301, count);
	}

	/** How many lists the cloud sync under way has stored. */
	public static void setSyncedListCount(int count) {
		CommonStats.getInstance().put(10302, count);
	}

	public static int getAuthRetryCount() {
		// The -1 fallback lets callers tell a count that was never stored from a stored count of
		// 0.
		return CommonStats.getInstance().get(10117, -1);
	}
	/**
	 * Reads the count, adds one and stores it back under key 110. The first call on a fresh store
	 * writes 1, because the read falls back to 0. setKingCardFailCount(0) starts the count again.
	 */
	public static void incrementKingCardFailCount(){
		int failCount = getKingCardFailCount() + 1;
		if (DebugLog.DEBUG){
			DebugLog.info("KingCardDowngradeMgr", "failCount:" + failCount);
		}
		CommonStats.getInstance().put(110, failCount);
	}
	public static void setKingCardFailCount(int count) {
		CommonStats.getInstance().put(110, count);
	}

	public static void setKingCardDowngradeFlag(boolean isDowngrade){
		// Key 112 holds the downgrade flag. isKingCardDowngradeFlag reads it with false as the
		// fallback.
		CommonStats.getInstance().put(112, isDowngrade);
	}

	public static boolean isKingCardDowngradeFlag(){
		return CommonStats.getInstance().get(112, false);
	}
	public static void setKingCardPrompted(boolean isPrompted){
		// Key 111 holds the prompted flag. isKingCardPrompted reads it with false as the fallback.
		CommonStats.getInstance().put(111, isPrompted);
	}

	public static boolean isKingCardPrompted(){
		return CommonStats.getInstance().get(111, false);
	}

	public static void setSpecialPlanEnabled(boolean enabled){
		CommonStats.getInstance().put(161, enabled);
	}
	public static boolean isSpecialPlanEnabled(){
		return CommonStats.getInstance().get(161, false);
	}
	public static String getSecondaryToken() {
		// Key 90 falls back to "", while getLoginSessionKey falls back to null, so callers must
		// use TextUtils.isEmpty or a null check to match.
		return CommonStats.getInstance().get(90, "");
	}

	public static void setSecondaryToken(String token) {
		CommonStats.getInstance().put(90, token);
	}

	public static String getBackupToken() {
		return CommonStats.getInstance().get(106, "");
	}

	public static void setBackupToken(String token) {
		CommonStats.getInstance().put(106, token);
	}

	public static String getLoginSessionKey() {
		// The (String) cast on null picks the String overload of get. Without it the call would be
		// ambiguous between the typed overloads. An unset key returns null here.
		return CommonStats.getInstance().get(99, (String) null);
	}

	public static void setLoginSessionKey(String sessionKey) {
		CommonStats.getInstance().put(99, sessionKey);
	}
	    public static boolean isParentalPatternEnabled(){
	    	// When ParentalPatternSwitch reports the feature unavailable, the result is false
	    	// whatever key 91 holds. The setter still writes key 91, so the stored choice comes
	    	// back once the switch is available again.
	    	if(!ParentalPatternSwitch.isAvailable()) return false;
	        return CommonStats.getInstance().get(91,false);
	    }
	    public static void setParentalPatternEnabled(boolean islParentalPattern){
	        CommonStats.getInstance().put(91,islParentalPattern);
	    }
	    public static boolean isFlagTwoSet(){
	    	// Masks the flags with 2. For example, flags 3 make both isFlagOneSet and isFlagTwoSet
	    	// true, and flags 4 make both false.
	    	return (getUserFlags() & 2) != 0;
	    }
	    public static boolean isFlagOneSet(){
	    	return (getUserFlags() & 1) != 0;
	    }
	    /**
	     * 是否设置过家长模式密码（云端或本地）
	     * @return 是否有密码
	     */
	    public static boolean hasParentalPassword() {
	        // The cloud password (key 181) is checked before the local one (key 113), and either
	        // non-empty value is enough. TextUtils.isEmpty treats null and "" alike, so a cleared
	        // password counts as unset.
	        String pwd = getKey181Value();
	        // The debug lines log only whether a password exists, never its text.
	        if(DebugLog.isDebug())DebugLog.info("xfeng", "parentalPatternCloudPwd: "+!TextUtils.isEmpty(pwd));
	    	if(!TextUtils.isEmpty(pwd)){
	    		return true;
	    	}
	    	pwd = UserPrefs.getKey113Value();
	        if(DebugLog.isDebug())DebugLog.info("xfeng", "parentalPatternPwd:" + !TextUtils.isEmpty(pwd));
	    	return !TextUtils.isEmpty(pwd);
	    }
	    /**
	     * 读取本地和云端的密码过期周期及设置时间，判断是否过期
	     * 周期等于-1代表密码永久不过期，-2代表没有设置密码
	     * @return 是否过期
	     */
	    public static boolean isParentalPatternOverdue() {
	        // The periods are in days and the set times in epoch milliseconds. Period -2 means no
	        // password on that side, and -1 means one that never expires.
	        long currentTime = System.currentTimeMillis();  
	        int pwdPeriodlocal = PreferenceManager2.getInstance().getParentalPwdPeriod();//本地密码过期周期
	        float pwdPeriodCloud = YoungModePrefs.getInstance().getCloudPasswordOverdueRemainTime();//云端密码过期周期
	        long parentalPatternSetDateLocal = PreferenceManager2.getInstance().getParentalPwdSetDate();//本地设置密码的时间
	        long parentalPatternSetDateCloud = YoungModePrefs.getInstance().getCloudPasswordOverdueSetTime();//云端设置密码的时间
	        DebugLog.info("xfeng", "isParentalPatternOverdue: pwdPeriodLocal:" + pwdPeriodlocal + "  pwdPeriodCloud:" + pwdPeriodCloud
	            + "  parentalPatternSetDate:" + parentalPatternSetDateLocal + "  parentalPatternSetDateCloud:" + parentalPatternSetDateCloud);
	        // Neither side has ever set a password, so there is nothing that can be overdue.
	        if(pwdPeriodlocal == -2 && pwdPeriodCloud == -2){//本地和云端都没有设置过密码
	        	if(DebugLog.isDebug())DebugLog.info("xfeng", "isParentalPatternOverdue:本地和运动都没有设置过密码:----true");
	        	return false;
	        }

	        // A permanent password on either side wins before any date arithmetic. Local -1 or
	        // Integer.MAX_VALUE, or cloud -1, returns false even if the other side has run out.
	        if(pwdPeriodlocal == -1 || pwdPeriodlocal == Integer.MAX_VALUE || pwdPeriodCloud == -1){//本地或云端中有一个是永久密码--不过期
	        	if(DebugLog.isDebug())DebugLog.info("xfeng", "isParentalPatternOverdue:本地或云端为永久:----false");
	            return false;
	        }

	        float pwdPeriod = 0f;
            long setTime = 0;
	        // With no local password, the cloud pair is used as it is, without checking that the
	        // cloud set time is positive.
	        if(pwdPeriodlocal == -2){//本地没有设置密码
	            pwdPeriod = pwdPeriodCloud;
	            setTime = parentalPatternSetDateCloud;
	        }else if(pwdPeriodlocal > 0 && pwdPeriodCloud > 0 && parentalPatternSetDateLocal > 0 && parentalPatternSetDateCloud > 0){//本地和云端都设置过密码--取最长的密码周期
	            // The remaining time is set time + days × 86,400,000 − now. The 1L makes the
	            // product long. For 30 days it is 2,592,000,000, which is above Integer.MAX_VALUE
	            // (2,147,483,647) and would wrap in int arithmetic.
	            long localSurplusTime = parentalPatternSetDateLocal + pwdPeriodlocal * 1L * 24 * 60 * 60 * 1000 - currentTime;
	            // The cloud period may hold fractional days. For example, 0.5 adds 43,200,000 ms
	            // to the cloud set time.
	            double cloudSurplusTime = parentalPatternSetDateCloud + pwdPeriodCloud * 1.0f * 24 * 60 * 60 * 1000 - currentTime;
                if(DebugLog.isDebug())DebugLog.info("xfeng", "isParentalPatternOverdue:localSurplusTime:" + localSurplusTime + "  cloudSurplusTime:" + cloudSurplusTime);
	            // Both passwords have run out, so the result is overdue without choosing a side.
	            if(localSurplusTime < 0 && cloudSurplusTime < 0) return true;
	            if(localSurplusTime > cloudSurplusTime) {//取大的
	            	pwdPeriod = pwdPeriodlocal;
	            	setTime = parentalPatternSetDateLocal;
	            }else{
	            	pwdPeriod = pwdPeriodCloud;
	            	setTime = parentalPatternSetDateCloud;
	            }
	            
	        }else if(pwdPeriodlocal > 0 && parentalPatternSetDateLocal > 0){//本地设置过密码，云端没有
	        	pwdPeriod = pwdPeriodlocal;
	        	setTime = parentalPatternSetDateLocal;
	        }
	        if(DebugLog.isDebug())DebugLog.info("xfeng", "isParentalPatternOverdue   pwdPeriod:" + pwdPeriod + "  setTime" + setTime);
	        // No usable period and set time were found, so nothing is overdue.
	        if(pwdPeriod == 0 && setTime == 0) return false;
	        // Overdue once setTime + pwdPeriod days in ms lies before now. For example, a 7-day
	        // period set 8 days ago gives a deadline a day in the past, so true.
	        if(setTime + pwdPeriod * 1.0f * 24 * 60 * 60 * 1000 < currentTime){
	              return true;  
	        }else{
	              return false;
	        }
	    }
	    /**
	     * Returns the larger raw value of the two, with the sentinels compared as plain numbers.
	     * Local -2 and cloud 30 give 30, local -1 and cloud -2 give -1, and a local
	     * Integer.MAX_VALUE beats any cloud period.
	     */
	    public static float getParentalPeriodDays(){
	    	int pwdPeriodLocal = PreferenceManager2.getInstance().getParentalPwdPeriod();
	    	float pwdPeriodCloud = YoungModePrefs.getInstance().getCloudPasswordOverdueRemainTime();
	    	float days = 0;
	    	if(pwdPeriodLocal > pwdPeriodCloud){
	    		days = pwdPeriodLocal;
	    	}else{
	    		days = pwdPeriodCloud;
	    	}
	    	return days;
	    }
	    public static long getParentalSetTime(){
	    	// Returns the later of the local and cloud set times, or 0 when neither side has one.
	    	long setTime = 0L;
	    	long parentalPatternSetDateLocal = PreferenceManager2.getInstance().getParentalPwdSetDate();//本地设置密码的时间
	        long parentalPatternSetDateCloud = YoungModePrefs.getInstance().getCloudPasswordOverdueSetTime();//云端设置密码的时间
	        if(parentalPatternSetDateLocal > parentalPatternSetDateCloud){
	        	setTime = parentalPatternSetDateLocal;
	        }else{
	        	setTime = parentalPatternSetDateCloud;
	        }
	        return setTime;
	    }
	public static void setLoginType(int setLoginType) {
		// Key 2 holds the login type, and getLoginType returns 0 when none is stored.
		CommonStats.getInstance().put(2, setLoginType);
	}

	public static int getLoginType() {
		return CommonStats.getInstance().get(2, 0);
	}

	public static void setAutoLoginEnabled(boolean isautologin) {
		// Key 3 holds the auto-login choice, off (false) until set.
		CommonStats.getInstance().put(3, isautologin);
	}

	public static boolean isAutoLoginEnabled() {
		return CommonStats.getInstance().get(3, false);
	}

	public static void setUnicomServerStatusAlt(UnicomServerStatus stateStatus) {
		// Key 92 is a second status slot, separate from key 4 that setUnicomServerStatus uses.
		CommonStats.getInstance().put(92, stateStatus);
	}

	public static UnicomServerStatus getUnicomServerStatusAlt() {
		// The fallback UnicomServerStatus is built on every call, even when a value is stored.
		// When none is, callers get a fresh empty object rather than null.
		return CommonStats.getInstance().get(92, new UnicomServerStatus());
	}

	public static void setUnicomServerStatus(UnicomServerStatus stateStatus) {
		// Key 4 holds the main status. getUnicomServerStatus builds a new empty UnicomServerStatus
		// as its fallback each call.
		CommonStats.getInstance().put(4, stateStatus);
	}

	public static UnicomServerStatus getUnicomServerStatus() {
		return CommonStats.getInstance().get(4, new UnicomServerStatus());
	}

	public static void setAccessToken(String token) {
		// Key 6 is read by getToken and its aliases getUserToken and getClientToken. clearUserData
		// does not reset it.
		CommonStats.getInstance().put(6, token);
	}

	/** The signed-in user's token, as setAccessToken stored it. */
	public static String getToken() {
		return CommonStats.getInstance().get(6, "");
	}

	public static void setUserId(long id) {
		// The old id is read with an int fallback before the write. DisplayUtils.onUserChanged
		// runs only when the new id differs. Storing 42 over 0 notifies, and storing 42 again does
		// not.
		int curId = CommonStats.getInstance().get(8, 0);
		CommonStats.getInstance().put(8, id);
		if (id != curId) {
			DisplayUtils.onUserChanged();
		}
	}

	public static long getUserId() {
		// Chain of sources: key 8, then, only while signed in, PreferenceManager2's saved id, then
		// LoginHelper.getUserIdByName on the saved user name. A signed-out device with nothing in
		// key 8 gets 0. The result is never written back, so the lookups repeat on each call.
		long userId = CommonStats.getInstance().get(8, 0l);
		// 未保存UID时从旧数据读取
		if (userId == 0l && PreferenceManager2.getInstance().isLoggedIn()) {
			userId = PreferenceManager2.getInstance().getSavedUserId();
			// 仍未取到时通过用户名查询UID
			if (userId == 0l) {
				String userName = PreferenceManager2.getInstance().getSavedUserName();
				if(!TextUtils.isEmpty(userName)){
					userId = LoginHelper.getInstance().getUserIdByName(userName);
				}
			}
		}
		return userId;
	}

	/**
	 * 获取有效用户ID，此方法将未保存的用户数据修复后返回
	 * 
	 * @return 若用户已登录，返回正确的用户ID
	 */
	public static long getValidUserId() {
		// Starts from LoginHelper's UserInfo2. When its userId is 0, getUserId is used only if the
		// session is signed in and the id is positive, and it is then set on that object's field.
		// A signed-out device returns 0 even when key 8 holds an id.
		UserInfo2 user = LoginHelper.getInstance().getUserInfo();
		if (user.userId == 0) {
			//如果未保存UserInfo2类，尝试从直接获取
			long userId = getUserId();
			if (PreferenceManager2.getInstance().isLoggedIn() && userId > 0) {
				user.userId = userId;
			}
		}
		return user.userId;
	}

	/**
	 * 用户ID列表返回整型，此方法已经过期，请一律使用{@link #getValidUserId()}方法
	 * 
	 * @deprecated 请使用{@link #getValidUserId()}
	 */
	@Deprecated
	public static int getUserIdAsInt() {
		// Same lookup as getValidUserId. The (int) cast keeps only the low 32 bits, so
		// 4,294,967,297 becomes 1 and ids above Integer.MAX_VALUE come out wrong or negative.
		UserInfo2 user = LoginHelper.getInstance().getUserInfo();
		if (user.userId == 0) {
			//如果未保存UserInfo2类，尝试从直接获取
			long userId = getUserId();
			if (PreferenceManager2.getInstance().isLoggedIn() && userId > 0) {
				user.userId = userId;
			}
		}
		return (int) user.userId;
	}

	public static void setLoginAccount(String username) {
		// The account is stored first. An empty or null account then also reports through
		// LoginHelper.reportTokenNull.
		CommonStats.getInstance().put(13, username);
		if (TextUtils.isEmpty(username))
			LoginHelper.getInstance().reportTokenNull();
	}

	/**
	 * The result is never null: a missing LoginHelper user becomes a new UserInfo2. The values
	 * read from keys 8 and 13 are used to compare against it and to fill it in.
	 */
	public static UserInfo2 getLoginUserInfo() {
		// 防止明文帐号和UID不一致
		long userId = getUserId();
		String userName = getLoginAccount();

		UserInfo2 user = LoginHelper.getInstance().getUserInfo();
		if (user == null) {
			user = new UserInfo2();
		}

		// 明文帐号不为空，认为已登录
		if (!TextUtils.isEmpty(user.account) && user.userId > 0) {
			// The equals call cannot throw, because user.account was checked non-empty on the line
			// above.
			if (userId != user.userId || !user.account.equals(userName)) {
				LoginHelper.getInstance().reportTokenDiff(userId, user.userId, userName, user.account);
			}

			return user;
		} else {
			// 未保存UID时从旧数据读取
			if (PreferenceManager2.getInstance().isLoggedIn() && userId > 0 && !TextUtils.isEmpty(userName) && user.userId == 0
					&& TextUtils.isEmpty(user.account)) {
				user.userId = userId;
				user.account = userName;
				return user;
			} else {
				// 如果已保存UID，但未保存明文帐号，上报切换信息
				if (TextUtils.isEmpty(user.account) && !TextUtils.isEmpty(userName))
					LoginHelper.getInstance().reportTokenDiff(userId, user.userId, userName, user.account);
			}

			// Third case: the user goes back unchanged, possibly empty. A stored account that
			// LoginHelper lacks is reported first.
			return user;
		}
	}

	public static String getLoginAccount() {
		// Chain of sources: key 13, then, while signed in, PreferenceManager2's saved account,
		// then LoginHelper.getUserTokenByName on the saved user name. An empty key 13 while signed
		// out returns that stored value as it is, "" or null.
		String username = CommonStats.getInstance().get(13, "");

		// 未保存帐号明文时从旧数据读取
		if (TextUtils.isEmpty(username) && PreferenceManager2.getInstance().isLoggedIn()) {
			username = PreferenceManager2.getInstance().getSavedAccount();
			// 仍未取到时通过用户名查询
			if(TextUtils.isEmpty(username)){
				String userName = PreferenceManager2.getInstance().getSavedUserName();
				if(!TextUtils.isEmpty(userName)){
					username = LoginHelper.getInstance().getUserTokenByName(userName);
				}
			}
		}

		return username;
	}

	/**
	 * 获取有效用户的登录凭证，此方法将未保存的用户数据修复后返回
	 * 
	 * @return 若用户已登录，返回正确的凭证
	 */
	public static String getLoginAccountName() {
		// Mirrors getValidUserId for the account. An empty UserInfo2 account takes
		// getLoginAccount's value only while signed in and only when it is non-empty, and that
		// value is set on the object's field.
		UserInfo2 user = LoginHelper.getInstance().getUserInfo();
		if (TextUtils.isEmpty(user.account)) {
			//如果未保存UserInfo2类，尝试从直接获取
			String username = getLoginAccount();
			if (PreferenceManager2.getInstance().isLoggedIn() && !TextUtils.isEmpty(username)) {
				user.account = username;
			}
		}
		return user.account;
	}

	public static void setAutoSyncEnabled(boolean on) {
		// Key 20 holds the auto-sync choice, off until set.
		CommonStats.getInstance().put(20, on);
	}

	public static boolean isAutoSyncEnabled() {
		return CommonStats.getInstance().get(20, false);
	}

	public static void setPlayerNotificationEnabled(boolean on) {
		// Key 19 falls back to true, so the player notification shows until turned off.
		CommonStats.getInstance().put(19, on);
	}

	public static boolean isPlayerNotificationEnabled() {
		return CommonStats.getInstance().get(19, true);
	}

	public static void setShowLyricEnabled(boolean on) {
		// Key 18 holds the lyric choice, off until set.
		CommonStats.getInstance().put(18, on);
	}

	public static boolean isShowLyricEnabled() {
		return CommonStats.getInstance().get(18, false);
	}

	/** Downloaded songs that their copyright doesn't let play stay in the list (off: they are counted apart). */
	public static boolean isShowUnavailableSongs() {
		return CommonStats.getInstance().get(10303, false);
	}

	/** Pictures from the network can load now: the network is up. */
	public static boolean isImageLoadEnabled() {
		return isNetworkReady();
	}

	/**
	 * Marked volatile so a thread that sees true without taking the lock also sees the state
	 * NetworkManager2 was given just before the flag was set.
	 */
	private static volatile boolean networkInitialized = false;

	/**
	 * 是否网络已经连接
	 */
	public static boolean isNetworkReady() {
		// The flag is set after the state is seeded under a lock, so only the first caller seeds
		// NetworkManager2 from NetworkUtils and others wait. Later calls read NetworkManager2 only.
		if (!networkInitialized) {
			// The class object is also the monitor of the static synchronized getSequenceId, so
			// seeding and sequence numbering wait on each other.
			synchronized (UserPrefs.class) {
				if (!networkInitialized) {
					// 初始化网络连接状态
					int netWorkstate = NetworkUtils.getNetworkState(KGCommonApplication.getContext());
					NetworkManager2.getInstance().setNetworkState(netWorkstate);
					networkInitialized = true;
				}
			}
		}
		// After the first seeding, the answer comes only from NetworkManager2. NetworkUtils is
		// never asked again, so later changes have to be pushed into NetworkManager2.
		return NetworkManager2.getInstance().isNetworkAvailable();
	}

	public static void setChinaMobileBound(boolean bound) {
		CommonStats.getInstance().put(31, bound);
	}

	public static boolean isChinaMobileBound() {
		// True when key 31 is set or when DisplayUtils.isChinaMobileCard reports true. Storing
		// false therefore cannot force a false result.
		return CommonStats.getInstance().get(31, false) || DisplayUtils.isChinaMobileCard();
	}

	/** The signed-in user's music pack (smp) type that their comments show beside the name. */
	public static int getSmpType() {
		// Read from PreferenceManager2 under "smpType", with 0 when nothing is stored.
		return PreferenceManager2.getInstance().getInt("smpType", 0);
	}

	public static FxUserInfoEntity getFanxingUserInfo() {
		// Key 15 goes through the dedicated getFxUserInfo, and a new empty instance is built as
		// the fallback each call.
		return CommonStats.getInstance().getFxUserInfo(15, FxUserInfoEntity.newEmptyInstance());
	}

	public static void setFanxingUserInfo(FxUserInfoEntity userInfo) {
		// The entity is stored before the token is saved. saveFanxingToken(true) also adds the
		// GlobalUser fields, so the saved JSON carries both sides' data.
		CommonStats.getInstance().putFxUserInfo(15, userInfo);
		saveFanxingToken(true);
	}


	/**
	 * Builds a JSON record of the account and writes it twice. The first copy goes encoded through
	 * UserAccountUrlUtils under "fanxing" in the private "fanxing" preferences, and the second
	 * goes plain to AccountStore. When QuickLoginHelper.isInnerTestDisabled() is true, nothing is
	 * written.
	 */
	public static void saveFanxingToken(boolean fromWebPage) {
		if (QuickLoginHelper.isInnerTestDisabled()) {
			if (DebugLog.DEBUG) {
				DebugLog.debug("zhpu_fx_token", "saveTokenForFanxing() isInnertestPackage = true, return");
			}
			return;
		}
		SharedPreferences sharedPreferences = KGCommonApplication.getContext().getSharedPreferences("fanxing",
				Context.MODE_PRIVATE);
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("kg_img", getBoundPhone());
			jsonObject.put("kg_nickname", getNickname());
			// The id comes from LoginHelper's UserInfo2 directly. It does not go through
			// getValidUserId's fallback.
			jsonObject.put("kg_userId", LoginHelper.getInstance().getUserInfo().userId);
			jsonObject.put("kg_name", getUserName());
			// Only the web-page path adds the GlobalUser fields. A call with false writes a record
			// without the fx_ keys.
			if (fromWebPage) {
				jsonObject.put("fx_imgM6", GlobalUser.getUserInfo().getUserLogoM());
				jsonObject.put("fx_img", GlobalUser.getUserInfo().getUserLogo());
				jsonObject.put("fx_nickname", GlobalUser.getUserInfo().getNickName());
				jsonObject.put("fx_userId", GlobalUser.getFanxingUserId());
			}
			// The app id comes from ConfigManager, so it follows the config rather than any value
			// stored in this class.
			jsonObject.put("appid", ConfigManager.getInstance().getConfig(ConfigKeys.FANXING_APP_ID));
			if (DebugLog.DEBUG) {
				DebugLog.debug("zhpu_fx_token", jsonObject.toString());
			}
			// Both writes come after every put, so a JSONException thrown by a put skips both, and
			// the old stored record stays.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("fanxing", UserAccountUrlUtils.encode(jsonObject.toString()));
			// apply updates the in-memory preferences at once and writes to disk in the background
			// without reporting failure.
			editor.apply();
			AccountStore.save(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static long getLastSyncTime() {
		// The (long) cast on 0 picks the long overload of get, so the time comes back as epoch
		// milliseconds without int narrowing.
		return CommonStats.getInstance().get(14, (long) 0);
	}

	public static void setLastSyncTime(long curTime) {
		CommonStats.getInstance().put(14, curTime);
	}

	public static void setExchangeRate(double exchangerate) {
		// The rate is stored as text, for example 6.5 as "6.5", so a reader has to parse it back.
		CommonStats.getInstance().put(96, String.valueOf(exchangerate));
	}

	public static boolean isAutoRenewEnabled() {
		// Key 146 holds the auto-renew choice, off until set.
		return CommonStats.getInstance().get(146, false);
	}

	public static void setAutoRenewEnabled(boolean enabled) {
		CommonStats.getInstance().put(146, enabled);
	}

	public static boolean isSessionValid() {
		// Key 22 holds the session flag, false until set.
		return CommonStats.getInstance().get(22, false);
	}

	public static void setSessionValid(boolean sessionValid) {
		CommonStats.getInstance().put(22, sessionValid);
	}

	public static boolean hasUserId() {
		// Reads key 8 only, without getUserId's fallbacks, so an id kept only in the older
		// PreferenceManager2 fields counts as absent here.
		long userId = CommonStats.getInstance().get(8, 0);
		return userId > 0;
	}
	
	/**
	 * The device keeps the id of a user who is not signed in now; requests that personalise by
	 * user may then name that id in their KG-FAKE header.
	 */
	public static boolean isFakeIdEnabled() {
		// For example, key 8 holding 42 while signed out gives getValidUserId 0, so the result is
		// true. Once signed in with that id, it turns false.
		return hasUserId() && !hasValidUser();
	}

	// 是否有一个可用的UserId
	public static boolean hasValidUser() {
		// Goes through getValidUserId, so it is false whenever the session is signed out, whatever
		// key 8 holds.
		return getValidUserId() > 0;
	}

	/** A user is signed in, as the session store records it. */
	public static boolean isLogin() {
		return PreferenceManager2.getInstance().isLoggedIn();
	}

	public static boolean isLoggedIn() {
		// Same result as isLogin.
		return isLogin();
	}

	/** Whether statistics, the network layer's too, are reported: on unless switched off (key 166). */
	public static boolean isStatsEnabled() {
		return CommonStats.getInstance().get(166, true);
	}

	public static boolean isPushSwitchEnabled() {
		// Key 16 holds the push switch, off until set.
		return CommonStats.getInstance().get(16, false);
	}

	public static void setPushSwitchEnabled(boolean enabled) {
		CommonStats.getInstance().put(16, enabled);
	}

	public static void setLoginRetryCount(int count) {
		// Key 21 holds the login retry count, 0 until set.
		CommonStats.getInstance().put(21, count);
	}
	public static int getLoginRetryCount() {
		return CommonStats.getInstance().get(21, 0);
	}
	public static boolean isCompressionEnabled() {
		// Key 17 holds the compression choice, off until set.
		return CommonStats.getInstance().get(17, false);
	}

	public static void setCompressionEnabled(boolean enabled) {
		CommonStats.getInstance().put(17, enabled);
	}

	/**
	 * LoginHelper's cache is cleared before the keys, so a later getLoginUserInfo cannot return
	 * the old user from LoginHelper while the keys are empty.
	 */
	public static void clearUserData() {
		LoginHelper.getInstance().clearLoginCache();
		// The id, the account (13), the name (7), the nickname (9), the phone (10) and both
		// avatars (11, 12) are reset.
		CommonStats.getInstance().put(8, 0);
		CommonStats.getInstance().put(13, (String) null);
		CommonStats.getInstance().put(7, (String) null);
		CommonStats.getInstance().put(9, (String) null);
		CommonStats.getInstance().put(10, (String) null);
		CommonStats.getInstance().put(11, (String) null);
		CommonStats.getInstance().put(12, (String) null);
		// The flags under keys 23, 28 and 29 go back to false. VIP type 25 becomes 0 rather than
		// getVipType's 65530 fallback. Launch type 49 becomes -1, the same value getLastLaunchType
		// falls back to.
		CommonStats.getInstance().put(23, false);
		CommonStats.getInstance().put(28, false);
		CommonStats.getInstance().put(25, 0);
		CommonStats.getInstance().put(49, -1);
		CommonStats.getInstance().put(29, false);
		CommonStats.getInstance().put(36, "0");// 重置VIP卡过期时间
		CommonStats.getInstance().put(35, 0);// 重置VIP折扣率
		// 清空音乐VIP缓存
		CommonStats.getInstance().put(39, 0);
		CommonStats.getInstance().put(79, 0);// 清空VIP系列
		CommonStats.getInstance().put(118, 0);
	}

	/**
	 * Writes identity, package type 79 and the VIP flag. It does not write type 25, so getVipType
	 * keeps reading the previous type.
	 */
	public static void saveUserData(UserData userData) {
		if (null != userData) {
			CommonStats.getInstance().put(8, userData.getUserId());
			CommonStats.getInstance().put(7, userData.getUserName());
			CommonStats.getInstance().put(9, userData.getNickname());
			CommonStats.getInstance().put(10, userData.getBoundPhone());
			CommonStats.getInstance().put(79, userData.getVipPackageType());
			// The VIP flag is true for any type except 0 and 5. Type 6 gives true, while 5 and 0
			// give false.
			CommonStats.getInstance().put(23, userData.getVipType() == 0 ? false : userData.getVipType() != 5);
		}

	}

	/**
	 * Takes the profile's id, VIP flag and type, last login time, music type 39, music end time 37
	 * and nickname. The user name, phone and avatars are left as they were.
	 */
	public static void saveUserInfo(UserCenterProfile profile) {
		if (null != profile) {
			CommonStats.getInstance().put(8, profile.getUserId());
			CommonStats.getInstance().put(23, profile.getVipType() == 0 ? false : profile.getVipType() != 5);
			CommonStats.getInstance().put(25, profile.getVipType());
			CommonStats.getInstance().put(27, profile.getLastLoginTime());
			CommonStats.getInstance().put(39, profile.getMType());//put_music_vip_type
			CommonStats.getInstance().put(37,profile.getMEndTime());//<!-- VIP到期时间 put_music_vip_end_time -->
			CommonStats.getInstance().put(9,profile.getKNickName());
		}

	}
	/**
	 * The widest writer. It also resets key 29 to false, and it leaves launch type 49 unchanged,
	 * unlike savePartialUserData.
	 */
	public static void saveFullUserData(UserData userData) {
		if (null != userData) {
			CommonStats.getInstance().put(8, userData.getUserId());
			CommonStats.getInstance().put(7, userData.getUserName());
			CommonStats.getInstance().put(9, userData.getNickname());
			CommonStats.getInstance().put(10, userData.getBoundPhone());
			CommonStats.getInstance().put(23, userData.getVipType() == 0 ? false : userData.getVipType() != 5);
			CommonStats.getInstance().put(25, userData.getVipType());
			CommonStats.getInstance().put(11, userData.getAvatarUrl());
			CommonStats.getInstance().put(12, userData.getAvatarLargeUrl());
			CommonStats.getInstance().put(26, userData.getAuthExpireTime());
			CommonStats.getInstance().put(27, userData.getLastLoginTime());
			// The level is stored as text, for example 7 as "7", and getUserLevelString returns
			// that text.
			CommonStats.getInstance().put(24, "" + userData.getUserLevel());
			CommonStats.getInstance().put(30, userData.getKey30Value());
			CommonStats.getInstance().put(29, false);
			CommonStats.getInstance().put(39, userData.getMusicVipType());//put_music_vip_type
			CommonStats.getInstance().put(38,userData.getVipEndTime());//新的vip到期时间(音乐、会员、钻粉），通用
			CommonStats.getInstance().put(37,userData.getMusicVipEndTime());//<!-- VIP到期时间 put_music_vip_end_time -->
			CommonStats.getInstance().put(79,userData.getVipPackageType());//<!--当前账号VIP系列信息, put_music_pkg_vip 0 -->
			CommonStats.getInstance().put(118,userData.getKey118Value());
			CommonStats.getInstance().put(119,userData.getKey119Value());
			CommonStats.getInstance().put(120,userData.getKey120Value());
		}

	}
	
	/**
	 * Refreshes VIP, time, level and launch type only. Identity keys 8, 7, 9, 10, 11 and 12 and
	 * package type 79 keep their values.
	 */
	public static void savePartialUserData(UserData userData){
		if (null != userData) {
			boolean isVip = userData.getVipType() == 0 ? false : userData.getVipType() != 5;
			CommonStats.getInstance().put(23, isVip);
			CommonStats.getInstance().put(25, userData.getVipType());
			CommonStats.getInstance().put(49, userData.getLastLaunchType());
			
			CommonStats.getInstance().put(26, userData.getAuthExpireTime());
			CommonStats.getInstance().put(27, userData.getLastLoginTime());
			CommonStats.getInstance().put(24, "" + userData.getUserLevel());
			
			CommonStats.getInstance().put(39, userData.getMusicVipType());//put_music_vip_type
			CommonStats.getInstance().put(38,userData.getVipEndTime());//新的vip到期时间(音乐、会员、钻粉），通用
			CommonStats.getInstance().put(37,userData.getMusicVipEndTime());//<!-- VIP到期时间 put_music_vip_end_time -->
			
			CommonStats.getInstance().put(118,userData.getKey118Value());
			CommonStats.getInstance().put(119,userData.getKey119Value());
			CommonStats.getInstance().put(120,userData.getKey120Value());
			
		}
	}

	public static String getBoundPhone() {
		// Falls back from key 10 to PreferenceManager2's saved phone, and never returns null: a
		// missing phone gives "".
		String phone = CommonStats.getInstance().get(10, "");
		if (TextUtils.isEmpty(phone)) {
			phone = PreferenceManager2.getInstance().getSavedPhone();
		}
		return phone == null ? "" : phone;
	}

	public static String getNickname() {
		// Key 9 holds the nickname, with "" when nothing is stored.
		return CommonStats.getInstance().get(9, "");
	}

	public static void setNickname(String nickname) {
		CommonStats.getInstance().put(9, nickname);
	}

	/**
	 * 直接返回最新的VIP类型（数值型）
	 * 
	 * @return 最新VIP类型
	 */
	/** The music package type of the user (kept under 39 when the profile is loaded). */
	public static int getMType() {
		// Raw key 39. getMusicVipType, by contrast, also tries the PreferenceManager2 card type.
		return CommonStats.getInstance().get(39, 0);
	}

	public static int getVipTypeCode() {
		// Key 79 holds the package type that saveUserData and saveFullUserData write.
		// clearUserData resets it to 0.
		return CommonStats.getInstance().get(79, 0);
	}

	public static void setVipTypeCode(int vip_pkg_info) {
		CommonStats.getInstance().put(79, vip_pkg_info);
	}

	public static String getUserAvatarUrl() {
		// Key 11 holds the avatar URL, with "" when none is stored.
		return CommonStats.getInstance().get(11, "");
	}

	public static String getUserAvatarLargeUrl() {
		// Key 12 holds the large avatar URL, with "" when none is stored.
		return CommonStats.getInstance().get(12, "");
	}

	public static void setUserAvatarLargeUrl(String avatar_large) {
		CommonStats.getInstance().put(12, avatar_large);
	}

	public static void setUserName(String userName) {
		CommonStats.getInstance().put(7, userName);
	}

	public static String getUserName() {
		// The null check makes sure callers always get a non-null string, even after clearUserData
		// has put null under key 7.
		String s = CommonStats.getInstance().get(7, "");
		return s == null ? "" : s;
	}

	public static void setOfflineModeEnabled(boolean enable) {
		// Key 28 holds the offline-mode choice. clearUserData resets it to false.
		CommonStats.getInstance().put(28, enable);
	}

	public static void setBoundPhone(String phone) {
		CommonStats.getInstance().put(10, phone);
	}

	public static boolean isPaidUser() {
		// True for types 1 to 4 and 6. The unset marker 65530 and type 5 both give false.
		int vipType = getVipType();
		return isVipTypeCode(vipType);
	}

	public static boolean isVipLevelBase() {
		int vipType = getVipType();
		// Types 1 to 4 only. Super VIP (6) and the unset marker 65530 give false.
		return vipType > 0 && vipType < 5;
	}

	/**
	 * 是否VIP或VIP新用户
	 */
	public static boolean isVipPrimary() {
		int vipType = getVipType();
		return vipType == 1 || vipType == 2;
	}

	
	/**
	 * Type 6 marks the super VIP.
	 */
	public static boolean isSuperVip() {
		int vipType = getVipType();
		return vipType == 6;
	}
	public static boolean isSuperVipChecked() {
		int vipType = getVipType();
		// 65530 is the fallback meaning no type is stored. Only then is PreferenceManager2's type
		// string tried, and "0" is skipped.
		if(vipType == 65530){
			String vip_type_str = PreferenceManager2.getInstance().getVipTypeString();
			
			if(!"0".equals(vip_type_str)){
				// Integer.valueOf throws NumberFormatException for a null or non-numeric string.
				// Nothing here catches it, whereas getVipType does.
				vipType = Integer.valueOf(vip_type_str).intValue();
			}
		}
		
		return vipType == 6;
	}
	/**
	 * 获得VIP的类型
	 * 
	 * @return VIP的类型，超级vip返回6
	 */
	public static int getVipType() {
		// Key 25 falls back to 65530, which marks "never stored". That value is not a VIP type, so
		// the cache below is tried for any signed-in user without a VIP type.
		int vipType = CommonStats.getInstance().get(25, 65530);
		// getValidUserId is called on each read, and it touches LoginHelper. The cache is used
		// only when it holds a VIP type, and it never replaces a stored VIP type.
		if(!VipTypeUtils.isVip(vipType) && getValidUserId() > 0) {//如果非vip，再从本地缓存读一遍
			String cacheStr = PreferenceManager2.getInstance().getVipTypeString();
			try {
				int cacheType = Integer.valueOf(cacheStr).intValue();
				if(VipTypeUtils.isVip(cacheType)){
					vipType = cacheType;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vipType;
	}
	/**
	 * 判断是否有VIP历史或者试用！
	 * @return 有vip返回true,没有vip返回false
	 */
	public static boolean hasVipOrTrial(){
		int vipType = getVipType();
		// 65530 is mapped to 0 so the unset marker does not pass the vipType > 0 test.
		if(vipType == 65530){
			vipType = 0;
		}
		// True for type 6, or for any positive type together with a positive music VIP type. For
		// example, type 5 with music type 1 gives true, while type 0 gives false.
		return  (vipType == 6) || ((vipType > 0) && getMusicVipType() > 0);
	}

	public static String getAuthExpireTime() {
		// Key 26 holds text in the form yyyy-MM-dd HH:mm:ss. Empty or null gives "0". Text that
		// parses becomes its epoch milliseconds, read in the device's default time zone, and text
		// that does not parse comes back unchanged.
		String formDate = CommonStats.getInstance().get(26, (String) null);
		if (formDate == null || "".equals(formDate)) {
			formDate = "0";
		} else {
			// A new formatter is built on every call because SimpleDateFormat instances are not
			// thread-safe. parse reads from the start of the text and ignores anything after a
			// match.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(formDate);
				formDate = String.valueOf(date.getTime());
			} catch (ParseException e) {
			}
		}
		return formDate;
	}

	public static String getVipExpireTimeOrDefault(){
		// Returns key 37's raw text, unlike getExpireTimeMillis, which converts it to
		// milliseconds. Only an empty value goes to the fallback.
		String vipEndTime = CommonStats.getInstance().get(37, (String) null);
		if(TextUtils.isEmpty(vipEndTime)){
			vipEndTime = getFallbackVipEndTime();
		}
		return vipEndTime;
	}

	private static String getFallbackVipEndTime(){
		// PreferenceManager2's music end time is read only while isMusicVipActive holds.
		// Otherwise, or when that time is empty, the result is "0".
		String endTime = isMusicVipActive() ? PreferenceManager2.getInstance().getMusicVipEndTime() : "";
		if (TextUtils.isEmpty(endTime)){
			endTime = "0";
		}
		return endTime;
	}

	public static String getExpireTimeMillis() {

		// Same key 37 that getVipExpireTimeString returns as raw text.
		String formDate = CommonStats.getInstance().get(37, (String) null);
		// 字段为空时返回"0"，解析失败时原样返回
		if (TextUtils.isEmpty(formDate)) {
			formDate = "0";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(formDate);
				formDate = String.valueOf(date.getTime());
			} catch (ParseException e) {
			}
		}
		return formDate;
	}

	public static String getLastLoginTime() {
		// Key 27 returned as stored, with "0" when it is empty.
		String lastLoginTime = CommonStats.getInstance().get(27, (String) null);
		if (TextUtils.isEmpty(lastLoginTime)) {
			lastLoginTime = "0";
		}
		return lastLoginTime;
	}
	
	public static String getLastLoginTimeMillis() {
		// Same conversion as getAuthExpireTime, applied to the last login time under key 27.
		String formDate = CommonStats.getInstance().get(27, (String) null);
		// 字段为空时返回"0"，解析失败时原样返回
		if (TextUtils.isEmpty(formDate)) {
			formDate = "0";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(formDate);
				formDate = String.valueOf(date.getTime());
			} catch (ParseException e) {
			}
		}
		return formDate;
	}
	public static String getUserLevelString() {
		// Key 24 holds the level as text written by the save methods. null and "" both give "0".
		String sUserLevel = CommonStats.getInstance().get(24, (String) null);
		if (sUserLevel == null || "".equals(sUserLevel)) {
			sUserLevel = "0";
		}
		return sUserLevel;
	}


	/**
	 * 是否为有效的音乐包用户
	 */
	public static boolean isMusicVipActive() {
		int vipType = getMusicVipType();
		// Music VIP types 1 to 4 count as active, and 0 or 5 and above do not.
		return vipType > 0 && vipType < 5;
	}
	/**
	 * 获取音乐包 + 音乐VIP
	 */
	public static boolean isMusicVipOrCardActive() {
		if(isMusicVipActive()){
			return true;
		}
		// getMusicVipType already falls back to the card type for a signed-in user. This second
		// check matters when getValidUserId is 0, because the card type is then read here alone.
		int vip_type_card =  PreferenceManager2.getInstance().getMusicVipCardType();
		return vip_type_card>0 && vip_type_card<5;
	}
	/**
	 * 是否音乐低级VIP
	 */
	public static boolean isLowVipTier() {
		// Types 1 and 2. getMusicVipType runs twice, each time with its own fallback lookup.
		return getMusicVipType() > 0 && getMusicVipType() <= 2;
	}

	/**
	 * 是否音乐高级VIP
	 */
	public static boolean isHighVipTier() {
		// Any type above 2. A value of 5 or more also passes, although isMusicVipActive stops at
		// 4.
		return getMusicVipType() > 2;
	}

	public static int getMusicVipType() {
		// Key 39 with 0 as the fallback. A value that VipTypeUtils does not accept as a music VIP
		// type is replaced by PreferenceManager2's card type when there is a valid user and the
		// card type is accepted.
		int musicVipType = CommonStats.getInstance().get(39, 0);
		if(!VipTypeUtils.isMusicVip(musicVipType) && getValidUserId() > 0) {//如果不是音乐vip，再从本地缓存读一遍
			int cacheType = PreferenceManager2.getInstance().getMusicVipCardType();
			if(VipTypeUtils.isMusicVip(cacheType)){
				musicVipType = cacheType;
			}
		}
		return musicVipType;
	}

	public static String getVipExpireTimeString() {
		// Key 37 as raw text, with "0" for null or "".
		String sVipEndTime = CommonStats.getInstance().get(37, (String) null);
		if (sVipEndTime == null || "".equals(sVipEndTime)) {
			sVipEndTime = "0";
		}
		return sVipEndTime;
	}

	public static String getVipCardExpire() {
		// Key 36 holds the card expiry text. clearUserData writes "0", and an empty value also
		// gives "0", so callers see one value for "none".
		String cardExpire = CommonStats.getInstance().get(36, (String) null);
		if (TextUtils.isEmpty(cardExpire)){
			cardExpire = "0";
		}
		return cardExpire;
	}

	public static void setVipCardExpire(String cardExpire) {
		CommonStats.getInstance().put(36, cardExpire);
	}

	public static int getVipDiscount() {
		return CommonStats.getInstance().get(35, 0);
	}

	public static void setVipDiscount(int discount) {
		// Negative and zero discounts are both stored as 0, for example -5 becomes 0. Positive
		// values are kept as they are.
		if (discount <= 0) {
			discount = 0;
		}
		CommonStats.getInstance().put(35, discount);
	}
	
	public static void setPlaybackGroup(int group, int key174) {
		// Both numbers are written together under keys 173 and 174.
		CommonStats.getInstance().put(173, group);
		CommonStats.getInstance().put(174, key174);
	}

	public static boolean isKey29Enabled() {
		// saveFullUserData and clearUserData both reset key 29 to false.
		return CommonStats.getInstance().get(29, false);
	}

	public static void setKey29Enabled(boolean enabled) {
		CommonStats.getInstance().put(29, enabled);
	}

	public static String getDeviceInstallId() {
		// The id is made once by InstallIdGenerator and kept under key 126. After
		// clearDeviceInstallId, the next call generates and stores a new one.
		String key126 = CommonStats.getInstance().get(126, "");
		if (TextUtils.isEmpty(key126)) {
			key126 = InstallIdGenerator.generate(KGCommonApplication.getContext());
			CommonStats.getInstance().put(126, key126);
		}
		return key126;
	}

	public static void clearDeviceInstallId() {
		// Storing null empties key 126, so the next getDeviceInstallId sees an empty value and
		// generates a new id.
		CommonStats.getInstance().put(126, (String) null);
	}

	public static int getAppLaunchCount() {
		return CommonStats.getInstance().get(32, 0);
	}

	public static void incrementAppLaunchCount() {
		// Adds one to key 32. The first call on a fresh store writes 1.
		int count = getAppLaunchCount();
		CommonStats.getInstance().put(32, count + 1);
	}

	/**
	 * 设置被加密的联通手机号码
	 * 
	 * @param phone
	 */
	public static void setEncryptedUnicomPhone(String phone) {
		// The DesCrypto instance is not kept. Encryption uses the static encrypt with
		// DesCrypto.KEY, and only the ciphertext is stored under key 5.
		new DesCrypto();
		String key = DesCrypto.KEY;
		String desPhone = DesCrypto.encrypt(phone, key);
		CommonStats.getInstance().put(5, desPhone);
	}

	/**
	 * 返回被加密的联通手机号码
	 */
	public static String getEncryptedUnicomPhone() {
		return CommonStats.getInstance().get(5, (String) null);
	}

	/**
	 * 返回被解密的联通手机号码
	 */
	public static String getDecryptedUnicomPhone() {
		// A stored ciphertext is decrypted with the same key. With none stored, the
		// R.string.unicom_auth_des resource is decrypted and returned in its place.
		String phone = getEncryptedUnicomPhone();
		new DesCrypto();

		String key = DesCrypto.KEY;
		if (!TextUtils.isEmpty(phone))
			return DesCrypto.decrypt(phone, key);

		String encryptedUnicomPhone = DesCrypto.decrypt(KGCommonApplication.getContext().getResources()
				.getString(R.string.unicom_auth_des), key);
		return encryptedUnicomPhone;
	}

	public static void setCardOpenState(int state) {
		// Key 1 holds the card open state, 0 until set.
		CommonStats.getInstance().put(1, state);
	}

	public static int getCardOpenState() {
		return CommonStats.getInstance().get(1, 0);
	}

	public static void setUnicomStateCode(int code) {
		// Key 34 holds the state code, and key 33 the request count.
		CommonStats.getInstance().put(34, code);
	}

	public static void setUnicomRequestCount(int count) {
		CommonStats.getInstance().put(33, count);
	}

	public static boolean isKey40Enabled() {
		// This key and keys 42 and 44 fall back to true, unlike most flags here, so they read as
		// on until cleared.
		return CommonStats.getInstance().get(40, true);
	}

	public static void setKey40Enabled(boolean enabled) {
		CommonStats.getInstance().put(40, enabled);
	}

	public static void setKey183Enabled(boolean enabled) {
		CommonStats.getInstance().put(183, enabled);
	}

	public static boolean isKey183Enabled() {
		return CommonStats.getInstance().get(183, false);
	}

	public static void setKey42Enabled(boolean enabled) {
		CommonStats.getInstance().put(42, enabled);
	}

	public static boolean isKey42Enabled() {
		return CommonStats.getInstance().get(42, true);
	}

	public static void setKey43Value(long key43) {
		CommonStats.getInstance().put(43, key43);
	}

	public static long getKey43Value() {
		return CommonStats.getInstance().get(43, (long) 0);
	}

	public static void setKey66Value(String key66) {
		CommonStats.getInstance().put(66, key66);
	}

	public static String getKey66Value() {
		return CommonStats.getInstance().get(66, "");
	}

	public static void setKey44Enabled(boolean enabled) {
		CommonStats.getInstance().put(44, enabled);
	}

	public static boolean isKey44Enabled() {
		return CommonStats.getInstance().get(44, true);
	}

	public static int getLastLaunchType() {
		// -1 means no launch type is known. clearUserData writes -1 and savePartialUserData writes
		// the account's value.
		return CommonStats.getInstance().get(49, -1);
	}

	public static int getKey46Value() {
		return CommonStats.getInstance().get(46, 0);
	}

	public static void setKey46Value(int value) {
		CommonStats.getInstance().put(46, value);
	}

	public static int getKey47Value() {
		return CommonStats.getInstance().get(47, 0);
	}

	public static void setKey47Value(int value) {
		CommonStats.getInstance().put(47, value);
	}
	public static void setKey10082Value(int value) {
		CommonStats.getInstance().put(10082, value);
	}
	
	public static int getKey10082Value() {
		// A positive key 114 takes precedence over key 10082. For example, 114 = 3 returns 3, and
		// 114 = -1 returns key 10082, or -1 when that is unset.
		int key114 = UserPrefs.getKey114Value();
		if (key114 > 0){
			return key114;
		}
		return CommonStats.getInstance().get(10082, -1);
	}

	public static void setKey114Value(int value) {
		CommonStats.getInstance().put(114, value);
	}

	public static int getKey114Value() {
		return CommonStats.getInstance().get(114, -1);
	}

	public static void setKey64Value(int key64) {
		CommonStats.getInstance().put(64, key64);
	}

	public static int getKey64Value() {
		return CommonStats.getInstance().get(64, 0);
	}

	public static void setKey10083Value(String containerNoProgressInfo) {
		CommonStats.getInstance().put(10083, containerNoProgressInfo);
	}

	public static String getKey10083Value() {
		return CommonStats.getInstance().get(10083, "");
	}

	public static void setKey10084Enabled(boolean enabled) {
		CommonStats.getInstance().put(10084, enabled);
	}

	public static boolean isKey10084Enabled() {
		return CommonStats.getInstance().get(10084, false);
	}

	public static void setKey10092Enabled(boolean enabled) {
		CommonStats.getInstance().put(10092, enabled);
	}

	public static boolean isKey10092Enabled() {
		return CommonStats.getInstance().get(10092, false);
	}

	public static void setKey65Value(String key65Value) {
		CommonStats.getInstance().put(65, key65Value);
	}

	public static String getKey65Value() {
		return CommonStats.getInstance().get(65, "");
	}

	public static int getKey70Value() {
		return CommonStats.getInstance().get(70, 0);
	}

	public static void setKey70Value(int key70) {
		CommonStats.getInstance().put(70, key70);
	}

	public static int getKey76Value() {
		return CommonStats.getInstance().get(76, 0);
	}

	public static void setKey76Value(int key76) {
		CommonStats.getInstance().put(76, key76);
	}

	public static int getKey77Flag() {
		// Collapses key 77 to 1 when its value is positive and 0 otherwise. A value with the top
		// bit set is negative, so it also gives 0.
		return (CommonStats.getInstance().get(77, 0) > 0) ? 1 : 0;
	}

	/**
	 * op 0 clears the bits of value and op 1 sets them. Any other op stores 0, wiping every bit.
	 * For example, stored 6 with op 0, value 2 gives 4, and stored 6 with op 1, value 1 gives 7.
	 */
	public static void setKey77Bits(int op, int value) {
		int flag = CommonStats.getInstance().get(77, 0);
		int newFlag = 0;
		if (op == 0) {

			newFlag = flag & ~value;
		} else if (op == 1) {
			newFlag = value | flag;
		}

		CommonStats.getInstance().put(77, newFlag);
	}

	public static int getKey71Value() {
		return CommonStats.getInstance().get(71, 0);
	}

	public static void setKey71Value(int key71) {
		CommonStats.getInstance().put(71, key71);
	}

	public static void setKey80Value(String key72) {
		CommonStats.getInstance().put(80, key72);
	}

	public static String getKey80Value() {
		// Falls back to "1" rather than "" when nothing is stored.
		return CommonStats.getInstance().get(80, "1");
	}

	/**
	 * 保存service type
	 * 
	 * @param serviceType
	 */
	public static void setKey94Value(int serviceType) {
		CommonStats.getInstance().put(94, serviceType);
	}

	public static int getKey94Value() {
		return CommonStats.getInstance().get(94, 0);
	}

	public static boolean isKey94One() {
		// True only when key 94 holds exactly 1. The unset fallback 0 gives false.
		return getKey94Value() == 1;
	}

	public static void setKey84Enabled(boolean enabled) {
		CommonStats.getInstance().put(84, enabled);
	}

	public static boolean isKey84Enabled() {
		return CommonStats.getInstance().get(84, false);
	}

	/**
	 * 保存key--85
	 * 
	 * @param serviceType
	 */
	public static void setKey85Value(long serviceType) {
		CommonStats.getInstance().put(85, serviceType);
	}

	public static long getKey85Value() {
		return CommonStats.getInstance().get(85, (long) 0);
	}

	public static void setKey140Value(long key140) {
		CommonStats.getInstance().put(140, key140);
	}

	public static String getKey150Value() {
		return CommonStats.getInstance().get(150, "");
	}

	public static void setKey150Value(String key150) {
		CommonStats.getInstance().put(150, key150);
	}

	public static int getKey167Value() {
		return CommonStats.getInstance().get(167, 0);
	}

	public static void setKey167Value(int keyServiceUrls) {
		CommonStats.getInstance().put(167, keyServiceUrls);
	}

	public static int getKey157Value() {
		// Falls back to 1 when nothing is stored.
		return CommonStats.getInstance().get(157, 1);
	}

	public static void setKey157Value(int key157) {
		CommonStats.getInstance().put(157, key157);
	}

	/**
	 * Whether the app's process has been up for more than three minutes: a device connected
	 * later than that is not handed the current play list at once.
	 */
	public static boolean isOverThreeMinutes() {
		// The threshold is 180,000 ms of elapsed time, measured from the process start time
		// Android reports. Exactly 180,000 ms still counts as not over.
		return android.os.SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime() > 3 * 60 * 1000L;
	}

	public static long getKey139Value() {
		return CommonStats.getInstance().get(139, (long) 0);
	}

	public static void setKey139Value(long key139) {
		CommonStats.getInstance().put(139, key139);
	}

	public static void setKey155Enabled(boolean enabled) {
		CommonStats.getInstance().put(155, enabled);

	}
	public static void setKey134Value(long key134) {
		CommonStats.getInstance().put(134, key134);

	}
	public static boolean isKey155Enabled() {
		return CommonStats.getInstance().get(155, false);
	}

	public static long getKey139ValueAlt() {
		// Reads the same key 139 as getKey139Value, with the same 0 fallback.
		return CommonStats.getInstance().get(139, (long)0);
	}
	public static long getKey134Value() {
		return CommonStats.getInstance().get(134, (long)0);
	}

	public static void setKey86Enabled(boolean enabled) {
		CommonStats.getInstance().put(86, enabled);
	}

	public static boolean isKey86Enabled() {
		return CommonStats.getInstance().get(86, false);
	}

	public static void setKey87Enabled(boolean enabled) {
		CommonStats.getInstance().put(87, enabled);
	}

	public static boolean isKey87Enabled() {
		return CommonStats.getInstance().get(87, false);
	}

	public static void setKey93Enabled(boolean enabled) {
		CommonStats.getInstance().put(93, enabled);
	}

	public static boolean isKey93Enabled() {
		return CommonStats.getInstance().get(93, false);
	}

	public static boolean isKey103Enabled() {
		return CommonStats.getInstance().get(103, false);
	}

	public static boolean isKey128Enabled() {
		return CommonStats.getInstance().get(128,false);
	}
	/**
	 * 保存本地家长模式密码
	 *
	 * @deprecated 本地密码
	 */
	@Deprecated
	public static void setKey113Value(String key113) {
		// Key 113 is the local password that hasParentalPassword checks after the cloud one.
		CommonStats.getInstance().put(113, key113);
	}

	/**
	 * 读取本地家长模式密码
	 *
	 * @deprecated 本地密码
	 */
	@Deprecated
	public static String getKey113Value() {
		return CommonStats.getInstance().get(113, "");
	}
	/**
	 * 设置家长模式云端密码
	 * @param key181
	 */
	public static void setKey181Value(String key181) {
		// Key 181 is checked first by hasParentalPassword.
		CommonStats.getInstance().put(181, key181);
	}

	/**
	 * 获取家长模式云端密码
	 * @return 云端密码
	 */
	public static String getKey181Value() {
		return CommonStats.getInstance().get(181, "");
	}
	public static void setKey10105Enabled(boolean enabled) {
		CommonStats.getInstance().put(10105, enabled);
	}

	public static boolean isKey10105Enabled() {
		return CommonStats.getInstance().get(10105, false);
	}
	public static void setKey10107Enabled(boolean enabled) {
		CommonStats.getInstance().put(10107, enabled);
	}

	public static boolean isKey10107Enabled() {
		return CommonStats.getInstance().get(10107, false);
	}
	/**
	 * 是否因瞬时失去音频焦点而暂停
	 */
	public static boolean isKey182Enabled() {
		return CommonStats.getInstance().get(182, false);
	}

	/**
	 * 瞬时失去音频焦点时，用于在获取到焦点后判断是否需要自动恢复播放
	 * 可以从{@link #isKey182Enabled()}获取这个标志位
	 * @param pausedDueToLossAudioFocusTransient
	 */
	public static void setPauseDueToAudioFocusLoss(boolean pausedDueToLossAudioFocusTransient) {
		if (DebugLog.DEBUG) {
			DebugLog.debug("AudioFocus", "setPauseDueToLossAudioFocusTransient: " + pausedDueToLossAudioFocusTransient);
		}
		// Key 182 is read back through isKey182Enabled and isPausedByFocusLoss.
		CommonStats.getInstance().put(182, pausedDueToLossAudioFocusTransient);
	}

	public static void setKey10106Value(String key) {
		CommonStats.getInstance().put(10106, key);
	}

	public static String getKey10106Value() {
		return CommonStats.getInstance().get(10106, "");
	}
	public static void setKey10109Value(String key) {
		CommonStats.getInstance().put(10109, key);
	}

	public static String getKey10109Value() {
		return CommonStats.getInstance().get(10109, "");
	}
	public static void setKey108Value(int key) {
		CommonStats.getInstance().put(108, key);
	}

	public static int getKey108Value() {
		return CommonStats.getInstance().get(108, 0);
	}

	public static void setChannel(Channel channel) {
		// Stored with putObject under key 109 rather than a typed put. getChannel casts whatever
		// key 109 holds, so anything other than a Channel there throws ClassCastException.
		CommonStats.getInstance().putObject(109,channel);
	}
	public static Channel getChannel() {
		return (Channel) CommonStats.getInstance().getObject(109);
	}
	public static void setKey127Value(int flag) {
		CommonStats.getInstance().put(127, flag);
	}
	public static int getKey127Value() {
		return CommonStats.getInstance().get(127, 0);
	}
	public static void setKey172Value(int flag) {
		CommonStats.getInstance().put(172, flag);
	}
	public static int getKey172Value() {
		return CommonStats.getInstance().get(172, 0);
	}
	public static void setKey148Value(int flag) {
		CommonStats.getInstance().put(148, flag);
	}

	public static int getKey148Value() {
		return CommonStats.getInstance().get(148, 0);
	}
	public static void setBundle(Bundle bundle){
		// Same object slot pattern as the channel, under key 115. getBundle casts the stored value
		// to Bundle.
		CommonStats.getInstance().putObject(115, bundle);
	}
	public static Bundle getBundle() {
		return (Bundle) CommonStats.getInstance().getObject(115);
	}

	public static boolean hasKey118Value(){
		// Key 118 is written by saveFullUserData and savePartialUserData and reset to 0 by
		// clearUserData, so this turns false after sign-out.
		return getKey118Value() > 0;
	}

	public static int getKey118Value(){
		return CommonStats.getInstance().get(118,0);
	}

	public static boolean isKey121Enabled(){
		return CommonStats.getInstance().get(121, false);
	}
	public static void setKey121Enabled(boolean key121) {
		CommonStats.getInstance().put(121, key121);
	}

	public static boolean isKey122Enabled(){
		return CommonStats.getInstance().get(122, false);
	}
	public static void setKey122Enabled(boolean key122) {
		CommonStats.getInstance().put(122, key122);
	}

	public static boolean isKey130Enabled(){
		return CommonStats.getInstance().get(130, false);
	}
	public static void setKey130Enabled(boolean key130){
		CommonStats.getInstance().put(130, key130);
	}

	public static boolean isKey137Enabled() {
		return CommonStats.getInstance().get(137, false);
	}

	public static void setKey137Enabled(boolean isKey137Enable) {
		CommonStats.getInstance().put(137, isKey137Enable);
	}
	public static void setKey171Enabled(boolean key171) {
		CommonStats.getInstance().put(171, key171);
	}

	public static boolean isKey143Enabled() {
		return CommonStats.getInstance().get(143, false);
	}
	public static void setKey143Enabled(boolean key143) {
		CommonStats.getInstance().put(143, key143);
	}

	public static int getKey144Value() {
		return CommonStats.getInstance().get(144, -1);
	}

	public static void setKey144Value(int key144) {
		CommonStats.getInstance().put(144, key144);
	}
	
	public static int getKey145Value() {
		return CommonStats.getInstance().get(145, -1);
	}

	public static void setKey145Value(int key145) {
		CommonStats.getInstance().put(145, key145);
	}

	public static boolean isKey10158Enabled(){
		return CommonStats.getInstance().get(10158, true);
	}
	public static void setKey10158Enabled(boolean key10158) {
		CommonStats.getInstance().put(10158, key10158);
	}

	public static boolean isKey10159Enabled(){
		return CommonStats.getInstance().get(10159, false);
	}
	public static void setKey10159Enabled(boolean key10159) {
		CommonStats.getInstance().put(10159, key10159);
	}

	public static boolean isKey10160Enabled(){
		return CommonStats.getInstance().get(10160, false);
	}
	public static void setKey10160Enabled(boolean key10160) {
		CommonStats.getInstance().put(10160, key10160);
	}

	public static int getKey149Value() {
		return CommonStats.getInstance().get(149, 0);
	}

	public static void incrementKey149() {
		// Adds one to key 149. The first call on a fresh store writes 1.
		int key149 = getKey149Value();
		CommonStats.getInstance().put(149, key149 + 1);
	}


	public static boolean isKey162Enabled() {
		return CommonStats.getInstance().get(162, false);
	}
	public static void setKey162Enabled(boolean key162) {
		CommonStats.getInstance().put(162, key162);
	}

	public static boolean isKey163Enabled() {
		return CommonStats.getInstance().get(163, false);
	}
	public static void setKey163Enabled(boolean key163) {
		CommonStats.getInstance().put(163, key163);
	}
	public static boolean isKey170Enabled() {
		return CommonStats.getInstance().get(170, false);
	}
	public static void setKey170Enabled(boolean key170) {
		CommonStats.getInstance().put(170, key170);
	}
	public static boolean isKey184Enabled() {
		return CommonStats.getInstance().get(184, false);
	}
	public static void setKey184Enabled(boolean key184) {
		CommonStats.getInstance().put(184, key184);
	}

	public static boolean isKey185Enabled() {
		return CommonStats.getInstance().get(185, false);
	}
	public static void setKey185Enabled(boolean key185) {
		CommonStats.getInstance().put(185, key185);
	}
	public static void setKey188Enabled(boolean key188) {
		CommonStats.getInstance().put(188, key188);
	}

	public static boolean isKey188Enabled(){
		return CommonStats.getInstance().get(188,false);
	}
	
	public static int getKey189Value() {
		return CommonStats.getInstance().get(189, 0);
	} 
	public static void setKey189Value(int key189) {
		CommonStats.getInstance().put(189, key189);
	}

	@Deprecated
	public static int toIntLegacy(long id) {
		// Keeps only the low 32 bits of the id. For example, 4,294,967,297 becomes 1.
		return (int) id;
	}


	/**
	 * 传入的vip状态是否是正常的vip，或者超级vip
	 *
	 * @param vipType VIP类型
	 */
	public static boolean isVipTypeCode(int vipType) {
		// Accepts 1 to 4 and 6. Type 5, 0, negative values and the unset marker 65530 are all
		// rejected.
		return (vipType > 0 && vipType < 5) || vipType == 6;
	}

	/** The app is online: the user hasn't switched it to offline mode (key 28). */
	public static boolean isOnlineMode() {
		return !NetworkUtils.isOfflineMode(null);
	}

	/** The app runs in its simple (lite) mode. */
	public static boolean isSimpleMode() {
		// Read from AudioEffectPreferences, not from this class's keys.
		return AudioEffectPreferences.getInstance().isLiteMode();
	}

	/** The signed-in account's key, as PreferenceManager2 keeps it; "" without one. */
	public static String getUserKey() {
		return PreferenceManager2.getInstance().getUserKey();
	}

	/** The user's music package (music VIP types 1 to 4) is active. */
	public static boolean isMusicPackUser() {
		return isMusicVipActive();
	}

	/** The stored VIP type is a paying one (1 to 4, or 6). */
	public static boolean isVipUser() {
		return isPaidUser();
	}

	/** No audio ads for a paying VIP; everyone else hears them. */
	public static boolean isAdFree() {
		// Same test as isPaidUser, so it moves with getVipType's cache fallback.
		return isPaidUser();
	}

	/** The signed-in user (id and account), as getLoginUserInfo gives it. */
	public static UserInfo2 getUserInfo() {
		return getLoginUserInfo();
	}

	public static UserInfo2 getUserData() {
		// Returns the login UserInfo2, not the UserData entity the save methods take.
		return getLoginUserInfo();
	}

	public static UserInfo2 getCurrentUser() {
		return getLoginUserInfo();
	}

	/** Not in offline mode (isOnlineMode). */
	public static boolean isOnline() {
		return isOnlineMode();
	}

	public static boolean isNetworkAllowed() {
		return isOnlineMode();
	}

	/** A user is signed in with a valid id. */
	public static boolean isUserReady() {
		// Needs both a signed-in session and a positive id. For example, signed in with no id
		// found anywhere gives false.
		return isLogin() && getValidUserId() > 0;
	}

	public static boolean userIsLogin() {
		return isLogin();
	}

	public static boolean isValidUser() {
		return isUserReady();
	}

	public static long getValidUserId3() {
		return getValidUserId();
	}

	public static String getNickName() {
		return getNickname();
	}

	public static String getAvatarUrl() {
		return getUserAvatarUrl();
	}

	public static String getUserAvatar() {
		return getUserAvatarUrl();
	}

	public static String getUserPic() {
		return getUserAvatarUrl();
	}

	/** The stored VIP type (getVipType). */
	public static int getUserType() {
		return getVipType();
	}

	/** The stored VIP type is a paying one. */
	public static boolean isVip() {
		return isPaidUser();
	}

	public static boolean isMusicPackageUser() {
		return isMusicPackUser();
	}

	public static String getUserToken() {
		return getToken();
	}

	public static String getClientToken() {
		return getToken();
	}

	/** isLogin under the short name some screens call it by. */
	public static boolean u() {
		return isLogin();
	}

	/** Whether playback paused because the audio focus was lost for a moment (key 182). */
	public static boolean isPausedByFocusLoss() {
		return isKey182Enabled();
	}

	public static void setPausedByFocusLoss(boolean paused) {
		setPauseDueToAudioFocusLoss(paused);
	}

	/** The app install's uuid, as PreferenceManager2 keeps it. */
	public static String getUuid() {
		return PreferenceManager2.getInstance().getUuid();
	}

	/** Records whether a user is signed in, as isLogin reads it. */
	public static void setLoggedIn(boolean loggedIn) {
		// Written to PreferenceManager2 under "loggedIn", not to any CommonStats key.
		PreferenceManager2.getInstance().putBoolean("loggedIn", loggedIn);
	}

	/** The next number of the events the app records, counting on across starts. */
	public static synchronized int getSequenceId() {
		int next = PreferenceManager2.getInstance().getInt("eventSequence", 0) + 1;
		PreferenceManager2.getInstance().putInt("eventSequence", next);
		return next;
	}

	/** 1 once the server said the signed-in user has bound a phone; kept so later checks skip asking. */
	public static int getPhoneBindState() {
		// Keyed per user, for example "phoneBindState_42". With no user id, getUserId gives 0 and
		// every such state shares "phoneBindState_0". Setting the state before the id is known
		// writes it there.
		return PreferenceManager2.getInstance().getInt("phoneBindState_" + getUserId(), 0);
	}

	public static void setPhoneBindState(int state) {
		PreferenceManager2.getInstance().putInt("phoneBindState_" + getUserId(), state);
	}

	/** The avatar URL that getUserAvatarUrl reads (key 11). */
	public static void setAvatarUrl(String url) {
		CommonStats.getInstance().put(11, url);
	}

	/** When the user last signed in, as the account stored it (key 27). */
	public static String getLoginTime() {
		return getLastLoginTime();
	}

	/** The server's extra data that came with the last sign-in. */
	public static void setServerExtra(String serverExtra) {
		PreferenceManager2.getInstance().putString("serverExtra", serverExtra);
	}

	/** Whether the last sign-in registered a new account. */
	public static void setNewRegister(boolean newRegister) {
		PreferenceManager2.getInstance().putBoolean("newRegister", newRegister);
	}

	/** Whether the server said the saved token is no longer valid; a sign-in clears it. */
	public static void setTokenExpired(boolean expired) {
		PreferenceManager2.getInstance().putBoolean("tokenExpired", expired);
	}

	/** The signed-in user's signature (profile text). */
	public static void setUserSignature(String signature) {
		PreferenceManager2.getInstance().putString("userSignature", signature);
	}

	/** Whether the privileges are to be shown again after the app was updated; on unless turned off. */
	public static boolean isPrivilegeNoticeEnabled() {
		return PreferenceManager2.getInstance().getBoolean("privilegeNoticeEnabled", true);
	}

	// ---- start and screen state that the main screen shares with the app's parts (keys 190 to 196)

	/** Pop-up prompts (guides, promotions) stay away while the parental pattern is on. */
	public static boolean isPopupSuppressed() {
		// Follows isParentalPatternEnabled, so it is false whenever ParentalPatternSwitch reports
		// the feature unavailable.
		return isParentalPatternEnabled();
	}

	/** The feature switches' state stored in the preferences, taken into the shared table at start (key 190). */
	public static void setSwitchState(int state) {
		CommonStats.getInstance().put(190, state);
	}

	/** The start's marker stored in the preferences, taken into the shared table at start (key 191). */
	public static void setStartupValue(String value) {
		CommonStats.getInstance().put(191, value);
	}

	/** Whether the user went into drive mode from its guide; kept across starts. */
	public static void setDriveModeEntered(boolean entered) {
		PreferenceManager2.getInstance().putBoolean("driveModeEntered", entered);
	}

	/** The carrier plan's tip state (key 192): 0 none yet, 1 to be re-activated, 2 about to end. */
	public static int getUnicomStatus() {
		// Key 192 falls back to 0 when nothing is stored.
		return CommonStats.getInstance().get(192, 0);
	}

	/** Whether the personal radio plays (key 193). */
	public static void setPersonalFmPlaying(boolean playing) {
		CommonStats.getInstance().put(193, playing);
	}

	/** Whether the personal radio's songs are loaded (key 194). */
	public static void setPersonalFmLoaded(boolean loaded) {
		CommonStats.getInstance().put(194, loaded);
	}

	/** Whether the young mode is on (1) or off (0), taken into the shared table at start (key 196). */
	public static void setModeState(int state) {
		CommonStats.getInstance().put(196, state);
	}

	/** Starts the count of plays held back in the current cycle again (key 195). */
	public static void resetCycleIntercept() {
		// Resets key 195 to 0.
		CommonStats.getInstance().put(195, 0);
	}

	/** Whether the dialog asking to bind a phone is on screen. */
	public static void setBindMobileDialogShowing(boolean showing) {
		PreferenceManager2.getInstance().putBoolean("bindMobileDialogShowing", showing);
	}

	/** Whether the mini games' messages of type 1 go to the games' own message store instead of the message centre; on until turned off. */
	public static boolean isInterceptEnabled() {
		return PreferenceManager2.getInstance().getBoolean("msgInterceptEnabled", true);
	}

	/** Whether the mini games' interaction notices (type 4, no interaction) are left out of the message centre; off until turned on. */
	public static boolean isInteractInterceptEnabled() {
		return PreferenceManager2.getInstance().getBoolean("msgInteractInterceptEnabled", false);
	}

	/** Whether the music circle shows its publish button; on until turned off. */
	public static boolean isPublishEntryEnabled() {
		return PreferenceManager2.getInstance().getBoolean("publishEntryEnabled", true);
	}

	/** The key of the audiobook channel whose list is open; "" when none is. */
	public static String getExpandedChannelKey() {
		return PreferenceManager2.getInstance().getString("expandedChannelKey", "");
	}

	public static void setExpandedChannelKey(String key) {
		PreferenceManager2.getInstance().putString("expandedChannelKey", key);
	}

	/**
	 * Whether the local songs' favourite marks follow the cloud favourite list (a tap that matches
	 * the list's state is then left alone); off until turned on.
	 */
	public static boolean isLocalFavSync() {
		return PreferenceManager2.getInstance().getBoolean("localFavSync", false);
	}

	/** The SIM in the phone has its king card package on. */
	public static boolean isKingCardUser() {
		return com.zaltatro.common.business.kingcard.KingCardInfo.getInstance().isKingState();
	}

	/** The state the recommend page left in; 0 once the page has paused. */
	public static void setRecPageFlag(int flag) {
		PreferenceManager2.getInstance().putInt("recPageFlag", flag);
	}

	/** Whether the search page opens with the keyboard shown (setting search.auto_show_keyboard, on by default). */
	public static boolean shouldAutoShowKeyboard() {
		return com.zaltatro.common.config.ConfigManager.getInstance()
				.getBoolean(new com.zaltatro.common.config.ConfigKey("search.auto_show_keyboard"), true);
	}

	/** The lyric text size the user picked, in dip (16 until one is picked). */
	public static int getLyricFontSize() {
		// The float size is truncated toward zero by the cast, for example 16.9 becomes 16. 16.0F
		// is the value passed when none is stored.
		return (int) com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().getLyricTextSize(16.0F);
	}

	/** The state a page is in until it sets another. */
	public static final int DEFAULT_PAGE_STATE = 0;

	/**
	 * In memory only: the states are lost when the process restarts. ConcurrentHashMap lets
	 * threads read and write without extra locking.
	 */
	private static final java.util.Map<Integer, Integer> pageStates = new java.util.concurrent.ConcurrentHashMap<>();
	/**
	 * Marked volatile so a page number set on one thread is seen by readers on others. It is 0
	 * until setCurrentPage is first called.
	 */
	private static volatile int currentPage;

	/** Keeps the state of the page of this number (1: the player page). */
	public static void setPageState(int page, int state) {
		// A later call for the same page replaces the earlier state.
		pageStates.put(page, state);
	}

	public static int getPageState(int page) {
		Integer state = pageStates.get(page);
		// A page that never set a state reads DEFAULT_PAGE_STATE, 0.
		return state == null ? DEFAULT_PAGE_STATE : state;
	}

	/** The number of the page in front (1: the player page). */
	public static void setCurrentPage(int page) {
		currentPage = page;
	}

	public static int getCurrentPage() {
		return currentPage;
	}
}
