package com.zaltatro.framework.musicfees.feeconfig;

/**
 * Posted on EventBus after FeeConfigManager has replaced its config with a newly loaded one.
 */
public class FeeConfigChangedEvent {
}
