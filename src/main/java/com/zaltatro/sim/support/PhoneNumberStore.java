package com.zaltatro.sim.support;

/** The phone number the SIM SDK's last order check found for this SIM; "" when none. */
public final class PhoneNumberStore {
    private static final PhoneNumberStore INSTANCE = new PhoneNumberStore();
    private volatile String phoneNumber = "";

    private PhoneNumberStore() {
    }

    public static PhoneNumberStore getInstance() {
        return INSTANCE;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }
}
