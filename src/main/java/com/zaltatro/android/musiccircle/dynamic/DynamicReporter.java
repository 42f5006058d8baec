/*
 * Opens the report web page for a dynamic, after checking the network and the login, and records a
 * report statistic. Identity fields and a creation time in seconds are packed into a Bundle and
 * turned into the page's query string. The statistic's label depends on whether the caller is the
 * dynamic detail fragment or another page.
 */
package com.zaltatro.android.musiccircle.dynamic;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.fragment.DynamicDetailFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.share.countersign.utils.QueryStringBuilder;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DynamicReporter {

    public static void reportDynamic(DelegateFragment fragment, DynamicEntity entity, String from) {
        // Without a network the method returns silently; without a login it opens the login screen
        // and stops, so nothing is reported in either case.
        if (!MusicStoreUtils.checkNetwork(fragment.getContext())) {
            return;
        }

        if (!UserPrefs.isLogin()) {
            KGSystemUtil.startLoginFragment(fragment.getContext(), true, "其他");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("uid", entity.userId);
        bundle.putString("bid", "" + entity.bid);
        bundle.putString("s", entity.sourceId);
        bundle.putString("dt", entity.dt);
        bundle.putString("hash", entity.hash);
        // createTime is parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and sent
        // as epoch seconds. An empty value uses the current time, and a parse failure is logged
        // and leaves "time" out of the query.
        if (!TextUtils.isEmpty(entity.createTime)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = format.parse(entity.createTime);
                bundle.putString("time", "" + date.getTime() / 1000);
            } catch (Exception e) {
                DebugLog.e(e);
            }
        } else {
            bundle.putString("time", "" + System.currentTimeMillis() / 1000);
        }

        CommentUtils.openWebPage(fragment, String.format("https://h5.example/apps/music-hub-report/index.html%s", QueryStringBuilder.build(bundle)));
        if (fragment instanceof DynamicDetailFragment) {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_REPORT)
                    .setFt("动态详情-举报")
                    .setFo(from));

        } else {
            StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.DYNAMIC_REPORT)
                    .setFt("主页-举报")
                    .setFo(from));
        }

    }
}
