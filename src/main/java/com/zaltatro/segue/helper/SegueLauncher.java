/*
 * Provides static entry points for the relay-singing feature. launchFromCommonStatus copies six
 * fields from a common opus status into a new SOpusStatus and hands it to launchSegue. launchSegue
 * validates its inputs, packs the page source, the opus info and status, and an optional message
 * id into a Bundle, then starts FollowSegueFragment. sendPostData is separate: it loads one of two
 * helper classes by name and calls their sendData(Bundle) method through reflection.
 */
package com.zaltatro.segue.helper;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.dto.sing.opus.OpusBaseInfo;
import com.zaltatro.dto.sing.opus.SOpusStatus;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.delegate.SOpusCommonStatus;
import com.zaltatro.segue.fragment.FollowSegueFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 接唱页面启动工具
 */
public class SegueLauncher {

    /**
     * The helper is created through its no-arg constructor, then sendData(Bundle) is invoked on
     * it. An exception thrown inside sendData arrives as InvocationTargetException. Every
     * reflective failure, including a missing class, is only printed, so the caller always returns
     * normally.
     */
    public static void sendPostData(boolean isLeadSing, Bundle bundle) {
        try {
            Class<?> cls = null;
            if (isLeadSing) {
                cls = Class.forName("com.zaltatro.android.msgcenter.utils.LeadSingPostHelper");
            } else {
                cls = Class.forName("com.zaltatro.android.msgcenter.utils.FollowSingPostHelper");
            }
            try {
                Object obj = cls.newInstance();
                Method method = cls.getMethod("sendData", Bundle.class);
                method.invoke(obj, bundle);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 由公共作品状态转换为SOpusStatus后启动接唱页
     */
    public static void launchFromCommonStatus(int page_source, Activity context, AbsFrameworkFragment fragment, OpusBaseInfo bInfo, SOpusCommonStatus opusCommonStatus, long msgId) {
        // Only these six fields are copied; every other SOpusStatus field keeps whatever value the
        // new object starts with.
        SOpusStatus opusStatus = new SOpusStatus();
        opusStatus.setAlbumURL(opusCommonStatus.getAlbumUrl());
        opusStatus.setSingerName(opusCommonStatus.getSingerName());
        opusStatus.setLeadFollowSegmentInfo(opusCommonStatus.getLeadFollowSegmentInfo());
        opusStatus.setSongHash(opusCommonStatus.getSongHash());
        opusStatus.setVocalOpusHash(opusCommonStatus.getVocalOpusHash());
        opusStatus.setVocalOpusUrl(opusCommonStatus.getVocalOpusUrl());
        launchSegue(page_source, context, fragment, bInfo, opusStatus, msgId);

    }

    /**
     * 启动接唱页
     */
    public static void launchSegue(int page_source, Activity context, AbsFrameworkFragment fragment, OpusBaseInfo bInfo, SOpusStatus opusStatus, long msgId) {
        if (bInfo == null) {
            ToastUtils.showToast(context, "参数错误");
            return;
        }

        // A null fragment skips the liveness check; a fragment that is no longer alive aborts
        // silently, without a toast.
        if (fragment != null && !fragment.isAlive()) {
            return;
        }
        // Null or empty segment info stops the launch with a toast, because the follow page is not
        // started without it.
        if (TextUtils.isEmpty(opusStatus.getLeadFollowSegmentInfo())) {
            ToastUtils.showToast(context, "获取分段信息失败");
            return;
        }


        Bundle bundle = new Bundle();
        bundle.putInt("page_source", page_source);
        bundle.putParcelable(KtvIntent.OPUS_BASE_INFO, bInfo);
        bundle.putParcelable(KtvIntent.OPUS_STATUS, opusStatus);
        // 消息id非0时才带上
        if (msgId != 0) {
            bundle.putLong(KtvIntent.MSG_ID, msgId);
        }
        // The page is started through FragmentLauncher, not through the passed fragment or
        // activity, which are used only for the checks and toasts above.
        FragmentLauncher.startFragment(FollowSegueFragment.class, bundle);
    }


}
