/*
 * Stand-in for the device-identifier SDK's service (a closed library that is not served, and whose
 * identifiers come from its maker's server). No identifier can be had, so every lookup answers
 * with ERROR_UNAVAILABLE and empty values; the app's code then keeps what it stored before.
 */
package com.tencent.turingfd.sdk.base;

import android.content.Context;

public final class TuringFdService {
    /** The error code of every answer: the identifier service is not there. */
    public static final int ERROR_UNAVAILABLE = -1;

    private static volatile TuringFdConfig config;

    private TuringFdService() {
    }

    public static void init(TuringFdConfig c) {
        config = c;
    }

    public static ITuringDID getTuringDID(Context context) {
        return new Unavailable();
    }

    /** The identifiers of the device, or an error code. */
    public interface ITuringDID {
        int getErrorCode();

        String getOpenIdTicket();

        String getAIDCode();

        String getTAIDTicket();

        String getAIDTicket();

        long getExpiredTimestamp();
    }

    private static final class Unavailable implements ITuringDID {
        @Override
        public int getErrorCode() {
            return ERROR_UNAVAILABLE;
        }

        @Override
        public String getOpenIdTicket() {
            return "";
        }

        @Override
        public String getAIDCode() {
            return "";
        }

        @Override
        public String getTAIDTicket() {
            return "";
        }

        @Override
        public String getAIDTicket() {
            return "";
        }

        @Override
        public long getExpiredTimestamp() {
            return 0L;
        }
    }
}
