/*
 * Stand-in for a phone maker's open device id service, which can't be had outside that
 * maker's phones. It answers no id (null), so OpenIdHelper falls back to having none.
 */
package talvarix.internal;

import android.os.IBinder;

public interface HuaweiIdInterface {
    String getId();

    final class Stub {
        private Stub() {
        }

        public static HuaweiIdInterface asInterface(IBinder binder) {
            return new HuaweiIdInterface() {
                @Override
                public String getId() {
                    return null;
                }
            };
        }
    }
}
