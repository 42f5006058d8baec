/*
 * Abstract base of PagePresenter holding a private static map from a Class to a PresenterBase
 * class.
 */
package com.zaltatro.fanxing.shortvideo.player.mvp.presenter;

import com.zaltatro.fanxing.shortvideo.player.mvp.core.PresenterBase;

import java.util.HashMap;
import java.util.Map;

public abstract class PresenterRegistry {
    private static final Map<Class, Class<PresenterBase>> eventTypeMap =
            new HashMap<Class, Class<PresenterBase>>();
}
