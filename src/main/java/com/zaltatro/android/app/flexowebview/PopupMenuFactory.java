package com.zaltatro.android.app.flexowebview;

import android.os.Bundle;

/** The page behind a title bar's pop-up menu (built by ItemInfo): told of the item picked, by its key. */
public interface PopupMenuFactory {
    void onPopupMenuClick(int key, Bundle bundle);
}
