/*
 * Builds analytics trace tasks for MV page actions and for audio-quality list interactions, and
 * hands each one to BackgroundServiceUtil.trace. MV events copy the MV's source name, genre and
 * status into the task's source, sn and ivar1 fields when an MV is given. Quality events map an
 * AudioQuality to a per-quality event through a switch. Each overload without a source forwards an
 * empty string, and an empty or null source produces tasks with no source set. All methods are
 * static and share no state, so they can be called in any order.
 */
package com.zaltatro.android.mv.download;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.statistics.trace.task.ShareTraceTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * MV 及音质相关的埋点工具类
 */
public class MvTraceUtils {
    
    // ========== MV 操作埋点 ==========
    
    /**
     * MV 操作按钮埋点
     * 
     * @param isPlay 是否播放状态
     * @param mv MV对象
     */
    public static void traceMvAction(boolean isPlay, MV mv) {
        // The event is chosen by the play flag alone, so a null MV still yields a trace that
        // carries only the event.
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(),
                isPlay ? EasyTraceEvent.MV_ACTION_PLAYING : EasyTraceEvent.MV_ACTION_NOT_PLAYING);
        if (mv != null) {
            task.setSource(mv.getSourceName());
            task.setSn(mv.getGenre());
            task.setIvar1(String.valueOf(mv.getStatus()));
        }
        BackgroundServiceUtil.trace(task);
    }
    
    /**
     * A tap on the MV page's download button: whether the page was in full screen, and the MV's
     * source, genre and status when there is one.
     */
    public static void traceDownloadClick(boolean fullScreen, MV mv) {
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.MV_DOWNLOAD_CLICK);
        // The label depends only on the fullScreen flag: true gives the full-screen label and
        // false the portrait label. It is set before the null check, so it is recorded even
        // without an MV.
        task.setSvar1(fullScreen ? "全屏" : "竖屏");
        if (mv != null) {
            task.setSource(mv.getSourceName());
            task.setSn(mv.getGenre());
            task.setIvar1(String.valueOf(mv.getStatus()));
        }
        BackgroundServiceUtil.trace(task);
    }

    // ========== MV 点击埋点 ==========
    
    /**
     * MV 点击埋点
     * 有 shareUrl 时额外附带 shareUrl 和状态
     * 
     * @param mv MV对象
     */
    public static void traceMvClick(MV mv) {
        // Unlike the other MV traces, a null MV sends nothing at all, since every field below is
        // read from the MV.
        if (mv == null) {
            return;
        }
        EasyTraceTask task;
        // A non-empty share URL switches to ShareTraceTask, whose extra joins the status with a
        // fixed suffix; for example, status 2 gives "2:4". Otherwise a plain task with the same
        // event is used.
        if (!TextUtils.isEmpty(mv.getShareUrl())) {
            task = new ShareTraceTask(KGCommonApplication.getContext(),
                    EasyTraceEvent.MV_CLICK).setShareUrl(mv.getShareUrl()).setExtra(mv.getStatus() + ":4");
        } else {
            task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.MV_CLICK);
        }
        task.setSource(mv.getSourceName());
        task.setSn(mv.getGenre());
        task.setIvar1(String.valueOf(mv.getStatus()));
        // The full-play record is saved before the trace is queued, using the same status and
        // source name that go into the task.
        VideoFullPlayMatcher.saveRecord(5, mv.getStatus(), mv.getSingerName(), mv.getSourceName());
        
        BackgroundServiceUtil.trace(task);
    }
    
    // ========== MV 额外操作埋点 ==========
    
    /**
     * MV 额外操作埋点
     * 
     * @param mv MV对象
     */
    public static void traceMvExtra(MV mv) {
        // Uses the same field mapping as traceMvAction but under the extra-action event; a null MV
        // gives a bare event.
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), 
                EasyTraceEvent.MV_EXTRA_ACTION);
        if (mv != null) {
            task.setSource(mv.getSourceName());
            task.setSn(mv.getGenre());
            task.setIvar1(String.valueOf(mv.getStatus()));
        }
        BackgroundServiceUtil.trace(task);
    }
    
    // ========== 音质选择点击埋点 ==========
    
    /**
     * 音质选择点击埋点（不带来源）
     * 
     * @param quality 音质档位
     */
    public static void traceQualityTap(AudioQuality quality) {
        // Delegates with an empty source, which the callee treats the same as null, so no source
        // field is set.
        traceQualityTapWithSource(quality, "");
    }
    
    /**
     * 音质选择点击埋点（带来源）
     * 统计统一的点击事件，以及对应音质的点击事件
     * 
     * @param quality 音质档位
     * @param source 来源，空字符串表示无来源
     */
    public static void traceQualityTapWithSource(AudioQuality quality, String source) {
        // A null quality sends nothing, not even the unified tap event.
        if (quality == null) {
            return;
        }
        // Stays null for RQ and any other value without a case, so those taps log only the unified
        // QUALITY_TAP event.
        EasyTraceEvent qualityEvent = null;
        switch (quality) {
            case LE:
                qualityEvent = EasyTraceEvent.QUALITY_TAP_LE;
                break;
            case SD:
                qualityEvent = EasyTraceEvent.QUALITY_TAP_SD;
                break;
            case HD:
                qualityEvent = EasyTraceEvent.QUALITY_TAP_HD;
                break;
            case SQ:
                qualityEvent = EasyTraceEvent.QUALITY_TAP_SQ;
                break;
            default:
                break;
        }
        
        // TextUtils.isEmpty treats null like "", so a null source takes the no-source branch.
        // Either branch sends the unified event first and then the per-quality one, as two
        // separate tasks.
        if (!TextUtils.isEmpty(source)) {
            // 有来源：统一事件和具体音质事件都加source
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.QUALITY_TAP)
                            .setSource(source));
            if (qualityEvent != null) {
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(KGCommonApplication.getContext(), qualityEvent)
                                .setSource(source));
            }
        } else {
            // 无来源：统一事件和具体音质事件都不加source
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.QUALITY_TAP));
            if (qualityEvent != null) {
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(KGCommonApplication.getContext(), qualityEvent));
            }
        }
    }
    
    // ========== 音质列表曝光埋点 ==========
    
    /**
     * 音质列表入口埋点（不带来源）
     */
    public static void traceListEntry() {
        // Forwards an empty source, so the entry event is sent without a source field.
        traceListEntryWithSource("");
    }
    
    /**
     * 音质列表入口埋点（带来源）
     * 
     * @param source 来源，空字符串表示无来源
     */
    public static void traceListEntryWithSource(String source) {
        if (!TextUtils.isEmpty(source)) {
            // 有来源：加source参数
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.QUALITY_LIST_ENTRY)
                            .setSource(source));
        } else {
            // 无来源：不加source参数
            BackgroundServiceUtil.trace(
                    new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.QUALITY_LIST_ENTRY));
        }
    }
    
    /**
     * 音质展示曝光埋点（不带来源）
     * 
     * @param quality 音质档位
     */
    public static void traceQualityShow(AudioQuality quality) {
        traceQualityShowWithSource(quality, "");
    }
    
    /**
     * 音质展示曝光埋点（带来源）
     * source为空时不加source字段
     * 
     * @param quality 音质档位
     * @param source 来源，空字符串表示无来源
     */
    public static void traceQualityShowWithSource(AudioQuality quality, String source) {
        if (quality == null) {
            return;
        }
        // Unlike the tap and download traces, RQ has its own show event here. Qualities without a
        // case leave this null, and then nothing is sent.
        EasyTraceEvent event = null;
        switch (quality) {
            case LE:
                event = EasyTraceEvent.QUALITY_SHOW_LE;
                break;
            case SD:
                event = EasyTraceEvent.QUALITY_SHOW_SD;
                break;
            case HD:
                event = EasyTraceEvent.QUALITY_SHOW_HD;
                break;
            case SQ:
                event = EasyTraceEvent.QUALITY_SHOW_SQ;
                break;
            case RQ:
                event = EasyTraceEvent.QUALITY_SHOW_RQ;
                break;
            default:
                break;
        }
        // Only one event is sent per call; there is no unified show event alongside it.
        if (event != null) {
            if (!TextUtils.isEmpty(source)) {
                // 有来源：加source参数
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(KGCommonApplication.getContext(), event)
                                .setSource(source));
            } else {
                // 无来源：不加source参数
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(KGCommonApplication.getContext(), event));
            }
        }
    }
    
    // ========== 音质下载埋点 ==========
    
    /**
     * 音质下载埋点（不带来源）
     * 
     * @param quality 音质档位
     */
    public static void traceQualityDownload(AudioQuality quality) {
        traceQualityDownloadWithSource(quality, "");
    }
    
    /**
     * 音质下载埋点（带来源）
     * source为空时不加source字段
     * 
     * @param quality 音质档位
     * @param source 来源，空字符串表示无来源
     */
    public static void traceQualityDownloadWithSource(AudioQuality quality, String source) {
        if (quality == null) {
            return;
        }
        // RQ has no case here, so an RQ download, like any unmatched quality, sends no trace.
        EasyTraceEvent event = null;
        switch (quality) {
            case LE:
                event = EasyTraceEvent.QUALITY_DOWNLOAD_LE;
                break;
            case SD:
                event = EasyTraceEvent.QUALITY_DOWNLOAD_SD;
                break;
            case HD:
                event = EasyTraceEvent.QUALITY_DOWNLOAD_HD;
                break;
            case SQ:
                event = EasyTraceEvent.QUALITY_DOWNLOAD_SQ;
                break;
            default:
                break;
        }
        if (event != null) {
            if (!TextUtils.isEmpty(source)) {
                // 有来源：加source参数
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(KGCommonApplication.getContext(), event)
                                .setSource(source));
            } else {
                // 无来源：不加source参数
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(KGCommonApplication.getContext(), event));
            }
        }
    }
}
