/*
 * Adapts a list of AppItem entries to GameItemHolder cells, sizing each inflated cell from the
 * screen according to the mode fixed in the constructor. onCreateViewHolder builds holders through
 * createItemHolder, and onBindViewHolder hands each item to the holder's bind. Until setItems is
 * called the list is empty and the count is 0.
 */
package com.zaltatro.android.app.minigame.home.b;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.Collections;
import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter {

    private List<AppItem> items = Collections.emptyList();

    private final int mode;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The cast holds because onCreateViewHolder only creates GameItemHolder instances.
        bindItemHolder((GameItemHolder) viewholder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public GameListAdapter(int mode) {
        this.mode = mode;
    }

    public void setItems(List<AppItem> items) {
        this.items = items;
    }

    public GameItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bzi, parent, false);
        View tagView = root.findViewById(R.id.l3x);
        switch (mode) {
            case 1:
                // Layout params exist here because inflating with the parent supplies them even
                // though the view is not attached.
                ViewGroup.LayoutParams params = root.getLayoutParams();
                Resources resources = root.getResources();
                int[] wh = DisplayUtil.getScreenSize(root.getContext());
                // The shorter screen side keeps the size equal in either orientation; e.g. 1080 by
                // 1920 with am5 30 and am8 15 gives 1080 minus 90, so 990, then 330 per column.
                int width = Math.min(wh[0], wh[1]);
                int outerPadding = resources.getDimensionPixelSize(R.dimen.am5) * 2;
                int innerPadding = resources.getDimensionPixelSize(R.dimen.am8) * 2;
                width -= outerPadding + innerPadding;
                // If the padded width is 100 or less, or the resulting height is under 100, the
                // inflated size is kept.
                if (width > 100) {
                    width /= 3;
                    int iconWidth = resources.getDimensionPixelSize(R.dimen.am7);
                    int iconHeight = resources.getDimensionPixelSize(R.dimen.am9);
                    // Multiplying before dividing keeps integer precision for the am9 to am7
                    // ratio.
                    int height = iconHeight * width / iconWidth;
                    if (height >= 100) {
                        params.width = width;
                        params.height = height;
                    }
                }
                tagView.setVisibility(View.GONE);
                break;
            case 2:
            case 3:
                tagView.setVisibility(View.GONE);
                applyCardSize(root);
                break;
            case 4:
                applyCardSize(root);
                tagView.setVisibility(View.VISIBLE);
                break;
        }
        return new GameItemHolder(root);
    }

    private void applyCardSize(View root) {
        int[] wh = DisplayUtil.getScreenSize(root.getContext());
        // E.g. a 1080 pixel short side gives 313.2, stored as 313, with height 1.44 times 313.2,
        // so 451.
        float width = Math.min(wh[0], wh[1]) * 0.29f;
        ViewGroup.LayoutParams p = root.getLayoutParams();
        p.width = (int) width;
        p.height = (int) (1.44f * width);
    }

    public void bindItemHolder(GameItemHolder holder, int position) {
        // The adapter's mode is passed as the holder's second argument, so GameItemHolder shows
        // its tag only in mode 4.
        holder.bind(items.get(position), mode);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
