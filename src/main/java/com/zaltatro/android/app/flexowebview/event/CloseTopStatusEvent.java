package com.zaltatro.android.app.flexowebview.event;

/** The status bar shown at the top of a web page is to close. */
public class CloseTopStatusEvent {
}
