package com.zaltatro.android.useraccount.vippage;

/** The state the VIP pages share with the pay pages they open. */
public class VipPageConfig {

    /** Set while a VIP web page is open, so a song bought from it uses the VIP price page. */
    public static boolean isVipPage;

    /** The annual VIP page's address when the server config gives one; null uses the built-in page. */
    public static String annualVipUrl;
}
