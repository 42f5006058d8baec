package com.zaltatro.svapm.status;

/**
 * Code pair for status 102, where the first code is 0.
 */
public class CodeSet102 implements CodeSet {
    @Override
    public int getFirstCode() {
        return 0;
    }

    @Override
    public int getSecondCode() {
        return 0xa53f;
    }
}
