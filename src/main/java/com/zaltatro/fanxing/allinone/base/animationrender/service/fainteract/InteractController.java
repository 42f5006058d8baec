/*
 * Contract for an interactive-animation driver: register a listener, start it with a config model
 * and an int, stop it, and toggle muting.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract;

import com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.bean.InteractConfigModel;

public interface InteractController {
    void stop();

    void setListener(InteractListener interactListener);

    void start(InteractConfigModel interactConfigModel, int i);

    void setMuted(boolean z);
}
