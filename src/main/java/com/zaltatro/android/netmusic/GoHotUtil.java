/*
 * Opens the "go hot" web page for a song and logs an analytics event. The three short overloads
 * call openGoHotPage with the default entry trace, a non-new-instance launch, or both.
 * openGoHotPage reads the mix id, source and display name from whichever of five song types it
 * receives. It shows a toast when no positive mix id is found, and otherwise starts the web
 * fragment with a URL ending in the mix id. It then reports the event on the background executor
 * so reporting does not hold up the launch.
 */
package com.zaltatro.android.netmusic;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.MenuTitleHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class GoHotUtil {

    public static <T> void openGoHot(T object) {
        openGoHotPage(object, EasyTraceKeys.GO_HOT_ENTRY, false);
    }

    public static <T> void openGoHotWithTrace(T object, EasyTraceEvent trace) {
        openGoHotPage(object, trace, false);
    }

    public static <T> void openGoHotWithInstanceFlag(T object, boolean newInstanceFlag) {
        openGoHotPage(object, EasyTraceKeys.GO_HOT_ENTRY, newInstanceFlag);
    }

    public static <T> void openGoHotPage(final T object, final EasyTraceEvent trace, boolean newInstanceFlag) {
        DebugLog.log("GoHotUtil", "checkGo() object: " + object);
        // The body runs when the feature is enabled or an object is given. A null object or one of
        // an unlisted type leaves mixid at 0 and ends at the toast.
        if (MenuTitleHelper.getInstance().isGoHotEnabled() || object != null) {
            long mixid = 0;
            String fromPage = "";
            String fromSn = "";
            if (object instanceof LocalMusic) {
                mixid = ((LocalMusic) object).getMixId();
                fromPage = ((LocalMusic) object).getSource();
                fromSn = ((LocalMusic) object).getDisplayName();
            } else if (object instanceof KGMusicForUI) {
                mixid = ((KGMusicForUI) object).getMixId();
                fromPage = ((KGMusicForUI) object).getSource();
                fromSn = ((KGMusicForUI) object).getDisplayName();
            } else if (object instanceof KGMusic) {
                mixid = ((KGMusic) object).getMixId();
                fromPage = ((KGMusic) object).getSource();
                fromSn = ((KGMusic) object).getDisplayName();
            } else if (object instanceof KGSong) {
                mixid = ((KGSong) object).getMixId();
                fromPage = ((KGSong) object).getSource();
                fromSn = ((KGSong) object).getDisplayName();
            } else if (object instanceof KGFileForUI) {
                // For this type the fields come from the wrapped KGMusic rather than the object
                // itself.
                KGMusic music = ((KGFileForUI) object).getMusic();
                mixid = music.getMixId();
                fromPage = music.getSource();
                fromSn = music.getDisplayName();
            }
            if (mixid <= 0) {
                // The configured tip is used when it is set, and the built-in Chinese text
                // otherwise.
                String alert = ConfigManager.getInstance().getString(ConfigKeys.GO_HOT_UNAVAILABLE_TIP);
                if (TextUtils.isEmpty(alert)) {
                    alert = "咦，该歌曲暂时无法音乐推，请选择其他歌曲进行投放";
                }
                ToastUtils.show(KGCommonApplication.getContext(), alert);
                return;
            }

            // The mix id is appended after the page's create route.
            String url = "https://activity.music.example/vo-activity/2ccd2800-7d5b-11ea-bd83-e73dc97ba287/index-Android.html#/create/" + mixid;
            Bundle localBundle = new Bundle();
            localBundle.putString("web_url", url);
            localBundle.putString("web_title", "");
            // The new-instance key is added only when requested. Otherwise the bundle lacks it
            // entirely.
            if (newInstanceFlag) {
                localBundle.putBoolean("flag_new_instance", true);
            }
            FragmentLauncher.startFragment(KGFelxoWebFragment.class, localBundle);

            // 数据报表用
            final String taskFo = fromPage;
            // Final copies so the anonymous Runnable can capture them. String.valueOf turns a null
            // display name into the text "null".
            final String taskMixid = String.valueOf(mixid);
            final String taskSn = String.valueOf(fromSn);
            DebugLog.log("GoHotUtil", "checkGo() taskFo: " + taskFo + ", taskMixid: " + taskMixid + ", taskSn: " + taskSn);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The event records the source page, display name and mix id under the chosen
                    // trace.
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), trace)
                            .setFo(taskFo)
                            .setSn(taskSn)
                            .setScidAlbumid(taskMixid));
                }
            });
        }
    }
}
