package com.zaltatro.android.app.eq.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The user's own scene ("custom") of the virtual-surround page. */
public class CustomSceneView extends AbsVirSurroundSceneView {
    public CustomSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getSceneId() {
        return "custom";
    }

    /** Hands a tap on to the page's callback and redraws the custom scene. */
    public static class Callback implements AbsVirSurroundSceneView.Callback {
        private final AbsVirSurroundSceneView.Callback target;
        private final CustomSceneView view;

        public Callback(AbsVirSurroundSceneView.Callback target, CustomSceneView view) {
            this.target = target;
            this.view = view;
        }

        @Override
        public boolean toggleScene(String soundId, boolean activated) {
            boolean changed = target.toggleScene(soundId, activated);
            view.invalidate();
            return changed;
        }
    }
}
