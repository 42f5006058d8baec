package com.zaltatro.android.monthlyproxy;

import android.text.Spanned;

import java.util.HashMap;

/**
 * Carrier stand-in: the plan page's descriptions of the plan's price and terms ("open", "active")
 * come from the carrier's plan service, which isn't rebuilt. None is loaded; the page then shows
 * its own texts.
 */
public class DescriptionLoader {
    public HashMap<String, Spanned> load() {
        return null;
    }
}
