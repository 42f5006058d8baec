/*
 * Holds one recorded action as a kind, an id and a count, with an optional flag; every value comes
 * from a constructor and the class has no setters.
 */
package com.zaltatro.common.userCenter;

public class ActionRecord {
    private int kind;
    private long id;
    private int count;
    private int flag;

    /**
     * Leaves flag at its default 0, so getFlag cannot tell this form apart from an explicit flag
     * of 0.
     */
    public ActionRecord(int kind, long id, int count) {
        this.kind = kind;
        this.id = id;
        this.count = count;
    }

    public ActionRecord(int kind, long id, int count, int flag) {
        this.kind = kind;
        this.id = id;
        this.count = count;
        this.flag = flag;
    }

    /** The kind of action the record tells of, as given to the constructor. */
    public int getType() {
        return kind;
    }

    public int getFlag () {
        return flag;
    }
    public long getId() {
        return id;
    }
    public int getCount() {
        return count;
    }
}
