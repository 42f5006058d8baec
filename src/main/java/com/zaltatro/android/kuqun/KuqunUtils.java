/*
 * Static helpers for the kuqun group feature, shared across its screens and message handling.
 * Incoming message-center entities are screened by parsing their JSON payload, then passed to the
 * kuqun message handler, dispatcher or deletion path. Song play states come from a synchronous fee
 * request plus fee-rule checks. Badge views are styled from live, link and sing codes.
 * Config-driven names, counts and screen size are cached lazily in static fields on first read and
 * kept for the process. A live-animation file cache is sized, expired and cleared through a
 * download-type preference that checkCacheExpiry and clearCache both read and write.
 */
package com.zaltatro.android.kuqun;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.userfeedback.history.cache.HistoryCache;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGCircularImageView;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.android.kuqun.kuqunchat.KuqunChatMsgDispatcher;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgTagHelper;
import com.zaltatro.common.msgcenter.handler.KuqunMsgHandler;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.widget.CommonRoundImageView;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.framework.common.utils.CacheSizeCalculator;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.router.FragmentRouter;
import com.zaltatro.framework.router.ModuleLoader;
import com.zaltatro.framework.loader.PlayerStateCallback;
import com.zaltatro.framework.component.service.ServiceRegistry;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.glide.CircleTransformation;
import com.zaltatro.ktv.android.protocol.cache.FileCacheUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 酷群工具类
 */
public class KuqunUtils {

    //记录开始时间 用于方法耗时打印
    public static ConcurrentHashMap<String, Object> timings = new ConcurrentHashMap<String, Object>();
    /**
     * Zero means not yet computed; getScreenSize fills it on its first successful call and returns
     * it from then on.
     */
    public static int cachedScreenSize;
    public static boolean toggleFlag;
    public static boolean switchFlag;
    public static boolean dialogShown;
    /** Whether the user has entered a kuqun before; checked once per process, then kept. */
    public static boolean hasEnteredKuqun;
    /** Whether the song search has already shown (or decided on) its kuqun banner in this process. */
    public static boolean bannerShown;
    /** Whether a kuqun chat has sent the user to pick a picture (onPickPictureStarted). */
    public static boolean pickingPicture;

    /**
     * Lazily filled by getKuqunName from config, with a fixed fallback, and then kept for the
     * process.
     */
    private static String kuqunName;

    /**
     * Four slots, read by getFirstName through getFourthName; loadName fills as many slots as the
     * config list has entries, up to four.
     */
    private static String[] cachedNames = new String[4];
    /**
     * -1 marks "not loaded"; getCachedMaxCount re-reads config while the value is still negative.
     */
    private static int cachedMaxCount = -1;
    /**
     * Set to true by clearCache whenever the live-animation cache files are deleted.
     */
    public static boolean cacheCleared = false;

    /**
     * 处理消息
     */
    public static void handleMsgEntity(final MsgEntity entity) {
        // Messages tagged "gfmsys" are left out here; handleMsgEntities, the reconnect path, is
        // the one that acts on that tag.
        if (isKuqunMsg(entity) && !entity.tag.equals("gfmsys")) {
            KuqunMsgHandler.getInstance().onKuqunMsg(
                    KGCommonApplication.getContext(), entity);
        }
    }

    /**
     * 处理重连的多条消息
     */
    public static void handleMsgEntities(final MsgEntity[] entities) {
        // A null array is treated as empty, and each entry is checked on its own, so one
        // non-matching entry does not stop the loop.
        for (int i = 0; entities != null && i < entities.length; i++) {
            if (isKuqunMsg(entities[i]) && entities[i].tag.equals("gfmsys")) {
                // 获取gfm tag 记录的最近一次的消息msgId
                long lastGfmMsgId = MsgCenterManager.getMsgId(
                        MsgTagHelper.buildGfmTag(entities[i].groupId));
                // A stored id of zero or less means no gfm message was recorded for this group, so
                // there is nothing to compare against and the entry is skipped.
                if (!(lastGfmMsgId > 0)) {
                    continue;
                }
                // Only a message newer than the last recorded gfm message id triggers deletion of
                // that group's kuqun message for the current user; older or equal ids are ignored.
                if (entities[i].msgid > lastGfmMsgId) {
                    if (DebugLog.isDebug) DebugLog.info("torahlog", "Reconnect detele kuqun msg " + entities[i].groupId);
                    KuqunMsgHandler.getInstance()
                            .deleteKuqunMsg(entities[i].groupId,
                                    UserPrefs.getValidUserId());
                }
            }
        }
    }


    /**
     * 酷群消息列表消息转发
     */
    public static void forwardMsgEntity(final MsgEntity entity) {
        KuqunChatMsgDispatcher.dispatch(entity);
    }

    /**
     * Forwards forwardContent from fragment's page to the kuqun page of view type to, through the
     * kuqun navigator; the content goes under "forward_content".
     */
    public static void forwardToKuqun(AbsFrameworkFragment fragment, int to, String forwardContent) {
        Bundle args = new Bundle();
        args.putString("forward_content", forwardContent);
        KuqunCommonNavUtil.openFragmentWithBundle(fragment, to, args);
    }

    /** Marks that a kuqun chat sent the user to pick a picture (gallery or camera). */
    public static void onPickPictureStarted() {
        pickingPicture = true;
    }

