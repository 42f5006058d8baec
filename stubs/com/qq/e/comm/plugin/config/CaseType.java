/* Stand-in for part of the bundled ad SDK, which is not in the first commit: a plain replacement that lets the SDK's own code run. */
package com.qq.e.comm.plugin.config;

/** The experiment case an ad request runs under. */
public enum CaseType {
    DEFAULT
}
