/*
 * Entry card that opens DiscoverySpecialFragment. The constructor treats the root view as the
 * padding view and the idz TextView as the clickable background, and registers this holder as that
 * view's listener. Each bind redraws a rounded stroke background in the current skin color and
 * sets the bottom padding from the HeaderCardData flags. onClick tracks the click, then
 * handleClick traces the event and starts the fragment.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

public class SpecialEntryViewHolder extends KGRecyclerView.ViewHolder implements View.OnClickListener {
    private DelegateFragment fragment;
    private View paddingView;
    private TextView bgView;
    private int totalHeight;
    private int firstPadding;
    private int secondPadding;
    private int thirdPadding;

    public void bind(HeaderCardData cardData, int position) {
        applyStroke();
        applyPadding(cardData);
    }

    /**
     * Builds a new GradientDrawable on every bind, so the stroke takes the COMMON_WIDGET color in
     * effect at that bind: a 0.5 dp stroke with 17 dp corners.
     */
    private void applyStroke() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(DisplayUtil.dip2px(getContext(), 0.5f),
                SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        drawable.setCornerRadius(DisplayUtil.dip2px(getContext(), 17.0f));
        bgView.setBackground(drawable);
    }

    /**
     * Keeps the current top padding and sets left and right to 0. The bottom is totalHeight minus
     * one of three paddings, and useFirstPadding takes priority over useSecondPadding. For
     * example, totalHeight 60 and secondPadding 20 give 40 when only useSecondPadding is set. The
     * result is negative if the chosen padding exceeds totalHeight.
     */
    private void applyPadding(HeaderCardData cardData) {
        int top = paddingView.getPaddingTop();
        int paddingSize = 0;

        if (cardData.useFirstPadding) {
            paddingSize = totalHeight - firstPadding;
        } else if (cardData.useSecondPadding) {
            paddingSize = totalHeight - secondPadding;
        } else {
            paddingSize = totalHeight - thirdPadding;
        }

        paddingView.setPadding(0, top, 0, paddingSize);
    }

    private Context getContext() {
        return fragment.getContext();
    }

    /**
     * Only id idz reacts, and it is the only view this holder registers itself on.
     */
    public void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.idz) {
            BackgroundServiceUtil.trace(EasyTraceEvent.CLICK_MINE_SPECIAL_ENTRY, "/歌单");
            fragment.startFragment(DiscoverySpecialFragment.class, null);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    @Override
    public void refresh(Object data, int position) {
        bind((HeaderCardData) data, position);
    }

    public SpecialEntryViewHolder(View view, DelegateFragment fragment) {
        super(view);
        this.fragment = fragment;
        this.paddingView = view;
        this.bgView = (TextView) view.findViewById(R.id.idz);
        bgView.setOnClickListener(this);
    }
}
