/*
 * Stores the three ints given to the constructor, in argument order, in private fields.
 */
package com.zaltatro.android.netmusic.bills.singer.main.display;

public class ThreeIntHolder {
    private int firstValue;
    private int secondValue;
    private int thirdValue;

    public ThreeIntHolder(int value1, int value2, int value3){
        super();
        firstValue = value1;
        secondValue = value2;
        thirdValue = value3;
    }
}
