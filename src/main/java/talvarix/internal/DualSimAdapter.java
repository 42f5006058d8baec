/*
 * Implements ISimInterface by forwarding each call to the Invoker service from ServiceRegistry
 * with a fixed integer operation code, then casting the returned Object to the interface's type.
 * Every method catches any Throwable, including a failed lookup or a wrong cast, and returns a
 * fixed fallback instead. The fallbacks are false for most booleans, true for the two
 * permission-warning checks, -1 or 2 for ints, and null for the slot list and IMSI. getInstance
 * supplies one lazily created shared instance. The class holds no other state, and none of the
 * Context parameters is forwarded.
 */
package talvarix.internal;

import android.content.Context;

import dualsim.common.ISimInterface;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 0x3a)
public class DualSimAdapter implements ISimInterface {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile ISimInterface instance = null;

    static {
        SdkLoadIndicator_58.trigger();
    }

    private DualSimAdapter() {
    }

    /**
     * The unsynchronised read keeps later calls cheap. The second check inside the lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static ISimInterface getInstance() {
        if (instance == null) {
            synchronized (DualSimAdapter.class) {
                if (instance == null) {
                    instance = new DualSimAdapter();
                }
            }
        }
        return instance;
    }

    @Override
    public int checkSpecialPermission(Context context, int i) {
        try {
            return ((Integer) ServiceRegistry.getService(Invoker.class).invoke(1016, i)).intValue();
        } catch (Throwable unused) {
            return 2;
        }
    }

    @Override
    public boolean fetchSoluAndSave() {
        Logger.info("DWT", "DualSimManagerCore fetchSoluAndSave");
        try {
            Logger.info("DWT", "USE_DUAL_ADAPTION fetchSoluAndSave");
            return ((Boolean) ServiceRegistry.getService(Invoker.class).invoke(1013)).booleanValue();
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public boolean fetchSoluAndSaveSafely() {
        try {
            return ((Boolean) ServiceRegistry.getService(Invoker.class).invoke(1014)).booleanValue();
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public int getActiveDataTrafficSimSlot(Context context) {
        try {
            return ((Integer) ServiceRegistry.getService(Invoker.class).invoke(1010)).intValue();
        } catch (Throwable unused) {
            return -1;
        }
    }

    @Override
    public ArrayList<Integer> getAvailableSimSlotsList(Context context) {
        try {
            // The element type is not verified by this cast, and any failure returns null, so
            // callers must handle null as well as an empty list.
            return (ArrayList) ServiceRegistry.getService(Invoker.class).invoke(1011);
        } catch (Throwable unused) {
            return null;
        }
    }

    @Override
    public String getSlotIMSI(int i, Context context) {
        try {
            Invoker invoker = ServiceRegistry.getService(Invoker.class);
            // The slot index is boxed and sent as the only argument.
            Integer valueOf = Integer.valueOf(i);
            return (String) invoker.invoke(1007, valueOf);
        } catch (Throwable unused) {
            return null;
        }
    }

    @Override
    public boolean isAdapterFetchSuccessAfterStartup() {
        try {
            return ((Boolean) ServiceRegistry.getService(Invoker.class).invoke(1012)).booleanValue();
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public boolean isDualSimAdapter() {
        try {
            return ((Boolean) ServiceRegistry.getService(Invoker.class).invoke(1001)).booleanValue();
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public boolean isDualSimCards() {
        try {
            return ((Boolean) ServiceRegistry.getService(Invoker.class).invoke(1002)).booleanValue();
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public boolean isPermInstalledPackagesWarning() {
        // A failure reports true, so an unreachable service is treated as a warning being present
        // rather than absent.
        try {
            return ((Boolean) ServiceRegistry.getService(Invoker.class).invoke(1018)).booleanValue();
        } catch (Throwable unused) {
            return true;
        }
    }

    @Override
    public boolean isPermLocationWarning() {
        // Like the installed-packages check, a failure here reports true, meaning a warning is
        // present.
        try {
            return ((Boolean) ServiceRegistry.getService(Invoker.class).invoke(1017)).booleanValue();
        } catch (Throwable unused) {
            return true;
        }
    }

    @Override
    public boolean isSingleSimCard() {
        try {
            return ((Boolean) ServiceRegistry.getService(Invoker.class).invoke(1003)).booleanValue();
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public boolean reFetchAdapterIfNeed(boolean z) {
        try {
            return ((Boolean) ServiceRegistry.getService(Invoker.class).invoke(1015, Boolean.valueOf(z))).booleanValue();
        } catch (Throwable unused) {
            return false;
        }
    }
}
