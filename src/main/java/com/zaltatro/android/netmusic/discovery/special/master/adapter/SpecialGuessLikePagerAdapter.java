/*
 * Feeds a ViewPager with playlist cover pages that seem to loop. With three or more items, the
 * page count is 500 times the item count, and each page index maps back to an item by modulo.
 * Pages go into a five-slot view cache keyed by position % 5. instantiateItem reuses and binds
 * these views, and selectPosition, clearSelection and the hardware-layer methods walk the same
 * cache later. The selected cache key decides which tag marquee runs. Taps and long presses reach
 * an OnItemActionListener as the item under the page.
 */
package com.zaltatro.android.netmusic.discovery.special.master.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.glide.ImageOverlayTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Module 发现页-歌单大师
 */

public class SpecialGuessLikePagerAdapter extends PagerAdapter {

    private DelegateFragment fragment;
    private List<CategorySpecialResult.SpecialItem> items = new ArrayList<>();
    /**
     * Holds at most five page views, keyed by position % 5, so pages five positions apart share
     * one view: positions 3 and 8 both use key 3.
     */
    private SparseArray<View> viewCache = new SparseArray<>(5);
    private int selectedPosition = -1; //从cache中取得的index值
    /**
     * Stays zero until set, in which case instantiateItem reads the screen width itself on first
     * bind.
     */
    private int screenWidth;

    private LayoutInflater inflater;
    private OnItemActionListener listener;

