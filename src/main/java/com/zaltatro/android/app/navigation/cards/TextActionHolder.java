/*
 * Shows a load-failure hint that retries through the item's click listener. The item's position
 * field selects between a compact inline layout and a tall full-area layout.
 */
package com.zaltatro.android.app.navigation.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.navigation.viewitem.ActionItem2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class TextActionHolder extends BaseHolder {

    private TextView hintView;

    public static BaseHolder create(DelegateFragment fragment, ViewGroup vg) {
        return new TextActionHolder(fragment, inflate2(R.layout.aq5, vg));
    }

    public TextActionHolder(DelegateFragment fragment, View itemView) {
        super(fragment, itemView);

        hintView = findView(R.id.hxi);
    }

    @Override
    public void bind(NavigationItem item) {
        if (!(item instanceof ActionItem2)) {
            return;
        }

        ActionItem2 act = (ActionItem2) item;
        // Position 0 gives the inline text with 15 dp padding above and below. Position 1 gives
        // the tap-anywhere text with 65 dp above and 130 dp below. Any other value keeps the text
        // and padding from the layout or from the previous bind.
        if (act.position == 0) {
            hintView.setText("加载失败，请点击重试");
            hintView.setPadding(0, DisplayUtils.dpToPx(15.0F), 0, DisplayUtils.dpToPx(15.0F));
        } else if (act.position == 1) {
            hintView.setText("加载失败，轻触屏幕重试");
            hintView.setPadding(0, DisplayUtils.dpToPx(65.0F), 0, DisplayUtils.dpToPx(130.0F));
        }
        // The listener is set for every accepted item, whatever its position value.
        getItemView().setOnClickListener(act.clickListener);
    }
}
