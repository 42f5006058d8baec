/*
 * Fills a row with rounded placeholder tiles, each 67×75dp with a 9dp right gap, adding as many as
 * needed to reach past the screen width.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.BookContentItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class RecPlaceholderHolder extends AudioBookBaseViewHolder {

    private View view;
    private Context context;
    private LinearLayout container;
    private BookContentItem item;

    private int padding = DisplayUtils.dip2px(15.0F);

    public RecPlaceholderHolder(View view, DelegateFragment fragment) {
        super(view, fragment);
        this.view = view;
        context = view.getContext();
        container = view.findViewById(R.id.lm2);
    }

    @Override
    public void bind(RadioItem data, int position) {
        super.bind(data, position);
        this.item = (BookContentItem) data;
        int availableWidth = DisplayUtils.getScreenWidth(context) - padding * 2;
        int imageWidth = DisplayUtils.dip2px(67.0F);
        // Example at density 3 on a 1080px screen: the available width is 1080 − 90 = 990px and a
        // tile is 201px, so 990 / 201 = 4, plus 1 gives 5 tiles. The gaps are not counted, so the
        // row runs past the edge.
        int count = availableWidth / imageWidth + 1;
        // Old tiles are removed so that rebinding does not keep adding to the row.
        container.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, DisplayUtils.dip2px(75.0F));
            imageView.setLayoutParams(layoutParams);
            container.addView(imageView);
            // This is the same params object set above, which now takes the right gap.
            layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.rightMargin = DisplayUtils.dip2px(9.0F);
            imageView.setBackground(context.getResources().getDrawable(com.zaltatro.common.R.drawable.pre_load_color_radio_radius_6));
        }
    }
}
