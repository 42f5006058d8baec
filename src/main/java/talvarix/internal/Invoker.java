package talvarix.internal;

import sdk.SdkMark;

/** Calls the phone model's dual-SIM adapter by code. AdapterCaller implements it. */
@SdkMark(code = 58)
public interface Invoker {
    Object callAdapter(int code, Object... data);

    default Object invoke(int code, Object... data) {
        return callAdapter(code, data);
    }
}
