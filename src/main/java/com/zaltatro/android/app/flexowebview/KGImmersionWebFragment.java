package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.os.Bundle;

/**
 * The web page that draws under a see-through title bar: the page fills the screen, and the title
 * colour follows the scroll. A caller's own values for these arguments stay.
 */
public class KGImmersionWebFragment extends KGFelxoWebFragment {

    @Override
    public void onAttach(Activity activity) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        if (!args.containsKey("extra_full_page")) {
            args.putBoolean("extra_full_page", true);
        }
        if (!args.containsKey("extra_full_page_transparent")) {
            args.putBoolean("extra_full_page_transparent", true);
        }
        if (!args.containsKey("extra_change_fullscreen_title_color")) {
            args.putBoolean("extra_change_fullscreen_title_color", true);
        }
        super.onAttach(activity);
    }
}
