package com.zaltatro.common.module.navigation;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.common.base.FragmentLauncher;

/** Opens the game center (MgrFragment) at a tab, from a message, a push or a chat entry. */
public class ModuleNavigator {

    /** Opens the game center at tab {@code intentType}. */
    public static void open(Activity activity, int intentType) {
        openGameCenter(activity, null, true, intentType);
    }

    /** Opens the game center at tab {@code intentType}, handing it the push's jump data. */
    public static void openGameCenter(Activity activity, String jumpData, boolean animate, int intentType) {
        if (activity == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("intent_type", intentType);
        if (jumpData != null) {
            args.putString("jumpData", jumpData);
        }
        FragmentLauncher.startFragment(MgrFragment.class, args, animate);
    }
}
