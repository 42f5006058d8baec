/*
 * Enforces the parental young mode for long-audio playback. It keeps a daily play allowance in
 * static memory, persisted through YoungModePrefs, and a night window from 22:00 to 06:00; a
 * parent can waive the allowance until midnight or the night window until 06:00. A CountDownTimer
 * on the main thread adds 5000 ms per tick while long audio plays; when the allowance runs out it
 * pauses playback and posts a YoungModeEvent so a dialog can be shown. getLimitType combines both
 * checks, and the night window takes precedence. A date change, found by comparing todayDate with
 * the current yyyy-MM-dd string, clears the total and restarts a running timer.
 */
package com.zaltatro.common.youngmode;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.privacy.PrivacyDetailActivity;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class YoungModeManager {
    /**
     * Read once when the class loads, so a changed config value only takes effect in a new
     * process; it is compared in whole minutes against playTime.
     */
    private static final int limitMinutes = ConfigManager.getInstance().getInt(AppConstants.YOUNG_MODE_LIMIT_MINUTES);//限制时长, 可配置

    private static HashMap<Long, Integer> recordMap = new HashMap<>();

    /**
     * In-memory copy of the day's counted play in milliseconds; changes are written back through
     * YoungModePrefs so the count survives a restart.
     */
    private static long playTime = YoungModePrefs.getInstance().getTimeLength();//播放的长音频时长

    /**
     * The yyyy-MM-dd date that playTime belongs to; it starts as the stored day, so a restart on
     * the same day keeps the count.
     */
    private static String todayDate = YoungModePrefs.getInstance().getTimeLengthDay();//播放日期

    /**
     * Set by timer ticks and cleared on stop or finish; shouldRunTimer treats it as a sign that
     * timing is under way.
     */
    private static boolean playing = false;//记录播放状态

    private static boolean ignoreFlag = false;

    /**
     * Also rebuilt from the stored expiry by isTimeLimitBlocked, so it does not need to be
     * persisted itself.
     */
    private static boolean ignoreTimeActive = false;//是否已经放弃时长限制

    private static boolean nightActive = false;//是否已经放弃夜间模式

    private static boolean shown = false;

    public static boolean enabled = false;

    /**
     * Only one timer is tracked; startTimer replaces this reference without cancelling it, so the
     * callers here run stopTimer first.
     */
    private static CountDownTimer countDownTimer;

    /**
     * Checks for a new date first, so on a date change the total is cleared before the comparison.
     * Minutes are floored: with a 40 minute limit, 2,399,999 ms is 39 minutes and not yet reached.
     */
    public static boolean isLimitReached() {
        String today = DateUtils2.formatDate(new Date(), "yyyy-MM-dd");

        if (!todayDate.equals(today)) {
            resetDailyTotal();
        }

        return TimeUnit.MILLISECONDS.toMinutes(playTime) >= limitMinutes;
    }

    /**
     * While the time waiver is active this is the time until the waiver expires, otherwise what is
     * left of the allowance; either can be zero or negative, which startTimer treats as used up.
     */
    public static long getRemainingTime() {
        if (ignoreTimeActive) {
            long now = System.currentTimeMillis();
            return YoungModePrefs.getInstance().getIgnoreTime() - now;
        }

        return TimeUnit.MINUTES.toMillis(limitMinutes) - playTime;
    }

    //凌晨6点以前
    public static void enableNightMode() {
        // Grants the night waiver until the next 06:00 and stores that expiry. Minutes are counted
        // from the current minute and seconds are ignored, so the expiry falls inside the 06:00
        // minute.
        nightActive = true;
        long now = System.currentTimeMillis();
        int hour = Integer.parseInt(DateUtils2.formatTime(now, "HH"));
        int minute = Integer.parseInt(DateUtils2.formatTime(now, "mm"));

        int hourLeft, minLeft;
        // Before 06:00 the target is today's 06:00, e.g. 03:20 gives 2 h 40 min; otherwise it is
        // tomorrow's, e.g. 23:40 gives (24-23-1)+6 = 6 h and 20 min, 380 minutes in all.
        if (hour < 6) {//当前点为0到5点
            if (minute == 0) {
                hourLeft = (6 - hour);
                minLeft = 0;
            } else {
                hourLeft = (5 - hour);
                minLeft = 60 - minute;
            }
        } else {//当前点为6到24点
            if (minute == 0) {
                hourLeft = (24 - hour) + 6;
                minLeft = 0;
            } else {
                hourLeft = (24 - hour - 1) + 6;
                minLeft = 60 - minute;
            }
        }

        int minutes = hourLeft * 60 + minLeft;

        long period = TimeUnit.MINUTES.toMillis(minutes);
        long timeStamp = now + period;

        if (DebugLog.isDebug()) {
            DebugLog.log("teen_log", "关闭夜间模式，过期时间 " + timeStamp + "， 格式化： " + DateUtils2.formatTime(timeStamp, "yyyy-MM-dd HH:mm:ss"));
        }

        YoungModePrefs.getInstance().setIgnoreNight(timeStamp);
    }

    //时长限制
    public static void enableTimeLimit() {
        // Grants the time waiver until the coming midnight: 21:15 gives (24-21-1) = 2 h and 45
        // min, 165 minutes in all, and exactly 21:00 gives 3 h.
        ignoreTimeActive = true;
        long now = System.currentTimeMillis();
        int hour = Integer.parseInt(DateUtils2.formatTime(now, "HH"));
        int minute = Integer.parseInt(DateUtils2.formatTime(now, "mm"));

        int hourLeft, minLeft;
        if (minute == 0) {
            hourLeft = (24 - hour);
            minLeft = 0;
        } else {
            hourLeft = (24 - hour - 1);
            minLeft = (60 - minute);
        }

        int minutes = hourLeft * 60 + minLeft;

        long period = TimeUnit.MINUTES.toMillis(minutes);
        long timeStamp = now + period;

        if (DebugLog.isDebug()) {
            DebugLog.log("teendev_youngmode", "关闭时长限制，过期时间 " + timeStamp + "， 格式化： " + DateUtils2.formatTime(timeStamp, "yyyy-MM-dd HH:mm:ss"));
        }

        YoungModePrefs.getInstance().setIgnoreTime(timeStamp);
    }

    //判断时长限制
    public static boolean isTimeLimitBlocked() {
        // Returns true when play may go on under the daily rule, either because a waiver is live
        // or because the allowance is not used up; it returns false only when the limit is reached
        // and no waiver applies.
        long now = System.currentTimeMillis();
        long ignoreTime = YoungModePrefs.getInstance().getIgnoreTime();

        //判断是否放弃时长限制
        if (ignoreTime > now) {
            ignoreTimeActive = true;
        }

        //判断放弃时长限制是否已经过期
        if (ignoreTimeActive) {
            // Once the stored expiry has passed, the waiver ends and the day's total is cleared
            // with it, so the next check starts from a fresh allowance.
            if (now > ignoreTime) {
                ignoreTimeActive = false;
                resetDailyTotal();
                YoungModePrefs.getInstance().resetIgnoreTime();
            }
        }

        if (ignoreTimeActive) {
            return true;
        }

        return !isLimitReached();
    }

    //判断夜间模式是否放弃
    public static boolean isNightBlocked() {
        // Returns true while the night waiver is live. The waiver counts only when its expiry lies
        // ahead but less than eight hours away; an expiry of 06:00 checked at 23:00 is seven hours
        // ahead and counts. Any other stored value is removed.
        long now = System.currentTimeMillis();
        long ignoreTime = YoungModePrefs.getInstance().getIgnoreNight();

        if (DebugLog.isDebug()) {
            DebugLog.log("teen_log", "判断夜间模式，过期时间 " + ignoreTime + "， 格式化： " + DateUtils2.formatTime(ignoreTime, "yyyy-MM-dd HH:mm:ss"));
        }

        //判断放弃过期时间是否已过
        if (now < ignoreTime && ignoreTime - TimeUnit.HOURS.toMillis(8) < now) {
            nightActive = true;
        } else {
            nightActive = false;
            YoungModePrefs.getInstance().resetIgnoreNight();
        }

        return nightActive;
    }

    public static synchronized void addPlayTime(long time) {
        // Counting is skipped while young mode is off, that is, when there is no parental password
        // or it is overdue.
        boolean needReset = !UserPrefs.hasParentalPassword() || UserPrefs.isParentalPatternOverdue();

        if (needReset) {
            return;
        }

        // A zero total is reloaded from storage before adding, so a stored count is not lost.
        if (playTime == 0) {
            playTime = YoungModePrefs.getInstance().getTimeLength();
        }

        // isNewDay clears the total on a date change; the time passed to that call is then dropped
        // instead of being counted for the new day.
        if (!isNewDay()) {
            playTime += time;
            YoungModePrefs.getInstance().setTimeLength(playTime);
        }

        if (DebugLog.isDebug()) {
            DebugLog.log("teendev_youngmode", "addPlayTime: " + time + ",总时长：" + playTime);
        }
    }

    public static synchronized void setPlayTime(long time) {
        boolean needReset = !UserPrefs.hasParentalPassword() || UserPrefs.isParentalPatternOverdue();

        if (needReset) {
            return;
        }

        // Overwrites the total outright; the timer's finish uses this to pin the total to the full
        // limit.
        playTime = time;
        YoungModePrefs.getInstance().setTimeLength(playTime);

        if (DebugLog.isDebug()) {
            DebugLog.log("teendev_youngmode", "setPlayTime: " + time + ",总时长：" + playTime);
        }
    }

    //是否显示
    public static boolean checkAndShowDialog(Context context,YoungModeDialog.Callback listener) {
        // Returns true whenever a block applies, even if no dialog appears. With a null context a
        // YoungModeEvent goes out on EventBus for a subscriber to show; otherwise the dialog is
        // built on the main thread.
        boolean needReset = !UserPrefs.hasParentalPassword() || UserPrefs.isParentalPatternOverdue();

        if (needReset) {
            return false;
        }

        int type = getLimitType();

        if (DebugLog.DEBUG) {
            DebugLog.log("teendev_youngmode", "type: " + type);
        }

        if(type > 0) {
            if(context == null) {
                EventBus.getDefault().post(new YoungModeEvent(type,listener));
            }else {
                Observable.just(type).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        showDialog((int) o);
                    }

                    public void showDialog(final int type){
                        new YoungModeDialog(context, type, listener).show();
                    }

                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                    }
                });
            }
            return true;
        } else {
            return false;
        }
    }

    //是否应该显示提示语 青少年模式弹窗
    public static boolean shouldShowDialog() {
        // Same test as checkAndShowDialog, but nothing is shown; getLimitType may still clear
        // expired waivers.
        boolean needReset = !UserPrefs.hasParentalPassword() || UserPrefs.isParentalPatternOverdue();

        if (needReset) {
            return false;
        }

        int type = getLimitType();

        if (DebugLog.DEBUG) {
            DebugLog.log("teendev_dialog", "type: " + type);
        }

        return type > 0;
    }

    public static void setIgnoreFlag(boolean flag) {
        ignoreFlag = flag;
    }

    //判断白名单
    public static boolean isWhitelisted(String inputPin) {
        // Returns true when neither key holds a PIN. Otherwise the input's MD5 must equal the key
        // 113 value or one entry of the comma-separated key 181 list, and an empty input fails.
        Md5Utils utils = new Md5Utils();
        String sourcePin = UserPrefs.getKey113Value();
        String pinList = UserPrefs.getKey181Value();

        if(TextUtils.isEmpty(sourcePin) && TextUtils.isEmpty(pinList)) {
            return true;
        } else {

            if(TextUtils.isEmpty(inputPin)) {
                return false;
            }
        }

        String inputMd5 = utils.toMd5(inputPin);

        if(sourcePin.equals(inputMd5)) {
            return true;
        }

        // Each entry is matched as an exact string, so a space around a comma makes that entry
        // fail to match.
        List<String> pinArray = Arrays.asList(pinList.split(","));

        if(pinArray.contains(inputMd5)) {
            return true;
        }

        return false;
    }

    /**
     * Returns 2 for the night window from 22:00 to 05:59 unless it is waived, else 1 when the
     * allowance is used up and not waived, else 0. Night is checked first, and both checks can
     * clear expired waivers.
     */
    private static int getLimitType() {
        int type = 0;
        int hour = Integer.parseInt(DateUtils2.formatDate(new Date(), "HH"));

        boolean nightIgnored = isNightBlocked();

        if (!nightIgnored && (hour >= 22 || hour < 6)) {
            type = 2;//夜间时段
        }

        // isTimeLimitBlocked returns false only when the limit is reached without a waiver;
        // isLimitReached then confirms it.
        if (type == 0 && !isTimeLimitBlocked()) {
            if (isLimitReached()) {
                type = 1;//时长已用完
            }
        }

        return type;
    }

    public static void stopTimer() {
        // Runs on the main thread, where the timer was created; the total is written to storage
        // only when a timer exists.
        Observable.just((Object) null).observeOn(AndroidSchedulers.mainThread()).map(new Func1() {
            @Override
            public Object call(Object obj) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    playing = false;

                    if (DebugLog.DEBUG) {
                        DebugLog.log("teendev_youngmode", "长音频停止计时，总播放时长 " + playTime);
                    }

                    // 保存播放时长
                    YoungModePrefs.getInstance().setTimeLength(playTime);
                }

                return null;
            }
        }).subscribe();
    }

    public static void startTimer() {
        // Runs on the main thread so the CountDownTimer's callbacks arrive there. With no time
        // left it blocks at once, posting the dialog event and pausing playback instead of
        // starting a timer.
        Observable.just((Object) null).observeOn(AndroidSchedulers.mainThread()).map(new Func1() {
            @Override
            public Object call(Object obj) {
                long remainingTime = getRemainingTime();

                if (DebugLog.DEBUG) {
                    DebugLog.log("teendev_youngmode", "长音频开始计时，剩余时长 " + remainingTime);
                }

                if (remainingTime <= 0) {
                    checkAndShowDialog(null,null);
                    PlaybackServiceUtil.pause();

                    return null;
                }

                // Each tick adds a fixed 5000 ms, whatever the real gap, so the total grows in 5
                // second steps; a 40 minute allowance takes 2,400,000 / 5000 = 480 ticks.
                countDownTimer = new CountDownTimer(remainingTime, 5000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        addPlayTime(5000);
                        playing = true;

                        if (DebugLog.DEBUG) {
                            DebugLog.log("teendev_youngmode", "长音频已经播放，总播放时长 " + playTime);
                        }
                    }

                    @Override
                    public void onFinish() {
                        playing = false;
                        // If young mode is still on, the total is set to exactly limitMinutes in
                        // ms, then the dialog event is posted and playback paused; otherwise every
                        // limit is cleared.
                        if (isYoungModeOn()) {
                            if (DebugLog.DEBUG) {
                                DebugLog.log("teendev_youngmode", "青少年模式，长音频已经播放，总播放时长已经用完 ");
                            }

                            playTime = TimeUnit.MINUTES.toMillis(limitMinutes);
                            setPlayTime(playTime);

                            checkAndShowDialog(null,null);
                            PlaybackServiceUtil.pause();
                        } else {
                            if (DebugLog.DEBUG) {
                                DebugLog.log("teendev_youngmode", "已经不是青少年了，长音频已经播放，总播放时长已经用完 ");
                            }

                            resetLimits();
                        }
                    }
                }.start();

                return null;
            }
        }).subscribe();
    }

    /** As the app comes back to the front: a new day starts the daily play count again (isNewDay). */
    public static void refreshState() {
        // The return value is discarded; only the reset and timer restart on a new day matter
        // here.
        isNewDay();
    }

    // 是否开启青少年模式
    public static boolean isYoungModeOn() {
        // Young mode is on only while a parental password exists and is not overdue; the same test
        // gates counting and dialogs above.
        return UserPrefs.hasParentalPassword() && !UserPrefs.isParentalPatternOverdue();
    }

    public static boolean hasPasswordSet() {
        // Unlike isYoungModeOn, this accepts either the local pattern password or the cloud copy
        // held in YoungModePrefs.
        return (!TextUtils.isEmpty(PreferenceManager2.getInstance().getParentalPatternPwd()) || !TextUtils.isEmpty(YoungModePrefs.getInstance().getParentalPatternPwdCloud())) && !UserPrefs.isParentalPatternOverdue();
    }

    public static void resetLimits() {
        // Clears today's total before the timer restarts, so getRemainingTime gives the full
        // allowance; then both waivers are dropped in memory and in storage.
        resetDailyTotal();

        if (shouldRunTimer()) {
            stopTimer();
            startTimer();
        }

        ignoreTimeActive = false;
        nightActive = false;

        YoungModePrefs.getInstance().resetAll();
    }

    public static synchronized void resetDailyTotal() {
        // The Runnable runs in place on the caller's thread, inside this synchronized method;
        // nothing is queued.
        new Runnable() {
            @Override
            public void run() {
                playTime = 0;
                todayDate = DateUtils2.formatDate(new Date(), "yyyy-MM-dd");

                YoungModePrefs.getInstance().setTimeLength(playTime);
                // removeCached stores today's date as the counted day.
                YoungModePrefs.getInstance().removeCached(todayDate);
                ignoreTimeActive = false;

                if (DebugLog.DEBUG) {
                    DebugLog.log("teendev_youngmode", "重置播放总时长 " + playTime + ", today:" + todayDate);
                }
            }
        }.run();
    }

    /*
     *	判断是否是新的一天
     */
    public static boolean isNewDay() {
        // On a date change the total is cleared and, if long audio is being timed, the timer
        // restarts so its length matches the new allowance.
        boolean isNewDay = true;
        String today = DateUtils2.formatDate(new Date(), "yyyy-MM-dd");

        if (today.equals(todayDate)) {
            isNewDay = false;
        }

        if (isNewDay) {
            resetDailyTotal();

            if (shouldRunTimer()) {
                stopTimer();
                startTimer();
            }
        }

        if (DebugLog.DEBUG) {
            DebugLog.log("teendev_youngmode", "isResetTotalTime: " + isNewDay);
        }

        return isNewDay;
    }

    /**
     * @return 是否允许启动计时
     */
    private static boolean shouldRunTimer() {
        // && binds tighter than ||, so this reads: young mode is on, and either a tick has run or
        // long audio is playing now.
        return isYoungModeOn() && (playing || PurchaseUtils.isLongAudio(PlaybackServiceUtil.getCurKGMusicWrapper()) && PlaybackServiceUtil.isPlaying());
    }

    /**
     * @Description: 判断是否未成年
     */
    public static boolean isUnder18(String birthday) {
        // The age is checked only while young mode is off and the prompt switch is on; otherwise
        // the result is false. An empty or unreadable birthday gives age 0 and so counts as under
        // 18.
        boolean under18 = !isYoungModeOn() && isFeatureEnabled();

        if (under18) {
            return Integer.parseInt(calculateAge(DisplayUtils.getCurrentTime(), birthday)) < 18;
        }

        return false;
    }

    /**
     * 判断是否满足出现青少年模式弹窗的条件
     */
    public static boolean isFeatureEnabled() {
        return ConfigManager.getInstance().getInt(AppConstants.YOUNG_MODE_DIALOG_SWITCH) == 1;
    }

    /**
     * nowTime must be epoch milliseconds, as it is compared with Date.getTime(). The day count is
     * taken plus one and divided by 365, so 6,574 days gives 6,575 / 365 = 18. A birthday in the
     * future gives "0".
     */
    private static String calculateAge(long nowTime, String birthday) {
        try {
            if (TextUtils.isEmpty(birthday))
                return "0";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date birth = sdf.parse(birthday);
            if (birth.getTime() > nowTime)
                return "0";
            long age = (nowTime - birth.getTime()) / 86400000 + 1;
            age /= 365;
            int ageInt = (int) age;
            return ageInt < 0 ? "0" : String.valueOf(ageInt);
        } catch (ParseException e) {
            DebugLog.logError(e);
            return "0";
        }
    }

    /**
     * 打开申诉页面
     */
    public static void openAppealPage(final Context context, String title) {
        // An empty configured address falls back to the built-in one. The query is appended with a
        // leading ?, so the configured address must not already carry a query.
        String url = ConfigManager.getInstance().getString(AppConstants.YOUNG_MODE_APPEAL_URL);
        if (TextUtils.isEmpty(url)) {
            url = "https://activity.musicapp.example/vo-activity/88126a70-9b62-11ea-bef4-2545751340cb/index.html";
        }

        StringBuffer sb = new StringBuffer();
        sb.append("?");
        sb.append("appid=");
        sb.append(DisplayUtils.getAppId());
        String mid = DisplayUtils.getMid(context);
        // mid is left out when it is "0" and dfid when it is "-"; the URL-encoded nickname and the
        // user id are added only for a valid login.
        if (!TextUtils.equals(mid, "0")) {
            sb.append("&mid=");
            sb.append(mid);
        }
        sb.append("&plat=1");
        String dfid = PreferenceManager2.getInstance().getDfid();
        if (!TextUtils.equals(dfid, "-")) {
            sb.append("&dfid=");
            sb.append(dfid);
        }

        if (UserPrefs.hasValidUser()) {
            sb.append("&nickName=");
            sb.append(DisplayUtils.encodeParam(UserPrefs.getNickname()));
            sb.append("&kgid=");
            sb.append(UserPrefs.getValidUserId());
        }

        url += sb.toString();
        if (DebugLog.isDebug()) {
            DebugLog.print("teen_log", "appeal requst url" + url);
        }
        // The address and title travel to PrivacyDetailActivity as the url and title extras.
        Intent appealIntent = new Intent(context, PrivacyDetailActivity.class);
        appealIntent.putExtra("url", url);
        appealIntent.putExtra("title", title);
        context.startActivity(appealIntent);
    }

    public static void saveVerification(String pwd, float bufferTime) {
        // isWhitelisted later reads the key 181 value as a comma-separated list of MD5 digests;
        // the buffer time and the moment of saving are stored next to the cloud copy.
        UserPrefs.setKey181Value(pwd);
        YoungModePrefs.getInstance().setParentalPatternPwdCloud(pwd);
        YoungModePrefs.getInstance().setCloudPasswordOverdueRemainTime(bufferTime);
        YoungModePrefs.getInstance().setCloudPasswordOverdueSetTime(System.currentTimeMillis());
    }

    public static void clearAccountInfo() {
        // Blanks the local and cloud passwords in every store and sets the overdue markers to -2
        // and -1, the same values YoungModePrefs returns for its cloud overdue fields when nothing
        // is stored.
        PreferenceManager2.getInstance().setParentalPatternPwd("");
        UserPrefs.setKey113Value("");
        PreferenceManager2.getInstance().setParentalPatternPwdCloud("");
        UserPrefs.setKey181Value("");
        YoungModePrefs.getInstance().setParentalPatternPwdCloud("");
        PreferenceManager2.getInstance().setPwdOverdueRemainTime(-2);
        PreferenceManager2.getInstance().setPwdOverdueSetTime(-1L);
    }
}
