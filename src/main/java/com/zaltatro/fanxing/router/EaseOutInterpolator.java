package com.zaltatro.fanxing.router;

import com.zaltatro.framework.router.modules.ModuleType;

import java.util.HashMap;
import java.util.Map;

/**
 * The route table of the live plug-in module (ModuleType.Fanxing): the live room that
 * LiveRoomEnterBuilder opens. Its activity is the plug-in's, which is not part of this code base
 * (so no class name is known here) and is not installed, so the route ends when the plug-in fails
 * to load. Registering again replaces the same entries.
 */
class EaseOutInterpolator {

    /** 直播间 */
    static final int LIVE_ROOM = 921694222;

    static void register() {
        Map<Integer, String> map = new HashMap<>();
        Map<Integer, String> mapMec = new HashMap<>();
        map.put(LIVE_ROOM, null);
        ActivityRouter.getInstance().registerModule(ModuleType.Fanxing, map, mapMec);
    }
}
