/*
 * Binds a tip row: the item's tip text goes into the text view, and the item's enabled flag
 * decides whether the container is shown.
 */
package com.zaltatro.android.musiccloud.ui;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.musiccloud.bean.CloudCollectionItem;
import com.zaltatro.common.R;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class TipViewHolder extends KGRecyclerView.ViewHolder {
    private TextView tipText;
    private View tipContainer;

    public TipViewHolder(View view) {
        super(view);
        tipText = (TextView) view.findViewById(R.id.tv_tips);
        tipContainer = view.findViewById(com.zaltatro.android.remix.R.id.l_5);
    }

    @Override
    public void refresh(Object item, int position) {
        bindItem((CloudCollectionItem) item, position);
    }

    public void bindItem(CloudCollectionItem item, int position) {
        super.refresh(item, position);
        String text = item.getTips();
        tipText.setText(text);
        // Disabled items hide the container with GONE, so it takes no space, while the text is
        // still set.
        tipContainer.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);
    }
}
