package com.zaltatro.android.splash.commission.event;

/** Posted once a made video has been set as the user's splash, to be shown at the next start. */
public class CommissionSetEvent {
}
