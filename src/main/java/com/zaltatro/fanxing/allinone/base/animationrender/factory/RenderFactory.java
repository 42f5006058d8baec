/*
 * Picks a player for a container from an animation path: the AnimationPreprocessor singleton
 * reports the type, and createRenderByType builds the matching player. Static helpers hand a
 * directory to the same preprocessor. Only the type 2 player is cached, one per container, on each
 * factory instance.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.InteractAnimationPlayer;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.Mp4AnimationPlayer;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.SvgaAnimationPlayer;
import com.zaltatro.fanxing.allinone.base.animationrender.service.preprocessor.AnimationPreprocessor;
import com.zaltatro.fanxing.allinone.base.animationrender.service.preprocessor.Preprocessor;

import java.util.HashMap;
import java.util.Map;

public class RenderFactory {

    /**
     * Overload that passes a null Preprocessor.
     */
    public static Object processEffect(Context context, String dir){
        return processEffect(context,dir,null);
    }

    public static Object processEffect(Context context, String dir, Preprocessor preprocessor){
        return AnimationPreprocessor.getInstance().process(context,dir,preprocessor);
    }

    /**
     * Nothing here removes entries, so cached players and their containers stay referenced while
     * this factory lives.
     */
    private Map<ViewGroup, AnimationPlayer> renderCache = new HashMap<>();

    public AnimationPlayer createRender(ViewGroup container, String path) {
        // A null container or an empty path returns null without asking the preprocessor.
        if (container == null || TextUtils.isEmpty(path)) {
            return null;
        }
        int type = AnimationPreprocessor.getInstance().getAnimationType(path);
        return createRenderByType(container, type);
    }

    public AnimationPlayer createRenderByType(ViewGroup container, int type) {
        // Types 1 and 3 build a new player on every call, type 2 reuses the cached one, and any
        // other value returns null.
        switch (type) {
            case 1:
                return new SvgaAnimationPlayer(container);
            case 2:
                // one cached player per container
                AnimationPlayer AnimationPlayer = renderCache.get(container);
                // Later calls for the same container return this instance, whatever path they
                // pass.
                if (AnimationPlayer == null) {
                    AnimationPlayer = new Mp4AnimationPlayer(container);
                    renderCache.put(container, AnimationPlayer);
                }
                return AnimationPlayer;
            case 3:
                return new InteractAnimationPlayer(container);
        }
        return null;
    }

}
