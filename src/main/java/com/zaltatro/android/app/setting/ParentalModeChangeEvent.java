package com.zaltatro.android.app.setting;

/** Posted when the parental (teenager) mode is switched on or off. */
public class ParentalModeChangeEvent {
}
