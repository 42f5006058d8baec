package com.zaltatro.svapm.status;

/**
 * Fallback pair for unmapped status numbers, with both codes set to 0.
 */
public class CodeSetNone implements CodeSet {
    @Override
    public int getFirstCode() {
        return 0;
    }

    @Override
    public int getSecondCode() {
        return 0;
    }
}
