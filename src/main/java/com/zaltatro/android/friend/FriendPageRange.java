/*
 * Holds a start bound, an end bound and a step; the two-argument constructor sets the step to 0,
 * and only the start and the step can be read back.
 */
package com.zaltatro.android.friend;

public class FriendPageRange
{
    private int rangeStart;
    private int rangeEnd;
    private int step;
    
    public FriendPageRange(int rangeStart, int rangeEnd)
    {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.step = 0;
    }
    
    public FriendPageRange(int rangeStart, int rangeEnd, int step)
    {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.step = step;
    }

    public int getRangeStart()
    {
        return rangeStart;
    }

    public int getStep()
    {
        return step;
    }

}
