package com.zaltatro.svapm.status;

/**
 * Fixed code pair that CodeSetFactory returns for status 2.
 */
public class CodeSet2 implements CodeSet{
    @Override
    public int getFirstCode() {
        return 0xa53b;
    }

    @Override
    public int getSecondCode() {
        return 0xa53c;
    }
}
