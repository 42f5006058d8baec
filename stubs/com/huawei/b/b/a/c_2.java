// Stand-in for the karaoke (in-ear monitor) feature kit of the phone maker's audio kit (not served by
// any registry). d_2 never hands one out here, since the vendor audio service is absent; an instance
// keeps the settings given to it.
package com.huawei.b.b.a;

import java.util.EnumMap;
import java.util.Map;

public class c_2 {
    /** The parameters that the feature takes. */
    public enum a_2 {
        CMD_SET_VOCAL_VOLUME_BASE,
        CMD_SET_AUDIO_EFFECT_MODE_BASE
    }

    private final Map<a_2, Integer> parameters = new EnumMap<>(a_2.class);
    private boolean enabled;

    /** Switches in-ear monitoring on or off. */
    public int a(boolean enable) {
        enabled = enable;
        return 0;
    }

    public int a(a_2 parameter, int value) {
        parameters.put(parameter, value);
        return 0;
    }

    /** Releases the feature. */
    public void a() {
        enabled = false;
        parameters.clear();
    }
}
