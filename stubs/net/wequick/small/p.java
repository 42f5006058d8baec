/*
 * Stand-in for the plugin framework "Small" (net.wequick.small, shipped obfuscated and served by no
 * registry): its bundle updater. No bundle is installed, so there is no update to hold back.
 */
package net.wequick.small;

public class p {

    private static final p INSTANCE = new p();

    public static p a() {
        return INSTANCE;
    }

    /** Holds back bundle updates until the user agrees to the privacy terms. */
    public void e() {
    }
}
