/*
 * Maps a status number to its CodeSet: 1, 2, 101 and 102 each have their own pair.
 */
package com.zaltatro.svapm.status;

public class CodeSetFactory {

    public static CodeSet forCode(int code) {
        switch (code) {
            case 1:
                return new CodeSet1();
            case 2:
                return new CodeSet2();
            case 101:
                return new CodeSet101();
            case 102:
                return new CodeSet102();
            // Any other number, including 0 or negative values, gets a new CodeSetNone whose codes
            // are both 0.
            default:
                return new CodeSetNone();
        }
    }

}
