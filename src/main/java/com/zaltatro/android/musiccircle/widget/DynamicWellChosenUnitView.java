/*
 * Vertical card with a rounded, skin-colored background that shows one header row and at most
 * three item rows, each image loaded with Glide. setData stores the header and a trimmed item
 * list, then rebuild clears every child and inflates the rows again, so each call fully replaces
 * the card's content. Each tap is first passed to DataCollector for tracking and then to the
 * registered UnitClickListener.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class DynamicWellChosenUnitView extends LinearLayout implements SkinAware {
    private HeaderItem header;
    private List<UnitItem> items;
    private UnitClickListener listener;

    public DynamicWellChosenUnitView(Context context) {
        super(context);
        initView();
    }

    public DynamicWellChosenUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicWellChosenUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setData(HeaderItem header, List<UnitItem> items) {
        this.header = header;
        this.items = items;
        // Lists longer than three are cut to their first three entries; null or empty lists pass
        // unchanged and produce no item rows.
        if (!CollectionUtils.isEmpty(this.items) && this.items.size() > 3) {
            this.items = this.items.subList(0, 3);
        }
        rebuild();
    }

    private void rebuild() {
        // Removes every child, including the layout inflated in initView, before adding the header
        // and the rows.
        removeAllViews();
        addHeaderView();
        addItemViews();
    }

    private void initView() {
        // Inflates with attach set to true, so the layout's root is added to this card as a child.
        LayoutInflater.from(getContext()).inflate(R.layout.p7, this, true);
        setOrientation(VERTICAL);
        updateSkin();
    }

    /**
     * Builds a fresh drawable with the current bold line color and 8 dp corners; calling it from
     * initView gives the card a background before any skin change.
     */
    @Override
    public void updateSkin() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(MusicCircleHelper.getBoldLineColor());
        gradientDrawable.setCornerRadius(DisplayUtils.dip2px(8.0f));
        setBackground(gradientDrawable);
    }

    public void setCallback(UnitClickListener callback) {
        listener = callback;
    }

    private void addHeaderView() {
        if (header == null) return;
        // Inflated without attaching, so a fixed 45 dp height can be set before addView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.p6, this, false);
        ImageView headerImg = (ImageView) view.findViewById(R.id.flk);
        com.bumptech.glide.Glide.with(getContext())
                .load(header.getImageUrl())
                .placeholder(R.drawable.dwp)
                .into(headerImg);
        TextView headerTitle = (TextView) view.findViewById(R.id.e38);
        headerTitle.setText(header.getTitle());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(45.0f));
        view.setLayoutParams(params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // click tracking must not break the click itself
                }
                // Reads the listener field at click time, so a callback set after setData still
                // takes effect.
                if (listener != null)
                    listener.onHeaderClick(header);
            }
        });
        addView(view);
    }

    private void addItemViews() {
        // A null or empty list adds no rows, leaving only the header if there is one.
        if (items == null || items.size() < 1) return;
        for (int i = 0; i < items.size(); ++i) {
            final UnitItem item = items.get(i);
            // Null entries are skipped but still take up an index, so the margins follow list
            // positions.
            if (item == null) continue;
            View view = LayoutInflater.from(getContext()).inflate(R.layout.p5, this, false);
            ImageView itemImg = (ImageView) view.findViewById(R.id.ayf);
            com.bumptech.glide.Glide.with(getContext())
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.dwp)
                    .into(itemImg);
            TextView itemTitle = (TextView) view.findViewById(R.id.fli);
            itemTitle.setText(item.getTitle());
            TextView itemSubtitle = (TextView) view.findViewById(R.id.flj);
            // TextUtils.isEmpty is true for null as well as for empty text, so both hide the
            // subtitle.
            if (TextUtils.isEmpty(item.getSubtitle())) {
                itemSubtitle.setVisibility(GONE);
            } else {
                itemSubtitle.setVisibility(VISIBLE);
                itemSubtitle.setText(item.getSubtitle());
            }
            TextView itemRank = (TextView) view.findViewById(R.id.fjv);
            if (item.isRanked()) {
                itemRank.setVisibility(VISIBLE);
                itemRank.setText(item.getRank() + "");
                // Ranks 1, 2 and 3 each get their own text color; any other rank keeps the color
                // from the inflated layout.
                switch (item.getRank()) {
                    case 1: {
                        itemRank.setTextColor(0xffffaa00);
                        break;
                    }
                    case 2: {
                        itemRank.setTextColor(0xffb6bbd3);
                        break;
                    }
                    case 3: {
                        itemRank.setTextColor(0xffff9f93);
                        break;
                    }
                }
            } else {
                itemRank.setVisibility(GONE);
            }
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(60.0f));
            // Example with three rows: the top margins are 5, 15 and 15 dp and the bottom margins
            // 0, 0 and 10 dp; if the last entry is null, no row gets the 10 dp bottom margin.
            params.topMargin = DisplayUtils.dip2px(i==0 ? 5.0f : 15.0f);
            params.bottomMargin = (i<items.size()-1) ? 0 : DisplayUtils.dip2px(10.0f);
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().trackClick(view);
                    } catch (Throwable e) {
                        // click tracking must not break the click itself
                    }
                    if (listener != null)
                        listener.onUnitClick(item);
                }
            });
            addView(view);
        }
    }

    /**
     * Receives header taps and row taps; both calls come after click tracking.
     */
    public interface UnitClickListener {
        void onHeaderClick(HeaderItem headerItem);
        void onUnitClick(UnitItem unitItem);
    }

    public interface HeaderItem {
        String getTitle();
        String getImageUrl();
    }

    /**
     * Data for one row; the rank is shown only when isRanked returns true.
     */
    public interface UnitItem {
        String getTitle();
        String getImageUrl();
        boolean isRanked();
        int getRank();
        String getSubtitle();
    }
}
