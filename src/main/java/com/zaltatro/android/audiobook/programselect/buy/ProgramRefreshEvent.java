package com.zaltatro.android.audiobook.programselect.buy;

/**
 * Posted when the chapters a listener owns changed (bought, auto-buy set), so that the program screens load them
 * again.
 */
public class ProgramRefreshEvent {
}
