package com.zaltatro.framework.setting;

/**
 * Posted on the EventBus when the user changes the privacy setting of who may see the user's profile details: the chosen
 * option's value, as text ("0", "1" ...).
 */
public class PrivacyChangedEvent {

    public final String value;

    public PrivacyChangedEvent(CharSequence value) {
        this.value = value == null ? null : value.toString();
    }
}
