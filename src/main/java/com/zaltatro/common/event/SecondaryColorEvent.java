package com.zaltatro.common.event;

/** Asks the mini bar to take the skin's secondary colour. */
public class SecondaryColorEvent {
}
