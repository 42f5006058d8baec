package com.zaltatro.svapm.status;

/**
 * Fixed code pair that CodeSetFactory returns for status 101.
 */
public class CodeSet101 implements CodeSet{
    @Override
    public int getFirstCode() {
        return 0xa53d;
    }

    @Override
    public int getSecondCode() {
        return 0xa53e;
    }
}
