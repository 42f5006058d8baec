/*
 * Stand-in for the hot-patch library's TinkerInstaller (com.tencent.tinker, not served by Maven
 * Central). Installing sets up no patch loading: the app always runs its own code.
 */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.service.AbstractResultService;

public class TinkerInstaller {

    public static void install(ApplicationLike applicationLike, Class<? extends AbstractResultService> resultService) {
        if (applicationLike == null || resultService == null) {
            throw new IllegalArgumentException("application like and result service are required");
        }
    }
}
