package com.zaltatro.android.app.flexowebview;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the pop-up menu behind a web page's menu button: one row an Item (its key, text and
 * icon); a row picked goes to the page's PopupMenuFactory with its key.
 */
public class ItemInfo {

    /** A row of the menu. */
    public static class Item {
        public final int key;
        public final int titleRes;
        public final int iconRes;

        public Item(int key, int titleRes, int iconRes) {
            this.key = key;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    public TitleDelegate.ListDelegate build(final DelegateFragment fragment, final PopupMenuFactory factory,
                                           List<Item> items) {
        final List<Item> rows = items == null ? new ArrayList<Item>() : new ArrayList<Item>(items);
        return new TitleDelegate.ListDelegate() {
            @Override
            public void onMenuButtonClick(View v) {
                if (rows.isEmpty() || fragment == null || fragment.getActivity() == null) {
                    return;
                }
                PopupMenu popup = new PopupMenu(fragment.getActivity(), v);
                onCreatePopMenu(popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        pick(item);
                        return true;
                    }
                });
                popup.show();
            }

            @Override
            public void onCreatePopMenu(Menu menu) {
                for (int i = 0; i < rows.size(); i++) {
                    Item row = rows.get(i);
                    menu.add(Menu.NONE, row.key, i, row.titleRes).setIcon(row.iconRes);
                }
            }

            @Override
            public void onMenuItemClick(MenuItem item) {
                pick(item);
            }

            private void pick(MenuItem item) {
                if (factory != null && item != null) {
                    factory.onPopupMenuClick(item.getItemId(), null);
                }
            }
        };
    }
}
