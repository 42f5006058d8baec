/*
 * Provides MV helpers: count and date text formatting, building the quality selection entity from
 * an MV's per-quality file sizes, sorting, removing an MV with optional deletion of its downloaded
 * files, and the upload-MV entry flow. The date methods are instance methods on a lazily created
 * singleton because they share SimpleDateFormat fields, which formatDateText creates before its
 * helpers run; the other helpers are static. deleteMvWithLocalFiles gathers file ids from the
 * download task table and the cache, removes duplicates, and hands them with the MV to a
 * confirmation dialog that reports back through a listener kept in a static field. openUploadMv
 * branches on login, a user-id rollout and phone binding before opening the video picker or a web
 * guide.
 */
package com.zaltatro.android.mv.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.dialog.BatchDialog;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.mv.list.MvFavoriteHelper;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.netmusic.discovery.video.SelectVideoFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.config.channel.PlayerChannel;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.BindPhoneHelper;
import com.zaltatro.common.useraccount.utils.ResultCallback;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LogUtil;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MvUtils {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MvUtils sInstance;
    /**
     * fullDateFormat and monthDayFormat stay null until formatDateText first runs.
     * formatRecentTime, formatDayLabel and formatYearDate read them without a null check, so they
     * must only be reached after that initialization.
     */
    protected SimpleDateFormat fullDateFormat = null;
    protected SimpleDateFormat monthDayFormat = null;
    /**
     * Replaced with a new instance for the given pattern on every formatDateText call.
     */
    private SimpleDateFormat inputDateFormat = null;

    public static MvUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MvUtils();
        }
        return sInstance;
    }
    
    // ========== 数字格式化方法 ==========
    
    /**
     * 格式化数量（万为单位）
     * 小于10000的非负数直接显示，其他按万显示并向下保留1位小数
     * 例如：
     * - 5000 -> "5000"
     * - 12345 -> "1.2万"
     * - 123456 -> "12.3万"
     * 
     * @param count 原始数量
     * @return 格式化后的字符串
     */
    public static String formatCountWan(int count) {
        // Negative counts skip this branch and are also shown in 万.
        if (count < 10000 && count >= 0) {
            // 小于10000直接显示原数字
            return String.valueOf(count);
        }
        // 其他情况按万显示（保留1位小数）
        DecimalFormat df = new DecimalFormat("#.#");
        // DOWN truncates instead of rounding; for example, 19999 gives 1.9999, which is formatted
        // as "1.9万" rather than "2万".
        df.setRoundingMode(RoundingMode.DOWN);
        double wan = count / 10000.0;
        return df.format(wan) + "万";
    }
    
    /**
     * 格式化数量，与 formatCountWan 相同
     * 
     * @param count 原始数量
     * @return 格式化后的字符串
     */
    public static String formatCountShort(int count) {
        return formatCountWan(count);
    }
    
    /**
     * 格式化日期文本
     * @param dateText 原始日期文本
     * @param pattern 日期格式
     * @return 格式化后的日期文本，失败返回空字符串
     */
    public String formatDateText(String dateText, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return "";
        }
        // Both shared formats are created together on first use, and the helper methods depend on
        // them.
        if (fullDateFormat == null || monthDayFormat == null) {
            initDateFormats();
        }
        String formatText = "";
        try {
            // Parses dateText with the caller's pattern; a parse failure or a null dateText lands
            // in the catch and returns "".
            inputDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
            Date inputDate = inputDateFormat.parse(dateText);
            long inputDateStamp = inputDate.getTime();
            // Formatting the current time as yyyy-MM-dd and parsing it back gives midnight at the
            // start of today in the default time zone.
            String curDateText = fullDateFormat.format(System.currentTimeMillis());
            Date currentDate = fullDateFormat.parse(curDateText);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            int curMonth = calendar.get(Calendar.MONTH);
            int curDay = calendar.get(Calendar.DAY_OF_MONTH);
            // On the first day of the year (month 0, day 1) the shorter formatRecentTime labels
            // are used. Every other day goes through formatDayLabel, which adds "昨天" and
            // year-aware dates.
            if (curMonth == 0 && curDay == 1) {
                formatText = formatRecentTime(inputDateStamp, dateText);
            } else {
                formatText = formatDayLabel(inputDateStamp, dateText);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return formatText;
    }
    
    private void initDateFormats() {
        fullDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        monthDayFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
    }
    
    protected String formatRecentTime(long time, String timeStampText) {
        String formatText = "";
        try {
            String date = fullDateFormat.format(System.currentTimeMillis());
            Date dayTimeStamp = fullDateFormat.parse(date);
            long dayTime = dayTimeStamp.getTime();
            // Times less than a day after today's midnight, including all past times, fall into
            // this branch. A time a full day or more ahead gives "最新上架".
            if (time - dayTime < 24 * 60 * 60 * 1000L) {
                if (time >= dayTime) {
                    formatText = "今天";
                } else {
                    // On this path an earlier date is shown in full yyyy-MM-dd form, so a release
                    // from yesterday appears as a complete date rather than "昨天".
                    formatText = fullDateFormat.format(time);
                }
            } else {
                formatText = "最新上架";
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return formatText;
    }
    
    protected String formatDayLabel(long time, String timeStampText) {
        String formatText = "";
        try {
            String date = fullDateFormat.format(System.currentTimeMillis());
            Date dayTimeStamp = fullDateFormat.parse(date);
            long dayTime = dayTimeStamp.getTime();
            // Worked case with midnight M: a time of M plus 25 hours gives "最新上架", M plus 3 hours
            // gives "今天", and M minus 5 hours gives "昨天". Anything before M minus 24 hours is
            // handed to formatYearDate.
            if (time - dayTime >= 24 * 60 * 60 * 1000L) {
                formatText = "最新上架";
            } else {
                if (time >= dayTime) {
                    formatText = "今天";
                } else if (time < dayTime && time >= dayTime - 24 * 60 * 60 * 1000L) {
                    formatText = "昨天";
                } else {
                    formatText = formatYearDate(time, dayTimeStamp);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return formatText;
    }
    
    protected String formatYearDate(long time, Date dayDate) {
        String dateText = "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int videoYear = calendar.get(Calendar.YEAR);
            calendar.setTime(dayDate);
            // Compares the year of the time with the year of today's midnight: the same year gives
            // MM-dd, and any other year gives the full yyyy-MM-dd.
            if ((calendar.get(Calendar.YEAR) - videoYear) == 0) {
                dateText = monthDayFormat.format(time);
            } else {
                dateText = fullDateFormat.format(time);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return dateText;
    }
    
    public static boolean isAutoRotateDisabled(Context context) {
        try {
            // Reads the system auto-rotate setting, defaulting to 0 when it is missing.
            int switchKey = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            // Only the value 1 counts as enabled. Any other value, or an exception while reading
            // the setting, is reported as disabled.
            return switchKey != 1;
        } catch (Exception e) {
            return true;
        }
    }
    
    // ========== MV数量格式化方法 ==========
    
    /**
     * 格式化MV播放/上传数量
     * 
     * 显示规则：
     * - 0 到 1万以下：完整数字显示（如："5835"）
     * - 1亿以下（含负数）：显示为 x.x万 格式（如："12.3万"）
     * - ≥ 1亿：显示为 x.x亿 格式（如："1.2亿"）
     * 
     * @param count 原始数量
     * @return 格式化后的字符串
     */
    private static String formatCountWithUnit(int count) {
        if (count >= 0 && count < 10000) {
            // 小于1万，显示完整数字
            return String.valueOf(count);
        } else if (count < 100000000) {
            // 1亿以下，显示为 x.x万
            DecimalFormat df = new DecimalFormat("#.#");
            // The division is done in float and widened, then formatted with DecimalFormat's
            // default half-even rounding. For example, 12345 gives 1.2345 and "1.2万", while 99999
            // gives 9.9999 and "10万".
            double wan = count / 10000.0f;
            return df.format(wan) + "万";
        } else {
            // 大于等于1亿，显示为 x.x亿
            DecimalFormat df = new DecimalFormat("#.#");
            // Handles counts of 1亿 and more; for example, 123456789 gives 1.23456789 and "1.2亿".
            double yi = count / 100000000.0f;
            return df.format(yi) + "亿";
        }
    }
    
    /**
     * 格式化MV播放/上传数量（紧凑版）
     * 例如：
     * - 5835 -> "5835"
     * - 100000 -> "10万"
     * - 12345678 -> "1235万"
     * - 123456789 -> "1.2亿"
     * 
     * @param count 原始数量
     * @return 格式化后的字符串
     */
    public static String formatCountCompact(int count) {
        // 1000万到1亿之间显示为整数的 "xxxx万"
        if (count >= 10000000 && count < 100000000) {
            // The "#" pattern drops the decimal with half-even rounding; for example, 12345678
            // gives 1234.5678 and "1235万". Below 1000万 and from 1亿 upward, formatCountWithUnit
            // decides instead.
            DecimalFormat df = new DecimalFormat("#");
            double wan = count / 10000.0f;
            return df.format(wan) + "万";
        }
        return formatCountWithUnit(count);
    }
    
    /**
     * 从MV构建音质选择实体
     */
    public static MvSelectDialog.MvSelectEntity buildSelectEntity(MV mv) {
        // A null MV yields an entity with no sizes set.
        MvSelectDialog.MvSelectEntity entity = new MvSelectDialog.MvSelectEntity();
        if (mv != null) {
            // A null genre becomes "", so the entity never carries a null genre.
            entity.genre = mv.getGenre() == null ? "" : mv.getGenre();
            // The LE slot takes the MV's SQ size only on the SQ channel or on a blacklisted phone.
            // SD and HD sizes are copied in every case.
            if (PlayerChannel.isSqChannel() || AudioEffectPreferences.getInstance().isPhoneInMvBlackList()) {
                entity.leSize = mv.getSizeSq();
            }
            entity.sdSize = mv.getSizeSd();
            entity.hdSize = mv.getSizeHd();
            // Off the SQ channel, the SQ and RQ slots are filled from the URL size and the LQ
            // size. On the SQ channel they stay unset here.
            if (!PlayerChannel.isSqChannel()) {
                entity.sqSize = mv.getSizeUrl();
                entity.rqSize = mv.getSizeLq();
            }
            
            // 数据不可用时，改用另一组文件大小
            if (!entity.hasQuality()) {
                // When the entity reports no quality, the slots skipped above are filled instead.
                // Off the SQ channel this is the LE slot; on the SQ channel it is the SQ slot,
                // plus RQ only when that SQ size is zero or less.
                if (!PlayerChannel.isSqChannel()) {
                    entity.leSize = mv.getSizeSq();
                } else {
                    entity.sqSize = mv.getSizeUrl();
                    if (entity.sqSize <= 0) {
                        entity.rqSize = mv.getSizeLq();
                    }
                }
            }
            // The small-screen limit is applied last, after the fallback, so it also covers any
            // sizes added there.
            if (isSmallScreen()) {
                // 小屏幕时移除 SQ
                entity.limitForSmallScreen();
            }
        }
        return entity;
    }
    
    /**
     * 机器是否小屏幕（或在MV黑名单中）
     */
    private static boolean isSmallScreen() {
        int[] size = DisplayUtils.getScreenSize(KGApplication.getContext());
        // Uses the longer side, so orientation does not matter; for example, 480x800 counts as
        // small and 720x1280 does not. A phone on the MV blacklist also counts as small.
        return (Math.max(size[0], size[1]) <= 800) || AudioEffectPreferences.getInstance().isPhoneInMvBlackList();
    }
    
    /**
     * 是否有任一音质为已下载状态
     */
    public static boolean isEntityAvailable(MvSelectDialog.MvSelectEntity entity) {
        if (entity == null) {
            return false;
        }
        // Returns true if any of the five quality states is STATE_DOWNLOADED.
        return entity.hdState == CacheClearer.STATE_DOWNLOADED || entity.leState == CacheClearer.STATE_DOWNLOADED ||
                entity.rqState == CacheClearer.STATE_DOWNLOADED || entity.sdState == CacheClearer.STATE_DOWNLOADED
                || entity.sqState == CacheClearer.STATE_DOWNLOADED;
    }
    
    /**
     * MV降序排序
     */
    public static void sortByTimeDesc(ArrayList<MV> mvList) {
        // Sorts in place by bitrate value, largest first. Long.signum turns the long difference
        // into -1, 0 or 1 for the comparator.
        Collections.sort(mvList, new Comparator<MV>() {
            @Override
            public int compare(MV o1, MV o2) {
                return Long.signum(o2.getBitrateValue() - o1.getBitrateValue());
            }
        });
    }
    
    // ========== 删除相关方法 ==========
    
    public interface OnMvDeleteListener{
        void onMvDeleted(MV mv);
    }
    
    /**
     * Holds the most recent listener passed to deleteMvWithLocalFiles. It is read only when a
     * dialog is confirmed, so a later call replaces the listener of an earlier dialog that is
     * still open.
     */
    private static OnMvDeleteListener deleteListener;
    
    /**
     * 删除MV收藏，并可同时删除本地文件
     * 
     * @param fragment DelegateFragment
     * @param mv MV对象
     * @param listener 删除成功后的回调
     */
    public static void deleteMvWithLocalFiles(final DelegateFragment fragment,
            final MV mv, OnMvDeleteListener listener) {
        // The listener is stored before the null check, so even a call with a null MV replaces it.
        deleteListener = listener;
        if (mv == null) {
            return;
        }
        
        // 1. 查询所有相关的本地下载文件
        final ArrayList<Long> deleteFileIds = new ArrayList<>();
        String[] hashes = mv.getAllHashes();
        if (hashes != null && hashes.length > 0) {
            // Looks up download tasks by every hash of the MV; only tasks with a positive file id
            // and state 3 contribute ids.
            List<DownloadTask> downloadTasks = DownloadTaskDao.getDownloadTaskByKey(new ArrayList<>(Arrays.asList(hashes)));
            if (downloadTasks != null && !downloadTasks.isEmpty()) {
                for (DownloadTask downloadTask : downloadTasks) {
                    if (downloadTask.getFileId() > 0 && downloadTask.getState() == 3) {
                        deleteFileIds.add(downloadTask.getFileId());
                    }
                }
            }
        }
        
        // 2. 检查是否有可用的音质版本
        MvSelectDialog.MvSelectEntity selectEntity = MvUtils.buildSelectEntity(mv);
        // Cached files are checked only when the built entity reports some quality.
        if (selectEntity != null && selectEntity.hasQuality()) {
            List<KGFile> kgFiles = CacheClearer.getMvFiles(mv);
            if (kgFiles != null && !kgFiles.isEmpty()) {
                for (int i = 0; i < kgFiles.size(); i++) {
                    KGFile kgFile = kgFiles.get(i);
                    if (kgFile.getFileId() > 0) {
                        int state = CacheClearer.getDownloadState(kgFile);
                        AudioQuality audioQuality = AudioQuality.fromValue(kgFile.getQualityValue());
                        // States accumulate on the one entity, so once any file marks a quality as
                        // downloaded, each later file with a positive id also passes the check
                        // below.
                        selectEntity.setDownloadState(state, audioQuality);
                        if (MvUtils.isEntityAvailable(selectEntity)) {
                            deleteFileIds.add(kgFile.getFileId());
                            // An MV with unknown quality takes the quality of the first cached
                            // file that passes; later matches leave it unchanged.
                            if (mv.getQuality().getValue() == AudioQuality.UNKNOWN.getValue()) {
                                mv.setQuality(AudioQuality.fromValue(kgFile.getQualityValue()));
                            }
                        }
                    }
                }
            }
        }
        
        // 3. 去重
        ArrayList<Long> deleteFileIdsTemp = new ArrayList<>();
        // Ids can come from both the download tasks and the cache. Keeping first occurrences
        // preserves their order; for example, [5, 7, 5] becomes [5, 7].
        for (long fileId : deleteFileIds) {
            if (!deleteFileIdsTemp.contains(fileId)) {
                deleteFileIdsTemp.add(fileId);
            }
        }
        
        // 4. 转换为数组
        long[] deleteFileIdArray = new long[deleteFileIdsTemp.size()];
        for (int i = 0; i < deleteFileIdsTemp.size(); i++) {
            deleteFileIdArray[i] = deleteFileIdsTemp.get(i);
        }
        
        // 5. 准备额外数据
        Intent extraSource = new Intent();
        // The MV travels in the intent as Serializable and is read back in onConfirm, so MV must
        // implement Serializable for this cast to succeed.
        extraSource.putExtra("delete_source_data", (Serializable) mv);
        
        // 6. 调用系统删除工具
        KGSystemUtil.deleteLocalAudioByFileId(
            fragment.getContext(),
            deleteFileIdArray,
            13,
            "删除视频",
            "确定将该视频从收藏中移除？",
            "同时删除已下载的本地文件",
            extraSource,
            new BatchDialog() {
                @Override
                public void onConfirm(Intent extraSource) {
                    // Uses the MV read from the intent rather than the captured parameter.
                    MV mv = (MV) extraSource.getSerializableExtra("delete_source_data");
                    // Falls back to Initiator.from(4L) when the fragment's page key yields none.
                    Initiator initiator = Initiator.from(fragment.getPageKey());
                    long result = MvFavoriteHelper.addMvToPlaylist(initiator == null ? Initiator.from(4L) : initiator, UserPrefs.getValidUserId(), mv, "歌曲菜单");
                    // The listener is notified only when the call returns a positive result and a
                    // listener is set; cancelling does nothing.
                    if (result > 0) {
                        if (deleteListener != null) {
                            deleteListener.onMvDeleted(mv);
                        }
                    }
                }
                
                @Override
                public void onCancel(Intent extraSource) {
                }
            }
        );
    }
    
    /**
     * 打开上传MV 入口
     * @param fragment 当前Fragment
     */
    public static void openUploadMv(DelegateFragment fragment) {
        // Logged-out users are sent to login, and nothing else happens.
        if (!UserPrefs.hasValidUser()) {
            FragmentLauncher.startLogin(fragment, "其他");
        } else {
            if (isInUploadGrayscale()) {
                // A stored value of 1 skips the phone check. That value is written below after a
                // successful check.
                if (UserPrefs.getKey148Value() == 1) {
                    openSelectVideo(fragment);
                } else {
                    // 用户是否绑定过手机号
                    BindPhoneHelper.checkBound(fragment.getContext(), false, new ResultCallback() {
                        @Override
                        public void onResult(Object res) {
                            handleBindResult((Boolean) res);
                        }
                        public void handleBindResult(Boolean result) {
                            if (result) {
                                // 已绑定过手机号
                                openSelectVideo(fragment);
                                // Stores the bound state so later calls open the picker directly.
                                UserPrefs.setKey148Value(1);
                            } else {
                                MessageDialog dialog = new MessageDialog(fragment.getContext());
                                dialog.setMessage("上传视频请先绑定手机");
                                dialog.setTitleVisible(false);
                                // Only the positive button acts, opening the screen for setting or
                                // binding a phone; negative and option clicks do nothing.
                                dialog.setButtonMode(2);
                                dialog.setOnDialogClickListener(new DialogClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        SetOrBindPhoneActivity.start(fragment.getContext());
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }

                                    @Override
                                    public void onOptionClick(DialogOption option) {
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                }
            } else {
                // Users outside the rollout get a web guide. The configured URL is used when
                // present; otherwise the built-in address is used.
                String url = ConfigManager.getInstance().getString(AppConstants.UPLOAD_MV_GUIDE_URL);
                if (TextUtils.isEmpty(url)) {
                    url = "https://activity.example/vo-activity/b432a1d0-2d42-11ea-8b2a-c3556712becb/index.html";
                }
                Bundle bundle = new Bundle();
                bundle.putString("web_url", url);
                FragmentLauncher.launch(KGFelxoWebFragment.class, bundle);
                // Reports a guide event after the page is launched.
                StatisticsReporter.traceEvent(FlowStatKeys.UPLOAD_MV_GUIDE);
            }
        }
    }
    
    /**
     * 判断是否进入上传MV灰度范围
     * (userId % 10 <= 配置内限制数字) 时可上传
     * @return true 可进行上传操作
     */
    private static boolean isInUploadGrayscale() {
        // With the default of -1, a non-negative user id never qualifies, while a limit of 9
        // admits every non-negative id. For example, id 123457 leaves remainder 7 and is allowed
        // only when the limit is 7 or more.
        int limitNum = ConfigManager.getInstance().getInt(AppConstants.UPLOAD_MV_GRAY_LIMIT, -1);
        long longUserId = UserPrefs.getValidUserId();
        return longUserId % 10 <= limitNum;
    }
    
    /**
     * 打开选择视频页面
     * @param fragment 当前Fragment
     */
    public static void openSelectVideo(DelegateFragment fragment) {
        Bundle arguments = new Bundle();
        // Marks the picker as opened from the MV upload entry; the trace then records that entry
        // with a fixed tab label.
        arguments.putBoolean("fromUgcMv", true);
        fragment.startFragment(SelectVideoFragment.class, arguments);
        StatisticsReporter.traceTask(new EasyTraceTask(fragment.getContext(), EasyTraceKeys.UPLOAD_VIDEO_ENTRY).setSvar1("我的-音乐-视频tab"));
    }
}
