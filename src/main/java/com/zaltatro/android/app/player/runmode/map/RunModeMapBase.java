package com.zaltatro.android.app.player.runmode.map;

import android.os.RemoteException;

import com.zaltatro.framework.service.entity.RunLocationListener;
import com.zaltatro.framework.service.entity.RunMaplocation;

/**
 * A run map's listener of the run's location fixes: RunModePlayerManager.addMapListener registers
 * it with the playback service, and each fix the service records reaches onLocationUpdate. A map
 * counts no steps of its own.
 */
public abstract class RunModeMapBase extends RunLocationListener.Stub {

    @Override
    public int getStepCount() throws RemoteException {
        return 0;
    }

    @Override
    public void onLocationChanged(RunMaplocation location) throws RemoteException {
        onLocationUpdate(location);
    }

    /** A new fix of the run; the map draws it. */
    public void onLocationUpdate(RunMaplocation location) throws RemoteException {
    }
}
