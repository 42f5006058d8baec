package com.zaltatro.android.useraccount.event;

/** The account pages are to close and go back to the home page. */
public class BackToHomeEvent {
}
