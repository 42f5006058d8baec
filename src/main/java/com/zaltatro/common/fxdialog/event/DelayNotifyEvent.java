package com.zaltatro.common.fxdialog.event;

/** A notice held back until the main screen's tabs are up: posted sticky, removed once received. */
public class DelayNotifyEvent {
}
