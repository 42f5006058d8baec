package talvarix.internal;

import sdk.SdkMark;

/** The kinds of account a phone number can be bound to; the default is the phone number itself. */
@SdkMark(code = 58)
public enum AccountType {
    defaultType(0);

    public final int value;

    AccountType(int value) {
        this.value = value;
    }
}
