/*
 * Shows a group entry (square cover, name and link status) sized relative to the screen, opens the
 * group on tap and sends two click reports. The constructor computes sizes and registers a
 * listener with the global FragmentStackManager that recomputes them on every stack change. bind
 * loads the cover at the current imageSize. Only the cover image receives clicks, not the whole
 * row.
 */
package com.zaltatro.android.app.tabting.holder;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunBgTransTextView;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.follow.MiniChildBean2;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.uiframe.FragmentStackManager;
import com.zaltatro.common.base.uiframe.FragmentStackView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MiniChildViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
    private DelegateFragment fragment;
    private RelativeLayout container;
    private ImageView cover;
    private TextView titleView;
    private KuqunBgTransTextView tagView;
    /**
     * Side length in pixels of the square cover, also used as the title width and as the size
     * requested in bind; written only by resizeViews.
     */
    private int imageSize;
    private MiniChildBean2 childBean;
    private TabModel item;
    private int position;

    public MiniChildViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        container = (RelativeLayout) itemView.findViewById(R.id.jyv);
        cover = (ImageView) itemView.findViewById(R.id.jyw);
        titleView = (TextView) itemView.findViewById(R.id.jyx);
        tagView = (KuqunBgTransTextView) itemView.findViewById(R.id.hob);
        cover.setOnClickListener(this);
        // This must run before any bind, since bind reads imageSize to size the image request.
        resizeViews();
        // Recompute sizes whenever the fragment stack changes
        FragmentStackManager.getInstance().addStackListener(new FragmentStackView.FragmentStackListener() {
            @Override
            public void onStackChanged(int i, int i1) {
                // After recomputing, the next bind loads at the new imageSize, but a cover already
                // loaded keeps its size until the row is bound again.
                resizeViews();
            }
        });
    }

    public void bind(MiniChildBean2 childBean, TabModel item, int position) {
        this.item = item;
        this.childBean = childBean;
        this.position = position;
        // A null bean leaves the previous cover, title and tag on screen, and taps are ignored.
        if (this.childBean == null) {
            return;
        }
        KuqunUtils.loadImageSized(cover, this.childBean.imgUrl, imageSize);
        titleView.setText(this.childBean.name);
        KuqunUtils.showLinkStatus(this.childBean.status, tagView);
    }


    /**
     * Multiplying before dividing keeps integer precision: a width of 1080 gives 1080*208/720 =
     * 312 px. The casts require the cover and title to sit in a RelativeLayout, or a
     * ClassCastException is thrown.
     */
    private void resizeViews() {
        // Cover is 208/720 of the screen width, square
        imageSize = getScreenWidth() * 208 / 720;
        ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
        ((RelativeLayout.LayoutParams) layoutParams).width = imageSize;
        ((RelativeLayout.LayoutParams) layoutParams).height = imageSize;
        cover.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = titleView.getLayoutParams();
        ((RelativeLayout.LayoutParams) layoutParams1).width = imageSize;
        titleView.setLayoutParams(layoutParams1);
    }

    /**
     * In landscape this takes index 1 of getScreenSize, otherwise index 0. When resources or
     * configuration are unavailable it falls back to DisplayUtils.getScreenWidth.
     */
    private int getScreenWidth() {
        if (fragment.getResources() != null && fragment.getResources().getConfiguration() != null) {
            int[] screenSize = DisplayUtils.getScreenSize(fragment.getContext());
            if (fragment.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                return screenSize[1];
            }
            return screenSize[0];
        } else {
            return DisplayUtils.getScreenWidth(fragment.getContext());
        }
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onItemClick(view);
    }

    public void onItemClick(View view) {
        if (childBean == null || item == null) {
            return;
        }

        KuqunCommonNavUtil.openFragmentWithSource(fragment,
                childBean.groupId, 7, "");
        // Position is zero-based but reported one-based: group 42 at position 2 gives svar "42:3".
        String svar = childBean.groupId + ":" + String.valueOf(position + 1);
        // Evaluation runs left to right, so position + 1 is added as an int before the string
        // append, giving "3" rather than "21".
        String extra = position + 1 + "";
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TING_MINI_KUQUN_CLICK)
                .setSvar1("").setSvar2(svar)
                .setAbsSvar3(String.valueOf(item.getDisplayMode()))
                .setIvar1(UserPrefs.hasValidUser() ? "1" :"0"));
        TingTrackUtils.trackClick(item, "", extra);
    }
}
