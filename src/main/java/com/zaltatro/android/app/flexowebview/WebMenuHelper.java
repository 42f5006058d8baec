package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.framework.share.common.ShareUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The menu behind a web page's title bar: the page's own rows (a text or icon that runs the
 * page's script callback) and the built-in ones, by id: 0 refresh, 1 open in the browser, 2 copy
 * the link, 3 history, 4 share, 5 enter an address, 7 the page's own row.
 */
public class WebMenuHelper {
    public static final int ID_REFRESH = 0;
    public static final int ID_OPEN_BROWSER = 1;
    public static final int ID_COPY_URL = 2;
    public static final int ID_SHARE = 4;
    public static final int ID_PAGE = 7;

    /** Told of a row picked: its place in the page's list and its id; true when it took the click. */
    public interface OnItemClickListener {
        boolean onItemClick(int index, int menuId);
    }

    /** A row of the menu. */
    public static class MenuItem {
        public final int id;
        public int titleRes;
        public int iconRes;
        /** The row's text from the page; it takes precedence over the title. */
        public String text;
        public String title;
        public Bitmap iconBitmap;
        /** The page's text size (twice the dp), 0 for the bar's own. */
        public int textSize;
        public int textColor = Color.BLACK;
        public String callbackName;
        /** The row's place in the page's list. */
        public int position;
        public boolean redDot;
        public String redText;

        public MenuItem(int id, int titleRes, int iconRes) {
            this.id = id;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public MenuItem(int id, int titleRes, int iconRes, String title) {
            this(id, titleRes, iconRes);
            this.title = title;
            this.text = title;
        }

        public MenuItem(int id, int iconRes, String title, int textSize) {
            this(id, 0, iconRes);
            this.title = title;
            this.text = title;
            this.textSize = textSize;
        }

        public MenuItem(int id, String title, Bitmap iconBitmap, int textSize) {
            this(id, 0, 0);
            this.title = title;
            this.text = title;
            this.iconBitmap = iconBitmap;
            this.textSize = textSize;
        }

        public MenuItem(int id, String title, Bitmap iconBitmap, int textSize, int textColor) {
            this(id, title, iconBitmap, textSize);
            this.textColor = textColor;
        }

        public void setCallbackName(String callbackName) {
            this.callbackName = callbackName;
        }

        public void setRedDot(boolean redDot, String redText) {
            this.redDot = redDot;
            this.redText = redText;
        }
    }

    /** The menu that a title bar shows behind its menu button. */
    public static class WebMenu implements TitleDelegate.ListDelegate {
        private final DelegateFragment fragment;
        private final WebViewBridge bridge;
        private final List<MenuItem> items;
        private final Map<Integer, OnItemClickListener> listeners = new HashMap<>();

        WebMenu(DelegateFragment fragment, WebViewBridge bridge, List<MenuItem> items) {
            this.fragment = fragment;
            this.bridge = bridge;
            this.items = items;
        }

        /** The listener of the row at index in the page's list. */
        public void setOnItemClickListener(int index, OnItemClickListener listener) {
            listeners.put(index, listener);
        }

        @Override
        public void onMenuButtonClick(View v) {
            Context context = fragment == null ? null : fragment.getActivity();
            if (context == null || items.isEmpty()) {
                return;
            }
            PopupMenu popup = new PopupMenu(context, v);
            onCreatePopMenu(popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    WebMenu.this.onMenuItemClick(item);
                    return true;
                }
            });
            popup.show();
        }

        @Override
        public void onCreatePopMenu(Menu menu) {
            for (int i = 0; i < items.size(); i++) {
                MenuItem row = items.get(i);
                android.view.MenuItem added = TextUtils.isEmpty(row.text) && row.titleRes != 0
                        ? menu.add(Menu.NONE, i, i, row.titleRes)
                        : menu.add(Menu.NONE, i, i, row.text == null ? "" : row.text);
                if (row.iconRes != 0) {
                    added.setIcon(row.iconRes);
                }
            }
        }

        @Override
        public void onMenuItemClick(android.view.MenuItem item) {
            int index = item.getItemId();
            if (index >= 0 && index < items.size()) {
                performClick(items.get(index));
            }
        }

        /** The row's listener first; without one (or when it declines) the row's own action. */
        public void performClick(MenuItem item) {
            if (item == null) {
                return;
            }
            OnItemClickListener listener = listeners.get(item.position);
            if (listener != null && listener.onItemClick(item.position, item.id)) {
                return;
            }
            act(item);
        }

        private void act(MenuItem item) {
            if (bridge == null) {
                return;
            }
            Activity activity = fragment == null ? null : fragment.getActivity();
            String url = bridge.getPageUrl();
            switch (item.id) {
                case ID_REFRESH:
                    bridge.reFresh();
                    break;
                case ID_OPEN_BROWSER:
                    if (activity != null && !TextUtils.isEmpty(url)) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            // no browser on the phone
                        }
                    }
                    break;
                case ID_COPY_URL:
                    if (activity != null && !TextUtils.isEmpty(url)) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
                        }
                    }
                    break;
                case ID_SHARE:
                    share(activity, url);
                    break;
                case ID_PAGE:
                    if (!TextUtils.isEmpty(item.callbackName)) {
                        bridge.loadUrl("javascript:" + item.callbackName);
                    }
                    break;
                default:
                    break;
            }
        }

        /** The page's share ("title,content,picUrl,linkUrl", as the page stored it), else its address. */
        private void share(Activity activity, String url) {
            if (activity == null) {
                return;
            }
            String stored = PreferenceUtils.getString(activity, "kg_felxo_web_fragment_show_hide_share", "");
            String[] parts = stored.split(",", -1);
            if (parts.length >= 4) {
                ShareUtils.shareCustom(activity, parts[0], parts[1], null, parts[3]);
            } else if (!TextUtils.isEmpty(url)) {
                ShareUtils.shareCustom(activity, "", "", null, url);
            }
        }
    }

    /** A menu over the page's rows; the list may still be filled after this. */
    public WebMenu createMenu(DelegateFragment fragment, WebViewBridge bridge, List<MenuItem> items) {
        return new WebMenu(fragment, bridge, items);
    }

    /** The menu of the built-in rows, ready for the title bar. */
    public WebMenu buildMenu(DelegateFragment fragment, WebViewBridge bridge, List<MenuItem> items) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).position = i;
        }
        return new WebMenu(fragment, bridge, items);
    }
}
