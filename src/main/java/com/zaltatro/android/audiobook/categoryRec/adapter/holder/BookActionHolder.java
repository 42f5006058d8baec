/*
 * Binds a single-row action item backed by BookItemDisplay: it sets the title, the icon
 * visibility, the click-area visibility and the dp margins of the content layout. Taps on the
 * click area are tracked first and then forwarded to the item's own click listener when it has
 * one.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.SingleRowItem;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.BookItemDisplay;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;

public class BookActionHolder extends AudioBookBaseViewHolder {

    public TextView title;
    private View contentLayout;
    private ImageView toggleIcon;
    private View clickArea;

    private BookItemDisplay itemData;

    @Override
    public void bind(Object o, int i) {
        bindData((RadioItem) o, i);
    }

    public BookActionHolder(View view, DelegateFragment delegateFragment) {
        super(view, delegateFragment);
        title = (TextView) findView(R.id.d53);
        contentLayout = findView(com.zaltatro.common.R.id.content_layout);
        toggleIcon = (ImageView) findView(R.id.d54);
        clickArea = findView(R.id.gr2);
        // Only clickArea gets this holder as its listener, so taps elsewhere in the row do
        // nothing.
        clickArea.setOnClickListener(this);
    }

    public void bindData(RadioItem item, int i) {
        super.bind(item, i);
        // The row must be a SingleRowItem whose data implements BookItemDisplay; otherwise a
        // ClassCastException is thrown here.
        itemData = ((SingleRowItem<BookItemDisplay>) item).getData();
        title.setText(itemData.getTitle());

        toggleIcon.setVisibility(itemData.isIconVisible() ? View.VISIBLE : View.GONE);

        // The checked state decides whether PlayerUtils shows or hides the click area, and the
        // call runs on every bind.
        if (itemData.isChecked()) {
            showViews();
        } else {
            hideViews();
        }

        // The dp margins are converted to px, and setLayoutParams is called so the new values
        // reach the layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.bottomMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), itemData.getBottomMargin());
        layoutParams.topMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), itemData.getTopMargin());
        contentLayout.setLayoutParams(layoutParams);
    }


    public void handleClick(View view) {
        super.onClick(view);
        // These checks skip the call when nothing has been bound yet or the item has no listener.
        if (itemData != null && itemData.getClickListener() != null) {
            itemData.getClickListener().onClick(view);
        }
    }

    private void showViews() {
        PlayerUtils.showViews(new View[]{clickArea});
    }

    private void hideViews() {
        PlayerUtils.hideViews(new View[]{clickArea});
    }

    @Override
    public void onClick(View view) {
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {
        }
        handleClick(view);
    }
}
