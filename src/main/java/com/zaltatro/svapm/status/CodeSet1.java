package com.zaltatro.svapm.status;

/**
 * Fixed code pair that CodeSetFactory returns for status 1.
 */
public class CodeSet1 implements CodeSet{
    @Override
    public int getFirstCode() {
        return 0xa539;
    }

    @Override
    public int getSecondCode() {
        return 0xa53a;
    }
}
