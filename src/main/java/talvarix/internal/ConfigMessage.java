/*
 * Bundles a nested ProfileMessage with a host, path, port and token under tags 0 through 4. All of
 * them are read with the flag set to false. writeTo skips the config and the strings when null but
 * always writes the port. A fresh instance writes host, path, port and token, but not config.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ConfigMessage extends ProtoMessage {
    public ProfileMessage config;
    /**
     * Created in the static block and shared by all instances. It is passed to readStruct for tag
     * 0.
     */
    static ProfileMessage DEFAULT_CONFIG;
    public String host;
    public String path;
    public int port;
    public String token;
    static int DEFAULT_FLAG;
    
    static {
        SdkLoadIndicator_58.trigger();
        ConfigMessage.DEFAULT_CONFIG = new ProfileMessage();
        ConfigMessage.DEFAULT_FLAG = 0;
    }
    
    /**
     * Config starts as null, so it is left out of writeTo until it is set or read.
     */
    public ConfigMessage() {
        this.config = null;
        this.host = "";
        this.path = "";
        this.port = 0;
        this.token = "";
    }
    
    @Override
    public final void readFrom(final ProtoReader pr) {
        this.config = (ProfileMessage)pr.readStruct(ConfigMessage.DEFAULT_CONFIG, 0, false);
        this.host = pr.readString(1, false);
        this.path = pr.readString(2, false);
        this.port = pr.readInt(this.port, 3, false);
        this.token = pr.readString(4, false);
    }
    
    @Override
    public final void writeTo(final StructWriter so) {
        if (this.config != null) {
            so.writeStruct(this.config, 0);
        }
        if (this.host != null) {
            so.writeString(this.host, 1);
        }
        if (this.path != null) {
            so.writeString(this.path, 2);
        }
        // The port is written with no zero check, so a port of 0 still appears under tag 3.
        so.writeInt(this.port, 3);
        if (this.token != null) {
            so.writeString(this.token, 4);
        }
    }
}
