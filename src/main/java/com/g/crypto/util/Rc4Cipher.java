/*
 * Each transform call runs RC4 key scheduling in initState with a fixed string, then passes that
 * state to crypt, which XORs the generated keystream over the array. Because every call starts
 * from a new state, calling transform twice on the same array restores the original bytes. A null
 * array, or a key string that fails scheduling, gives null.
 */
package com.g.crypto.util;

import sdk.SdkLoadIndicator_54;
import sdk.SdkMark;

/**
 * RC4 stream cipher keyed with a fixed string; transforms the given bytes in place.
 */
@SdkMark(code = 54)
public class Rc4Cipher {

    @SdkMark(code = 54)
    private static class Rc4State {
        /**
         * Holds a permutation of 0..255. iIndex and jIndex are written back after crypt so the
         * stream position is kept in the state.
         */
        public int[] sBox = new int[256];
        public int iIndex;
        public int jIndex;
    }

    static {
        SdkLoadIndicator_54.trigger();
    }

    public static byte[] transform(byte[] bytes) {
        String salt = "QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK";

        if (bytes == null) {
            return null;
        }

        Rc4State state = initState(salt);
        if(state == null) {
            return null;
        }

        return crypt(bytes, state);
    }

    private static Rc4State initState(String input) {

        if (input == null) {
            return null;
        }

        Rc4State state = new Rc4State();

        for (int i = 0; i < 256; i++) {
            state.sBox[i] = i;
        }
        state.iIndex = 0;
        state.jIndex = 0;

        int i = 0, j = 0, offset = 0;
        try {
            for (i = 0; i < 256; i++) {
                // The char value is promoted to int, and offset cycles through the key modulo its
                // length. An empty key makes charAt(0) throw, so the method returns null.
                j = (input.charAt(offset) + state.sBox[i] + j) % 256;
                int tmp = state.sBox[i];
                state.sBox[i] = state.sBox[j];
                state.sBox[j] = tmp;
                offset++;
                offset %= input.length();
            }
        } catch (Exception e) {
            return null;
        }

        return state;
    }

    private static byte[] crypt(byte[] bytes, Rc4State state) {

        if (bytes == null || state == null) {
            return null;
        }
        int k, i = state.iIndex, j = state.jIndex;

        for (int m = 0; m < bytes.length; m++) {
            // i advances before use, so the first output byte comes from sBox[1].
            i += 1;
            i %= 256;

            j = (j + state.sBox[i]) % 256;
            int tmp = state.sBox[i];
            state.sBox[i] = state.sBox[j];
            state.sBox[j] = tmp;
            k = (state.sBox[i] + state.sBox[j]) % 256;

            // XOR is its own inverse, so the same keystream both encrypts and decrypts.
            bytes[m] = (byte) (bytes[m] ^ state.sBox[k]);
        }
        state.iIndex = i;
        state.jIndex = j;
        return bytes;
    }


}
