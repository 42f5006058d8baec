package com.zaltatro.android.exp.content;

import android.os.Bundle;

/**
 * The exposure content of a recommended item (what the recommendation showed the user), handed on
 * to the page that the item opens, which reads it under BUNDLE_KEY_EXP_CONTENT.
 */
public class ExpContentHost {
    public static final String BUNDLE_KEY_EXP_CONTENT = "BUNDLE_KEY_EXP_CONTENT";

    /** An item that carries exposure content. */
    public interface ExpContentHolder {
        String getExpContent();

        void setExpContent(String expContent);
    }

    /** Puts the item's exposure content, when it carries any, into the page's arguments. */
    public static void putExpContent(Bundle bundle, Object item) {
        if (bundle != null && item instanceof ExpContentHolder) {
            bundle.putString(BUNDLE_KEY_EXP_CONTENT, ((ExpContentHolder) item).getExpContent());
        }
    }
}
