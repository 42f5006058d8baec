/*
 * Stand-in for the plugin framework "Small" (net.wequick.small, shipped obfuscated and served by no
 * registry): the plugin bundles that the app knows by name.
 */
package net.wequick.small;

import java.util.Locale;

public enum g_2 {
    ANDROIDBAIDUAR, ANDROIDCUPID, ANDROIDDYNAMICFXPLAYER, ANDROIDDYNAMICUPAY, ANDROIDFANXING,
    ANDROIDFANXING2, ANDROIDFANXINGDYNAMIC, ANDROIDFANXINGMEDIA, ANDROIDKTV, ANDROIDKTVSECOND, ANDROIDKUQUN,
    ANDROIDLYRICMAKER, ANDROIDMODULEKS, ANDROIDMODULETAG, ANDROIDSCHEME, ANDROIDSHORTVIDEOPLAY,
    ANDROIDSHORTVIDEORECORD, ANDROIDSOCLIP, ANDROIDSV, ANDROIDVOICEHELPER, ANDROIDZEGO;

    /** The bundle's name, as its folder is named. */
    public String b() {
        return name().toLowerCase(Locale.US);
    }

    /** The bundle's package name, under which its module is loaded: the stand-in knows it by its name. */
    public String a() {
        return b();
    }

    /** The name of the bundle's entry class. */
    public String d() {
        return b() + ".Entry";
    }
}
