// Stand-in for the audio fingerprint SDK's song fingerprinter, a native library that is not
// available to this build: it never loads, so the recognizer reports that it cannot start.
package com.zaltatro.framework.musichunter.fp2013;

public class Fingerprint2013 {
    /** Whether the native fingerprint library loaded. */
    public static boolean loadOK() {
        return false;
    }
}
