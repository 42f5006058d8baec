/*
 * Restyles a DelegateFragment's title bar as soon as the helper is constructed. The right-side
 * text becomes a small, padded, fixed-height label, the title text is set, and the title-back
 * click gets a handler that opens another screen and records a trace event. All work goes through
 * the fragment's TitleDelegate, so the fragment's title bar must exist before the helper is
 * created.
 */
package com.zaltatro.android.netmusic.bills.singer.main.display;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class TitleBarHelper {

    private DelegateFragment fragment;

    public TitleBarHelper(DelegateFragment fragment_this) {
        this.fragment = fragment_this;
        setupTitle();
    }

    private void setupTitle(){
        fragment.getTitleDelegate().setRightTextVisible(true);
        TextView title = fragment.getTitleDelegate().getRightTextView();
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        fragment.getTitleDelegate().setRightTextBackgroundEnabled(true);
        // Sizes are given in dp and converted with DisplayUtil.dip2px. The text view must already
        // have layout params, since getLayoutParams returns null for a view never added to a
        // parent.
        ViewGroup.LayoutParams titleLayout = title.getLayoutParams();
        int padding = DisplayUtil.dip2px(getContext(), 8.0f);
        titleLayout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        titleLayout.height = DisplayUtil.dip2px(getContext(), 22.0f);
        title.setLayoutParams(titleLayout);
        title.setMinWidth(DisplayUtil.dip2px(getContext(), 45.0f));
        title.setPadding(padding, 0, padding, 0);
        // Setting this listener replaces the title-back handling, so each tap both navigates and
        // queues one trace task.
        TitleDelegate.TitleBackClickListener cl = new TitleDelegate.TitleBackClickListener() {
            @Override
            public void onTitleBackClick(View v){
                NavigationUtils.openYinyurenFragment(fragment);
                EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceEvent.SELF_PUBLISH_TITLE_CLICK);
                task.setIvar1(String.valueOf(1));
                BackgroundServiceUtil.trace(task);
            }
        };
        fragment.getTitleDelegate().setOnTitleBackClickListener(cl);
        setupTitleText();
    }

    private void setupTitleText(){
        fragment.getTitleDelegate().setTitle("歌曲自助发行");
        fragment.getTitleDelegate().setRightTextVisible(true);
    }

    public Context getContext(){
        return fragment.getContext();
    }

    public void release(){

    }
}
