/*
 * Stand-in for the plugin framework "Small" (net.wequick.small, shipped obfuscated and served by no
 * registry): the listener of a bundle's package check, and the failure it reports. Members are the
 * ones the app calls.
 */
package net.wequick.small.a;

public class k {

    /** Hears a bundle's package check: a(size) with the bytes to download, or a(failure). */
    public interface c_2 {
        void a(long size);

        void a(d_2 failure);
    }

    /** Why a bundle's package check failed. */
    public static class d_2 extends Exception {
        public d_2(String message) {
            super(message);
        }
    }
}
