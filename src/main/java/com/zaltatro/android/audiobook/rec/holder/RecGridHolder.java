/*
 * Lays out a grid of two rows with three square image cells each. Each bind clears both rows and
 * inflates three cells into each one. Every image is sized so that three images, two 9dp gaps and
 * two 15dp outer margins fill the screen width.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.BookContentItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class RecGridHolder extends AudioBookBaseViewHolder {

    private View view;
    private Context context;
    private BookContentItem item;

    private LayoutInflater inflater;
    private int smallMargin = DisplayUtils.dip2px(9.0F);
    private int largeMargin = DisplayUtils.dip2px(15.0F);
    private LinearLayout rowOne;
    private LinearLayout rowTwo;

    public RecGridHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        this.view = itemView;
        context = view.getContext();

        rowOne = view.findViewById(R.id.lm6);
        rowTwo = view.findViewById(R.id.lm7);
        inflater = LayoutInflater.from(context);
    }



    @Override
    public void bind(RadioItem data, int position) {
        super.bind(data, position);

        this.item = (BookContentItem) data;

        int screenWidth = DisplayUtils.getDisplayWidth(context);
        // Example at density 3 on a 1080px screen: 1080 − 2×27 − 2×45 = 936px, so each image is
        // 312px square.
        int availableWidth = screenWidth - smallMargin * 2 - largeMargin * 2;
        float imageSize = availableWidth * 1f / 3;

        // Clearing first keeps a rebound holder from stacking new cells on top of the old ones.
        rowOne.removeAllViews();
        rowTwo.removeAllViews();

        for (int i = 0; i < 3; i++) {
            LinearLayout childView = (LinearLayout) inflater.inflate(R.layout.c98, null);
            rowOne.addView(childView);
            // The params are read after addView because a view inflated with a null parent has
            // none until the row gives it default LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
            ImageView imageView = childView.findViewById(R.id.lm4);

            LinearLayout.LayoutParams imageParam = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageParam.width = imageParam.height = (int) imageSize;

            // Only the first two cells get a right gap, matching the two gaps taken from the width
            // above.
            if (i < 2) {
                params.rightMargin = smallMargin;
            }

            imageView.setLayoutParams(imageParam);
        }

        // The second row is built the same way as the first.
        for (int i = 0; i < 3; i++) {
            LinearLayout childView = (LinearLayout) inflater.inflate(R.layout.c98, null);
            rowTwo.addView(childView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
            ImageView imageView = childView.findViewById(R.id.lm4);

            LinearLayout.LayoutParams imageParam = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageParam.width = imageParam.height = (int) imageSize;

            if (i < 2) {
                params.rightMargin = smallMargin;
            }
            imageView.setLayoutParams(imageParam);
        }
    }
}
