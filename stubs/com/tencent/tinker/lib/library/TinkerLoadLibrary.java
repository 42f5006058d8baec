/*
 * Stand-in for the hot-patch library's TinkerLoadLibrary (com.tencent.tinker, not served by Maven
 * Central). No patch carries native libraries, so there is never one to install.
 */
package com.tencent.tinker.lib.library;

import android.content.Context;

public class TinkerLoadLibrary {

    /** Installs the patched native libraries of the ABI; false: no patch is loaded. */
    public static boolean installNavitveLibraryABI(Context context, String abi) {
        return false;
    }
}
