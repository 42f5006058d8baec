/*
 * Fills a fixed set of VIPER cards from an EqListAdapter section. initViews wraps each child of
 * the layout's container in a ViperHolder. bindViperList checks the EqResult, caches its VIPER
 * items in EqItemStore, then fills the first cards in order, makes spare cards invisible, sizes
 * each filled card and routes clicks to the section's ViperListener. A result that is missing, has
 * a status other than 1 or holds no items leaves the cards unchanged.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.guestinfo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.zaltatro.android.app.eq.entity.EqResult;
import com.zaltatro.android.app.eq.entity.ViperItem;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.item.EqListAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 歌手 VIPER 专区
 */
public class SingerViperAdapter extends AbsIntroHolder {

    /**
     * One holder per container child, in child order, so the layout fixes how many cards can show.
     */
    private ArrayList<ViperHolder> items;

    public SingerViperAdapter(DelegateFragment f) {
        super(f, R.layout.cgh);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ViewGroup container = (ViewGroup) findView(R.id.jla);
        items = new ArrayList<>();
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            ViperHolder holder = new ViperHolder(container.getChildAt(i));
            items.add(holder);
        }
    }

    public void bindViperList(EqListAdapter section) {
        final ViperListener listener = section.getListener();
        EqResult result = section.getEqResult();
        if (result == null || result.getStatus() != 1 ||
                result.getViperItems() == null || result.getViperItems().size() == 0) {
            return;
        }
        // Runs only after the early return, so EqItemStore receives only non-empty lists from a
        // status-1 result.
        EqItemStore.cacheItems(result.getViperItems());
        int size = result.getViperItems().size();
        int itemSize = items.size();
        // Iterates over the holders: with 6 items and 4 cards only the first 4 items show; with 2
        // items the third and fourth cards turn invisible but keep their space.
        for (int index = 0; index < itemSize; index++) {
            ViperHolder holder = items.get(index);
            if (index >= size) {
                holder.itemView.setVisibility(View.INVISIBLE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                final ViperItem viper = result.getViperItems().get(index);
                // Rebuilt on every bind so the captured item matches this slot; with a null
                // listener a click only runs data collection.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().collect(v);
                        } catch (Throwable throwable) {
                            // 采集异常，跳过
                        }
                        if (listener != null) {
                            listener.onViperSelected(viper);
                        }
                    }
                });

                // Four cards across: on a 1080px screen at 3x density the 2dp gap is 6px, so each
                // card is (1080 - 6) / 4 = 268px wide (integer division drops the .5) and 93dp =
                // 279px tall.
                int w = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(getContext(), 2f)) / 4;
                int h = DisplayUtils.dip2px(getContext(), 93f);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
                holder.container.setLayoutParams(params);

                // Decoded as ARGB_8888 bitmaps rather than in Glide's default format, with the
                // placeholder shown until loading finishes.
                com.bumptech.glide.Glide.with(getContext())
                        .load(viper.getImageUrl())
                        .asBitmap().format(DecodeFormat.PREFER_ARGB_8888)
                        .placeholder(R.drawable.ddb)
                        .into(holder.cover);
                holder.nameView.setText(viper.getTitle());
            }
        }
    }

    /**
     * Receives the tapped item, and only when the section supplies a non-null listener.
     */
    public interface ViperListener {
        void onViperSelected(ViperItem viperItem);
    }

    private static class ViperHolder {
        private View itemView;
        private ImageView cover;
        private TextView nameView;
        private RelativeLayout container;

        public ViperHolder(View itemView) {
            this.itemView = itemView;
            cover = (ImageView) itemView.findViewById(R.id.ijv);
            nameView = (TextView) itemView.findViewById(R.id.ijw);
            container = (RelativeLayout) itemView.findViewById(R.id.arb);
        }
    }
}
