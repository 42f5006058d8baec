package com.zaltatro.segue.entity;

import java.util.List;

/**
 * The passage a relay recording covers, as JSON for the recorder and the server: its four times
 * in ms (start, end, gap start, gap end) and whether it was sung with the accompaniment.
 */
public class SegmentEntity {
    private List<Integer> segment;
    private boolean withAcc;

    public List<Integer> getSegment() {
        return segment;
    }

    public void setSegment(List<Integer> segment) {
        this.segment = segment;
    }

    public boolean isWithAcc() {
        return withAcc;
    }

    public void setWithAcc(boolean withAcc) {
        this.withAcc = withAcc;
    }
}
