/*
 * Resolves an adapter result for a numeric code. When SdkEnv is ready it asks the IAdapterCenter
 * service directly. Otherwise it packs the code and first argument into a Bundle, sends it over
 * IPC through RemoteService and reads back "result". Any Throwable is printed and turns into null.
 */
package talvarix.internal;

import android.os.Bundle;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

import pelmelix.common.gourd.GourdEnv;
import pelmelix.common.gourd.vine.IAdapterCenter;

@SdkMark(code = 58)
public final class AdapterCaller implements Invoker {

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final Object callAdapter(int code, Object... data) {

        try {
            if (SdkEnv.isReady()) {
                return GourdEnv.getInstance().getService(IAdapterCenter.class).getAdapterResult(code, data);
            }

            Bundle pars = new Bundle();
            pars.putInt("adapterId", code);
            // Only data[0] travels over IPC: an Integer gets type 1, a Boolean gets type 2, and
            // any other type sends adapterId alone.
            if (data.length > 0) {
                if (data[0] instanceof Integer) {
                    pars.putInt("type", 1);
                    pars.putInt("params", (Integer) data[0]);
                } else if (data[0] instanceof Boolean) {
                    pars.putInt("type", 2);
                    pars.putBoolean("params", (Boolean) data[0]);
                }
            }

            Bundle bundle = new Bundle();
            ServiceRegistry.get(RemoteService.class).ipcCall(6, 805306372, pars, bundle);
            return bundle.get("result");
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }
}
