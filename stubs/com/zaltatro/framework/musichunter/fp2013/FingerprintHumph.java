// Stand-in for the audio fingerprint SDK's humming fingerprinter, a native library that is not
// available to this build.
package com.zaltatro.framework.musichunter.fp2013;

public class FingerprintHumph {
}
