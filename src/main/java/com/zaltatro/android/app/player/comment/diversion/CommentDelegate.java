/*
 * Connects a comment page fragment's lifecycle to the work around it: an optional HbShareHelper
 * built from the request_hash argument, a page-show trace and gif keyword preparation on the first
 * resume, CommentCheckHelper resume and pause calls, and, on destroy, a BillCommentEvent posted on
 * EventBus with the count from the CountProvider. The helper only exists if onCreate built it, so
 * onCreate must run before onViewCreated for it to be attached, and every later callback checks it
 * for null. Keys such as request_hash and cmt_code_generator are read from the fragment's
 * arguments each time they are needed.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentCheckHelper;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.gifcomment.keyword.GifKeywordManager;
import com.zaltatro.android.netmusic.album.hbshare.HbShareHelper;
import com.zaltatro.android.netmusic.album.hbshare.callback.HbShareCallback;
import com.zaltatro.android.netmusic.album.hbshare.entity.HbShareConfig;
import com.zaltatro.android.netmusic.bills.comment.event.BillCommentEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

/**
 * 评论面板相关的生命周期管理者
 */
public class CommentDelegate implements LifecycleCallbacks {

    private DelegateFragment fragment;
    private HbShareHelper hbShareHelper;
    /**
     * Cleared after the first onResume, so the show trace and gif keyword preparation run once per
     * instance even though onResume repeats.
     */
    private boolean firstShow = true;
    private String extraInfo = "";
    private CountProvider countProvider;


    public CommentDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        // Null or empty input is ignored and the earlier value is kept; the field starts as an
        // empty string, so the trace in onResume never gets null.
        if (!TextUtils.isEmpty(extraInfo))
            this.extraInfo = extraInfo;

    }

    public void onCreate(Bundle savedInstanceState) {
        // The helper is built only when the feature is enabled and a non-empty request_hash is
        // passed; otherwise it stays null for the whole lifecycle.
        if (HbShareConfig.isEnabled() && !TextUtils.isEmpty(fragment.getArguments().getString("request_hash"))) {
            hbShareHelper = new HbShareHelper(fragment.getContext(), HbShareHelper.MODE_DEFAULT);
            hbShareHelper.init();
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (hbShareHelper != null) {
            hbShareHelper.attachView(view);
            hbShareHelper.setRequestHash(fragment.getArguments().getString("request_hash"));
            // The fragment must implement HbShareCallback, or this cast throws ClassCastException.
            hbShareHelper.setCallback((HbShareCallback) fragment);
        }
    }

    @Override
    public void onResume() {
        if (firstShow) {
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.COMMENT_PAGE_SHOW)
                    .setSh(fragment.getArguments().getString("request_hash"))
                    .setSn(fragment.getArguments().getString("request_children_name"))
                    .setSvar1(fragment.getArguments().getString("entry_name"))
                    .setSvar2(getExtraInfo())
                    .setSty(CommentStatUtil.getSongTypeLabel(fragment.getArguments().getString("cmt_code_generator"))));
            firstShow = false;
            //预初始化gif关键词
            GifKeywordManager.getInstance().prepare();
        }
        if (hbShareHelper != null) {
            hbShareHelper.onResume();
        }

        if (isCodeEmpty())
            CommentCheckHelper.onPageResume(fragment);
    }

    @Override
    public void onPause() {
        if (hbShareHelper != null) {
            hbShareHelper.onPause();
        }
        if (isCodeEmpty()) {
            CommentCheckHelper.onPagePause(fragment);
        }
    }

    public void onStart() {
        if (hbShareHelper != null)
            hbShareHelper.onStart();
    }


    public void onStop() {
        if (hbShareHelper != null)
            hbShareHelper.onStop();
    }


    public void onDestroy() {
        if (hbShareHelper != null) {
            hbShareHelper.onDestroy();
        }
        BillCommentEvent event = new BillCommentEvent(fragment.getArguments().getString("cmt_code_generator"),
                fragment.getArguments().getString("request_children_id"));
        // Without a provider, the event reports a count of 0.
        event.setCount(countProvider != null ? countProvider.getCount() : 0);
        EventBus.getDefault().post(event);
        CommentCheckHelper.onPagePause(fragment);
        GifKeywordManager.getInstance().release();
    }

    @Override
    public void onDetach() {
        if (hbShareHelper != null) {
            hbShareHelper.onDetach();
        }
    }


    /**
     * True only when the argument is exactly the empty string; a missing argument gives null and
     * so returns false.
     */
    private boolean isCodeEmpty() {
        return "".equals(fragment.getArguments().getString("cmt_code_generator"));
    }


    public void setCountProvider(CountProvider countProvider) {
        this.countProvider = countProvider;
    }

    public interface CountProvider {
        int getCount();
    }
}
