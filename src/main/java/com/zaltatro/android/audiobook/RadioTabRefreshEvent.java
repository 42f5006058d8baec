package com.zaltatro.android.audiobook;

/**
 * Asks the radio main page to load its tab again (the tab's number): a tab whose own retry came
 * while the main page still had a request pending posts it instead of loading a second time.
 */
public class RadioTabRefreshEvent {
    private final int tab;

    public RadioTabRefreshEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
