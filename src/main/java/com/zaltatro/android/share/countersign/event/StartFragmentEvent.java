package com.zaltatro.android.share.countersign.event;

import android.os.Bundle;

/**
 * Asks the screen that receives it to open a page with the given arguments.
 */
public class StartFragmentEvent {
    private final Class<?> fragmentClass;
    private final Bundle arguments;

    public StartFragmentEvent(Class<?> fragmentClass, Bundle arguments) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
