package com.brarofen.upgradesdk;

import sdk.SdkMark;

/** The upgrade service's answer that an UpgradeListener receives. */
@SdkMark(code = 10)
public class UpgradeResponse {
}
