/*
 * Shows a row whose text and click action come from a TextActionItem.
 */
package com.zaltatro.android.app.navigation.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.navigation.viewitem.TextActionItem;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

public class IconTextHolder extends BaseHolder {

    private TextView textView;
    private ImageView imageView;

    public static BaseHolder create(DelegateFragment fragment, ViewGroup vg) {
        return new IconTextHolder(fragment, inflate2(R.layout.aq8, vg));
    }

    public IconTextHolder(DelegateFragment fragment, View itemView) {
        super(fragment, itemView);

        bindViews();
    }

    private void bindViews() {
        textView = findView(R.id.hxi);
        imageView = findView(R.id.hy8);
    }

    @Override
    public void bind(NavigationItem item) {
        // Items of other classes leave the earlier text and listener in place.
        if (!(item instanceof TextActionItem)) {
            return;
        }
        TextActionItem it = (TextActionItem) item;
        textView.setText(it.text);
        // The listener is replaced on every bind, so a recycled row never keeps the previous
        // item's action.
        getItemView().setOnClickListener(it.clickListener);
    }
}
