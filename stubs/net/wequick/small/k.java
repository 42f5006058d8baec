/*
 * Stand-in for the plugin framework "Small" (net.wequick.small, shipped obfuscated and served by no
 * registry): its bundle launcher. No bundle is installed, so preparing and starting bundles has
 * nothing to do.
 */
package net.wequick.small;

public class k {

    private static final k INSTANCE = new k();

    public static k a() {
        return INSTANCE;
    }

    /** Prepares the installed bundles. */
    public void n() {
    }

    /** Starts the prepared bundles. */
    public void o() {
    }
}
