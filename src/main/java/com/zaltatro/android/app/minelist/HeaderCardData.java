package com.zaltatro.android.app.minelist;

/**
 * The entry card at the head of the "mine" list. The flags pick the bottom spacing: the first
 * inset when useFirstPadding, else the second when useSecondPadding, else the third.
 */
public class HeaderCardData {
    public boolean useFirstPadding;
    public boolean useSecondPadding;
}
