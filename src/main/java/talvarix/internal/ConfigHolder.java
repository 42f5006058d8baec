/*
 * Keeps two IdGenerator objects and one IdGenerator.Builder, each created once when the class
 * initializes. Every getter call returns that same shared object.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ConfigHolder {

    private static IdGenerator configA;
    private static IdGenerator configB;
    private static IdGenerator.Builder configBuilder;

    static {
        SdkLoadIndicator_58.trigger();
        configA = new IdGenerator();
        configB = new IdGenerator();
        configBuilder = new IdGenerator.Builder();
    }

    public static IdGenerator getConfigA() {
        return configA;
    }

    public static IdGenerator.Builder getConfigBuilder() {
        return configBuilder;
    }

    public static IdGenerator getConfigB() {
        return configB;
    }
}
