/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

import android.content.Context;

import java.util.ArrayList;

/** The phone's SIM slots as the dual-SIM SDK sees them. */
public interface ISimInterface {
    int checkSpecialPermission(Context context, int permission);

    boolean fetchSoluAndSave();

    boolean fetchSoluAndSaveSafely();

    int getActiveDataTrafficSimSlot(Context context);

    ArrayList<Integer> getAvailableSimSlotsList(Context context);

    String getSlotIMSI(int slot, Context context);

    boolean isAdapterFetchSuccessAfterStartup();

    boolean isDualSimAdapter();

    boolean isDualSimCards();

    boolean isPermInstalledPackagesWarning();

    boolean isPermLocationWarning();

    boolean isSingleSimCard();

    boolean reFetchAdapterIfNeed(boolean force);
}
