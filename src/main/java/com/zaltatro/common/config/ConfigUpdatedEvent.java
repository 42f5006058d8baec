package com.zaltatro.common.config;

/** Posted sticky once the remote config has been loaded and stored. */
public class ConfigUpdatedEvent {
}
