package com.zaltatro.common.event.share;

/** Asks the main tab's page to reload its content, posted when the user comes back to it after a while. */
public class MainRefreshEvent {
}
