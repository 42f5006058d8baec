/*
 * Plain settings record; new instances start with state -1 and level 2, the other numbers at 0 and
 * the strings null.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ParamConfig {
    public String msg;
    public int state;
    public int level;
    public int type;
    public int code;
    public String data;

    static {
        SdkLoadIndicator_58.trigger();
    }

    public ParamConfig() {
        this.state = -1;
        this.level = 2;
    }
}
