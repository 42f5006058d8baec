/*
 * Sampling percent is 100 when SdkConfig reports reporting enabled and 10 otherwise, fixed once at
 * class load.
 */
package com.zaltatro.svapm.core.apm;

import com.zaltatro.svapm.SdkConfig;

public class ApmConfig {

    public static final float PICKUP_PERCENT = SdkConfig.getReportEnabled() ? 100.0f : 10f;

}
