/*
 * Holds up to two splashes for one display decision: a primary (crownPrince) and an optional
 * secondary (secondSon), created only through the static factories. The static helpers tolerate a
 * null pointer and answer with null or false. clearCrownPrince is the only change made to a
 * pointer after it is built.
 */
package com.zaltatro.android.app.splash;

import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.utils.DebugLog;

public class SplashPointer {
    private SplashAd crownPrince, secondSon;
    private static String LOG_TAG = "SplashPointer";

    //高贵的储君
    private SplashPointer(SplashAd crownPrince, SplashAd secondSon) {
        this.crownPrince = crownPrince;
        this.secondSon = secondSon;
    }

    private SplashPointer(SplashAd crownPrince) {
        this.crownPrince = crownPrince;
    }

    public SplashAd getCrownPrince() {
        return crownPrince;
    }

    public SplashAd getSecondSon() {
        return secondSon;
    }

    private SplashPointer() {
    }

    /**
     * The secondary may be null, as CommissionSplashDelegate passes it.
     */
    public static SplashPointer ofPair(SplashAd crownPrince, SplashAd secondSon) {
        return new SplashPointer(crownPrince, secondSon);
    }

    /**
     * Leaves the secondary null, so hasSecondSon returns false for the result.
     */
    public static SplashPointer ofSingle(SplashAd crownPrince) {
        return new SplashPointer(crownPrince);
    }

    public static SplashPointer createDefault() {
        return ofSingle(SplashAd.newInstance());
    }

    /**
     * True for a null pointer or a null primary, including after clearCrownPrince; the debug log
     * shows which of the two cases applied.
     */
    public static boolean isCrownPrinceOrPointerNull(SplashPointer pointer) {
        if (pointer == null) {
            if (DebugLog.DEBUG) {
                DebugLog.log(LOG_TAG, "crownPrinceOrPointerNull method.splashPointer null");
            }
            return true;
        }
        if (pointer.crownPrince == null) {
            if (DebugLog.DEBUG) {
                DebugLog.log(LOG_TAG, "crownPrinceOrPointerNull method.crownPrince null");
            }
            return true;
        }
        return false;
    }

    public static boolean hasValidCrownPrince(SplashPointer pointer) {
        // Stricter than isCrownPrinceOrPointerNull, because a primary that is present but is the
        // empty splash also fails.
        return pointer != null && pointer.crownPrince != null && !pointer.crownPrince.isEmptySplash();
    }

    public static SplashAd getCrownPrinceOf(SplashPointer pointer) {
        if (pointer == null) {
            return null;
        }
        return pointer.getCrownPrince();
    }

    public static boolean hasSecondSon(SplashPointer pointer) {
        return pointer != null && pointer.secondSon != null;
    }

    public static SplashAd getSecondSonOf(SplashPointer pointer) {
        if (pointer == null) {
            return null;
        }
        return pointer.getSecondSon();
    }

    public static void clearCrownPrince(SplashPointer pointer) {
        if (pointer == null) {
            return;
        }
        // Only the primary is dropped; the secondary can still be read through getSecondSonOf.
        pointer.crownPrince = null;
    }

    @Override
    public String toString() {
        return "SplashPointer{" +
                "crownPrince=" + crownPrince +
                ", secondSon=" + secondSon +
                '}';
    }
}
