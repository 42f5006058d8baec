package com.zaltatro.framework.musicfees.vip;

/** Asks the listen tab to go back to the app's default page once a VIP page is done with. */
public class VipPageEvent {
}
