/*
 * Defines two serializable constants, each with an int value and a string label. The constructor
 * also stores each constant in a private VALUES array at its index. toString returns the label.
 */
package talvarix.internal;

import java.io.Serializable;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PluginSwitchMode implements Serializable {
    private static PluginSwitchMode[] VALUES;
    private String label;
    int value;
    public static final PluginSwitchMode NONE;
    public static final PluginSwitchMode PLUGIN_SWITCH;
    
    static {
        SdkLoadIndicator_58.trigger();
        // The array must be allocated before the constants below are constructed, because the
        // constructor writes into it. Building a constant first would throw a
        // NullPointerException.
        PluginSwitchMode.VALUES = new PluginSwitchMode[2];
        NONE = new PluginSwitchMode(0, 0, "EPQB_NONE");
        PLUGIN_SWITCH = new PluginSwitchMode(1, 1, "EPQB_PLUGINSWITCH");
    }
    
    private PluginSwitchMode(final int index, final int value, final String label) {
        this.label = new String();
        this.label = label;
        this.value = value;
        // Index 0 holds NONE and index 1 holds PLUGIN_SWITCH. An index of 2 or more would exceed
        // the two-slot array.
        PluginSwitchMode.VALUES[index] = this;
    }
    
    /**
     * Returns the label passed at construction, not the numeric value.
     */
    @Override
    public final String toString() {
        return this.label;
    }
}