    public SpecialGuessLikePagerAdapter(DelegateFragment fragment) {
        inflater = LayoutInflater.from(fragment.getContext());
        this.fragment = fragment;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Switches only the cached view for position % 5: position 12 touches key 2. Nothing happens
     * if that slot was never inflated.
     */
    public void enableHardwareLayer(int position) {
        int key = position % 5;
        View view = viewCache.get(key);
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /**
     * Resets every cached view, not just the one enableHardwareLayer switched.
     */
    public void disableHardwareLayers() {
        for (int i = 0; i < viewCache.size(); i++) {
            viewCache.get(viewCache.keyAt(i)).setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * A null list is ignored and the old items stay; otherwise the contents are copied into the
     * adapter's own list.
     */
    public void setItems(List<CategorySpecialResult.SpecialItem> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
        }
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change the adapter's items.
     */
    public List<CategorySpecialResult.SpecialItem> getItems() {
        return items;
    }

    /**
     * Wraps a pager position onto the items: position 1003 with 4 items gives item 3. Returns null
     * when there are no items.
     */
    public CategorySpecialResult.SpecialItem getItem(int position) {
        if (items.isEmpty()) {
            return null;
        }
        position %= getItemCount();
        return items.get(position);
    }

    /**
     * Works on cache keys, not item positions: positions 2 and 7 share key 2, so a second call
     * with either returns early. Each cached page's marquee is started if its key matches and
     * stopped otherwise.
     */
    public void selectPosition(int position) {
        int key = position % 5;
        if (selectedPosition == key) {
            return;
        }
        selectedPosition = key;

        for (int i = 0; i < viewCache.size(); i++) {
            KGMarqueeTextView3 textView = (KGMarqueeTextView3) viewCache.get(viewCache.keyAt(i)).findViewById(R.id.h6k);
            if (selectedPosition == viewCache.keyAt(i)) {
                textView.startMarquee();
            } else {
                textView.stopMarquee();
            }
        }
    }

    /**
     * -1 marks no selection, so a repeated call does nothing. Otherwise every cached marquee
     * stops, and onMarqueeFinished no longer restarts any of them.
     */
    public void clearSelection() {
        if (selectedPosition < 0) {
            return;
        }
        selectedPosition = -1;
        for (int i = 0; i < viewCache.size(); i++) {
            KGMarqueeTextView3 textView = (KGMarqueeTextView3) viewCache.get(viewCache.keyAt(i)).findViewById(R.id.h6k);
            textView.stopMarquee();
        }
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        int count = getItemCount();
        // From three items on, the count is multiplied so the pager can scroll on as if endless: 4
        // items give 2000 pages. With one or two items, each page appears once.
        if (count >= 3) {
            return count * 500;
        } else {
            return count;
        }
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // For example, position 7 with 4 items binds item 3 into cache key 2.
        int itemPosition = position % getItemCount();

        // views are recycled through a cache of five pages
        int key = position % 5;
        View view = viewCache.get(key);
        if (view == null) {
            view = inflater.inflate(R.layout.ae_, container, false);
            viewCache.put(key, view);
        }

        ImageView coverImageView = (ImageView) view.findViewById(R.id.ejk);

        if (screenWidth <= 0) {
            screenWidth = DisplayUtils.getScreenWidth(container.getContext());
        }

        // The cover is a square half the screen wide: 1080 px gives 540. The same size is passed
        // to Glide's override.
        int imageSize = (int) (screenWidth * 0.50);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
        lp.width = imageSize;
        lp.height = imageSize;
        coverImageView.setLayoutParams(lp);

        View tagLay = view.findViewById(R.id.h6j);

        KGMarqueeTextView3 marqueeView = (KGMarqueeTextView3) view.findViewById(R.id.h6k);
        marqueeView.setAutoStart(false);
        // The marquee may use the cover width less the tag layout's left and right padding.
        marqueeView.setMaxWidth(imageSize - tagLay.getPaddingLeft() - tagLay.getPaddingRight());
        // Stores the cache key so the listener below can compare it with selectedPosition.
        marqueeView.setTag(key);
        marqueeView.setOnMarqueeListener(new KGMarqueeTextView3.OnMarqueeListener() {
            @Override
            public void onMarqueeFinished(View v) {
                // Loops the marquee: when a pass ends, it restarts only if this page's key is
                // still the selected one.
                int tag = (int) v.getTag();
                if (selectedPosition == tag) {
                    ((KGMarqueeTextView3) v).startMarquee();
                }
            }

            @Override
            public void onMarqueeChanged(boolean needRestart) {

            }
        });

        // destroyItem leaves pages in the container, so a cached view may still be attached from
        // an earlier position. addView throws if the view already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }

        CategorySpecialResult.SpecialItem item = items.get(itemPosition);
        if (item != null) {
            String url = null;
            if (!TextUtils.isEmpty(item.imgUrl)) {
                // Fills {size} in the image URL with 480. With no imgUrl, url stays null.
                url = item.imgUrl.replace("{size}", "480");
            }

            // Keyed tag holding the item, separate from the plain tag set to itemPosition below,
            // which the click handlers read.
            coverImageView.setTag(R.id.ewm, item);

            ImageOverlayTransform overlayTrans = new ImageOverlayTransform(fragment.getContext())
                    .setTopOverlay(0.25f, fragment.getResources().getColor(com.zaltatro.common.R.color.black_30), 0)
                    .setBottomOverlay(0.5f, fragment.getResources().getColor(R.color.bb), 0);

            // CenterCrop runs before the overlay transform, so the overlays are drawn on the
            // cropped square.
            com.bumptech.glide.Glide.with(fragment)
                    .load(url).override(imageSize, imageSize)
                    .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon)
                    .bitmapTransform(new Transformation[]{
                            new com.bumptech.glide.load.resource.bitmap.CenterCrop(fragment.getContext()), overlayTrans
                    })
                    .into(coverImageView);
            coverImageView.setTag(itemPosition);
            coverImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tracking failure is caught so the tap still reaches handleClick.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignore) {
                    }
                    handleClick(v);
                }

                private void handleClick(View v) {
                    // The tag holds the itemPosition from the latest bind, so a reused view
                    // reports its current item.
                    int position = (int) v.getTag();
                    if (listener != null) {
                        listener.onItemClick(getItem(position));
                    }
                }
            });
            coverImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        DataCollector.getInstance().trackLongClick(v);
                    } catch (Throwable ignore) {
                    }
                    return handleLongClick(v);
                }

                private boolean handleLongClick(View v) {
                    int position = (int) v.getTag();
                    if (listener != null) {
                        listener.onItemLongClick(getItem(position));
                    }
                    // Returns true even with no listener, so the long press is always consumed.
                    return true;
                }
            });
            coverImageView.setContentDescription(item.specialName);

            // The tag row shows only when the item has show text and the preference is on.
            // INVISIBLE keeps its space, so the layout does not shift.
            if (!TextUtils.isEmpty(item.show) && AudioEffectPreferences.getInstance().isShowSpecialTagEnabled()) {
                marqueeView.setText(item.show);
                tagLay.setVisibility(View.VISIBLE);
            } else {
                tagLay.setVisibility(View.INVISIBLE);
            }

            TextView titleView = (TextView) view.findViewById(com.tencent.talvarix.R.id.title);
            if (!TextUtils.isEmpty(item.specialName)) {
                titleView.setText(item.specialName);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }

            TextView countView = (TextView) view.findViewById(com.zaltatro.common.R.id.play_count);
            countView.setText(CountFormatter.formatCount(item.playCount));
            // A count of zero or less is hidden, but its space is kept.
            countView.setVisibility(item.playCount <= 0 ? View.INVISIBLE : View.VISIBLE);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their views, since instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // pages are rebound from the current items.
        return POSITION_NONE;
    }

    /**
     * Both callbacks receive getItem's result for the tapped page's item position.
     */
    public interface OnItemActionListener {

        void onItemClick(CategorySpecialResult.SpecialItem item);

        void onItemLongClick(CategorySpecialResult.SpecialItem item);
    }
}
