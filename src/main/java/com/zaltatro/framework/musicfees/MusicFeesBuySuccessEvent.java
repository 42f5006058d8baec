package com.zaltatro.framework.musicfees;

/** Songs were bought; the pages that list them hear it on EventBus. */
public class MusicFeesBuySuccessEvent {
}
