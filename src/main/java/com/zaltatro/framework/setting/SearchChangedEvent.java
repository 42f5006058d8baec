package com.zaltatro.framework.setting;

/**
 * Posted on the EventBus when the user changes the privacy setting of who may interact with the user's follow and fan lists: the chosen
 * option's value, as text ("0", "1" ...).
 */
public class SearchChangedEvent {

    public final String value;

    public SearchChangedEvent(CharSequence value) {
        this.value = value == null ? null : value.toString();
    }
}
