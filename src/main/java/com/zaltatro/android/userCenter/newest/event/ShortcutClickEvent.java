package com.zaltatro.android.userCenter.newest.event;

/** Posted when a shortcut entry of the user page was tapped, so the page's tips and guides close. */
public class ShortcutClickEvent {
}