    /**
     * 判断是否酷群消息
     */
    private static boolean isKuqunMsg(MsgEntity entity) {
        // Null entities and empty payloads are rejected before JSON parsing; a payload that does
        // not parse is logged and also counts as not a kuqun message.
        if (entity == null || TextUtils.isEmpty(entity.message)) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(entity.message)) {
                JSONObject obj = new JSONObject(entity.message);
                // Missing fields fall back to msgtype 0, userid 0 and evictee -1, so an absent
                // field never matches a logged-in user id unless that id equals the default.
                int msgType = obj.optInt("msgtype", 0);
                long userId = obj.optLong("userid", 0);
                long evictee = obj.optLong("evictee", -1);
                // Types 108 and 109 count only when userid is the current user, 123 only when
                // evictee is, 111 always; every other type returns false after the switch.
                switch (msgType) {
                    case 108:
                    case 109:
                        return userId == UserPrefs.getValidUserId() ? true : false;
                    case 123:
                        return evictee == UserPrefs.getValidUserId() ? true : false;
                    case 111:
                        return true;
                }
            }
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return false;
    }

    /**
     * Negative counts give "0", counts below 10000 are printed as is, larger ones are shown in
     * units of 万 (ten thousand), and everything from 100000000 up is capped at "9999万".
     */
    public static String formatCount(long count) {
        if (count < 0) {
            return "0";
        }
        if (count < 10000) {
            return count + "";
        }
        if (count < 10000000) {
            // One decimal place with rounding: 12345 gives 1.2345, shown as "1.2万"; 9999999 gives
            // 999.9999, shown as "1000.0万".
            return String.format("%.1f", (float) count / 10000.0) + "万";
        }
        if (count < 100000000) {
            // Integer division drops the remainder: 10000000 gives "1000万" and 99999999 gives
            // "9999万".
            return (count / 10000) + "万";
        }
        return "9999万";
    }

    /**
     * Each flag adds one key to the table; for example withPlat and withToken alone give only
     * "plat" and "token".
     */
    public static Hashtable<String, Object> getCommonParams(boolean withPlat, boolean withVersion,
            boolean withImei, boolean withAppId, boolean withToken) {
        // Hashtable throws on null values, so each value source used below must return non-null
        // while its flag is set.
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        if (withPlat) {
            params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        }
        if (withVersion) {
            params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        }
        if (withImei) {
            // The device id is passed through StringUtils.encode before it goes into the table,
            // unlike the other values.
            params.put("imei", StringUtils.encode(DisplayUtils.getImei(KGCommonApplication.getContext())));
        }
        if (withAppId) {
            params.put("appid", DisplayUtil.getAppId());
        }
        if (withToken) {
            params.put("token", UserPrefs.getToken());
        }
        return params;
    }

    /**
     * Same as getCommonParams with only the platform and version flags set.
     */
    public static Hashtable<String, Object> getBaseParams() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        return params;
    }

    /**
     * 计算时间间隔打印，用于日志 查看耗时
     */
    public static void startTiming(final String tag) {
        // Nothing is recorded or logged unless timing is enabled, and stopTiming checks the same
        // switch, so both calls follow it together.
        if (!DebugLog.isTimingEnabled()) {
            return;
        }
        long time = System.currentTimeMillis();
        if (DebugLog.isDebug) {
            DebugLog.debug("vz-" + tag, threadLabel() + "开始时间：===" + time);
        }
        if (!TextUtils.isEmpty(tag)) {
            // An empty tag is logged but not stored, so a later stopTiming with that tag finds no
            // start time and returns.
            timings.put(tag, time);
        }
    }

    /**
     * Compares the main looper with the calling thread's looper, so the log line shows whether
     * timing ran on the UI thread.
     */
    private static String threadLabel() {
        return Looper.getMainLooper() == Looper.myLooper() ? "  main  " : "  thread  ";
    }

    /**
     * Looks up the start time saved by startTiming under the same tag; an unknown tag returns
     * without logging.
     */
    public static void stopTiming(final String tag) {
        if (!DebugLog.isTimingEnabled()) {
            return;
        }
        Object startTimeO = timings.get(tag);
        if (startTimeO == null) return;
        // Values in timings are boxed longs, written by startTiming and by this method, so the
        // cast unboxes a Long.
        long startTime = (long) startTimeO;
        long time = System.currentTimeMillis();
        if (DebugLog.isDebug) {
            DebugLog.debug("vz-" + tag, threadLabel() + "结束时间：===" + time);
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("vz-" + tag + "-total", threadLabel() + "总耗时：===" + (time - startTime));
        }
        // The entry is overwritten with the elapsed milliseconds, for example 1500 when start was
        // 1000 and now is 2500, so it no longer holds a start time; call startTiming again before
        // the next stop.
        timings.put(tag, time - startTime);
    }

    /**
     * 20dp and 30dp are converted and truncated to whole pixels separately before being added; at
     * density 1.5 this gives 30 + 45 = 75 px.
     */
    public static int getDefaultPadding(Context mActivity) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mActivity
                        .getResources().getDisplayMetrics())
                + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mActivity
                .getResources().getDisplayMetrics());
    }


    /**
     * Voice playback is stopped only while the second player is playing and the kuqun is not
     * playing a live show.
     */
    public static void stopSecondPlayer() {
        if (PlaybackServiceUtil.isSecondPlayerPlay()
                && !PlaybackServiceUtil.isKuqunPlayingLiveShow()) { // 当播放的不是直播歌曲时
            PlaybackServiceUtil.stopPlayVoice();
        }
    }

    /**
     * removeMessages drops every pending message with this what before the new one is queued, so
     * at most one is waiting; a null handler is ignored.
     */
    public static void sendEmptyMessageUnique(Handler handler, int what) {
        if (handler == null) return;
        // 同一时刻下，只处理刚发出的消息，删除之前发送的
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }

    /**
     * Same as sendEmptyMessageUnique but carries an object; removal matches on what only, so
     * pending messages with other objects are dropped too.
     */
    public static void sendMessageUnique(Handler handler, int what, Object o) {
        if (handler == null) return;
        // 同一时刻下，只处理刚发出的消息，删除之前发送的
        handler.removeMessages(what);
        // Message.obtain takes a message from the pool already bound to the handler, and
        // sendToTarget queues it there.
        Message.obtain(handler, what, o).sendToTarget();
    }

    /**
     * Any non-empty value stored under msgId by saveSendTime counts as sent; a missing or empty
     * entry counts as not sent.
     */
    public static boolean hasRecentSend(Context context, String msgId) {
        String time = HistoryCache.get(context).getAsString(msgId);
        if (TextUtils.isEmpty(time)) {
            if (DebugLog.isDebug) DebugLog.debug("msg_valid", "no send");
            return false;
        } else {
            if (DebugLog.isDebug) DebugLog.debug("msg_valid", "send");
            return true;
        }
    }

    //记录发送时间，记录在当天结束时过期
    public static void saveSendTime(Context context, String msgId) {
        // Reads the hour and minute on the default time zone clock so the entry's lifetime can run
        // to midnight.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
        //获取当前时间
        Date curDate = new Date(System.currentTimeMillis());
        //格式化时间
        String time = formatter.format(curDate);
        String[] timeList = time.split(":");
        // Minutes left until midnight: at 22:30 this is 1440 - 1320 - 30 = 90, and at 00:00 it is
        // the full 1440.
        int timeInterval = 24 * 60 - Integer.parseInt(timeList[0]) * 60 - Integer.parseInt
                (timeList[1]);

        // The stored value is the send time in milliseconds; the lifetime passed is the minutes
        // left times 60, so 90 minutes becomes 5400.
        HistoryCache.get(context)
                .put(msgId, System.currentTimeMillis(), timeInterval * 60);
        if (DebugLog.isDebug) DebugLog.debug("msg_valid", "save send time");
    }

    /**
     * Adds the record's time, the position and the record's fs value as three parameters under the
     * same report key.
     */
    public static void reportApmEvent(String key, ApmRecord apmRecord, String position) {
        ApmReporter.getInstance().addParam(key, "te", apmRecord.getTime());
        ApmReporter.getInstance().addParam(key, "position", position);
        ApmReporter.getInstance().addParam(key, "fs", apmRecord.getFs());
    }

    /**
     * Returns silently when the fragment has no view yet or its layout has no noNetlayout, so it
     * is safe to call before the view exists.
     */
    public static void showNoNetTip(AbsFrameworkFragment fragment, int streamStatus, String desc) {
        if (fragment.getView() == null) return;
        View v = fragment.getView().findViewById(R.id.noNetlayout);
        if (v == null) return;
        TextView textView = (TextView) v.findViewById(R.id.textviewNoNetTip);
        ImageView image = (ImageView) v.findViewById(R.id.imageArrow);
        // 0 hides the tip; 1 to 4 show the unavailable text, 5 the unstable text, both with the
        // arrow and a click to the no-network tip page; other values leave the view as it is.
        switch (streamStatus) {
            case 0:
                v.setVisibility(View.GONE);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                textView.setText(fragment.getString(R.string.network_not_available));
                image.setVisibility(View.VISIBLE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {
                            // 点击统计失败不影响跳转
                        }
                        FragmentRouter.getInstance().startFragment("kugou@moduleTingKuqun@KuqunNoNetTipFragment", null);
                    }
                });
                v.setVisibility(View.VISIBLE);
                break;
            case 5:
                textView.setText(fragment.getString(R.string.network_not_stable));
                image.setVisibility(View.VISIBLE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
                        } catch (Throwable e) {
                            // 点击统计失败不影响跳转
                        }
                        FragmentRouter.getInstance().startFragment("kugou@moduleTingKuqun@KuqunNoNetTipFragment", null);
                    }
                });
                v.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Circle-cropped avatar; sizeRes is a dimension resource id, or null to skip the size
     * override.
     */
    public static void loadAvatar(ImageView imageView, String url, Integer sizeRes) {
        loadAvatar(imageView, url, sizeRes, new CircleTransformation(imageView.getContext()));
    }
    /**
     * Circle-cropped image with a square size given directly in pixels rather than as a resource.
     */
    public static void loadImageSized(ImageView imageView, String url, int size) {
        loadImageResized(imageView, url, size, new CircleTransformation(imageView.getContext()));
    }

    /**
     * Turns off the built-in rounding of the two round image view types so the passed
     * transformation alone sets the shape.
     */
    public static void loadAvatar(ImageView imageView, String url, Integer sizeRes,
            com.bumptech.glide.load.resource.bitmap.BitmapTransformation transformation) {
        if (imageView == null) {
            return;
        }
        if (imageView instanceof KGCircularImageView) {
            ((KGCircularImageView) imageView).setRound(false);
        }
        if (imageView instanceof CommonRoundImageView) {
            ((CommonRoundImageView) (imageView)).setIsRoundImage(false);
        }
        // An empty URL shows the default user icon at once and starts no load; with a URL the same
        // icon is the placeholder while loading.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.icon_user_image_default);
            return;
        }
        Context context = imageView.getContext();
        com.bumptech.glide.BitmapRequestBuilder<String, Bitmap> glideRequest = com.bumptech.glide.Glide.with(context)
                .load(url).asBitmap()
                .placeholder(R.drawable.icon_user_image_default);
        // The dimension resource is resolved to pixels and used for both width and height, so the
        // decoded bitmap is square.
        if (sizeRes != null) {
            final int dimenSize = context.getResources().getDimensionPixelSize(sizeRes);
            glideRequest = glideRequest.override(dimenSize, dimenSize);
        }
        // The request is started on the view, so the bitmap is loaded for the context taken from
        // the image view.
        glideRequest.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{transformation}).into(imageView);
    }

    /**
     * Same checks as loadAvatar, but size is already in pixels and is always applied as a square
     * override.
     */
    public static void loadImageResized(ImageView imageView, String url, int size,
            com.bumptech.glide.load.resource.bitmap.BitmapTransformation transformation) {
        if (imageView == null) {
            return;
        }
        if (imageView instanceof KGCircularImageView) {
            ((KGCircularImageView) imageView).setRound(false);
        }
        if (imageView instanceof CommonRoundImageView) {
            ((CommonRoundImageView) (imageView)).setIsRoundImage(false);
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.icon_user_image_default);
            return;
        }

        com.bumptech.glide.Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.icon_user_image_default)
                .override(size, size)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{transformation})
                .into(imageView);
    }

    /**
     * 添加到云端
     */
    public static void addToCloudPlaylist(Initiator initiator,
            final Playlist intent, final List<KGMusic> playList,
            final String playSource, final MusicFeesListener feesListener, final int position) {
        // The model is labelled with the source name "酷群" and the given list position before the
        // module load fills in its cloud id.
        final CloudMusicModel clood = new CloudMusicModel(false, true, null, playSource, false);
        clood.setPosition(position);
        clood.setSourceName("酷群");
        // The kuqun module is loaded asynchronously; the cloud id and the play or add call happen
        // only inside onSuccess.
        ModuleLoader.getInstance().load(new PlayerStateCallback() {
            @Override
            public void onSuccess(Object obj) {
                onLoaded((KuqunNavigator) obj);
            }

            public void onLoaded(KuqunNavigator kuqunNavigator) {
                // The special id for the group currently playing in the kuqun player becomes the
                // cloud id of the target playlist.
                String specialID = kuqunNavigator.getSpecialId(PlaybackServiceUtil.getKuqunGroupId());
                clood.setCloudId(specialID);
                CloudMusicUtil.getInstance().playMusicList(initiator,
                        true, playList, intent,
                        clood, feesListener);
            }

            @Override
            public void onFail(Object arg) {
            }
        });
    }


    public static void addToCloudPlaylistDefault(Initiator initiator,
            final Playlist intent, final List<KGMusic> playList, final String playSource,
            final MusicFeesListener feesListener) {
        addToCloudPlaylist(initiator, intent, playList, playSource, feesListener, 0);
    }

    /**
     * Null music gives null; a favourite wrapper found by the song's hash is described by the
     * kuqun navigator; otherwise a small JSON description is built here.
     */
    public static String getFavInfo(KGMusic music) {
        String result = null;
        if (music == null) {
            return null;
        }
        // The wrapper lookup is keyed by the song's hash value, so songs without a matching
        // wrapper use the JSON fallback below.
        KGMusicFavWrapper wrapper = PlaybackServiceUtil.getFavWrapper(music.getHashValue());
        if (wrapper != null) {
            return ServiceRegistry.getInstance().get(KuqunNavigator.class).describeFavWrapper(wrapper);
        }
        // The fallback JSON carries the song source, a display name from getSongName and song_src
        // 3; a JSON failure is logged and null is returned.
        try {
            JSONObject obj = new JSONObject();
            obj.put("song_source", music.getSource());
            obj.put("song_name", getSongName(music));
            obj.put("song_src", 3);
            result = obj.toString();
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return result;
    }

    /**
     * The first non-empty field wins: full name, then display name, then "artist-track", then
     * track alone, otherwise an empty string.
     */
    public static String getSongName(KGMusic music) {
        if (!TextUtils.isEmpty(music.getFullName())) {
            return music.getFullName();
        }
        if (!TextUtils.isEmpty(music.getDisplayName())) {
            return music.getDisplayName();
        }
        // Both parts must be present for the combined form: artist "A" and track "B" give "A-B".
        if (!TextUtils.isEmpty(music.getTrackName()) && !TextUtils.isEmpty(music.getArtistName())) {
            return music.getArtistName() + "-" + music.getTrackName();
        }
        if (!TextUtils.isEmpty(music.getTrackName())) {
            return music.getTrackName();
        }
        return "";
    }

    /**
     * 获取歌曲播放状态
     */
    @Deprecated
    public static int getMusicState(KGMusic kgMusic) {
        // Same as resolveMusicState with isDJ false.
        return resolveMusicState(kgMusic, false);
    }

    /**
     * 获取歌曲播放状态
     */
    public static int resolveMusicState(KGMusic kgMusic, boolean isDJ) {
        // 0 is returned when the fee request gives no response or no song info; only the first
        // song info is used.
        int songStatus = 0;

        FeeResponse feeResponse = buildPlayRequest(kgMusic);
        if (feeResponse == null
                || feeResponse.getSongInfos() == null
                || feeResponse.getSongInfos().size() <= 0) {
            return songStatus;
        }
        SongInfo2 mSongInfo = feeResponse.getSongInfos().get(0);
        // A privilege or status of zero or below short-circuits to 4 before any fee-rule check.
        if (mSongInfo.getPrivilege() <= 0 || mSongInfo.getStatus() <= 0) {

            return 4;
        }

        songStatus = resolveCheckState(mSongInfo);
        // In DJ mode, 5 from resolveCheckState becomes 3; all other states pass through unchanged.
        if (isDJ && 5 == songStatus) {
            songStatus = 3;
        }
        return songStatus;
    }

    /**
     * Checks run in a fixed order, so a VIP-only song for a non-VIP user gives 1 even if it would
     * also fail the play-mode check.
     */
    public static int resolveCheckState(SongInfo2 info) {
        if (info != null) {
            if (MusicFeeUtils.isVipSong(info) && !MusicFeeUtils.isVipUser()) {
                return 1;
            }
            // Play mode 0 uses the normal-play rule and mode 1 the smart-play rule; any other mode
            // skips this check.
            if ((MusicFeeUtils.getPlayMode() == 0 && !MusicFeeUtils.canPlayNormal(info))
                    || (MusicFeeUtils.getPlayMode() == 1 && !MusicFeeUtils.canPlaySmart(info))) {
                return 2;
            }
            if (MusicFeeUtils.isPaySong(info)) {
                return 5;
            }
            return 3;
        }
        return 0;
    }

    /**
     * 根据歌曲构建请求并获取收费信息
     */
    public static FeeResponse buildPlayRequest(KGMusic kgmusic) {
        // The request is built from the song's hash in lower case, mix id and display name, with
        // flag 0 and the default fee type.
        FeeResult feeResult = new FeeResult();
        if (kgmusic.getHashValue() != null) {
            feeResult.setHash(kgmusic.getHashValue().toLowerCase());
        }
        feeResult.setMixId(kgmusic.getMixId());
        feeResult.setName(kgmusic.getDisplayName());
        feeResult.setFlag(0);
        feeResult.setType(FeeListUtils.DEFAULT_TYPE);
        FeeListUtils freeListUtils = new FeeListUtils();
        // The response is returned directly from requestFee with the source "kKuqunSong" and
        // action "play"; resolveMusicState treats null as state 0.
        return freeListUtils.requestFee(feeResult, "kKuqunSong", "play", 0);
    }

    /**
     * Codes 3001 to 3004 share one message; 3019's text goes through replaceKuqunName so the
     * configured name is shown; codes not listed show no toast.
     */
    public static void showErrorToast(int code) {
        if (code >= 3001 && code <= 3004) {
            ToastUtils.showToast(KGCommonApplication
                    .getContext(), "您无法进行这项操作");
        } else if (code == 3011) {
            ToastUtils.showToast(KGCommonApplication
                    .getContext(), "群组未能正常使用");
        } else if (code == 3012) {
            ToastUtils.showToast(KGCommonApplication
                    .getContext(), "该群组已满员，请稍后再试");
        } else if (code == 3016) {
            ToastUtils.showToast(KGCommonApplication
                    .getContext(), "您创建的群已达上限");
        } else if (code == 3017) {
            ToastUtils.showToast(KGCommonApplication
                    .getContext(), "该群管理员人数已达上限，请稍后再试");
        } else if (code == 3018) {
            ToastUtils.showToast(KGCommonApplication
                    .getContext(), "当前帐号异常，无法进行这项操作");
        } else if (code == 3019) {
            ToastUtils.showToast(KGCommonApplication
                    .getContext(), replaceKuqunName("您加入的酷群已达上限，请稍后再试"));
        } else if (code == 3031) {
            ToastUtils.showToast(KGCommonApplication
                    .getContext(), "当前有其他人正在进行激活操作，请稍后再试");
        }
    }

    /**
     * A negative link mode shows the badge only while live; 0 hides it; 3 uses the multi-link icon
     * and colour; any other positive mode uses the living style.
     */
    public static void showLiveStatus(int liveStatus, int linkMode, KuqunBgTransTextView view) {
        if (linkMode < 0) {
            view.setVisibility(liveStatus != 0 ? View.VISIBLE : View.GONE);
            if (liveStatus != 0) {
                view.setIconAndTextRes(R.drawable.kg_kuqun_living, R.string.comm_kuqun_living_tip);
                view.applyThemeColor(R.color.comm_kuqun_living_clor);
            }
        } else if (linkMode == 0) {
            view.setVisibility(View.GONE);
        } else if (linkMode == 3) {
            view.setVisibility(View.VISIBLE);
            view.setIconAndTextRes(R.drawable.kg_kuqun_multi, R.string.comm_kuqun_linking_tip);
            view.applyThemeColor(R.color.comm_kuqun_living_multi);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setIconAndTextRes(R.drawable.kg_kuqun_living, R.string.comm_kuqun_living_tip);
            view.applyThemeColor(R.color.comm_kuqun_living_clor);
        }
    }

    /**
     * The live badge of a group card: hidden while the group is not live (liveStatus 0); otherwise
     * the living icon and colour with the group's own label, or the usual living tip when the
     * label is empty.
     */
    public static void updateStatusView(int liveStatus, String label, KuqunBgTransTextView view) {
        if (view == null) {
            return;
        }
        if (liveStatus == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(label)) {
            view.setIconAndTextRes(R.drawable.kg_kuqun_living, R.string.comm_kuqun_living_tip);
        } else {
            view.setIconAndText(R.drawable.kg_kuqun_living, label);
        }
        view.applyThemeColor(R.color.comm_kuqun_living_clor);
    }

    /**
     * The badge is always made visible; singStatus 1 takes priority over linkMode, and every mode
     * other than 3 ends up with the same chatting text and colour.
     */
    public static void showPlayStatus(int liveStatus, int linkMode, int singStatus, KuqunBgTransTextView view) {
        view.setVisibility(View.VISIBLE);
        if (singStatus == 1) {
            view.setText("接唱中");
            view.applyThemeColor(R.color.comm_kuqun_play_link_sing);
        } else if (linkMode == 1 || linkMode == 2) {
            view.setText("聊天中");
            view.applyThemeColor(R.color.comm_kuqun_play_dj_ing);
        } else if (linkMode == 3) {
            view.setText(R.string.comm_kuqun_linking_tip);
            view.applyThemeColor(R.color.comm_kuqun_play_multi);
        } else {
            view.setText("聊天中");
            view.applyThemeColor(R.color.comm_kuqun_play_dj_ing);
        }
    }

    /**
     * Link modes 1 and 2 show the living text and 3 the linking text, each with its own fixed
     * colour.
     */
    public static void showLinkStatus(int linkMode, KuqunBgTransTextView view) {
        if (linkMode == 1 || linkMode == 2) {
            view.setVisibility(View.VISIBLE);
            view.setText(R.string.comm_kuqun_living_tip);
            view.applyStyle(-1, 0, Color.parseColor("#6cc950"), 0, 0.0F);
        } else if (linkMode == 3) {
            view.setVisibility(View.VISIBLE);
            view.setText(R.string.comm_kuqun_linking_tip);
            view.applyStyle(-1, 0, Color.parseColor("#ff5c8a"), 0, 0.0F);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Both the device connectivity check and the app's online state must pass; either failing
     * gives false.
     */
    public static boolean isNetworkAvailable() {
        //未联网
        if (!DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            return false;
        }
        //无网络
        if (!EnvManager.isOnline()) {
            return false;
        }
        return true;
    }

    /** Whether the kuqun can be opened from the activity: the activity is there, the feature is on and the network is up. */
    public static boolean isAvailable(android.support.v4.app.FragmentActivity activity) {
        return activity != null && !activity.isFinishing() && !isFeatureDisabled() && isNetworkAvailable();
    }

    /**
     * True only when the reported network type equals 3.
     */
    public static boolean hasNetworkType(Context context) {
        return DisplayUtils.getNetworkType(context) == 3;
    }

    /**
     * The resource is decoded to a bitmap and wrapped in an anti-aliased drawable whose corners
     * use radius as given.
     */
    public static Drawable createRoundedDrawable(Context context, int resId, int radius) {
        Bitmap bitmap = BitmapUtils.decodeResource(context.getResources(), resId);
        RoundedBitmapDrawable bitmapDrawable = RoundedBitmapDrawableFactory.create(context
                .getResources(), bitmap);
        bitmapDrawable.setAntiAlias(true);
        bitmapDrawable.setCornerRadius(radius);
        return bitmapDrawable;
    }

    /**
     * Only tags starting with "gfm:" are checked; the part after the first colon is reported when
     * it is not all digits or is exactly "0".
     */
    public static void reportMsgError(String tag, long msgId, long addTime, boolean isLongPush) {
        String msgTag = tag;
        if (TextUtils.isEmpty(msgTag)) {
            return;
        }
        if (!msgTag.startsWith("gfm:")) {
            return;
        }
        // The -1 limit keeps a trailing empty part: "gfm:" gives ["gfm", ""], and the empty part
        // fails the digit check, so it is reported; "gfm:12:3" checks "12" and is not reported.
        String[] stringList = msgTag.split(":", -1);
        if (!stringList[1].matches("[0-9]+")) {
            reportError(tag, msgId, addTime, isLongPush);
        } else if ("0".equals(stringList[1])) {
            reportError(tag, msgId, addTime, isLongPush);
        }

    }

    /**
     * The message starts with a push or database-read prefix by isLongPush, then the tag, msgid
     * and addtime, sent under one fixed report code.
     */
    private static void reportError(String tag, long msgId, long addTime, boolean isLongPush) {
        StringBuilder sb = new StringBuilder(isLongPush ? "长链推送 : " : "数据库读取 : ");
        sb.append(tag);
        sb.append(", msgid = " + msgId);
        sb.append(", addtime = " + addTime);
        ExceptionReporter.getInstance().report(11150404, sb.toString());
    }

    /**
     * Removes U+202E right-to-left override characters one at a time; null is returned unchanged.
     */
    public static String stripRtlOverride(String input) {
        if (input == null) return input;
        String RLOstring = String.valueOf((char) 0x202E);
        int cleanupInterations = 0; // paranoia
        // The loop stops after 100 removals, so a string with more than 100 overrides keeps the
        // rest.
        while (input.contains(RLOstring) && cleanupInterations++ < 100) {
            int index = input.indexOf(RLOstring);
            if (index >= 0 && index < input.length()) {
                input = input.substring(0, index) + input.substring(index + 1, input.length());
            }
        }
        return input;
    }

    /**
     * Reads the persisted flag that markPromptShown sets; it survives restarts, unlike
     * dialogShown.
     */
    public static boolean isPromptShown() {
        return PreferenceStore.isKuqunPositionDialogShown();
    }

    public static void markPromptShown() {
        PreferenceStore.setKuqunPositionDialogShown(true);
    }

    /**
     * Shows the prompt, then sets the in-memory dialogShown flag and the persisted shown flag, so
     * isPromptShown is true afterwards.
     */
    public static void showPrompt(Context context, Drawable bgDrawable, String msg) {
        ExposureTracker mTracker = new ExposureTracker(context, msg);
        mTracker.setDrawable(bgDrawable);
        mTracker.show();
        KuqunUtils.dialogShown = true;
        markPromptShown();
    }

    /**
     * 获取 CharSequence 的显示宽度，ASCII 字符占 1 个宽度，其他字符占 2 个宽度
     */

    public static int getDisplayWidth(CharSequence str) {
        // Null and empty input give 0.
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        int count = 0;
        int len = str.length();
        // Counting code points rather than chars makes a surrogate pair count once, as 2 wide.
        int codePointCount = str.toString().codePointCount(0, len);
        for (int i = 0; i < codePointCount; i++) {
            int index = (str.toString()).offsetByCodePoints(0, i);
            int codePoint = (str.toString()).codePointAt(index);
            // Example: "ab中" gives 1 + 1 + 2 = 4.
            count += codePoint < 128 ? 1 : 2;
        }
        return count;
    }

    /**
     * 按显示宽度截取字符串，ASCII 字符占 1 个宽度，其他字符占 2 个宽度
     *
     * @param maxWidth 最大截取宽度
     */
    public static String truncateToWidth(String str, int maxWidth) {
        // Empty input or a width of zero or less gives an empty string, not null.
        if (TextUtils.isEmpty(str) ||
                maxWidth <= 0) {
            return "";
        }
        // The full string is returned when it already fits, so the loop below always reaches a
        // code point that overflows.
        if (maxWidth >= getDisplayWidth(str)) {
            return str;
        }
        int width = 0;
        int index = 0;
        int count = 0;
        int len = str.length();
        int codePointCount = str.codePointCount(0, len);
        for (int i = 0; i < codePointCount; i++) {
            index = str.offsetByCodePoints(0, i);
            int codePoint = str.codePointAt(index);
            count = codePoint < 128 ? 1 : 2;
            width += count;
            // index holds the char offset of the code point that made the width overflow, so it is
            // excluded from the result.
            if (width > maxWidth) {
                break;
            }
        }
        // Example: "ab中文" with maxWidth 3 reaches width 4 at "中" (offset 2) and returns "ab",
        // width 2; the result never exceeds maxWidth.
        return str.substring(0, index);
    }

    /**
     * Logs the plugin when verbose logging is on and returns the value from the delegated call
     * unchanged.
     */
    public static int getBundleVersion(net.wequick.small.g_2 plugin) {
        if (DebugLog.isVerbose()) {
            DebugLog.debug("torahlog KuqunUtilsCommon",
                    "getBundleVersion -插件直接调用有可能打包失败 plugin:" + plugin);
        }
        return net.wequick.small.h.b(plugin);
    }

    /**
     * An empty config value falls back to "酷群"; the result is cached, so later config changes are
     * not seen in this process.
     */
    public static String getKuqunName() {
        if (TextUtils.isEmpty(KuqunUtils.kuqunName)) {
            KuqunUtils.kuqunName = ConfigManager.getInstance().getString(ConfigKey.KUQUN_NAME);
            if (TextUtils.isEmpty(KuqunUtils.kuqunName)) {
                KuqunUtils.kuqunName = "酷群";
            }
        }
        return KuqunUtils.kuqunName;
    }

    /**
     * Each of the four getters reads its slot and calls loadName only while the slot is empty; the
     * others follow the same pattern.
     */
    public static String getFirstName() {
        if (TextUtils.isEmpty(KuqunUtils.cachedNames[0])) {
            KuqunUtils.cachedNames[0] = loadName(0);
        }
        return KuqunUtils.cachedNames[0];
    }

    public static String getSecondName() {
        if (TextUtils.isEmpty(KuqunUtils.cachedNames[1])) {
            KuqunUtils.cachedNames[1] = loadName(1);
        }
        return KuqunUtils.cachedNames[1];
    }

    public static String getThirdName() {
        if (TextUtils.isEmpty(KuqunUtils.cachedNames[2])) {
            KuqunUtils.cachedNames[2] = loadName(2);
        }
        return KuqunUtils.cachedNames[2];
    }

    public static String getFourthName() {
        if (TextUtils.isEmpty(KuqunUtils.cachedNames[3])) {
            KuqunUtils.cachedNames[3] = loadName(3);
        }
        return KuqunUtils.cachedNames[3];
    }

    /**
     * Filling slots from one config read means the first getter call usually fills the other slots
     * too.
     */
    private static String loadName(int idx) {
        // 配置为逗号分隔的名称列表
        String raw = ConfigManager.getInstance()
                .getString(ConfigKey.LIVE_TAB_NAMES);
        if (TextUtils.isEmpty(raw)) {
            raw = "语音直播,语音直播,语音直播,语音直播";
        }
        // split drops trailing empty parts: "A,B,," gives two entries, so slots 2 and 3 stay
        // unfilled by the loop and loadName returns the default for them.
        String[] arr = raw.split(",");
        if (idx >= 0 && idx < arr.length) {
            // Up to four entries are copied; an empty middle entry, as in "A,,C", becomes the
            // default name before it is cached.
            for (int i = 0; i < Math.min(cachedNames.length, arr.length); i++) {
                if (TextUtils.isEmpty(arr[i])) {
                    arr[i] = "语音直播";
                }
                // Only the third and fourth names are cut to 12 characters; the first two keep
                // their full length.
                if (i >= 2 && arr[i].length() > 12) {
                    arr[i] = arr[i].substring(0, 12);
                }
                KuqunUtils.cachedNames[i] = arr[i];
            }
            return KuqunUtils.cachedNames[idx];
        }
        return "语音直播";
    }

    /**
     * Config is read with a default of 3; a negative config value keeps the sentinel state and is
     * read again on each call.
     */
    public static int getCachedMaxCount() {
        if (KuqunUtils.cachedMaxCount < 0) {
            KuqunUtils.cachedMaxCount = ConfigManager.getInstance()
                    .getInt(
                            ConfigKey.KUQUN_MAX_COUNT,
                            3);
        }
        return KuqunUtils.cachedMaxCount;
    }

    /**
     * Replaces every "酷群" in the string with the configured name; null and empty strings are
     * returned as they are.
     */
    public static String replaceKuqunName(String originalStr) {
        if (!TextUtils.isEmpty(originalStr) && originalStr.contains("酷群")) {
            originalStr = originalStr.replace("酷群", getKuqunName());
        }
        return originalStr;
    }

    /**
     * Opens the user center page for userId with source 5 and the page label "酷群".
     */
    public static void openUserCenter(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong("guest_user_id", userId);
        bundle.putInt("source", 5);
        bundle.putString("user_info_source_page", "酷群");
        FragmentRouter.getInstance().startFragment("kugou@common@NewestUserCenterMainFragment", bundle);
    }

    /**
     * Removes items whose status is 0 from the list itself and returns that same list; null or
     * empty lists come back unchanged.
     */
    public static List<MiniChildBean2> removeZeroItems(List<MiniChildBean2> items) {
        if (items == null || items.isEmpty()) {
            return items;
        }
        Iterator<MiniChildBean2> it = items.iterator();
        while (it.hasNext()) {
            MiniChildBean2 bean = it.next();
            if (bean.status == 0) {
                it.remove();
            }
        }
        return items;
    }

    /**
     * The first successful result is cached for the process: in landscape the second element of
     * the screen size, otherwise the first.
     */
    public static int getScreenSize(DelegateFragment fragment) {
        if (KuqunUtils.cachedScreenSize == 0) {
            if ((fragment.getResources() == null || fragment.getResources().getConfiguration() == null)) {
                return DisplayUtils.getScreenWidth(fragment.getContext());
            }
            int[] widthHeight = DisplayUtils.getScreenSize(fragment.getContext());
            // The orientation at the first call decides which element is cached; later calls
            // return it whatever the orientation is then.
            if (fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                KuqunUtils.cachedScreenSize = widthHeight[1];
            } else {
                KuqunUtils.cachedScreenSize = widthHeight[0];
            }
        }
        return KuqunUtils.cachedScreenSize;
    }

    /**
     * A switch value of 0, also the default when the key is absent, means disabled; any other
     * value means enabled.
     */
    public static boolean isFeatureDisabled() {
        return ConfigManager.getInstance().getInt(ConfigKey.KUQUN_FEATURE_SWITCH, 0)
                == 0;
    }

    public static String getLiveAnimPath(String type) {
        File file = getLiveAnimFile(type);
        return file != null ? file.getAbsolutePath() : "";
    }

    /**
     * The cache location is keyed by the MD5 of the fixed string "liveAnim" plus type; a missing
     * context or any exception gives null.
     */
    public static File getLiveAnimFile(String type) {
        Context context = KGCommonApplication.getContext();
        if (context == null) {
            return null;
        }
        try {
            // getLiveAnimPath turns a null file into an empty path, so callers see "" in the same
            // cases.
            return FileCacheUtil.getCacheFile(context, Md5Utils
                    .md5("liveAnim"), type);
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return null;
    }

    /**
     * Runs on the background executor, so preference reads and file deletion stay off the calling
     * thread.
     */
    public static void checkCacheExpiry() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long etagUpdateTime1 = PreferenceManager2.getInstance()
                        .getLiveAnimUpdateTime();
                long etagUpdateTime2 = PreferenceManager2.getInstance()
                        .getLiveAnimResUpdateTime();
                int lastDownloadType = PreferenceManager2.getInstance()
                        .getLiveAnimDownloadType();
                // Download type 1 means nothing to check; clearCache sets it, so one clearing
                // stops later runs from clearing again.
                if (lastDownloadType != 1) {
                    if (lastDownloadType == 2 || etagUpdateTime1 > 0 ||
                            etagUpdateTime2 > 0) {
                        // The newest of the two update times is used, and the cache is cleared
                        // once it is more than 30 days (2,592,000,000 ms) old.
                        long diff = System.currentTimeMillis() - Math.max(etagUpdateTime1,
                                etagUpdateTime2);
                        if (diff > 30 * 24 * 60 * 60 * 1000L) {
                            clearCache();
                        }
                    } else if (lastDownloadType == 0) {
                        // With type 0 and no recorded update times, an empty path sets type 1
                        // without deleting, and a resolved path clears the cache.
                        if (TextUtils.isEmpty(getLiveAnimPath("0"))) { // 判断已经下载的当前资源
                            PreferenceManager2.getInstance()
                                    .setLiveAnimDownloadType(1);
                        } else {
                            clearCache();
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds the second element of the size results for the "0" location and the "3" subfolder of
     * the "1" location, the same two locations clearCache deletes.
     */
    public static long getCacheSize() {
        long[] arrayA = CacheSizeCalculator.getDirSize(KuqunUtils.getLiveAnimPath("0"));
        long[] arrayB = CacheSizeCalculator.getDirSize(
                KuqunUtils.getLiveAnimPath("1") + File.separator + "3");
        return arrayA[1] + arrayB[1];
    }

    /**
     * cacheCleared is set before the files are deleted, so it is true even if a deletion fails.
     */
    public static void clearCache() {
        KuqunUtils.cacheCleared = true;
        CacheSizeCalculator.delete(
                getLiveAnimFile("0"));
        CacheSizeCalculator.delete(
                getLiveAnimFile("1" + File.separator + "3"));
        // Setting download type 1 marks the cache as handled, so checkCacheExpiry skips its checks
        // afterwards.
        PreferenceManager2.getInstance()
                .setLiveAnimDownloadType(1);
    }

    /**
     * Types 1 to 3 map to fixed labels; any other value, including 0 and negatives, gives "其他".
     */
    public static String getTypeLabel(int type) {
        switch (type) {
            case 1:
                return "点歌";
            case 2:
                return "添加曲库";
            case 3:
                return "添加打碟";
            default:
                return "其他";
        }
    }
}
