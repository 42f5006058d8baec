package com.zaltatro.framework.router;

/**
 * Told how loading a module's object through FlowZoneUtils ended: onSuccess with the object, or
 * onFailure with the reason. The same calls as RouterCallback, by the name that the module's
 * callers use.
 */
public interface PlayerStateCallback extends RouterCallback {
}
