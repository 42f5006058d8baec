/*
 * A pair of integer codes that CodeSetFactory.forCode selects for each status number.
 */
package com.zaltatro.svapm.status;

public interface CodeSet {
    int getFirstCode();
    int getSecondCode();
}
