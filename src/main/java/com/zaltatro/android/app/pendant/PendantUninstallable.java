/*
 * Declares a single no-argument uninstall operation that implementing classes provide.
 */
package com.zaltatro.android.app.pendant;

public interface PendantUninstallable {
    void uninstall();
}
