package com.zaltatro.common.event;

/** Posted when the bottom playing bar was shown, hidden or changed size, so pages place their views above it again. */
public class PlayerBarChangeEvent {
}
