/*
 * Reuses the base adapter's rows, footer and follow state, but gives the list its own header with
 * a title, an optional rounded more badge and up to three tabs. Tab state is kept apart from the
 * base class: a tab map, a title list and a plain String selection, all set through updateTabs,
 * plus default songs used when the map is empty. updateTabs and tab clicks refill the shared
 * dataList with at most five entries, and the base class then binds rows and footer from it.
 * Clicks on the badge and tabs arrive at this adapter's onClick, which passes them to handleClick.
 */
package com.zaltatro.android.netmusic.discovery.special.master.adapter2;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpecialMasterHeaderAdapter extends SpecialMasterAdapter
        implements View.OnClickListener {
    /**
     * Kept apart from the base class's tabSongs, which stays empty here because the base is built
     * with the list-only constructor.
     */
    private Map<String, List<SpecialMasterInfo>> tabSongs2 = new HashMap<>();
    /**
     * Fallback rows, used by currentSongs only while tabSongs2 is empty.
     */
    private List<SpecialMasterInfo> emptySongs = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private String headerTitle = "";
    private boolean showBadge = false;
    private String selectedTab2 = "";
    private View.OnClickListener moreClickListener;

    public SpecialMasterHeaderAdapter(DelegateFragment fragment,
                                      View.OnClickListener clickListener,
                                      Set<Long> externalFollowedIds,
                                      Set<Long> followedIds) {
        // Starts with no rows; rows appear only after updateTabs or a tab click.
        super(new ArrayList<SpecialMasterInfo>(), fragment);
        this.clickListener = clickListener;
        this.followedIds = followedIds;
        if (this.followedIds == null) {
            this.followedIds = new HashSet<>();
        }
        // The external set becomes the base class's followStateIds, so a row shows as followed if
        // either set holds it.
        setFollowedIds(externalFollowedIds);
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        this.moreClickListener = listener;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public void updateTabs(Map<String, List<SpecialMasterInfo>> tabSongs,
                           List<String> titles,
                           String current) {
        // Any missing argument makes the call do nothing, keeping the previous tabs, selection and
        // rows.
        if (tabSongs == null || titles == null || TextUtils.isEmpty(current)) {
            return;
        }
        this.tabSongs2.clear();
        this.tabSongs2.putAll(tabSongs);
        this.titles.clear();
        this.titles.addAll(titles);
        this.selectedTab2 = current;
        // An empty map picks the default songs. A map without the current tab gives null, which
        // leaves the rows unchanged.
        setPreviewSongs2(currentSongs());
    }

    private void setPreviewSongs2(List<SpecialMasterInfo> songInfos) {
        if (songInfos == null) {
            return;
        }
        this.dataList.clear();
        dataList.addAll(songInfos.subList(0, Math.min(songInfos.size(), 5)));
    }

    /**
     * Only copies the list; the rows change on the next updateTabs or tab click, not here.
     */
    public void setDefaultSongs(List<SpecialMasterInfo> songInfos) {
        this.emptySongs.clear();
        if (songInfos != null) {
            this.emptySongs.addAll(songInfos);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.aec, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 2 is the base adapter's header type. Other positions, and any header holder that is not
        // a HeaderViewHolder, fall through to the base binding.
        if (getItemViewType(position) == 2 && holder instanceof HeaderViewHolder) {
            HeaderViewHolder holder1 = (HeaderViewHolder) holder;

            holder1.titleText.setText(headerTitle);
            // Custom and dark skins get white title text; the others use the skin's primary text
            // color.
            if (SkinUtils.isCustomSkin() || SkinUtils.isDarkSkin()) {
                holder1.titleText.setTextColor(Color.WHITE);
            } else {
                holder1.titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            }

            if (showBadge) {
                holder1.moreButton.setVisibility(View.VISIBLE);
                // The badge background is rebuilt on every bind, so it picks up the current skin's
                // widget color; the corner radius is 17 dp converted to pixels.
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
                shape.setCornerRadius(DisplayUtils.dip2px(17.0F));
                holder1.moreButton.setBackground(shape);
            } else {
                holder1.moreButton.setVisibility(View.GONE);
            }

            // 当列表为空时隐藏tab栏目
            holder1.tabBar.setVisibility(dataList.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            int i = 0;
            // Because this branch needs at least two titles, i ends at 2 or 3, so the divider loop
            // starts at 1 or 2 and never goes negative. With two titles, tab 2 and divider 1 are
            // hidden; with three or more, nothing is.
            if (titles.size() > 1) {
                for (String title : titles) {
                    if (i >= 3) {
                        break;
                    }
                    holder1.tabViews[i].setVisibility(View.VISIBLE);
                    holder1.tabViews[i].setText(title);
                    if (TextUtils.equals(title, selectedTab2)) {
                        holder1.tabViews[i].setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
                    } else {
                        holder1.tabViews[i].setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                    }
                    if (i > 0) {
                        holder1.dividers[i - 1].setVisibility(View.VISIBLE);
                    }
                    i++;
                }
                for (int j = i; j < holder1.tabViews.length; j++) {
                    holder1.tabViews[j].setVisibility(View.GONE);
                }
                for (int j = i - 1; j < holder1.dividers.length; j++) {
                    holder1.dividers[j].setVisibility(View.GONE);
                }
            } else {
                // With fewer than two titles every tab and divider is hidden.
                for (int j = 0; j < holder1.tabViews.length; j++) {
                    holder1.tabViews[j].setVisibility(View.GONE);
                }
                for (int j = 0; j < holder1.dividers.length; j++) {
                    holder1.dividers[j].setVisibility(View.GONE);
                }
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    public void handleClick(View view) {
        // The badge is matched first by its view id, and every other TextView is treated as a tab
        // whose text is the key.
        if (view.getId() == R.id.eqw) {// 更多按钮
            if (moreClickListener != null) {
                moreClickListener.onClick(view);
            }
        } else if (view instanceof TextView) {
            CharSequence newTab = ((TextView) view).getText();
            // Re-tapping the selected tab does nothing; otherwise the rows switch and the whole
            // list is redrawn so the tab colors update.
            if (TextUtils.equals(newTab, selectedTab2)) {
                return;
            }
            selectedTab2 = newTab.toString();
            setPreviewSongs2(currentSongs());
            notifyDataSetChanged();
        }
    }

    private List<SpecialMasterInfo> currentSongs() {
        // An empty tab map falls back to the default songs; otherwise the result is the selected
        // tab's list, or null when the map lacks that key.
        return tabSongs2 == null || tabSongs2.isEmpty() ? emptySongs
                : tabSongs2.get(selectedTab2);
    }

    public boolean isSongListEmpty() {
        // Also reports true when dataList is null.
        return dataList == null || dataList.isEmpty();
    }

    /** Empties the shown list; the header stays. The next updateTabs fills it again. */
    public void clearSongs() {
        if (dataList != null) {
            dataList.clear();
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        View moreButton;
        View tabBar;
        TextView[] tabViews;
        View[] dividers;

        HeaderViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.h6s);
            moreButton = itemView.findViewById(R.id.eqw);
            // The badge and all three tabs report to this adapter's onClick.
            moreButton.setOnClickListener(SpecialMasterHeaderAdapter.this);
            tabBar = itemView.findViewById(R.id.h6t);

            tabViews = new TextView[3];
            dividers = new View[2];

            tabViews[0] = (TextView) itemView.findViewById(R.id.h6u);
            tabViews[0].setOnClickListener(SpecialMasterHeaderAdapter.this);
            tabViews[1] = (TextView) itemView.findViewById(R.id.h6w);
            tabViews[1].setOnClickListener(SpecialMasterHeaderAdapter.this);
            tabViews[2] = (TextView) itemView.findViewById(R.id.h6y);
            tabViews[2].setOnClickListener(SpecialMasterHeaderAdapter.this);
            dividers[0] = itemView.findViewById(R.id.h6v);
            dividers[1] = itemView.findViewById(R.id.h6x);

        }
    }

    @Override
    public void onClick(View view) {
        // Tracking failures are ignored so the click is still handled.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {
        }
        handleClick(view);
    }
}
