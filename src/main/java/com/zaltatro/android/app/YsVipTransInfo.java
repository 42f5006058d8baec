package com.zaltatro.android.app;

/** The VIP hand-over that the main screen holds while it is carried out; the screen reads none of it yet. */
public class YsVipTransInfo {
}
