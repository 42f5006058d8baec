/*
 * Holds two pairs of tip texts, primary and secondary, each with a success form and a failure
 * form, plus two enable flags. getPrimaryText and getSecondaryText each pick the success or
 * failure text of their pair from one boolean.
 */
package com.zaltatro.android.mymusic.program.entity;

public class ProgramTips {
    public String positiveText;
    public String negativeText;
    public String secondaryPositiveText;
    public String secondaryNegativeText;
    public boolean primaryEnabled;
    public boolean secondaryEnabled;

    /**
     * Leaves all four texts null and both flags false.
     */
    public ProgramTips() {
    }

    public ProgramTips(boolean primaryEnabled, boolean secondaryEnabled) {
        this.primaryEnabled = primaryEnabled;
        this.secondaryEnabled = secondaryEnabled;
    }

    public String getPrimaryText(boolean success) {
        return success ? positiveText : negativeText;
    }

    public String getSecondaryText(boolean success) {
        return success ? secondaryPositiveText : secondaryNegativeText;
    }
}
