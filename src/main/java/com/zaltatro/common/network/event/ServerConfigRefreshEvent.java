package com.zaltatro.common.network.event;

/** Posted when the server's config was fetched again, so that what shows it refreshes. */
public class ServerConfigRefreshEvent {
}
