/*
 * Protocol message holding a plugin name and a close flag, plus a transient map of extra details
 * that neither writeTo nor equals uses. readFrom and writeTo map plugin to tag 0 and closePlugin
 * to tag 1. The display methods render the same two fields, and getVersionName reads the
 * versionName detail through formatValue.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class PluginInfo extends ProtoMessage implements Cloneable {
    /**
     * Set from desiredAssertionStatus in the static block; it decides how clone reacts to a
     * failure.
     */
    private static final boolean $assertionsOff;
    public boolean closePlugin = false;
    public String plugin = "";
    /** The installed plugin package's details that LogPrefix.getPackageInfo read (not serialized). */
    public final transient java.util.Map<String, Object> data = new java.util.HashMap<>();

    static {
        SdkLoadIndicator_58.trigger();
        $assertionsOff = !PluginInfo.class.desiredAssertionStatus();
    }

    /**
     * If super.clone throws, this returns null when assertions are disabled and throws
     * AssertionError when they are enabled.
     */
    @Override
    public final Object clone() {
        Object obj;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            if ($assertionsOff) {
                obj = null;
            } else {
                throw new AssertionError();
            }
        }
        return obj;
    }

    /**
     * Writes plugin and then closePlugin, each under its field name.
     */
    @Override
    public final void display(StringBuilder stringBuilder, int i) {
        DisplayBuilder displayBuilder = new DisplayBuilder(stringBuilder, i);
        displayBuilder.append(this.plugin, "plugin");
        displayBuilder.append(this.closePlugin, "closePlugin");
    }

    @Override
    public final void displaySimple(StringBuilder stringBuilder, int i) {
        DisplayBuilder displayBuilder = new DisplayBuilder(stringBuilder, i);
        displayBuilder.append(this.plugin, true);
        displayBuilder.append(this.closePlugin, false);
    }

    /**
     * Compares only plugin and closePlugin, so two instances with different data maps are still
     * equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PluginInfo)) {
            return false;
        }
        PluginInfo pluginInfo = (PluginInfo) obj;
        return HexUtil.isEqual(this.plugin, pluginInfo.plugin) && HexUtil.isEqual(this.closePlugin, pluginInfo.closePlugin);
    }

    /**
     * Prints a stack trace and returns 0 for every instance, which stays consistent with equals.
     */
    @Override
    public final int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Both fields are read as optional, with tag 0 first and then tag 1.
     */
    @Override
    public final void readFrom(ProtoReader protoReader) {
        this.plugin = protoReader.readString(0, false);
        this.closePlugin = protoReader.readBoolean(1, false);
    }

    /**
     * A null plugin is left out instead of written, while closePlugin is always written.
     */
    @Override
    public final void writeTo(StructWriter structWriter) {
        if (this.plugin != null) {
            structWriter.writeString(this.plugin, 0);
        }
        structWriter.writeBoolean(this.closePlugin, 1);
    }

    /**
     * Non-string details are turned into text, for example an Integer 3 gives "3", and an absent
     * key gives "".
     */
    public final String getVersionName() {
        return formatValue(data.get("versionName"));
    }

    /** A detail as text; empty when it is missing. */
    public static String formatValue(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
